/*
 * Models a cart stock-check response as nested data classes: the outer record carries the quote,
 * line items, shipping and payment choices, pickup stores and an order-total block with store
 * credit. Every class is Serializable, so serializing the outer object also writes every nested
 * value, and each field's runtime type must be serializable too. The var fields can be reassigned
 * after parsing; the val fields cannot.
 */
package com.lorbelia.riva.MyCart

import com.lorbelia.riva.Address.AddressData
import com.lorbelia.riva.ProductDetail.ProductDetailData
import java.io.Serializable

/**
 * Collections such as items, shipping_method and store_list are ArrayList, so callers can add or
 * remove entries in place. The out-of-stock and zero-price lists are typed List<Any>, so their
 * element types are unchecked.
 */
data class StockResponseModel(

        var quote_id: String,
        val status: String,
        val success: String,
        val message: String,
        var items: ArrayList<Item>,
        val outofstock_items: List<Any>,
        val zeroprice_items: List<Any>,
        var shipping_address: AddressData.Data.ShippingAddressList.ShippingAddres,
        var shipping_method: ArrayList<ShippingMethod>,
        var payment_methods: List<PaymentMethod>,
        var configurable_option: ArrayList<ProductDetailData.ConfigurableOption>,
        var total: OrderTotal,
        var free_shipping_above:Double,
        var checkout_message:String,
        var storepickup_enabled:Boolean,
        var store_list:ArrayList<Stores>,
        var delivery_time_slots:ArrayList<String>,
        var isCivilIdRequired:Boolean,
        var civilid:String
): Serializable{
    data class PaymentMethod(
            val code: String,
            val title: String,
            val cod_price: Double
    ): Serializable

    data class ShippingMethod(
            val code: String,
            val title: String,
            val shipping_price: String
    ): Serializable

    /**
     * Prices and subtotal are kept as strings, while quantity and is_saleable are doubles.
     * Data-class equality compares categories by array reference, so two items whose category
     * arrays have equal contents are unequal unless they share the same array. categories defaults
     * to null when omitted.
     */
    data class Item( val item_id: String,
                     val entity_id: String,
                     var sku: String,
                     val short_description: String,
                     val name: String,
                     val image_url: String,
                     val regular_price: String,
                     var final_price: String,
                     val price: String,
                     val quantity: Double,
                     val subtotal: String,
                     val is_saleable: Double,
                     var configurable_option :ArrayList<ProductDetailData.ConfigurableOption>,
                     val categories: Array<String>? = null
    ): Serializable

    /**
     * zipcode is typed Any, so it may hold a number or text. Serialization fails if its runtime
     * value is not serializable.
     */
    data class Stores(
            val store_id: String,
            val store_code: String,
            val store_name: String,
            val store_manager: String,
            val store_email: String,
            val store_phone: String,
            val description: String,
            val status: String,
            val address: String,
            val address_2: String,
            val state: String,
            val city: String,
            val region_id: String,
            val city_id: String,
            val zipcode: Any,
            val state_id: String,
            val country: String,
            val status_order: String,
            val store_name_ar: String,
            val address_ar: String,
            val state_ar: String,
            val city_ar: String
    ): Serializable

    /**
     * Every amount is text except codfees, so any arithmetic must parse the strings first.
     * is_coupon_applied is also a string rather than a Boolean.
     */
    data class OrderTotal(

            val subtotal: String,
            val shipping: String,
            val codfees: Double,
            val tax: String,
            var discount: String,
            val grandtotal: String,
            var store_credit: StoreCreditModel,
            var is_coupon_applied:String,
            var special_savings:String,
            var order_value:String,
            var coupon_code:String

    ): Serializable

    /**
     * All three balances are nullable, so readers must handle null before doing arithmetic.
     */
    data class StoreCreditModel(
            var total_balance: Double?,
            var new_balance: Double?,
            var credit_used: Double?
    ):Serializable
}
