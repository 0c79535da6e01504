/*
 * Provides a LinearLayout that plays stored in and out animations when its own visibility changes,
 * and can toggle a child view's visibility with the same animations. The animations must be set
 * through the setters first; until then, visibility changes happen without animation.
 */
package com.lorbelia.riva.Util

import android.content.Context
import android.util.AttributeSet
import android.view.animation.Animation
import android.widget.LinearLayout

class SimpleViewAnimator : LinearLayout {
    private var inAnimation: Animation? = null
    private var outAnimation: Animation? = null

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    fun setInAnimation(inAnimation: Animation){
        this.inAnimation = inAnimation
    }

    fun setOutAnimation(outAnimation: Animation){
        this.outAnimation = outAnimation
    }

    /** Shows [view] when it is hidden and hides it when it shows, animated or not. */
    fun setVisibleWithAnimation(view: android.view.View, animate: Boolean) {
        // Any state other than VISIBLE, including INVISIBLE, counts as hidden and is toggled to
        // shown.
        val show = view.visibility != VISIBLE
        val animation = if (show) inAnimation else outAnimation
        if (animate && animation != null) view.startAnimation(animation)
        view.visibility = if (show) VISIBLE else GONE
    }

    override fun setVisibility(visibility: Int) {
        // Skips the animation when the visibility is unchanged, but the value is still passed on.
        if (getVisibility() != visibility){
            when(visibility){
                VISIBLE -> {
                    if (inAnimation != null)
                        startAnimation(inAnimation)
                }
                INVISIBLE, GONE -> {
                    if (outAnimation != null)
                        startAnimation(outAnimation)
                }
            }
        }
        super.setVisibility(visibility)
    }
}
