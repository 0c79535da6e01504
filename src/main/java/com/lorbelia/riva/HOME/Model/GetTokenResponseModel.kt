/*
 * Wraps token data with success, status and message, which default to false, 200 and null.
 */
package com.lorbelia.riva.HOME.Model

data class GetTokenResponseModel (
    val success: Boolean? = false,
    val status: Int? = 200,
    val message: String? = null,

    val data: GetTokenData? = null,
)
