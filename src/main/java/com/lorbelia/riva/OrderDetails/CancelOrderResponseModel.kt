/*
 * Immutable holder of three strings (status, success and message), compared and copied by value as
 * a data class.
 */
package com.lorbelia.riva.OrderDetails

data class CancelOrderResponseModel(
    val status: String,
    val success: String,
    val message: String
)
