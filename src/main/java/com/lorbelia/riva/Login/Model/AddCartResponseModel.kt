/*
 * Holds an add-to-cart reply; status and success are Strings, and items are AddToCartItemData.Item
 * values.
 */
package com.lorbelia.riva.Login.Model

import com.lorbelia.riva.MyCart.AddToCartItemData

data class AddCartResponseModel (

    val status: String,
    val success: String,
    val message: String,
    val items: List<AddToCartItemData.Item>

) {}
