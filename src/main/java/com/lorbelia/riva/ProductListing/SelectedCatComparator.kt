/*
 * Sorts by is_checked in descending order by comparing cat2 against cat1, so for Booleans checked
 * attributes come first.
 */
package com.lorbelia.riva.ProductListing

import java.util.Comparator

class SelectedCatComparator : Comparator<ProductData.Data.FilterData.FilterAttribute> {
    override fun compare(cat1: ProductData.Data.FilterData.FilterAttribute, cat2: ProductData.Data.FilterData.FilterAttribute): Int {
        cat1.is_checked.compareTo(cat1.is_checked)
        return cat2.is_checked.compareTo(cat1.is_checked)
    }
}
