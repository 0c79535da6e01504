/*
 * Holds the Order list that OrderDataModel carries as order_history.
 */
package com.lorbelia.riva.OrderHistory.Model

data class OrderHistory(
    val orders: List<Order>
)
