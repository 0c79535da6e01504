/*
 * Describes one home item: image, type, type_id, subtitle and text, each optional.
 */
package com.lorbelia.riva.HOME.Model

data class HomeDataItemModel(
    val image: String?=null,
    val type_id: String?=null,
    val subtitle: String?=null,
    val text: String?=null,
    val type:String?=null
)
