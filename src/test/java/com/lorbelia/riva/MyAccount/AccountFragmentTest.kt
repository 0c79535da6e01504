/*
 * Checks the account tab inside Home: the order list and profile logout, communication
 * preferences, the store finder's permission prompt and the app info screen. accountTab starts
 * Home, waits for its main list and selects the account item in the bottom bar. Each test seeds
 * the fake backend first, because Home loads that data when it starts.
 */
package com.lorbelia.riva.MyAccount

import android.Manifest
import android.content.pm.PackageManager
import androidx.appcompat.widget.SwitchCompat
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonParser
import com.lorbelia.riva.AppRun
import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.Profile.MyProfileActivity
import com.lorbelia.riva.R
import com.lorbelia.riva.Stores.StoreListingActivity
import com.lorbelia.riva.returning
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AccountFragmentTest {
    /** Home, then the account tab of the bottom bar. */
    private fun accountTab(): HomeActivity {
        val home = AppRun.start(HomeActivity::class.java)
        AppRun.waitForList(home, R.id.rcyMainLayout)
        // Setting selectedItemId switches tabs as a tap would.
        home.findViewById<BottomNavigationView>(R.id.activity_main_bottom_navigation_view).selectedItemId = R.id.account_nav
        AppRun.advance(500)
        return home
    }

    @Test
    fun theMenuOpensAnOrderAndTheProfileWhichLogsOut() {
        AppRun.returning(signedIn = true)
        // The address, bag line and order are created on the backend before Home starts, so the
        // order list has one order to show.
        AppRun.backend.putAddress("1", "Sara", "Gulf Road", "Kuwait City")
        AppRun.backend.putInBag("1", "1031", 1)
        val orderId = AppRun.backend.placeOrder("1", "cashondelivery")
        val home = accountTab()
        // The greeting uses the customer's first name.
        assertTrue(AppRun.texts(home.window.decorView).contains("Hello Sara"))
        // The orders row is shown only after the account data loads.
        AppRun.waitFor { AppRun.shown(home.window.decorView, R.id.relOrders) != null }
        AppRun.click(home, R.id.relOrders)
        AppRun.waitForList(home, R.id.rcyOrderList).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The summary's heading counts one item, and its texts include the order id.
        AppRun.waitFor { AppRun.texts(home.window.decorView).contains("Order summary(1)") }
        assertTrue(AppRun.texts(home.window.decorView).contains(orderId))
        // The order summary opened in Home, so reselecting the account tab brings back the menu.
        home.findViewById<BottomNavigationView>(R.id.activity_main_bottom_navigation_view).selectedItemId = R.id.account_nav
        AppRun.click(home, R.id.relProfile)
        val profile = AppRun.follow(home, MyProfileActivity::class.java)
        // Logging out from the profile forgets the customer and goes back to Home; it shows once the profile has loaded.
        AppRun.waitFor { AppRun.shown(profile.window.decorView, R.id.txtLogout) != null }
        AppRun.click(profile, R.id.txtLogout)
        AppRun.follow(profile, HomeActivity::class.java)
        // The default x makes an empty result prove that user_id was cleared, not that it was
        // missing.
        assertEquals("", com.lorbelia.riva.Util.SharedPreferencesManager.getString(profile, "user_id", "x"))
    }

    @Test
    fun aTappedPreferenceRowTurnsThatPreferenceOff() {
        AppRun.returning(signedIn = true)
        val home = accountTab()
        AppRun.click(home, R.id.relComPref)
        val sms = home.findViewById<SwitchCompat>(R.id.switchAccountsOrdersSms)
        // The order SMS switch starts out on, as loaded from the backend.
        AppRun.waitFor { sms.isChecked }
        // The SMS row is opened first, and then the order SMS row is tapped.
        AppRun.click(home, R.id.clSms)
        AppRun.click(home, R.id.clAccountsOrdersSms)
        AppRun.waitFor { !sms.isChecked }
        val prefs = JsonParser.parseString(AppRun.backend.customerOf("1")).asJsonObject["comm_pref"].asJsonObject
        // Only sms_order turns off; sms_all stays 1 in the customer's stored preferences.
        assertEquals(listOf(0, 1), listOf(prefs["sms_order"].asInt, prefs["sms_all"].asInt))
    }

    @Test
    fun ourStoresOpensAfterTheLocationPromptRefusedOrGranted() {
        AppRun.returning()
        val home = accountTab()
        // The same path is run twice, refused first and then granted.
        for (granted in listOf(false, true)) {
            AppRun.click(home, R.id.relStores)
            val asked = shadowOf(home).lastRequestedPermission
            // The permission is granted before the result is delivered, so checks against the
            // application agree with the answer.
            if (granted) shadowOf(home.application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
            // The system hands the answer to the screen that hosts the account tab.
            home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                intArrayOf(if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED))
            // In both cases the store listing opens.
            AppRun.follow(home, StoreListingActivity::class.java)
        }
    }

    @Test
    fun appInfoShowsAndCopiesTheShopLocale() {
        AppRun.returning()
        val home = accountTab()
        // Tapping the version text opens the app info screen.
        AppRun.click(home, R.id.txtAppVersion)
        val info = AppRun.follow(home, AppInfoActivity::class.java)
        assertTrue(AppRun.texts(info.window.decorView).contains("kuwait_en"))
        AppRun.click(info, R.id.txtCopyClipboard)
        val clipboard = info.getSystemService(android.content.ClipboardManager::class.java)
        // The copied clip must hold the same store code that the screen shows.
        assertTrue(clipboard.primaryClip!!.getItemAt(0).text.contains("kuwait_en"))
    }
}
