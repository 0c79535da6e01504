/*
 * Response model that carries a list of Website entries with the success, status and message
 * strings.
 */
package com.lorbelia.riva.ChangeStore

data class Combination(
    val websites: List<Website>,
    val success: String,
    val status: String,
    val message: String
)
