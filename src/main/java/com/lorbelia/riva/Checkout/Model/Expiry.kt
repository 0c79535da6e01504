/*
 * Holds an expiry date as separate month and year strings.
 */
package com.lorbelia.riva.Checkout.Model

data class Expiry(
    val month: String,
    val year: String
)
