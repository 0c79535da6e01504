/*
 * Lists the store's shops in StoreListingActivity. It checks that there are two, that Avenues Mall
 * comes first, and that tapping a shop's phone starts an activity whose data is that number as a
 * tel: URI.
 */
package com.lorbelia.riva.Stores

import android.widget.TextView
import com.lorbelia.riva.AppRun
import com.lorbelia.riva.R
import com.lorbelia.riva.returning
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoreListingActivityTest {
    @Test
    fun shopsOfTheStoreAreListedAndAPhoneTapDials() {
        AppRun.returning()
        val screen = AppRun.start(StoreListingActivity::class.java)
        val rows = AppRun.waitForList(screen, R.id.rcyStores)
        assertEquals(2, rows.adapter!!.itemCount)
        val row = rows.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Avenues Mall", row.findViewById<TextView>(R.id.txtStoreName).text.toString())
        row.findViewById<TextView>(R.id.txtStorePhone).performClick()
        // Only the URI is compared here, not the intent's action.
        assertEquals("tel:+96522000000", org.robolectric.Shadows.shadowOf(screen).nextStartedActivity.data.toString())
    }
}
