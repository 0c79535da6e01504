package com.lorbelia.riva.HOME.Model

/** A product the customer opened from search, kept in the recent searches. */
data class RecentSearchModel(
    val entity_id: String?,
    val id: String?,
    val name: String?,
    val image_url: String?
)
