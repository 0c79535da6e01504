/*
 * Customer profile record of eleven non-null strings covering identity, contact and settings; even
 * settings such as push_enable and newsletter_subscription are strings rather than booleans.
 */
package com.lorbelia.riva.RegisterMain

data class Data(
    val customer_id: String,
    val first_name: String,
    val last_name: String,
    val email: String,
    val image: String,
    val gender: String,
    val dob: String,
    val newsletter_subscription: String,
    val push_enable: String,
    val mobile_number: String,
    val country: String
)
