package com.lorbelia.riva.MyCart

/** Body of the bag's quantity update and removal. */
data class UpdateCartRequst(
    val customer_id: String,
    val item_id: String,
    val qty: String,
    val lang: String
)
