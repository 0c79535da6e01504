/*
 * Submits the return form against an order placed on the backend for customer "1". The signed-in
 * test leaves name and e-mail to the screen, while the guest test types them. A submit counts as
 * done when the order's order_status becomes "return_requested". An unknown number instead shows a
 * message, and the same form is corrected and sent again.
 */
package com.lorbelia.riva.ReturnExchange

import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import com.google.gson.JsonParser
import com.lorbelia.riva.AppRun
import com.lorbelia.riva.R
import com.lorbelia.riva.returning
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ReturnExchangeActivityTest {
    /** The customer's order of one item, paid on delivery; its number. */
    private fun placedOrder(): String {
        AppRun.backend.putAddress("1", "Sara", "Gulf Road", "Kuwait City")
        AppRun.backend.putInBag("1", "1013", 1)
        return AppRun.backend.placeOrder("1", "cashondelivery")
    }

    /** Fills the form but for the name, e-mail and order number: a return of one item, terms accepted. */
    private fun fillReturn(screen: ReturnExchangeActivity) {
        screen.findViewById<EditText>(R.id.edtContactNo).setText("55555555")
        screen.findViewById<EditText>(R.id.edtReason).setText("Too small")
        screen.findViewById<EditText>(R.id.edtSku).setText("DR-101")
        // Both choices are set through isChecked directly rather than by clicks.
        screen.findViewById<RadioButton>(R.id.radioReturn).isChecked = true
        screen.findViewById<CheckBox>(R.id.chkTerms).isChecked = true
    }

    @Test
    fun aReturnIsRequestedForAKnownOrderNumberOnly() {
        AppRun.returning(signedIn = true)
        val orderId = placedOrder()
        val screen = AppRun.start(ReturnExchangeActivity::class.java)
        fillReturn(screen)
        // The number 999 must be refused with the message below.
        screen.findViewById<EditText>(R.id.edtOrderNo).setText("999")
        AppRun.click(screen, R.id.btnSubmit)
        AppRun.waitForMessage(screen, "There is no order with this number")
        // Only the order field changes before the form is resent.
        screen.findViewById<EditText>(R.id.edtOrderNo).setText(orderId)
        AppRun.click(screen, R.id.btnSubmit)
        AppRun.waitFor { JsonParser.parseString(AppRun.backend.orderOf(orderId)).asJsonObject["order_status"].asString == "return_requested" }
        // A dialog must also be showing after the status change.
        AppRun.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
    }

    @Test
    fun aGuestRequestsAReturnWithTheEmailTheyType() {
        AppRun.returning()
        val orderId = placedOrder()
        val screen = AppRun.start(ReturnExchangeActivity::class.java)
        // The guest fills name and e-mail first, fields the signed-in test leaves untouched.
        screen.findViewById<EditText>(R.id.edtName).setText("Sara")
        screen.findViewById<EditText>(R.id.edtEmail).setText("sara@example.com")
        fillReturn(screen)
        screen.findViewById<EditText>(R.id.edtOrderNo).setText(orderId)
        AppRun.click(screen, R.id.btnSubmit)
        AppRun.waitFor { JsonParser.parseString(AppRun.backend.orderOf(orderId)).asJsonObject["order_status"].asString == "return_requested" }
    }
}
