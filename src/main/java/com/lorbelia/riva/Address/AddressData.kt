package com.lorbelia.riva.Address

import com.lorbelia.riva.MyCart.StockResponseModel
import java.io.Serializable
import java.util.ArrayList

data class AddressData(val success: String, val status: Int, val message: String, val data: Data) {

    /**
     * shipping_method holds StockResponseModel.ShippingMethod items, not the nested ShippingMethod
     * declared below.
     */
    data class Data(
        val shipping_address: ShippingAddressList, val shipping_method: List<StockResponseModel.ShippingMethod>
    ) {
        /**
         * The address list is reached as data.shipping_address.shipping_address.
         */
        data class ShippingAddressList(val shipping_address: ArrayList<ShippingAddres>) {
            /**
             * Only this class and ShippingMethod are Serializable; AddressData, Data and this
             * wrapper are not. phone_code is the only mutable field.
             */
            data class ShippingAddres(
                val customer_address_id: String, val firstname: String, val lastname: String,
                val company: String, val country_id: String,val country_name: String,
                val street: String, val block: String, val house: String,
                val region: String, val region_id: String, val mobile_number: String,
                val telephone: String, val location_type: String, val postcode: String,
                val fax: String, val city: String, val address_line: String,
                val notes: String, val extra: String,
                var phone_code: String,val is_default_shipping: Int,
                val latitude: String, val longitude: String, val area: String,
                val floor_number: String, val apartment_number: String
            ) : Serializable
        }

        data class ShippingMethod(val code: String, val title: String, val shipping_price: Double): Serializable
    }
}
