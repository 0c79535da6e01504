package com.lorbelia.riva.MyCart

import com.lorbelia.riva.ProductDetail.ProductDetailData
import java.io.Serializable

/**
 * The stock check answer when the customer has no shipping address yet: StockResponseModel
 * without shipping_address. Its values are copied into a StockResponseModel.
 */
data class StockResponseModel_NOADD(
        var quote_id: String,
        val status: String,
        val success: String,
        val message: String,
        var items: ArrayList<StockResponseModel.Item>,
        val outofstock_items: List<Any>,
        val zeroprice_items: List<Any>,
        var shipping_method: ArrayList<StockResponseModel.ShippingMethod>,
        var payment_methods: List<StockResponseModel.PaymentMethod>,
        var configurable_option: ArrayList<ProductDetailData.ConfigurableOption>?,
        var total: StockResponseModel.OrderTotal,
        var free_shipping_above: Double,
        var checkout_message: String,
        var storepickup_enabled: Boolean,
        var store_list: ArrayList<StockResponseModel.Stores>,
        var delivery_time_slots: ArrayList<String>,
        var isCivilIdRequired: Boolean,
        var civilid: String
) : Serializable
