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
    fun aCategoryListsItsProducts() {
        AppRun.returning()
        val model = CollectionListItemModel(title = "Dresses", id = "501", type = "C", type_id = "11", path = "Women /// Dresses", lvl = "categories.level1:Women /// Dresses", name = "Dresses")
        val intent = Intent(RuntimeEnvironment.getApplication(), ProductListingActivity::class.java)
            .putExtra("banner_height", 0).putExtra("model", model)
        val listing = AppRun.start(ProductListingActivity::class.java, intent)
        val rows = AppRun.waitForList(listing, R.id.rcyProductListing)
        println("listing: " + AppRun.texts(rows))
        val names = (0 until rows.adapter!!.itemCount).mapNotNull { (rows.adapter as ProductListingActivity.ProductListAdapter).getView(it).name.takeIf { n -> n.isNotEmpty() } }
        assertEquals(listOf("Linen summer dress", "Evening maxi dress"), names)
    }
}
