/*
 * Describes one order with its ShippingAddress and OrderedItem list; totals and dates are strings.
 */
package com.lorbelia.riva.OrderHistory.Model

data class Order(
    val order_id: String,
    val order_date: String,
    val order_status: String,
    val grandtotal: String,
    val shipping_address: ShippingAddress,
    val ordered_items: List<OrderedItem>
)
