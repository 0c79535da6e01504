/*
 * Sorts filter attributes by position in ascending order, so positions 3, 1, 2 become 1, 2, 3.
 */
package com.lorbelia.riva.ProductListing

import java.util.Comparator

class OriginalCatComparator : Comparator<ProductData.Data.FilterData.FilterAttribute> {
    override fun compare(cat1: ProductData.Data.FilterData.FilterAttribute, cat2: ProductData.Data.FilterData.FilterAttribute): Int {
        return cat1.position.compareTo(cat2.position)
    }
}
