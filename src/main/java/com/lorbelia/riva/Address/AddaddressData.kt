/*
 * Serializable model for the result of an add-address call: a success flag, integer status,
 * message and a Data payload listing shipping addresses and shipping methods, each typed by models
 * from other classes.
 */
package com.lorbelia.riva.Address

import com.lorbelia.riva.MyCart.StockResponseModel

import java.io.Serializable

data class AddaddressData(
    val success: String,
    @get:JvmName("statusValue") val status: Int,
    @get:JvmName("messageValue") val message: String,
    @get:JvmName("dataValue") val data: Data
) : Serializable {
    fun getData(): Data = data

    fun getMessage(): String = message

    fun getStatus(): Int = status

    data class Data(
        @get:JvmName("shipping_addressValue") val shipping_address: List<AddressData.Data.ShippingAddressList.ShippingAddres>,
        @get:JvmName("shipping_methodValue") val shipping_method: List<StockResponseModel.ShippingMethod>
    ) : Serializable {
        fun getShipping_address(): List<AddressData.Data.ShippingAddressList.ShippingAddres> = shipping_address
        fun getShipping_method(): List<StockResponseModel.ShippingMethod> = shipping_method
    }
}
