/*
 * When the watched fade ends, sets the fragment's lnrSkeleton to GONE, or does nothing if that
 * view is null.
 */
package com.lorbelia.riva.ProductListing.fragements

import android.animation.Animator
import android.view.View
import com.lorbelia.riva.ViewPagerIndicator.AnimatorListener

/** Takes the listing skeleton away once its fade ends, when a search fails. */
class ProductListAlgoliaHideListener(private val fragment: ProductListFragment) : AnimatorListener() {
    override fun onAnimationEnd(animation: Animator) {
        fragment.lnrSkeleton?.visibility = View.GONE
    }
}
