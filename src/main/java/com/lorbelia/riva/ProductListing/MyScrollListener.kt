/*
 * Adds up the vertical scroll of a list since the listener was created, with down as positive and
 * up as negative. Once the size of that total passes scrollThreshold, every scroll event passes
 * the running total to onMoved.
 */
package com.lorbelia.riva.ProductListing

import androidx.recyclerview.widget.RecyclerView

/** Reports, through onMoved, how far the listing has scrolled once it passes the threshold. */
abstract class MyScrollListener(protected val activity: ProductListingActivity, private val scrollThreshold: Int) :
    RecyclerView.OnScrollListener() {
    private var distance = 0

    abstract fun onMoved(distance: Int)

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        distance += dy
        if (Math.abs(distance) > scrollThreshold) onMoved(distance)
    }
}
