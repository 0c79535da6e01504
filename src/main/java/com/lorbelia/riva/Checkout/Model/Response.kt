package com.lorbelia.riva.Checkout.Model

/** The gateway's verdict on a card payment. */
data class Response(
    val acquirerCode: String,
    val gatewayCode: String
)
