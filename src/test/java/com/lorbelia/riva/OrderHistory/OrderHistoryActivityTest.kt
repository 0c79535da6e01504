/*
 * Places one cash-on-delivery order for customer "1" on the backend. It then checks that
 * OrderHistoryActivity lists exactly that order and that tapping its row opens
 * OrderDetailActivity. The detail screen must show the order's number, total, address, and the
 * titled payment and delivery methods.
 */
package com.lorbelia.riva.OrderHistory

import android.widget.TextView
import com.lorbelia.riva.AppRun
import com.lorbelia.riva.OrderDetails.OrderDetailActivity
import com.lorbelia.riva.R
import com.lorbelia.riva.returning
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OrderHistoryActivityTest {
    @Test
    fun placedOrdersAreListedAndOpenTheirDetails() {
        AppRun.returning(signedIn = true)
        AppRun.backend.putAddress("1", "Sara", "Gulf Road", "Kuwait City")
        AppRun.backend.putInBag("1", "1031", 1)
        // The returned id is what the row shows after a "#" and what the detail screen must
        // contain.
        val orderId = AppRun.backend.placeOrder("1", "cashondelivery")
        val screen = AppRun.start(OrderHistoryActivity::class.java)
        val rows = AppRun.waitForList(screen, R.id.rcyOrderList)
        assertEquals(1, rows.adapter!!.itemCount)
        val row = rows.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("#$orderId", row.findViewById<TextView>(R.id.txtOrderNo).text.toString())
        row.performClick()
        val details = AppRun.follow(screen, OrderDetailActivity::class.java)
        // The order id appearing marks the details as loaded; only then are all texts read once
        // for the checks below.
        AppRun.waitFor { AppRun.texts(details.window.decorView).contains(orderId) }
        val shown = AppRun.texts(details.window.decorView)
        // The total must match exactly, while the address line need only start with the street.
        assertTrue(shown.contains("KWD 46.500") && shown.any { it.startsWith("Gulf Road") })
        // The payment and the delivery are named by their titles.
        assertTrue(shown.containsAll(listOf("Cash on delivery", "Home delivery")))
    }
}
