/*
 * Immutable profile record whose fields must all be supplied, none nullable; push_enable is typed
 * Any, so it accepts any non-null value.
 */
package com.lorbelia.riva.Profile

data class Data(
        val customer_id:String,
        val first_name: String,
        val last_name : String,
        val email : String,
        val gender : String,
        val dob : String,
        val password: String,
        val newsletter_subscription: Boolean,
        val push_enable: Any,
        val mobile_number: String,
        val country: String
)
