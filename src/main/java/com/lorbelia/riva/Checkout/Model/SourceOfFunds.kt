/*
 * Pairs a funding type string with a Provided holder that wraps the card.
 */
package com.lorbelia.riva.Checkout.Model

/** How the payment was funded: the card that was provided. */
data class SourceOfFunds(
    val provided: Provided,
    val type: String
) {
    data class Provided(val card: Card)
}
