package com.lorbelia.riva.HOME.Model

import java.io.Serializable

/** A product or media tile placed at a fixed position (pattern_number) among a listing's hits. */
data class PatternsProduct(
    var pattern_number: Int? = 0,
    var product_id: Any? = null,
    var name: String? = null,
    var image: String? = null,
    var price: Any? = null,
    var height: String? = null,
    var media_type: String? = null,
    var media_file: String? = null,
    var show_container_grid: Int? = null,
    var container_width: String? = null
) : Serializable
