/*
 * The adapter reads childList to count and bind child rows, and reads isInitiallyExpanded only
 * when it is constructed.
 */
package com.lorbelia.riva.Category.Algolia.ExpandableRecyler.Model

/** A row of an ExpandableRecyclerAdapter that opens onto its child rows. */
interface Parent<C> {
    val childList: List<C>
    fun isInitiallyExpanded(): Boolean
}
