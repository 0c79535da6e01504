/*
 * Holds a profile-and-device request: first_name through lang are var and can be reassigned after
 * construction, while the device fields, mobile_number and country are fixed val Strings.
 */
package com.lorbelia.riva.Login

/**
 * The generated equals, hashCode and copy cover all fifteen constructor properties, the mutable
 * ones included, so reassigning a var changes equality and hash.
 */
data class SocialRequestModel (var first_name : String,
                               var last_name : String,
                               var email : String,
                               var dob : String,
                               var gender : String,
                               var lang : String,
                               val app_device_token : String,
                               val app_device_type : String,
                               val app_device_model : String,
                               val app_app_version : String,
                               val app_os_version : String,
                               val app_user_lang : String,
                               val app_user_country : String,
                               val mobile_number : String,
                               val country : String)
