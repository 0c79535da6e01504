package com.lorbelia.riva.HOME.Model

/** The home collections answer. */
data class HomeNewResponse(
    val status: Int? = null,
    val message: String? = null,
    val data: HomeDataModel? = null
)
