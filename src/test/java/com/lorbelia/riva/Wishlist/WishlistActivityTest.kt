/*
 * Checks customer "1"'s wishlist, seeded on AppRun.backend, both on its own screen and on the
 * bag's second tab. Removing goes through a confirm dialog's btnContinue. Moving to the bag opens
 * a size sheet, where AppRun.addSizeFromSheet adds the first size. addTheFirstSizeToTheBag then
 * waits for product 101's variant 1011 alone in the bag and an empty wishlist.
 */
package com.lorbelia.riva.Wishlist

import android.view.View
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.lorbelia.riva.AppRun
import com.lorbelia.riva.MyCart.CartActivity
import com.lorbelia.riva.R
import com.lorbelia.riva.returning
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class WishlistActivityTest {
    /** In the open option sheet, picks the first size and adds it: it leaves the wishlist for the bag. */
    private fun addTheFirstSizeToTheBag() {
        AppRun.addSizeFromSheet(0)
        // Both are exact, so the moved product must leave the wishlist rather than sit in both
        // lists.
        AppRun.waitFor { AppRun.backend.bagOf("1") == listOf("1011") && AppRun.backend.wishlistOf("1").isEmpty() }
    }

    @Test
    fun wishlistShowsTheSavedProductAndRemovesItOnConfirm() {
        AppRun.returning(signedIn = true)
        AppRun.backend.putInWishlist("1", "102")
        val screen = AppRun.start(WishlistActivity::class.java)
        val rows = AppRun.waitForList(screen, R.id.rcyWishList)
        val row = rows.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Leather sandals", row.findViewById<TextView>(R.id.txtTitle).text.toString())
        // Delete asks first; only btnContinue on the latest dialog removes the product on the
        // server.
        row.findViewById<android.view.View>(R.id.relDelete).performClick()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.btnContinue).performClick()
        AppRun.waitFor { AppRun.backend.wishlistOf("1").isEmpty() }
    }

    @Test
    fun aSizeChosenForAWishlistedProductMovesItToTheBag() {
        AppRun.returning(signedIn = true)
        AppRun.backend.putInWishlist("1", "101")
        val screen = AppRun.start(WishlistActivity::class.java)
        // Move to bag opens the option sheet that addTheFirstSizeToTheBag then works in.
        AppRun.waitForList(screen, R.id.rcyWishList).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.txtMoveToBag).performClick()
        addTheFirstSizeToTheBag()
    }

    @Test
    fun theBagsWishlistPageRemovesTheChosenOneOnTheServerAndMovesTheOtherToTheBag() {
        AppRun.returning(signedIn = true)
        AppRun.backend.putInWishlist("1", "101")
        AppRun.backend.putInWishlist("1", "102")
        val cart = AppRun.start(CartActivity::class.java)
        // Tab 1 holds the bag's wishlist page.
        cart.findViewById<TabLayout>(R.id.tabLayoutCart).getTabAt(1)!!.select()
        // The page lists the newest first.
        val first = { AppRun.waitForList(cart, R.id.rcyWishList).findViewHolderForAdapterPosition(0)!!.itemView }
        // 102 was added second, so as the newest it sits at row 0.
        assertEquals("Leather sandals", first().findViewById<TextView>(R.id.txtTitle).text.toString())
        first().findViewById<View>(R.id.relDelete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnContinue).performClick()
        // Removing the sandals must leave exactly 101 on the server.
        AppRun.waitFor { AppRun.backend.wishlistOf("1") == listOf("101") }
        // first looks row 0 up again on each call until it shows the remaining dress.
        AppRun.waitFor { first().findViewById<TextView>(R.id.txtTitle).text.toString() == "Linen summer dress" }
        first().findViewById<View>(R.id.txtMoveToBag).performClick()
        addTheFirstSizeToTheBag()
    }
}
