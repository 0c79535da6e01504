/*
 * Runs checkout end to end: a signed-in customer's bag, the checkout screen, a payment choice and
 * the placed order as the fake backend records it. openCheckout seeds the backend, walks from the
 * cart to checkout and picks home delivery. placeOrder then chooses a payment row and places the
 * order. Tests either follow the next screen, which is the SMS code screen, the web payment page
 * or the summary, or they read the order model from the next started intent and compare it with
 * the backend's stored JSON. The totals in the asserts all start from one item at 19.900 with
 * 1.000 delivery.
 */
package com.lorbelia.riva.Checkout

import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.RadioGroup
import com.lorbelia.riva.AppRun
import com.lorbelia.riva.Checkout.Model.OrderResponseModel
import com.lorbelia.riva.MyCart.CartActivity
import com.lorbelia.riva.OrderDetails.OrderSummaryActivity
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.WheelView
import com.lorbelia.riva.otp.VerifyOtpActivity
import com.lorbelia.riva.returning
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import androidx.recyclerview.widget.RecyclerView

@RunWith(RobolectricTestRunner::class)
class CheckoutActivityTest {
    /** From the bag to the checkout screen, with home delivery chosen. */
    private fun openCheckout(address: Boolean = true): CheckoutActivity {
        // The order flow needs a signed-in customer; the backend calls below all use customer id
        // 1.
        AppRun.returning(signedIn = true)
        // The pickup test passes address = false so that checkout opens with no saved address.
        if (address) AppRun.backend.putAddress("1", "Sara", "Gulf Road", "Kuwait City")
        // Product 1013, quantity one; the totals in the tests are worked from this single line.
        AppRun.backend.putInBag("1", "1013", 1)
        val cart = AppRun.start(CartActivity::class.java)
        AppRun.waitForList(cart, R.id.rcyCartList)
        AppRun.click(cart, R.id.btnCheckout)
        // The cart starts checkout only once its own checks answer, so the test waits for a
        // started activity before following it.
        AppRun.waitFor { shadowOf(cart).peekNextStartedActivity() != null }
        val checkout = AppRun.follow(cart, CheckoutActivity::class.java)
        // Child 0 of the delivery group is home delivery; child 1 is store pickup.
        checkout.findViewById<RadioGroup>(R.id.radioGroupDelivery).getChildAt(0).performClick()
        AppRun.advance(500)
        // The stock checks that opening and the delivery choice start have answered.
        AppRun.waitFor { ShadowDialog.getLatestDialog()?.isShowing != true }
        return checkout
    }

    /** Chooses the given payment and places the order. */
    private fun placeOrder(checkout: CheckoutActivity, payment: Int): CheckoutActivity {
        (checkout.findViewById<RadioGroup>(R.id.radioGroup).getChildAt(payment) as RadioButton).isChecked = true
        // The clock is advanced after checking a payment row, because that choice starts its own
        // stock check.
        AppRun.advance(500)
        // The WhatsApp box is checked on every placed order.
        checkout.findViewById<CheckBox>(R.id.ckhWhatsapp).isChecked = true
        AppRun.click(checkout, R.id.btnPlaceorder)
        // placeOrder returns the same checkout activity, so callers either follow the next screen
        // or peek the started intent's model extra.
        AppRun.waitFor { shadowOf(checkout).peekNextStartedActivity() != null }
        return checkout
    }

    @Test
    fun cashOnDeliveryOrderAsksForTheSmsCodeAndKeepsTheChosenSlot() {
        // Payment row 0 is cash on delivery, which adds the fee shown in txtCodCharges.
        val checkout = openCheckout()
        (checkout.findViewById<RadioGroup>(R.id.radioGroup).getChildAt(0) as RadioButton).isChecked = true
        // The stock check that the payment choice starts sets the first slot again when it answers.
        AppRun.waitFor { ShadowDialog.getLatestDialog()?.isShowing == false }
        // The total counts the cash-on-delivery fee listed beside it: 19.900 + 1.000 delivery + 0.500.
        assertEquals(listOf("KWD 0.500", "KWD 21.400"), listOf(R.id.txtCodCharges, R.id.txtGrandTotal).map { checkout.findViewById<TextView>(it).text.toString() })
        // Tapping the delivery time opens a dialog with a WheelView of slots.
        AppRun.click(checkout, R.id.txtDeliveryTime)
        val slots = ShadowDialog.getLatestDialog()
        // Index 1 picks the second slot; the stored order must show 1pm - 5pm, which proves that
        // the stock check's reset to the first slot did not win.
        slots.findViewById<WheelView>(R.id.wheelView).setSeletion(1)
        slots.findViewById<View>(R.id.txtDone).performClick()
        placeOrder(checkout, payment = 0)
        // A cash-on-delivery order goes to SMS code verification instead of a summary.
        val otp = AppRun.follow(checkout, VerifyOtpActivity::class.java)
        val placed = otp.intent.getSerializableExtra("model") as OrderResponseModel
        // The backend keeps the placed order as a JSON string, so the fields are matched as
        // substrings.
        assertTrue(AppRun.backend.orderOf(placed.order_id)!!.let { it.contains("\"delivery_time\":\"1pm - 5pm\"") && it.contains("\"grandtotal\":\"21.400\"") })
        // Placing the order empties customer 1's bag on the backend.
        assertTrue(AppRun.backend.bagOf("1").isEmpty())
        assertTrue(AppRun.texts(otp.window.decorView).contains("+965-55555555"))
    }

    @Test
    fun cardOrderIsPaidOnTheWebPageAndSummarised() {
        // Payment row 1 is the card payment, which opens a web page.
        val checkout = placeOrder(openCheckout(), payment = 1)
        val payment = AppRun.follow(checkout, WebPaymentActivity::class.java)
        val page = payment.findViewById<WebView>(R.id.wvPayment)
        // The success address is built on the fake backend's base URL, and calling the
        // WebViewClient directly stands in for the page loading it.
        val paid = AppRun.backend.url() + "ext/pay.invalid/success?result=SUCCESS"
        shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, paid)
        val summary = AppRun.follow(payment, OrderSummaryActivity::class.java)
        // The order model comes from the payment screen's intent; row 1 records the card method
        // named in the assert.
        val order = payment.intent.getSerializableExtra("model") as OrderResponseModel
        assertEquals("KNET", order.payment_method)
        assertTrue(AppRun.texts(summary.window.decorView).contains("Order #" + order.order_id))
    }

    @Test
    fun storePickupOrderNamesTheChosenShopWithNoSavedAddress() {
        // Starting with no saved address is what makes the add-address prompt visible.
        val checkout = openCheckout(address = false)
        assertEquals(View.VISIBLE, checkout.findViewById<View>(R.id.txtAddAddress).visibility)
        // Choosing pickup opens a dialog listing the shops.
        checkout.findViewById<RadioGroup>(R.id.radioGroupDelivery).getChildAt(1).performClick()
        AppRun.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val shops = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.lvStore)
        // The dialog's list has to be laid out before a view holder exists at position 0.
        AppRun.layOut(shops)
        shops.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The first shop's address has to reach the screen before the totals are checked.
        AppRun.waitFor { checkout.findViewById<TextView>(R.id.txtStoreAddress).text.startsWith("Avenues Mall") }
        // Picking up in a shop costs no delivery.
        AppRun.waitFor { checkout.findViewById<TextView>(R.id.txtGrandTotal).text.toString() == "KWD 19.900" }
        // The stock check that the shop starts leaves the delivery time hidden.
        assertEquals(View.GONE, checkout.findViewById<View>(R.id.lnrDelivery).visibility)
        // With no saved address the add-address prompt stays, and the delivery charge row is hidden rather than free.
        assertEquals(View.GONE, checkout.findViewById<View>(R.id.lnrShippingCharges).visibility)
        // A pickup order asks for the collector's phone.
        checkout.findViewById<EditText>(R.id.edtMobile).setText("55555555")
        // The order model is read from the next intent without following it, then looked up in the
        // backend.
        val placed = shadowOf(placeOrder(checkout, payment = 0)).peekNextStartedActivity().getSerializableExtra("model") as OrderResponseModel
        val order = com.google.gson.JsonParser.parseString(AppRun.backend.orderOf(placed.order_id)).asJsonObject
        // The pickup order is stored with pickup_pickup, is_store_pickup 1 and zero shipping.
        assertEquals(listOf("pickup_pickup", "1", "0.000"),
            listOf(order["shipping_method"].asString, order["is_store_pickup"].asString, order["total"].asJsonObject["shipping"].asString))
    }

    @Test
    fun aValidCouponAndTheStoreCreditComeOffTheOrder() {
        val checkout = openCheckout()
        val coupon = checkout.findViewById<EditText>(R.id.edtCoupon)
        // An unknown code must bring up the invalid-coupon message, and nothing is applied.
        coupon.setText("NOPE")
        AppRun.click(checkout, R.id.btnApplyCoupon)
        AppRun.waitForMessage(checkout, checkout.getString(R.string.invalid_coupon_code))
        coupon.setText("WELCOME10")
        AppRun.click(checkout, R.id.btnApplyCoupon)
        // The remove button becoming visible is the sign that the coupon took.
        AppRun.waitFor { checkout.findViewById<View>(R.id.btnRemoveCoupon).visibility == View.VISIBLE }
        // Removing it asks first, in the strings' words; Cancel keeps it.
        AppRun.click(checkout, R.id.btnRemoveCoupon)
        val ask = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // The confirm dialog's texts come in order: the message, then the Cancel and Ok labels,
        // each from string resources.
        assertEquals(listOf(checkout.getString(R.string.cancel_coupon), checkout.getString(R.string.cancel), checkout.getString(R.string.ok)),
            AppRun.texts(ask.window!!.decorView))
        ask.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick()
        assertEquals(View.VISIBLE, checkout.findViewById<View>(R.id.btnRemoveCoupon).visibility)
        // Ok removes it, and the total is whole again; then it is applied once more.
        AppRun.click(checkout, R.id.btnRemoveCoupon)
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        AppRun.waitFor { checkout.findViewById<View>(R.id.btnApplyCoupon).visibility == View.VISIBLE }
        // Without the coupon the total is 19.900 plus 1.000 delivery.
        assertEquals("KWD 20.900", checkout.findViewById<TextView>(R.id.txtGrandTotal).text.toString())
        coupon.setText("WELCOME10")
        AppRun.click(checkout, R.id.btnApplyCoupon)
        AppRun.waitFor { checkout.findViewById<View>(R.id.btnRemoveCoupon).visibility == View.VISIBLE }
        AppRun.click(checkout, R.id.btnApplyStoreCredit)
        AppRun.waitFor { checkout.findViewById<View>(R.id.btnRemoveStoreCredit).visibility == View.VISIBLE }
        // 19.900 less 10% is 17.910, with 1.000 delivery 18.910, less 5.000 of credit.
        assertEquals("KWD 13.910", checkout.findViewById<TextView>(R.id.txtGrandTotal).text.toString())
        val order = (placeOrder(checkout, payment = 1).let { shadowOf(it).peekNextStartedActivity() }
            .getSerializableExtra("model") as OrderResponseModel).total
        // The placed order carries the same figures: 10% of 19.900 is 1.990, and the full 5.000 of
        // credit is used.
        assertEquals(listOf("1.990", "5.000", "13.910"), listOf(order.discount, order.store_credit, order.grandtotal))
    }
}
