/*
 * Groups the upsell and match-look lists as one Serializable value; both default to null when
 * omitted.
 */
package com.lorbelia.riva.ProductDetail

import java.io.Serializable

data class ProductMatchUpsell(
    val upsell: ArrayList<ProductDetailData.Upsell>? = null,
    val match_look: List<ProductDetailData.MatchLook>? = null,
):Serializable
