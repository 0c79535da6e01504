/*
 * Gives every item the same inset in pixels on all four sides, so neighbouring cards sit twice
 * itemOffset apart and the outer ones sit itemOffset from the list's edge.
 */
package com.lorbelia.riva.Wishlist.Model

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Equal spacing around every card of a grid. */
class ItemOffsetDecoration(context: Context, private val itemOffset: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(itemOffset, itemOffset, itemOffset, itemOffset)
    }
}
