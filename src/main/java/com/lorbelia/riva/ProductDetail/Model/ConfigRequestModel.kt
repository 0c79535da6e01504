/*
 * Carries the same four ids as ConfigChangeOption, but they are mutable, non-null and compared by
 * value.
 */
package com.lorbelia.riva.ProductDetail.Model

data class ConfigRequestModel(var parent_product_id: String, var attribute_id: String,
                         var option_id: String, var lang: String)
