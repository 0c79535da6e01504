/*
 * Follows an editorial from the home feed. The test taps the first tile of the third home section
 * and checks that the editorials screen lists one entry. It then opens that entry, expects three
 * rows whose second and third are the two products, and taps the first product to reach product
 * detail.
 */
package com.lorbelia.riva.Category.Algolia.Editorials

import androidx.recyclerview.widget.RecyclerView
import com.lorbelia.riva.AppRun
import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.ProductDetail.ProductDetailActivity
import com.lorbelia.riva.R
import com.lorbelia.riva.returning
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EditorialsActivityTest {
    @Test
    fun anEditorialFromHomeOpensOntoItsProducts() {
        AppRun.returning()
        val home = AppRun.start(HomeActivity::class.java)
        val tiles = AppRun.waitForList(home, R.id.rcyMainLayout).findViewHolderForAdapterPosition(2)!!.itemView.findViewById<RecyclerView>(R.id.rcyGroup)
        // waitForList doesn't lay out the nested tile list, so it is measured and given a 1080 by
        // 400 layout here, which creates its holders.
        tiles.measure(0, 0); tiles.layout(0, 0, 1080, 400)
        tiles.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.lnrMainTimeLine).performClick()
        val editorials = AppRun.follow(home, EditorialsActivity::class.java)
        val rows = AppRun.waitForList(editorials, R.id.rcyCategories)
        assertEquals(listOf("Holiday edit"), AppRun.texts(rows))
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        AppRun.waitFor { rows.adapter!!.itemCount == 3 }
        // The list grew from one row to three, so it is laid out again to get holders for the new
        // rows.
        rows.measure(0, 0); rows.layout(0, 0, 1080, 1920)
        assertEquals(listOf("Linen summer dress", "Evening maxi dress"), (1..2).map { AppRun.texts(rows.findViewHolderForAdapterPosition(it)!!.itemView)[0] })
        rows.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        AppRun.follow(editorials, ProductDetailActivity::class.java)
    }
}
