package com.lorbelia.riva.MyCart

import android.widget.TextView
import com.lorbelia.riva.AppRun
import com.lorbelia.riva.R
import com.lorbelia.riva.returning
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CartActivityTest {
    @Test
    fun signedInBagListsTheServersItemsAndRemovesOne() {
        AppRun.returning(signedIn = true)
        AppRun.backend.putInBag("1", "1013", 2)
        val cart = AppRun.start(CartActivity::class.java)
        val rows = AppRun.waitForList(cart, R.id.rcyCartList)
        val row = rows.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Linen summer dress", row.findViewById<TextView>(R.id.txtProductName).text.toString())
        row.findViewById<TextView>(R.id.txtRemove).performClick()
        AppRun.waitFor { AppRun.backend.bagOf("1").isEmpty() }
    }
}
