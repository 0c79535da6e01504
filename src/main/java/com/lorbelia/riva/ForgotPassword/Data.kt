/*
 * Payload of a forgot-password response: mail status and reset-password URL.
 */
package com.lorbelia.riva.ForgotPassword

data class Data(
    val mail_status: String,
    val resetpassword_url: String
)
