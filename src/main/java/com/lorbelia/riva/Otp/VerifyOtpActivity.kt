/*
 * Confirms an order with a one-time code. The order arrives as a serialized OrderResponseModel
 * extra, and the user supplies a four-digit code by typing it, by accepting one read from an
 * incoming SMS, or by tapping an on-screen hint. That code is posted to the verify endpoint
 * together with the user id, order id and store code. A single 60-second CountDownTimer and the
 * isTimerFinished flag gate the flow: while the timer runs, resend stays disabled and SMS codes
 * are offered; once it ends, resend unlocks and submit is disabled. Resending or changing the
 * phone number restarts the timer, success moves on to OrderSummaryActivity, and back or home asks
 * before cancelling the order. All network calls run on the io scheduler, return on the main
 * thread, and share one CompositeDisposable and one in-layout progress overlay.
 */
package com.lorbelia.riva.otp

import android.Manifest
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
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
import android.view.ViewGroup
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

import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

class VerifyOtpActivity : BaseActivity(), TextWatcher {
    /**
     * Collects every network subscription made here; each request adds its disposable to this one
     * container.
     */
    private var mCompositeDisposable: CompositeDisposable? = null
    private var mToolbar: Toolbar? = null
    /**
     * Order being verified, read from the "model" extra; its order id and shipping address feed
     * every request and the phone display, and it is forwarded to the summary screen after
     * success.
     */
    private var orderModel: OrderResponseModel? = null
    /**
     * False while the resend countdown runs and true after it ends; it gates the resend link,
     * whether an SMS code is offered, and whether the four-box watcher enables submit.
     */
    private var isTimerFinished = false
    private var globalClass: Global? = null
    private var countdownTimer: CountDownTimer? = null
    /**
     * Credit amount from the "credit_used" extra, forwarded unchanged to OrderSummaryActivity;
     * stays empty unless a non-empty extra was supplied.
     */
    private var creditAmount: String = ""
    /**
     * Request code sent with the phone-number hint picker so its result can be matched.
     */
    private val CREDENTIAL_PICKER_REQUEST = 1
    var myApp: AppController? = null
    /**
     * Set when a complete four-character code is present; verifyOtp does nothing unless it is
     * true.
     */
    private var isTextEntered = false
    /**
     * Phone number currently shown; changeNumber stores the new number here before its request so
     * handleChangeNumber can display it.
     */
    private var strNumber = ""
    private var loading: Dialog? = null

    /**
     * Receives SMS Retriever broadcasts registered in onCreate; on a successful read it pulls the
     * first four-digit run out of the message and offers it in a snackbar whose action fills the
     * PIN view.
     */
    private val smsVerificationReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (SmsRetriever.SMS_RETRIEVED_ACTION == action) {
                val extras = intent.extras
                val smsRetrieverStatus: Status
                smsRetrieverStatus = extras!![SmsRetriever.EXTRA_STATUS] as Status
                // Only SUCCESS is handled; any other status code leaves the screen unchanged.
                when (smsRetrieverStatus.statusCode) {
                    CommonStatusCodes.SUCCESS -> {
                        // Get SMS message contents
                        try {
                            // Codes are offered only while the countdown runs; after it has
                            // finished the hint row is hidden instead.
                            if (!isTimerFinished) {
                                var message = extras[SmsRetriever.EXTRA_SMS_MESSAGE] as String?

                                val pattern = Pattern.compile("(\\d{4})")
                                // Finds the first four consecutive digits, e.g. a message
                                // containing "code 4821" yields "4821"; with no match, code stays
                                // empty.
                                val matcher = pattern.matcher(message)
                                var code = ""
                                if (matcher.find()) {
                                    code = matcher.group(0)
                                }
                                // The Arabic layout places the code before the OTP label; other
                                // languages put the label first.
                                if (AppController.getInstance().isLangArebic) {
                                    message = "${getString(R.string.your)} $code OTP "
                                } else {
                                    message = getString(R.string.your) + " OTP " + code
                                }

                                // Indefinite length, so the offer stays until the user acts on it
                                // or another snackbar replaces it.
                                val snackbar = Snackbar
                                    .make(findViewById<RelativeLayout>(R.id.lnrMain), message!!, Snackbar.LENGTH_INDEFINITE)
                                        .setAction(getString(R.string.select)) {
                                            // Setting four characters fires the PIN view watcher,
                                            // which enables submit and calls verifyOtp straight
                                            // away.
                                            findViewById<PinView>(R.id.pinView).setText(code)
                                        }
                                snackbar.setActionTextColor(resources.getColor(R.color.white))
                                val view = snackbar.view
                                // The snackbar's own action and message views are restyled to
                                // white with the app fonts.
                                val txtAction = view.findViewById<TextView>(R.id.snackbar_action)
                                txtAction.setTypeface(AppController.getInstance().boldFont)
                                txtAction.setTextColor(resources.getColor(R.color.white))
                                val tv = view.findViewById<TextView>(R.id.snackbar_text)
                                tv.setTextColor(resources.getColor(R.color.white))
                                tv.setTypeface(AppController.getInstance().normalFont)
                                snackbar.show()
                            } else {
                                findViewById<RelativeLayout>(R.id.relOtp).visibility = View.GONE
                            }
                        } catch (e: Exception) {

                        }
                    }
                }
            }
        }
    }

    // Construct a request for phone numbers and show the picker
    private fun requestHint() {
        // Builds a hint request that asks for phone numbers.
        val hintRequest = HintRequest.Builder()
                .setPhoneNumberIdentifierSupported(true)
                .build()

        val credentialsClient = Credentials.getClient(this)
        val intent = credentialsClient.getHintPickerIntent(hintRequest)
        // The picker result comes back tagged with CREDENTIAL_PICKER_REQUEST; no fill-in intent
        // and zero flags are passed.
        startIntentSenderForResult(
                intent.intentSender,
                CREDENTIAL_PICKER_REQUEST,
                null,
                0,
                0,
                0)

    }

    /**
     * Order matters: the layout must be set before initializeFields and setTypeFace look up views,
     * and the retriever is started before the receiver for its broadcast is registered.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify_otp)
        initializeFields()
        setTypeFace()

        // Get an instance of SmsRetrieverClient, used to start listening for a matching
// SMS message.
        SmsRetriever.getClient(this /* context */).startSmsRetriever()
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        val intentFilter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
        registerReceiver(smsVerificationReceiver, intentFilter)
        // Focuses the PIN view and asks for the keyboard to be shown on entry.
        findViewById<PinView>(R.id.pinView).requestFocus()
        window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
    }

    /**
     * Applies the app's preloaded typefaces to the screen's labels, boxes and buttons.
     */
    private fun setTypeFace() {
        val myApp = applicationContext as AppController
        findViewById<TextView>(R.id.txtPay).typeface = myApp.normalFont
        findViewById<TextView>(R.id.txtHead).typeface = myApp.boldFont
        findViewById<TextView>(R.id.txtVerify).typeface = myApp.semiBold
        findViewById<TextView>(R.id.txtVerifyDesc).typeface = myApp.normalFont
        findViewById<TextView>(R.id.txtNumber).typeface = myApp.semiBold
        findViewById<TextView>(R.id.txtEnterOtp).typeface = myApp.semiBold
        findViewById<Button>(R.id.btnSubmit).typeface = myApp.buttonFont
        findViewById<TextView>(R.id.txtTimer).typeface = myApp.semiBold
        findViewById<EditText>(R.id.edtTextOne).typeface = myApp.normalFont
        findViewById<EditText>(R.id.edtTextTwo).typeface = myApp.normalFont
        findViewById<EditText>(R.id.edtTextThree).typeface = myApp.normalFont
        findViewById<EditText>(R.id.edtTextFour).typeface = myApp.normalFont
        findViewById<TextView>(R.id.txtResend).typeface = myApp.semiBold
        findViewById<TextView>(R.id.txtUnableReceive).typeface = myApp.semiBold
        findViewById<TextView>(R.id.txtContactNumber).typeface = myApp.semiBold
        findViewById<TextView>(R.id.txtVerifyOrder).typeface = myApp.semiBold
    }

    /**
     * Wires the toolbar, starts the first countdown, reads the intent extras and attaches every
     * click and text listener.
     */
    private fun initializeFields() {
        mToolbar = findViewById<Toolbar>(R.id.toolbar1)
        globalClass = Global(this)
        // setSupportActionBar must run before the supportActionBar!! calls below, which would
        // otherwise throw.
        setSupportActionBar(mToolbar)
        myApp = applicationContext as AppController
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        var upArrow: Drawable
        // Arabic uses a right-pointing arrow for up navigation and other languages a left-pointing
        // one; both are tinted black.
        if (AppController.getInstance().isLangArebic) {
            upArrow = resources.getDrawable(R.drawable.ic_arrow_right)
        } else {
            upArrow = resources.getDrawable(R.drawable.ic_arrow_left)
        }
        upArrow.setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
        upArrow.setVisible(true, true)
        supportActionBar!!.setHomeAsUpIndicator(upArrow)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        supportActionBar!!.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.transparent)))
        // Makes the toolbar background fully transparent so the screen behind shows through.
        mToolbar!!.background.alpha = 0

        mCompositeDisposable = CompositeDisposable()
        // 1 * 60 * 1000 = 60000 ms in total, ticking every 1000 ms, so resend unlocks after one
        // minute.
        startTimerResendOtp(1 * 60 * 1000.toLong(), 1000)
        findViewById<TextView>(R.id.txtHead).text = resources.getString(R.string.cash_on_delivery)
        // The activity itself watches the four single-digit boxes; see afterTextChanged.
        findViewById<EditText>(R.id.edtTextOne).addTextChangedListener(this)
        findViewById<EditText>(R.id.edtTextTwo).addTextChangedListener(this)
        findViewById<EditText>(R.id.edtTextThree).addTextChangedListener(this)
        findViewById<EditText>(R.id.edtTextFour).addTextChangedListener(this)
        // Boxes two to four start disabled and are enabled one by one as earlier boxes fill, which
        // forces left-to-right entry.
        findViewById<EditText>(R.id.edtTextTwo).isEnabled = false
        findViewById<EditText>(R.id.edtTextThree).isEnabled = false
        findViewById<EditText>(R.id.edtTextFour).isEnabled = false
        findViewById<Button>(R.id.btnSubmit).isEnabled = false
        findViewById<Button>(R.id.btnSubmit).setOnClickListener {
            verifyOtp()
        }
        findViewById<TextView>(R.id.txtResend).setOnClickListener {
            // The resend link only acts after the countdown has ended; clicks before that are
            // ignored.
            if (isTimerFinished) {
                showProgress()
                val mApiService = RequestInterface.create()
                val userId = SharedPreferencesManager.getString(this, "user_id", "")
                val storeId = AppController.getInstance().storeCode
                val orderId = orderModel?.order_id
                val resendOtpReqModel = ResendOtpReqModel(userId, orderId, storeId)
                // subscribeOn(io) runs the request off the main thread, and observeOn(mainThread)
                // delivers handleResendRes or handleError where views can be touched.
                mCompositeDisposable?.add(mApiService.resendOtp(globalClass!!.DOMAIN + "customer/resendotp", resendOtpReqModel)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(this::handleResendRes) { error -> handleError(error) })
            }
        }
        // Reads the order only when the extra exists and is non-null; otherwise orderModel stays
        // null and the order fields used later resolve to null.
        if (intent.hasExtra("model") && intent.getSerializableExtra("model") != null) {
            orderModel = intent.getSerializableExtra("model") as OrderResponseModel
        }

        if (intent.hasExtra("credit_used")) {
            val usedCredit = intent.getStringExtra("credit_used")
            // Keeps the default empty string when the extra is null or empty.
            if (usedCredit != null && usedCredit.length != 0) {
                this.creditAmount = usedCredit
            }
        }
        // Shows "+<phone code>-" followed by the mobile number, parsed as HTML so the number is
        // underlined.
        findViewById<TextView>(R.id.txtNumber).text = Html.fromHtml("+${orderModel?.shipping_address?.phone_code}" + "-<u>${orderModel?.shipping_address?.mobile_number}" + "</u>")
        strNumber = orderModel?.shipping_address?.mobile_number.toString()

        // Second input path: the PIN view auto-submits as soon as it holds four characters and
        // disables submit at any other length.
        findViewById<PinView>(R.id.pinView).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // E.g. typing the fourth digit gives length 4, so submit turns black and verifyOtp
                // runs without a tap; deleting one digit gives length 3 and greys it out again.
                if (p0.toString().length == 4) {
                    isTextEntered = true
                    findViewById<Button>(R.id.btnSubmit).isEnabled = true
                    findViewById<Button>(R.id.btnSubmit).setBackgroundColor(resources.getColor(R.color.black))
                    verifyOtp()
                } else {
                    findViewById<Button>(R.id.btnSubmit).isEnabled = false
                    isTextEntered = false
                    findViewById<Button>(R.id.btnSubmit).setBackgroundColor(resources.getColor(R.color.inactive_icon_color))
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })
        // Tapping the hint row copies txtOtp into the PIN view, which can trigger auto-submit, and
        // hides the hint text whether or not the copy succeeded.
        findViewById<RelativeLayout>(R.id.relOtp).setOnClickListener {
            try {
                findViewById<PinView>(R.id.pinView).setText(findViewById<TextView>(R.id.txtOtp).text)
            } catch (e: Exception) {
                findViewById<TextView>(R.id.txtOtp).visibility = View.GONE
            }
            findViewById<TextView>(R.id.txtOtp).visibility = View.GONE
        }
        findViewById<LinearLayout>(R.id.linContact).setOnClickListener {
            // Uses the stored "contact_phone" value, falling back to a store-specific resource
            // chosen by an exact, case-sensitive match of storeCodeEng against "ksa_en".
            val phoneNumber = SharedPreferencesManager.getString(this, "contact_phone", if (myApp!!.storeCodeEng.equals("ksa_en", false)) resources.getString(R.string.contact_saudi_store) else resources.getString(R.string.contact_other_store))
            val dialog_builder: AlertDialog.Builder = AlertDialog.Builder(this)
            dialog_builder.setMessage(resources.getString(R.string.call) + " " + phoneNumber)
                    .setCancelable(false).setPositiveButton(resources.getString(R.string.yes_a)) { dialog, id ->
                val callIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber))
                // ACTION_DIAL needs no CALL_PHONE, so the dialer opens with or without it, and the
                // dialog closes.
                if (ContextCompat.checkSelfPermission(this@VerifyOtpActivity,
                                Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    startActivity(callIntent)
                } else {
                    dialog.dismiss()
                    startActivity(callIntent)
                }
                dialog.dismiss()
            }.setNegativeButton(resources.getString(R.string.no_a)) { dialog, id ->
                dialog.dismiss()
            }
            // The message view and buttons are looked up only after show(), once the dialog's
            // views exist.
            val alert_dialog: AlertDialog = dialog_builder.create()
            alert_dialog.show()
            val messageView = alert_dialog.findViewById<TextView>(android.R.id.message)!!
            alert_dialog.getButton(AlertDialog.BUTTON_POSITIVE).typeface = AppController.getInstance().boldFont
            alert_dialog.getButton(AlertDialog.BUTTON_NEGATIVE).typeface = AppController.getInstance().boldFont
            messageView.typeface = AppController.getInstance().normalFont
        }
        // Tapping the number opens a dialog for a new mobile number, with the phone code prefilled
        // and the input length capped at the country's limit.
        findViewById<TextView>(R.id.txtNumber).setOnClickListener {
            val dialog = Dialog(this)
            dialog.setContentView(R.layout.custom_change_number)
            dialog.setTitle("Custom Dialog")
            val txtPhoneCode = dialog.findViewById<EditText>(R.id.edtPhoneCode)
            val edtNumber = dialog.findViewById<EditText>(R.id.edtPhoneNumber)
            val countryId = orderModel?.shipping_address?.country_id
            txtPhoneCode.setText("+" + orderModel?.shipping_address?.phone_code)
            val code = Global.getMobileNoLimitBasedOnCountry(countryId)
            // LengthFilter blocks typing beyond the country limit; the exact-length check happens
            // when the change button is pressed.
            edtNumber.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(code)))
            dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialog.show()
            val btnChangeNumber = dialog.findViewById<Button>(R.id.btnChangeNumber)
            btnChangeNumber.setOnClickListener {
                val countryId = orderModel?.shipping_address?.country_id
                // Domestic numbers must match the country limit exactly, e.g. with a limit of 9,
                // eight digits shows invalid_mobile and the dialog stays open; international
                // numbers only need more than five characters.
                if (!Global.isInternational(countryId)) {
                    val mobLength = edtNumber.text.length
                    val validMobileLength = Global.getMobileNoLimitBasedOnCountry(countryId)
                    if (mobLength != validMobileLength) {
                        Global.showSnackbar(it, resources.getString(R.string.invalid_mobile))
                    } else {
                        changeNumber(edtNumber.text.toString())
                        dialog.dismiss()
                    }
                } else if (Global.isInternational(countryId) && edtNumber.text.length <= 5) {
                    Global.showSnackbar(it, resources.getString(R.string.invalid_mobile))
                } else {
                    changeNumber(edtNumber.text.toString())
                    dialog.dismiss()
                }
            }
        }
        findViewById<TextView>(R.id.txtContactNumber).text = SharedPreferencesManager.getString(this, "contact_phone", if (myApp!!.storeCodeEng.equals("ksa_en", false)) resources.getString(R.string.contact_saudi_store) else resources.getString(R.string.contact_other_store))
        findViewById<TextView>(R.id.txtContactNumber).setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Sends the PIN view's code for verification; does nothing unless isTextEntered says a full
     * code is present.
     */
    private fun verifyOtp() {
        if (isTextEntered) {
            // Hides the SMS hint row so it cannot refill the code while the request is in flight.
            findViewById<RelativeLayout>(R.id.relOtp).visibility = View.GONE
            val otp = findViewById<PinView>(R.id.pinView).text.toString()
            // The entered code passes through Global.arabicToEnglish before it is sent.
            val sanitizedOtp = Global.arabicToEnglish(otp)
            showProgress()
            val mApiService = RequestInterface.create()
            val userId = SharedPreferencesManager.getString(this, "user_id", "")
            val order_id = orderModel?.order_id
            val storeCode = AppController.getInstance().storeCode
            val otpRequestModel = OtpRequestModel(userId, sanitizedOtp, order_id, storeCode)
            // Posts the user id, code, order id and store code; handleSendOtpRes receives the
            // reply on the main thread and handleError receives any failure.
            mCompositeDisposable?.add(mApiService.verifyOtp(globalClass!!.DOMAIN + "customer/verifyotp", otpRequestModel)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(this::handleSendOtpRes) { error -> handleError(error) })
        }
    }

    /**
     * Records the new number, restarts the countdown and asks the server to switch the order's
     * mobile number; the reply goes to handleChangeNumber.
     */
    private fun changeNumber(strNumber: String) {
        this.strNumber = strNumber
        findViewById<TextView>(R.id.txtTimer).visibility = View.VISIBLE
        // The countdown restarts before the request, so resend is locked again even if the change
        // then fails.
        startTimerResendOtp(1 * 60 * 1000.toLong(), 1000.toLong())
        showProgress()
        val mApiService = RequestInterface.create()
        val userId = SharedPreferencesManager.getString(this, "user_id", "")
        val orderId = orderModel?.order_id.toString()
        val storeCode = AppController.getInstance().storeCode.toString()
        val changeNumberRequest = ChangeNumberRequest(userId, orderId, strNumber, storeCode)
        mCompositeDisposable?.add(mApiService.changeNumber(globalClass!!.DOMAIN + "customer/changemobile", changeNumberRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleChangeNumber) { error -> handleError(error) })
    }

    /**
     * On status 200 it clears the entered code, shows the new number and restarts the countdown;
     * any other status shows the server's message and keeps the old display.
     */
    private fun handleChangeNumber(changeNumber: ChangeNumberResponse) {
        dismissProgress()
        if (changeNumber.status != 200) {
            Global.showSnackbar(findViewById(R.id.lnrMain), changeNumber.message.toString())
        } else {
            findViewById<PinView>(R.id.pinView).text?.clear()
            window.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
            // Renders the number saved by changeNumber in the same "+code-underlined number"
            // format used in initializeFields.
            findViewById<TextView>(R.id.txtNumber).text = Html.fromHtml("+${orderModel?.shipping_address?.phone_code}" + "-<u>$strNumber" + "</u>")
            findViewById<TextView>(R.id.txtTimer).visibility = View.VISIBLE
            startTimerResendOtp(1 * 60 * 1000.toLong(), 1000.toLong())
            Global.showSnackbar(findViewById(R.id.lnrMain), getString(R.string.otp_send))
        }
    }

    /**
     * Handles success like handleChangeNumber but leaves the shown number alone: it clears the
     * code, restarts the countdown and confirms with otp_send; any other status shows the server
     * message.
     */
    private fun handleResendRes(resendOtpResponse: ResendOtpResponseModel) {
        dismissProgress()
        if (resendOtpResponse.status != 200) {
            Global.showSnackbar(findViewById(R.id.lnrMain), resendOtpResponse.message.toString())
        } else {
            findViewById<PinView>(R.id.pinView).text?.clear()
            window.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
            findViewById<TextView>(R.id.txtTimer).visibility = View.VISIBLE
            startTimerResendOtp(1 * 60 * 1000.toLong(), 1000.toLong())
            Global.showSnackbar(findViewById(R.id.lnrMain), getString(R.string.otp_send))
        }
    }

    /**
     * A status other than 200 means the code was rejected, so the PIN is cleared and submit stays
     * disabled until a new code is entered.
     */
    private fun handleSendOtpRes(otpResponse: OtpResponseModel) {
        dismissProgress()
        if (otpResponse.status != 200) {
            Global.showSnackbar(findViewById(R.id.lnrMain), getString(R.string.enter_valid_otp))
            findViewById<PinView>(R.id.pinView).text?.clear()
            window.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
            findViewById<Button>(R.id.btnSubmit).setBackgroundColor(resources.getColor(R.color.inactive_icon_color))
            findViewById<Button>(R.id.btnSubmit).isEnabled = false
        } else {
            // On success the reply's order status is copied into the order, which is then
            // forwarded with "flag" = "normal" and the credit amount to the summary screen.
            orderModel?.order_status = otpResponse.order_status.toString()
            val intent = Intent(this, OrderSummaryActivity::class.java)
            intent.putExtra("flag", "normal")
            intent.putExtra("model", orderModel)
            intent.putExtra("credit_used", creditAmount)
            startActivity(intent)
        }
    }

    /**
     * Forces the keyboard open; used when the cancel-confirmation dialog is dismissed.
     */
    private fun showSoftKey() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    /**
     * Shared failure handler for the verify, resend and change-number requests: it hides the
     * overlay and shows a generic error snackbar.
     */
    fun handleError(error: Throwable) {
        dismissProgress()
        Global.showErrorSnackbar(findViewById(R.id.lnrMain))
    }

    /**
     * The progress indicator is a view in the layout, not a dialog; showProgress and
     * dismissProgress only toggle its visibility.
     */
    private fun showProgress() {
        findViewById<View>(R.id.customDialog).visibility = View.VISIBLE
    }

    private fun dismissProgress() {
        findViewById<View>(R.id.customDialog).visibility = View.GONE
    }

    /**
     * Any running countdown is cancelled first, so a restart never leaves two timers updating the
     * same views and flag.
     */
    private fun startTimerResendOtp(timeRemaining: Long, countDownInterval: Long) {
        countdownTimer?.cancel()
        countdownTimer = object : CountDownTimer(timeRemaining, countDownInterval) {
            // Each tick redraws the remaining time, keeps resend disabled and greyed, and holds
            // isTimerFinished at false.
            override fun onTick(millisUntilFinished: Long) {
                val text: String = timeString(millisUntilFinished)
                findViewById<TextView>(R.id.txtTimer).text = text
                findViewById<TextView>(R.id.txtResend).isEnabled = false
                findViewById<TextView>(R.id.txtResend).setTextColor(resources.getColor(R.color.inactive_icon_color))
                isTimerFinished = false
            }

            // At zero the code can no longer be submitted: submit is disabled, resend is enabled
            // in black, and the timer text is hidden.
            override fun onFinish() {
                isTimerFinished = true
                findViewById<Button>(R.id.btnSubmit).setBackgroundColor(resources.getColor(R.color.inactive_icon_color))
                findViewById<Button>(R.id.btnSubmit).isEnabled = false
                findViewById<TextView>(R.id.txtResend).setTextColor(resources.getColor(R.color.black))
                findViewById<TextView>(R.id.txtResend).isEnabled = true
                findViewById<TextView>(R.id.txtTimer).visibility = View.INVISIBLE
            }
        }.start()
    }

    /**
     * Formats the time as "00:" plus two-digit seconds, e.g. 45000 ms gives 45 s and then "00:45";
     * the minutes part is always 00, and for Arabic the text also passes through
     * Global.arabicToEnglish.
     */
    private fun timeString(millisUntilFinished: Long): String {
        val seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)

        var text = String.format(Locale.getDefault(), "00:%02d", seconds)
        if (AppController.getInstance().isLangArebic) {
            text = Global.arabicToEnglish(text)
        }
        return text
    }

    /**
     * One callback serves all four boxes, so it checks every box's length instead of knowing which
     * box changed; a length of 1 moves focus forward and a length of 0 moves it back.
     */
    override fun afterTextChanged(edtText: Editable?) {
        val text = edtText!!
        if (text.length == 1) {
            // Checks run in order, so the last filled box decides focus; e.g. with boxes one to
            // three filled, focus ends on box four.
            if (findViewById<EditText>(R.id.edtTextOne).length() == 1) {
                findViewById<EditText>(R.id.edtTextTwo).isEnabled = true
                findViewById<EditText>(R.id.edtTextTwo).requestFocus()
            }
            if (findViewById<EditText>(R.id.edtTextTwo).length() == 1) {
                findViewById<EditText>(R.id.edtTextThree).isEnabled = true
                findViewById<EditText>(R.id.edtTextThree).requestFocus()
            }
            if (findViewById<EditText>(R.id.edtTextThree).length() == 1) {
                findViewById<EditText>(R.id.edtTextFour).isEnabled = true
                findViewById<EditText>(R.id.edtTextFour).requestFocus()
            }
            // A full four-box code marks the entry complete, but submit is enabled only while the
            // countdown is still running.
            if (findViewById<EditText>(R.id.edtTextFour).length() == 1) {
                isTextEntered = true
                if (!isTimerFinished) {
                    findViewById<Button>(R.id.btnSubmit).isEnabled = true
                    findViewById<Button>(R.id.btnSubmit).setBackgroundColor(resources.getColor(R.color.black))
                }
            }
        } else if (text.length == 0) {
            // On deletion submit is disabled at once, and the checks below walk focus back with
            // the last empty-box check winning; e.g. with boxes three and four empty and box two
            // filled, focus ends on box two.
            findViewById<Button>(R.id.btnSubmit).isEnabled = false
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

    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

    }

    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

    }

    /**
     * Asks before leaving: OK dismisses the dialog and cancels the order through the API, while
     * Cancel dismisses it and reopens the keyboard.
     */
    private fun cancelTransaction() {
        val mDialogView = LayoutInflater.from(this).inflate(R.layout.custom_alert, null)
        val mBuilder = AlertDialog.Builder(this)
                .setView(mDialogView)
        val mAlertDialog = mBuilder.show()
        mAlertDialog.findViewById<TextView>(R.id.txtAlert)!!.text = resources.getString(R.string.exit_checkout)
        mAlertDialog.findViewById<TextView>(R.id.txtAlertMsg)!!.text = resources.getString(R.string.cancel_transaction)
        mAlertDialog.findViewById<TextView>(R.id.txtAlertMsg)!!.typeface = AppController.getInstance().normalFont
        mAlertDialog.findViewById<TextView>(R.id.txtAlert)!!.typeface = AppController.getInstance().boldFont
        mAlertDialog.findViewById<Button>(R.id.btnViewCart)!!.typeface = AppController.getInstance().boldFont
        mAlertDialog.findViewById<Button>(R.id.btnContinue)!!.text = resources.getString(R.string.ok)
        mAlertDialog.findViewById<Button>(R.id.btnViewCart)!!.text = resources.getString(R.string.cancel)
        mAlertDialog.findViewById<Button>(R.id.btnContinue)!!.typeface = AppController.getInstance().boldFont
        mAlertDialog.findViewById<Button>(R.id.btnContinue)!!.setOnClickListener {
            mAlertDialog.dismiss()
            //API_CALL
            cancelOrder()
        }
        mAlertDialog.findViewById<Button>(R.id.btnViewCart)!!.setOnClickListener {
            showSoftKey()
            mAlertDialog.dismiss()
        }
    }

    /**
     * The toolbar up arrow leads to the same cancel confirmation as back.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                cancelTransaction()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * super is not called, so back never closes the screen directly; it closes only when
     * cancelOrder succeeds.
     */
    override fun onBackPressed() {
        cancelTransaction()
    }

    /**
     * Unregisters the SMS receiver registered in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(smsVerificationReceiver)
    }

    /**
     * Posts the user id, order id and store code to cancel the order; on success the screen
     * finishes, and on failure only the overlay is hidden and the user stays here.
     */
    private fun cancelOrder() {
        showProgress()
        val mApiService = RequestInterface.create()
        val userId = SharedPreferencesManager.getString(this, "user_id", "")
        val orderId = orderModel?.order_id.toString()
        val storeCode = AppController.getInstance().storeCode!!
        val orderCancelRequestModel = OrderCancelRequestModel(userId, orderId, storeCode)
        mCompositeDisposable?.add(mApiService.cancelOrder(globalClass!!.DOMAIN + "customer/cancelorder", orderCancelRequestModel)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ c ->
                    dismissProgress()
                    finish()

                }) { error ->
                    dismissProgress()
                })

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == 1) {
            if (grantResults.size != 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
            }
        }
    }
}
