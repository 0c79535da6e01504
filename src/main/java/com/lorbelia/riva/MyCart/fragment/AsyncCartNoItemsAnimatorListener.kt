/*
 * Animator listener that hides the cart fragment's lnrNoItems and relSkeleton layouts when an
 * animation ends; the ?. calls skip any view that is absent, including when the fragment has no
 * view.
 */
package com.lorbelia.riva.MyCart.fragment

import android.animation.Animator
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.lorbelia.riva.R
import com.lorbelia.riva.ViewPagerIndicator.AnimatorListener

class AsyncCartNoItemsAnimatorListener(val fragment: CartDataFragment) :AnimatorListener(){

    override fun onAnimationEnd(animation: Animator) {
        fragment.view?.findViewById<LinearLayout>(R.id.lnrNoItems)?.visibility=View.GONE
        fragment.view?.findViewById<RelativeLayout>(R.id.relSkeleton)?.visibility=View.GONE
    }

}
