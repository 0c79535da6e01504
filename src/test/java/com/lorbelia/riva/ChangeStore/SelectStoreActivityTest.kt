/*
 * Checks that choosing a different country on the store screen shows a warning, and that
 * proceeding saves the new store code and restarts Home. The list is waited for before any row is
 * clicked, so that its view holders exist.
 */
package com.lorbelia.riva.ChangeStore

import android.widget.Button
import com.lorbelia.riva.AppRun
import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.SharedPreferencesManager
import com.lorbelia.riva.returning
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SelectStoreActivityTest {
    @Test
    fun anotherCountryIsSavedAfterTheWarningAndHomeRestarts() {
        AppRun.returning()
        val screen = AppRun.start(SelectStoreActivity::class.java)
        val stores = AppRun.waitForList(screen, R.id.rcyCountryList)
        // The row at position 1 is the other country; the assertions below expect it to resolve to
        // uae_en.
        stores.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        AppRun.click(screen, R.id.txtApply)
        // Apply opens a warning dialog, and only its Proceed button goes on to the change.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnProceed).performClick()
        AppRun.follow(screen, HomeActivity::class.java)
        // The store code is checked both in shared preferences, under the key en, and in
        // AppController, so the saved value and the value in memory must agree.
        assertEquals("uae_en", SharedPreferencesManager.getString(screen, "en", ""))
        assertEquals("uae_en", AppController.getInstance().storeCode)
    }
}
