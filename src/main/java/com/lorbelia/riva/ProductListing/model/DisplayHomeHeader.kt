/*
 * Immutable header text paired with an item count, both kept as strings defaulting to empty.
 */
package com.lorbelia.riva.ProductListing.model

data class DisplayHomeHeader(val header:String="",val numberOfItems:String="")
