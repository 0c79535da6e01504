/*
 * Checks the home screen's categories tab: choosing it lists the top categories, opening the first
 * and then the second of its sub-categories lists only that sub-category's products, and a failed
 * category request shows the common error message. Each test waits for the home list before
 * switching tabs, so the home screen's own loading is done first.
 */
package com.lorbelia.riva.Category

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lorbelia.riva.AppRun
import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.R
import com.lorbelia.riva.returning
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CategoryFragmentTest {
    @Test
    fun aCategoryOpensOntoItsSubCategoryWhichListsItsProducts() {
        AppRun.returning()
        val home = AppRun.start(HomeActivity::class.java)
        AppRun.waitForList(home, R.id.rcyMainLayout)
        home.findViewById<BottomNavigationView>(R.id.activity_main_bottom_navigation_view).selectedItemId = R.id.categories_nav
        val rows = AppRun.waitForList(home, R.id.rcyCategories)
        assertEquals(listOf("Dresses", "Shoes"), AppRun.texts(rows))
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The same list now holds the first category's sub-categories, and position 1 is the
        // second of them.
        AppRun.waitForList(home, R.id.rcyCategories).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val products = AppRun.texts(AppRun.waitForList(home, R.id.rcyProductListing))
        assertTrue(products.containsAll(listOf("Linen summer dress", "Evening maxi dress")) && !products.contains("Leather sandals"))
    }

    @Test
    fun aFailedCategoryRequestShowsTheCommonError() {
        AppRun.returning()
        val home = AppRun.start(HomeActivity::class.java)
        AppRun.waitForList(home, R.id.rcyMainLayout)
        // Only the tab switch runs with no server answering, after home has loaded.
        AppRun.withBackendDown {
            home.findViewById<BottomNavigationView>(R.id.activity_main_bottom_navigation_view).selectedItemId = R.id.categories_nav
            AppRun.waitForMessage(home, home.getString(R.string.common_error))
        }
    }
}
