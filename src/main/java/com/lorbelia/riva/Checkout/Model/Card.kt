/*
 * Immutable card record; expiry is a nested Expiry value, and all other fields are strings.
 */
package com.lorbelia.riva.Checkout.Model

data class Card(
    val brand: String,
    val expiry: Expiry,
    val fundingMethod: String,
    val issuer: String,
    val nameOnCard: String,
    val number: String,
    val scheme: String
)
