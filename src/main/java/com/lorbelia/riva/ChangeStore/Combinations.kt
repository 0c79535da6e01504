/*
 * Response model that carries a list of Websites entries with the success, status and message
 * strings.
 */
package com.lorbelia.riva.ChangeStore

data class Combinations(
    val websites: List<Websites>,
    val success: String,
    val status: String,
    val message: String
)
