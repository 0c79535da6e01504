/*
 * Holds one parent category's icon, English name and id, which defaults to 0.
 */
package com.lorbelia.riva.HOME.Model

data class ParentCategoryData(
    val icon: String?=null,
    val name_en: String?=null,
    val parent_category_id: Int?=0
)
