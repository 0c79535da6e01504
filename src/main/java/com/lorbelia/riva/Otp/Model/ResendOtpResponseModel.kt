/*
 * Holds a nullable status code and message returned for an OTP resend.
 */
package com.lorbelia.riva.Otp.Model

data class ResendOtpResponseModel(
    val status: Int?,
    val message: String?
)
