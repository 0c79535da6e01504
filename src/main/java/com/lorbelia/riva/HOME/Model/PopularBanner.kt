package com.lorbelia.riva.HOME.Model

import java.io.Serializable

/** A banner of the search screen, leading to a category or product. */
data class PopularBanner(
    val image: String? = null,
    val type: String? = null,
    val name: String? = null,
    val path: String? = null,
    val lvl: String? = null,
    val type_id: Int = 0
) : Serializable
