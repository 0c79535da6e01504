/*
 * Checks the help screen's two contact routes. The contact row opens LiveChatActivity, whose send
 * button must deliver the typed text to the backend's chat. The call row first shows an
 * AlertDialog, and its positive button leads to a dial intent for the store's number.
 */
package com.lorbelia.riva.NeedHelp

import android.content.DialogInterface
import android.content.Intent
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.lorbelia.riva.AppRun
import com.lorbelia.riva.R
import com.lorbelia.riva.galnotra.LiveChatActivity
import com.lorbelia.riva.returning
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NeedHelpActivityTest {
    @Test
    fun contactUsOpensTheLiveChatWhichSendsTheCustomersMessage() {
        AppRun.returning(signedIn = true)
        val help = AppRun.start(NeedHelpActivity::class.java)
        AppRun.click(help, R.id.relContactUs)
        val chat = AppRun.follow(help, LiveChatActivity::class.java)
        chat.findViewById<EditText>(R.id.Smooch_inputText).setText("Where is my order?")
        AppRun.click(chat, R.id.Smooch_btnSend)
        // The wait passes once the backend's chat texts hold the exact typed message.
        AppRun.waitFor { AppRun.backend.chatTexts().contains("Where is my order?") }
    }

    @Test
    fun callUsOpensTheDialerWithoutThePhonePermission() {
        AppRun.returning()
        val help = AppRun.start(NeedHelpActivity::class.java)
        AppRun.click(help, R.id.relCallUs)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Lets 50 ms of scheduled work run before the started activity is read.
        AppRun.advance(50)
        val dial = shadowOf(help).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // ACTION_DIAL opens the dialer without the CALL_PHONE permission. The number is the
        // contact_other_store string behind a tel: scheme.
        assertEquals("tel:" + help.getString(R.string.contact_other_store), dial.data.toString())
    }
}
