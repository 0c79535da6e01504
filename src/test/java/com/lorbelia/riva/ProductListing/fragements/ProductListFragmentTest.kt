/*
 * Opens the listing fragment from the first home banner through firstBannersListing and checks two
 * ends of the list. A long listing must load a second page once it is scrolled to its end. A
 * one-page listing must end on a product row, not a footer, and mark its sale products.
 */
package com.lorbelia.riva.ProductListing.fragements

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.lorbelia.riva.AppRun
import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.R
import com.lorbelia.riva.returning
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// The host's screen is a phone's (1080x1920 pixels, the size AppRun lays the list out at), so its end shows as few rows as on one.
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class ProductListFragmentTest {
    @Test
    fun aLongListingLoadsItsNextPageAtTheEnd() {
        AppRun.returning()
        // 45 copies of product 103 bring the listing to 47 rows: 40 on the first page and 7 on the
        // second.
        AppRun.backend.putCopies("103", 45)
        val list = firstBannersListing()
        AppRun.waitFor { list.adapter!!.itemCount >= 40 }
        // Scrolled to its end, it asks for the second page and shows its seven rows.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        AppRun.layOut(list)
        AppRun.waitFor { list.adapter!!.itemCount >= 47 }
        // Index 46 is the 47th and last row, which must read "Evening maxi dress 45".
        list.scrollToPosition(46)
        AppRun.layOut(list)
        assertTrue(AppRun.texts(list).contains("Evening maxi dress 45"))
    }

    @Test
    fun aOnePageListingEndsAtItsLastProductAndBadgesTheSaleOnes() {
        AppRun.returning()
        val list = firstBannersListing()
        AppRun.waitFor { AppRun.texts(list).contains("Linen summer dress") }
        AppRun.layOut(list)
        val adapter = list.adapter as ProductListFragment.ProductListAdapter
        // When the listing fits one page, its last item must not have the footer view type.
        assertNotEquals(adapter.VIEW_TYPE_FOOTER, adapter.getItemViewType(adapter.itemCount - 1))
        // Only laid-out children are searched, so the row checked is one actually bound on screen.
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { AppRun.texts(it).contains("Linen summer dress") }
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.txtSale).visibility)
    }

    /**
     * Starts home, builds banner page 0 from the pager adapter and taps it, then returns the
     * listing once it appears in home.
     */
    private fun firstBannersListing(): RecyclerView {
        val home = AppRun.start(HomeActivity::class.java)
        val banners = AppRun.waitForList(home, R.id.rcyMainLayout).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ViewPager>(R.id.pagerGroup)
        (banners.adapter!!.instantiateItem(banners, 0) as View).findViewById<View>(R.id.relMain).performClick()
        return AppRun.waitForList(home, R.id.rcyProductListing)
    }
}
