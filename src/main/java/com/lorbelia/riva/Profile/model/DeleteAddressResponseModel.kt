/*
 * Response shape holding a message, an integer status and a success string.
 */
package com.lorbelia.riva.Profile.model

data class DeleteAddressResponseModel(
    val message: String,
    val status: Int,
    val success: String
)
