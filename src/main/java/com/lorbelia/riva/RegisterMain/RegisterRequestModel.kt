/*
 * Registration payload that combines account details, password and preferences with app_-prefixed
 * device, version and locale fields.
 */
package com.lorbelia.riva.RegisterMain

/**
 * All seventeen fields are non-null strings with no defaults, so a caller must supply every one,
 * including the password, dob and country.
 */
data class RegisterRequestModel(
        val first_name: String,
        val last_name: String,
        val email: String,
        val password: String,
        val newsletter_subscription: String,
        val gender: String,
        val dob: String,
        val lang: String,
        val app_device_token: String,
        val app_device_type: String,
        val app_device_model: String,
        val app_app_version: String,
        val app_os_version: String,
        val app_user_lang: String,
        val app_user_country: String,
        val mobile_number: String,
        val country: String)
