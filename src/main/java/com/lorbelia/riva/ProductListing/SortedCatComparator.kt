/*
 * Orders filter attributes by is_checked, descending, because cat2 is compared with cat1; for
 * Booleans, checked ones lead.
 */
package com.lorbelia.riva.ProductListing

import java.util.Comparator

class SortedCatComparator : Comparator<ProductData.Data.FilterData.FilterAttribute> {
    override fun compare(cat1: ProductData.Data.FilterData.FilterAttribute, cat2: ProductData.Data.FilterData.FilterAttribute): Int {
        return cat2.is_checked.compareTo(cat1.is_checked)
    }
}
