/*
 * Drives the bag screen through a signed-in user's server bag, a guest's local bag, a failed load
 * and a swiped row. The signed-in run seeds two items on the server, changes one item's size,
 * removes it and moves the other to the wishlist, checking the server after each step; the guest
 * run adds a product from its page and swaps its size in the local tables. Waits poll the main
 * looper, since each answer arrives asynchronously.
 */
package com.lorbelia.riva.MyCart

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.lorbelia.riva.AppRun
import com.lorbelia.riva.ProductDetail.ProductDetailActivity
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.Helper
import com.lorbelia.riva.Util.WheelView
import com.lorbelia.riva.returning
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CartActivityTest {
    @Test
    fun signedInBagListsTheServersItemsChangesASizeRemovesOneAndMovesOneToTheWishlist() {
        // Signing in stores user_id 1, the same id the bag items below are seeded under and the
        // server bag is read by.
        AppRun.returning(signedIn = true)
        AppRun.backend.putInBag("1", "1013", 2)
        AppRun.backend.putInBag("1", "1022", 1)
        val cart = AppRun.start(CartActivity::class.java)
        val rows = AppRun.waitForList(cart, R.id.rcyCartList)
        val row = rows.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Linen summer dress", row.findViewById<TextView>(R.id.txtProductName).text.toString())
        assertEquals(listOf("Blue", "L"), listOf(R.id.txtColor, R.id.txtSize).map { row.findViewById<TextView>(it).text.toString().trim() })
        // The bag's subtotal is the server's, as for a guest it is the local one.
        AppRun.waitFor { cart.findViewById<TextView>(R.id.txtSubtotal).text.toString() == "KWD 54.800" }
        // Its size changes from the size sheet: L becomes S on the server.
        row.findViewById<View>(R.id.lnrSize).performClick()
        // The size sheet is a dialog, and the wait ends once it is showing with its wheel.
        AppRun.waitFor { ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<WheelView>(R.id.wheelView) != null } == true }
        val sheet = ShadowDialog.getLatestDialog()
        // Index 0 is S, whose item 1011 replaces 1013 on the server.
        sheet.findViewById<WheelView>(R.id.wheelView).setSeletion(0)
        sheet.findViewById<View>(R.id.txtDone).performClick()
        AppRun.waitFor { AppRun.backend.bagOf("1").contains("1011") }
        val changed = AppRun.waitForList(cart, R.id.rcyCartList).findViewHolderForAdapterPosition(0)!!.itemView
        changed.findViewById<TextView>(R.id.txtRemove).performClick()
        AppRun.waitFor { AppRun.backend.bagOf("1") == listOf("1022") }
        // The other one moves to the wishlist, once the bag shows it alone.
        AppRun.waitFor { AppRun.texts(AppRun.waitForList(cart, R.id.rcyCartList)).let { "Leather sandals" in it && "Linen summer dress" !in it } }
        AppRun.waitForList(cart, R.id.rcyCartList).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.txtWishList).performClick()
        // The move empties the server bag and adds 102 to the wishlist, where the bag held 1022.
        AppRun.waitFor { AppRun.backend.bagOf("1").isEmpty() && AppRun.backend.wishlistOf("1") == listOf("102") }
        // The move is answered and the bag, reloaded, shows itself empty.
        AppRun.waitForMessage(cart, "Moved to your wishlist")
        // The first tab's title switches to the empty-bag text once the reload has no rows.
        AppRun.waitFor { cart.findViewById<TabLayout>(R.id.tabLayoutCart).getTabAt(0)!!.text == cart.getString(R.string.your_bag_without_data) }
        assertEquals(View.VISIBLE, cart.findViewById<View>(R.id.lnrNoItems).visibility)
    }

    @Test
    fun guestBagChangesTheSizeOfAProductAddedFromItsPage() {
        AppRun.returning()
        // A guest adds product 101; the name extra is left empty.
        val intent = Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity::class.java).putExtra("id", "101").putExtra("name", "")
        val product = AppRun.start(ProductDetailActivity::class.java, intent)
        // Waits for the option groups, then picks the first choice of the first group, which the
        // bag row shows as size S.
        AppRun.waitFor { product.findViewById<LinearLayout>(R.id.lnrOptions).childCount > 0 }
        (product.findViewById<LinearLayout>(R.id.lnrOptions).getChildAt(0) as LinearLayout).getChildAt(0).performClick()
        product.findViewById<View>(R.id.btnAddToBag).performClick()
        val cart = AppRun.start(CartActivity::class.java)
        val row = AppRun.waitForList(cart, R.id.rcyCartList).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("S", row.findViewById<TextView>(R.id.txtSize).text.toString().trim())
        // The size sheet offers the sizes in stock (S, L); L replaces S in the local bag.
        row.findViewById<View>(R.id.lnrSize).performClick()
        AppRun.waitFor { ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<WheelView>(R.id.wheelView) != null } == true }
        // Index 1 is L in a wheel of S and L.
        ShadowDialog.getLatestDialog().findViewById<WheelView>(R.id.wheelView).setSeletion(1)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.txtDone).performClick()
        AppRun.waitFor { AppRun.texts(AppRun.waitForList(cart, R.id.rcyCartList)).contains("L") }
        val bag = Helper(cart).cartProductsIds
        // The local bag's first row now holds 1013, the item the signed-in test shows as Blue, L.
        assertEquals(true, bag.moveToFirst() && bag.getString(0) == "1013")
    }

    @Test
    fun aFailedBagRequestShowsTheErrorNotAnEmptyBag() {
        AppRun.returning(signedIn = true)
        // The screen opens with no server answering, so its first bag request fails.
        AppRun.withBackendDown {
            val cart = AppRun.start(CartActivity::class.java)
            AppRun.waitForMessage(cart, cart.getString(R.string.common_error))
            // shown returns null when the empty-bag view or any parent of it is hidden, so the
            // failure is not shown as an empty bag.
            assertEquals(null, AppRun.shown(cart.window.decorView, R.id.lnrNoItems))
        }
    }

    @Test
    fun aRowSwipedClosedStaysClosedWhenItIsBoundAgain() {
        AppRun.returning(signedIn = true)
        AppRun.backend.putInBag("1", "1013", 1)
        val cart = AppRun.start(CartActivity::class.java)
        val rows = AppRun.waitForList(cart, R.id.rcyCartList)
        val row = rows.findViewHolderForAdapterPosition(0)!!.itemView
        // Tapping the delete icon opens the row, sliding its front left.
        row.findViewById<View>(R.id.ivDelete).performClick()
        val front = row.findViewById<View>(R.id.relMainHolder)
        // Advancing the clock lets the animated slide finish.
        AppRun.waitFor { AppRun.advance(50); front.translationX < 0 }
        // The user slides the open row back closed, from the top corner of its front.
        val x = front.x + 2
        // A down near the front's left edge and a move one front width to the right clamp the
        // translation at 0, so the release closes the row.
        listOf(MotionEvent.ACTION_DOWN to x, MotionEvent.ACTION_MOVE to x + front.width, MotionEvent.ACTION_UP to x + front.width).forEach { (action, at) ->
            row.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, at, 2f, 0))
        }
        AppRun.waitFor { AppRun.advance(50); front.translationX == 0f }
        // The row is bound again, as when it scrolls away and back.
        rows.adapter!!.notifyDataSetChanged()
        AppRun.layOut(rows)
        // A row swiped closed must come back closed, not reopened by its bound state.
        assertEquals(0f, rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.relMainHolder).translationX)
    }
}
