package com.lorbelia.riva.Stores

/** One shop of the store's country, as the store list answers it. */
data class StoreData(
    val store_id: String? = null,
    val store_name: String? = null,
    val address: String? = null,
    val city: String? = null,
    val store_phone: String? = null
)
