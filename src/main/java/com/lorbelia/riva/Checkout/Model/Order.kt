/*
 * Holds an order's amounts, status, currency and creation time; the refunded total is an Int,
 * while the other amounts are Double.
 */
package com.lorbelia.riva.Checkout.Model

data class Order(
        val amount: Double,
        val creationTime: String,
        val currency: String,
        val id: String,
        val status: String,
        val totalAuthorizedAmount: Double,
        val totalCapturedAmount: Double,
        val totalRefundedAmount: Int
)
