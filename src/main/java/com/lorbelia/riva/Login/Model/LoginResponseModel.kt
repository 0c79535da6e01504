/*
 * Holds a login reply: top-level success, status and message fields plus a nested Data record
 * carrying the customer's profile, account and preference fields, all declared non-null.
 */
package com.lorbelia.riva.Login.Model

data class LoginResponseModel (
    val success: String,
    val status: Int,
    val message: String,
    val data: Data
) {
    data class Data(
        val login_status: String,
        val message: String,
        val customer_id: String,
        val first_name: String,
        val last_name: String,
        val email: String,
        val gender: String,
        val dob: String,
        val password: String,
        val newsletter_subscription: Boolean,
        val push_enable: String,
        val country: String,
        val mobile_number: String
    )
}
