/*
 * Mutable category entry holding a name, a label and a result count stored as text.
 */
package com.lorbelia.riva.HOME.Model

data class CategoriesList(
    var category_name: String,
    var label: String,
    var results_count: String
)
