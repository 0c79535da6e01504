/*
 * Checks the Home screen's links: banner taps in the first row of the main list, and notification
 * payloads in the launch intent. The banner test reaches each ViewPager page through its adapter
 * and clicks it. It then checks for a fragment inside Home's nested fragments, or for a started
 * activity. The push tests start Home with a JSON NOTIFICATION extra and follow the activity it
 * opens.
 */
package com.lorbelia.riva.HOME

import android.content.Intent
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.lorbelia.riva.AppRun
import com.lorbelia.riva.Category.fragment.EditorialFragment
import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.ProductDetail.ProductDetailActivity
import com.lorbelia.riva.ProductListing.ProductListingActivity
import com.lorbelia.riva.ProductListing.fragements.ProductListFragment
import com.lorbelia.riva.R
import com.lorbelia.riva.returning
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    @Test
    fun bannersOpenTheirCategoryProductAndEditorial() {
        AppRun.returning()
        val home = AppRun.start(HomeActivity::class.java)
        // Row 0 of the main list holds the banner ViewPager.
        val pager = AppRun.waitForList(home, R.id.rcyMainLayout).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ViewPager>(R.id.pagerGroup)
        fun tap(page: Int) {
            (pager.adapter!!.instantiateItem(pager, page) as View).findViewById<View>(R.id.relMain).performClick()
            AppRun.waitFor { true }
        }
        // Listing and editorial screens are placed inside the child fragment managers of Home's
        // fragments, so it looks one level down.
        val shownInHome = { type: Class<*> -> home.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.any { type.isInstance(it) } }
        // Banner 0 links to a category, banner 1 to a product and banner 2 to an editorial.
        tap(0)
        AppRun.waitFor { shownInHome(ProductListFragment::class.java) }
        tap(1)
        AppRun.follow(home, ProductDetailActivity::class.java)
        tap(2)
        AppRun.waitFor { shownInHome(EditorialFragment::class.java) }
        val editorials = AppRun.waitForList(home, R.id.rcyCategories)
        // The editorial list starts with its one title.
        assertEquals(listOf("Holiday edit"), AppRun.texts(editorials))
        // It opens onto its two products.
        editorials.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // After the tap the list holds three items.
        AppRun.waitFor { editorials.adapter!!.itemCount == 3 }
    }

    @Test
    fun aCategoryPushOpensItsListing() {
        AppRun.returning()
        val push = Intent(RuntimeEnvironment.getApplication(), HomeActivity::class.java)
            .putExtra("NOTIFICATION", """{"target":"C","id":"11","name":"Dresses","namear":"فساتين"}""")
        val home = AppRun.start(HomeActivity::class.java, push)
        AppRun.waitFor { org.robolectric.Shadows.shadowOf(home).peekNextStartedActivity() != null }
        AppRun.follow(home, ProductListingActivity::class.java)
    }

    @Test
    fun aCollectionPushOntoATileWithTermsOpensItsTermsPage() {
        AppRun.returning()
        val push = Intent(RuntimeEnvironment.getApplication(), HomeActivity::class.java)
            .putExtra("NOTIFICATION", """{"target":"CL","id":"801"}""")
        val home = AppRun.start(HomeActivity::class.java, push)
        AppRun.waitFor { org.robolectric.Shadows.shadowOf(home).peekNextStartedActivity() != null }
        // The web page takes its title from the collection, Shirts.
        assertEquals("Shirts", AppRun.follow(home, ProductWebActivity::class.java).title)
    }
}
