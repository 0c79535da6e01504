/*
 * Holds an address reply's status, success and message, each defaulting to null.
 */
package com.lorbelia.riva.OrderHistory.Model

data class OrderAddressModel(
    val status: Int? = null,
    val success: Boolean? = null,
    val message: String? = null

)
