package com.lorbelia.riva.MyCart

/** One element of the signed-in customer's cart answer: a status and the bag. */
data class CartResponseModel(
    val status: String,
    val message: String,
    val items: AddToCartItemData
)
