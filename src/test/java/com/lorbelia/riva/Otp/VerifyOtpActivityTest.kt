/*
 * Exercises the SMS-code screen for a cash-on-delivery order. codeScreen places the order on the
 * backend, turns the stored order JSON into an OrderResponseModel through Gson, and passes it in
 * the intent. Each test then reads the order back from the backend to see its status, phone or
 * latest code. orderId is set by codeScreen, so every test calls it first.
 */
package com.lorbelia.riva.Otp

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.chaos.view.PinView
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.lorbelia.riva.AppRun
import com.lorbelia.riva.Checkout.Model.OrderResponseModel
import com.lorbelia.riva.OrderDetails.OrderSummaryActivity
import com.lorbelia.riva.R
import com.lorbelia.riva.otp.VerifyOtpActivity
import com.lorbelia.riva.returning
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class VerifyOtpActivityTest {
    /**
     * Holds the order codeScreen placed, which status() and the code lookups read. Being lateinit,
     * reading it before codeScreen has run throws.
     */
    private lateinit var orderId: String

    /** The SMS-code screen as checkout opens it for a cash-on-delivery order. */
    private fun codeScreen(): VerifyOtpActivity {
        AppRun.returning(signedIn = true)
        AppRun.backend.putAddress("1", "Sara", "Gulf Road", "Kuwait City")
        AppRun.backend.putInBag("1", "1013", 1)
        orderId = AppRun.backend.placeOrder("1", "cashondelivery")
        val model = Gson().fromJson(AppRun.backend.orderOf(orderId), OrderResponseModel::class.java)
        val intent = Intent(RuntimeEnvironment.getApplication(), VerifyOtpActivity::class.java)
            .putExtra("flag", "normal").putExtra("model", model).putExtra("credit_used", "")
        return AppRun.start(VerifyOtpActivity::class.java, intent)
    }

    /**
     * Parses the backend's current order JSON on each call, so it reflects every change since the
     * last read.
     */
    private fun status() = JsonParser.parseString(AppRun.backend.orderOf(orderId)).asJsonObject["order_status"].asString

    @Test
    fun aWrongCodeIsRefusedAndTheSentOneConfirmsTheOrder() {
        val screen = codeScreen()
        val code = AppRun.backend.smsCodeOf(orderId)
        val pin = screen.findViewById<PinView>(R.id.pinView)
        // The wrong code always differs from the real one: "1111" if the sent code is "0000",
        // otherwise "0000".
        pin.setText(if (code == "0000") "1111" else "0000")
        // The screen clearing the pin marks the refusal. The order must then still be pending.
        AppRun.waitFor { pin.text!!.isEmpty() }
        assertEquals("pending", status())
        pin.setText(code)
        // peekNextStartedActivity does not consume the started intent, so follow can still take it
        // next.
        AppRun.waitFor { shadowOf(screen).peekNextStartedActivity() != null }
        AppRun.follow(screen, OrderSummaryActivity::class.java)
        assertEquals("processing", status())
    }

    @Test
    fun aNewNumberAndAResendEachGetANewCode() {
        val screen = codeScreen()
        val first = AppRun.backend.smsCodeOf(orderId)
        AppRun.click(screen, R.id.txtNumber)
        val dialog = ShadowDialog.getLatestDialog()
        // The eight-digit number typed into the change-number dialog must become the order's
        // customer_phone.
        dialog.findViewById<EditText>(R.id.edtPhoneNumber).setText("66666666")
        dialog.findViewById<Button>(R.id.btnChangeNumber).performClick()
        // The screen's customDialog view going GONE marks the number change as done.
        AppRun.waitFor { screen.findViewById<View>(R.id.customDialog).visibility == View.GONE }
        assertEquals("66666666", JsonParser.parseString(AppRun.backend.orderOf(orderId)).asJsonObject["customer_phone"].asString)
        val second = AppRun.backend.smsCodeOf(orderId)
        AppRun.advance(61000)
        AppRun.click(screen, R.id.txtResend)
        // The resend counts as done once the backend's code differs from second. first is then
        // compared with second, so the number change and the resend must each produce a new code.
        AppRun.waitFor { AppRun.backend.smsCodeOf(orderId) != second }
        assertNotEquals(first, second)
    }

    @Test
    fun leavingTheScreenCancelsTheOrder() {
        val screen = codeScreen()
        // Back is pressed directly. After 100 ms, the latest dialog's btnContinue confirms
        // leaving.
        screen.onBackPressed()
        AppRun.advance(100)
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnContinue).performClick()
        AppRun.waitFor { screen.isFinishing }
        // The status is read only after the screen is finishing.
        assertEquals("canceled", status())
    }
}
