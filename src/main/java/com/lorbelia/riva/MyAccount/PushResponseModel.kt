/*
 * Holds success, status and message values plus a nested record of one user's profile.
 */
package com.lorbelia.riva.MyAccount

data class PushResponseModel(
    val success: String,
    val status:Int,
    val message:String,
    val data:Data

){
    /**
     * Referenced as PushResponseModel.Data; push_enable is an Int.
     */
    data class Data(
        val id:String,
        val email: String,
        val firstname: String,
        val lastname: String,
        val gender: String,
        val push_enable: Int


    )
}
