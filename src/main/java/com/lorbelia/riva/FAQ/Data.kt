/*
 * Holds one question and answer, plus whether its row is expanded.
 */
package com.lorbelia.riva.FAQ

data class Data(
    val id: Int,
    val question: String,
    val answer: String,
    var is_open: Boolean = false
)
