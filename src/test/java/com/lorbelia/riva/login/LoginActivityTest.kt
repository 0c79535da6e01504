/*
 * Runs the sign-in screen under Robolectric. It first calls AppRun.returning() and gives product
 * 1032 to Helper.insertProductsToCart, then types an e-mail and password and clicks sign-in. It
 * passes AppRun.waitFor conditions on user_id reaching "1" and on 1032 appearing in
 * AppRun.backend's bag for customer 1, and finally asserts the login flag and the stored password.
 */
package com.lorbelia.riva.login

import android.widget.EditText
import com.lorbelia.riva.AppRun
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.Helper
import com.lorbelia.riva.Util.SharedPreferencesManager
import com.lorbelia.riva.returning
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    @Test
    fun signInKeepsTheCustomerAndMovesTheGuestBagIntoTheAccount() {
        AppRun.returning()
        Helper(RuntimeEnvironment.getApplication()).insertProductsToCart("103", "1032", "Evening maxi dress", "", "45.0", "45.0", "1", "media/p103.png", 1,
            "41,142", "configurable", "103", 6, "1", "0", 0)
        val login = AppRun.start(LoginActivity::class.java)
        login.findViewById<EditText>(R.id.edtEmail).setText("sara@example.com")
        login.findViewById<EditText>(R.id.edtPassword).setText("secret12")
        AppRun.click(login, R.id.btnSignIn)
        AppRun.waitFor { SharedPreferencesManager.getString(login, "user_id", "") == "1" }
        AppRun.waitFor { AppRun.backend.bagOf("1").contains("1032") }
        assertEquals(true, SharedPreferencesManager.getBoolean(login, "is_user_login", false))
        // The typed password must come back unchanged from the preferences, so storing it in any
        // other form fails this check.
        assertEquals("secret12", SharedPreferencesManager.getString(login, "password", ""))
    }
}
