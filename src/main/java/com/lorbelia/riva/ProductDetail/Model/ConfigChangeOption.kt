/*
 * Immutable holder of product, attribute, option and language ids, each defaulting to null.
 */
package com.lorbelia.riva.ProductDetail.Model

class ConfigChangeOption(val parent_product_id: String? = null, val attribute_id: String? = null,
                         val option_id: String? = null, val lang: String? = null)
