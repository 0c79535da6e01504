/*
 * Immutable record of seven non-null string fields; data class equality compares all of them.
 */
package com.lorbelia.riva.Checkout.Model

data class AuthorizationResponse(
    val commercialCard: String,
    val commercialCardIndicator: String,
    val financialNetworkCode: String,
    val processingCode: String,
    val responseCode: String,
    val stan: String,
    val transactionIdentifier: String
)
