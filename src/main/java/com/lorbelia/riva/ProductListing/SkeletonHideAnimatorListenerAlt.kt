/*
 * Hides the activity's lnrSkeleton layout only in onAnimationEnd, so the skeleton remains visible
 * for the whole animation.
 */
package com.lorbelia.riva.ProductListing

import android.animation.Animator
import android.view.View
import android.widget.LinearLayout

import com.lorbelia.riva.R
import com.lorbelia.riva.ViewPagerIndicator.AnimatorListener

class SkeletonHideAnimatorListenerAlt(private val activity: ProductListingActivity): AnimatorListener() {
    override fun onAnimationEnd(animation: Animator) {
        activity.findViewById<LinearLayout>(R.id.lnrSkeleton).visibility = View.GONE
    }
}
