/*
 * Keeps the InstaDotView indicator on the same page as the AutoScrollViewPager of
 * configurable-option images. It handles page selection only and ignores scroll events.
 */
package com.lorbelia.riva.HOME

import androidx.viewpager.widget.ViewPager
import com.lorbelia.riva.ViewPagerIndicator.InstaDotView
import com.github.demono.AutoScrollViewPager

class ConfigImagePageChangeListener(
    private val pager: AutoScrollViewPager, private val viewPagerIndicator: InstaDotView
) : ViewPager.OnPageChangeListener {

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    /**
     * Reads the pager's own current item instead of `position`, and sends page 0 to the indicator
     * when that index is negative.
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
