/*
 * Holds nullable success text, message, integer status, order status and its label.
 */
package com.lorbelia.riva.Otp.Model

data class OtpResponseModel (
    val success: String?,
    val message: String?,
    val status: Int?,
    val order_status: String?,
    val order_status_label: String?
)
