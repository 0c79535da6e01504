/*
 * Holds the reply to a return request: success flag, status code and message.
 */
package com.lorbelia.riva.ReturnExchange

data class ReturnResponseModel(
    val success: Boolean,
    val status: Int,
    val message: String
)
