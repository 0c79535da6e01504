package com.lorbelia.riva.ProductListing

/** Flags shared by the listing screens. */
object ConstantsData {
    /** Set while a colour is being added to the filters; the search answer is then not shown. */
    @JvmField
    var is_add_color = false
}
