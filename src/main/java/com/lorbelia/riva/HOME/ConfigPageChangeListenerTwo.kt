/*
 * Mirrors page selections of an AutoScrollViewPager onto an InstaDotView, so that the indicator
 * dot tracks the shown page. Scroll callbacks do nothing.
 */
package com.lorbelia.riva.HOME

import androidx.viewpager.widget.ViewPager
import com.lorbelia.riva.ViewPagerIndicator.InstaDotView
import com.github.demono.AutoScrollViewPager

class ConfigPageChangeListenerTwo(
    private val pager: AutoScrollViewPager, private val viewPagerIndicator: InstaDotView
) : ViewPager.OnPageChangeListener {

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    /**
     * The index comes from `pager.getCurrentItem()`, not from `position`, and a negative value is
     * sent to the indicator as 0.
     */
    override fun onPageSelected(position: Int) {
        if (pager.getCurrentItem() >= 0) {
            viewPagerIndicator.onPageChange(pager.getCurrentItem())
        } else {
            viewPagerIndicator.onPageChange(0)
        }
    }

    override fun onPageScrollStateChanged(state: Int) {

    }
}
