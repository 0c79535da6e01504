/*
 * A flat, mutable category item where every field has a default, so TreeCategoryModel() builds an
 * empty one with isLastItem false.
 */
package com.lorbelia.riva.Category

import java.io.Serializable

data class TreeCategoryModel(

        var image: String? = null,
        var name: String? = null,
        var description: String? = null,
        var icon: String? = null,
        var id: Int? = null,
        var level:Int?=null,
        var margn:Int?=null,
        var isLastItem:Boolean = false

): Serializable
