/*
 * Immutable record of three non-null strings with snake_case property names.
 */
package com.lorbelia.riva.Checkout.Model

data class CouponRequestModel(
    val customer_id : String,
    val coupon_id : String,
    val lang : String
)
