/*
 * Runs the one-time-password check for an order passed in the intent, using HMS ReadSmsManager to
 * pick up the SMS code. onCreate calls initializeFields, which wires the listeners, reads the
 * extras, starts a 60-second resend countdown and builds two intent filters; onResume registers
 * receivers on those filters and onPause unregisters them. Every network call (verify, resend,
 * change number, cancel) goes through RequestInterface into one CompositeDisposable, shows the
 * customDialog overlay first, and hides it in its handler. isTimerFinished and isTextEntered are
 * shared flags that gate resending, verifying and SMS auto-fill. A verified code opens
 * OrderSummaryActivity, and back or up offers to cancel the order.
 */
package com.lorbelia.riva.Otp.huawei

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
import com.lorbelia.riva.Otp.Receiver.MyBroadcastReceiver
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.RequestInterface
import com.lorbelia.riva.Util.SharedPreferencesManager
import com.google.android.material.snackbar.Snackbar
import com.huawei.hms.support.sms.ReadSmsManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_otp.*
import java.io.Serializable
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

/**
 * Implements TextWatcher itself, so one afterTextChanged handles all four single-digit boxes;
 * pinView gets its own anonymous watcher.
 */
class HuaweiOtpCheckActivity : BaseActivity(), TextWatcher {


    /**
     * Holds at most one live countdown, because startTimerResendOtp cancels the old timer before
     * it replaces it, so two timers never write to txtTimer.
     */
    private var countdownTimer: CountDownTimer? = null
    private var mToolbar: Toolbar? = null

    var myApp: AppController? = null

    private var mCompositeDisposable: CompositeDisposable? = null

    private var globalClass: Global? = null

    /**
     * Filled from the "model" extra; supplies order_id for every request and the phone code and
     * country_id used to show and check the number.
     */
    private var orderModel: OrderResponseModel? = null

    /**
     * Read from the "credit_used" extra and passed on unchanged to OrderSummaryActivity after a
     * successful check.
     */
    private var creditAmount: String = ""

    private var loading: Dialog? = null

    /**
     * False while the countdown ticks and true after onFinish; resend works only when it is true,
     * and SMS auto-fill works only when it is false.
     */
    private var isTimerFinished: Boolean = false

    /**
     * Set when four digits are present; verifyOtp sends nothing unless it is true.
     */
    private var isTextEntered: Boolean = false

    private val CREDENTIAL_PICKER_REQUEST = 1

    private var filter: IntentFilter? = null
    /**
     * Last number entered in the change-number dialog; handleChangeNumber shows it once the server
     * accepts the change.
     */
    private var strNumber :String=""


    /**
     * Both filters are built by generateSmsCode during onCreate and must exist before onResume
     * registers the receivers, because filter is dereferenced with !!.
     */
    private var intentFilter: IntentFilter? = null

    /**
     * Registered in onResume against the SMS_RETRIEVED filter and unregistered in onPause.
     */
    private val myBroadcastReceive = MyBroadcastReceiver()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp)

        initializeFields()
        setTypeFace()
        // Focus goes to pinView and the soft input mode asks for the keyboard, so the user can
        // type the code at once.
        pinView.requestFocus()

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

    }

    private fun setTypeFace() {
        val app = applicationContext as AppController

        txtPay.typeface = app.normalFont
        txtHead.typeface = app.boldFont
        txtVerify.typeface = app.semiBold
        txtVerifyDesc.typeface = app.normalFont
        txtNumber.typeface = app.semiBold
        txtEnterOtp.typeface = app.semiBold
        btnSubmit.typeface = app.buttonFont
        txtTimer.typeface = app.semiBold

        edtTextOne.typeface = app.normalFont
        edtTextTwo.typeface = app.normalFont
        edtTextThree.typeface = app.normalFont
        edtTextFour.typeface = app.normalFont

        txtResend.typeface = app.semiBold
        txtUnableReceive.typeface = app.semiBold
        txtContactNumber.typeface = app.semiBold
        txtVerifyOrder.typeface = app.semiBold

    }

    private fun initializeFields() {
        mToolbar = findViewById(R.id.toolbar1)
        globalClass = Global(this)
        setSupportActionBar(mToolbar)

        myApp = applicationContext as AppController

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        val cancelIcon: Drawable

        // The arrow points right when isLangArebic is set and left otherwise, then it is tinted
        // black with SRC_ATOP before it becomes the up indicator.
        if (AppController.instance!!.isLangArebic)
            cancelIcon = resources.getDrawable(R.drawable.ic_arrow_right)
        else
            cancelIcon = resources.getDrawable(R.drawable.ic_arrow_left)

        cancelIcon.setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
        cancelIcon.setVisible(true, true)
        supportActionBar!!.setHomeAsUpIndicator(cancelIcon)

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        supportActionBar!!.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.transparent)))
        // The toolbar background is made fully transparent on top of the transparent action bar
        // colour.
        mToolbar!!.background.alpha = 0

        // Created before any listener can fire, since every request adds its subscription here
        // only when the field is non-null.
        mCompositeDisposable = CompositeDisposable()
        // Starts 60 seconds of 1-second ticks, during which resend is disabled.
        startTimerResendOtp(60000, 1000)

        txtHead.text = resources.getString(R.string.cash_on_delivery)
        edtTextOne.addTextChangedListener(this)
        edtTextTwo.addTextChangedListener(this)
        edtTextThree.addTextChangedListener(this)
        edtTextFour.addTextChangedListener(this)

        // Only the first box starts enabled; afterTextChanged enables each next box once the one
        // before it holds a digit.
        edtTextTwo.isEnabled = false
        edtTextThree.isEnabled = false
        edtTextFour.isEnabled = false

        btnSubmit.isEnabled = false

        btnSubmit.setOnClickListener {
            verifyOtp()
        }


        txtResend.setOnClickListener {
            // Taps during the countdown are ignored. After onFinish, a tap posts user_id, order_id
            // and store code to customer/resendotp, and handleResendRes restarts the timer on
            // success.
            if (isTimerFinished) {
                showProgress()

                val requestInterface = RequestInterface.create()

                val resendOtpReqModel = ResendOtpReqModel(
                    SharedPreferencesManager.getString(this, "user_id", ""),
                    orderModel?.order_id,
                    AppController.instance!!.storeCode
                )
                // Network work runs on the io scheduler and the result comes back on the main
                // thread, so the handlers can touch views.
                if (mCompositeDisposable != null) {
                    mCompositeDisposable!!.add(
                        requestInterface.resendOtp(
                            globalClass!!.DOMAIN + "customer/resendotp",
                            resendOtpReqModel
                        )
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(
                                { resendOtpResModel -> handleResendRes(resendOtpResModel) },
                                { error -> handleError(error) })
                    )
                }
            }
        }

        // The extras are read after the click listeners are set, but those listeners run only on
        // later taps, so orderModel is already filled when they read it.
        if (intent.getSerializableExtra("model") != null)
            orderModel = intent.getSerializableExtra("model") as OrderResponseModel

        // Left at the empty default unless the extra is present and non-empty.
        if (intent.hasExtra("credit_used") && !intent.getStringExtra("credit_used").isNullOrEmpty())
            creditAmount = intent.getStringExtra("credit_used").toString()


        // Shows the number as "+" + phone_code + "-" followed by the underlined mobile number; for
        // phone code 12 and number 5551234 that reads +12-5551234.
        txtNumber.text = Html.fromHtml(
            "+"+ orderModel?.shipping_address?.phone_code + "-"
        + "<u>"+orderModel?.shipping_address?.mobile_number+"</u>")

        strNumber= orderModel?.shipping_address?.mobile_number.toString()

        pinView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

                // As soon as pinView holds exactly four characters, submit turns active and
                // verifyOtp is called without waiting for a tap; any other length turns submit off
                // again.
                if (s.toString().length == 4) {
                    isTextEntered = true

                    btnSubmit.isEnabled = true
                    btnSubmit.setBackgroundColor(resources.getColor(R.color.black))
                    verifyOtp()
                } else {
                    btnSubmit.isEnabled = false
                    isTextEntered = false
                    btnSubmit.setBackgroundColor(resources.getColor(R.color.inactive_icon_color))
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        relOtp.setOnClickListener {
            try {
                // Copies the shown code into pinView, which then goes through the four-character
                // auto-verify above; the txtOtp row is hidden either way.
                pinView.setText(txtOtp.text)
            } catch (ex: Exception) {
                txtOtp.visibility = View.GONE
            }
            txtOtp.visibility = View.GONE
        }

        linContact.setOnClickListener {
            val context = this@HuaweiOtpCheckActivity
            var resId = R.string.contact_other_store

            // The comparison is case-sensitive (ignoreCase false). Only the exact code ksa_en
            // switches the fallback to contact_saudi_store.
            if (myApp!!.getStoreCodeEng().equals("ksa_en", false)) {
                resId = R.string.contact_saudi_store
            }
            // A stored "contact_phone" value wins over the resource default chosen above.
            var no = SharedPreferencesManager.getString(context, "contact_phone",
                resources.getString(resId)
            )

            val alert_box = AlertDialog.Builder(context)
            alert_box.setMessage(resources.getString(R.string.call) +
                    " " + no)
                .setCancelable(false)

                .setPositiveButton(resources.getString(R.string.yes_a)) { dialog, id ->
                    val phone = no
                    val intent = Intent(
                        Intent.ACTION_DIAL,
                        Uri.parse("tel:$phone")
                    )

                    val hasCallPermission = ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.CALL_PHONE
                    )
                    // ACTION_DIAL needs no CALL_PHONE, so the dialer opens with or without it, and
                    // the dialog closes.
                    if (hasCallPermission != PackageManager.PERMISSION_GRANTED) {
                        startActivity(intent)
                    } else {
                        dialog.dismiss()
                        startActivity(intent)
                    }
                    dialog.dismiss()
                }

                .setNegativeButton(
                    resources.getString(R.string.no_a)
                ) { dialog, id ->
                    dialog.dismiss()
                }

            val alert = alert_box.create()
            alert.show()

            val messageText = alert.findViewById<View>(android.R.id.message) as TextView
            alert.getButton(Dialog.BUTTON_POSITIVE)
                .typeface =
                AppController.instance!!.boldFont
            alert.getButton(Dialog.BUTTON_NEGATIVE)
                .typeface =
                AppController.instance!!.boldFont
            messageText.typeface =
                AppController.instance!!.normalFont
        }

        txtNumber.setOnClickListener {
            val dialog = Dialog(this)
            dialog.setContentView(R.layout.custom_change_number)
            dialog.setTitle("Custom Dialog")

            val editCode = dialog.findViewById<View>(R.id.editCode) as EditText
            val edtPhone = dialog.findViewById<View>(R.id.edtPhone) as EditText

            editCode.setText("+"+orderModel?.shipping_address?.phone_code)
            // Caps typing at the country's mobile length limit from
            // Global.getMobileNoLimitBasedOnCountry.
            edtPhone.filters = arrayOf<InputFilter>(
                InputFilter.LengthFilter(Global.getMobileNoLimitBasedOnCountry(orderModel?.shipping_address?.country_id))
            )
            dialog.getWindow()!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialog.show()

            val save = dialog.findViewById<View>(R.id.btnSave) as Button

            // For a country that is not international, the length must equal the limit exactly:
            // with a limit of 9, an 8-digit entry gets invalid_mobile. For an international
            // country, anything longer than 5 digits goes to changeNumber and closes the dialog.
            save.setOnClickListener { view ->
                if (!Global.isInternational(orderModel?.shipping_address?.country_id)) {
                    if (edtPhone.text.length != Global.getMobileNoLimitBasedOnCountry(orderModel?.shipping_address?.country_id)) {
                        Global.showSnackbar(view, resources.getString(R.string.invalid_mobile))
                    } else {
                        if (Global.isInternational(orderModel?.shipping_address?.country_id) && edtPhone.text.length <= 5) {
                            Global.showSnackbar(view, resources.getString(R.string.invalid_mobile))
                        } else {
                            val num = edtPhone.text.toString()
                            changeNumber(num)
                            dialog.dismiss()
                        }
                    }
                }else{
                    if (Global.isInternational(orderModel?.shipping_address?.country_id) && edtPhone.text.length <= 5) {
                        Global.showSnackbar(view, resources.getString(R.string.invalid_mobile))
                    } else {
                        val num = edtPhone.text.toString()
                        changeNumber(num)
                        dialog.dismiss()
                    }
                }

            }

        }

        var contactResId = R.string.contact_other_store
        // Same store-code rule as the contact dialog, so the label and the dialog show the same
        // number.
        if (myApp!!.getStoreCodeEng().equals("ksa_en", false)) {
            contactResId = R.string.contact_saudi_store
        }
        txtContactNumber.text = SharedPreferencesManager.getString(this, "contact_phone",
            resources.getString(contactResId)
        )

        txtContactNumber.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG)

        // Must run inside onCreate so both intent filters exist before the first onResume.
        generateSmsCode()
    }

    private fun generateSmsCode() {
        initSmsManager()
        registerSmsBroadcastReceiver()
        registerOtpBroadcastReceiver()
    }
    /**
     * Starts the HMS SMS reader
     */
    private fun initSmsManager() {
        val task = ReadSmsManager.start(this)
        task.addOnCompleteListener { task.isSuccessful }
    }
    /**
     * Creates the filter for the SMS retrieved broadcast
     */
    private fun registerSmsBroadcastReceiver() {
        intentFilter = IntentFilter("com.huawei.hms.auth.api.phone.SMS_RETRIEVED")
    }
    /**
     * Creates the filter for the OTP broadcast sent to this activity
     */
    private fun registerOtpBroadcastReceiver() {
        filter = IntentFilter()
        filter!!.addAction("service.to.activity.transfer")
    }


    /**
     * Sends user_id, the pin text passed through Global.arabicToEnglish, order_id and store code
     * to customer/verifyotp; handleSendOtpRes or handleError gets the result.
     */
    private fun verifyOtp() {
        if (isTextEntered) {
            relOtp.visibility = View.GONE
            var pinViewText = Global.arabicToEnglish(pinView.text.toString())

            showProgress()
            val requestInterface = RequestInterface.create()
            val verifyOtpRequestModel = OtpRequestModel(
                SharedPreferencesManager.getString(this, "user_id", ""),
                pinViewText,
                orderModel?.order_id,
                AppController.instance!!.storeCode
            )

            if (mCompositeDisposable != null) {
                mCompositeDisposable!!.add(
                    requestInterface.verifyOtp(
                        globalClass!!.DOMAIN + "customer/verifyotp",
                        verifyOtpRequestModel
                    )
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                            { sendOtpResModel -> handleSendOtpRes(sendOtpResModel) },
                            { error -> handleError(error) })
                )
            }
        }
    }

    /**
     * Records the new number and restarts the countdown before the request is sent, so resend
     * stays locked while the change is in flight; handleChangeNumber restarts it again on success.
     */
    private fun changeNumber(strNum: String) {
        strNumber = strNum
        txtTimer.visibility = View.VISIBLE
        startTimerResendOtp(60000, 1000)
        showProgress()

        val requestInterface = RequestInterface.create()

        val changeNumberRequest = ChangeNumberRequest(
            SharedPreferencesManager.getString(this, "user_id", ""),
            orderModel?.order_id.toString(),
            strNum,
            AppController.instance!!.storeCode.toString()
        )
        if (mCompositeDisposable != null) {
            mCompositeDisposable!!.add(
                requestInterface.changeNumber(
                    globalClass!!.DOMAIN + "customer/changemobile",
                    changeNumberRequest
                )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                        { changeNumberResponse -> handleChangeNumber(changeNumberResponse) },
                        { error -> handleError(error) })
            )
        }


    }

    private fun handleChangeNumber(changeNumberResponse: ChangeNumberResponse) {
        dismissProgress()
        // Any status other than 200, null included, counts as failure and shows the server's
        // message.
        if (changeNumberResponse.status == null || changeNumberResponse.status != 200) {
            Global.showSnackbar(lnrMain, changeNumberResponse.message.toString())
        } else {
            // On success the old code is cleared, the header shows strNumber in the same
            // +code-number form, and a new 60-second countdown begins.
            pinView.text?.clear()
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

            txtNumber.text = Html.fromHtml(
            "+"+ orderModel?.shipping_address?.phone_code + "-"
        + "<u>"+strNumber+"</u>")
            txtTimer.visibility = View.VISIBLE
            startTimerResendOtp(60000, 1000)
            Global.showSnackbar(lnrMain, resources.getString(R.string.otp_send))
        }
    }

    private fun handleResendRes(resendOtpResModel: ResendOtpResponseModel) {
        dismissProgress()
        // Same status rule as the other handlers: only 200 clears the pin and restarts the
        // countdown.
        if (resendOtpResModel.status == null || resendOtpResModel.status != 200) {
            Global.showSnackbar(lnrMain, resendOtpResModel.message.toString())
        } else {
            pinView.text?.clear()
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

            txtTimer.visibility = View.VISIBLE
            startTimerResendOtp(60000, 1000)
            Global.showSnackbar(lnrMain, resources.getString(R.string.otp_send))
        }
    }

    private fun handleSendOtpRes(verifyOtpResModel: OtpResponseModel) {
        dismissProgress()
        // A rejected code clears pinView, which also resets submit through the pinView watcher;
        // the colour and enabled state are still set here directly.
        if (verifyOtpResModel.status == null || verifyOtpResModel.status != 200) {
            Global.showSnackbar(lnrMain, getString(R.string.enter_valid_otp))
            pinView.text?.clear()
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
            btnSubmit.setBackgroundColor(resources.getColor(R.color.inactive_icon_color))
            btnSubmit.isEnabled = false
        } else {
            // The status returned by the server is copied into orderModel before it is serialized
            // into the "model" extra, so the summary screen sees the updated status.
            orderModel?.order_status = verifyOtpResModel?.order_status.toString()
            val intent = Intent(this, OrderSummaryActivity::class.java)
            intent.putExtra("flag", "normal")
            intent.putExtra("model", orderModel as Serializable?)
            intent.putExtra("credit_used", creditAmount)
            startActivity(intent)
        }
    }


    /**
     * Toggles the keyboard with SHOW_FORCED; it is called when the cancel dialog is dismissed so
     * typing can go on.
     */
    private fun showSoftKey() {
        val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }


    /**
     * Shared failure path for verify, resend and change-number calls: it hides the overlay and
     * shows Global's generic error snackbar.
     */
    fun handleError(error: Throwable) {
        dismissProgress()
        Global.showErrorSnackbar(lnrMain)
    }


    /**
     * The progress indicator is the customDialog view in the layout, toggled by visibility, not a
     * separate Dialog window.
     */
    private fun showProgress() {
        findViewById<View>(R.id.customDialog).visibility = View.VISIBLE
    }

    private fun dismissProgress() {
        findViewById<View>(R.id.customDialog).visibility = View.GONE
    }

    private fun startTimerResendOtp(timeRemaining: Long, countDownInterval: Long) {
        // Cancelling first means every restart begins a full 60 seconds and the old timer's
        // onFinish cannot fire later.
        if (countdownTimer != null) {
            countdownTimer!!.cancel()
        }
        countdownTimer = object : CountDownTimer(timeRemaining, countDownInterval) {
            override fun onTick(millisUntilFinished: Long) {
                val time = timeString(millisUntilFinished)
                txtTimer.text = time
                // Each tick keeps resend disabled and grey and keeps isTimerFinished false.
                txtResend.isEnabled = false
                txtResend.setTextColor(resources.getColor(R.color.inactive_icon_color))
                isTimerFinished = false
            }

            // When time runs out, resend turns on, the timer text is hidden, and submit is
            // disabled; the pinView watcher can enable it again when four characters are typed.
            override fun onFinish() {
                isTimerFinished = true
                btnSubmit.setBackgroundColor(resources.getColor(R.color.inactive_icon_color))
                btnSubmit.isEnabled = false

                txtResend.setTextColor(resources.getColor(R.color.black))
                txtResend.isEnabled = true
                txtTimer.visibility = View.INVISIBLE
            }
        }
        countdownTimer!!.start()
    }

    /**
     * Converts milliseconds to whole seconds and formats them as "00:%02d": 45000 ms becomes
     * "00:45". When isLangArebic is set, the string is also passed through Global.arabicToEnglish.
     */
    private fun timeString(millis: Long): String {
        val sec = TimeUnit.MILLISECONDS.toSeconds(millis)
        return if (AppController.instance!!.isLangArebic!!) Global.arabicToEnglish(
            String.format(
                Locale.getDefault(),
                "00:%02d",
                sec
            )
        ) else String.format(
            Locale.getDefault(),
            "00:%02d",
            sec
        )
    }

    /**
     * Checks the boxes in order after any box gains one character, so focus ends on the box after
     * the last filled one; with boxes 1 and 2 filled, focus lands on box 3. When box 4 is filled,
     * submit becomes active only while the countdown still runs.
     */
    override fun afterTextChanged(edtText: Editable) {

        if (edtText.length == 1) {
            if (edtTextOne.length() == 1) {
                edtTextTwo.isEnabled = true
                edtTextTwo.requestFocus()
            }

            if (edtTextTwo.length() == 1) {
                edtTextThree.isEnabled = true
                edtTextThree.requestFocus()
            }

            if (edtTextThree.length() == 1) {
                edtTextFour.isEnabled = true
                edtTextFour.requestFocus()
            }

            if (edtTextFour.length() == 1) {
                isTextEntered = true

                if (!isTimerFinished) {
                    btnSubmit.isEnabled = true
                    btnSubmit.setBackgroundColor(resources.getColor(R.color.black))
                }
            }

        } else if (edtText.length == 0) {
            btnSubmit.isEnabled = false
            isTextEntered = false
            btnSubmit.setBackgroundColor(resources.getColor(R.color.inactive_icon_color))
            if (edtTextFour.length() == 0) {
                edtTextThree.requestFocus()
            }
            if (edtTextThree.length() == 0) {
                edtTextTwo.requestFocus()
            }
            if (edtTextTwo.length() == 0) {
                edtTextOne.requestFocus()
            }

        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    /**
     * Confirms leaving checkout: btnContinue, labelled OK, closes the dialog and calls
     * cancelOrder, and btnViewCart, labelled cancel, closes it and brings the keyboard back.
     */
    private fun cancelTransaction() {
        val context: Context = this

        val mDialogView = LayoutInflater.from(context).inflate(R.layout.custom_alert, null)

        val mBuilder = AlertDialog.Builder(context)
            .setView(mDialogView)
        //show dialog
        val mAlertDialog = mBuilder.show()
        mAlertDialog.findViewById<TextView>(R.id.txtAlert).text =
            resources.getString(R.string.exit_checkout)
        mAlertDialog.findViewById<TextView>(R.id.txtAlertMsg).text =
            resources.getString(R.string.cancel_transaction)
        mAlertDialog.findViewById<TextView>(R.id.txtAlertMsg).typeface =
            AppController.instance!!.normalFont

        mAlertDialog.findViewById<TextView>(R.id.txtAlert).typeface =
            AppController.instance!!.boldFont
        mAlertDialog.findViewById<Button>(R.id.btnViewCart).typeface =
            AppController.instance!!.boldFont
        mAlertDialog.findViewById<Button>(R.id.btnContinue).text =
            resources.getString(R.string.ok)
        mAlertDialog.findViewById<Button>(R.id.btnViewCart).text =
            resources.getString(R.string.cancel)
        mAlertDialog.findViewById<Button>(R.id.btnContinue).typeface =
            AppController.instance!!.boldFont

        mAlertDialog.findViewById<Button>(R.id.btnContinue).setOnClickListener {
            //dismiss dialog
            mAlertDialog.dismiss()
            cancelOrder()
        }

        mAlertDialog.findViewById<Button>(R.id.btnViewCart).setOnClickListener {
            showSoftKey()
            mAlertDialog.dismiss()
        }

    }

    /**
     * The up arrow leads to the same cancel confirmation as back instead of leaving at once.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                cancelTransaction()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * super is not called, so back never closes the screen directly; it finishes only after
     * cancelOrder succeeds.
     */
    override fun onBackPressed() {
        cancelTransaction()

    }

    override fun onResume() {
        super.onResume()
        // Registered here and unregistered in onPause, so the receivers listen only while the
        // screen is in the foreground; each register must pair with an unregister.
        registerReceiver(
            myBroadcastReceive,
            intentFilter
        )
        // RECEIVER_NOT_EXPORTED limits this receiver to broadcasts from inside the app.
        ContextCompat.registerReceiver(
            this,
            updateUIReceiver,
            filter!!,
            ContextCompat.RECEIVER_NOT_EXPORTED
        )

    }

    override fun onPause() {
        super.onPause()
        // Both receivers registered in onResume are removed here, which keeps the register and
        // unregister calls balanced across pause and resume.
        unregisterReceiver(myBroadcastReceive)
        unregisterReceiver(updateUIReceiver)

    }

    override fun onDestroy() {
        super.onDestroy()

    }

    private val updateUIReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Acts only on intents that carry an "sms" string extra; others are ignored.
            val action = intent.getStringExtra("sms")
            if (action != null) {
                try {
                    if (!isTimerFinished) {
                        // Takes the first run of four digits in the message: "code 4821 sent"
                        // gives 4821. With no match the local strNumber stays empty and the
                        // snackbar shows no code. It hides the field of the same name.
                        var pattern = Pattern.compile("(\\d{4})");
                        var matcher = pattern.matcher(action);
                        var strNumber = "";
                        if (matcher.find()) {
                            strNumber = matcher.group(0)
                        }
                        var msg = ""
                        // The word order changes by language: the code comes before "OTP" in
                        // Arabic and after it otherwise.
                        if (AppController.instance!!.isLangArebic) {
                            msg = this@HuaweiOtpCheckActivity.getString(R.string.your) + " " + strNumber + " OTP "
                        } else {
                            msg = this@HuaweiOtpCheckActivity.getString(R.string.your) + " OTP " + strNumber
                        }

                        // The snackbar stays until dismissed; its select action puts the code into
                        // pinView, and the four-character watcher then calls verifyOtp.
                        var snackbar = Snackbar.make(lnrMain, msg, Snackbar.LENGTH_INDEFINITE).setAction(
                            this@HuaweiOtpCheckActivity.getString(
                                    R.string.select
                                )
                            ) {
                                pinView.setText(strNumber)
                            }

                        snackbar.setActionTextColor(this@HuaweiOtpCheckActivity.resources.getColor(R.color.white))
                        var snackbarAction = snackbar.view.findViewById<TextView>(R.id.snackbar_action)
                        snackbarAction.typeface = AppController.instance!!.boldFont
                        snackbarAction.setTextColor(this@HuaweiOtpCheckActivity.resources.getColor(R.color.white))

                        var textView = snackbar.view.findViewById<TextView>(R.id.snackbar_text)
                        textView.setTextColor(this@HuaweiOtpCheckActivity.resources.getColor(R.color.white))
                        textView.typeface = AppController.instance!!.normalFont

                        snackbar.show()

                    } else {
                        // When the SMS arrives after the countdown has ended, no snackbar is shown
                        // and the txtOtp row is hidden. Any exception in this block is caught and
                        // ignored.
                        relOtp.visibility = View.GONE
                    }
                } catch (ex: Exception) {
                }


            }

        }
    }

    /**
     * Posts user_id, order_id and store code to customer/cancelorder; whatever the response body
     * holds, success hides the overlay and finishes the activity, and an error only hides the
     * overlay, so the user stays here.
     */
    private fun cancelOrder() {
        showProgress()
        val requestInterface = RequestInterface.create()

        val orderCancelRequestModel = OrderCancelRequestModel(
            SharedPreferencesManager.getString(this, "user_id", ""),
            orderModel?.order_id.toString(),
            AppController.instance!!.storeCode!!
        )

        if (mCompositeDisposable != null) {
            mCompositeDisposable!!.add(
                requestInterface.cancelOrder(
                    globalClass!!.DOMAIN + "customer/cancelorder",
                    orderCancelRequestModel
                )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                        { model ->
                            dismissProgress()
                            finish()
                        },
                        { error ->
                            dismissProgress()
                        })
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>, grantResults: IntArray
    ) {

        when (requestCode) {
            1 -> {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty()) {
                }
            }

        }
    }

}
