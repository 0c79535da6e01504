/*
 * One attribute option with image URLs, option id, value and selection flag.
 */
package com.lorbelia.riva.HOME.Model

data class Attribute(
    val attribut_image_url: String,
    val image_url: String,
    val option_id: String,
    val should_select: Boolean,
    val value: String
)
