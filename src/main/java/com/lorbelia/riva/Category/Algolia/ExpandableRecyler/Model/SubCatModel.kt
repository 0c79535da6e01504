/*
 * Describes one sub-category node whose children list can nest further levels of the same type;
 * Java serialization requires each field, including CollectionListItemModel, to be Serializable
 * too.
 */
package com.lorbelia.riva.Category.Algolia.ExpandableRecyler.Model

import com.lorbelia.riva.HOME.Model.CollectionListItemModel

import java.io.Serializable

data class SubCatModel(
    val category_id: String,
    val name: String,
    val path: String,
    val level:Int,
    val thumbnail: String,
    var children: ArrayList<SubCatModel>,
    var model: CollectionListItemModel
):Serializable
