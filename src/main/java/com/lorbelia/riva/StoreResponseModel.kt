/*
 * Wraps a single Combination, adding one level of nesting around it.
 */
package com.lorbelia.riva

data class StoreResponseModel(
    val combination: Combination
)
