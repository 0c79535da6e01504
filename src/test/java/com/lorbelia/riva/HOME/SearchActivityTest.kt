/*
 * Checks product search: typed words query the fake backend, and Home's search box opens a screen
 * with popular searches and products opened before. The second test opens a product from the
 * results, then starts a fresh search screen to see that product listed as recent.
 */
package com.lorbelia.riva.HOME

import android.view.View
import android.widget.EditText
import com.lorbelia.riva.AppRun
import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.ProductDetail.ProductDetailActivity
import com.lorbelia.riva.ProductListing.ProductListingActivity
import com.lorbelia.riva.R
import com.lorbelia.riva.returning
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {
    @Test
    fun typingAWordShowsTheProductsThatMatchIt() {
        AppRun.returning()
        val screen = AppRun.start(SearchActivity::class.java)
        // Setting the text alone starts the search; nothing is clicked.
        screen.findViewById<EditText>(R.id.edtSearch).setText("dress")
        val rows = AppRun.waitForList(screen, R.id.rcySearch)
        val texts = AppRun.texts(rows)
        // The list's texts are passed as the failure message, so a miss shows what was found.
        assertTrue(texts.toString(), texts.contains("Linen summer dress"))
        // Each of the two dresses once, though the English and the Arabic index are both asked.
        assertEquals(2, rows.adapter!!.itemCount)
    }

    @Test
    fun homesPopularSearchesAndTheRecentlyOpenedProductAreOffered() {
        AppRun.returning()
        val home = AppRun.start(HomeActivity::class.java)
        AppRun.waitForList(home, R.id.rcyMainLayout)
        AppRun.click(home, R.id.edtSearch)
        val search = AppRun.follow(home, SearchActivity::class.java)
        val popular = AppRun.waitForList(search, R.id.rcyPopularSearch)
        // Popular searches come in the backend's order: a category and then a product.
        assertEquals(listOf("Dresses", "Oxford cotton shirt"), AppRun.texts(popular))
        // The popular category opens a product listing.
        popular.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.relMain).performClick()
        AppRun.follow(search, ProductListingActivity::class.java)
        // A product opened from the results is offered again the next time.
        search.findViewById<EditText>(R.id.edtSearch).setText("linen")
        // The first result's rltmain row is the one that opens the product.
        AppRun.waitForList(search, R.id.rcySearch).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.rltmain).performClick()
        AppRun.follow(search, ProductDetailActivity::class.java)
        // A fresh search screen, with no text typed, shows the recent list.
        val again = AppRun.start(SearchActivity::class.java)
        assertEquals(listOf("Linen summer dress"), AppRun.texts(AppRun.waitForList(again, R.id.rcyRecentSearch)))
    }
}
