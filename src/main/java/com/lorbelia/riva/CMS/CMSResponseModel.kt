/*
 * Server response for a page; data may be null.
 */
package com.lorbelia.riva.CMS

data class CMSResponseModel(

	val success: String,
	val status: Int,
	val message: String,
	val data: Data?
) {
	data class Data(val content: String)
}
