/*
 * Reply to a profile edit: success text, numeric status, message and a Data payload.
 */
package com.lorbelia.riva.Profile

data class EditProfileResponseModel(
    val success: String,
    val status: Int,
    val message: String,
    val data: Data
)
