/*
 * Syncs StoryFragment's page indicator with its pager on each page selection. Both are read
 * through the fragment on every call, so views the fragment replaces are picked up.
 */
package com.lorbelia.riva.HOME

import androidx.viewpager.widget.ViewPager

class DetailPageChangeListener(
    private val fragment: StoryFragment
) : ViewPager.OnPageChangeListener {

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        // A null pager counts as page 0, and a null indicator is simply skipped.
        if (fragment.pager?.getCurrentItem()?:0 >= 0) {
            fragment.viewPagerIndicator?.onPageChange(fragment.pager?.getCurrentItem()?:0)
        } else {
            fragment.viewPagerIndicator?.onPageChange(0)
        }
    }

    override fun onPageScrollStateChanged(state: Int) {

    }
}
