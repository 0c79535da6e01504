/*
 * Runs the registration screen under Robolectric. It selects the country spinner's second entry,
 * fills names, e-mail, matching passwords and mobile, and clicks register. It then passes
 * AppRun.waitFor a condition on the e-mail saved in the login_detail preferences and asserts that
 * the saved username is first and second name joined by one space.
 */
package com.lorbelia.riva.register

import android.content.Context
import android.widget.EditText
import android.widget.Spinner
import com.lorbelia.riva.AppRun
import com.lorbelia.riva.R
import com.lorbelia.riva.returning
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RegisterActivityTest {
    @Test
    fun newCustomerRegistersWithCountryAndMobile() {
        AppRun.returning()
        val register = AppRun.start(RegisterActivity::class.java)
        val countries = register.findViewById<Spinner>(R.id.spinCountry)
        // A spinner without an adapter counts as zero entries, so the condition holds only once
        // setSelection(1) below has an entry to pick.
        AppRun.waitFor { (countries.adapter?.count ?: 0) > 1 }
        countries.setSelection(1)
        AppRun.waitFor { true }
        register.findViewById<EditText>(R.id.edtFirstName).setText("Noor")
        register.findViewById<EditText>(R.id.edtSecondName).setText("Hassan")
        register.findViewById<EditText>(R.id.edtEmail).setText("noor@example.com")
        register.findViewById<EditText>(R.id.edtPassowrd).setText("noor1234")
        register.findViewById<EditText>(R.id.edtConfPassword).setText("noor1234")
        register.findViewById<EditText>(R.id.edtMobile).setText("66666666")
        AppRun.click(register, R.id.btnRegister)
        val prefs = register.getSharedPreferences("login_detail", Context.MODE_PRIVATE)
        AppRun.waitFor { prefs.getString("email", "") == "noor@example.com" }
        assertEquals("Noor Hassan", prefs.getString("username", ""))
    }
}
