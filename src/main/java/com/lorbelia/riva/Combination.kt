/*
 * Groups a Website value with three string fields: success, status and message.
 */
package com.lorbelia.riva

data class Combination(
    val website: Website,
    val success: String,
    val status: String,
    val message: String
)
