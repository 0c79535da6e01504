package com.lorbelia.riva.Wishlist

import android.widget.TextView
import com.lorbelia.riva.AppRun
import com.lorbelia.riva.R
import com.lorbelia.riva.returning
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class WishlistActivityTest {
    @Test
    fun wishlistShowsTheSavedProductAndRemovesItOnConfirm() {
        AppRun.returning(signedIn = true)
        AppRun.backend.putInWishlist("1", "102")
        val screen = AppRun.start(WishlistActivity::class.java)
        val rows = AppRun.waitForList(screen, R.id.rcyWishList)
        val row = rows.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Leather sandals", row.findViewById<TextView>(R.id.txtTitle).text.toString())
        row.findViewById<android.view.View>(R.id.relDelete).performClick()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.btnContinue).performClick()
        AppRun.waitFor { AppRun.backend.wishlistOf("1").isEmpty() }
    }
}
