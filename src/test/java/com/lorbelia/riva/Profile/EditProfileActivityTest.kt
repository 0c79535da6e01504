/*
 * Goes from MyProfileActivity's edit link to EditProfileActivity, changes the first name and the
 * password, and saves. It then reads customer "1"'s JSON from the backend to see both changes.
 * Each screen gets advance(1000) after it starts, before it is clicked or typed into.
 */
package com.lorbelia.riva.Profile

import android.widget.EditText
import com.google.gson.JsonParser
import com.lorbelia.riva.AppRun
import com.lorbelia.riva.R
import com.lorbelia.riva.returning
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EditProfileActivityTest {
    /**
     * Parses the backend's stored customer afresh on each call.
     */
    private fun profile() = JsonParser.parseString(AppRun.backend.customerOf("1")).asJsonObject

    @Test
    fun theProfileScreenOpensTheEditorWhichSavesNameAndPassword() {
        AppRun.returning(signedIn = true)
        val profile = AppRun.start(MyProfileActivity::class.java)
        AppRun.advance(1000)
        AppRun.click(profile, R.id.txtEditProfile)
        val edit = AppRun.follow(profile, EditProfileActivity::class.java)
        AppRun.advance(1000)
        edit.findViewById<EditText>(R.id.edtFirstName).setText("Sarah")
        edit.findViewById<EditText>(R.id.edtPassowrd).setText("secret12")
        // The current password is typed, then the same new password twice, in the new and confirm
        // fields.
        edit.findViewById<EditText>(R.id.edtNewPassword).setText("newsecret")
        edit.findViewById<EditText>(R.id.edtConfPassword).setText("newsecret")
        AppRun.click(edit, R.id.btnSaveProfile)
        AppRun.waitFor { profile()["first_name"].asString == "Sarah" }
        // The password is read only after the saved name has appeared.
        assertEquals("newsecret", profile()["password"].asString)
    }
}
