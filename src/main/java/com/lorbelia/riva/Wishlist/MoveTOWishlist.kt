/*
 * Immutable value with six string fields: customer, item and product ids, quantity, category and
 * language.
 */
package com.lorbelia.riva.Wishlist

data class MoveTOWishlist(
    val customer_id: String,
    val item_id: String,
    val product_id: String,
    val qty: String,
    val category: String,
    val lang: String
)
