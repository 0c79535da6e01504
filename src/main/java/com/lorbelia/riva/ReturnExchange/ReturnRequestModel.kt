/*
 * Holds the seven text fields a return request carries, from contact details to item SKU.
 */
package com.lorbelia.riva.ReturnExchange

data class ReturnRequestModel(
    val name: String,
    val email: String,
    val contact_number: String,
    val return_reason: String,
    val riva_order_number: String,
    val item_sku: String,
    val type: String
)
