/*
 * Wraps a parent category list with message, status and success values, all optional.
 */
package com.lorbelia.riva.HOME.Model

data class ParentCategoryResponseModel(
    val data: List<ParentCategoryData>?=null,
    val message: String?=null,
    val status: Int?=0,
    val success: Boolean?=false
)
