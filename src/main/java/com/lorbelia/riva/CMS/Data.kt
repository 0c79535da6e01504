/*
 * Pairs a page value with its content text.
 */
package com.lorbelia.riva.CMS

data class Data(

	val page: String,
	val content: String
)
