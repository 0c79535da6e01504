/*
 * Holds login credentials together with language and device details, each stored as an immutable
 * String.
 */
package com.lorbelia.riva.Login.Model

data class LoginRequestModel(
    val email: String,
    val password: String,
    val lang: String,
    val app_device_token: String,
    val app_device_type: String,
    val app_device_model: String,
    val app_app_version: String,
    val app_os_version: String,
    val app_user_lang: String,
    val app_user_country: String
) {

}
