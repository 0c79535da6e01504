/*
 * Holds one add-to-cart request; every field, quantity included, is a String.
 */
package com.lorbelia.riva.Login.Model

data class AddCartRequestModel (
    val customer_id: String,
    val product_id: String,
    val category: String,
    val quantity: String,
    val lang: String) {
}
