/*
 * Runs the one-time-code step of a cash-on-delivery checkout. The order comes in through the
 * launching intent and its shipping phone number is shown on screen. A four-digit code, typed or
 * picked into the PinView, is posted to the verify endpoint. A countdown is started at setup and
 * restarted after each resend or number change, and through the shared isTimerFinished flag it
 * controls both the resend link and whether the SMS retriever receiver offers a matched code in a
 * snackbar. Every request is built through RequestInterface, runs on an IO thread, delivers its
 * result on the main thread and is held in one CompositeDisposable that onDestroy clears. A
 * verified code opens the order summary, while back or up asks whether to cancel the order.
 */
package com.lorbelia.riva.Otp

import android.Manifest
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.Html
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.lorbelia.riva.Checkout.Model.OrderResponseModel
import com.lorbelia.riva.OrderDetails.OrderCancelRequestModel
import com.lorbelia.riva.OrderDetails.OrderSummaryActivity
import com.lorbelia.riva.Otp.Model.ChangeNumberRequest
import com.lorbelia.riva.Otp.Model.ChangeNumberResponse
import com.lorbelia.riva.Otp.Model.OtpRequestModel
import com.lorbelia.riva.Otp.Model.OtpResponseModel
import com.lorbelia.riva.Otp.Model.ResendOtpReqModel
import com.lorbelia.riva.Otp.Model.ResendOtpResponseModel
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.RequestInterface
import com.lorbelia.riva.Util.SharedPreferencesManager
import com.chaos.view.PinView
import com.google.android.gms.auth.api.credentials.Credentials
import com.google.android.gms.auth.api.credentials.HintRequest
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.material.snackbar.Snackbar

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.Serializable
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

/**
 * The activity is itself the TextWatcher for the four single-character fields edtTextOne to
 * edtTextFour, and one afterTextChanged below serves all of them; the PinView gets its own
 * anonymous watcher.
 */
class OtpActivity : BaseActivity(), TextWatcher {

    private var mToolbar: Toolbar? = null
    private var loading: Dialog? = null
    private var orderModel: OrderResponseModel? = null
    private var globalClass: Global? = null

    /**
     * Set true only when a full code is present, either four characters in the PinView or a
     * character in the fourth field; verifyOtp does nothing while it is false.
     */
    private var isTextEntered = false
    /**
     * Becomes true only in the countdown's onFinish and goes back to false on every tick, so it is
     * false from a restart until the next expiry. The resend click and the SMS receiver both read
     * it.
     */
    private var isTimerFinished = false
    /**
     * Phone number currently shown. changeNumber replaces it before the server answers, and
     * handleChangeNumber uses it to redraw txtNumber on success.
     */
    private var strNumber = ""

    var myApp: AppController? = null
    /**
     * Passed unchanged to the order summary as credit_used; it stays empty unless the intent
     * carries a non-empty value.
     */
    private var creditAmount = ""

    /**
     * Holds a single timer. startTimerResendOtp cancels the previous one first, so two countdowns
     * never fight over the resend link.
     */
    private var countdownTimer: CountDownTimer? = null

    /**
     * Collects every request subscription so onDestroy can clear them, and then no callback runs
     * against views after the activity is gone.
     */
    private var mCompositeDisposable: CompositeDisposable? = null

    /**
     * Request code attached to the phone-number hint picker launched in requestHint.
     */
    private val CREDENTIAL_PICKER_REQUEST = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initializeFields and setTypeFace, because both look up
        // views by id.
        setContentView(R.layout.activity_otp)

        initializeFields()

        setTypeFace()

        // Starts SmsRetriever listening for a message addressed to this app. A match arrives as an
        // SMS_RETRIEVED_ACTION broadcast to the receiver registered just below; if nothing comes
        // in time, the broadcast carries TIMEOUT instead.
        val client = SmsRetriever.getClient(this /* context */)
        client.startSmsRetriever()


        val intentFilter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(smsVerificationReceiver, intentFilter)
        findViewById<PinView>(R.id.pinView).requestFocus()

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
    }

    /**
     * Applies the AppController fonts to the static texts, fields and button; the cast assumes the
     * application object is an AppController.
     */
    private fun setTypeFace() {
        var font = applicationContext as AppController

        findViewById<TextView>(R.id.txtPay).setTypeface(font.getNormalFont())
        findViewById<TextView>(R.id.txtHead).setTypeface(font.getBoldFont())
        findViewById<TextView>(R.id.txtVerify).setTypeface(font.getSemiBold())
        findViewById<TextView>(R.id.txtVerifyDesc).setTypeface(font.getNormalFont())
        findViewById<TextView>(R.id.txtNumber).setTypeface(font.getSemiBold())
        findViewById<TextView>(R.id.txtEnterOtp).setTypeface(font.getSemiBold())
        findViewById<Button>(R.id.btnSubmit).setTypeface(font.getButtonFont())
        findViewById<TextView>(R.id.txtTimer).setTypeface(font.getSemiBold())
        findViewById<TextView>(R.id.edtTextOne).setTypeface(font.getNormalFont())
        findViewById<TextView>(R.id.edtTextTwo).setTypeface(font.getNormalFont())
        findViewById<TextView>(R.id.edtTextThree).setTypeface(font.getNormalFont())
        findViewById<TextView>(R.id.edtTextFour).setTypeface(font.getNormalFont())
        findViewById<TextView>(R.id.txtResend).setTypeface(font.getSemiBold())
        findViewById<TextView>(R.id.txtUnableReceive).setTypeface(font.getSemiBold())
        findViewById<TextView>(R.id.txtContactNumber).setTypeface(font.getSemiBold())
        findViewById<TextView>(R.id.txtVerifyOrder).setTypeface(font.getSemiBold())

    }

    /**
     * Wires the toolbar, timer, field listeners, click handlers and intent extras. The txtNumber
     * text and the dialogs built here read orderModel, so the model extra must be read before
     * them.
     */
    private fun initializeFields() {
        mToolbar = findViewById(R.id.toolbar1) as Toolbar
        globalClass = Global(this)
        setSupportActionBar(mToolbar)
        myApp = applicationContext as AppController

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        var upArrow: Drawable? = null
        // Arabic gets the right-pointing arrow and other languages the left-pointing one, so the
        // up arrow points back in the reading direction.
        if (AppController.getInstance().isLangArebic()) {
            upArrow = resources.getDrawable(R.drawable.ic_arrow_right)
        } else {
            upArrow = resources.getDrawable(R.drawable.ic_arrow_left)
        }
        // SRC_ATOP tints only the arrow's drawn pixels black and leaves its transparent area
        // clear.
        upArrow!!.setColorFilter(
            resources.getColor(R.color.black),
            PorterDuff.Mode.SRC_ATOP
        )
        upArrow!!.setVisible(true, true);

        supportActionBar!!.setHomeAsUpIndicator(upArrow)

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        // A transparent action bar background plus alpha 0 on the toolbar's own background lets
        // the screen behind show through.
        supportActionBar!!.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.transparent)))
        mToolbar!!.background.alpha = 0

        mCompositeDisposable = CompositeDisposable()

        // A 60000 ms countdown ticking every 1000 ms; the resend link stays disabled until it
        // finishes.
        startTimerResendOtp(60000, 1000)

        findViewById<TextView>(R.id.txtHead).setText(resources.getString(R.string.cash_on_delivery))

        findViewById<EditText>(R.id.edtTextOne).addTextChangedListener(this)
        findViewById<EditText>(R.id.edtTextTwo).addTextChangedListener(this)
        findViewById<EditText>(R.id.edtTextThree).addTextChangedListener(this)
        findViewById<EditText>(R.id.edtTextFour).addTextChangedListener(this)

        // Only the first field starts enabled. afterTextChanged enables each following field once
        // the one before it holds a character.
        findViewById<EditText>(R.id.edtTextTwo).setEnabled(false)
        findViewById<EditText>(R.id.edtTextThree).setEnabled(false)
        findViewById<EditText>(R.id.edtTextFour).setEnabled(false)
        findViewById<Button>(R.id.btnSubmit).setEnabled(false)

        findViewById<Button>(R.id.btnSubmit).setOnClickListener {
            verifyOtp()

        }

        // A tap is ignored while the countdown runs, because isTimerFinished stays false until
        // onFinish; onTick also keeps txtResend disabled.
        findViewById<TextView>(R.id.txtResend).setOnClickListener {
            if (isTimerFinished) {
                showProgress()
                val apinterface =
                    RequestInterface.create()

                val id = SharedPreferencesManager.getString(this, "user_id", "")

                // orderModel is null when the intent had no model extra, and then the order id is
                // sent as null.
                val model = ResendOtpReqModel(id, orderModel?.order_id, AppController.getInstance().getStoreCode())

                // subscribeOn moves the request onto the IO scheduler, and observeOn delivers
                // handleResendRes or handleError on the main thread, where they change views.
                mCompositeDisposable?.add(
                    apinterface!!.resendOtp(
                        globalClass!!.DOMAIN + "customer/resendotp",
                        model
                    )
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe({ this.handleResendRes(it) },
                            { handleError(it) })
                )
            }

        }

        if (intent.getSerializableExtra("model") != null) {
            orderModel = intent.getSerializableExtra("model") as OrderResponseModel
        }
        if (intent.hasExtra("credit_used")) {
            // credit_used is kept only if it is non-null and non-empty; otherwise creditAmount
            // stays as initialised.
            if (intent.getStringExtra("credit_used") != null && intent.getStringExtra("credit_used")!!.length != 0) {
                creditAmount = intent.getStringExtra("credit_used")!!
            }
        }

        // Shows a plus sign, the phone code, a dash and the underlined number. For example, code
        // 12 and number 3456789 render as +12-3456789 with only 3456789 underlined.
        findViewById<TextView>(R.id.txtNumber).setText(
            Html.fromHtml(
                "+" + orderModel?.shipping_address?.phone_code + "-<u>" + orderModel?.shipping_address?.mobile_number + "</u>"
            )
        )
        // With no order model, toString turns the null into the text null.
        strNumber = orderModel?.shipping_address?.mobile_number.toString()
        // When the PinView reaches exactly four characters, the button is enabled and verifyOtp
        // runs at once, so a typed, tapped or snackbar-picked code submits without a button press.
        // Any other length disables the button and clears isTextEntered.
        findViewById<PinView>(R.id.pinView).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().length == 4) {
                    isTextEntered = true

                    findViewById<Button>(R.id.btnSubmit).setEnabled(true)
                    findViewById<Button>(R.id.btnSubmit).setBackgroundColor(
                        resources.getColor(
                            R.color.black
                        )
                    )
                    verifyOtp()
                } else {
                    findViewById<Button>(R.id.btnSubmit).setEnabled(false)
                    isTextEntered = false



                    findViewById<Button>(R.id.btnSubmit).setBackgroundColor(
                        resources.getColor(
                            R.color.inactive_icon_color
                        )
                    )

                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })


        // Copies txtOtp into the PinView; if that makes four characters, the PinView watcher
        // submits it. txtOtp is hidden whether or not the copy throws.
        findViewById<RelativeLayout>(R.id.relOtp).setOnClickListener {
            try {
                findViewById<PinView>(R.id.pinView).setText(findViewById<TextView>(R.id.txtOtp).getText())
            } catch (e: Exception) {
                findViewById<TextView>(R.id.txtOtp).visibility = View.GONE
            }
            findViewById<TextView>(R.id.txtOtp).visibility = View.GONE
        }

        findViewById<LinearLayout>(R.id.linContact).setOnClickListener {
            val context = this
            var cus_care_number = ""
            // A store code of ksa_en selects the Saudi fallback number. In both branches a saved
            // contact_phone preference takes priority over the fallback.
            if (myApp!!.storeCodeEng.equals("ksa_en")) {
                cus_care_number = SharedPreferencesManager.getString(
                    context, "contact_phone",
                    resources.getString(R.string.contact_saudi_store)
                )
            } else {
                cus_care_number = SharedPreferencesManager.getString(
                    context, "contact_phone",
                    resources.getString(R.string.contact_other_store)
                )
            }
            val alert = AlertDialog.Builder(context)

            // The message is the call string followed by the number. Yes opens the dialer with a
            // tel: URI for that number, and No only closes the dialog.
            alert.setMessage(resources.getString(R.string.call) + " " + cus_care_number)
                .setCancelable(false)
                .setPositiveButton(resources.getString(R.string.yes_a)) { dialog, id ->

                    val intent = Intent(
                        Intent.ACTION_DIAL,
                        Uri.parse("tel:$cus_care_number")
                    )


                    // ACTION_DIAL needs no CALL_PHONE, so the dialer opens with or without it. The
                    // dialog is closed in both branches.
                    if (ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.CALL_PHONE
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        startActivity(intent)
                    } else {
                        dialog.dismiss()
                        startActivity(intent)

                    }
                    dialog.dismiss()

                }
                .setNegativeButton(resources.getString(R.string.no_a)) { dialog, id ->
                    dialog.dismiss()
                }
            // Fonts are applied after show because the dialog's buttons and message view are only
            // created when it is shown.
            val alertDialog = alert.create()
            alertDialog.show()
            val messageText = alertDialog.findViewById(android.R.id.message) as TextView
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setTypeface(AppController.getInstance().getBoldFont())

            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                .setTypeface(AppController.getInstance().getBoldFont())
            messageText.setTypeface(AppController.getInstance().getNormalFont())
        }

        // Opens a dialog to enter a different mobile number, with the country code prefilled as a
        // plus sign and the order's phone code.
        findViewById<TextView>(R.id.txtNumber!!).setOnClickListener {
            val context = this
            val dialog = Dialog(context!!)
            dialog.setContentView(R.layout.custom_change_number)
            dialog.setTitle("Custom Dialog")
            val edtCode =
                dialog.findViewById(R.id.edtCode) as EditText
            val edtPhone =
                dialog.findViewById(R.id.edtMobileNumber) as EditText
            edtCode.setText("+" + orderModel?.shipping_address?.phone_code)

            // The per-country limit from Global caps how many characters the phone field accepts,
            // through a LengthFilter.
            val maxLength = Global.getMobileNoLimitBasedOnCountry(orderModel?.shipping_address?.country_id)
            edtPhone.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength)))
            val dialogWindow = dialog.window
            // The window size is set before show so the dialog spans the full width and wraps its
            // content height.
            dialogWindow!!.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
            dialog.show()

            val btnChange = dialog.findViewById(R.id.btnChange) as Button
            // Domestic numbers must be exactly the country limit, and international ones longer
            // than five characters. For example, with a domestic limit of 9, eight digits show
            // invalid_mobile and stop; an international five-digit entry is rejected and a
            // six-digit one is accepted.
            btnChange.setOnClickListener { view1 ->
                if (!Global.isInternational(orderModel?.shipping_address?.country_id)) {
                    if (edtPhone.getText().length != Global.getMobileNoLimitBasedOnCountry(orderModel?.shipping_address?.country_id)) {
                        Global.showSnackbar(view1, getResources().getString(R.string.invalid_mobile))
                        return@setOnClickListener
                    }
                }
                if (Global.isInternational(orderModel?.shipping_address?.country_id) && edtPhone.getText().length <= 5) {
                    Global.showSnackbar(view1, getResources().getString(R.string.invalid_mobile))
                } else {
                    // The request is sent before the dialog closes, and an invalid entry keeps the
                    // dialog open.
                    changeNumber(edtPhone.text.toString())
                    dialog.dismiss()
                }
            }
        }

        if (myApp!!.storeCodeEng.equals("ksa_en")) {
            findViewById<TextView>(R.id.txtContactNumber).setText(
                SharedPreferencesManager.getString(
                    this, "contact_phone",
                    resources.getString(R.string.contact_saudi_store)
                )
            )
        } else {
            findViewById<TextView>(R.id.txtContactNumber).setText(
                SharedPreferencesManager.getString(
                    this, "contact_phone",
                    resources.getString(R.string.contact_other_store)
                )
            )
        }
        findViewById<TextView>(R.id.txtContactNumber).setPaintFlags(Paint.UNDERLINE_TEXT_FLAG)
    }

    /**
     * Reached from the button and from the PinView watcher, but acts only when isTextEntered is
     * true. It reads the code from the PinView, never from the four single-character fields, and
     * hides relOtp before posting.
     */
    private fun verifyOtp() {
        if (isTextEntered) {

            findViewById<RelativeLayout>(R.id.relOtp).visibility = View.GONE

            val otp = findViewById<PinView>(R.id.pinView).getText().toString()
            // This local strNumber holds the entered code passed through Global.arabicToEnglish;
            // the field with the same name keeps the phone number.
            val strNumber = Global.arabicToEnglish(otp)

            showProgress()

            val apinterface =
                RequestInterface.create()

            val id = SharedPreferencesManager.getString(this, "user_id", "")

            val model = OtpRequestModel(id, strNumber, orderModel?.order_id, AppController.getInstance().getStoreCode())

            // handleSendOtpRes gets the response on the main thread; a transport failure goes to
            // handleError. Both of them hide the progress overlay.
            mCompositeDisposable?.add(
                apinterface!!.verifyOtp(globalClass!!.DOMAIN + "customer/verifyotp", model)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ this.handleSendOtpRes(it) },
                        { handleError(it) })
            )

        }


    }

    /**
     * Updates strNumber and restarts the countdown before the request is sent, so resend stays
     * locked for sixty seconds even if the server rejects the change; on success
     * handleChangeNumber restarts it once more.
     */
    private fun changeNumber(strPhone: String) {

        strNumber = strPhone
        findViewById<TextView>(R.id.txtTimer).setVisibility(View.VISIBLE)
        startTimerResendOtp(60000, 1000)
        showProgress()
        val apinterface =
            RequestInterface.create()

        val id = SharedPreferencesManager.getString(this, "user_id", "")

        // A null order id or store code becomes the text null here, because toString is called on
        // the nullable value.
        val orderId = orderModel?.order_id.toString()
        val storeCode = AppController.getInstance().getStoreCode().toString()

        var model = ChangeNumberRequest(id, orderId, strPhone, storeCode)

        mCompositeDisposable?.add(
            apinterface!!.changeNumber(globalClass!!.DOMAIN + "customer/changemobile", model)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ this.handleChangeNumber(it) },
                    { handleError(it) })
        )
    }

    /**
     * Status 200 means success. Any other status shows the server's message, and the old number
     * stays displayed while strNumber already holds the new one.
     */
    private fun handleChangeNumber(changeNumber: ChangeNumberResponse) {

        dismissProgress()

        if (changeNumber.status != 200) {
            Global.showSnackbar(
                findViewById<RelativeLayout>(R.id.lnrMain),
                changeNumber.message.toString()
            )
        } else {
            // Clearing the PinView drops its length below four, so its watcher disables the button
            // and no earlier code is resubmitted.
            findViewById<PinView>(R.id.pinView).getText()?.clear()
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            findViewById<TextView>(R.id.txtNumber).setText(
                Html.fromHtml(
                    "+" + orderModel?.shipping_address?.phone_code + "-<u>" + strNumber + "</u>"
                )
            )
            findViewById<TextView>(R.id.txtTimer).setVisibility(View.VISIBLE)
            startTimerResendOtp(60000, 1000)
            Global.showSnackbar(
                findViewById<RelativeLayout>(R.id.lnrMain),
                getString(R.string.otp_send)
            )
        }


    }

    /**
     * Same handling as handleChangeNumber, without redrawing the number: status 200 clears the
     * entry and restarts the countdown, and any other status shows the server message.
     */
    private fun handleResendRes(resendOtpResponse: ResendOtpResponseModel) {

        dismissProgress()

        if (resendOtpResponse.status != 200) {
            Global.showSnackbar(
                findViewById<RelativeLayout>(R.id.lnrMain),
                resendOtpResponse.message.toString()
            )
        } else {
            findViewById<PinView>(R.id.pinView).getText()?.clear()
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            findViewById<TextView>(R.id.txtTimer).setVisibility(View.VISIBLE)
            startTimerResendOtp(60000, 1000)
            Global.showSnackbar(
                findViewById<RelativeLayout>(R.id.lnrMain),
                getString(R.string.otp_send)
            )
        }
    }

    /**
     * On a non-200 status the entry is cleared and submit disabled so the user can type again. On
     * success the order summary opens; this activity is not finished.
     */
    private fun handleSendOtpRes(otpResponse: OtpResponseModel) {

        dismissProgress()

        if (otpResponse.status != 200) {
            Global.showSnackbar(
                findViewById<RelativeLayout>(R.id.lnrMain),
                getString(R.string.enter_valid_otp)
            )
            findViewById<PinView>(R.id.pinView).getText()?.clear()
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            findViewById<Button>(R.id.btnSubmit).setBackgroundColor(resources.getColor(R.color.inactive_icon_color))
            findViewById<Button>(R.id.btnSubmit).setEnabled(false)
        } else {
            // The returned order status is written into the model before the model is put into the
            // intent, so OrderSummaryActivity receives it.
            orderModel?.setOrder_status(otpResponse.order_status.toString())
            val intent = Intent(this, OrderSummaryActivity::class.java)
            intent.putExtra("flag", "normal");
            intent.putExtra("model", orderModel as Serializable?)
            intent.putExtra("credit_used", creditAmount)
            startActivity(intent)
        }
    }


    /**
     * Forces the soft keyboard toggle; it is called when the user backs out of the cancel dialog.
     */
    private fun showSoftKey() {
        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    /**
     * Called for any failed request. It hides the overlay and shows the generic error snackbar;
     * the Throwable itself is not displayed.
     */
    fun handleError(error: Throwable) {
        dismissProgress()
        Global.showErrorSnackbar(findViewById<RelativeLayout>(R.id.lnrMain))
    }

    /**
     * Progress is the in-layout customDialog view made visible, not a separate Dialog window.
     */
    private fun showProgress() {
        findViewById<View>(R.id.customDialog).visibility = View.VISIBLE
    }

    private fun dismissProgress() {
        findViewById<View>(R.id.customDialog).visibility = View.GONE
    }

    /**
     * Acts only on SMS_RETRIEVED_ACTION. On SUCCESS while the countdown is still running, it takes
     * the first run of four digits from the message. For example, Order 123456 yields 1234, and
     * Code 4821 yields 4821; with no match the code stays empty.
     */
    private val smsVerificationReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (SmsRetriever.SMS_RETRIEVED_ACTION == intent.action) {
                val extras = intent.extras
                // The retriever reports its outcome as a Status in EXTRA_STATUS; its status code
                // picks the branch below.
                val status = extras!![SmsRetriever.EXTRA_STATUS] as Status?
                when (status!!.statusCode) {
                    CommonStatusCodes.SUCCESS -> try {
                        // Once the countdown has expired, the message is not offered; relOtp is
                        // hidden instead.
                        if (!isTimerFinished) {
                            val message =
                                extras[SmsRetriever.EXTRA_SMS_MESSAGE] as String?
                            var otpCode = ""
                            val pattern = Pattern.compile("(\\d{4})")
                            val matcher = pattern.matcher(message)
                            if (matcher.find()) {
                                otpCode = matcher.group(0)
                            }
                            // The two branches differ only in word order: in Arabic the code comes
                            // before OTP, otherwise after it.
                            var snackbar: Snackbar? = null
                            if (AppController.getInstance().isLangArebic()) {
                                snackbar = Snackbar.make(
                                    findViewById<RelativeLayout>(R.id.lnrMain),
                                    getString(R.string.your) + " " + otpCode + " OTP ",
                                    Snackbar.LENGTH_INDEFINITE
                                )
                                    .setAction(getString(R.string.select)) { view ->
                                        findViewById<PinView>(R.id.pinView).setText(otpCode)
                                    }
                            } else {
                                snackbar = Snackbar.make(
                                    findViewById<RelativeLayout>(R.id.lnrMain),
                                    getString(R.string.your) + " OTP " + otpCode,
                                    Snackbar.LENGTH_INDEFINITE
                                )
                                    .setAction(getString(R.string.select)) { view ->
                                        findViewById<PinView>(R.id.pinView).setText(otpCode)
                                    }
                            }
                            // snackbar_action and snackbar_text are the ids of the Material
                            // snackbar's own views, looked up here to recolour them and set their
                            // fonts.
                            snackbar!!.setActionTextColor(resources.getColor(R.color.white))
                            val actionTextView =
                                snackbar.view.findViewById(R.id.snackbar_action) as TextView
                            actionTextView.setTypeface(AppController.getInstance().getBoldFont())
                            actionTextView.setTextColor(resources.getColor(R.color.white))
                            val textView =
                                snackbar.view.findViewById(R.id.snackbar_text) as TextView
                            textView.setTextColor(resources.getColor(R.color.white))
                            textView.setTypeface(AppController.getInstance().getNormalFont())
                            snackbar.show()
                        } else {
                            findViewById<RelativeLayout>(R.id.relOtp).setVisibility(View.GONE)
                        }
                    } catch (e: Exception) {
                    }
                    // A retriever timeout is received but changes nothing on screen.
                    CommonStatusCodes.TIMEOUT -> {
                    }
                }
            }
        }
    }

    /**
     * Cancels any running countdown, then starts a new one. Each tick updates the label, keeps
     * resend disabled and resets isTimerFinished. On finish it sets the flag, disables submit,
     * enables resend and hides the label.
     */
    private fun startTimerResendOtp(timeRemaining: Long, countDownInterval: Long) {
        if (countdownTimer != null) {
            countdownTimer!!.cancel()
        }
        countdownTimer = object : CountDownTimer(timeRemaining, countDownInterval) {
            override fun onTick(millisUntilFinished: Long) {
                findViewById<TextView>(R.id.txtTimer).setText(timeString(millisUntilFinished))
                findViewById<TextView>(R.id.txtResend).setEnabled(false)
                findViewById<TextView>(R.id.txtResend).setTextColor(resources.getColor(R.color.inactive_icon_color))
                isTimerFinished = false
            }

            override fun onFinish() {
                isTimerFinished = true
                // After expiry, the four-field path will not re-enable submit because it checks
                // isTimerFinished; the PinView watcher does not check the flag.
                findViewById<Button>(R.id.btnSubmit).setBackgroundColor(resources.getColor(R.color.inactive_icon_color))
                findViewById<Button>(R.id.btnSubmit).setEnabled(false)


                    findViewById<TextView>(R.id.txtResend).setTextColor(
                        resources.getColor(
                            R.color.black
                        )
                    )
                    findViewById<TextView>(R.id.txtResend).setEnabled(true)
                    findViewById<TextView>(R.id.txtTimer).setVisibility(View.INVISIBLE)

            }
        }.start()
    }

    /**
     * Shows whole seconds only, truncated, after a fixed 00: prefix. For example, 59999 ms gives
     * 00:59 and 9000 ms gives 00:09; in Arabic the string is then passed through
     * Global.arabicToEnglish.
     */
    private fun timeString(millisUntilFinished: Long): String {
        val uptimeSeconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
        val format = "00:%02d"
        return if (AppController.getInstance().isLangArebic()) {
            val strTime =
                String.format(Locale.getDefault(), format, uptimeSeconds)
            Global.arabicToEnglish(strTime)
        } else {
            String.format(Locale.getDefault(), format, uptimeSeconds)
        }

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {


    }

    /**
     * The Editable does not say which field changed, so each of the four fields is checked in
     * order. With one character, every filled field enables and focuses the next; typing into one
     * enables and focuses two. A character in four sets isTextEntered and, while the timer runs,
     * enables submit. An empty field disables submit and walks focus back: clearing four while one
     * to three are filled focuses three, and if two and three are also empty, focus ends on one.
     */
    override fun afterTextChanged(edtText: Editable) {
        if (edtText.length == 1) {
            if (findViewById<EditText>(R.id.edtTextOne).length() == 1) {
                findViewById<EditText>(R.id.edtTextTwo).setEnabled(true)
                findViewById<EditText>(R.id.edtTextTwo).requestFocus()
            }

            if (findViewById<EditText>(R.id.edtTextTwo).getText().length == 1) {
                findViewById<EditText>(R.id.edtTextThree).setEnabled(true)
                findViewById<EditText>(R.id.edtTextThree).requestFocus()
            }
            if (findViewById<EditText>(R.id.edtTextThree).getText().length == 1) {
                findViewById<EditText>(R.id.edtTextFour).setEnabled(true)
                findViewById<EditText>(R.id.edtTextFour).requestFocus()
            }
            if (findViewById<EditText>(R.id.edtTextFour).getText().length == 1) {
                isTextEntered = true
                if (!isTimerFinished) {
                    findViewById<Button>(R.id.btnSubmit).setEnabled(true)
                    findViewById<Button>(R.id.btnSubmit).setBackgroundColor(
                        resources.getColor(
                            R.color.black
                        )
                    )
                }
            }

        } else if (edtText.length == 0) {
            findViewById<Button>(R.id.btnSubmit).setEnabled(false)
            isTextEntered = false
            findViewById<Button>(R.id.btnSubmit).setBackgroundColor(resources.getColor(R.color.inactive_icon_color))
            if (findViewById<EditText>(R.id.edtTextFour).length() == 0) {
                findViewById<EditText>(R.id.edtTextThree).requestFocus()
            }
            if (findViewById<EditText>(R.id.edtTextThree).length() == 0) {
                findViewById<EditText>(R.id.edtTextTwo).requestFocus()
            }
            if (findViewById<EditText>(R.id.edtTextTwo).length() == 0) {
                findViewById<EditText>(R.id.edtTextOne).requestFocus()
            }
        }


    }

    /**
     * Asks whether to leave checkout. The OK button closes the dialog and cancels the order; the
     * cancel button, which uses the btnViewCart view, brings the keyboard back and closes the
     * dialog.
     */
    private fun cancelTransaction() {
        val context = this
        val view = LayoutInflater.from(context).inflate(R.layout.custom_alert, null)
        val builder = AlertDialog.Builder(context).setView(view)
        // builder.show returns the shown dialog, so the custom_alert views can be looked up on it
        // right away.
        val dialog = builder.show()
        dialog.findViewById<TextView>(R.id.txtAlert).setText(resources.getString(R.string.exit_checkout))
        dialog.findViewById<TextView>(R.id.txtAlertMsg).setText(resources.getString(R.string.cancel_transaction))
        dialog.findViewById<TextView>(R.id.txtAlertMsg).setTypeface(AppController.getInstance().getNormalFont())
        dialog.findViewById<TextView>(R.id.txtAlert).setTypeface(AppController.getInstance().getBoldFont())


        dialog.findViewById<TextView>(R.id.btnViewCart).setTypeface(AppController.getInstance().getBoldFont())
        dialog.findViewById<TextView>(R.id.btnContinue).setText(resources.getString(R.string.ok))
        dialog.findViewById<TextView>(R.id.btnViewCart).setText(resources.getString(R.string.cancel))
        dialog.findViewById<TextView>(R.id.btnContinue).setTypeface(AppController.getInstance().getBoldFont());

        dialog.findViewById<TextView>(R.id.btnContinue).setOnClickListener {
            dialog.dismiss()
            cancelOrder()
        }
        dialog.findViewById<TextView>(R.id.btnViewCart).setOnClickListener {
            showSoftKey()
            dialog.dismiss()
        }
    }

    /**
     * The toolbar up arrow takes the same path as back: the cancel confirmation.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            cancelTransaction()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * super is not called, so back never closes the screen directly; it only opens the cancel
     * dialog.
     */
    override fun onBackPressed() {
        cancelTransaction()
    }

    /**
     * Pending request callbacks are cleared before teardown, and the SMS receiver registered in
     * onCreate is removed here.
     */
    override fun onDestroy() {
        mCompositeDisposable?.clear()
        super.onDestroy()
        unregisterReceiver(smsVerificationReceiver)
    }

    /**
     * On success the overlay is hidden and the activity finishes whatever the response body says.
     * On error only the overlay is hidden, and the user stays on this screen.
     */
    private fun cancelOrder() {
        showProgress()
        val apinterface =
            RequestInterface.create()

        val id = SharedPreferencesManager.getString(this, "user_id", "")

        val orderId = orderModel?.order_id.toString()

        // The store code is asserted non-null here, so a null store code throws before any request
        // is sent.
        val model = OrderCancelRequestModel(id, orderId, AppController.getInstance().getStoreCode()!!)

        mCompositeDisposable?.add(
            apinterface!!.cancelOrder(globalClass!!.DOMAIN + "customer/cancelorder", model)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ dismissProgress() ; finish() },
                    {
                        dismissProgress()
                    })
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Only request code 1 is matched. A granted first result is checked, but no further action
        // follows.
        when (requestCode) {
            1 -> {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty()) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                    }
                }
                return
            }

            else -> {
            }
        }
    }

    /**
     * Builds a hint request that supports phone-number identifiers and starts the picker's
     * IntentSender, tagged with CREDENTIAL_PICKER_REQUEST.
     */
    private fun requestHint() {
        val hintRequest = HintRequest.Builder()
            .setPhoneNumberIdentifierSupported(true)
            .build()

        val intent = Credentials.getClient(this).getHintPickerIntent(hintRequest)
        startIntentSenderForResult(
            intent.intentSender,
            CREDENTIAL_PICKER_REQUEST,
            null,
            0,
            0,
            0
        )
    }
}
