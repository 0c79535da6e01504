package com.lorbelia.riva.MyCart

/** Body of the bag's size change: the row moves to the variant of the chosen option. */
data class UpdateSizeRequest(
    val customer_id: String,
    val item_id: String,
    val qty: String,
    val lang: String,
    val option_id: String,
    val attribute_id: String
)
