package com.lorbelia.riva.HOME.Model

/** One live-search hit: a product with its stock count, image and prices. */
data class SearchList(
    var title: String?,
    var results_count: String,
    var objectID: String,
    var image: String?,
    var image_url: String?,
    var regular_price: String?,
    val final_price: String?
)
