package com.lorbelia.riva.Address

import com.lorbelia.riva.MyCart.StockResponseModel

import java.io.Serializable

/**
 * Serializable reaches Data and its lists, so their element types must be Serializable too.
 */
data class AddaddressData(
    val success: String,
    val status: Int,
    val message: String,
    val data: Data
) : Serializable {
    data class Data(
        val shipping_address: List<AddressData.Data.ShippingAddressList.ShippingAddres>,
        val shipping_method: List<StockResponseModel.ShippingMethod>
    ) : Serializable
}
