/*
 * Animator listener that, once an animation ends, makes the cart fragment's lnrData and linBottom
 * layouts visible. Each lookup is checked for null first, so a fragment without a view, or a
 * layout lacking either id, is skipped.
 */
package com.lorbelia.riva.MyCart.fragment

import android.animation.Animator
import android.view.View
import android.widget.LinearLayout

import com.lorbelia.riva.R
import com.lorbelia.riva.ViewPagerIndicator.AnimatorListener

class AsyncCartLnrDataAnimatorListener(val fragment: CartDataFragment) :AnimatorListener(){

    override fun onAnimationEnd(animation: Animator) {
        if (fragment.view?.findViewById<View>(R.id.lnrData)!=null) {
            fragment.view?.findViewById<LinearLayout>(R.id.lnrData)?.visibility=View.VISIBLE
        }

        if (fragment.view?.findViewById<View>(R.id.linBottom)!=null) {
            fragment.view?.findViewById<LinearLayout>(R.id.linBottom)?.visibility=View.VISIBLE
        }
    }

}
