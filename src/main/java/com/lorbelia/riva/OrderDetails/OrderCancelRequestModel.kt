/*
 * Immutable data class bundling customer_id, order_id and lang as strings for a cancel request.
 */
package com.lorbelia.riva.OrderDetails

data class OrderCancelRequestModel(
    val customer_id: String,
    val order_id: String,
    val lang: String
)
