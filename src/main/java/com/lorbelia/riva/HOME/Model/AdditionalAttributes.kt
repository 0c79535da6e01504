/*
 * Wraps a single ProductOrder under the product_order field.
 */
package com.lorbelia.riva.HOME.Model

data class AdditionalAttributes(
    val product_order: ProductOrder
)
