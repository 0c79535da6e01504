/*
 * When the animation it listens to ends, switches the product screen from its loading state to
 * content: the main layout, scroll view and wishlist button become visible, while the skeleton
 * placeholder and viewAboveAnchor are hidden.
 */
package com.lorbelia.riva.ProductDetail

import android.animation.Animator
import android.view.View
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import com.lorbelia.riva.R
import com.lorbelia.riva.ViewPagerIndicator.AnimatorListener
import com.faltenreich.skeletonlayout.SkeletonLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton

class ProductDetailsAnimationEndListener(
    private val activity: ProductDetailActivity
) : AnimatorListener() {

    /**
     * All five views are looked up by id when the animation ends, so the activity's layout must
     * still contain each of them at that moment.
     */
    override fun onAnimationEnd(animation: Animator) {
        activity.findViewById<LinearLayout>(R.id.lnrMain).visibility = View.VISIBLE
        activity.findViewById<NestedScrollView>(R.id.nestedScrollView).visibility = View.VISIBLE
        activity.findViewById<FloatingActionButton>(R.id.floating_wishlist).visibility = View.VISIBLE
        activity.findViewById<SkeletonLayout>(R.id.skeletonProduct).visibility = View.GONE
        activity.findViewById<View>(R.id.viewAboveAnchor).visibility = View.GONE
    }
}
