/*
 * Holds the parsed registration reply: success as text, an integer status, a message and a Data
 * payload.
 */
package com.lorbelia.riva.RegisterMain

data class RegisterResponseModel(
	val success: String,
	val status: Int,
	val message: String,
	val data: Data
)
