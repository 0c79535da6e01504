/*
 * Runs the account-creation screen, which offers a form registration plus Facebook and Google
 * sign-up. Each path posts to the store's customer API and ends in the same response handler. init
 * wires the social callbacks, reads the local cart into comma-joined strings and, when online,
 * starts loading the country list for the spinner. Form validation or a social callback then calls
 * registerUser or socialLogin. handleRegisterRes saves the session and logs analytics, then
 * uploads any cart items with addToCart before the fingerprint prompt or finish. Requests run on
 * the io scheduler, are observed on the main thread and are held in one CompositeDisposable that
 * onDestroy clears.
 */
package com.lorbelia.riva.register

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.text.InputFilter
import android.util.Patterns
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar

import com.lorbelia.riva.Address.Model.CountryList
import com.lorbelia.riva.Address.SpinnerAdapter
import com.lorbelia.riva.Login.Model.AddCartRequestModel
import com.lorbelia.riva.Login.Model.AddCartResponseModel
import com.lorbelia.riva.Login.SocialRequestModel
import com.lorbelia.riva.MyCart.AddToCartItemData
import com.lorbelia.riva.R
import com.lorbelia.riva.RegisterMain.RegisterRequestModel
import com.lorbelia.riva.RegisterMain.RegisterResponseModel
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.Helper
import com.lorbelia.riva.Util.NetworkUtil
import com.lorbelia.riva.Util.RequestInterface
import com.lorbelia.riva.Util.SharedPreferencesManager
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.appevents.AppEventsLogger
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.instabug.library.Instabug

import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.BranchEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Arrays
import java.util.Calendar
import java.util.Locale

import org.apache.http.client.methods.HttpGet
import org.apache.http.impl.client.DefaultHttpClient
import org.apache.http.util.EntityUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The screen implements OnConnectionFailedListener so it can be passed to enableAutoManage, which
 * reports Google API connection failures to onConnectionFailed.
 */
class RegisterActivity : BaseActivity(), GoogleApiClient.OnConnectionFailedListener {
    /**
     * Holds every register, social and cart request so onDestroy can cancel them together; the
     * handlers then cannot run against a destroyed activity.
     */
    private var mCompositeDisposable: CompositeDisposable? = null
    /**
     * The single progress dialog that showProgress replaces and dismissProgress hides; it is
     * shared by the country load and every network request.
     */
    private var loading: Dialog? = null
    private var mToolbar: Toolbar? = null
    private lateinit var globalClass: Global
    private var strEmail = ""
    private var strPass = ""
    private var strFName = ""
    private var strLName = ""
    private var strCnfrmPass = ""
    /**
     * Product ids, quantities and categories of the local cart, built by getAllProductsFromCart as
     * parallel comma-joined lists and sent by addToCart; they stay empty when the cart is empty.
     */
    private var strProduct_IdMultiple = ""
    private var strQuantity_Multiple = ""
    private var strCategory_Multiple = ""
    /**
     * Customer id from a successful registration, needed by addToCart to attach the uploaded cart
     * to the new account.
     */
    private var strUserId = ""
    /**
     * The strFb* fields carry the social profile for socialLogin; the Facebook callback and
     * handleSignInResult both fill them, so they hold whichever sign-in ran last.
     */
    private var strFbName = ""
    private var strFbLname = ""
    private var strFbEmail = ""
    private var strFbgender = ""
    private var strFbDob = ""
    /**
     * Written only by the Facebook callback; socialLogin sends strFbgender rather than this value.
     */
    private var strGender = ""
    /**
     * Request code that onActivityResult uses to route the Google sign-in result away from the
     * Facebook CallbackManager.
     */
    private var RC_SIGN_IN = 200
    private var calendar: Calendar? = null
    private var dateFormat: DateFormat? = null
    private lateinit var helper: Helper
    /**
     * Rows of the local cart read in init; handleRegisterRes checks its size to decide whether
     * addToCart runs before the screen closes.
     */
    private lateinit var arrList: ArrayList<AddToCartItemData.Item>
    private lateinit var c: Cursor
    private val TAG = RegisterActivity::class.java.simpleName
    private lateinit var mGoogleApiClient: GoogleApiClient
    /**
     * Set by socialLogin and never reset, so handleRegisterRes picks the social analytics branch
     * for any response that follows a social attempt.
     */
    private var is_social: Boolean = false
    /**
     * Chooses between the Facebook and Google analytics calls; callers must set it before
     * socialLogin runs (true from Facebook, false from Google).
     */
    private var is_fb: Boolean = false
    /**
     * Created in init before registerCallback; onActivityResult forwards every non-Google result
     * to it, which is how the Facebook onSuccess callback is reached.
     */
    private lateinit var callbackManager: CallbackManager
    /**
     * Set by the country spinner listener (label and code) and cleared when the placeholder is
     * chosen; an empty countryName blocks form registration.
     */
    var countryName = ""
    var countryId = ""

    /**
     * The order matters: init looks up views from the layout set here, and setOnclickListener
     * reads the fields init prepares, such as calendar.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.register_activity_flavour)
        initToolbar()
        init()
        setTypeface()
        setOnclickListener()
    }

    /**
     * The back arrow follows reading direction, a right-pointing arrow for Arabic and a
     * left-pointing one otherwise, tinted black with SRC_ATOP so only its shape keeps the color.
     */
    private fun initToolbar() {
        mToolbar = findViewById(R.id.toolbar_actionbar)
        setSupportActionBar(mToolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        var drawable: Drawable

        drawable = if (AppController.getInstance().isLangArebic) {
            resources.getDrawable(R.drawable.ic_arrow_right)
        } else {
            resources.getDrawable(R.drawable.ic_arrow_left)
        }
        drawable.setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
        drawable.setVisible(true, true)
        supportActionBar!!.setHomeAsUpIndicator(drawable)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        findViewById<TextView>(R.id.txtHead).setText(resources.getString(R.string.create_account))

    }

    /**
     * Prepares the helpers and social clients and starts the country load; the device token is
     * copied into AppController first because both register requests send PARSE_DEVICE_TOKEN.
     */
    private fun init() {
        globalClass = Global(this)
        helper = Helper(this)
        calendar = Calendar.getInstance()
        dateFormat = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault())

        (applicationContext as AppController).PARSE_DEVICE_TOKEN = SharedPreferencesManager.getString(applicationContext, "124", "")
        mCompositeDisposable = CompositeDisposable()
        callbackManager = CallbackManager.Factory.create()
        // Any failure while reading the cart is only printed, and registration still works;
        // arrList is assigned as the first step of that read, so later size checks do not hit an
        // uninitialised list.
        try {
            getAllProductsFromCart()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The visible Facebook entry is the flFacebook frame, whose click is forwarded to this
        // hidden LoginButton.
        findViewById<com.facebook.login.widget.LoginButton>(R.id.btnFbLogin).setReadPermissions(Arrays.asList("public_profile", "email"))
        // Facebook path: LoginButton, then onActivityResult, then callbackManager, then onSuccess.
        // onSuccess runs an async Graph "me" request, and its callback copies the profile into
        // strFb* and calls socialLogin.
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                val accessToken = loginResult.accessToken
                val request = GraphRequest.newMeRequest(
                        accessToken
                ) { `object`, response ->
                    try {

                        // An email is required; without it the session is logged out, the "login"
                        // preferences are cleared and an error is shown, so no register request is
                        // sent.
                        if (`object`!!.has("email")) {
                            strFbEmail = `object`.getString("email")

                            if (`object`.has("first_name")) {
                                strFbName = `object`.getString("first_name")
                            } else {
                                strFbName = "Guest"
                            }

                            if (`object`.has("last_name")) {
                                strFbLname = `object`.getString("last_name")
                            } else {
                                strFbName = "User"
                            }

                            // Only exact "male" or "female" update strGender; any other reported
                            // value leaves it as it was, and a missing field sets "male".
                            if (`object`.has("gender")) {
                                strFbgender = `object`.getString("gender")

                                if (strFbgender == "male") {
                                    strGender = "male"
                                } else if (strFbgender == "female") {
                                    strGender = "female"
                                }
                            } else {
                                strGender = "male"
                            }

                            if (`object`.has("birthday")) {
                                strFbDob = `object`.getString("birthday")
                            }

                            // Replaces the calling thread's StrictMode policy with one that
                            // permits every operation; any exception from this is ignored.
                            if (android.os.Build.VERSION.SDK_INT > 9) {
                                try {
                                    val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
                                    StrictMode.setThreadPolicy(policy)
                                } catch (e: Exception) {
                                }

                            }

                            // The Facebook session is ended before the register call, so the
                            // account is created from the copied fields and not from a live
                            // Facebook login.
                            is_fb = true
                            LoginManager.getInstance().logOut()
                            socialLogin()

                        } else {
                            LoginManager.getInstance().logOut()
                            val editor = getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                            editor.clear()
                            editor.commit()
                            Global.showSnackbar(findViewById(R.id.linMain), resources.getString(R.string.fb_login_error))
                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                        LoginManager.getInstance().logOut()
                        val editor = getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                        editor.clear()
                        editor.commit()
                        Global.showSnackbar(findViewById(R.id.linMain), resources.getString(R.string.email_error))
                    } catch (e: Exception) {
                        e.printStackTrace()
                        LoginManager.getInstance().logOut()
                        val editor = getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                        editor.clear()
                        editor.commit()
                        Global.showSnackbar(findViewById(R.id.linMain), resources.getString(R.string.email_error))
                    }
                }
                val parameters = Bundle()
                // Requests only these profile fields; the callback above reads email, first_name,
                // last_name, gender and birthday from the result.
                parameters.putString("fields", "id,name,email,gender, birthday, first_name, last_name")
                request.parameters = parameters
                request.executeAsync()
            }

            override fun onCancel() {
                Global.showSnackbar(findViewById(R.id.linMain), resources.getString(R.string.login_cancelled))
            }

            override fun onError(exception: FacebookException) {
                Global.showSnackbar(findViewById(R.id.linMain), resources.getString(R.string.login_unsuccessfull))
            }
        })


        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build()

        // enableAutoManage ties the client's connection to this activity's lifecycle, and
        // connection failures go to the empty onConnectionFailed.
        mGoogleApiClient = GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build()

        findViewById<ImageView>(R.id.btnGPlusLogin).setOnClickListener { signIn() }
        findViewById<Button>(R.id.btn_revoke_access).setOnClickListener { revokeAccess() }
        findViewById<Button>(R.id.btn_sign_out).setOnClickListener { signOut() }

        // Reports the start of sign-up through Global, before any attempt is made.
        Global.signupStartInsider()

        // The country list loads only when NetworkUtil reports a non-zero status; otherwise the
        // spinner never gets an adapter and form registration cannot pass the country check.
        if (NetworkUtil.getConnectivityStatus(this) != 0)
            asyncCountries().execute()
    }

    /**
     * Applies the app's bold, normal and button fonts to the screen's labels, fields and button.
     */
    private fun setTypeface() {
        findViewById<TextView>(R.id.txtHead).setTypeface(AppController.getInstance().boldFont)
        findViewById<TextView>(R.id.txtRegister).setTypeface(AppController.getInstance().normalFont)
        findViewById<TextView>(R.id.txtRegisterNote).setTypeface(AppController.getInstance().normalFont)

        findViewById<EditText>(R.id.edtFirstName).setTypeface(AppController.getInstance().normalFont)
        findViewById<EditText>(R.id.edtSecondName).setTypeface(AppController.getInstance().normalFont)
        findViewById<EditText>(R.id.edtEmail).setTypeface(AppController.getInstance().normalFont)
        findViewById<EditText>(R.id.edtPassowrd).setTypeface(AppController.getInstance().normalFont)
        findViewById<EditText>(R.id.edtConfPassword).setTypeface(AppController.getInstance().normalFont)

        findViewById<TextView>(R.id.txtFirstName).setTypeface(AppController.getInstance().normalFont)
        findViewById<TextView>(R.id.txtSecondName).setTypeface(AppController.getInstance().normalFont)
        findViewById<TextView>(R.id.txtEmail).setTypeface(AppController.getInstance().normalFont)
        findViewById<TextView>(R.id.txtPassword).setTypeface(AppController.getInstance().normalFont)
        findViewById<TextView>(R.id.txtConfirmPassowrd).setTypeface(AppController.getInstance().normalFont)
        findViewById<TextView>(R.id.txtRequired).setTypeface(AppController.getInstance().normalFont)
        findViewById<TextView>(R.id.txtRegisterWith).setTypeface(AppController.getInstance().normalFont)
        findViewById<TextView>(R.id.txtSelectDob).setTypeface(AppController.getInstance().normalFont)
        findViewById<TextView>(R.id.txtDob).setTypeface(AppController.getInstance().normalFont)
        findViewById<TextView>(R.id.txtTermsNote).setTypeface(AppController.getInstance().normalFont)
        findViewById<TextView>(R.id.txtPolicy).setTypeface(AppController.getInstance().normalFont)
        findViewById<Button>(R.id.btnRegister).setTypeface(AppController.getInstance().buttonFont)
        findViewById<TextView>(R.id.txtFNameStar).setTypeface(AppController.getInstance().normalFont)
        findViewById<TextView>(R.id.txtSNameStar).setTypeface(AppController.getInstance().normalFont)
        findViewById<TextView>(R.id.txtEmailStar).setTypeface(AppController.getInstance().normalFont)
        findViewById<TextView>(R.id.txtPassStar).setTypeface(AppController.getInstance().normalFont)
        findViewById<TextView>(R.id.txtCPassStar).setTypeface(AppController.getInstance().normalFont)
        findViewById<TextView>(R.id.txtCountry).setTypeface(AppController.getInstance().normalFont)
        findViewById<TextView>(R.id.txtPhoneNumber).setTypeface(AppController.getInstance().normalFont)
        findViewById<TextView>(R.id.txtCountryStar).setTypeface(AppController.getInstance().normalFont)
        findViewById<TextView>(R.id.txtPhoneStar).setTypeface(AppController.getInstance().normalFont)
    }

    private fun setOnclickListener() {
        // The picker is capped at calendar's time, taken once in init, and its listener also drops
        // any date after that day.
        findViewById<TextView>(R.id.txtDob).setOnClickListener {
            SingleDateAndTimePickerDialog.Builder(this@RegisterActivity)
                    .bottomSheet()
                    .displayHours(false)
                    .displayMinutes(false)
                    .displayAmPm(false)
                    .displayMonth(true)
                    .displayYears(true)
                    .displayDaysOfMonth(true)
                    .displayDays(false)
                    .mainColor(resources.getColor(R.color.primary_text_color))
                    .maxDateRange(calendar?.time)
                    .curved()
                    .listener { date ->
                        val sdf = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
                        // year-first format so that string order matches date order
                        val sortableFormat = SimpleDateFormat("yyyyMMdd", Locale.US)
                        val currentTime = calendar?.time
                        // The yyyyMMdd strings have equal length and are all digits, so compareTo
                        // orders them as dates; a result of 0 or more means the picked day is that
                        // day or earlier.
                        val currentDate = sortableFormat.format(currentTime!!)
                        val pickDate = sortableFormat.format(date)
                        if (currentDate.compareTo(pickDate) >= 0) {
                            findViewById<TextView>(R.id.txtDob).setText(sdf.format(date))
                        }
                    }
                    .display()
        }
        // Checks run in order and only the first failure is shown. An empty password has length 0,
        // so it gets the pass_length message from the length check.
        findViewById<Button>(R.id.btnRegister).setOnClickListener {
            strFName = findViewById<EditText>(R.id.edtFirstName).text.toString()
            strLName = findViewById<EditText>(R.id.edtSecondName).text.toString()
            strPass = findViewById<EditText>(R.id.edtPassowrd).text.toString()
            strCnfrmPass = findViewById<EditText>(R.id.edtConfPassword).text.toString()
            strEmail = findViewById<EditText>(R.id.edtEmail).text.toString()

            if (strFName.isEmpty()) {
                ShowSnackBAr(resources.getString(R.string.add_fname))
            } else if (strLName.isEmpty()) {
                ShowSnackBAr(resources.getString(R.string.add_lname))
            } else if (strEmail.isEmpty()) {
                ShowSnackBAr(resources.getString(R.string.add_email))
            } else if (!Patterns.EMAIL_ADDRESS.matcher(findViewById<EditText>(R.id.edtEmail).text).matches()) {
                ShowSnackBAr(resources.getString(R.string.add_email))
            } else if (strPass.length < 6) {
                ShowSnackBAr(resources.getString(R.string.pass_length))
            } else if (strPass.isEmpty()) {
                ShowSnackBAr(resources.getString(R.string.add_pass))
            } else if (strCnfrmPass.isEmpty()) {
                ShowSnackBAr(resources.getString(R.string.add_cnfrmpass))
            } else if (!strPass.equals(strCnfrmPass)) {
                ShowSnackBAr(resources.getString(R.string.pass_mismatch))
            } else if (countryName.isEmpty()) {
                ShowSnackBAr(resources.getString(R.string.country_select))
            } else if (findViewById<EditText>(R.id.edtMobile).text.toString().isEmpty()) {
                ShowSnackBAr(resources.getString(R.string.phone_error))
            } else if (!strFName.isEmpty() && !strLName.isEmpty() && !strEmail.isEmpty() && !strPass.isEmpty()
                    && !strCnfrmPass.isEmpty() && !countryName.isEmpty() && !findViewById<EditText>(R.id.edtMobile).text.toString().isEmpty()) {
                registerUser()
            } else {
                ShowSnackBAr(resources.getString(R.string.all_field_required))
            }
        }

        findViewById<FrameLayout>(R.id.flFacebook).setOnClickListener {
            findViewById<com.facebook.login.widget.LoginButton>(R.id.btnFbLogin).performClick()
        }
    }

    /**
     * The Google result comes back through onActivityResult with RC_SIGN_IN and is passed to
     * handleSignInResult.
     */
    private fun signIn() {
        val signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient)
        startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    private fun signOut() {
        // Signs out of Google with an empty result callback; the screen does not change.
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback {}
    }

    private fun revokeAccess() {
        Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback {}
    }

    /**
     * Sends the social profile in strFb* with the store, device and app details, plus the phone
     * number and countryId from the form. The response goes to handleRegisterRes and errors go to
     * handleError, the same handlers used by form registration.
     */
    private fun socialLogin() {
        showProgress()
        is_social = true
        val ri = RequestInterface.create()
        mCompositeDisposable?.add(ri.socialRegister(globalClass.DOMAIN + "v2/customer/socialregister",
                SocialRequestModel(strFbName, strFbLname, strFbEmail, strFbDob, strFbgender,
                        AppController.getInstance().storeCode!!,
                        AppController.getInstance().PARSE_DEVICE_TOKEN, globalClass.device_type,
                        Build.MODEL, globalClass.api_version, Build.VERSION.RELEASE,
                        AppController.getInstance().storeCode!!, AppController.getInstance().storeName, findViewById<EditText>(R.id.edtMobile).text.toString(), countryId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ this.handleRegisterRes(it) }
                        ) { this.handleError(it) })
    }

    /**
     * The Google button is visible in both branches; only the not-signed-in branch hides the
     * sign-out and revoke buttons.
     */
    private fun updateUI(isSignedIn: Boolean) {
        if (isSignedIn) {
            findViewById<ImageView>(R.id.btnGPlusLogin).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.btnGPlusLogin).visibility = View.VISIBLE
            findViewById<Button>(R.id.btn_sign_out).visibility = View.GONE
            findViewById<Button>(R.id.btn_revoke_access).visibility = View.GONE
        }
    }

    /**
     * Silent sign-in runs at each start, so an existing Google session leads straight to
     * socialLogin through handleSignInResult, either at once or when the pending result arrives.
     */
    override fun onStart() {
        super.onStart()
        val opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient)
        if (opr.isDone) {
            val result = opr.get()
            handleSignInResult(result)
        } else {
            opr.setResultCallback { googleSignInResult -> onStartResult(this@RegisterActivity, googleSignInResult)
            }
        }
    }

    private fun onStartResult(registerActivity: RegisterActivity, googleSignInResult: GoogleSignInResult?) {
        registerActivity.handleSignInResult(googleSignInResult)
    }

    /**
     * A failed or null result only resets the buttons. On success, the display name becomes the
     * first name, the last name is left empty and gender and birth date are set to fixed values.
     */
    private fun handleSignInResult(result: GoogleSignInResult?) {
        if (result != null && result.isSuccess) {
            val acct = result.signInAccount
            if (!acct!!.equals("")) {

                strFbName = acct.displayName.toString()
                strFbEmail = acct.email.toString()
                strFbgender = "Male"
                strFbDob = "12-02--2018"
                strFbLname = ""
                // Marks the Google path before socialLogin so handleRegisterRes logs the Google
                // event.
                is_fb = false
                socialLogin()
                updateUI(true)
            }
        } else {
            updateUI(false)
        }
    }

    /**
     * Sends the form's names, email and password together with fixed "1" and "male" values, the
     * text shown in txtDob, store and device details, the phone field and countryId from the
     * spinner.
     */
    private fun registerUser() {
        showProgress()
        val ri = RequestInterface.create()
        mCompositeDisposable?.add(ri.registerUser(globalClass.DOMAIN + "v2/customer/register",
                RegisterRequestModel(strFName, strLName, strEmail, strPass, "1", "male", findViewById<TextView>(R.id.txtDob).text.toString(),
                        AppController.getInstance().storeCode!!,
                        AppController.getInstance().PARSE_DEVICE_TOKEN, globalClass.device_type,
                        Build.MODEL, globalClass.api_version, Build.VERSION.RELEASE,
                        AppController.getInstance().storeCode!!, AppController.getInstance().storeName, findViewById<EditText>(R.id.edtMobile).text.toString(), countryId)
        )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ this.handleRegisterRes(it) }, { this.handleError(it) }))
    }

    /**
     * Handles both form and social register responses. Status 200 saves the session, logs
     * analytics and then ends the screen through the cart upload, the fingerprint prompt or
     * finish; any other status shows the server message and keeps the form open.
     */
    private fun handleRegisterRes(userModel: RegisterResponseModel) {
        dismissProgress()
        try {
            if (userModel.status == 200) {
                val prefs = getSharedPreferences("login_detail", Context.MODE_PRIVATE)
                val editor = prefs.edit()
                editor.putString("id", userModel.data.customer_id)

                // Null names become empty strings, so a first name "Ana" with a null last name is
                // saved as username "Ana " with a trailing space.
                var mFName: String? = ""
                if (userModel.data.first_name == null) {
                    mFName = ""
                } else {
                    mFName = userModel.data.first_name
                }

                var mLName: String? = ""
                if (userModel.data.last_name == null) {
                    mLName = ""
                } else {
                    mLName = userModel.data.last_name
                }

                editor.putString("FName", mFName)
                editor.putString("LName", mLName)
                editor.putString("username", "$mFName $mLName")
                editor.putString("email", userModel.data.email)
                editor.putString("gender", userModel.data.gender)
                editor.putString("dob", if (userModel.data.dob == null) "" else userModel.data.dob)
                editor.putString("news_subscription", userModel.data.newsletter_subscription)
                editor.putString("image", "http://gaain.org/wp-content/uploads/2014/03/no-person-image3.jpg")
                editor.putBoolean("logged_status", true)
                editor.putBoolean("logged_status_fb", false)
                editor.putBoolean("logged_status_gp", false)
                editor.commit()

                strUserId = userModel.data.customer_id

                // A second copy of the session goes through SharedPreferencesManager, which other
                // screens read, for example is_user_login and user_id.
                SharedPreferencesManager.writeBoolean(this@RegisterActivity, "is_user_login", true)
                SharedPreferencesManager.writeString(this@RegisterActivity, "user_id", strUserId)
                SharedPreferencesManager.writeString(this@RegisterActivity, "first_name", userModel.data.first_name)
                SharedPreferencesManager.writeString(this@RegisterActivity, "last_name", userModel.data.last_name)
                SharedPreferencesManager.writeString(this@RegisterActivity, "email_id", userModel.data.email)
                SharedPreferencesManager.writeString(this@RegisterActivity, "selected_country", countryName)
                SharedPreferencesManager.writeString(this@RegisterActivity, "selected_country_code", userModel.data.country)
                // The phone code comes from the field the country spinner fills, not from the
                // response.
                SharedPreferencesManager.writeString(this@RegisterActivity, "phonecode", findViewById<EditText>(R.id.edtPhoneCode).text.toString())
                SharedPreferencesManager.writeString(this@RegisterActivity, "phone", userModel.data.mobile_number)
                SharedPreferencesManager.writeString(this@RegisterActivity, "gender", userModel.data.gender)
                SharedPreferencesManager.writeString(this@RegisterActivity, "dob", userModel.data.dob)
                SharedPreferencesManager.writeString(this@RegisterActivity, "profile_img", "http://gaain.org/wp-content/uploads/2014/03/no-person-image3.jpg")
                // "1" and "0" are stored as given; "2", null and the text "null" all store 0. A
                // non-numeric value throws NumberFormatException, which the outer catch prints,
                // and the steps after it are not run.
                if (userModel.data.push_enable != null && !userModel.data.push_enable.equals("null")) {
                    if (Integer.parseInt(userModel.data.push_enable) == 1 || Integer.parseInt(userModel.data.push_enable) == 0) {
                        SharedPreferencesManager.writeInt(this@RegisterActivity, "push_enabled", Integer.parseInt(userModel.data.push_enable))
                    } else {
                        SharedPreferencesManager.writeInt(this@RegisterActivity, "push_enabled", 0)
                    }
                } else {
                    SharedPreferencesManager.writeInt(this@RegisterActivity, "push_enabled", 0)
                }

                // Only "yes" or "no" are kept; null or any other value is stored as "no".
                if (userModel.data.newsletter_subscription != null) {
                    if (userModel.data.newsletter_subscription.equals("yes") || userModel.data.newsletter_subscription.equals("no")) {
                        SharedPreferencesManager.writeString(this@RegisterActivity, "newsletter_subscribed", userModel.data.newsletter_subscription.toString())
                    } else {
                        SharedPreferencesManager.writeString(this@RegisterActivity, "newsletter_subscribed", "no")
                    }
                } else {
                    SharedPreferencesManager.writeString(this@RegisterActivity, "newsletter_subscribed", "no")
                }

                val bundle = Bundle()
                val logger = AppEventsLogger.newLogger(this@RegisterActivity)
                bundle.putString("fb_registration_method", "FB/G+/Normal")
                bundle.putString("user_id", userModel.data.customer_id)
                bundle.putString("user_firstname", mFName)
                bundle.putString("user_lastname", mLName)
                bundle.putString("email", userModel.data.email)
                // Reads back the push flag just written, so the event carries 0 or 1.
                bundle.putString("user_push_status", SharedPreferencesManager.getInt(this@RegisterActivity, "push_enabled", 0).toString())
                logger.logEvent("fb_mobile_complete_registration", bundle)

                val mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
                val bundle2 = Bundle()
                bundle2.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Register")
                bundle2.putString("user_id", userModel.data.customer_id)
                bundle2.putString("user_firstname", mFName)
                bundle2.putString("user_lastname", mLName)
                bundle2.putString("email", userModel.data.email)
                bundle2.putString("country", AppController.getInstance().storeName)
                bundle2.putString("device_brand", AppController.getInstance().device_brand)
                bundle2.putString("device_category", AppController.getInstance().device_type)
                bundle2.putString("device_model", AppController.getInstance().device_model)
                bundle2.putString("language", AppController.getInstance().lang)
                bundle2.putString("user_push_status", SharedPreferencesManager.getInt(this@RegisterActivity, "push_enabled", 0).toString())
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle2)

                Instabug.identifyUser(mFName + " " + mLName, userModel.data.email)

                val category = SharedPreferencesManager.getString(this@RegisterActivity, "category", "")
                val subCategory = SharedPreferencesManager.getString(this@RegisterActivity, "subCategory", "")
                val productName = SharedPreferencesManager.getString(this@RegisterActivity, "product_name", "")

                // The analytics call depends on how the account was made: Facebook, Google or the
                // form. All three pass the form-field name and email values.
                if (is_social) {
                    if (is_fb) {
                        Global.registerFacebookInsider(userModel.data.customer_id, strFName, strLName, strEmail, AppController.getInstance().lang, AppController.getInstance().countryLocale, category, subCategory, productName)
                    } else {
                        Global.registerGoogleInsider(userModel.data.customer_id, strFName, strLName, strEmail, AppController.getInstance().lang, AppController.getInstance().countryLocale, category, subCategory, productName)
                    }
                } else {
                    Global.signupSuccessInsider(userModel.data.customer_id, strFName, strLName, strEmail, AppController.getInstance().lang, AppController.getInstance().countryLocale, category, subCategory, productName)
                }

                // Branch Analytics
                BranchEvent(BRANCH_STANDARD_EVENT.COMPLETE_REGISTRATION)
                        .addCustomDataProperty("user_name", "$mFName $mLName")
                        .addCustomDataProperty("email", userModel.data.email)
                        .addCustomDataProperty("country", AppController.getInstance().storeName)
                        .addCustomDataProperty("device_category", AppController.getInstance().device_type)
                        .logEvent(this)
                // With cart items, addToCart takes over and its handlers decide between the
                // fingerprint prompt and finish, so this method returns here. With an empty cart
                // the server message is shown and the same decision follows below.
                if (arrList.size > 0) {
                    addToCart()
                    return
                } else {
                    dismissProgress()
                    Snackbar.make(findViewById<LinearLayout>(R.id.lnrMain), userModel.message, Snackbar.LENGTH_LONG).show()
                }

                // The fingerprint offer depends on the stored is_social_register flag, not on
                // is_social; when it is not offered the screen simply closes.
                val isSocialRegister = SharedPreferencesManager.getBoolean(this@RegisterActivity, "is_social_register", false)

                if (globalClass.isFingerPrintSupported(this) && !isSocialRegister) {
                    showFingerEnableDisableAlert()
                } else {
                    finish()
                }

            } else {
                // On a non-200 status the form keeps its contents, so the user can correct it and
                // submit again.
                Global.showSnackbar(findViewById<LinearLayout>(R.id.linMain), userModel.message)
                dismissProgress()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Shows the message on linMain; used for the form validation errors.
     */
    private fun ShowSnackBAr(msg: String) {
        Global.showSnackbar(findViewById(R.id.linMain), msg)
    }

    /**
     * Uploads the local cart to the new account using strUserId and the comma-joined lists; the
     * progress dialog from the register request is still shown until a cart handler dismisses it.
     */
    private fun addToCart() {
        val ri = RequestInterface.create()
        mCompositeDisposable?.add(ri.addCART(globalClass.DOMAIN + "customer/addcartproduct",
                AddCartRequestModel(strUserId, strProduct_IdMultiple, strCategory_Multiple, strQuantity_Multiple, AppController.getInstance().storeCode!!))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ this.handleResponse(it) }, { this.handleCartError(it) }))
    }

    /**
     * This response carries status as the string "200", unlike the numeric status of the register
     * response. The screen closes the same way whatever the status.
     */
    private fun handleResponse(cartModel: AddCartResponseModel) {
        dismissProgress()
        // The local bag and wishlist are cleared only once the server has taken the bag.
        if (cartModel.status == "200") {
            // helper is reopened here because getAllProductsFromCart closed it after reading.
            helper.open()
            helper.deleteAll("shoppingcart")
            helper.deleteAll("wishlist")
            helper.close()
        }

        val isSocialRegister = SharedPreferencesManager.getBoolean(this@RegisterActivity, "is_social_register", false)
        if (globalClass.isFingerPrintSupported(this) && !isSocialRegister) {
            showFingerEnableDisableAlert()
        } else {
            finish()
        }
    }

    /**
     * Shared error handler for registerUser and socialLogin; it shows a generic error and leaves
     * the screen open.
     */
    fun handleError(error: Throwable) {
        dismissProgress()
        Global.showErrorSnackbar(findViewById<LinearLayout>(R.id.lnrMain))
    }

    // The account is made even when the bag upload fails, so registration ends as it does after
    // the upload.
    private fun handleCartError(error: Throwable) {
        dismissProgress()
        val isSocialRegister = SharedPreferencesManager.getBoolean(this@RegisterActivity, "is_social_register", false)
        if (globalClass.isFingerPrintSupported(this) && !isSocialRegister) {
            showFingerEnableDisableAlert()
        } else {
            finish()
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must pick one of its two actions. Each action
     * stores the finger_print choice (false for cancel, true for yes) and closes the screen.
     */
    private fun showFingerEnableDisableAlert() {
        val dialogBuilder = AlertDialog.Builder(this)
        val inflater = LayoutInflater.from(this)
        val dialogView = inflater.inflate(R.layout.dialog_finger_face, null)
        dialogBuilder.setView(dialogView)

        val alertDialog = dialogBuilder.show()

        alertDialog.setCancelable(false)
        val txtFingerPrintTitle = alertDialog.findViewById<TextView>(R.id.txtFingerPrintTitle)
        txtFingerPrintTitle.text = resources.getString(R.string.want_to_use_touch_id)
        val txtFingerPrintSubTitle = alertDialog.findViewById<TextView>(R.id.txtFingerPrintSubTitle)
        txtFingerPrintSubTitle.text = resources.getString(R.string.want_to_use_touch_id_desc)
        val txtEnterPassword = alertDialog.findViewById<TextView>(R.id.txtEnterPassword)
        txtEnterPassword.text = resources.getString(R.string.yes_small)
        val txtCancelFingerPrint = alertDialog.findViewById<TextView>(R.id.txtCancelFingerPrint)
        txtCancelFingerPrint.text = resources.getString(R.string.cancel)
        // The fingerprint image is hidden and the "yes" label shown, so the dialog works as a
        // plain yes/cancel question.
        alertDialog.findViewById<ImageView>(R.id.imgFingerPrint).visibility = View.GONE
        alertDialog.findViewById<TextView>(R.id.txtEnterPassword).visibility = View.VISIBLE
        alertDialog.findViewById<TextView>(R.id.txtFingerPrintTitle).typeface = AppController.getInstance().boldFont
        alertDialog.findViewById<TextView>(R.id.txtFingerPrintSubTitle).typeface = AppController.getInstance().normalFont
        alertDialog.findViewById<TextView>(R.id.txtCancelFingerPrint).typeface = AppController.getInstance().fontBoldGotham
        alertDialog.findViewById<TextView>(R.id.txtEnterPassword).typeface = AppController.getInstance().boldFont

        alertDialog.findViewById<TextView>(R.id.txtCancelFingerPrint).setOnClickListener {
            SharedPreferencesManager.writeBoolean(this@RegisterActivity, "finger_print", false)
            alertDialog.dismiss()
            finish()
        }
        alertDialog.findViewById<TextView>(R.id.txtEnterPassword).setOnClickListener {
            SharedPreferencesManager.writeBoolean(this@RegisterActivity, "finger_print", true)
            alertDialog.dismiss()
            finish()
        }
    }

    /**
     * Reads every cart row into arrList and joins three of its fields into comma lists. Two items
     * first give, for example, "5,8,", and removeLastCharacter then handles the trailing comma.
     */
    private fun getAllProductsFromCart() {
        arrList = ArrayList()
        val items = java.util.ArrayList<AddToCartItemData>()
        // Replaces the Helper made in init; this instance is closed in the finally block.
        helper = Helper(this)
        try {
            c = helper.cartProducts
            c.moveToFirst()
            if (c.moveToFirst()) {
                do {
                    val confOpt = java.util.ArrayList<AddToCartItemData.Item.ConfigurableOption>()
                    // Columns 7 and 9 are parsed as integers; a non-numeric value throws, the
                    // finally block closes the cursor and helper, and the exception reaches init's
                    // catch.
                    arrList.add(AddToCartItemData.Item(c.getString(0), c.getString(0), "", "", "", "",
                            "", Integer.parseInt(c.getString(7)), Integer.parseInt(c.getString(9)),
                            "", "", "", confOpt, c.getString(10)))
                } while (c.moveToNext())

                // items is filled but never read after this method.
                items.add(AddToCartItemData(arrList, "", "", ""))


            }
        } finally {
            c.close()
            helper.close()
        }
        // Only rows that reached arrList are joined; an empty cart leaves the three strings empty.
        if (arrList.size > 0) {
            for (f in 0 until arrList.size) {
                val data = arrList[f]
                strProduct_IdMultiple = strProduct_IdMultiple + data.entity_id + ","
                strQuantity_Multiple = strQuantity_Multiple + data.quantity + ","
                strCategory_Multiple = strCategory_Multiple + data.parent_id + ","
            }
        }
        strProduct_IdMultiple = globalClass.removeLastCharacter(strProduct_IdMultiple)
        strQuantity_Multiple = globalClass.removeLastCharacter(strQuantity_Multiple)
        strCategory_Multiple = globalClass.removeLastCharacter(strCategory_Multiple)
    }

    /**
     * Routes results by request code: RC_SIGN_IN to Google sign-in, everything else to Facebook. A
     * null intent is ignored on both paths.
     */
    override fun onActivityResult(requestCode: Int, responseCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, responseCode, intent)
        if (requestCode == RC_SIGN_IN) {
            if (intent != null) {
                val result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent)
                handleSignInResult(result)
            }
        } else {
            if (intent != null)
                callbackManager.onActivityResult(requestCode, responseCode, intent)
        }
    }

    // Loads the country list for the country spinner; the first entry is a "select country" placeholder.
    inner class asyncCountries : AsyncTask<String, String, ArrayList<CountryList.Combination.Website>>() {
        /**
         * Shows the shared progress dialog while the list loads; onPostExecute dismisses it.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            showProgress()
        }

        /**
         * Downloads the country list and builds Website entries, each with a leading region
         * placeholder. Every region gets a leading city placeholder, followed by its cities when
         * has_city is "1". Any exception is printed and the list built so far is returned, which
         * always includes the select-country entry added first.
         */
        protected override fun doInBackground(vararg args: String): ArrayList<CountryList.Combination.Website> {
            val websitesList = java.util.ArrayList<CountryList.Combination.Website>()
            try {
                val httpClient = DefaultHttpClient()
                val httpGet = HttpGet(globalClass.DOMAIN + "countrylist/" + AppController.getInstance().storeCode + Global.MAGENTO_TOKEN)
                httpGet.setHeader("Content-Type", "application/json")
                httpGet.setHeader("Accept", "application/json")
                val httpResponse = httpClient.execute(httpGet)
                val httpEntity = httpResponse.entity
                var website: JSONObject
                var region: JSONObject
                val regionsList = java.util.ArrayList<CountryList.Combination.Region>()
                // The placeholder goes in before the request, so even a failed download returns
                // one entry.
                websitesList.add(CountryList.Combination.Website("NA", resources.getString(R.string.select_country), "0", "1", "91", regionsList))
                if (httpEntity != null) {
                    val response = EntityUtils.toString(httpEntity)
                    val jsonObject = JSONObject(response)
                    val comb = jsonObject.getJSONObject("combination")
                    val websites = comb.getJSONArray("website")
                    val regionArr = JSONArray()
                    for (i in 0 until websites.length()) {
                        val regionList = java.util.ArrayList<CountryList.Combination.Region>()

                        website = websites.getJSONObject(i)
                        val cityList = java.util.ArrayList<CountryList.Combination.City>()
                        regionList.add(CountryList.Combination.Region("0", resources.getString(R.string.region), "0", cityList))
                        for (j in 0 until website.getJSONArray("regions").length()) {
                            region = website.getJSONArray("regions").getJSONObject(j)
                            val cityRaw = java.util.ArrayList<CountryList.Combination.City>()
                            cityRaw.add(CountryList.Combination.City("0", resources.getString(R.string.city)))
                            if (region.getString("has_city") == "1") {
                                for (k in 0 until region.getJSONArray("cities").length()) {
                                    cityRaw.add(CountryList.Combination.City(
                                            region.getJSONArray("cities").getJSONObject(k).getString("ct_code"),
                                            region.getJSONArray("cities").getJSONObject(k).getString("ct_name")))
                                }
                            }
                            regionList.add(CountryList.Combination.Region(region.getString("city_code"),
                                    region.getString("city_name"), region.getString("has_city"), cityRaw))
                        }
                        websitesList.add(CountryList.Combination.Website(website.getString("code"), website.getString("label"),
                                website.getString("phone_code"), website.getString("zip_required"), website.getString("has_region"), regionList))
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return websitesList
        }

        /**
         * An adapter is set only when at least one real country came back (size above 1);
         * otherwise the spinner stays empty and countryName stays empty.
         */
        override fun onPostExecute(country_array: ArrayList<CountryList.Combination.Website>) {
            super.onPostExecute(country_array)
            try {
                if (country_array.size > 1) {
                    val adapter = SpinnerAdapter(this@RegisterActivity,
                            R.layout.spinner_items, country_array, resources)
                    findViewById<Spinner>(R.id.spinCountry).adapter = adapter
                    findViewById<Spinner>(R.id.spinCountry).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(parentView: AdapterView<*>, selectedItemView: View?, position: Int, id: Long) {
                            // position 0 is the placeholder entry
                            if (position != 0) {
                                val countryName = country_array.get(position).label
                                val countryCode = country_array.get(position).code
                                countryId = country_array.get(position).code
                                this@RegisterActivity.countryName = country_array[position].label
                                findViewById<EditText>(R.id.edtPhoneCode).setText(country_array[position].phone_code)
                                // The mobile field is cleared before the new length filter is
                                // applied, so a number typed for the earlier country is not kept.
                                findViewById<EditText>(R.id.edtMobile).text.clear()
                                findViewById<EditText>(R.id.edtMobile).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(Global.getMobileNoLimitBasedOnCountry(country_array[position].code)))
                            } else {
                                countryId = ""
                                this@RegisterActivity.countryName = ""
                            }
                        }

                        override fun onNothingSelected(parentView: AdapterView<*>) {

                        }
                    }
                }
                dismissProgress()


            } catch (e: Exception) {
                dismissProgress()
            }

        }
    }
    /**
     * Dismisses any dialog already shown before creating a new one, so one call replaces the
     * previous dialog and only the latest is tracked. The dialog is not shown while the activity
     * is finishing.
     */
    private fun showProgress(){
        if (loading != null){
            loading!!.dismiss()
        }

        loading = Dialog(this, R.style.TranslucentDialog)
        loading!!.setContentView(R.layout.custom_loading_view)
        loading!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        loading!!.setCanceledOnTouchOutside(false)
        if (!isFinishing){
            loading!!.show()
        }
    }

    /**
     * Safe to call more than once; dismissing a dialog that is already hidden has no effect.
     */
    private fun dismissProgress(){
        if (loading != null){
            loading!!.dismiss()
        }
    }

    /**
     * Left empty, so a failed Google API connection shows nothing.
     */
    override fun onConnectionFailed(connectionResult: ConnectionResult) {
    }

    /**
     * The toolbar's home button hides the keyboard and closes the screen; other items go to the
     * base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                hideKeyboard()
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Clearing the disposables stops pending register and cart responses from reaching handlers
     * once the activity is gone.
     */
    override fun onDestroy() {
        mCompositeDisposable?.clear()
        super.onDestroy()
    }

    private fun hideKeyboard() {
        // Falls back to a new View when nothing has focus, so the call always has a view to take
        // the window token from.
        val view = if (currentFocus == null) View(this) else currentFocus
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view!!.windowToken, 0)
    }
}
