/*
 * Checks that the store credit screen shows the customer's balance and transactions from the fake
 * backend.
 */
package com.lorbelia.riva.MyAccount

import android.widget.TextView
import com.lorbelia.riva.AppRun
import com.lorbelia.riva.R
import com.lorbelia.riva.returning
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoreCreditTransActivityTest {
    @Test
    fun theBalanceAndItsTransactionsAreShown() {
        AppRun.returning(signedIn = true)
        val screen = AppRun.start(StoreCreditTransActivity::class.java)
        val rows = AppRun.waitForList(screen, R.id.rvStoreCredit)
        // The balance is formatted with the currency code and three decimals.
        assertEquals("KWD 5.000", screen.findViewById<TextView>(R.id.txtBalanceAmount).text.toString())
        val row = rows.findViewHolderForAdapterPosition(0)!!.itemView
        // The first transaction's comment is the welcome credit.
        assertEquals("Welcome credit", row.findViewById<TextView>(R.id.txtComment).text.toString())
    }
}
