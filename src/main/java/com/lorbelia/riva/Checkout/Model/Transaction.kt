package com.lorbelia.riva.Checkout.Model

/** The gateway's transaction for a card payment. */
data class Transaction(
    val acquirer: Acquirer,
    val amount: Double,
    val currency: String,
    val id: String,
    val type: String
)
