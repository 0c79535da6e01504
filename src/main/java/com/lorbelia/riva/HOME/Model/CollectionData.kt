/*
 * Pairs a nullable height, defaulting to zero, with a nullable collection item.
 */
package com.lorbelia.riva.HOME.Model

data class CollectionData(
    val height: Int? = 0,
    val collectionItemModel: CollectionListItemModel? = null
)
