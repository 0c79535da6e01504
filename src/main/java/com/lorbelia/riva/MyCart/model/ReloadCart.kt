/*
 * Holds a nullable id, default 0, and loading flag, default true.
 */
package com.lorbelia.riva.MyCart.model

data class ReloadCart(
    val id: Int? = 0,
    val showLoading: Boolean? = true
)
