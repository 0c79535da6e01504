/*
 * Starts ProductListingActivity for one category model and checks its names, item count, sort and
 * size filter. names reads each item through ProductListAdapter.getView instead of from laid-out
 * rows, and it drops empty names. Because it is a lambda, it can be re-run inside waitFor after
 * each reload. Sorting is set in the listing's own panel, while the size goes through
 * FilterAttributesActivity and comes back to the listing as a result.
 */
package com.lorbelia.riva.ProductListing

import android.content.Intent
import com.lorbelia.riva.AppRun
import com.lorbelia.riva.HOME.Model.CollectionListItemModel
import com.lorbelia.riva.R
import com.lorbelia.riva.returning
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ProductListingActivityTest {
    @Test
    fun aCategoryListsSortsAndFiltersItsProducts() {
        AppRun.returning()
        val model = CollectionListItemModel(title = "Dresses", id = "501", type = "C", type_id = "11", path = "Women /// Dresses", lvl = "categories.level1:Women /// Dresses", name = "Dresses")
        val intent = Intent(RuntimeEnvironment.getApplication(), ProductListingActivity::class.java)
            .putExtra("banner_height", 0).putExtra("model", model)
        val listing = AppRun.start(ProductListingActivity::class.java, intent)
        val rows = AppRun.waitForList(listing, R.id.rcyProductListing)
        val names = { (0 until rows.adapter!!.itemCount).mapNotNull { (rows.adapter as ProductListingActivity.ProductListAdapter).getView(it).name.takeIf { n -> n.isNotEmpty() } } }
        assertEquals(listOf("Linen summer dress", "Evening maxi dress"), names())
        // The two named products above give the subtitle "2 Items".
        assertEquals("2 Items", listing.findViewById<android.widget.TextView>(R.id.txtSubTitle).text.toString())
        // Price high to low, applied from the listing's own panel, reloads the list in that order.
        AppRun.click(listing, R.id.imgFilter)
        AppRun.click(listing, R.id.radHigh)
        AppRun.click(listing, R.id.btnApplyFilter)
        // High to low puts the maxi dress first, reversing the starting order.
        AppRun.waitFor { names() == listOf("Evening maxi dress", "Linen summer dress") }
        // A size picked from the panel's size tab narrows it.
        AppRun.click(listing, R.id.imgFilter)
        AppRun.click(listing, R.id.lnrSize)
        val sizes = AppRun.follow(listing, FilterAttributesActivity::class.java)
        val sizeRows = AppRun.waitForList(sizes, R.id.rcyFilterList)
        (0 until sizeRows.adapter!!.itemCount).map { sizeRows.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { AppRun.texts(it).contains("L") }.performClick()
        AppRun.click(sizes, R.id.btnApply)
        // The size page's result goes back to the listing that started it. After that, only the
        // dress may remain.
        AppRun.returnResult(sizes, listing)
        AppRun.waitFor { names() == listOf("Linen summer dress") }
    }
}
