/*
 * A Robolectric test of the address list. A signed-in user has two addresses on the backend, and
 * the test checks that both rows appear, taps the second row's set-default control, and waits
 * until the backend records that address as the default.
 */
package com.lorbelia.riva.Address

import android.widget.TextView
import com.lorbelia.riva.AppRun
import com.lorbelia.riva.R
import com.lorbelia.riva.returning
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AddressListActivityTest {
    @Test
    fun theBookListsTheAddressesAndMakesAnotherTheDefault() {
        AppRun.returning(signedIn = true)
        AppRun.backend.putAddress("1", "Sara", "Gulf Road", "Kuwait City")
        val second = AppRun.backend.putAddress("1", "Sara", "Salem Street", "Salmiya")
        val screen = AppRun.start(AddressListActivity::class.java)
        val rows = AppRun.waitForList(screen, R.id.rcyAddressList)
        assertEquals(2, rows.adapter!!.itemCount)
        // The second row may not have a holder yet, so one is created and bound by hand to reach
        // its button.
        val row = rows.findViewHolderForAdapterPosition(1) ?: rows.adapter!!.createViewHolder(rows, rows.adapter!!.getItemViewType(1))
            .also { rows.adapter!!.bindViewHolder(it, 1) }
        row.itemView.findViewById<TextView>(R.id.txtSetDefault).performClick()
        AppRun.waitFor { AppRun.backend.defaultAddressOf("1") == second }
    }
}
