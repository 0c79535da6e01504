/*
 * Holds one profile edit: customer identity, password change values, newsletter choice, device and
 * app details, mobile number, country and birth date.
 */
package com.lorbelia.riva.Profile

/**
 * Every field is a non-null String, so each value, the date of birth included, is passed as text.
 */
data class EditProfileRequestModel(
    val customer_id:String,
    val email:String,
    val first_name:String,
    val last_name:String,
    val change_password:String,
    val current_password:String,
    val password:String,
    val newsletter_subscription:String,
    val lang:String,
    val app_device_token:String,
    val app_device_type:String,
    val app_device_model:String,
    val app_app_version:String,
    val app_os_version:String,
    val app_user_lang:String,
    val app_user_country:String,
    val mobile_number:String,
    val country:String,
    val dob:String
)
