/*
 * Holds a first-order reply; status and order_count default to zero, others to null.
 */
package com.lorbelia.riva.OrderDetails.model

data class FirstOrderResponseModel(
    val message: String? = null,
    val status: Int? = 0,
    val order_count: Int? = 0,
    val is_new: Boolean? =null,
    val email: String?=null,
    val account_created: String?=null

)
