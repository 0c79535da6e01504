/*
 * Same customer, order and language fields as OtpRequestModel, without the code.
 */
package com.lorbelia.riva.Otp.Model

data class ResendOtpReqModel (
    val customer_id: String?,
    val order_id: String?,
    val lang: String?
)
