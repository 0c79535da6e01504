/*
 * Describes a product entry with nullable fields; prices and saleability are mutable strings,
 * quantity defaults to 1 and qty_available to 12.
 */
package com.lorbelia.riva.Wishlist

data class Item (
        val item_id : String? = null,
        val entity_id : String? = null,
        val short_description : String? = null,
        val name : String? = null,
        val image_url : String? = null,
        var regular_price : String? = null,
        var final_price : String? = null,
        var is_saleable : String? = null,
        var quantity : Int? = 1,
        val product_type : String? = null,
        val qty_available: Int? = 12
)
