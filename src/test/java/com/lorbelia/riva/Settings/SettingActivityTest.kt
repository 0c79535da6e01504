/*
 * Checks each settings row's destination from one SettingActivity. The store and language rows
 * each start their own screen. Switching push notifications off must start the system's app
 * notification settings. follow takes each started activity in turn, so the switch's intent is the
 * next one recorded.
 */
package com.lorbelia.riva.Settings

import android.provider.Settings
import androidx.appcompat.widget.SwitchCompat
import com.lorbelia.riva.AppRun
import com.lorbelia.riva.ChangeLanguage.ChangeLanguageActivity
import com.lorbelia.riva.ChangeStore.SelectStoreActivity
import com.lorbelia.riva.R
import com.lorbelia.riva.returning
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {
    @Test
    fun settingsOpenTheStoreAndLanguageChoicesAndTheSystemNotificationSettings() {
        AppRun.returning(signedIn = true)
        val settings = AppRun.start(SettingActivity::class.java)
        AppRun.click(settings, R.id.relChangeStore)
        AppRun.follow(settings, SelectStoreActivity::class.java)
        AppRun.click(settings, R.id.relLanguge)
        AppRun.follow(settings, ChangeLanguageActivity::class.java)
        // The switch is turned off by setting isChecked, with no click.
        settings.findViewById<SwitchCompat>(R.id.switchPushNoti).isChecked = false
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(settings).nextStartedActivity.action)
    }
}
