/*
 * A Serializable home answer in which every field is nullable and defaults to null, so a screen
 * must handle any part being absent.
 */
package com.lorbelia.riva.HOME.Model

import java.io.Serializable

/** The home answer of a store: its rows, sale, search screen content, contacts and empty-page texts. */
data class HomeDataModel(
    val sale: Sale? = null,
    val page_banners: ArrayList<PageBanner>? = null,
    val popular_banners: ArrayList<PopularBanner>? = null,
    val popular_searches: ArrayList<PopularSearches>? = null,
    val popular_top_scroll: ArrayList<PopularTopScroll>? = null,
    val social_links: SocialLinks? = null,
    val contact_us_details: ContactUsDetails? = null,
    val empty_bag: EmptyPages? = null,
    val empty_wishlist: EmptyPages? = null,
    val empty_order: EmptyPages? = null,
    val empty_store: EmptyPages? = null,
    val empty_product: EmptyPages? = null,
    val empty_notification: EmptyPages? = null,
    val empty_promotion: EmptyPages? = null,
    val notification_sub_text: String? = null,
    val collectionGroups: List<CollectionGroupsItemModel>? = null
) : Serializable {
    /**
     * The nested classes implement Serializable too; otherwise Java serialization of a
     * HomeDataModel would fail with NotSerializableException once one of them is set.
     */
    data class SocialLinks(
        val facebook: String? = null,
        val instagram: String? = null,
        val linkedin: String? = null,
        val twitter: String? = null,
        val whatsapp: String? = null
    ) : Serializable

    /**
     * Phone numbers, email and opening times are all nullable strings, with no format enforced.
     */
    data class ContactUsDetails(
        val contact_phone: String? = null,
        val support_phone: String? = null,
        val support_email: String? = null,
        val available_time: String? = null
    ) : Serializable
}
