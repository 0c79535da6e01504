/*
 * Wraps an OrderHistory with status, success and message, all non-null strings.
 */
package com.lorbelia.riva.OrderHistory.Model

data class OrderDataModel(
    val status: String,
    val success: String,
    val message: String,
    val order_history: OrderHistory
)
