/*
 * Holds one category record, with its nested Children list, and can be written out through Java
 * serialization.
 */
package com.lorbelia.riva.Category

import java.io.Serializable

data class CategoryData(val category_id: String, val name:String, val parent_id: Int, val child_id: String, val active: String, val level: String, val position: String, val thumbnail: String, val children: ArrayList<Children>):Serializable
