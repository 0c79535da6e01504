/*
 * Serializable holder of an optional title, subtitle and icon, read through Java-style getters.
 */
package com.lorbelia.riva.HOME.Model

import java.io.Serializable

data class EmptyPages (
    @get:JvmName("titleValue") val title: String? = null,
    @get:JvmName("subtitleValue") val subtitle: String? = null,
    @get:JvmName("iconValue") val icon: String? = null)
    : Serializable {
    fun getTitle(): String? = title
    fun getSubtitle(): String? = subtitle
    fun getIcon(): String? = icon
}
