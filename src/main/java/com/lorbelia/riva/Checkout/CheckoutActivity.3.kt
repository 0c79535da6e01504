package com.lorbelia.riva.Checkout

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import com.lorbelia.riva.MyAccount.ApplyCreditResponseModel
import com.lorbelia.riva.MyCart.StockRequestModel
import com.lorbelia.riva.MyCart.StockResponseModel
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.Global
import kotlinx.android.synthetic.main.activity_checkout.*

class CheckoutActivity : BaseActivity() {
    private var modelStockRequest: StockRequestModel? = null

    private var stockModel: StockResponseModel? = null

    private var strStoreID: String = ""
    private var strShpngCode: String = ""
    private var strPayment: String = ""
    private var strPaymentReusable: String = ""

    private var store_change: Boolean = false
    private var Cod_price: Double = 0.0
    private var specialPrice: Double = 0.0
    private var isWalletVisible: Boolean = false
    private var isWalletApplied: Boolean = false
    private var creditAmount: String = ""

    // Updates the totals and payment options after store credit was applied or removed
    private fun handleCreditResponse(applyCreditResponseModel: ApplyCreditResponseModel) {
        dismissProgress()
        if (applyCreditResponseModel.status == 200) {
            // Removal path. The flag flips only here, after the server confirms, so a failed call
            // leaves the old state.
            if (isWalletApplied) {
                lnrStoreCredit.visibility = View.GONE
                btnApplyStoreCredit.visibility = View.VISIBLE
                btnRemoveStoreCredit.visibility = View.GONE
                isWalletApplied = false


                txtCreditBalance.text = resources.getString(R.string.my_balance, AppController.instance.getPriceFormatted(applyCreditResponseModel.credit_new_balance.toString()))
                txtStoreAppliedCredit.text = resources.getString(R.string.credit_used, AppController.instance.getPriceFormatted(applyCreditResponseModel.credit_used.toString()))

                txtGrandTotal.text = AppController.instance.getPriceFormatted(applyCreditResponseModel.grand_total.toString())
                txtOrderValue.text = AppController.instance.getPriceFormatted(stockModel!!.total.order_value)
                // specialPrice is kept from earlier renders when special_savings is null or empty.
                if (!stockModel?.total?.special_savings.isNullOrEmpty()){
                    specialPrice = stockModel?.total?.special_savings?.toDouble() as Double
                }
                if (specialPrice > 0){
                    lnrSpecialLabel.visibility = View.VISIBLE
                    txtSpecial.text = "-"+AppController.instance.getPriceFormatted(specialPrice.toString())
                }else{
                    lnrSpecialLabel.visibility = View.GONE
                }
                // Without credit applied, the coupon row is always offered again.
                lnrApplyCoupon.visibility = View.VISIBLE
                creditAmount=""

                // The COD charges row returns only once an address exists and COD has a nonzero
                // price; it was hidden when the total hit zero.
                if (txtAddAddress.visibility == View.GONE && Cod_price != 0.0){
                    lnrCodCharges.visibility = View.VISIBLE
                }
            } else {
                lnrStoreCredit.visibility = View.VISIBLE
                txtStoreCredit.text =
                    "- " + AppController.instance.getPriceFormatted(applyCreditResponseModel.credit_used.toString())

                // Kept as the text of credit_used, e.g. 25.0 gives "25.0".
                creditAmount = applyCreditResponseModel.credit_used.toString()
                btnApplyStoreCredit.visibility = View.GONE
                btnRemoveStoreCredit.visibility = View.VISIBLE

                txtCreditBalance.text = resources.getString(R.string.my_balance, AppController.instance.getPriceFormatted(applyCreditResponseModel.credit_new_balance.toString()))
                txtStoreAppliedCredit.text = resources.getString(R.string.credit_used, AppController.instance.getPriceFormatted(applyCreditResponseModel.credit_used.toString()))


                isWalletApplied = true
                if (!stockModel?.total?.special_savings.isNullOrEmpty()){
                    specialPrice = stockModel?.total?.special_savings?.toDouble() as Double
                }
                if (specialPrice > 0){
                    lnrSpecialLabel.visibility = View.VISIBLE
                    txtSpecial.text = "-"+AppController.instance.getPriceFormatted(specialPrice.toString())
                }else{
                    lnrSpecialLabel.visibility = View.GONE
                }
                txtGrandTotal.text = AppController.instance.getPriceFormatted(applyCreditResponseModel.grand_total.toString())
                txtOrderValue.text = AppController.instance.getPriceFormatted(stockModel!!.total.order_value)
                // A fully covered order hides the coupon row, but only when the coupon flag is
                // present and not "1". An applied coupon stays visible so it can still be seen.
                if (applyCreditResponseModel.grand_total == 0.0) {
                    if (stockModel!!.total.is_coupon_applied != null && stockModel!!.total.is_coupon_applied != "1") {
                        lnrApplyCoupon.visibility = View.GONE
                    }
                } else {
                    lnrApplyCoupon.visibility = View.VISIBLE


                }

            }
            // A zero or negative total needs no payment method. strPayment becomes "free" and the
            // choices are hidden; otherwise the saved choice in strPaymentReusable is restored.
            if (applyCreditResponseModel.grand_total <= 0) {
                strPayment = "free"
                radioGroup.visibility = View.GONE
                txtNoPayment.visibility = View.VISIBLE

                lnrCodCharges.visibility = View.GONE
                txtGrandTotal.text = AppController.instance.getPriceFormatted(applyCreditResponseModel.grand_total.toString())

            } else {
                strPayment = strPaymentReusable
                radioGroup.visibility = View.VISIBLE
                txtNoPayment.visibility = View.GONE
            }

        }

    }

    // The wallet flag and views are left as they were, so the user can retry the same action.
    private fun handleCreditError(error: Throwable) {
        dismissProgress()
        Global.showErrorSnackbar(relMain)
    }

    // Renders the Store Credit Wallet
    private fun setStoreCreditWalletData() {
        try {
            if (stockModel != null) {
                if (stockModel!!.total != null) {
                    if (stockModel!!.total.store_credit != null) {
                        if (stockModel!!.total.store_credit.total_balance!! > 0.0) {
                            isWalletVisible = true
                            txtCreditBalance.text = resources.getString(R.string.my_balance, AppController.instance.getPriceFormatted(stockModel!!.total.store_credit.new_balance.toString()))
                            txtStoreAppliedCredit.text = resources.getString(R.string.credit_used, AppController.instance.getPriceFormatted(stockModel!!.total.store_credit.credit_used.toString()))

                            // Credit already applied on the server starts in the applied state,
                            // with the remove button shown.
                            if (stockModel!!.total.store_credit.credit_used != null && stockModel!!.total.store_credit.credit_used!! > 0.0) {
                                lnrStoreCredit.visibility = View.VISIBLE
                                btnApplyStoreCredit.visibility = View.GONE
                                btnRemoveStoreCredit.visibility = View.VISIBLE
                                txtStoreCredit.text =
                                    "- " + AppController.instance.getPriceFormatted(stockModel!!.total.store_credit.credit_used.toString())

                                creditAmount = stockModel!!.total.store_credit.credit_used.toString()
                            } else {
                                lnrStoreCredit.visibility = View.GONE
                                btnApplyStoreCredit.visibility = View.VISIBLE
                                btnRemoveStoreCredit.visibility = View.GONE
                            }
                        } else {
                            relStoreCredit.visibility = View.GONE
                            isWalletVisible = false
                        }
                    } else {
                        relStoreCredit.visibility = View.GONE
                        isWalletVisible = false
                    }
                } else {
                    relStoreCredit.visibility = View.GONE
                    isWalletVisible = false
                }
            } else {
                relStoreCredit.visibility = View.GONE
                isWalletVisible = false
            }
        } catch (e: java.lang.Exception) {
            relStoreCredit.visibility = View.GONE
            isWalletVisible = false
        }
        // The listeners are set even when the wallet is hidden. Each sets the flag to the current
        // state before the request, which handleCreditResponse reads to pick its branch.
        btnApplyStoreCredit.setOnClickListener {
            isWalletApplied = false
            applyCredit("0")
        }
        btnRemoveStoreCredit.setOnClickListener {
            isWalletApplied = true
            applyCredit("1")
        }

    }

    // Shows the home delivery / store pickup options when store pickup is enabled
    private fun getStores() {
        // When store pickup is off, the delivery choice row is hidden and no buttons are added.
        if (stockModel!!.storepickup_enabled) {
            lnrDeliveryOption.visibility = View.VISIBLE

            // One params object is shared by both buttons, so both get the same top margin.
            val RadioButtonParams = RadioGroup.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            RadioButtonParams.setMargins(
                0,
                resources.getDimensionPixelSize(R.dimen.five_dp),
                0,
                0
            )
            val color = Color.parseColor("#141414")
            val radioButton1 = RadioButton(this)
            radioButton1.text = resources.getString(R.string.deliver_home)
            radioButton1.setTextColor(Color.parseColor("#141414"))
            // Home delivery is the default choice.
            radioButton1.isChecked = true
            radioButton1.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimension(R.dimen.SubTitleTextSize)
            )
            radioButton1.layoutParams = RadioButtonParams
            // buttonTintList needs API 21, so older devices keep the default button color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                radioButton1.buttonTintList = ColorStateList.valueOf(color)
            }


            val radioButton2 = RadioButton(this)
            radioButton2.text = resources.getString(R.string.pick_store)
            radioButton2.setTextColor(Color.parseColor("#141414"))
            radioButton2.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimension(R.dimen.SubTitleTextSize)
            )
            radioButton2.layoutParams = RadioButtonParams
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                radioButton2.buttonTintList = ColorStateList.valueOf(color)
            }
            // Fixed ids 0 and 1 let the group's checked id tell home delivery from store pickup.
            radioButton1.id = 0
            radioButton2.id = 1
            radioGroupDelivery.addView(radioButton1)
            radioGroupDelivery.addView(radioButton2)
            // Going back to home delivery clears the chosen store. It uses the first shipping
            // method and re-checks stock for the shipping address.
            radioButton1.setOnClickListener {
                lnrStoreLayout.visibility = View.GONE
                modelStockRequest!!.pickup_store_id = ""
                strStoreID = ""
                strShpngCode = stockModel!!.shipping_method[0].code
                checkStock(stockModel!!.shipping_address.customer_address_id)

            }
            radioButton2.setOnClickListener {
                // The store list opens only when store_list is not null. store_change is reset for
                // the new selection.
                stockModel!!.store_list?.let { it1 -> showStores(it1) }
                store_change = false
            }
        } else {
            lnrDeliveryOption.visibility = View.GONE
        }
    }

}
