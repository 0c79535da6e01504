package com.lorbelia.riva.NeedHelp

import android.widget.EditText
import com.lorbelia.riva.AppRun
import com.lorbelia.riva.R
import com.lorbelia.riva.galnotra.LiveChatActivity
import com.lorbelia.riva.returning
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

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
        AppRun.waitFor { AppRun.backend.chatTexts().contains("Where is my order?") }
    }
}
