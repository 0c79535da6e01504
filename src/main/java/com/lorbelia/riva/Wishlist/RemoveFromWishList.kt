/*
 * Immutable value with three string fields: customer id, item id and language.
 */
package com.lorbelia.riva.Wishlist

data class RemoveFromWishList(
    val customer_id: String,
    val item_id: String,
    val lang: String
)
