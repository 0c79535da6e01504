/*
 * Groups customer, product, quantity, category and language values, all as strings.
 */
package com.lorbelia.riva.Wishlist

data class AddToWishLishModel(
    val customer_id: String,
    val product_id: String,
    val qty: String,
    val category: String,
    val lang: String,
)
