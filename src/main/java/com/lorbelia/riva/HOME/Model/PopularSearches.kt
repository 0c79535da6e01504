package com.lorbelia.riva.HOME.Model

import java.io.Serializable

/** A popular search term of the search screen, leading to a category. */
data class PopularSearches(
    val name: String? = null,
    val type: String? = null,
    val path: String? = null,
    val lvl: String? = null,
    val type_id: Int = 0
) : Serializable
