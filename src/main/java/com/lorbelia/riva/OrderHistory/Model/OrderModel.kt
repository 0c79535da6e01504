/*
 * Nested data classes model an order-history result: a status, success and message wrapper around
 * OrderHistory, which lists orders, each with its ordered items and one shipping address.
 * Numeric-looking fields such as grandtotal, quantity and is_cancelable are Strings, so callers
 * must parse them. Nested types are reached through their outer names, for example
 * OrderModel.OrderHistory.Order.
 */
package com.lorbelia.riva.OrderHistory.Model

import java.util.ArrayList

data class OrderModel(val status:String,val success:String,val message:String,val order_history:OrderHistory){
    data class OrderHistory(val orders: List<Order>){
        /**
         * order_status_color_code is the only var, so it alone can be reassigned after
         * construction.
         */
        data class Order( val order_id:String, val order_date:String, val order_status:String,
                          val order_status_label:String, var order_status_color_code:String,
                          val grandtotal:String, val payment_type:String, val is_cancelable:String,
                          val ordered_items: List<OrderedItem>, val shipping_address:ShippingAddress){

            /**
             * configurable_option is typed as java.util.ArrayList rather than List.
             */
            data class OrderedItem (val item_id:String,val entity_id:String,val name:String,
                                    val image_url:String,val quantity:String,val price:String,val subtotal:String,
                                    val configurable_option:ArrayList<ConfigOptionData>)
            {
               data class ConfigOptionData(val type:String,val attribute_id:String,val attribute_code:String,
                                            val attributes:AttributeData) {
                   data class AttributeData(val value: String, val option_id: String, val image_url: String)
                }

            }

            /**
             * Properties typed Any carry no static type, so readers must check the runtime type
             * before using them.
             */
            data class ShippingAddress (val customer_address_id: Any,val firstname:String,val middlename :Any,val lastname:String,
                                        val company:String,val country_id :String,val governorate:Any,val area:Any,val block:String,
                                        val street:String,val avenue:Any,val building:Any,val appartment:Any,
                                        val tsh_number:Any,val telephone:String,val mobile:Any)
        }
    }
}
