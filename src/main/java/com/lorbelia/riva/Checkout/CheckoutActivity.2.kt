package com.lorbelia.riva.Checkout

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lorbelia.riva.Address.AddressListActivity
import com.lorbelia.riva.MyAccount.RemoveStoreCreditRequestModel
import com.lorbelia.riva.MyCart.StockResponseModel
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.RequestInterface
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class CheckoutActivity : BaseActivity() {

    private var globalClass: Global? = null
    private var mCompositeDisposable: CompositeDisposable? = null
    private var strUserId = ""
    var strPayment = ""
    var strPaymentReusable = ""
    private var strCouponCode = ""
    private var RESULT_CODE_ADDRESS = 1000
    private var strStoreID = ""
    private var store_change = false

    private var strDeliveryTime = ""
    private var strShpngCode = ""
    private var strMobile = ""
    private var stockModel: StockResponseModel? = null
    private var Cod_price = 0.0
    private var isFromMasterCard = false
    private var is_payment = false
    private var arrListDelivery: ArrayList<String>? = null

    private fun setOnCLickListener() {
        (findViewById<View>(R.id.imgClose) as ImageView)
            .setOnClickListener { strCouponCode = ""; applyCoupon() }
        (findViewById<View>(R.id.txtSelectStore) as TextView).setOnClickListener {
            // The store picker opens only when a store list exists and store pickup is enabled.
            if (stockModel!!.store_list != null && stockModel!!.storepickup_enabled) {
                store_change = true
                showStores(stockModel!!.store_list)
            }
        }
        (findViewById<View>(R.id.txtDeliveryTime) as TextView).setOnClickListener {
            showDeliveryTiming()
        }
        (findViewById<View>(R.id.btnDelvryMethodChange) as TextView).setOnClickListener {
            // The current address id is passed so the list can show which one is selected; the
            // result returns under RESULT_CODE_ADDRESS.
            val instance = Intent(this, AddressListActivity::class.java)
            instance.putExtra("from", "checkout")
            instance.putExtra(
                "selected_address_id",
                stockModel!!.shipping_address.customer_address_id
            )
            startActivityForResult(instance, RESULT_CODE_ADDRESS)
        }
        (findViewById<View>(R.id.imgLoc) as ImageView).setOnClickListener {
            checkLocationPermission()
        }
        (findViewById<View>(R.id.btnPlaceorder) as Button).setOnClickListener {
            // The mobile number is read on each tap, so edits made after opening the screen are
            // used.
            strMobile = (findViewById<View>(R.id.edtMobile) as EditText).text.toString()
            // A shipping method must be chosen before any other check runs.
            if (strShpngCode.isEmpty()) {
                Global.showSnackbar(
                    findViewById<View>(R.id.relMain) as RelativeLayout,
                    resources.getString(R.string.please_shipping)
                )
            } else if ((findViewById<View>(R.id.edtCivilID) as EditText).visibility == View.VISIBLE
                && AppController.getInstance().storeCodeEng == "ksa_en"
            ) {
                // When the civil ID field is shown in the ksa_en store, it is checked first; the
                // remaining checks repeat the ones used for every other store.
                if ((findViewById<View>(R.id.edtCivilID) as EditText).text.toString().isEmpty()) {
                    Global.showSnackbar(
                        findViewById<View>(R.id.relMain) as RelativeLayout,
                        resources.getString(R.string.please_enter_civil_id)
                    )
                } else if (strPayment.isEmpty()) {
                    Global.showSnackbar(
                        findViewById<View>(R.id.relMain) as RelativeLayout,
                        resources.getString(R.string.error_payment)
                    )
                } else if (strShpngCode == "tablerate_bestway" && stockModel!!.shipping_address.customer_address_id.isNullOrEmpty()) {
                    Global.showSnackbar(
                        findViewById<View>(R.id.relMain) as RelativeLayout,
                        resources.getString(R.string.error_address)
                    )
                } else if (strStoreID.isNotEmpty() && (strMobile.isEmpty())) {
                    Global.showSnackbar(
                        findViewById<View>(R.id.relMain) as RelativeLayout,
                        resources.getString(R.string.please_enter_phone)
                    )
                } else if (!(findViewById<View>(R.id.ckhWhatsapp) as CheckBox).isChecked) {
                    Global.showSnackbar(
                        findViewById<View>(R.id.relMain) as RelativeLayout,
                        getString(R.string.whatsapp_condition_error)
                    )
                } else {
                    if (isFromMasterCard) {
                        createOrder()
                    } else {
                        createOrder()
                    }
                }
            } else if (strPayment.isEmpty()) {
                Global.showSnackbar(
                    findViewById<View>(R.id.relMain) as RelativeLayout,
                    resources.getString(R.string.error_payment)
                )
            } else if (strShpngCode == "tablerate_bestway" && stockModel!!.shipping_address.customer_address_id.isNullOrEmpty()) {
                Global.showSnackbar(
                    findViewById<View>(R.id.relMain) as RelativeLayout,
                    resources.getString(R.string.error_address)
                )
            } else if (strStoreID.isNotEmpty() && (strMobile.isEmpty())) {
                Global.showSnackbar(
                    findViewById<View>(R.id.relMain) as RelativeLayout,
                    resources.getString(R.string.please_enter_phone)
                )

            } else if (!(findViewById<View>(R.id.ckhWhatsapp) as CheckBox).isChecked) {

                Global.showSnackbar(
                    findViewById<View>(R.id.relMain) as RelativeLayout,
                    getString(R.string.whatsapp_condition_error)
                )

            } else {
                if (isFromMasterCard) {
                    createOrder()
                } else {
                    createOrder()
                }
            }
        }

        (findViewById<View>(R.id.edtCivilID) as EditText).setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus && (findViewById<View>(R.id.edtCivilID) as EditText).text.toString()
                    .isNotEmpty()
            )
                // Leaving the civil ID field with text in it re-runs checkStock for the current
                // address.
                checkStock((stockModel!!.shipping_address.customer_address_id))
        }
    }

    private fun setupPayment() {
        (findViewById<View>(R.id.radioGroup) as RadioGroup).removeAllViews()
        // A rebuilt list starts with nothing chosen, so the old method and COD price are cleared
        // and ordering stays disabled until a method is picked.
        strPayment = ""
        Cod_price = 0.0
        strPaymentReusable = ""
        (findViewById<View>(R.id.btnPlaceorder) as Button).setEnabled(false)
        (findViewById<View>(R.id.btnPlaceorder) as Button).setBackground(resources.getDrawable(R.drawable.btn_disable_border))
        val payLength: Int = stockModel!!.payment_methods.size
        // With no payment methods the group stays empty and the place-order button stays disabled.
        if (payLength > 0) {
            for (i in 0 until payLength) {

                val rdbtn = RadioButton(this)
                rdbtn.text = (stockModel!!.payment_methods[i].title)

                rdbtn.setTextColor(Color.parseColor("#141414"))
                // getDimension already returns pixels, so the size is set in px to avoid scaling
                // it a second time.
                rdbtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimension(R.dimen.eleven_textsize)
                )
                rdbtn.setCompoundDrawablePadding(resources.getDimensionPixelSize(R.dimen.ten_dp))
                val params = RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.WRAP_CONTENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT
                )

                params.setMargins(0, resources.getDimensionPixelSize(R.dimen.five_dp), 0, 0)
                rdbtn.setLayoutParams(params)

                // buttonTintList exists only from Lollipop on; older devices keep the default
                // tint.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    rdbtn.buttonTintList = ColorStateList.valueOf(Color.parseColor("#141414"))
                }


                var drawable: Drawable? = null
                if (stockModel!!.payment_methods[i].code == "cashondelivery") {
                    drawable = ContextCompat.getDrawable(this, R.drawable.ic_pay_cash)
                } else if (stockModel!!.payment_methods[i].code == "migs_hosted") {
                    drawable = ContextCompat.getDrawable(this, R.drawable.ic_pay_visa)
                } else if (AppController.getInstance().storeCodeEng == "ksa_en" && stockModel!!.payment_methods[i].code == "tapcheckout_shared") { //ksa eng
                    drawable = ContextCompat.getDrawable(this, R.drawable.ic_pay_madar)
                } else if (stockModel!!.payment_methods[i].code == "tapcheckout_shared") {
                    drawable = ContextCompat.getDrawable(this, R.drawable.ic_pay_visa)
                } else if (stockModel!!.payment_methods[i].code == "knet_cc") {
                    drawable = ContextCompat.getDrawable(this, R.drawable.ic_pay_knet)
                } else if (stockModel!!.payment_methods[i].code == "pickup") {
                    drawable = ContextCompat.getDrawable(this, R.drawable.ic_pickup_cash)
                }
                val height = resources.getDimensionPixelSize(R.dimen.fifty_dp)
                val width = resources.getDimensionPixelSize(R.dimen.twenty_dp)
                if (drawable != null) {
                    // setBounds takes left, top, right, bottom, so the icon is fifty_dp across and
                    // twenty_dp down.
                    drawable.setBounds(0, 0, height, width)
                    // Arabic layouts put the icon on the right-hand side of the label.
                    if (AppController.getInstance().isLangArebic) {
                        rdbtn.setCompoundDrawables(null, null, drawable, null)
                    } else {
                        rdbtn.setCompoundDrawables(drawable, null, null, null)
                    }
                }
                // The button id is its index in payment_methods; the checked-change listener reads
                // payment_methods[checkedRadioButtonId], so ids must stay equal to list positions.
                rdbtn.id = i
                (findViewById<View>(R.id.radioGroup) as RadioGroup).addView(rdbtn)
            }
        }
        (findViewById<View>(R.id.radioGroup) as RadioGroup).setOnCheckedChangeListener { group, checkedId ->
            val i = group.checkedRadioButtonId
            // Relies on the ids set in the loop above matching positions in payment_methods.
            strPayment = (stockModel!!.payment_methods[i].code)
            Cod_price = (stockModel!!.payment_methods[i].cod_price)
            strPaymentReusable = (stockModel!!.payment_methods[i].code)
            is_payment = true
            // Each payment change re-runs checkStock for the current shipping address, after the
            // chosen method and its cod_price are stored.
            checkStock((stockModel!!.shipping_address.customer_address_id))
            (findViewById<View>(R.id.btnPlaceorder) as Button).setEnabled(true)
            (findViewById<View>(R.id.btnPlaceorder) as Button).setBackground(
                resources.getDrawable(
                    R.drawable.bg_add_to_bag
                )
            )
        }
    }

    private fun deliveryTime(arrList: ArrayList<String>) {
        // Each call replaces the previous delivery list with a fresh copy of arrList.
        arrListDelivery = ArrayList()
        val arrLength: Int = arrList.size
        if (arrLength > 0) {
            for (i in 0 until arrLength) {
                arrListDelivery!!.add(arrList[i])
            }
        }
        // Delivery slots are shown only for kuwait_en; the first slot is preselected.
        if (AppController.getInstance().storeCodeEng == "kuwait_en") {
            if (arrListDelivery!!.size > 0) {
                strDeliveryTime = arrListDelivery!![0]
                (findViewById<View>(R.id.txtDeliveryTime) as TextView).setText(
                    arrListDelivery!![0]
                )
                (findViewById<View>(R.id.lnrDelivery) as LinearLayout).setVisibility(
                    View.VISIBLE
                )
            } else {
                // No slots means no delivery time is sent and the section is hidden.
                strDeliveryTime = ""
                (findViewById<View>(R.id.lnrDelivery) as LinearLayout).setVisibility(
                    View.GONE
                )
            }
        } else {
            (findViewById<View>(R.id.lnrDelivery) as LinearLayout).setVisibility(View.GONE)
        }
    }
    private fun applyCredit(appliedValue : String) {
        showProgress()
        val requestInterface: RequestInterface = RequestInterface.create()
        // storeCode!! throws if the store code is null.
        val model = RemoveStoreCreditRequestModel(strUserId, appliedValue, AppController.getInstance().storeCode!!)
        // With a null mCompositeDisposable the safe call skips its argument, so no request is
        // sent.
        mCompositeDisposable?.add(
            requestInterface.applyCredit(
                globalClass!!.DOMAIN + "customer/applycredit", model
            )
                .observeOn(
                    AndroidSchedulers.mainThread()
                )
                .subscribeOn(Schedulers.io())

                .subscribe(this::handleCreditResponse,
                    this::handleCreditError)
        )
    }

}
