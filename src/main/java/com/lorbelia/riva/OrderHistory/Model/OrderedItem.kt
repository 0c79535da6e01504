/*
 * Describes one ordered line; quantity, price and subtotal are strings, so arithmetic needs
 * parsing.
 */
package com.lorbelia.riva.OrderHistory.Model

data class OrderedItem(
    val item_id: String,
    val entity_id: String,
    val name: String,
    val image_url: String,
    val quantity: String,
    val price: String,
    val subtotal: String
)
