/*
 * Forgot-password API response: status code, message, success flag and Data payload.
 */
package com.lorbelia.riva.ForgotPassword

data class ForgotPasswordResponseModel(
    val success: String,
    val status: Int,
    val message: String,
    val data: Data
)
