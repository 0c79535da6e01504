/*
 * Models a coupon reply as a status, a message and an Items block of totals and credit figures.
 */
package com.lorbelia.riva.Checkout.Model

data class CouponResponseModel (
    val status: String,
    val message: String,
    val items: Items
) {
    /**
     * Five amount fields are var, so callers can reassign them after creation.
     */
    data class Items (
        var discount_amount:Double,
        val grand_total:Double,
        val shipping_amount:Double,
        val sub_total:Double,
        val sub_total_with_discount:Double,
        var credit_balance:Double,
        val special_savings:Double,
        var credit_used:Double,
        var order_value:Double,
        var credit_new_balance:Double
    )
}
