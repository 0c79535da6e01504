package com.lorbelia.riva.Checkout

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.lorbelia.riva.Address.AddressData
import com.lorbelia.riva.Checkout.Model.CouponResponseModel
import com.lorbelia.riva.MyCart.StockResponseModel
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.GPSTracker
import com.lorbelia.riva.Util.Global
import com.mastercard.gateway.android.sdk.Gateway
import java.util.Locale

class CheckoutActivity : BaseActivity() {
    /**
     * A value of 0.0 keeps the COD charges row from being re-shown after coupon removal.
     */
    private var Cod_price = 0.0
    private var stockModel: StockResponseModel? = null
    private var is_address = false
    private var is_payment = false
    private var isWalletVisible = false
    private var strPayment = ""
    /**
     * Holds the user's chosen payment method while strPayment is temporarily set to "free".
     */
    private var strPaymentReusable = ""
    private var strCouponCode = ""
    private var specialPrice = 0.0
    private var gps: GPSTracker? = null
    /**
     * Request codes compared in onActivityResult. Request codes 9000 and 4000 are compared as
     * literals.
     */
    private var RESULT_CODE_ADDRESS = 1000
    private var RESULT_CODE_CANCELORDER = 2000
    private var globalClass: Global? = null

    /**
     * Applies a coupon or store-credit response. A status other than "200" only shows the
     * invalid-coupon message. An empty strCouponCode takes the coupon-removal branch. stockModel
     * must be non-null here.
     */
    private fun handleResponse(orderModel: CouponResponseModel) {
        dismissProgress()
        if (orderModel.status == "200") {
            findViewById<TextView>(R.id.txtCreditBalance).text = resources.getString(
                R.string.my_balance,
                AppController.getInstance().getPriceFormatted(orderModel.items.credit_new_balance.toString())
            )
            findViewById<TextView>(R.id.txtStoreAppliedCredit).text = resources.getString(
                R.string.credit_used,
                AppController.getInstance().getPriceFormatted(orderModel.items.credit_used.toString())
            )
            // Credit used is shown as a deduction, e.g. 5.000 is shown as "-" followed by the
            // formatted 5.000.
            findViewById<TextView>(R.id.txtStoreCredit).text =
                "-" + AppController.getInstance().getPriceFormatted(orderModel.items.credit_used.toString())

            if (strCouponCode != "") {
                findViewById<Button>(R.id.btnApplyCoupon).visibility = View.GONE
                findViewById<Button>(R.id.btnRemoveCoupon).visibility = View.VISIBLE
                findViewById<EditText>(R.id.edtCoupon).isEnabled = false

                stockModel!!.total.is_coupon_applied = "1"
                stockModel!!.total.coupon_code = strCouponCode
                stockModel!!.total.discount = orderModel.items.discount_amount.toString()
                stockModel!!.total.special_savings = orderModel.items.special_savings.toString()
                stockModel!!.total.order_value = orderModel.items.order_value.toString()

                findViewById<TextView>(R.id.txtOrderValue).text = AppController.getInstance().getPriceFormatted(orderModel.items.order_value.toString())
                findViewById<TextView>(R.id.txtGrandTotal).text = AppController.getInstance().getPriceFormatted(orderModel.items.grand_total.toString())

                // If special_savings is null or empty, specialPrice keeps its previous value. A
                // non-numeric string throws when parsed.
                if (!stockModel?.total?.special_savings.isNullOrEmpty()) {
                    specialPrice = stockModel?.total?.special_savings?.toDouble()!!
                }

                if (specialPrice > 0) {
                    findViewById<LinearLayout>(R.id.lnrSpecialLabel).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txtSpecial).text = "-" + AppController.getInstance().getPriceFormatted(specialPrice.toString())
                } else {
                    findViewById<LinearLayout>(R.id.lnrSpecialLabel).visibility = View.GONE
                }

                if (orderModel.items.discount_amount > 0) {
                    findViewById<LinearLayout>(R.id.lnrDiscountLabel).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txtDiscount).text = "-" + AppController.getInstance().getPriceFormatted(orderModel.items.discount_amount.toString())
                    findViewById<TextView>(R.id.txtDiscountLabel).text = (strCouponCode.uppercase(Locale.getDefault()) + " " + resources.getString(R.string.discount))
                } else {
                    findViewById<LinearLayout>(R.id.lnrDiscountLabel).visibility = View.GONE
                }

                if (orderModel.items.shipping_amount > 0) {
                    findViewById<TextView>(R.id.txtShippingCharges).text = AppController.getInstance().getPriceFormatted(orderModel.items.shipping_amount.toString())
                } else {
                    // A visible add-address prompt means no address is set yet. A zero shipping
                    // amount then hides the row instead of showing it as free.
                    if (findViewById<TextView>(R.id.txtAddAddress).visibility == View.VISIBLE) {
                        findViewById<LinearLayout>(R.id.lnrShippingCharges).visibility = View.GONE
                    } else {
                        findViewById<TextView>(R.id.txtShippingCharges).text = resources.getString(R.string.free)
                    }
                }

                findViewById<RadioGroup>(R.id.radioGroup).visibility = View.VISIBLE
                findViewById<TextView>(R.id.txtNoPayment).visibility = View.GONE

                if (stockModel!!.total.is_coupon_applied != null && stockModel!!.total.is_coupon_applied == "1") {
                    if (orderModel.items.grand_total <= 0) {
                        findViewById<RelativeLayout>(R.id.relStoreCredit).visibility = View.GONE
                        // strPaymentReusable is left untouched so the chosen method can be
                        // restored when the total rises above zero again.
                        strPayment = "free"
                        findViewById<RadioGroup>(R.id.radioGroup).visibility = View.GONE
                        findViewById<TextView>(R.id.txtNoPayment).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.lnrCodCharges).visibility = View.GONE
                        findViewById<TextView>(R.id.txtGrandTotal).text = AppController.getInstance().getPriceFormatted(orderModel.items.grand_total.toString())
                    } else {
                        strPayment = strPaymentReusable
                        findViewById<RadioGroup>(R.id.radioGroup).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.txtNoPayment).visibility = View.GONE
                        if (isWalletVisible) findViewById<RelativeLayout>(R.id.relStoreCredit).visibility = View.VISIBLE
                    }
                }

            } else {
                findViewById<EditText>(R.id.edtCoupon).setText("")
                // Undoes the "free" override after coupon removal by restoring the method the user
                // had picked.
                if (strPayment == "free") strPayment = strPaymentReusable

                // The COD charges row comes back only once an address is set and a nonzero COD
                // price is known.
                if (findViewById<TextView>(R.id.txtAddAddress).visibility == View.GONE && Cod_price != 0.0) {
                    findViewById<LinearLayout>(R.id.lnrCodCharges).visibility = View.VISIBLE
                }

                findViewById<Button>(R.id.btnApplyCoupon).visibility = View.VISIBLE
                findViewById<Button>(R.id.btnRemoveCoupon).visibility = View.GONE
                findViewById<RadioGroup>(R.id.radioGroup).visibility = View.VISIBLE
                findViewById<TextView>(R.id.txtNoPayment).visibility = View.GONE
                if (isWalletVisible) findViewById<RelativeLayout>(R.id.relStoreCredit).visibility = View.VISIBLE

                // Clears the coupon state in stockModel so later steps see no coupon applied.
                stockModel!!.total.is_coupon_applied = "0"
                stockModel!!.total.coupon_code = ""
                stockModel!!.total.discount = orderModel.items.discount_amount.toString()
                stockModel!!.total.special_savings = orderModel.items.special_savings.toString()
                stockModel!!.total.order_value = orderModel.items.order_value.toString()

                findViewById<EditText>(R.id.edtCoupon).isEnabled = true
                findViewById<Button>(R.id.btnApplyCoupon).text = resources.getString(R.string.apply)
                findViewById<TextView>(R.id.txtGrandTotal).text = AppController.getInstance().getPriceFormatted(orderModel.items.grand_total.toString())

                if (orderModel.items.discount_amount > 0) {
                    findViewById<TextView>(R.id.txtDiscount).text = "-" + AppController.getInstance().getPriceFormatted(orderModel.items.discount_amount.toString())
                    findViewById<LinearLayout>(R.id.lnrDiscountLabel).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txtDiscountLabel).text = (stockModel!!.total.coupon_code + " " + resources.getString(R.string.discount))
                } else {
                    findViewById<LinearLayout>(R.id.lnrDiscountLabel).visibility = View.GONE
                }

                if (orderModel.items.shipping_amount > 0) {
                    findViewById<TextView>(R.id.txtShippingCharges).text = AppController.getInstance().getPriceFormatted(orderModel.items.shipping_amount.toString())
                } else {
                    if (findViewById<TextView>(R.id.txtAddAddress).visibility == View.VISIBLE) {
                        findViewById<LinearLayout>(R.id.lnrShippingCharges).visibility = View.GONE
                    } else {
                        findViewById<TextView>(R.id.txtShippingCharges).text = resources.getString(R.string.free)
                    }
                }
            }

            // Recomputed after both branches so the special-savings row matches the values just
            // written into stockModel.
            if (!stockModel?.total?.special_savings.isNullOrEmpty()) {
                specialPrice = stockModel?.total?.special_savings?.toDouble()!!
            }

            if (specialPrice > 0) {
                findViewById<LinearLayout>(R.id.lnrSpecialLabel).visibility = View.VISIBLE
                findViewById<TextView>(R.id.txtSpecial).text = "-" + AppController.getInstance().getPriceFormatted(specialPrice.toString())
            } else {
                findViewById<LinearLayout>(R.id.lnrSpecialLabel).visibility = View.GONE
            }

            // Runs after either branch. When the total is zero or less, the payment choice is
            // replaced by "free". With a coupon, the coupon row stays visible so the coupon can be
            // removed and store credit is hidden. Without one, the credit row stays visible and
            // coupon entry is hidden.
            if (orderModel.items.grand_total <= 0) {
                strPayment = "free"
                findViewById<TextView>(R.id.txtGrandTotal).text = AppController.getInstance().getPriceFormatted(orderModel.items.grand_total.toString())
                findViewById<RadioGroup>(R.id.radioGroup).visibility = View.GONE
                findViewById<TextView>(R.id.txtNoPayment).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.lnrCodCharges).visibility = View.GONE

                if (strCouponCode != "") {
                    findViewById<RelativeLayout>(R.id.lnrApplyCoupon).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.relStoreCredit).visibility = View.GONE
                } else {
                    findViewById<RelativeLayout>(R.id.lnrApplyCoupon).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.relStoreCredit).visibility = View.VISIBLE
                }
            }

            // The server message is shown only when one is present.
            orderModel.message?.let { Global.showSnackbar(findViewById<RelativeLayout>(R.id.relMain), it) }

        } else {
            Global.showSnackbar(findViewById<RelativeLayout>(R.id.relMain), resources.getString(R.string.invalid_coupon_code))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The 3-D Secure result is offered to the gateway first. When it consumes the result, no
        // other request code is checked.
        if (Gateway.handle3DSecureResult(requestCode, resultCode, data, ThreeDSecureCallback())) {
            // Handled by the mastercard gateway sdk
            return
        }
        // Request 9000 is handled whatever the resultCode, as long as a "model" extra is present.
        // The "shipping" extra must also be present, or the cast throws.
        if (requestCode == 9000 && data != null && data.hasExtra("model")) {
            stockModel!!.shipping_address = data.getSerializableExtra("model") as AddressData.Data.ShippingAddressList.ShippingAddres
            val shippingMethod = data.getSerializableExtra("shipping") as StockResponseModel.ShippingMethod
            // Inserts at index 0 so the newly returned method comes first. Earlier entries stay in
            // the list.
            stockModel!!.shipping_method.add(0, shippingMethod)
            findViewById<TextView>(R.id.txtShippingAddress).text = globalClass!!.getShippingAddress(stockModel!!.shipping_address)
            findViewById<TextView>(R.id.txtAddAddress).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.lnrAddress).visibility = View.VISIBLE
            is_address = true
            is_payment = true
            // Stock is checked again against the newly chosen address id.
            checkStock(stockModel!!.shipping_address.customer_address_id)
        } else if (resultCode == RESULT_OK) {
            if (requestCode == RESULT_CODE_ADDRESS) {
                // On RESULT_OK for the address request, data must be non-null and carry both
                // extras.
                stockModel!!.shipping_address = data!!.getSerializableExtra("model") as AddressData.Data.ShippingAddressList.ShippingAddres
                val shippingMethod = data.getSerializableExtra("shipping") as StockResponseModel.ShippingMethod
                stockModel!!.shipping_method.add(0, shippingMethod)
                findViewById<TextView>(R.id.txtShippingAddress).text = globalClass!!.getShippingAddress(stockModel!!.shipping_address)
                findViewById<TextView>(R.id.txtAddAddress).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.lnrAddress).visibility = View.VISIBLE
                is_address = true
                is_payment = true
                checkStock(stockModel!!.shipping_address.customer_address_id)
            }
            // Cancellation runs only when the returning screen reported RESULT_OK.
            if (requestCode == RESULT_CODE_CANCELORDER) {
                cancelOrder()
            }
        }

        // Request 4000 recreates the tracker whatever the resultCode.
        if (requestCode == 4000) {
            gps = GPSTracker(this)
        }
    }
}
