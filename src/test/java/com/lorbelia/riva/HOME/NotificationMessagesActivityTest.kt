package com.lorbelia.riva.HOME

import com.google.android.material.tabs.TabLayout
import com.lorbelia.riva.AppRun
import com.lorbelia.riva.HOME.activity.NotificationMessagesActivity
import com.lorbelia.riva.R
import com.lorbelia.riva.returning
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotificationMessagesActivityTest {
    @Test
    fun notificationsAndPromotionsHaveTheirTabs() {
        AppRun.returning(signedIn = true)
        val screen = AppRun.start(NotificationMessagesActivity::class.java)
        val tabs = screen.findViewById<TabLayout>(R.id.tabLayoutNotification)
        AppRun.waitFor { tabs.tabCount == 2 }
        assertEquals(listOf("Notifications", "Active promotions"), (0 until 2).map { tabs.getTabAt(it)!!.text.toString() })
    }
}
