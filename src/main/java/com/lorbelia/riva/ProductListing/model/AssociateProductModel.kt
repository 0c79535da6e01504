/*
 * Immutable value holder for one associated product; every field is nullable and defaults to null,
 * so any of them may be absent.
 */
package com.lorbelia.riva.ProductListing.model

data class AssociateProductModel(
        val color: String? = null,
        val color_id : String? = null,
        val entity_id: String? = null,
        val image: String? = null,
        val sku: String? = null
)
