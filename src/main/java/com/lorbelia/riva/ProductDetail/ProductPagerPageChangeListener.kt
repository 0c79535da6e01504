/*
 * Keeps the InstaDotView indicator in step with the product image pager by passing the pager's
 * current item to it each time a page is selected; scroll progress and scroll-state changes are
 * ignored.
 */
package com.lorbelia.riva.ProductDetail

import androidx.viewpager.widget.ViewPager
import com.lorbelia.riva.R
import com.lorbelia.riva.ViewPagerIndicator.InstaDotView

class ProductPagerPageChangeListener(
    private val activity: ProductDetailActivity
) : ViewPager.OnPageChangeListener {

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {
        // This reads currentItem from the pager instead of using the position argument, and any
        // negative item is sent to the indicator as 0.
        if (activity.findViewById<ViewPager>(R.id.pager).currentItem >= 0) {
            activity.findViewById<InstaDotView>(R.id.viewPagerIndicator)
                .onPageChange(activity.findViewById<ViewPager>(R.id.pager).currentItem)
        } else {
            activity.findViewById<InstaDotView>(R.id.viewPagerIndicator).onPageChange(0)
        }
    }

    override fun onPageScrollStateChanged(state: Int) {}
}
