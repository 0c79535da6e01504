package com.lorbelia.riva.HOME.Model

import java.io.Serializable

/** The store's running sale: its banner, countdown dates and the category it opens. */
data class Sale(
    val sale_image: String? = null,
    val sale_image_height: Double = 0.0,
    val sale_title: String? = null,
    val sale_start_date: String? = null,
    val sale_end_date: String? = null,
    val sale_path: String? = null,
    val sale_category_path: String? = null,
    val sale_category_id: Int = 0
) : Serializable
