/*
 * Immutable acquirer record; all fields are non-null, and batch is the only integer.
 */
package com.lorbelia.riva.Checkout.Model

data class Acquirer(
    val batch: Int,
    val date: String,
    val id: String,
    val merchantId: String,
    val settlementDate: String,
    val timeZone: String,
    val transactionId: String
)
