/*
 * Wraps a nullable list of ConfigResponseData with message, status and success, and success is a
 * String, not a Boolean.
 */
package com.lorbelia.riva.ProductDetail.Model

data class ConfigResponseModel(val data: List<ConfigResponseData>? = null, val message: String? = null,
                                 val status: String? = null, val success: String? = null)
