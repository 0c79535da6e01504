/*
 * Opens ProductDetailActivity for a product id and checks where a chosen size goes. A guest's size
 * goes to the SQLite bag read through Helper, and a signed-in customer's goes to customer "1"'s
 * bag on AppRun.backend. open returns only after the first option row has children, because the
 * tests click those children by index.
 */
package com.lorbelia.riva.ProductDetail

import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView
import com.lorbelia.riva.AppRun
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.Helper
import com.lorbelia.riva.returning
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ProductDetailActivityTest {
    private fun open(id: String): ProductDetailActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity::class.java).putExtra("id", id).putExtra("name", "")
        val screen = AppRun.start(ProductDetailActivity::class.java, intent)
        AppRun.waitFor { screen.findViewById<LinearLayout>(R.id.lnrOptions).childCount > 0 }
        return screen
    }

    @Test
    fun guestPicksASizeAndAddsTheProductToTheLocalBag() {
        AppRun.returning()
        val screen = open("101")
        assertEquals("Linen Summer Dress", screen.findViewById<TextView>(R.id.txtProductName).text.toString())
        val sizes = screen.findViewById<LinearLayout>(R.id.lnrOptions).getChildAt(0) as LinearLayout
        // M is out of stock: the product's answer says it can't be chosen.
        assertEquals(listOf(true, false, true), (0 until sizes.childCount).map { sizes.getChildAt(it).isEnabled })
        // Index 0 is S, whose variant id 1011 the bag must then hold.
        sizes.getChildAt(0).performClick()
        screen.findViewById<android.view.View>(R.id.btnAddToBag).performClick()
        val bag = Helper(screen).cartProducts
        val ids = ArrayList<String>()
        // A Cursor starts before its first row, so moveToNext visits each bag row once and
        // collects its entity_id.
        while (bag.moveToNext()) ids.add(bag.getString(bag.getColumnIndexOrThrow("entity_id")))
        assertEquals(true, ids.contains("1011"))
        // The heart then saves the product, not the size added to the bag.
        screen.findViewById<android.view.View>(R.id.floating_wishlist).performClick()
        // There must be one wishlist row for the parent 101 and none for the variant 1011.
        assertEquals(listOf(1, 0), listOf("101", "1011").map { Helper(screen).getCountFromWishlist(it) })
    }

    @Test
    fun signedInCustomerAddsToTheServersBag() {
        AppRun.returning(signedIn = true)
        val screen = open("102")
        ((screen.findViewById<LinearLayout>(R.id.lnrOptions).getChildAt(0)) as LinearLayout).getChildAt(1).performClick()
        screen.findViewById<android.view.View>(R.id.btnAddToBag).performClick()
        AppRun.waitFor { AppRun.backend.bagOf("1").contains("1022") }
    }
}
