/*
 * Orders filter attributes by label, case-sensitively, so "Zebra" sorts before "apple" under
 * String.compareTo.
 */
package com.lorbelia.riva.ProductListing

import java.util.Comparator

class AlphabeticalCatComparator : Comparator<ProductData.Data.FilterData.FilterAttribute> {
    override fun compare(cat1: ProductData.Data.FilterData.FilterAttribute, cat2: ProductData.Data.FilterData.FilterAttribute): Int {
        return cat1.label.compareTo(cat2.label)
    }
}
