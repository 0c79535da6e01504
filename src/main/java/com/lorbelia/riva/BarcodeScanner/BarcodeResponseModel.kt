/*
 * Holds a barcode lookup response: status fields plus a nested list of ProductDetailData products.
 */
package com.lorbelia.riva.BarcodeScanner

import com.lorbelia.riva.ProductDetail.ProductDetailData

data class BarcodeResponseModel(
    val success: String,
    val status: Int,
    val message: String,
    val data: Data
) {
    data class Data(val products: List<ProductDetailData>)
}
