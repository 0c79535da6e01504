/*
 * Holds the server's FAQ response: status code, message and question items.
 */
package com.lorbelia.riva.FAQ

data class FAQModel(
    val success: Boolean,
    val status: Int,
    val message: String,
    val data: List<Data>
)
