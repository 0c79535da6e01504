/*
 * Groups nullable customer, code, order and language strings into one immutable value.
 */
package com.lorbelia.riva.Otp.Model

data class OtpRequestModel (
    val customer_id: String?,
    val code: String?,
    val order_id: String?,
    val lang: String?

)
