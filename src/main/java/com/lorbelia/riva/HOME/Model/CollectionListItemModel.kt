/*
 * A plain Serializable holder for a tile, so it can travel in intent extras such as
 * ProductWebActivity's model. Every constructor value has a default, and @JvmOverloads gives Java
 * callers the shorter constructors. subcategories sits outside the constructor, so equals,
 * hashCode, toString and copy ignore it.
 */
package com.lorbelia.riva.HOME.Model

import java.io.Serializable

/**
 * One tile of a home collection (banner, category, product, timeline group ...): what it shows
 * and where a tap leads (type and type_id, or a category path and level).
 */
data class CollectionListItemModel @JvmOverloads constructor(
    @get:JvmName("imageValue") var image: String? = "",
    var banner: String? = "",
    var sub_title: String? = "",
    var id: String? = "",
    var title: String? = "",
    var type: String? = "",
    var type_id: String? = "",
    var path: String? = "",
    var lvl: String? = "",
    var has_banner: String? = "0",
    var link: String? = "",
    var media_file: String? = "",
    var media_type: String? = "",
    var media_thumbnail: String? = "",
    var width: String? = "",
    var height: String? = "",
    var name: String? = "",
    var category_id: Int? = 0,
    var category_path: String? = "",
    var category_level: String? = "",
    var has_collection_groups: Int? = 0,
    var has_subcategory: Int? = 0,
    var sort_order: String? = "",
    var pattern: List<PatternsProduct>? = ArrayList(),
    var has_pattern: Int? = 0,
    var collection_title: String? = "",
    var sub_collections: List<CollectionListItemModel>? = ArrayList(),
    var has_sub_collections: Int? = 0,
    var banners: List<String>? = ArrayList(),
    var has_term: Int? = 0,
    var timeline_collection_list: List<TimeLineModel>? = ArrayList(),
    var has_timeline_collection: Int? = 0,
    var position: Int? = 0,
    var should_reverse: Int? = 0
) : Serializable {
    /** The sub-categories a category tile opens onto (ExtendedCategoryActivity). */
    var subcategories: ArrayList<com.lorbelia.riva.Category.Algolia.ExpandableRecyler.Model.MainCatModel> = ArrayList()

    /**
     * The property's getter is renamed to imageValue on the JVM, so this explicit getImage() can
     * exist without a signature clash; both return the same field.
     */
    fun getImage(): String? = image
}
