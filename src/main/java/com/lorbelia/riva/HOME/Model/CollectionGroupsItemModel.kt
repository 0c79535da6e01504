package com.lorbelia.riva.HOME.Model

import java.io.Serializable

/** One row of the home page: a titled group of tiles shown in its layout, or the sale banner. */
data class CollectionGroupsItemModel(
    val id: Int? = null,
    val title: String? = null,
    val sub_title: String? = null,
    val layout_type: String? = null,
    val collection_list: ArrayList<CollectionListItemModel>? = null,
    val should_reverse: Int? = null,
    val image_height: Int? = null,
    val image_width: Int? = null,
    val columns: Int? = null,
    val bottom_margin: Int? = null,
    val background_color: String? = null,
    val title_color: String? = null,
    val is_timeline: Int? = null,
    val view_all_path: String? = null,
    val view_all_lvl: String? = null,
    val view_all_title: String? = null,
    val sale: Sale? = null,
    val group_id: Int? = null
) : Serializable
