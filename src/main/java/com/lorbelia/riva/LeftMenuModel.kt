/*
 * Holds a name, a parent id and an integer thumbnail for one menu entry.
 */
package com.lorbelia.riva

data class LeftMenuModel(
    val parent_id: Int,
    val name: String,
    val thumbnail:Int
    )
