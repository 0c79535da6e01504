/*
 * Runs the checkout screen, from the cart snapshot (StockResponseModel) and its request model
 * passed in the launching intent to a placed order. The screen lists the items and offers shipping
 * or store pickup, a delivery slot, a coupon, store credit and a payment method. Most user changes
 * write into modelStockRequest and call checkStock; a successful response replaces stockModel and
 * re-runs setTotal and deliveryTime, and a failed one is retried through the no-address variant.
 * Coupon and store-credit responses patch the shown totals directly and switch strPayment to
 * "free" when the grand total reaches zero. createOrder posts the order, and handleResponse then
 * either runs the card gateway chain (session, card details, 3-D Secure, completion,
 * updatepayment) or opens a web payment, OTP or order summary screen. REST calls are added to
 * mCompositeDisposable and observed on the main thread, and a shared loading dialog covers them.
 */
package com.lorbelia.riva.Checkout

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.lorbelia.riva.Checkout.Model.OrderResponseModel
import com.lorbelia.riva.MyCart.StockRequestModel
import com.lorbelia.riva.MyCart.StockResponseModel
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.GPSTracker
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.Helper
import com.lorbelia.riva.Util.SharedPreferencesManager
import com.mastercard.gateway.android.sdk.Gateway
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.activity_checkout.*
import org.json.JSONObject
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.util.TypedValue
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.lorbelia.riva.Address.AddressListActivity
import com.lorbelia.riva.MyAccount.RemoveStoreCreditRequestModel
import com.lorbelia.riva.Util.RequestInterface
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.lorbelia.riva.MyAccount.ApplyCreditResponseModel
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.ContentMetadata
import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.huawei.hms.analytics.HiAnalytics
import com.huawei.hms.api.HuaweiApiAvailability
import java.util.ArrayList
import com.lorbelia.riva.Address.AddressData
import com.lorbelia.riva.Checkout.Model.CouponRequestModel
import com.lorbelia.riva.Checkout.Model.OrderRequest
import com.lorbelia.riva.Checkout.Model.UpdatePayReqModel
import com.lorbelia.riva.OrderDetails.OrderSummaryActivity
import com.lorbelia.riva.Otp.huawei.HuaweiOtpCheckActivity
import com.lorbelia.riva.otp.VerifyOtpActivity
import com.lorbelia.riva.Checkout.Model.CouponResponseModel
import java.util.Locale
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.MenuItem
import com.lorbelia.riva.MyCart.StockResponseModel_NOADD
import com.lorbelia.riva.OrderDetails.OrderCancelRequestModel
import com.lorbelia.riva.Util.WheelView
import com.google.android.material.bottomsheet.BottomSheetDialog
import android.Manifest
import android.content.pm.PackageManager
import android.provider.Settings
import android.widget.Toast
import androidx.annotation.NonNull
import androidx.core.app.ActivityCompat
import com.lorbelia.riva.MapLocationActivity
import com.devmarvel.creditcardentry.library.CreditCardForm
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.mastercard.gateway.android.sdk.GatewayCallback
import com.mastercard.gateway.android.sdk.GatewayMap
import java.util.UUID
import android.graphics.Bitmap
import coil.Coil
import coil.request.ImageRequest
import coil.request.ImageResult
import coil.transition.CrossfadeTransition
import com.lorbelia.riva.ProductDetail.ProductDetailData
import com.lorbelia.riva.Util.ProportionalImageView
import com.gmail.samehadar.iosdialog.CamomileSpinner
import com.google.gson.GsonBuilder
import com.mastercard.gateway.android.sdk.Gateway3DSecureCallback

class CheckoutActivity : BaseActivity() {
    private var mToolbar: Toolbar? = null
    private var shake_anim: Animation? = null
     /**
      * Customer id read from SharedPreferences "user_id" in init; it is sent as the customer in
      * the credit, coupon, order, cancel and payment-update requests.
      */
     var strUserId = ""
     var myApp: AppController? = null
    private var typeMedium: Typeface? = null
    private var typeNormal: Typeface? = null
    private var typeSemibold: Typeface? = null
    private var typeBold: Typeface? = null
    private var typeExtraBold: Typeface? = null
    private var typeButton: Typeface? = null
     /**
      * Payment method code sent with checkStock and createOrder. It is "free" when the totals
      * reach zero, and it is empty until a radio button is chosen, which blocks Place order.
      */
     var strPayment = ""
     /**
      * Last payment code picked in the radio group. It is kept apart from strPayment so the choice
      * can be put back when a coupon or credit change lifts the total above zero again.
      */
     var strPaymentReusable = ""
    /**
     * Code sent by applyCoupon. An empty string asks the server to remove the coupon, and the
     * coupon response handler takes its removal branch on that same empty value.
     */
    private var strCouponCode = ""
    /**
     * Tax parsed from total.tax in setTotal when positive; it enters the zero-total tests there.
     */
    private var tax = 0.0
    /**
     * Special savings parsed from total.special_savings; when positive it is shown as a negative
     * line. It keeps its last value when the field comes back empty.
     */
    private var specialPrice = 0.0
    /**
     * Surcharge of the chosen payment method. The COD row is shown only when this is non-zero and
     * an address exists.
     */
    private var Cod_price = 0.0
    /**
     * Request code for AddressListActivity; onActivityResult reads the chosen address and shipping
     * method under it.
     */
    private var RESULT_CODE_ADDRESS = 1000
    /**
     * Request code for WebPaymentActivity; a RESULT_OK return under it calls cancelOrder.
     */
    private var RESULT_CODE_CANCELORDER = 2000
    /**
     * Order id from the createOrder response, used by cancelOrder, completeSession and the payment
     * update JSON.
     */
    private var strOrderId = ""
    /**
     * Id of the chosen pickup store. When it is non-empty, Place order requires a mobile number,
     * and checkStock sends it as pickup_store_id.
     */
    private var strStoreID = ""
    /**
     * Set in setStoreCreditWalletData when the balance is positive; the coupon handler only
     * re-shows the credit panel while this is true.
     */
    private var isWalletVisible = false
    /**
     * Chooses the in-app card gateway chain in handleResponse instead of the web/OTP/summary
     * routing; updatePayment resets it to false.
     */
    private var isFromMasterCard = false
    /**
     * Chosen delivery slot sent with the order; deliveryTime preselects the first slot and the
     * bottom sheet can change it.
     */
    private var strDeliveryTime = ""
    /**
     * Shipping method code. "tablerate_bestway" is home delivery and needs a saved address,
     * "pickup_pickup" opens the store picker, and an empty value blocks Place order.
     */
    private var strShpngCode = ""
    private var mCompositeDisposable: CompositeDisposable? = null
    /**
     * Shared request code for the location permission request, MapLocationActivity and the Huawei
     * OTP screen; onActivityResult matches it as the literal 9000 and expects "model" and
     * "shipping" extras.
     */
    private var ADDRESS_REQUEST_CODE = 9000
    /**
     * Index of the last home-delivery shipping radio the user clicked.
     */
    private var rdNormalshipId = 0
    /**
     * True once a shipping address exists; setTotal then forces the shipping, grand total and
     * totals rows visible.
     */
    private var is_address = false
    /**
     * Store credit used, as a string; it is passed on as "credit_used" to the payment, OTP and
     * summary screens and cleared when credit is removed.
     */
    private var creditAmount = ""
    /**
     * Mobile number read from edtMobile when Place order is clicked; it is required only for store
     * pickup.
     */
    private var strMobile = ""
    private var bool_listener = true
    private var store_change = false
    private var is_from_system = false
    /**
     * Copy of the server's delivery slots. The slot bottom sheet reads it, and deliveryTime
     * refills it after each stock refresh.
     */
    private var arrListDelivery: ArrayList<String>? = null
    /**
     * Set before applyCredit: true when the request removes credit ("1"), false when it applies it
     * ("0"). handleCreditResponse branches on it and then sets it to the new state.
     */
    private var isWalletApplied = false
    /**
     * Request body reused by every checkStock call. Each call overwrites its address, store,
     * payment, shipping and civil id fields with the current selections.
     */
    private var modelStockRequest: StockRequestModel? = null
     var globalClass: Global? = null
    /**
     * One-shot flag. When set, the next successful stock response keeps the payment radio group
     * instead of rebuilding it, and that response clears it.
     */
    private var is_payment: Boolean = false
    /**
     * Gateway response JSON, extended with customer, language, order and token fields before being
     * turned into an UpdatePayReqModel.
     */
    private var jsonPayment: JSONObject? = null
    /**
     * Current cart, totals, methods and address. It comes from the intent first and is replaced by
     * each successful stock response.
     */
    private var stockModel: StockResponseModel? = null
    private var gps: GPSTracker? = null
    private var helper: Helper? = null
    /**
     * Order response kept across the asynchronous gateway steps; updatePayment copies the payment
     * result into it before opening the summary.
     */
    private var orderModelTemp: OrderResponseModel? = null
    private var gateway: Gateway = Gateway()
    /**
     * Gateway session id set by CreateSessionCallback and reused by updateSession,
     * check3dsEnrollment and processPayment.
     */
    private var sessionId: String = ""
    /**
     * Order grand total, used as the amount in completeSession.
     */
    private var strGrandTotal: String = ""
    private var apiController: ApiController = ApiController.getInstance()
    private var adapter: ItemsAdapter? = null
    var loading: Dialog? = null
    /**
     * 3-D Secure id passed to completeSession; it stays null unless enrollment or the 3-D Secure
     * screen supplies one.
     */
    private var threeDSecureId: String? = null
    /**
     * Store picker dialog. It is held in a field because StoreListAdapter rows and the Continue
     * button dismiss it.
     */
    private var dialog: androidx.appcompat.app.AlertDialog? = null

    /**
     * Setup order matters: init must run before setTypeface, which reads fonts from myApp, and
     * setItemAdapter needs the typefaces setTypeface assigns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkout)
        initToolbar()
        init()
        setTypeface()
        setOnCLickListener()
        setItemAdapter()
    }

    private fun initToolbar() {
        mToolbar = findViewById<View>(R.id.toolbar_actionbar) as Toolbar
        setSupportActionBar(mToolbar)
        getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)
        getSupportActionBar()!!.setDisplayShowTitleEnabled(false)
        var arrow: Drawable? = null
        // In Arabic the layout is mirrored, so the back arrow points right; the arrow is tinted
        // black before being set as the up indicator.
        arrow = if (AppController.getInstance().isLangArebic()) {
            resources.getDrawable(R.drawable.ic_arrow_right)
        } else {
            resources.getDrawable(R.drawable.ic_arrow_left)
        }
        arrow.setColorFilter(this.resources.getColor((R.color.black)), PorterDuff.Mode.SRC_ATOP)
        arrow.setVisible(true, true)
        getSupportActionBar()!!.setHomeAsUpIndicator(arrow)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        txtHead.setText(getString(R.string.btn_checkout))
    }

    /**
     * Reads the cart snapshot from the intent, shows the address and civil id sections, and then
     * builds the delivery slot, payment, shipping and totals sections from that snapshot.
     */
    private fun init() {
        myApp = applicationContext as AppController
        gps = GPSTracker(this)
        helper = Helper(this)
        globalClass = Global(this)
        txtMobile.setAllCaps(true)
        // Appends a 10-character limit to the field's existing filters rather than replacing them.
        edtMobile.filters = edtMobile.filters + InputFilter.LengthFilter(10)!!
        rcyItemList.isNestedScrollingEnabled = false
        shake_anim = AnimationUtils.loadAnimation(this, R.anim.shake_anim)
        strUserId = SharedPreferencesManager.getString(this, "user_id", "")
        mCompositeDisposable = CompositeDisposable()
        // The "model" and "model_request" extras are required; the casts throw if either is
        // missing.
        stockModel = intent.getSerializableExtra("model") as StockResponseModel
        modelStockRequest = intent.getSerializableExtra("model_request") as StockRequestModel
        // The civil id field is shown only when the server requires it, and is prefilled with any
        // civil id it returned.
        if (stockModel?.isCivilIdRequired == true) {
            txtCivilIDNote.visibility = View.VISIBLE
            edtCivilID.visibility = View.VISIBLE
            if (stockModel?.civilid?.isEmpty() == false)
                edtCivilID.setText(stockModel?.civilid)
        }
        radioGroup.removeAllViews()
        strPayment = ""
        Cod_price = 0.0
        strPaymentReusable = ""
        // A missing store_credit is replaced with a zero model so later reads of credit_used and
        // total_balance in setTotal can use !! on them.
        if (stockModel!!.total.store_credit == null)
            stockModel!!.total.store_credit = StockResponseModel.StoreCreditModel(0.0, 0.0, 0.0)
        setStoreCreditWalletData()
        // The first shipping method is the default; an empty shipping_method list would throw
        // here.
        strShpngCode = stockModel!!.shipping_method[0].code
        txtShippingAddress.text = globalClass!!.getShippingAddress(stockModel!!.shipping_address)
        relGrandTotal.visibility = View.VISIBLE
        linTotal.visibility = View.VISIBLE
        // An "add_avail" of "no" means there is no saved address, so the add prompt replaces the
        // address block. A missing extra compares unequal and is treated as having an address.
        if (intent.getStringExtra("add_avail").equals("no")) {
            txtAddAddress.visibility = View.VISIBLE
            lnrAddress.visibility = View.GONE
        } else {
            txtAddAddress.visibility = View.GONE
            lnrAddress.visibility = View.VISIBLE
            is_address = true
        }
        // Clears the holder-name error as soon as the user types; masterCardConfiguration sets the
        // error when the name is empty.
        edtCardHolderName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.length > 0) {
                    ilCardHolderName.setError(null)
                }
                ilCardHolderName.setErrorEnabled(false)
            }

            override fun afterTextChanged(s: Editable) {}
        })
        // deliveryTime reads strShpngCode, so it must run after the default shipping code is set
        // above.
        deliveryTime(stockModel!!.delivery_time_slots)
        edtCoupon.imeOptions = EditorInfo.IME_ACTION_DONE
        // setupPayment resets Cod_price and strPaymentReusable before setTotal reads them.
        setupPayment()
        setShippingMethod()
        setTotal()
    }

    /**
     * typeBold, typeSemibold and typeNormal must be set here before setItemAdapter, which
     * dereferences them with !!.
     */
    private fun setTypeface() {
        typeMedium = myApp!!.boldFont
        typeNormal = myApp!!.normalFont
        typeSemibold = myApp!!.semiBold
        typeBold = myApp!!.boldFont
        typeButton = myApp!!.buttonFont
        typeExtraBold = myApp!!.fontBoldGotham
        txtHead.typeface = AppController.getInstance().boldFont
        txtShippingAddressNote.typeface = typeExtraBold
        txtShippingAddress.typeface = typeNormal

        txtStoreNote.typeface = typeExtraBold
        txtStoreAddress.typeface = typeNormal
        txtChange.typeface = typeExtraBold

        txtStoreChange.typeface = typeExtraBold
        txtShipping.typeface = typeNormal
        txtShippingNote.typeface = typeExtraBold
        txtDiscountNote.typeface = typeExtraBold
        txtMobile.typeface = typeExtraBold
        txtCivilIDNote.typeface = typeExtraBold
        edtCivilID.typeface = typeNormal
        txtPaymentNote.typeface = typeExtraBold
        txtCoupon.typeface = typeNormal
        txtStoreCreditLabel.typeface = typeExtraBold
        txtCreditBalance.typeface = typeNormal
        txtStoreAppliedCredit.typeface = typeNormal
        btnApplyStoreCredit.typeface = typeButton
        btnRemoveStoreCredit.typeface = typeButton
        btnApplyCoupon.typeface = typeButton
        btnRemoveCoupon.typeface = typeButton
        txtOrderReview.typeface = typeExtraBold
        txtSubtotalNote.typeface = typeNormal
        txtSubtotal.typeface = typeNormal
        txtShippingChargesNote.typeface = typeNormal
        txtCodChargesNote.typeface = typeNormal
        txtShippingCharges.typeface = typeNormal
        txtSpecialLabel.typeface = typeNormal
        txtSpecial.typeface = typeNormal
        txtOrderValueNote.typeface = typeNormal
        txtOrderValue.typeface = typeNormal
        txtGrandTotalNote.typeface = typeExtraBold
        txtGrandTotal.typeface = typeExtraBold
        txtDiscount.typeface = typeNormal
        txtCodCharges.typeface = typeNormal
        txtDiscountLabel.typeface = typeNormal
        edtCoupon.typeface = typeNormal
        btnPlaceorder.typeface = typeButton
        txtAddAddress.typeface = typeBold
        txtApplied.typeface = typeSemibold
        txtRemove.typeface = typeSemibold
        txtVat.typeface = typeNormal
        txtVatNote.typeface = typeNormal
        txtFreeShipping.typeface = typeNormal
        txtFreeShippingNote.typeface = typeNormal
        txtNoPayment.typeface = typeNormal
        txtDeliveryNote.typeface = typeExtraBold
        txtDeliveryTime.typeface = typeNormal
        txtDeliveryOption.typeface = typeExtraBold
        txtStoreCreditNote.typeface = typeNormal
        txtStoreCredit.typeface = typeNormal
        edtCardHolderName.typeface = typeNormal
        ckhWhatsapp.typeface = AppController.getInstance().getMediumfont()
    }

    private fun setOnCLickListener() {
        // An empty field shakes instead of calling the server; otherwise applyCoupon posts the
        // typed code.
        btnApplyCoupon.setOnClickListener {
            strCouponCode = edtCoupon.text.toString()
            if (edtCoupon.text.toString().length > 0) {
                applyCoupon()
            } else {
                edtCoupon.startAnimation(shake_anim)
            }
        }
        // Removal is confirmed first; cancelCoupon then sends an empty code.
        btnRemoveCoupon.setOnClickListener {
            AlertDialog.Builder(this).setMessage(getString(R.string.cancel_coupon)).setCancelable(false)
                .setPositiveButton(R.string.ok) { dialog, which -> cancelCoupon() }
                .setNegativeButton(R.string.cancel) { dialog, which -> dialog.dismiss() }.show()
        }
        (findViewById<View>(R.id.imgClose) as ImageView)
            .setOnClickListener { strCouponCode = ""; applyCoupon() }
        (findViewById<View>(R.id.txtSelectStore) as TextView).setOnClickListener {
            // The store list opens only when the server sent one and store pickup is enabled.
            if (stockModel!!.store_list != null && stockModel!!.storepickup_enabled) {
                store_change = true
                showStores(stockModel!!.store_list)
            }
        }
        (findViewById<View>(R.id.txtDeliveryTime) as TextView).setOnClickListener {
            showDeliveryTiming()
        }
        (findViewById<View>(R.id.btnDelvryMethodChange) as TextView).setOnClickListener {
            // Opens the address list with the current address preselected; the result comes back
            // under RESULT_CODE_ADDRESS.
            val instance = Intent(this, AddressListActivity::class.java)
            instance.putExtra("from", "checkout")
            instance.putExtra(
                "selected_address_id",
                stockModel!!.shipping_address.customer_address_id
            )
            startActivityForResult(instance, RESULT_CODE_ADDRESS)
        }
        (findViewById<View>(R.id.imgLoc) as ImageView).setOnClickListener {
            // Starts the location flow, which ends in MapLocationActivity returning under
            // ADDRESS_REQUEST_CODE.
            checkLocationPermission()
        }
        (findViewById<View>(R.id.btnPlaceorder) as Button).setOnClickListener {
            // Checks run in this order, and each failure shows one snackbar: shipping method, then
            // civil id when its field is visible and the store code is "ksa_en", then payment,
            // saved address for home delivery, mobile for pickup, and finally the WhatsApp
            // consent.
            strMobile = (findViewById<View>(R.id.edtMobile) as EditText).text.toString()
            if (strShpngCode.isEmpty()) {
                Global.showSnackbar(
                    findViewById<View>(R.id.relMain) as RelativeLayout,
                    resources.getString(R.string.please_shipping)
                )
            } else if ((findViewById<View>(R.id.edtCivilID) as EditText).visibility == View.VISIBLE
                && AppController.getInstance().storeCodeEng == "ksa_en"
            ) {
                // Only reached for the "ksa_en" store with the civil id field visible; the checks
                // below repeat the general branch.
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
                // Leaving a non-empty civil id field triggers checkStock, which sends the typed
                // civil id through modelStockRequest.civilid.
                checkStock((stockModel!!.shipping_address.customer_address_id))
        }
    }

    private fun setupPayment() {
        (findViewById<View>(R.id.radioGroup) as RadioGroup).removeAllViews()
        // Clears the previous selection; Place order stays disabled until a payment radio is
        // checked.
        strPayment = ""
        Cod_price = 0.0
        strPaymentReusable = ""
        (findViewById<View>(R.id.btnPlaceorder) as Button).setEnabled(false)
        (findViewById<View>(R.id.btnPlaceorder) as Button).setBackground(resources.getDrawable(R.drawable.btn_disable_border))
        // Builds one radio button per payment method from stockModel.
        val payLength: Int = stockModel!!.payment_methods.size
        if (payLength > 0) {
            for (i in 0 until payLength) {

                val rdbtn = RadioButton(this)
                rdbtn.text = (stockModel!!.payment_methods[i].title)

                rdbtn.setTextColor(Color.parseColor("#141414"))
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

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    rdbtn.buttonTintList = ColorStateList.valueOf(Color.parseColor("#141414"))
                }

                var drawable: Drawable? = null
                // The icon follows the method code; "tapcheckout_shared" gets a different icon on
                // the "ksa_en" store, and unknown codes get none.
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
                // The bounds take height as right and width as bottom, so with these dimens the
                // icon is fifty_dp wide and twenty_dp tall.
                val height = resources.getDimensionPixelSize(R.dimen.fifty_dp)
                val width = resources.getDimensionPixelSize(R.dimen.twenty_dp)
                if (drawable != null) {
                    drawable.setBounds(0, 0, height, width)
                    // In Arabic the icon is placed after the text, on the right.
                    if (AppController.getInstance().isLangArebic) {
                        rdbtn.setCompoundDrawables(null, null, drawable, null)
                    } else {
                        rdbtn.setCompoundDrawables(drawable, null, null, null)
                    }
                }
                // The radio id is the index into payment_methods, and the checked-change listener
                // uses it directly as that index.
                rdbtn.id = i
                (findViewById<View>(R.id.radioGroup) as RadioGroup).addView(rdbtn)
            }
        }
        (findViewById<View>(R.id.radioGroup) as RadioGroup).setOnCheckedChangeListener { group, checkedId ->
            val i = group.checkedRadioButtonId
            // checkedRadioButtonId is -1 after clearCheck, which would fail as an index, so
            // stockCart detaches this listener before clearing.
            strPayment = (stockModel!!.payment_methods[i].code)
            Cod_price = (stockModel!!.payment_methods[i].cod_price)
            strPaymentReusable = (stockModel!!.payment_methods[i].code)
            is_payment = true
            // Each selection re-prices the cart with the new method; is_payment set above keeps
            // this radio group when the response arrives.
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
        // Copies the slots into a fresh list, so earlier slots from a previous response are
        // dropped.
        arrListDelivery = ArrayList()
        val arrLength: Int = arrList.size
        if (arrLength > 0) {
            for (i in 0 until arrLength) {
                arrListDelivery!!.add(arrList[i])
            }
        }
        // Delivery slots are shown only for kuwait_en home delivery; the first slot is preselected.
        if (AppController.getInstance().storeCodeEng == "kuwait_en" && strShpngCode != "pickup_pickup") {
            if (arrListDelivery!!.size > 0) {
                strDeliveryTime = arrListDelivery!![0]
                (findViewById<View>(R.id.txtDeliveryTime) as TextView).setText(
                    arrListDelivery!![0]
                )
                (findViewById<View>(R.id.lnrDelivery) as LinearLayout).setVisibility(
                    View.VISIBLE
                )
            } else {
                // No slots exist for this store, so no slot is sent and the section is hidden.
                strDeliveryTime = ""
                (findViewById<View>(R.id.lnrDelivery) as LinearLayout).setVisibility(
                    View.GONE
                )
            }
        } else {
            (findViewById<View>(R.id.lnrDelivery) as LinearLayout).setVisibility(View.GONE)
        }
    }
    // Renders the Store Credit Wallet
    private fun setStoreCreditWalletData() {
        // Any missing level of total or store credit, and any exception, hides the credit panel
        // and marks the wallet as not visible.
        try {
            if (stockModel != null) {
                if (stockModel!!.total != null) {
                    if (stockModel!!.total.store_credit != null) {
                        // The panel shows only when total_balance is positive; the balance line
                        // uses new_balance and the used line uses credit_used.
                        if (stockModel!!.total.store_credit.total_balance!! > 0.0) {
                            isWalletVisible = true
                            txtCreditBalance.text = resources.getString(R.string.my_balance, AppController.instance.getPriceFormatted(stockModel!!.total.store_credit.new_balance.toString()))
                            txtStoreAppliedCredit.text = resources.getString(R.string.credit_used, AppController.instance.getPriceFormatted(stockModel!!.total.store_credit.credit_used.toString()))

                            // Credit already used when the screen opens: show the deduction and
                            // the remove button, and keep the amount for later screens.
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
        // Apply sends "0" and remove sends "1"; isWalletApplied records which one was sent for
        // handleCreditResponse.
        btnApplyStoreCredit.setOnClickListener {
            isWalletApplied = false
            applyCredit("0")
        }
        btnRemoveStoreCredit.setOnClickListener {
            isWalletApplied = true
            applyCredit("1")
        }

    }

    private fun setShippingMethod() {
        // Radio buttons are added only when store pickup is enabled; otherwise the delivery option
        // block stays hidden.
        if (!stockModel!!.shipping_method.isEmpty()) {
            for (i in stockModel!!.shipping_method.indices) {
                if (stockModel!!.storepickup_enabled) {
                    findViewById<LinearLayout>(R.id.lnrDeliveryOption).visibility = View.VISIBLE
                    val params = RadioGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    params.setMargins(0, resources.getDimensionPixelSize(R.dimen.five_dp), 0, 0)
                    val colorStateList = ColorStateList.valueOf(Color.parseColor("#141414"))

                    val rb = RadioButton(this)
                    rb.text = stockModel!!.shipping_method[i].title
                    rb.setTextColor(Color.parseColor("#141414"))
                    rb.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX, resources.getDimension(
                            R.dimen.SubTitleTextSize
                        )
                    )
                    rb.layoutParams = params

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        rb.buttonTintList = colorStateList
                    }
                    // Home delivery is preselected.
                    if (stockModel!!.shipping_method[i].code == "tablerate_bestway") {
                        rb.isChecked = true
                    }
                    // The button id is the index of its shipping method
                    rb.id = i
                    // The clicked button's id gives the shipping method index.
                    rb.setOnClickListener { v ->
                        val pos = v.id
                        strShpngCode = stockModel!!.shipping_method[pos].code
                        // Home delivery: for "kuwait_en" the slot section follows whether slots
                        // exist. The store and mobile sections are hidden, the store id is
                        // cleared, and checkStock re-prices the cart with the address.
                        if (strShpngCode == "tablerate_bestway") {
                            if (AppController.instance.storeCodeEng.equals(
                                    "kuwait_en"
                                )
                            ) {
                                if (stockModel!!.delivery_time_slots.size > 0) {
                                    findViewById<LinearLayout>(R.id.lnrDelivery).visibility = View.VISIBLE
                                } else {
                                    findViewById<LinearLayout>(R.id.lnrDelivery).visibility = View.GONE
                                }
                            }
                            rdNormalshipId = pos
                            findViewById<LinearLayout>(R.id.lnrStoreLayout).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.lnrMobile).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.lnrAddLayout).visibility = View.VISIBLE
                            // Clearing both the request and the local store id makes the next
                            // stock check and order go out as home delivery.
                            modelStockRequest!!.pickup_store_id = ""
                            strStoreID = ""
                            checkStock(
                                stockModel!!.shipping_address
                                    .customer_address_id
                            )
                        } else if (strShpngCode == "pickup_pickup") {
                            // Store pickup hides the slots and opens the store picker; choosing a
                            // store later sets the shipping code and refreshes stock.
                            findViewById<LinearLayout>(R.id.lnrDelivery).visibility = View.GONE
                            if (stockModel!!.store_list != null) showStores(stockModel!!.store_list)
                            store_change = false
                        }
                    }
                    findViewById<RadioGroup>(R.id.radioGroupDelivery).addView(rb)
                } else {
                    findViewById<LinearLayout>(R.id.lnrDeliveryOption).visibility = View.GONE
                }
            }
        }
    }

    /**
     * Read-only adapter for the checkout item list: name, price, quantity, configurable options
     * and a Coil-loaded image with a spinner.
     */
    inner class ItemsAdapter(
        private val mContext: Context,
        var itemList: ArrayList<StockResponseModel.Item>?,
        private val typeBold: Typeface,
        private val typeSemibold: Typeface,
        private val typeNormal: Typeface
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        val VIEW_TYPE_ITEM = 0
        private var strUserId = ""
        private var strProductId = ""
        private var helper: Helper = Helper(mContext)
        private val layoutInflater: LayoutInflater
        private val globalClass: Global = Global(mContext)
        internal var appController: AppController
        private val screenWidth: Int
        private val productWidth: Int
        private val productGrid: Int
        private val productheight: Int
        private val listItemW: Int
        private val listItemH: Int
        private val textWidth: Int
        private val margin5: Int
        private val margin7: Int
        private val margin10: Int
        val isEmpty: Boolean
            get() = itemCount == 0

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            // getItemViewType returns only VIEW_TYPE_ITEM, so the holder is created on every call.
            var holder: RecyclerView.ViewHolder? = null
            LayoutInflater.from(parent.context)
            if (viewType == VIEW_TYPE_ITEM) {
                val v =
                    layoutInflater.inflate(
                        R.layout.item_checkout,
                        parent, false
                    )
                holder = ItemHolder(
                    v!!
                )
            }
            return holder!!
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
            if (getItemViewType(i) == VIEW_TYPE_ITEM) {
                val porductHolder = holder as ItemHolder
                val objModel =
                    itemList!![i]
                // The spinner runs until the Coil listener below stops it on success or error.
                porductHolder.spinProgress.start()
                porductHolder.txtProductName.text = objModel.name
                porductHolder.txtProductPrice.text =
                    AppController.instance.getPriceFormatted(objModel.final_price)
                // The quantity is shown as an integer with an "x" prefix, for example "x2".
                porductHolder.txtQuntity.text =
                    "x" + objModel.quantity.toInt()
                porductHolder.txtProductPrice.typeface = typeNormal
                porductHolder.txtQuntity.typeface = typeNormal
                porductHolder.txtProductName.typeface = typeNormal
                // The divider is hidden under the last row only.
                if (i == itemList!!.size - 1) {
                    porductHolder.itemView.findViewById<LinearLayout>(R.id.lnrDiv).visibility =
                        View.GONE
                } else {
                    porductHolder.itemView.findViewById<LinearLayout>(R.id.lnrDiv).visibility =
                        View.VISIBLE
                }
                // Holders are recycled, so old option labels must be removed before new ones are
                // added.
                porductHolder.lnrAttribute.removeAllViews()
                if (objModel.configurable_option != null) {
                    val optionsSize =
                        objModel.configurable_option!!.size
                    if (optionsSize > 0) {
                        for (j in 0 until optionsSize) {
                            val tv = TextView(mContext)
                            // Color and Size labels use localized names; other option types show
                            // their raw type. The value is the first attribute's value, or empty
                            // when there is none.
                            if ((objModel.configurable_option!![j] as ProductDetailData.ConfigurableOption)
                                    .type.equals("Color", true)
                            ) {
                                tv.text = resources.getString(R.string.color) + ": " + ((objModel
                                    .configurable_option!![j] as ProductDetailData.ConfigurableOption)
                                    .attributes?.get(0)?.value ?: "")
                            } else if ((objModel.configurable_option!![j] as ProductDetailData.ConfigurableOption)
                                    .type.equals("Size", true)
                            ) {
                                tv.text = resources.getString(R.string.size) + ": " + ((objModel
                                    .configurable_option!![j] as ProductDetailData.ConfigurableOption).attributes?.get(0)?.value ?: "")
                            } else {
                                tv.text = (objModel.configurable_option!!.get(j) as ProductDetailData.ConfigurableOption).type.toString() + ": " + ((objModel.configurable_option!!.get(j) as ProductDetailData.ConfigurableOption).attributes?.get(
                                    0
                                )?.value ?: "")
                            }
                            tv.isAllCaps = true
                            val layoutParams = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            )
                            layoutParams.setMargins(
                                0,
                                resources.getDimension(R.dimen.subtitle_desc_margin).toInt(),
                                0,
                                0
                            )
                            tv.layoutParams = layoutParams
                            tv.setTextColor(resources.getColor(R.color.primary_text))
                            tv.setTextSize(
                                TypedValue.COMPLEX_UNIT_PX,
                                resources.getDimension(R.dimen.eleven_textsize)
                            )
                            tv.typeface = typeBold
                            // Arabic labels are right-aligned.
                            if (AppController.instance.lang == "ar") {
                                tv.gravity = Gravity.RIGHT
                            }
                            porductHolder.lnrAttribute.addView(tv)
                        }
                    }
                }
                val image = porductHolder.imgProduct
                // A null or empty image URL falls back to Global.strNoImage.
                val uri =
                    if (objModel.image_url != null && objModel.image_url != "") objModel.image_url else Global.strNoImage
                val imageLoader = Coil.imageLoader(image.context)
                val request = ImageRequest.Builder(image.context)
                    .data(uri)
                    .target(image)
                    .apply {
                        crossfade(true)
                        crossfade(800)
                        allowConversionToBitmap(true)
                        bitmapConfig(Bitmap.Config.ARGB_8888)
                        allowHardware(true)
                        // Both outcomes hide the spinner, so a failed image does not leave it
                        // spinning.
                        listener(object : ImageRequest.Listener {
                            override fun onSuccess(request: ImageRequest, metadata: ImageResult.Metadata) {
                                porductHolder.spinProgress.stop()
                                porductHolder.spinProgress.visibility = View.GONE
                            }

                            override fun onError(request: ImageRequest, throwable: Throwable) {
                                porductHolder.spinProgress.stop()
                                porductHolder.spinProgress.visibility = View.GONE
                            }
                        })
                    }
                    .transition(CrossfadeTransition())
                    .build()

                imageLoader.enqueue(request)
            }
        }

        override fun getItemViewType(position: Int): Int {
            return VIEW_TYPE_ITEM
        }

        override fun getItemCount(): Int {
            // A null list counts as zero items.
            return if (itemList == null) 0 else itemList!!.size
        }

        private fun getItem(position: Int): StockResponseModel.Item {
            return itemList!![position]
        }

        inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
            val imgProduct: ImageView
            val txtProductName: TextView
            val txtProductPrice: TextView
            val txtQuntity: TextView
            val spinProgress: CamomileSpinner
            val lnrAttribute: LinearLayout

            init {
                // The layout must use ProportionalImageView for imgProduct, or this cast throws.
                imgProduct = view.findViewById<View>(R.id.imgProduct) as ProportionalImageView
                txtProductName = view.findViewById<View>(R.id.txtProductName) as TextView
                txtProductPrice = view.findViewById<View>(R.id.txtProductPrice) as TextView
                txtQuntity = view.findViewById<View>(R.id.txtQuntity) as TextView
                spinProgress = view.findViewById<View>(R.id.spinProgress) as CamomileSpinner
                lnrAttribute = view.findViewById<View>(R.id.lnrAttribute) as LinearLayout
            }
        }

        init {
            val displayMetrics = mContext.resources.displayMetrics
            appController =
                mContext.applicationContext as AppController
            layoutInflater = LayoutInflater.from(mContext)
            strUserId = SharedPreferencesManager.getString(mContext, "user_id", "")
            screenWidth = displayMetrics.widthPixels
            // For example, a 1080 px screen with ten_dp at 30 px gives productWidth 510 and
            // productheight 663.
            productWidth = screenWidth / 2 - mContext.resources.getDimension(R.dimen.ten_dp)
                .toInt()
            productGrid = (screenWidth / 2 - mContext.resources.getDimension(R.dimen.ten_dp)).toInt()
            // Calculate the product-list_new item height
            productheight = (productWidth * 1.3).toInt()
            listItemW = screenWidth - (2 * mContext.resources
                .getDimension(R.dimen.ten_dp)).toInt()
            listItemH = listItemW
            textWidth =
                (screenWidth / 2 - mContext.resources.getDimension(R.dimen.ten_dp)).toInt()
            margin5 = mContext.resources.getDimension(R.dimen.five_dp).toInt()
            margin7 = mContext.resources.getDimension(R.dimen.seven_dp).toInt()
            margin10 = mContext.resources.getDimension(R.dimen.ten_dp).toInt()
        }
    }

    /**
     * Posts the credit change to customer/applycredit with appliedValue "0" (apply) or "1"
     * (remove); the reply goes to handleCreditResponse.
     */
    private fun applyCredit(appliedValue : String) {
        showProgress()
        val requestInterface: RequestInterface = RequestInterface.create()
        val model = RemoveStoreCreditRequestModel(strUserId, appliedValue, AppController.getInstance().storeCode!!)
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

    // Updates the totals and payment options after store credit was applied or removed
    private fun handleCreditResponse(applyCreditResponseModel: ApplyCreditResponseModel) {
        dismissProgress()
        // A non-200 status only closes the progress dialog; the shown totals stay as they were.
        if (applyCreditResponseModel.status == 200) {
            // Removal branch: hide the deduction line, show the apply button, refresh the balance
            // texts and reopen the coupon row.
            if (isWalletApplied) {
                lnrStoreCredit.visibility = View.GONE
                btnApplyStoreCredit.visibility = View.VISIBLE
                btnRemoveStoreCredit.visibility = View.GONE
                isWalletApplied = false

                txtCreditBalance.text = resources.getString(R.string.my_balance, AppController.instance.getPriceFormatted(applyCreditResponseModel.credit_new_balance.toString()))
                txtStoreAppliedCredit.text = resources.getString(R.string.credit_used, AppController.instance.getPriceFormatted(applyCreditResponseModel.credit_used.toString()))

                txtGrandTotal.text = AppController.instance.getPriceFormatted(applyCreditResponseModel.grand_total.toString())
                // Order value comes from stockModel, not from this response.
                txtOrderValue.text = AppController.instance.getPriceFormatted(stockModel!!.total.order_value)
                if (!stockModel?.total?.special_savings.isNullOrEmpty()){
                    specialPrice = stockModel?.total?.special_savings?.toDouble() as Double
                }
                if (specialPrice > 0){
                    lnrSpecialLabel.visibility = View.VISIBLE
                    txtSpecial.text = "-"+AppController.instance.getPriceFormatted(specialPrice.toString())
                }else{
                    lnrSpecialLabel.visibility = View.GONE
                }
                lnrApplyCoupon.visibility = View.VISIBLE
                creditAmount=""

                // Putting back the COD row needs an existing address and a non-zero fee, matching
                // setTotal.
                if (txtAddAddress.visibility == View.GONE && Cod_price != 0.0){
                    lnrCodCharges.visibility = View.VISIBLE
                }
            } else {
                // Apply branch: show the deduction and the remove button, and keep the used amount
                // for later screens.
                lnrStoreCredit.visibility = View.VISIBLE
                txtStoreCredit.text =
                    "- " + AppController.instance.getPriceFormatted(applyCreditResponseModel.credit_used.toString())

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
                // When credit covers everything, the coupon row is hidden unless a coupon is
                // applied; a null is_coupon_applied leaves the row as it is.
                if (applyCreditResponseModel.grand_total == 0.0) {
                    if (stockModel!!.total.is_coupon_applied != null && stockModel!!.total.is_coupon_applied != "1") {
                        lnrApplyCoupon.visibility = View.GONE
                    }
                } else {
                    lnrApplyCoupon.visibility = View.VISIBLE

                }

            }
            // A total of zero or less needs no payment: "free" is sent and the radio group gives
            // way to the no-payment text. Otherwise the last chosen method is restored.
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

    /**
     * Any network failure closes the progress dialog and shows the generic error snackbar.
     */
    private fun handleCreditError(error: Throwable) {
        dismissProgress()
        Global.showErrorSnackbar(relMain)
    }

    // Shows the home delivery / store pickup options when store pickup is enabled
    private fun getStores() {
        // Home delivery starts checked. Picking it clears the pickup store, resets the shipping
        // code to the first method and re-checks stock; picking the store option opens the store
        // list.
        if (stockModel!!.storepickup_enabled) {
            lnrDeliveryOption.visibility = View.VISIBLE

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
            radioButton1.isChecked = true
            radioButton1.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimension(R.dimen.SubTitleTextSize)
            )
            radioButton1.layoutParams = RadioButtonParams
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
            // The ids tell the two delivery options apart within radioGroupDelivery.
            radioButton1.id = 0
            radioButton2.id = 1
            radioGroupDelivery.addView(radioButton1)
            radioGroupDelivery.addView(radioButton2)
            radioButton1.setOnClickListener {
                lnrStoreLayout.visibility = View.GONE
                modelStockRequest!!.pickup_store_id = ""
                strStoreID = ""
                strShpngCode = stockModel!!.shipping_method[0].code
                checkStock(stockModel!!.shipping_address.customer_address_id)

            }
            radioButton2.setOnClickListener {
                stockModel!!.store_list?.let { it1 -> showStores(it1) }
                store_change = false
            }
        } else {
            lnrDeliveryOption.visibility = View.GONE
        }
    }

    private fun setItemAdapter() {
        // Nested scrolling is turned off in init, so the list scrolls with the page.
        findViewById<RecyclerView>(R.id.rcyItemList).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.rcyItemList).layoutManager = LinearLayoutManager(this@CheckoutActivity)
        // The typefaces are dereferenced with !!, so setTypeface must have run first.
        adapter = ItemsAdapter(
            this@CheckoutActivity,
            stockModel!!.items, typeBold!!, typeSemibold!!, typeNormal!!
        )
        findViewById<RecyclerView>(R.id.rcyItemList).adapter = adapter
        // Builds one BranchUniversalObject per cart item, holding name, SKU, price in the app
        // currency and quantity, under the canonical id "Checkout/" plus the quote id.
        val buo = arrayOfNulls<BranchUniversalObject>(stockModel!!.items.size)
        for (i in 0 until stockModel!!.items.size) {
            buo[i] = BranchUniversalObject()
                .setContentMetadata(
                    ContentMetadata().setProductName(stockModel!!.items[i].name)
                        .setSku(stockModel!!.items[i].sku).setPrice(
                            stockModel!!.items[i].final_price.toDouble(),
                            AppController.instance.currencyType
                        )
                        .setQuantity(stockModel!!.items[i].quantity )
                ).setTitle(stockModel!!.items[i].name)
                .setCanonicalIdentifier("Checkout/" + stockModel!!.quote_id)
        }
    }
    // Fills the order totals, coupon, shipping, COD, discount, VAT and payment
    // sections of the screen and sends the checkout analytics events.
    private fun setTotal() {
        // Mirrors the coupon state: "1" locks the field with the code and shows Remove; any other
        // value, or null, shows an editable field and Apply.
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

        // The subtotal is the sum of item subtotals; for example "5.000" and "3.500" give 8.5. A
        // null subtotal throws.
        var itemsTotal = 0.0
        if (stockModel!!.items.size > 0) {
            for (index in stockModel!!.items.indices) {
                itemsTotal += stockModel!!.items[index].subtotal!!.toDouble()
            }
        }
        findViewById<TextView>(R.id.txtSubtotal).text = AppController.getInstance().getPriceFormatted(itemsTotal.toString())
        findViewById<TextView>(R.id.txtOrderValue).text = AppController.getInstance().getPriceFormatted(stockModel!!.total.order_value!!)

        // specialPrice changes only when the server sends a value; a blank field leaves the
        // previous amount shown.
        if (!stockModel?.total?.special_savings.isNullOrEmpty()) {
            specialPrice = stockModel?.total?.special_savings?.toDouble() as Double
        }
        if (specialPrice > 0) {
            findViewById<LinearLayout>(R.id.lnrSpecialLabel).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtSpecial).text = "-" + AppController.getInstance().getPriceFormatted(specialPrice.toString())
        } else{
            findViewById<LinearLayout>(R.id.lnrSpecialLabel).visibility = View.GONE
        }
        // The chosen shipping method's price (store pickup costs none), else the first method's;
        // get(0) requires at least one shipping method and throws on an empty list.
        val shipping = stockModel!!.shipping_method.firstOrNull { it.code == strShpngCode } ?: stockModel!!.shipping_method.get(0)
        // A positive price is shown and returned. Otherwise the result is 0.0, and the row reads
        // "free" or is hidden when no address exists yet.
        val shippingPrice = if (!shipping.shipping_price.isNullOrEmpty() && shipping.shipping_price!!.toDouble() > 0) {
            findViewById<TextView>(R.id.txtShippingCharges).text = AppController.getInstance().getPriceFormatted(shipping.shipping_price.toString())
            shipping.shipping_price!!.toDouble()
        } else {
            if (findViewById<TextView>(R.id.txtAddAddress).visibility == View.VISIBLE) {
                findViewById<LinearLayout>(R.id.lnrShippingCharges).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.txtShippingCharges).text = resources.getString(R.string.free)
            }
            0.0
        }
        // The COD fee is shown only with an address and a non-zero fee; otherwise the row is
        // hidden and its text reset to "0.000".
        if (findViewById<TextView>(R.id.txtAddAddress).visibility == View.GONE && Cod_price != 0.0) {
            findViewById<LinearLayout>(R.id.lnrCodCharges).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtCodCharges).text = AppController.getInstance().getPriceFormatted(Cod_price.toString())
        } else {
            findViewById<LinearLayout>(R.id.lnrCodCharges).visibility = View.GONE
            findViewById<TextView>(R.id.txtCodCharges).text = AppController.getInstance().getPriceFormatted("0.000")
        }

        // deductions starts as the positive coupon discount, labelled with the coupon code in
        // upper case; coupon_code must be non-null whenever a discount is present.
        var deductions = if (!stockModel!!.total.discount.isNullOrEmpty()
                && stockModel!!.total.discount!!.toDouble() > 0) {
            val discount = stockModel!!.total.discount!!.toDouble()
            findViewById<TextView>(R.id.txtDiscount).text = "-" + AppController.getInstance().getPriceFormatted(stockModel!!.total.discount.toString())
            findViewById<TextView>(R.id.txtDiscountLabel).text = stockModel!!.total.coupon_code!!.toUpperCase() + " " + resources.getString(R.string.discount)
            findViewById<LinearLayout>(R.id.lnrDiscountLabel).visibility = View.VISIBLE
            discount
        } else {
            findViewById<LinearLayout>(R.id.lnrDiscountLabel).visibility = View.GONE
            0.0
        }

        // Tax is shown only when it parses to a positive value.
        if (!stockModel!!.total.tax.isNullOrEmpty() && stockModel!!.total.tax!!.toDouble() > 0) {
            findViewById<TextView>(R.id.txtVat).text = AppController.getInstance().getPriceFormatted(stockModel!!.total.tax!!)
            tax = stockModel!!.total.tax!!.toDouble()
            findViewById<LinearLayout>(R.id.lnrVat).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.lnrVat).visibility = View.GONE
        }
        // The checkout message shows only once an address exists and the message is non-empty.
        if (findViewById<TextView>(R.id.txtAddAddress).visibility == View.GONE && stockModel!!.checkout_message != null && stockModel!!.checkout_message!!.length != 0 && stockModel!!.checkout_message!! != "") {
            findViewById<TextView>(R.id.txtFreeShipping).text = stockModel!!.checkout_message
            findViewById<LinearLayout>(R.id.lnrFreeShipping).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.lnrFreeShipping).visibility = View.GONE
        }

        // Store credit used is added to the deductions. For example, items 10, shipping 1, no tax,
        // discount 2 and credit 9 give 10 + 1 − 11 = 0.
        deductions += stockModel!!.total.store_credit.credit_used!!
        // The grand total shown is the server's figure, not the local sum.
        findViewById<TextView>(R.id.txtGrandTotal).text = AppController.getInstance().getPriceFormatted(stockModel!!.total.grandtotal!!.toString())

        // The coupon row is hidden only when the sum including COD is exactly zero and no coupon
        // is applied ("0").
        if (tax + (shippingPrice + itemsTotal) + Cod_price - deductions == 0.0) {
            if (stockModel!!.total.is_coupon_applied == "0") {
                findViewById<RelativeLayout>(R.id.lnrApplyCoupon).visibility = View.GONE
            }
        }

        findViewById<RadioGroup>(R.id.radioGroup).visibility = View.VISIBLE
        findViewById<TextView>(R.id.txtNoPayment).visibility = View.GONE
        // This test leaves out Cod_price. With the example above the result is 0, so the order
        // goes out as "free" and credit stays visible if any was used.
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
            // Something is due: restore the chosen method and show the payment options and the
            // coupon row; the credit panel follows the remaining balance.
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

        // A checked payment radio sets is_payment, so the next stock refresh keeps it.
        if (findViewById<RadioGroup>(R.id.radioGroup).checkedRadioButtonId != -1) {
            is_payment = true
        }

        if(is_address) {
            findViewById<LinearLayout>(R.id.lnrShippingCharges).setVisibility(View.VISIBLE)
            findViewById<LinearLayout>(R.id.relGrandTotal).setVisibility(View.VISIBLE)
            findViewById<LinearLayout>(R.id.linTotal).setVisibility(View.VISIBLE)
        }

        // The currency from preferences defaults to "KWD" and goes into the Firebase item bundles;
        // the event currency uses the store's ISO code.
        val currency = SharedPreferencesManager.getString(this, "currency", "KWD")
        val ISOCode = AppController.getInstance().isoCode3

        //facebook checkout tracker
        val fb_Content_Id = com.facebook.appevents.AppEventsLogger.newLogger(this)
        val fb_params = Bundle()
        // The Facebook event value is shipping plus item subtotal, not the server grand total.
        fb_params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, stockModel!!.quote_id)
        fb_params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "Checkout")
        fb_params.putString("Email", SharedPreferencesManager.getString(this, "email_id", ""))
        fb_params.putString("First name", SharedPreferencesManager.getString(this, "first_name", ""))
        fb_params.putString("Last name", SharedPreferencesManager.getString(this, "last_name", ""))
        fb_params.putString((AppEventsConstants.EVENT_PARAM_CURRENCY), ISOCode)
        fb_params.putString("fb_num_items", stockModel!!.items.size.toString())
        fb_params.putString("fb_payment_info_available", "0")
        fb_Content_Id.logEvent("fb_mobile_initiated_checkout", shippingPrice + itemsTotal, fb_params)

        // Analytics failures are caught and printed so they cannot break the checkout screen.
        try {
            var sub_total = 0.0
            if (stockModel?.items!!.size > 0) {
                var i = 0
                while (i < stockModel?.items!!.size) {
                    sub_total = sub_total + stockModel?.items!!.get(i).subtotal!!.toDouble()
                    i++
                }
            }

            // Both bundles get the same item list; it is put again on each loop pass, and the
            // final put holds every item.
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

                        bundle.putParcelableArrayList(FirebaseAnalytics.Param.ITEMS, items)
                        huaweiBundle.putParcelableArrayList(FirebaseAnalytics.Param.ITEMS, items)
                        i++
                    }
                }
                // When the availability check returns 0 the event goes to HiAnalytics as
                // $StartCheckout; otherwise it goes to Firebase as checkout_progress with the same
                // customer fields.
                if (HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(this) == 0) {
                    val mAnalyticsInstance = HiAnalytics.getInstance(this)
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
                // Same routing when items is null, with a bundle that carries no item list.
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

    private fun createOrder() {
        showProgress()

        // With no saved address (for example store pickup) a placeholder address with empty fields
        // is set, so the request sends an empty address id.
        if (stockModel!!.shipping_address.customer_address_id == null || stockModel!!.shipping_address.customer_address_id!!.length == 0) {
            stockModel!!.shipping_address = AddressData.Data.ShippingAddressList.ShippingAddres("", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", 1, "", "", "", "", "")
        }
        val ri = RequestInterface.create()

        // Carries the selections from this screen: address id, shipping code, payment code ("free"
        // when nothing is due), pickup store, delivery slot and mobile, plus device and app
        // details.
        val jobj = OrderRequest(strUserId, stockModel!!.quote_id, stockModel!!.shipping_address.customer_address_id, strShpngCode, strPayment, strStoreID, strDeliveryTime, strMobile, AppController.getInstance().storeCode!!, AppController.getInstance().getPARSE_DEVICE_TOKEN(), globalClass!!.device_type, Build.MODEL, globalClass!!.api_version, Build.VERSION.RELEASE, AppController.getInstance().storeCode!!, AppController.getInstance().getStoreName())

        // The observable's type picks the handleResponse overload for OrderResponseModel;
        // applyCoupon reaches the CouponResponseModel overload the same way.
        mCompositeDisposable?.add(ri.createOrder(globalClass!!.DOMAIN + "v3/customer/createorder", jobj)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleResponse, this::handleError))
    }

    private fun handleResponse(orderModel: OrderResponseModel) {
        dismissProgress()

        if (orderModel.status == 200) {
            strOrderId = orderModel.order_id
            // Item details are copied by index from the cart only when both lists have the same
            // length, so positions line up.
            if (orderModel.ordered_items.size == stockModel!!.items.size) {
                for (i in 0..(orderModel.ordered_items.size - 1)) {
                    orderModel.ordered_items[i].final_price = stockModel?.items?.get(i)?.final_price.toString()
                    orderModel.ordered_items[i].configurable_option = stockModel?.items?.get(i)?.configurable_option!!
                }
            }

            // Card flow: keep the order and its total for the gateway steps, then validate the
            // card form and start a session.
            if (isFromMasterCard) {
                strGrandTotal = orderModel.total.grandtotal
                orderModelTemp = orderModel
                masterCardConfiguration()

            } else {
                // Maps the payment code to an analytics label, for example "knet_cc" to "K-NET";
                // unknown codes count as "CC".
                var payment_type = ""
                if (strPayment.equals("free")) {
                    payment_type = "FREE"
                } else if (strPayment.equals("knet_cc")) {
                    payment_type = "K-NET"
                } else if (strPayment.equals("cashondelivery")) {
                    payment_type = "COD"
                } else {
                    payment_type = "CC"
                }
                val mFirebaseAnalytics =
                        FirebaseAnalytics.getInstance(this@CheckoutActivity)
                mFirebaseAnalytics!!.setUserProperty("payment_method", payment_type)

                // The local cart and wishlist tables are emptied once the server creates the
                // order, before any payment screen opens.
                helper!!.open()
                helper!!.deleteAll("shoppingcart")
                helper!!.deleteAll("wishlist")
                helper!!.close()

                if (orderModel.ordered_items.size == stockModel!!.items.size) {
                    for (i in 0..(orderModel.ordered_items.size - 1)) {
                        orderModel.ordered_items[i].final_price = stockModel?.items?.get(i)?.final_price.toString()
                        orderModel.ordered_items[i].configurable_option = stockModel?.items?.get(i)?.configurable_option!!
                    }
                }

                // A "success" payment_status means payment continues on a web page; that screen
                // gets the order and its URLs, and returning RESULT_OK cancels the order.
                if (orderModel.payment_status != null && orderModel.payment_status.equals("success")) {

                    val intent = Intent(this@CheckoutActivity, WebPaymentActivity::class.java)
                    intent.putExtra("errorurl", orderModel.failure)
                    intent.putExtra("sucessurl", orderModel.success)
                    intent.putExtra("paymenturl", orderModel.payment_url)
                    intent.putExtra("model", orderModel)
                    intent.putExtra("credit_used", creditAmount)
                    startActivityForResult(intent, RESULT_CODE_CANCELORDER)
                } else {

                    // For COD, otp_required 1 opens an OTP screen (Huawei or default, by the same
                    // availability check), and 2 opens the summary directly.
                    if (payment_type == "COD") {

                        if (orderModel.otp_required != null && orderModel.otp_required == 1) {
                            if (HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(this@CheckoutActivity) == 0) {
                                val intent = Intent(this@CheckoutActivity, HuaweiOtpCheckActivity::class.java)
                                intent.putExtra("flag", "normal")
                                intent.putExtra("model", orderModel)
                                intent.putExtra("credit_used", creditAmount)
                                startActivityForResult(intent, ADDRESS_REQUEST_CODE)
                            } else {
                                val intent = Intent(this@CheckoutActivity, VerifyOtpActivity::class.java)
                                intent.putExtra("flag", "normal")
                                intent.putExtra("model", orderModel)
                                intent.putExtra("credit_used", creditAmount)
                                startActivity(intent)
                            }
                         }else if (orderModel.otp_required != null && orderModel.otp_required == 2) {
                            val intent = Intent(this@CheckoutActivity, OrderSummaryActivity::class.java)
                            intent.putExtra("flag", "normal")
                            intent.putExtra("model", orderModel)
                            intent.putExtra("credit_used", creditAmount)
                            startActivity(intent)
                        }
                    } else {
                        val intent = Intent(this@CheckoutActivity, OrderSummaryActivity::class.java)
                        intent.putExtra("flag", "normal")
                        intent.putExtra("model", orderModel)
                        intent.putExtra("credit_used", creditAmount)
                        startActivity(intent)

                    }
                }
                // The server message is shown for every non-card success path.
                val mainLayout = findViewById(R.id.relMain) as RelativeLayout
                Global.showSnackbar(mainLayout, orderModel.message)
            }
        } else if (orderModel.message == "Please specify a shipping method.") {
            // This exact server message is replaced with a localized shipping prompt; other
            // failures show the server text.
            val mainLayout = findViewById(R.id.relMain) as RelativeLayout

            Global.showSnackbar(mainLayout, resources.getString(R.string.please_change_shipping))
        } else {
            val mainLayout = findViewById(R.id.relMain) as RelativeLayout

            Global.showSnackbar(mainLayout, orderModel.message)
        }
    }

    /**
     * Shared error path for createOrder and applyCoupon.
     */
    fun handleError(error: Throwable) {
        dismissProgress()
        val mainLayout = findViewById(R.id.relMain) as RelativeLayout

        Global.showErrorSnackbar(mainLayout)
    }

    private fun updatePayment(jobj: UpdatePayReqModel, is_success: Boolean) {
        // Posts the gateway result to customer/updatepayment; orderModelTemp must already hold the
        // order from handleResponse's card branch.
        showProgress()
        // Clearing the flag means any later createOrder uses the normal routing.
        isFromMasterCard = false

        val ri = RequestInterface.create()

        mCompositeDisposable?.add(ri.updatePayment(globalClass!!.DOMAIN + "customer/updatepayment",
                jobj)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        { response ->
                            dismissProgress()
                            // The payment outcome fields from the server are copied onto the kept
                            // order before it is passed to the summary screen.
                            orderModelTemp!!.payment_method = response.payment_method
                            orderModelTemp!!.order_status = response.order_status
                            orderModelTemp!!.result = response.result
                            orderModelTemp!!.payid = response.payid

                            orderModelTemp!!.ref = response.ref
                            orderModelTemp!!.trackid = response.trackid

                            val intent = Intent(this@CheckoutActivity, OrderSummaryActivity::class.java)
                            intent.putExtra("flag", "normal")
                            intent.putExtra("is_suceess", is_success)
                            intent.putExtra("model", orderModelTemp)
                            intent.putExtra("credit_used", creditAmount)
                            startActivity(intent)
                        },
                        { error ->
                            val mainLayout = findViewById(R.id.relMain) as RelativeLayout
                            // A failure shows the raw error text rather than the generic snackbar.
                            Global.showSnackbar(mainLayout, error.toString());
                            dismissProgress()
                        }
                ))

    }

    /** Removing the coupon is applying an empty code, as the coupon's close icon does. */
    private fun cancelCoupon() {
        strCouponCode = ""
        applyCoupon()
    }

    private fun applyCoupon() {
        // Posts strCouponCode to v2/customer/redeemcouponcode; an empty code removes the current
        // coupon.
        showProgress()

        val ri = RequestInterface.create()

        val jobj = CouponRequestModel(strUserId, strCouponCode, AppController.getInstance().storeCode!!)

        mCompositeDisposable?.add(ri.redeemCoupon(globalClass!!.DOMAIN + "v2/customer/redeemcouponcode", jobj)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleResponse, this::handleError))
    }
    private fun handleResponse(orderModel: CouponResponseModel) {
        dismissProgress()
        // This response carries status as a string, so it is compared with "200".
        if (orderModel.status == "200") {
            // Credit balance and used-credit texts are refreshed in both the apply and the remove
            // branch.
            findViewById<TextView>(R.id.txtCreditBalance).text = resources.getString(
                R.string.my_balance,
                AppController.getInstance().getPriceFormatted(orderModel.items.credit_new_balance.toString())
            )
            findViewById<TextView>(R.id.txtStoreAppliedCredit).text = resources.getString(
                R.string.credit_used,
                AppController.getInstance().getPriceFormatted(orderModel.items.credit_used.toString())
            )
            findViewById<TextView>(R.id.txtStoreCredit).text =
                "-" + AppController.getInstance().getPriceFormatted(orderModel.items.credit_used.toString())

            // Apply branch: lock the field, show Remove, and write coupon, discount, savings and
            // order value into stockModel.total so a later setTotal shows the same state.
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

                if (!stockModel?.total?.special_savings.isNullOrEmpty()) {
                    specialPrice = stockModel?.total?.special_savings?.toDouble()!!
                }

                if (specialPrice > 0) {
                    findViewById<LinearLayout>(R.id.lnrSpecialLabel).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txtSpecial).text = "-" + AppController.getInstance().getPriceFormatted(specialPrice.toString())
                } else {
                    findViewById<LinearLayout>(R.id.lnrSpecialLabel).visibility = View.GONE
                }

                // The discount label is built from the code just applied, upper-cased with the
                // default locale.
                if (orderModel.items.discount_amount > 0) {
                    findViewById<LinearLayout>(R.id.lnrDiscountLabel).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txtDiscount).text = "-" + AppController.getInstance().getPriceFormatted(orderModel.items.discount_amount.toString())
                    findViewById<TextView>(R.id.txtDiscountLabel).text = (strCouponCode.uppercase(Locale.getDefault()) + " " + resources.getString(R.string.discount))
                } else {
                    findViewById<LinearLayout>(R.id.lnrDiscountLabel).visibility = View.GONE
                }

                // A positive shipping amount is shown; otherwise the row reads "free", or is
                // hidden when no address exists.
                if (orderModel.items.shipping_amount > 0) {
                    findViewById<TextView>(R.id.txtShippingCharges).text = AppController.getInstance().getPriceFormatted(orderModel.items.shipping_amount.toString())
                } else {
                    if (findViewById<TextView>(R.id.txtAddAddress).visibility == View.VISIBLE) {
                        findViewById<LinearLayout>(R.id.lnrShippingCharges).visibility = View.GONE
                    } else {
                        findViewById<TextView>(R.id.txtShippingCharges).text = resources.getString(R.string.free)
                    }
                }

                findViewById<RadioGroup>(R.id.radioGroup).visibility = View.VISIBLE
                findViewById<TextView>(R.id.txtNoPayment).visibility = View.GONE

                if (stockModel!!.total.is_coupon_applied != null && stockModel!!.total.is_coupon_applied == "1") {
                    // With the coupon applied and nothing left to pay, the payment options and
                    // credit panel are hidden and the order goes out as "free".
                    if (orderModel.items.grand_total <= 0) {
                        findViewById<RelativeLayout>(R.id.relStoreCredit).visibility = View.GONE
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
                // Remove branch: clear and unlock the field, put back the chosen payment if it was
                // "free", reshow COD and credit where allowed, and reset the coupon fields in
                // stockModel.total.
                findViewById<EditText>(R.id.edtCoupon).setText("")
                if (strPayment == "free") strPayment = strPaymentReusable

                if (findViewById<TextView>(R.id.txtAddAddress).visibility == View.GONE && Cod_price != 0.0) {
                    findViewById<LinearLayout>(R.id.lnrCodCharges).visibility = View.VISIBLE
                }

                findViewById<Button>(R.id.btnApplyCoupon).visibility = View.VISIBLE
                findViewById<Button>(R.id.btnRemoveCoupon).visibility = View.GONE
                findViewById<RadioGroup>(R.id.radioGroup).visibility = View.VISIBLE
                findViewById<TextView>(R.id.txtNoPayment).visibility = View.GONE
                if (isWalletVisible) findViewById<RelativeLayout>(R.id.relStoreCredit).visibility = View.VISIBLE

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

            // Runs after both branches, so the savings line follows the latest server value.
            if (!stockModel?.total?.special_savings.isNullOrEmpty()) {
                specialPrice = stockModel?.total?.special_savings?.toDouble()!!
            }

            if (specialPrice > 0) {
                findViewById<LinearLayout>(R.id.lnrSpecialLabel).visibility = View.VISIBLE
                findViewById<TextView>(R.id.txtSpecial).text = "-" + AppController.getInstance().getPriceFormatted(specialPrice.toString())
            } else {
                findViewById<LinearLayout>(R.id.lnrSpecialLabel).visibility = View.GONE
            }

            // A zero total after either branch makes the order free. With a coupon the coupon row
            // stays and credit is hidden; after removal the coupon row is hidden and credit is
            // shown.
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

            // The server message is shown only when present.
            orderModel.message?.let { Global.showSnackbar(findViewById<RelativeLayout>(R.id.relMain), it) }

        } else {
            // Any status other than "200" shows the generic invalid-coupon message.
            Global.showSnackbar(findViewById<RelativeLayout>(R.id.relMain), resources.getString(R.string.invalid_coupon_code))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The gateway SDK handles the 3-D Secure screen's result and calls ThreeDSecureCallback.
        if (Gateway.handle3DSecureResult(requestCode, resultCode, data, ThreeDSecureCallback())) {
            // Handled by the mastercard gateway sdk
            return
        }
        // A map-chosen address comes back under 9000 whatever the result code, as long as a
        // "model" extra is present. The shipping method is inserted first, so [A, B] becomes [S,
        // A, B] and S becomes the default.
        if (requestCode == 9000 && data != null && data.hasExtra("model")) {
            stockModel!!.shipping_address = data.getSerializableExtra("model") as AddressData.Data.ShippingAddressList.ShippingAddres
            val shippingMethod = data.getSerializableExtra("shipping") as StockResponseModel.ShippingMethod
            stockModel!!.shipping_method.add(0, shippingMethod)
            findViewById<TextView>(R.id.txtShippingAddress).text = globalClass!!.getShippingAddress(stockModel!!.shipping_address)
            findViewById<TextView>(R.id.txtAddAddress).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.lnrAddress).visibility = View.VISIBLE
            is_address = true
            // is_payment keeps the current payment choice through the stock refresh below.
            is_payment = true
            checkStock(stockModel!!.shipping_address.customer_address_id)
        } else if (resultCode == RESULT_OK) {
            if (requestCode == RESULT_CODE_ADDRESS) {
                // The address list result must carry "model" and "shipping" extras; the handling
                // matches the map result above.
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
            // Returning RESULT_OK from the web payment screen cancels the created order on the
            // server.
            if (requestCode == RESULT_CODE_CANCELORDER) {
                cancelOrder()
            }
        }

        // The user is back from location settings, so a new GPSTracker is created to read the
        // current provider state.
        if (requestCode == 4000) {
            gps = GPSTracker(this)
        }
    }
    /**
     * Set by the store dialog's Continue button.
     */
    private var storeChange = false
    private var isPayment = false
    private fun cancelOrder() {

        showProgress()
        val ri = RequestInterface.create()

        val model = OrderCancelRequestModel(strUserId, strOrderId, AppController.getInstance().storeCode!!)

        mCompositeDisposable?.add(ri.cancelOrder(globalClass!!.DOMAIN + "customer/cancelorder", model)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    dismissProgress()
                }) {
                    dismissProgress()
                })

    }

    private fun checkStock(strAddressId: String?) {
        showProgress()
        val ri = RequestInterface.create()
        // A null or blank address id is sent as an empty string.
        modelStockRequest!!.address_id =
            if (strAddressId.isNullOrBlank()) "" else strAddressId!!
        // The request always carries the current store, payment, shipping and civil id, so the
        // server prices exactly what is selected.
        modelStockRequest!!.pickup_store_id = strStoreID

        modelStockRequest!!.payment_method = strPayment

        modelStockRequest!!.shipping_method = strShpngCode

        modelStockRequest!!.civilid = findViewById<EditText>(R.id.edtCivilID).text.toString()
        // Posts to v5/customer/cartitemstock. Any error falls back to the no-address check, which
        // leaves the progress dialog open until it finishes.
        mCompositeDisposable?.add(ri.checkCartItemStock(globalClass!!.DOMAIN + "v5/customer/cartitemstock", modelStockRequest!!)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ stockCart(it) }) {
                    handleStockError(it)
                })

    }
    private fun stockCart(model: StockResponseModel) {
        dismissProgress()
        // Only a "200" status with at least one item replaces the snapshot; other statuses just
        // show the server message.
        if (model.status == "200" && model.items.size >0) {

            stockModel = model

            // Same null credit substitution as init, needed before setTotal.
            if (model.total.store_credit == null) {
                model.total.store_credit = StockResponseModel.StoreCreditModel(0.0, 0.0, 0.0)
            }

            // While is_payment is set, the current payment selection is kept. Otherwise the payment
            // options are rebuilt. The flag is cleared after every successful response, so it
            // affects only one refresh.
            if (!is_payment) {
                val radioGroup = findViewById<RadioGroup>(R.id.radioGroup)
                // The checked-change listener is detached before clearCheck so the -1 id never
                // reaches it; setupPayment attaches it again.
                radioGroup.setOnCheckedChangeListener(null)
                radioGroup.clearCheck()
                setupPayment()
            }
            is_payment = false

            // setTotal runs before deliveryTime, which then refreshes the slots from the new
            // response.
            setTotal()
            deliveryTime(model.delivery_time_slots)
        } else if (model.status == "355") {
            val layout = findViewById<RelativeLayout>(R.id.relMain)
            Global.showSnackbar(layout, model.message)
        } else {
            val layout = findViewById<RelativeLayout>(R.id.relMain)
            Global.showSnackbar(layout, model.message)
        }

    }

    fun handleStockError(error: Throwable) {
        // Any failure of the address-based check retries the same request without an address.
        check_stock_for_no_address()
    }

    private fun check_stock_for_no_address() {
        val ri = RequestInterface.create()
        // Same request with the address removed; the civil id keeps whatever the previous
        // checkStock set.
        modelStockRequest!!.address_id=""
        modelStockRequest!!.pickup_store_id = strStoreID
        modelStockRequest!!.payment_method = strPayment
        modelStockRequest!!.shipping_method = strShpngCode
        mCompositeDisposable?.add(ri.checkCartItemStock_NOADDRESS(globalClass!!.DOMAIN + "v5/customer/cartitemstock", modelStockRequest!!)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                        stockCart_NOADDRESS(it)
                }) { handleStockError_NOADD(it) })
    }

    private fun stockCart_NOADDRESS(emptyAddstockModel: StockResponseModel_NOADD) {
        dismissProgress()
        // A usable response is turned into a StockResponseModel with a placeholder address built
        // from fixed values, so the rest of the screen can treat it like a normal stock response.
        if (emptyAddstockModel.status == "200" && emptyAddstockModel.items.size > 0) {

            // The constructor below takes configurable_option with !!, so a missing list becomes
            // an empty one.
            if(emptyAddstockModel.configurable_option == null)
               emptyAddstockModel.configurable_option = ArrayList()

            val addres = AddressData.Data.ShippingAddressList.ShippingAddres("null", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", 0,
                "", "", "", "", "")
            val model = StockResponseModel(emptyAddstockModel.quote_id,
                emptyAddstockModel.status,emptyAddstockModel.success,emptyAddstockModel.message,emptyAddstockModel.items,emptyAddstockModel.outofstock_items,emptyAddstockModel.zeroprice_items,
                addres,
                emptyAddstockModel.shipping_method,emptyAddstockModel.payment_methods,emptyAddstockModel.configurable_option!!,emptyAddstockModel.total,emptyAddstockModel.free_shipping_above,emptyAddstockModel.checkout_message,emptyAddstockModel.storepickup_enabled,emptyAddstockModel.store_list,emptyAddstockModel.delivery_time_slots,emptyAddstockModel.isCivilIdRequired,emptyAddstockModel.civilid)

            stockModel = model
            // Same one-shot is_payment rule as stockCart.
            if (!is_payment) {
                setupPayment()
            }
            is_payment = false
            setTotal()
            deliveryTime(model.delivery_time_slots)
        } else if(emptyAddstockModel.status=="355"){
            // Status "355" shows the server message; other failed statuses show nothing.
            val layout = findViewById<RelativeLayout>(R.id.relMain)
            Global.showSnackbar(layout, emptyAddstockModel.message)
        }

    }

    fun handleStockError_NOADD(error: Throwable) {
        // The no-address retry failed too, so the progress dialog closes and the generic error
        // snackbar appears.
        dismissProgress()
        val layout = findViewById<RelativeLayout>(R.id.relMain)
        Global.showErrorSnackbar(layout)
    }

    private fun showDeliveryTiming() {
        // Bottom sheet with a wheel of the current slots; it can only be closed through its header
        // or Done.
        val dialog = BottomSheetDialog(this);
        val bottomSheet = layoutInflater.inflate(R.layout.layout_bottom_dialog, null)
        dialog.setContentView(bottomSheet);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        val wheelView = bottomSheet.findViewById<WheelView>(R.id.wheelView)
        val txt_done = bottomSheet.findViewById<TextView>(R.id.txtDone)
        val txtHead = bottomSheet.findViewById<TextView>(R.id.txtHead)
        txtHead.typeface = typeBold
        txt_done.typeface = typeBold
        // The current slot is found by trimmed text match; no match leaves index 0, and either way
        // the wheel starts on a valid row.
        var iSelectedTime = 0
        val strDeliveryTiming = java.util.ArrayList<String>()
        if (arrListDelivery!!.size > 0) {
            for (i in arrListDelivery!!.indices) {
                strDeliveryTiming.add(arrListDelivery!![i])
            }
        }
        wheelView.setItems(strDeliveryTiming)
        if (strDeliveryTiming.size > 0) {
            for (j in strDeliveryTiming.indices) {
                if (strDeliveryTime.trim() == strDeliveryTiming[j].trim()) {
                    iSelectedTime = j
                    break
                }
            }
        }
        if (iSelectedTime > 0) {
            wheelView.setSeletion(iSelectedTime)
        } else {
            wheelView.setSeletion(0)
        }

        // Tapping the header closes the sheet without changing the slot.
        txtHead.setOnClickListener{
            dialog.dismiss()
        }
        txt_done.setOnClickListener {
            dialog.dismiss()

            // Done copies the wheel's row into the label and strDeliveryTime, after checking the
            // index is within the list.
            if (strDeliveryTiming.size != 0) {
                if (wheelView.seletedIndex < strDeliveryTiming.size) {
                    findViewById<TextView>(R.id.txtDeliveryTime).text = strDeliveryTiming[wheelView.seletedIndex]
                    strDeliveryTime = strDeliveryTiming[wheelView.seletedIndex]
                }
            }
        }
        dialog.show()

    }
    fun showStores(storeList: ArrayList<StockResponseModel.Stores>) {
            // An empty list hides the store section and shows a no-store snackbar instead of
            // opening a dialog.
            if(storeList.size > 0 ) {
                val inflater = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

                val alertDialogBuilder = AlertDialog.Builder(this)
                val dialogView: View = inflater.inflate(R.layout.dialog_store, null)
                val txtStoreHead = dialogView.findViewById<TextView>(R.id.txtStoreHead)
                val lv = dialogView.findViewById<RecyclerView>(R.id.lvStore)
                val btnContinue = dialogView.findViewById<Button>(R.id.btnContinue)
                txtStoreHead.typeface = typeSemibold
                btnContinue.typeface = typeButton
                try {
                    // The adapter is created with latitude and longitude of 0.0.
                    val addressAdapterAlert = StoreListAdapter(this@CheckoutActivity, storeList, 0.0, 0.0)

                    lv.layoutManager = LinearLayoutManager(this@CheckoutActivity)
                    addressAdapterAlert.notifyDataSetChanged()
                    lv.adapter = addressAdapterAlert

                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Continue closes the picker and clears the shipping code and delivery radio, so
                // Place order asks for a shipping method until one is picked.
                btnContinue.setOnClickListener {
                    dialog!!.dismiss()
                    strShpngCode = ""
                    findViewById<RadioGroup>(R.id.radioGroupDelivery).clearCheck()
                    storeChange = true
                }

                alertDialogBuilder.setView(dialogView)
                // Saved to the dialog field before showing so the adapter rows can dismiss it.
                dialog = alertDialogBuilder.create()
                dialog!!.setCanceledOnTouchOutside(false)
                dialog!!.window!!.attributes.windowAnimations = R.style.animationdialog
                dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog!!.show()
                dialog!!.setCancelable(false)
                dialog!!.setOnDismissListener {
                }

            } else {
                findViewById<LinearLayout>(R.id.lnrStoreLayout).visibility=View.GONE
                val view:View = findViewById<RelativeLayout>(R.id.relMain)
                Global.showSnackbar(view, resources.getString(R.string.no_store))
            }

        }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar up arrow just closes the screen.
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    private fun showProgress() {
        // Any loading dialog still showing is dismissed before a new one replaces it, so the field
        // points at the only visible dialog.
        loading?.let {
            if (it.isShowing)
                it.dismiss()
        }
        loading = Dialog(this, R.style.TranslucentDialog)
        loading!!.setContentView(R.layout.custom_loading_view)
        loading!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        loading?.show()
        loading?.setCanceledOnTouchOutside(false)
    }

    private fun dismissProgress() {
        // Dismisses only the dialog currently held in the field.
        loading?.let {
            it.dismiss()
        }
    }
    private fun checkLocationPermission(): Boolean {
        // Both location permissions missing leads to a request under ADDRESS_REQUEST_CODE and
        // false. GPS off shows an enable prompt. Otherwise the map screen opens for an address.
        if (ContextCompat.checkSelfPermission(
                this@CheckoutActivity,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                this@CheckoutActivity,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this@CheckoutActivity,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            ) {
                ActivityCompat.requestPermissions(
                    this@CheckoutActivity, arrayOf(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ), ADDRESS_REQUEST_CODE
                )
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(
                    this@CheckoutActivity,
                    arrayOf(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ), ADDRESS_REQUEST_CODE
                )
            }
            return false
        } else if (!gps!!.canGetLocation()) {
            val builder = android.app.AlertDialog.Builder(this@CheckoutActivity)
            builder.setMessage("Your GPS seems to be disabled, please enable it.")
                .setCancelable(false)
                .setPositiveButton("Yes") { dialog, id ->
                    is_from_system = true
                    // Location settings open under 4000; onActivityResult then creates a new
                    // GPSTracker.
                    startActivityForResult(
                        Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                        4000
                    )
                }
                .setNegativeButton("No") { dialog, id ->
                    dialog.dismiss()
                    // Declining to enable GPS still opens the map, flagged as coming from a denied
                    // state.
                    val mIntent = Intent(this@CheckoutActivity, MapLocationActivity::class.java)
                    mIntent.putExtra("isFromPermissionDenied", "yes")
                    mIntent.putExtra("isFromCheckout", "yes")
                    startActivityForResult(mIntent, ADDRESS_REQUEST_CODE)
                }
            val alert = builder.create()
            alert.show()
            val textView = alert.findViewById<View>(android.R.id.message) as TextView
            textView.typeface = myApp!!.normalFont
        } else {
            val mIntent = Intent(this@CheckoutActivity, MapLocationActivity::class.java)
            mIntent.putExtra("isFromCheckout", "yes")
            startActivityForResult(mIntent, ADDRESS_REQUEST_CODE)
        }
        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == ADDRESS_REQUEST_CODE) {

            // If request is cancelled, the result arrays are empty.
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                if (ContextCompat.checkSelfPermission(
                        this@CheckoutActivity,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    if (!gps!!.canGetLocation()) {
                        val builder = android.app.AlertDialog.Builder(this@CheckoutActivity)
                        builder.setMessage("Your GPS seems to be disabled, please enable it.")
                            .setCancelable(false)
                            .setPositiveButton("Yes") { dialog, id ->
                                is_from_system = true
                                // This path opens settings without a result code, so no new
                                // GPSTracker is created on return.
                                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                            }
                            .setNegativeButton("No") { dialog, id ->
                                dialog.dismiss()
                                val mIntent = Intent(
                                    this@CheckoutActivity,
                                    MapLocationActivity::class.java
                                )
                                mIntent.putExtra("isFromPermissionDenied", "yes")
                                mIntent.putExtra("isFromCheckout", "yes")
                                startActivityForResult(mIntent, ADDRESS_REQUEST_CODE)
                            }
                        val alert = builder.create()
                        alert.show()
                        val textView = alert.findViewById<View>(android.R.id.message) as TextView
                        textView.typeface = myApp!!.normalFont
                    } else {
                        val mIntent = Intent(this@CheckoutActivity, MapLocationActivity::class.java)
                        mIntent.putExtra("isFromCheckout", "yes")
                        startActivityForResult(mIntent, ADDRESS_REQUEST_CODE)
                    }
                }
            } else {
                // Denied permission still opens the map, flagged with isFromPermissionDenied.
                val mIntent = Intent(this@CheckoutActivity, MapLocationActivity::class.java)
                mIntent.putExtra("isFromPermissionDenied", "yes")
                mIntent.putExtra("isFromCheckout", "yes")
                startActivityForResult(mIntent, ADDRESS_REQUEST_CODE)
            }
        }
    }

    private fun masterCardConfiguration() {
        // Card chain: valid card and holder name, then merchant server, merchant id and region,
        // then createSession. CreateSessionCallback continues with updateSession, then 3-D Secure
        // enrollment, then completeSession and updatepayment.
        var is_valid: Boolean = findViewById<CreditCardForm>(R.id.formCreditCard).isCreditCardValid
        if (is_valid) {
            findViewById<TextView>(R.id.txtCreditCardInvalid).visibility = View.GONE
            if (findViewById<TextInputEditText>(R.id.edtCardHolderName).text!!.isNotEmpty()) {

                showProgress()
                ApiController.getInstance().setMerchantServerUrl(globalClass!!.MERCHANT_SERVER_URL)

                gateway.setMerchantId(globalClass!!.GATEWAY_MERCHANT_ID)
                gateway.setRegion(globalClass!!.GATEWAY_REGION)

                apiController.createSession(CreateSessionCallback())
            } else {
                // An empty holder name shows a required-field error; the TextWatcher in init
                // clears it on the next change.
                findViewById<TextInputLayout>(R.id.ilCardHolderName).isErrorEnabled = true
                findViewById<TextInputLayout>(R.id.ilCardHolderName).error =
                    resources.getString(R.string.value_is_required)
            }
        } else {
            findViewById<TextView>(R.id.txtCreditCardInvalid).visibility = View.VISIBLE
        }

    }

    /**
     * Update the session
     */
    inner class UpdateSessionCallback : GatewayCallback {

        /**
         * Card details stored in the session, so 3-D Secure enrollment is checked next.
         */
        override fun onSuccess(response: GatewayMap) {

            check3dsEnrollment()
        }

        override fun onError(throwable: Throwable) {
            dismissLoadingShowPaymentError()
        }
    }

    private fun dismissLoadingShowPaymentError() {
        // Closes the progress dialog and shows a payment error toast; the created order is not
        // cancelled on this path.
        dismissProgress()

        Toast.makeText(
            this,
            resources.getString(R.string.payment_error),
            Toast.LENGTH_LONG
        ).show()
    }

    /**
     * Update the session with new card details
     */
    internal fun updateSession(
        name: String,
        number: String,
        expiryMonth: String,
        expiryYear: String,
        cvv: String
    ) {
        // Card fields go under their sourceOfFunds.provided.card keys in the gateway request.
        val request = GatewayMap()
            .set("sourceOfFunds.provided.card.nameOnCard", name)
            .set("sourceOfFunds.provided.card.number", number)
            .set("sourceOfFunds.provided.card.securityCode", cvv)
            .set("sourceOfFunds.provided.card.expiry.month", expiryMonth)
            .set("sourceOfFunds.provided.card.expiry.year", expiryYear)

        // Sends the card to the gateway session using the API version from Global; the outcome
        // arrives in UpdateSessionCallback.
        gateway.updateSession(
            this.sessionId,
            globalClass!!.GATEWAY_API_VERSION,
            request,
            UpdateSessionCallback()
        )
    }

    /**
     * Check 3DS enrollment
     */

    internal fun check3dsEnrollment() {
        // The enrollment order id is the part of a random UUID before its first hyphen, for
        // example "3f2a9c1e"; the amount "1" and currency "KWD" are fixed.
        val orderId = UUID.randomUUID().toString()
        apiController.check3DSecureEnrollment(
            this.sessionId,
            "1",
            "KWD",
            orderId.substring(0, orderId.indexOf('-')),
            Check3DSecureEnrollmentCallback()
        )
    }

    /**
     * Process the payment
     */

    internal fun processPayment() {
        // The transaction id is a random double as text, for example "0.7391...".
        val transactionId = Math.random().toString()

        // Completes the session for the created order and its grand total in "KWD", with the 3-D
        // Secure id when one was set.
        apiController.completeSession(
            this.sessionId,
            strOrderId,
            transactionId,
            strGrandTotal,
            "KWD",
            this.threeDSecureId,
            CompleteSessionCallback()
        )
    }

    /**
     * Lists pickup stores in the picker dialog; tapping a row selects that store for pickup and
     * re-prices the cart.
     */
    inner class StoreListAdapter(
        private val mContext: Context,
        private val storeList: ArrayList<StockResponseModel.Stores>,
        var lati: Double,
        var longi: Double
    ) :
        RecyclerView.Adapter<StoreListAdapter.MyViewHolder>() {

        private var screenWidth: Int = 0
        private var screenHeight: Int = 0
        private var productheight: Int = 0
        private var productWidth: Int = 0

        @NonNull
        override fun onCreateViewHolder(@NonNull parent: ViewGroup, viewType: Int): MyViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_store_popup, parent, false)

            return MyViewHolder(itemView)
        }

        override fun onBindViewHolder(@NonNull holder: MyViewHolder, position: Int) {
            var displayMetrics = mContext.getResources().getDisplayMetrics()
            screenWidth = displayMetrics.widthPixels

            productWidth = screenWidth

            // For example, a 1080 px wide screen gives productheight 617 and screenHeight 308.
            productheight = (screenWidth / 1.75).toInt()

            screenHeight = (productheight / 2)

            var lLayoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                productheight

            )

            lLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)

            // Each row shows the store name and address in the app fonts, with the locate icon
            // tinted secondary_text.
            holder.itemView.findViewById<TextView>(R.id.txtStoreName).text =
                storeList.get(position).store_name

            holder.itemView.findViewById<TextView>(R.id.txtStoreName).typeface =
                AppController.getInstance().boldFont

            holder.itemView.findViewById<TextView>(R.id.txtLocation).typeface =
                AppController.getInstance().normalFont

            holder.itemView.findViewById<TextView>(R.id.txtLocation).text =
                storeList.get(position).address

            holder.itemView.findViewById<TextView>(R.id.txtDistance).typeface =
                AppController.getInstance().boldFont

            holder.itemView.findViewById<ImageView>(R.id.imgLocateStore).setColorFilter(
                mContext.getResources().getColor(
                    R.color.secondary_text
                )
            )

            // Choosing a store closes the picker, shows the mobile and store sections, hides the
            // address section and stores the store id.
            holder.itemView.setOnClickListener {
                dialog!!.dismiss()
                store_change = false

                findViewById<LinearLayout>(R.id.lnrMobile).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.lnrStoreLayout).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.lnrAddLayout).visibility = View.GONE

                modelStockRequest!!.pickup_store_id = storeList.get(position).store_id
                strStoreID = storeList.get(position).store_id!!

                findViewById<TextView>(R.id.txtStoreAddress).text =
                    getAddressFormatted(storeList.get(position))

                // The second shipping method is taken as the pickup method, so at least two
                // methods must exist; checkStock then re-prices the cart for this store.
                strShpngCode = stockModel!!.shipping_method.get(1).code!!
                checkStock(stockModel!!.shipping_address.customer_address_id)

            }
        }

        /**
         * Joins the non-empty parts with newlines, for example "Main\nStreet 5\nCity\n+123". Name
         * and phone need only be non-null.
         */
        fun getAddressFormatted(model: StockResponseModel.Stores): String {
            var address: String = ""

            if (model.store_name != null) address = (model.store_name + '\n')
            if (model.address != null && model.address!!.length > 0) address =
                (address + model.address + '\n')
            if (model.city != null && model.city!!.length > 0) address =
                (address + model.city + '\n')
            if (model.state != null && model.state!!.length > 0) address =
                (address + model.state + '\n')
            if (model.store_phone != null) address = (address + model.store_phone)
            return address
        }

        override fun getItemCount(): Int {
            return storeList.size
        }

        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        }
    }
    inner class CreateSessionCallback : ApiController.CreateSessionCallback {
        override fun onSuccess(sessionId: String, apiVersion: String) {
            // Keeps the new session id for later gateway calls, then sends the card read from the
            // form, with spaces removed from the number.
            this@CheckoutActivity.sessionId = sessionId

            val strCardHolderName = findViewById<TextInputEditText>(R.id.edtCardHolderName).text.toString()
            val strCardNum = findViewById<CreditCardForm>(R.id.formCreditCard).creditCard.cardNumber.toString().replace(" ", "")
            val strCVV = findViewById<CreditCardForm>(R.id.formCreditCard).creditCard.securityCode.toString()
            val strMonth = findViewById<CreditCardForm>(R.id.formCreditCard).creditCard.expMonth.toString()
            val strYear = findViewById<CreditCardForm>(R.id.formCreditCard).creditCard.expYear.toString()

            // update session with payment details, then check 3DS enrollment
            updateSession(
                strCardHolderName,
                strCardNum,
                strMonth,
                strYear,
                strCVV
            )
        }

        override fun onError(throwable: Throwable) {
            // Session creation failed: progress closes and a payment error toast appears.
            dismissLoadingShowPaymentError()
        }
    }

    inner class Check3DSecureEnrollmentCallback : ApiController.Check3DSecureEnrollmentCallback {

        override fun onSuccess(response: GatewayMap) {
            val apiVersionInt = Integer.valueOf(globalClass!!.GATEWAY_API_VERSION)

            // The 3-D Secure id is always read; the redirect HTML only when the response contains
            // it.
            val threeDSecureId = response["gatewayResponse.3DSecureId"] as String
            val redirectHtml: String? = if (response.containsKey("gatewayResponse.3DSecure.authenticationRedirect.simple.htmlBodyContent")) {
                response["gatewayResponse.3DSecure.authenticationRedirect.simple.htmlBodyContent"] as String
            } else {
                null
            }

            // The enrollment result is acted on only for gateway API versions up to 46.
            if (apiVersionInt <= 46) {
                val summaryStatus = response["gatewayResponse.3DSecure.summaryStatus"] as String

                // check the card enrollment status
                if (CARD_ENROLLED.equals(summaryStatus, ignoreCase = true)) {
                    // show 3D Secure webview
                    Gateway.start3DSecureActivity(
                        this@CheckoutActivity,
                        redirectHtml
                    )
                } else {
                    // The id is kept only for CARD_NOT_ENROLLED or AUTHENTICATION_NOT_AVAILABLE;
                    // any other status pays with a null 3-D Secure id.
                    this@CheckoutActivity.threeDSecureId = null

                    if (CARD_NOT_ENROLLED.equals(summaryStatus, ignoreCase = true)
                        || AUTHENTICATION_NOT_AVAILABLE.equals(summaryStatus, ignoreCase = true)
                    ) {
                        this@CheckoutActivity.threeDSecureId = threeDSecureId
                    }

                    processPayment()
                }
            }
        }

        override fun onError(throwable: Throwable) {
            // Enrollment check failed: progress closes and a payment error toast appears.
            dismissLoadingShowPaymentError()
        }
    }

    companion object {
        /**
         * Enrollment summary statuses compared case-insensitively in
         * Check3DSecureEnrollmentCallback.
         */
        private const val CARD_ENROLLED = "CARD_ENROLLED"
        private const val CARD_NOT_ENROLLED = "CARD_NOT_ENROLLED"
        private const val AUTHENTICATION_NOT_AVAILABLE = "AUTHENTICATION_NOT_AVAILABLE"
    }
/**
 * Receives the 3-D Secure screen's outcome via Gateway.handle3DSecureResult in onActivityResult.
 */
inner class ThreeDSecureCallback : Gateway3DSecureCallback {
    public override fun on3DSecureCancel() {
        // Cancelling 3-D Secure cancels the created order.
        showError()
    }

    public override fun on3DSecureComplete(summaryStatus: String, threeDSecureId: String) {
        val globalClass: Global? = this@CheckoutActivity.globalClass
        val apiVersionInt = Integer.valueOf(globalClass!!.GATEWAY_API_VERSION)
        // The id returned by the 3-D Secure screen replaces any earlier one before payment.
        this@CheckoutActivity.threeDSecureId = threeDSecureId

        // For gateway API versions up to 46, an AUTHENTICATION_FAILED status is treated as a failure.
        if (apiVersionInt <= 46 && "AUTHENTICATION_FAILED".equals(summaryStatus, ignoreCase = true)) {
            showError()
        } else {
            processPayment()
        }
    }

    fun showError() {
        // Closes progress and cancels the order on the server.
        dismissProgress()
        cancelOrder()
    }
}

/**
 * Turns the completed gateway payment into an UpdatePayReqModel and posts it through
 * updatePayment.
 */
inner class CompleteSessionCallback : ApiController.CompleteSessionCallback {
    override fun onSuccess(result: String) {
        dismissProgress()

        val paymentJSON = apiController.paymentJSON

        // The gateway response object becomes the payload, with the top-level apiVersion copied
        // into it.
        if (paymentJSON.has("gatewayResponse")) {
            jsonPayment = paymentJSON.getJSONObject("gatewayResponse")
            jsonPayment!!.put("apiVersion", paymentJSON.getString("apiVersion"))
        }

        // Adds customer, language, order and token fields; jsonPayment must already be set, either
        // just above or by an earlier payment.
        jsonPayment!!.put("customer_id", strUserId)
        jsonPayment!!.put("lang", AppController.getInstance().lang)
        jsonPayment!!.put("order_id", strOrderId)
        jsonPayment!!.put("token", globalClass!!.PAYMENT_TOKEN)

        val gson = GsonBuilder().create()
        // Gson maps the JSON fields onto UpdatePayReqModel by name.
        val jobj = gson.fromJson<UpdatePayReqModel>(jsonPayment.toString(), UpdatePayReqModel::class.java)
        // The payment counts as successful only when result equals "SUCCESS", ignoring case.
        updatePayment(jobj, "SUCCESS".equals(jobj.result, ignoreCase = true))
    }

    override fun onError(throwable: Throwable) {
        // Completion failed: progress closes, a payment error toast appears and the created order
        // is cancelled.
        dismissLoadingShowPaymentError()
        cancelOrder()
    }
}
}
