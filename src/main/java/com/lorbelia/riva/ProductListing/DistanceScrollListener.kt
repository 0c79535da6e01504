/*
 * A MyScrollListener whose onMoved does nothing, so every reported distance is ignored.
 */
package com.lorbelia.riva.ProductListing

class DistanceScrollListener(activity: ProductListingActivity, scrollThreshold: Int) :
    MyScrollListener(activity, scrollThreshold) {
    override fun onMoved(distance: Int) {}
}
