/*
 * A plain data holder with null defaults everywhere. The nested ConfigurableOption and Attribute
 * types hold the selectable options and their values. Prices come in four Double variants: regular
 * or final, with or without tax.
 */
package com.lorbelia.riva.HOME.Model

/**
 * One element of the product detail answer. The screens turn it back into JSON and read it by key,
 * so every key they read is kept here.
 */
data class ProductDetail(
    @get:JvmName("statusValue") val status: String? = null,
    val gallery_images: List<String>? = null,
    val configurable_option: List<ConfigurableOption>? = null,
    val is_saleable: Int? = null,
    val entity_id: String? = null,
    val type_id: String? = null,
    val prod_type_id: String? = null,
    val sku: String? = null,
    val name: String? = null,
    val meta_title: String? = null,
    val meta_description: String? = null,
    val rating: String? = null,
    val description: String? = null,
    val short_description: String? = null,
    val meta_keyword: String? = null,
    val regular_price_with_tax: Double? = null,
    val regular_price_without_tax: Double? = null,
    val final_price_with_tax: Double? = null,
    val final_price_without_tax: Double? = null,
    val image_url: String? = null,
    val product_type: String? = null,
    val total_reviews_count: String? = null,
    val video_url: String? = null,
    val url: String? = null,
    val buy_now_url: String? = null,
    val is_in_stock: String? = null,
    val remaining_quantity: Int? = null,
    val show_sale_badge: Int? = null,
    val discount_percentage: String? = null,
    val match_look: List<com.lorbelia.riva.ProductDetail.ProductDetailData.MatchLook>? = null,
    val upsell: List<com.lorbelia.riva.ProductDetail.ProductDetailData.Upsell>? = null
) {
    /**
     * The property's getter is renamed to statusValue on the JVM, which leaves this name free for
     * an explicit getter that returns the same value.
     */
    fun getStatus(): String? = status
    /**
     * One selectable attribute, identified by attribute_id and attribute_code, with the values to
     * choose from in attributes.
     */
    data class ConfigurableOption(
        val type: String? = null,
        val attribute_id: String? = null,
        val attribute_code: String? = null,
        val attributes: List<Attribute>? = null,
        val is_last: String? = null
    )

    /**
     * should_select is a plain Boolean defaulting to false, unlike the nullable fields around it.
     */
    data class Attribute(
        val value: String? = null,
        val option_id: String? = null,
        val should_select: Boolean = false,
        val attribut_image_url: String? = null,
        val entity_id: String? = null,
        val images: List<String>? = null
    )
}
