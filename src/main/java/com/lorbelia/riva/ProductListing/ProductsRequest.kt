package com.lorbelia.riva.ProductListing

/**
 * Holds the fields of a product listing request; every field is a String except page, which is an
 * Int.
 */
data class ProductsRequest(
    val category_id: String,
    val color: String,
    val size: String,
    val filter_category: String,
    val lang: String,
    val sort_by: String,
    val sort_order: String,
    val price_range: String,
    val page: Int,
    val count: String,
    val query_text: String

)
