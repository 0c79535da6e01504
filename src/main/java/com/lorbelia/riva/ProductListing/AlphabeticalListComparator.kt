/*
 * Orders filter attributes by label ignoring case, so "apple" sorts before "Zebra" and "Apple"
 * ties with "apple".
 */
package com.lorbelia.riva.ProductListing

import java.util.Comparator

class AlphabeticalListComparator : Comparator<ProductData.Data.FilterData.FilterAttribute> {
    override fun compare(cat1: ProductData.Data.FilterData.FilterAttribute, cat2: ProductData.Data.FilterData.FilterAttribute): Int {
        return cat1.label.compareTo(cat2.label, ignoreCase = true)
    }
}
