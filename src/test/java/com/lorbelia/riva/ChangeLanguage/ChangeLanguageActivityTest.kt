/*
 * Checks switching the shop language from the language screen, using the AppRun harness to start
 * screens, click views and move the clock. Both tests start from AppRun.returning() so they share
 * a known starting state. The first test picks Arabic, applies it and follows the restarted Home
 * screen, then checks its Arabic labels, its right-to-left layout and the account tab's language
 * row. The second test calls changeLanguage() before opening the screen, then applies Arabic
 * again.
 */
package com.lorbelia.riva.ChangeLanguage

import android.view.View
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lorbelia.riva.AppRun
import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.returning
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChangeLanguageActivityTest {
    @Test
    fun choosingArabicSwitchesTheStoreCodeAndRestartsHome() {
        AppRun.returning()
        val screen = AppRun.start(ChangeLanguageActivity::class.java)
        AppRun.click(screen, R.id.relArabic)
        AppRun.click(screen, R.id.txtApply)
        // The clock is moved on 3000 before the store code is read and Home is followed, so the
        // assertions come after whatever the apply step has queued within that time.
        AppRun.advance(3000)
        assertEquals("kuwait_ar", AppController.getInstance().storeCode)
        // Home opens again in Arabic, read right to left, with the Arabic store's collections.
        val home = AppRun.follow(screen, HomeActivity::class.java)
        AppRun.waitForList(home, R.id.rcyMainLayout)
        // All four Arabic labels must be present somewhere in Home's view tree; containsAll
        // ignores their order and any other text.
        assertTrue(AppRun.texts(home.window.decorView).containsAll(listOf("الرئيسية", "الفئات", "الحساب", "وصل حديثاً")))
        assertEquals(View.LAYOUT_DIRECTION_RTL, home.window.decorView.layoutDirection)
        // The account tab's quick language row names the other language.
        home.findViewById<BottomNavigationView>(R.id.activity_main_bottom_navigation_view).selectedItemId = R.id.account_nav
        AppRun.advance(500)
        assertEquals("English", home.findViewById<TextView>(R.id.txtChangeLang).text.toString())
    }

    @Test
    fun savingTheLanguageInUseKeepsIt() {
        AppRun.returning()
        // Arabic is already the language in use when the screen opens, so choosing it again must
        // leave the store code at kuwait_ar.
        AppController.getInstance().changeLanguage()
        val screen = AppRun.start(ChangeLanguageActivity::class.java)
        AppRun.click(screen, R.id.relArabic)
        AppRun.click(screen, R.id.txtApply)
        // No clock advance and no Home follow are needed here, because the code is read straight
        // after Apply.
        assertEquals("kuwait_ar", AppController.getInstance().storeCode)
    }
}
