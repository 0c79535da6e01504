/*
 * Checks the signed-in notifications screen: its two tabs, the messages in each, and where tapping
 * a message goes. The notification tab's first row opens a product, and the promotions tab holds
 * one message whose tap opens the cart.
 */
package com.lorbelia.riva.HOME

import com.google.android.material.tabs.TabLayout
import com.lorbelia.riva.AppRun
import com.lorbelia.riva.HOME.activity.NotificationMessagesActivity
import com.lorbelia.riva.MyCart.CartActivity
import com.lorbelia.riva.ProductDetail.ProductDetailActivity
import com.lorbelia.riva.R
import com.lorbelia.riva.returning
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotificationMessagesActivityTest {
    @Test
    fun notificationsAndPromotionsListTheirMessagesAndATapOpensItsTarget() {
        AppRun.returning(signedIn = true)
        val screen = AppRun.start(NotificationMessagesActivity::class.java)
        val tabs = screen.findViewById<TabLayout>(R.id.tabLayoutNotification)
        // The tabs are added once their data arrives, so the test waits until both exist.
        AppRun.waitFor { tabs.tabCount == 2 }
        assertEquals(listOf("Notifications", "Active promotions"), (0 until 2).map { tabs.getTabAt(it)!!.text.toString() })
        val notifications = AppRun.waitForList(screen, R.id.rvNotification)
        // The first text in each of the first two rows is its title; the order shown puts the
        // back-in-size message first.
        assertEquals(listOf("Back in every size", "New dresses are in"), (0 until 2).map { AppRun.texts(notifications.getChildAt(it))[0] })
        notifications.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // This notification points at a product, so its detail screen opens.
        AppRun.follow(screen, ProductDetailActivity::class.java)
        // Promotions hold the message of the last seven days only.
        tabs.getTabAt(1)!!.select()
        val promotions = AppRun.waitForList(screen, R.id.rvActiveCoupons)
        // Only one message falls inside the seven days.
        assertEquals(1, promotions.adapter!!.itemCount)
        promotions.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // This promotion opens the bag.
        AppRun.follow(screen, CartActivity::class.java)
    }
}
