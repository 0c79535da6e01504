package com.lorbelia.riva.HOME.Model

/**
 * A sub-collection opened in the home page: a tile and its height, like CollectionData, but an
 * event of its own so that the listing's subscriber doesn't take it.
 */
data class SubCollectionData(
    val height: Int? = 0,
    val collectionItemModel: CollectionListItemModel? = null
)
