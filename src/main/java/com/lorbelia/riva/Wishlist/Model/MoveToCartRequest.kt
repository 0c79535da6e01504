/*
 * Immutable value with six string fields: customer, product, item and parent ids, quantity and
 * language.
 */
package com.lorbelia.riva.Wishlist.Model

data class MoveToCartRequest(
    val customer_id: String,
    val product_id: String,
    val item_id: String,
    val parent_id: String,
    val qty: String,
    val lang: String
)
