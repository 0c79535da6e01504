/*
 * Describes a nested category whose children field holds the same type, so the tree can reach any
 * depth.
 */
package com.lorbelia.riva.Category

import java.io.Serializable

data class Children( val category_id: String, val name:String, val parent_id: Int,val child_id: String, val active: String, val level: String, val position: String, val thumbnail: String, val children: ArrayList<Children>): Serializable
