package com.lorbelia.riva.HOME.Model

import java.io.Serializable

/** A product of the search screen's top row. */
data class PopularTopScroll(
    val image: String? = null,
    val name: String? = null,
    val type_id: String? = null
) : Serializable
