/*
 * Callback contract for reporting a chosen configurable-option attribute and its position.
 */
package com.lorbelia.riva.ProductDetail.interfaces

import com.lorbelia.riva.ProductDetail.ProductDetailData

interface OnAttributeSelectListener {
    fun onAttributeSelected(attribute : ProductDetailData.ConfigurableOption.Attribute, position :Int)
}
