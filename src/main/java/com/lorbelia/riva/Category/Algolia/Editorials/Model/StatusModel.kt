/*
 * Models a status response in which a success flag, status code and message wrap a list of
 * entries, each carrying media details, one product and a product list.
 */
package com.lorbelia.riva.Category.Algolia.Editorials.Model

data class StatusModel(
    val success: Boolean,
    val status: Int,
    val message: String,
    val data: List<Data>
) {
    /**
     * product and products are var, so they can be reassigned after construction.
     */
    data class Data(
        val id: Int,
        val image_height: Int,
        val image: String,
        val media_file: String,
        val media_type: String,
        val media_thumbnail: String,
        val type: String,
        val category_id: String,
        val name: String,
        val category_path: String,
        val category_level: String,
        var product: EditProducts,
        var products: ArrayList<EditProducts>
    ) {
        /**
         * Recursive: each product holds its own list of nested products.
         */
        data class EditProducts(
            val product_id: Int,
            val name: String,
            val image: String,
            val regular_price: String,
            val final_price: String,
            var products: ArrayList<EditProducts>
        )
    }
}
