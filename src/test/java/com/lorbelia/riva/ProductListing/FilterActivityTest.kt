/*
 * Reaches a listing from the first home banner, then narrows it through FilterActivity and its
 * size page, FilterAttributesActivity. Each page is entered with follow, as the activity its
 * parent started. returnResult then hands each result back in reverse order: the size page to the
 * filter, then the filter to home.
 */
package com.lorbelia.riva.ProductListing

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.lorbelia.riva.AppRun
import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.R
import com.lorbelia.riva.returning
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FilterActivityTest {
    @Test
    fun aSizeChosenInTheFilterNarrowsTheListing() {
        AppRun.returning()
        val home = AppRun.start(HomeActivity::class.java)
        val banners = AppRun.waitForList(home, R.id.rcyMainLayout).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ViewPager>(R.id.pagerGroup)
        (banners.adapter!!.instantiateItem(banners, 0) as View).findViewById<View>(R.id.relMain).performClick()
        AppRun.waitForList(home, R.id.rcyProductListing)
        AppRun.click(home, R.id.imgFilter)
        val filter = AppRun.follow(home, FilterActivity::class.java)
        AppRun.click(filter, R.id.lnrSize)
        val sizes = AppRun.follow(filter, FilterAttributesActivity::class.java)
        val rows = AppRun.waitForList(sizes, R.id.rcyFilterList)
        (0 until rows.adapter!!.itemCount).map { rows.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { AppRun.texts(it).contains("L") }.performClick()
        AppRun.click(sizes, R.id.btnApply)
        AppRun.returnResult(sizes, filter)
        AppRun.click(filter, R.id.btnApplyFilter)
        AppRun.returnResult(filter, home)
        AppRun.waitFor {
            val names = AppRun.texts(AppRun.waitForList(home, R.id.rcyProductListing))
            // Both conditions are rechecked on every wait: the dress stays and the maxi dress is
            // gone.
            names.contains("Linen summer dress") && !names.contains("Evening maxi dress")
        }
    }
}
