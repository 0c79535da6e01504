/*
 * Checks that asking for a password reset with a known email address shows an alert naming that
 * address.
 */
package com.lorbelia.riva.ForgotPassword

import android.widget.EditText
import com.lorbelia.riva.AppRun
import com.lorbelia.riva.R
import com.lorbelia.riva.returning
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ForgotPasswordActivityTest {
    @Test
    fun aKnownAddressGetsTheResetMessage() {
        AppRun.returning()
        val screen = AppRun.start(ForgotPasswordActivity::class.java)
        screen.findViewById<EditText>(R.id.edtEmail).setText("sara@example.com")
        AppRun.click(screen, R.id.btnSendInstructions)
        // The alert appears once the backend answers, so the test waits for it rather than reading
        // it at once.
        AppRun.waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        val message = org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
        // The message is passed as the assertion text, so a failure shows what was actually said.
        assertTrue(message, message.contains("sara@example.com"))
    }
}
