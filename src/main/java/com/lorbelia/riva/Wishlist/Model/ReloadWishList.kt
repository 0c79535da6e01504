/*
 * Value with a nullable id and showLoading flag that default to 0 and true when omitted.
 */
package com.lorbelia.riva.Wishlist.Model

data class ReloadWishList(
    val id: Int? = 0,
    val showLoading: Boolean? = true
)
