/*
 * Makes a Material TabLayout spread its tabs evenly by setting each tab view's minimum width
 * before the normal measure pass runs.
 */
package com.lorbelia.riva.Util

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import com.google.android.material.tabs.TabLayout

class ScalableTabLayout : TabLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    // Gives every tab an equal share of the available width.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Assumes the first child is the strip that holds the tab views.
        val tabStrip = getChildAt(0) as ViewGroup
        val tabCount = tabStrip.childCount
        if (tabCount > 0) {
            val specWidth = MeasureSpec.getSize(widthMeasureSpec)
            // Integer division drops the remainder, e.g. 1000 px over 3 tabs gives 333 px each.
            val newWidthPx = specWidth / tabCount
            for (i in 0..tabStrip.childCount - 1) {
                val tabView = tabStrip.getChildAt(i)
                tabView.setMinimumWidth(newWidthPx)
            }
        }
        // Runs after the minimums are set so the base measure takes them into account.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
