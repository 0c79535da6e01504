/*
 * Describes one returned variant: its attribute id, option list, entity id, stock count, skus and
 * type, all nullable.
 */
package com.lorbelia.riva.ProductDetail.Model

/**
 * A null remaining_quantity means the count was absent, which is not the same as zero stock.
 */
data class ConfigResponseData( val attribute_id: String? = null,
                              val attributes: java.util.ArrayList<ConfigResponseAttribute>? = null, val entity_id: String? = null,
                              val remaining_quantity: Int? = null,
                              val sku: String? = null, val type: String? = null, val config_sku: String? = null)
