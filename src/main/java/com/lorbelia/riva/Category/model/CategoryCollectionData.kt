/*
 * Holds an optional height, default 0, and an optional collection list item.
 */
package com.lorbelia.riva.Category.model

import com.lorbelia.riva.HOME.Model.CollectionListItemModel

data class CategoryCollectionData(val height: Int?=0,
                                  val collectionItemModel: CollectionListItemModel?=null)
