/*
 * Immutable row data for EditorialAdapter, built by EditorialFragment with image_height already
 * scaled to pixels. As a Parent it supplies the child rows, and it starts closed.
 */
package com.lorbelia.riva.Category.Algolia.Editorials.Model

import com.lorbelia.riva.Category.Algolia.ExpandableRecyler.Model.Parent

/** One editorial of a category: its media, where a tap leads (type), and the products it shows. */
data class EditorialModel(
    val id: Int,
    val image_height: Int,
    val image: String,
    val media_file: String,
    val media_type: String,
    val media_thumbnail: String,
    val type: String,
    val category_id: String,
    val name: String,
    val category_path: String,
    val category_level: String,
    val product: StatusModel.Data.EditProducts,
    val products: ArrayList<StatusModel.Data.EditProducts>
) : Parent<StatusModel.Data.EditProducts> {
    /** The screens hand one child carrying all the editorial's products: each product is a child row. */
    override val childList: List<StatusModel.Data.EditProducts> get() = products.firstOrNull()?.products ?: products

    /**
     * Closed at first so that the first tap fires onParentExpanded, which EditorialFragment uses
     * to navigate for rows that have no products.
     */
    override fun isInitiallyExpanded() = false
}
