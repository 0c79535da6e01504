package com.lorbelia.riva.HOME.Model

import java.io.Serializable

/**
 * Serializable so whole instances can be stored or passed; every added field must be serializable
 * too.
 */
data class EmptyPages (
    val title: String? = null,
    val subtitle: String? = null,
    val icon: String? = null)
    : Serializable
