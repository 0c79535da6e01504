/*
 * Extends the Smooch conversation screen so the stored user profile reaches the chat backend, and
 * adapts the screen for Arabic. onCreate reads name, email and phone from
 * SharedPreferencesManager, passes name and email to GalnotraChatInitializer, and attaches all
 * four to the current Smooch user as one "additionalParameters" JSON object. When a conversation
 * already exists, it also sends that map with a message. It then installs a custom toolbar with a
 * tinted, direction-aware back arrow. onPostResume mirrors the conversation fragment's message
 * list and input bar when AppController.instance.lang is "ar".
 */
package com.lorbelia.riva.galnotra

import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galnotra.ameyochat.GalnotraChatInitializer
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.SharedPreferencesManager

import io.smooch.core.Message
import io.smooch.core.Smooch
import io.smooch.core.User
import io.smooch.ui.ConversationActivity
import io.smooch.ui.widget.BackEventEditText

import org.jetbrains.anko.endOf
import org.jetbrains.anko.startOf
import org.json.JSONObject

class LiveChatActivity : ConversationActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        GalnotraChatInitializer.addGalnotraUserInfo(
            SharedPreferencesManager.getString(this, "first_name", ""),
            SharedPreferencesManager.getString(this, "last_name", ""),
            SharedPreferencesManager.getString(this, "email_id", ""))

        // A missing preference falls back to an empty string, so the map always holds four keys; a
        // user with no stored phone sends "phone" as "".
        val data = HashMap<String, String>()
        data["firstname"] = SharedPreferencesManager.getString(this, "first_name", "")
        data["lastname"] = SharedPreferencesManager.getString(this, "last_name", "")
        data["email"] = SharedPreferencesManager.getString(this, "email_id", "")
        data["phone"] = SharedPreferencesManager.getString(this, "contact_phone", "")
        // JSONObject makes the four fields travel as one nested object under a single property
        // key.
        val dataHash = JSONObject(data)

        val map = HashMap<String, Any>()
        map["additionalParameters"] = dataHash

        // The properties are set on the user before any message is sent, so the same map is on the
        // user record and in the message metadata below.
        User.getCurrentUser().addProperties(map)

        // With no conversation yet, only the user properties carry the data and no message is
        // sent.
        if (Smooch.getConversation() != null) {

            val conversation = Smooch.getConversation()

            //send hidden message:
            conversation!!.sendMessage(Message("","",map))

        }

        //Toolbar
        var actionBar = supportActionBar
        // Enabling the custom view and hiding the default title lets the inflated toolbar_default
        // layout take the title's place.
        actionBar?.setDisplayShowCustomEnabled(true)
        actionBar = supportActionBar
        actionBar?.setDisplayShowTitleEnabled(false)
        val inflator = LayoutInflater.from(this)
        // The parent is null because the action bar takes the view through customView.
        val v = inflator.inflate(com.lorbelia.riva.R.layout.toolbar_default, null)
        actionBar = supportActionBar
        actionBar?.customView = v

        //back arrow code

        val upArrow: Drawable
        // A right-pointing arrow is used when isLangArebic is set, since back points right in a
        // right-to-left layout. SRC_ATOP tints the drawable black while keeping its shape.
        upArrow = if (AppController.instance.isLangArebic) {
            resources.getDrawable(R.drawable.ic_arrow_right)
        } else
            resources.getDrawable(R.drawable.ic_arrow_left)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        upArrow.setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
        upArrow.setVisible(true, true)
        supportActionBar!!.setHomeAsUpIndicator(upArrow)
        v.findViewById<TextView>(com.lorbelia.riva.R.id.txtHead).text = getString(R.string.live_chat)
        v.findViewById<TextView>(com.lorbelia.riva.R.id.txtHead).typeface = AppController.instance.boldFont

        if(AppController.instance.lang.equals("ar"))
        {
            // This extra start margin is applied only for "ar". The cast requires txtHead's parent
            // in toolbar_default to be a LinearLayout.
            val layoutParams1 = v.findViewById<TextView>(R.id.txtHead).layoutParams as LinearLayout.LayoutParams
            layoutParams1.marginStart= resources.getDimension(R.dimen.forty_dp).toInt()

        }


        Global.liveChatInsider()
    }

    override fun onPostResume() {
        super.onPostResume()

        // This runs on every resume rather than in onCreate, because the fragment's view is looked
        // up by tag after the activity has resumed. Any null in this chain skips the list change.
        val conversationFragment = supportFragmentManager.findFragmentByTag("ConversationFragment")
        val conversationView = conversationFragment?.view
        val recyclerView = conversationView?.findViewById<RecyclerView>(com.facebook.R.id.scrollView)

        // Mirror the chat list and input bar for right-to-left layout
        if (AppController.instance.lang.equals("ar") && conversationView != null) {

            // ediTextMessage and smooch_inputText look up the same view id, one typed as EditText
            // and one as BackEventEditText.
            val ediTextMessage = conversationView?.findViewById<EditText>(R.id.Smooch_inputText)
            val buttonSend = conversationView?.findViewById<ImageButton>(R.id.Smooch_btnSend)
            val buttonMenu = conversationView?.findViewById<ImageButton>(R.id.Smooch_btnMenu)
            val smooch_inputText = conversationView?.findViewById<BackEventEditText>(R.id.Smooch_inputText)



            recyclerView?.layoutDirection = View.LAYOUT_DIRECTION_RTL
            // rotationY 180 flips the send icon horizontally so it points toward the mirrored
            // side.
            buttonSend?.rotationY = 180f

            (smooch_inputText?.layoutParams as RelativeLayout.LayoutParams).startOf(conversationView!!.findViewById<ImageButton>(R.id.Smooch_btnSend))
            (smooch_inputText.layoutParams as RelativeLayout.LayoutParams).endOf(conversationView.findViewById<ImageButton>(R.id.Smooch_btnMenu))
            (buttonMenu?.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.ALIGN_PARENT_START)
            (buttonMenu.layoutParams as RelativeLayout.LayoutParams).marginStart = resources.getDimension(R.dimen.ten_dp).toInt()
            (buttonSend?.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.ALIGN_PARENT_END)

            ediTextMessage?.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
            ediTextMessage?.layoutDirection = View.LAYOUT_DIRECTION_RTL

        }
    }


}
