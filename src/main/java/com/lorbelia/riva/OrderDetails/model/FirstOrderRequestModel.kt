/*
 * Holds the three request values; only last_order must be non-null.
 */
package com.lorbelia.riva.OrderDetails.model

data class FirstOrderRequestModel(
    val customer_id: String?,
    val lang: String?,
    val last_order: String
)
