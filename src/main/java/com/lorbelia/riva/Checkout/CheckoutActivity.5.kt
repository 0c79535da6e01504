package com.lorbelia.riva.Checkout

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.lorbelia.riva.MyCart.StockResponseModel
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.SharedPreferencesManager
import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.huawei.hms.analytics.HiAnalytics
import com.huawei.hms.api.HuaweiApiAvailability
import java.util.ArrayList

class CheckoutActivity : BaseActivity() {

    /**
     * This must be set before setTotal runs, because every access uses !!.
     */
    private var stockModel: StockResponseModel? = null

    private var strPayment = ""
    /**
     * This holds the user's chosen payment method, so strPayment can be switched to "free" and
     * back.
     */
    private var strPaymentReusable = ""

    private var Cod_price = 0.0
    private var specialPrice = 0.0
    private var tax = 0.0
    private var is_address = false
    private var is_payment = false

    // Fills the order totals, coupon, shipping, COD, discount, VAT and payment
    // sections of the screen and sends the checkout analytics events.
    private fun setTotal() {
        // A null flag or any value other than "1" shows the apply button and an editable coupon
        // field.
        if (stockModel!!.total.is_coupon_applied != null) {
            if (stockModel!!.total.is_coupon_applied == "1") {
                findViewById<EditText>(R.id.edtCoupon).setText(stockModel!!.total.coupon_code)
                findViewById<EditText>(R.id.edtCoupon).setEnabled(false)
                findViewById<Button>(R.id.btnApplyCoupon).setText(resources.getString(R.string.remove))
                findViewById<Button>(R.id.btnApplyCoupon).visibility = View.GONE
                findViewById<Button>(R.id.btnRemoveCoupon).visibility = View.VISIBLE
            } else {
                findViewById<EditText>(R.id.edtCoupon).setEnabled(true)
                findViewById<Button>(R.id.btnApplyCoupon).setText(resources.getString(R.string.apply))
                findViewById<Button>(R.id.btnApplyCoupon).visibility = View.VISIBLE
                findViewById<Button>(R.id.btnRemoveCoupon).visibility = View.GONE
            }
        } else {
            findViewById<EditText>(R.id.edtCoupon).setEnabled(true)
            findViewById<Button>(R.id.btnApplyCoupon).setText(resources.getString(R.string.apply))
            findViewById<Button>(R.id.btnApplyCoupon).visibility = View.VISIBLE
            findViewById<Button>(R.id.btnRemoveCoupon).visibility = View.GONE
        }

        // Each subtotal string must parse as a number. Example: "4.500" and "2.250" sum to 6.75.
        var itemsTotal = 0.0
        if (stockModel!!.items.size > 0) {
            for (index in stockModel!!.items.indices) {
                itemsTotal += stockModel!!.items[index].subtotal!!.toDouble()
            }
        }
        findViewById<TextView>(R.id.txtSubtotal).text = AppController.getInstance().getPriceFormatted(itemsTotal.toString())
        findViewById<TextView>(R.id.txtOrderValue).text = AppController.getInstance().getPriceFormatted(stockModel!!.total.order_value!!)

        if (!stockModel?.total?.special_savings.isNullOrEmpty()) {
            // When special_savings is null or empty, specialPrice keeps the value from the
            // previous call instead of returning to 0.
            specialPrice = stockModel?.total?.special_savings?.toDouble() as Double
        }
        if (specialPrice > 0) {
            findViewById<LinearLayout>(R.id.lnrSpecialLabel).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtSpecial).text = "-" + AppController.getInstance().getPriceFormatted(specialPrice.toString())
        } else{
            findViewById<LinearLayout>(R.id.lnrSpecialLabel).visibility = View.GONE
        }
        // get(0) requires at least one shipping method and throws on an empty list.
        val shippingPrice = if (!stockModel!!.shipping_method.get(0).shipping_price.isNullOrEmpty()
                && stockModel!!.shipping_method.get(0).shipping_price!!.toDouble() > 0) {
            findViewById<TextView>(R.id.txtShippingCharges).text = AppController.getInstance().getPriceFormatted(stockModel!!.shipping_method.get(0).shipping_price.toString())
            stockModel!!.shipping_method.get(0).shipping_price!!.toDouble()
        } else {
            // While the add-address prompt is visible, the shipping row is hidden rather than
            // shown as free.
            if (findViewById<TextView>(R.id.txtAddAddress).visibility == View.VISIBLE) {
                findViewById<LinearLayout>(R.id.lnrShippingCharges).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.txtShippingCharges).text = resources.getString(R.string.free)
            }
            0.0
        }
        // The COD row appears only once an address is chosen and Cod_price is non-zero. Otherwise
        // its text is reset to a formatted zero.
        if (findViewById<TextView>(R.id.txtAddAddress).visibility == View.GONE && Cod_price != 0.0) {
            findViewById<LinearLayout>(R.id.lnrCodCharges).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtCodCharges).text = AppController.getInstance().getPriceFormatted(Cod_price.toString())
        } else {
            findViewById<LinearLayout>(R.id.lnrCodCharges).visibility = View.GONE
            findViewById<TextView>(R.id.txtCodCharges).text = AppController.getInstance().getPriceFormatted("0.000")
        }

        var deductions = if (!stockModel!!.total.discount.isNullOrEmpty()
                && stockModel!!.total.discount!!.toDouble() > 0) {
            val discount = stockModel!!.total.discount!!.toDouble()
            findViewById<TextView>(R.id.txtDiscount).text = "-" + AppController.getInstance().getPriceFormatted(stockModel!!.total.discount.toString())
            // A discount above zero requires coupon_code to be non-null, or !! throws.
            findViewById<TextView>(R.id.txtDiscountLabel).text = stockModel!!.total.coupon_code!!.toUpperCase() + " " + resources.getString(R.string.discount)
            findViewById<LinearLayout>(R.id.lnrDiscountLabel).visibility = View.VISIBLE
            discount
        } else {
            findViewById<LinearLayout>(R.id.lnrDiscountLabel).visibility = View.GONE
            0.0
        }

        if (!stockModel!!.total.tax.isNullOrEmpty() && stockModel!!.total.tax!!.toDouble() > 0) {
            findViewById<TextView>(R.id.txtVat).text = AppController.getInstance().getPriceFormatted(stockModel!!.total.tax!!)
            // tax is a member and is only written here, so a later response with no tax or zero
            // tax keeps the earlier tax in the totals below.
            tax = stockModel!!.total.tax!!.toDouble()
            findViewById<LinearLayout>(R.id.lnrVat).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.lnrVat).visibility = View.GONE
        }
        if (findViewById<TextView>(R.id.txtAddAddress).visibility == View.GONE && stockModel!!.checkout_message != null && stockModel!!.checkout_message!!.length != 0 && stockModel!!.checkout_message!! != "") {
            findViewById<TextView>(R.id.txtFreeShipping).text = stockModel!!.checkout_message
            findViewById<LinearLayout>(R.id.lnrFreeShipping).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.lnrFreeShipping).visibility = View.GONE
        }

        // Store credit used is added after the coupon discount, so deductions is discount plus
        // credit. Example: discount 2 and credit 9.5 give 11.5.
        deductions += stockModel!!.total.store_credit.credit_used!!
        findViewById<TextView>(R.id.txtGrandTotal).text = AppController.getInstance().getPriceFormatted(stockModel!!.total.grandtotal!!.toString())

        // The coupon box is hidden only when the total, COD included, is exactly zero and no
        // coupon is applied. A total below zero leaves it unchanged.
        if (tax + (shippingPrice + itemsTotal) + Cod_price - deductions == 0.0) {
            if (stockModel!!.total.is_coupon_applied == "0") {
                findViewById<RelativeLayout>(R.id.lnrApplyCoupon).visibility = View.GONE
            }
        }

        findViewById<RadioGroup>(R.id.radioGroup).visibility = View.VISIBLE
        findViewById<TextView>(R.id.txtNoPayment).visibility = View.GONE
        // The free-payment check leaves out Cod_price, while the coupon check above counts it.
        // Example: tax 0.5, shipping 1, items 10, credit and discount 11.5 gives 0, so strPayment
        // becomes "free" even when a COD charge is shown.
        if (tax + (shippingPrice + itemsTotal) - deductions <= 0) {
            strPayment = "free"
            findViewById<RadioGroup>(R.id.radioGroup).visibility = View.GONE
            findViewById<TextView>(R.id.txtNoPayment).visibility = View.VISIBLE
            if (stockModel!!.total.store_credit.credit_used!! > 0) {
                findViewById<RelativeLayout>(R.id.relStoreCredit).visibility = View.VISIBLE
            } else {
                findViewById<RelativeLayout>(R.id.relStoreCredit).visibility = View.GONE
            }
        } else {
            // Restores the method saved in strPaymentReusable, so a total that rises above zero
            // again undoes an earlier "free".
            strPayment = strPaymentReusable
            findViewById<RadioGroup>(R.id.radioGroup).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtNoPayment).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.lnrApplyCoupon).visibility = View.VISIBLE
            if (stockModel!!.total.store_credit.total_balance!! > 0) {
                findViewById<RelativeLayout>(R.id.relStoreCredit).visibility = View.VISIBLE
            } else {
                findViewById<RelativeLayout>(R.id.relStoreCredit).visibility = View.GONE
            }
        }

        // is_payment is only ever set to true here, never reset by this method.
        if (findViewById<RadioGroup>(R.id.radioGroup).checkedRadioButtonId != -1) {
            is_payment = true
        }

        // This only reveals the rows. A false is_address leaves them as they were.
        if(is_address) {
            findViewById<LinearLayout>(R.id.lnrShippingCharges).setVisibility(View.VISIBLE)
            findViewById<LinearLayout>(R.id.relGrandTotal).setVisibility(View.VISIBLE)
            findViewById<LinearLayout>(R.id.linTotal).setVisibility(View.VISIBLE)
        }

        // The Firebase item entries use this stored currency, defaulting to "KWD". ISOCode is sent
        // to Facebook and Huawei instead.
        val currency = SharedPreferencesManager.getString(this, "currency", "KWD")
        val ISOCode = AppController.getInstance().isoCode3

        //facebook checkout tracker
        val fb_Content_Id = com.facebook.appevents.AppEventsLogger.newLogger(this)
        val fb_params = Bundle()
        fb_params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, stockModel!!.quote_id)
        fb_params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "Checkout")
        fb_params.putString("Email", SharedPreferencesManager.getString(this, "email_id", ""))
        fb_params.putString("First name", SharedPreferencesManager.getString(this, "first_name", ""))
        fb_params.putString("Last name", SharedPreferencesManager.getString(this, "last_name", ""))
        fb_params.putString((AppEventsConstants.EVENT_PARAM_CURRENCY), ISOCode)
        fb_params.putString("fb_num_items", stockModel!!.items.size.toString())
        fb_params.putString("fb_payment_info_available", "0")
        // The logged value is shipping plus item subtotals, without tax, COD or deductions.
        // Example: 1 + 10 logs 11.
        fb_Content_Id.logEvent("fb_mobile_initiated_checkout", shippingPrice + itemsTotal, fb_params)

        // Only the analytics below are guarded. A bad number or null earlier in this method still
        // throws out of setTotal.
        try {
            // This is the same sum as itemsTotal, computed again inside the try.
            var sub_total = 0.0
            if (stockModel?.items!!.size > 0) {
                var i = 0
                while (i < stockModel?.items!!.size) {
                    sub_total = sub_total + stockModel?.items!!.get(i).subtotal!!.toDouble()
                    i++
                }
            }

            var huaweiBundle = Bundle()
            var bundle= Bundle()
            if (stockModel!!.items != null){
                if (stockModel?.items!!.size > 0) {
                    val items = ArrayList<Bundle>()
                    var i = 0
                    while (i < stockModel?.items!!.size) {
                        val params = Bundle()
                        params.putString(FirebaseAnalytics.Param.ITEM_ID, stockModel?.items!!.get(i).entity_id)
                        params.putString(FirebaseAnalytics.Param.ITEM_NAME, stockModel?.items!!.get(i).name)
                        params.putDouble(FirebaseAnalytics.Param.PRICE,stockModel?.items!!.get(i).final_price!!.toDouble())
                        params.putString(FirebaseAnalytics.Param.CURRENCY, currency)
                        params.putLong(FirebaseAnalytics.Param.QUANTITY, stockModel?.items!!.get(i).quantity.toLong())
                        items.add(params)

                        // The same items list is put again on every pass, and both bundles share
                        // that one list. After the loop each holds every item.
                        bundle.putParcelableArrayList(FirebaseAnalytics.Param.ITEMS, items)
                        huaweiBundle.putParcelableArrayList(FirebaseAnalytics.Param.ITEMS, items)
                        i++
                    }
                }
                // A result of 0 means Huawei Mobile Services are usable. Exactly one of
                // HiAnalytics or Firebase receives the event.
                if (HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(this) == 0) {
                    val mAnalyticsInstance = HiAnalytics.getInstance(this)
                    // The backslash keeps "$Revenue" as a literal key rather than a Kotlin string
                    // template.
                    huaweiBundle.putDouble("\$Revenue", sub_total)    //No I18N
                    huaweiBundle.putString("\$TransactionId", stockModel?.quote_id)    //NO I18N
                    huaweiBundle.putString("\$CurrName", ISOCode)
                    huaweiBundle.putString("Email", SharedPreferencesManager.getString(this, "email_id", ""))
                    huaweiBundle.putString("First_Name", SharedPreferencesManager.getString(this, "first_name", ""))
                    huaweiBundle.putString("Last_Name", SharedPreferencesManager.getString(this, "last_name", ""))
                    huaweiBundle.putString("Grand_Total", (shippingPrice + itemsTotal).toString())
                    mAnalyticsInstance.onEvent("\$StartCheckout", huaweiBundle)
                } else {
                    val mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
                    bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, stockModel?.quote_id)
                    bundle.putDouble(FirebaseAnalytics.Param.VALUE, sub_total)
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Checkout")
                    bundle.putString("Email", SharedPreferencesManager.getString(this, "email_id", ""))
                    bundle.putString("First_Name", SharedPreferencesManager.getString(this, "first_name", ""))
                    bundle.putString("Last_Name", SharedPreferencesManager.getString(this, "last_name", ""))
                    bundle.putString("Grand_Total", (shippingPrice + itemsTotal).toString())
                    mFirebaseAnalytics.logEvent("checkout_progress", bundle)

                }
            } else {
                if (HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(this) == 0) {
                    val mAnalyticsInstance = HiAnalytics.getInstance(this)
                    var params = Bundle()
                    params.putDouble("\$Revenue", sub_total)    //No I18N
                    params.putString("\$TransactionId", stockModel?.quote_id)    //NO I18N
                    params.putString("\$CurrName", ISOCode)
                    params.putString("Email", SharedPreferencesManager.getString(this, "email_id", ""))
                    params.putString("First_Name", SharedPreferencesManager.getString(this, "first_name", ""))
                    params.putString("Last_Name", SharedPreferencesManager.getString(this, "last_name", ""))
                    params.putString("Grand_Total", (shippingPrice + itemsTotal).toString())
                    mAnalyticsInstance.onEvent("\$StartCheckout", params)
                } else {
                    val mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
                    val params = Bundle()
                    params.putString(FirebaseAnalytics.Param.CURRENCY, currency)
                    params.putString(FirebaseAnalytics.Param.TRANSACTION_ID, stockModel?.quote_id)
                    params.putDouble(FirebaseAnalytics.Param.PRICE, 0.0)
                    params.putDouble(FirebaseAnalytics.Param.VALUE, sub_total)
                    params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Checkout")
                    params.putString("Email", SharedPreferencesManager.getString(this, "email_id", ""))
                    params.putString("First_Name", SharedPreferencesManager.getString(this, "first_name", ""))
                    params.putString("Last_Name", SharedPreferencesManager.getString(this, "last_name", ""))
                    params.putString("Grand_Total", (shippingPrice + itemsTotal).toString())
                    mFirebaseAnalytics.logEvent("checkout_progress", params)
                }
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

}
