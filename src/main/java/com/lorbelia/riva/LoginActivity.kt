/*
 * Runs the sign-in screen. Email and password, Facebook and Google sign-in each send a request to
 * the server, and all of them share handleLoginRes. That handler stores the profile in shared
 * preferences, logs analytics events and then syncs the shopping bag. While the screen is set up,
 * the local cart is read into comma-joined id, quantity and category strings. After login, a
 * non-empty local cart is posted to the server; otherwise the server cart is fetched into the
 * local database. On API 23+, stored credentials and a fingerprint flag start a keystore-backed
 * fingerprint prompt whose success fills the form and presses sign-in. Request subscriptions live
 * in one CompositeDisposable.
 */
package com.lorbelia.riva

import android.Manifest
import android.app.Dialog
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.security.keystore.KeyProperties
import android.util.Patterns
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat

import com.lorbelia.riva.ForgotPassword.ForgotPasswordActivity
import com.lorbelia.riva.Login.Model.AddCartRequestModel
import com.lorbelia.riva.Login.Model.AddCartResponseModel
import com.lorbelia.riva.Login.Model.LoginRequestModel
import com.lorbelia.riva.Login.Model.LoginResponseModel
import com.lorbelia.riva.Login.SocialRequestModel
import com.lorbelia.riva.MyCart.AddToCartItemData
import com.lorbelia.riva.MyCart.CartResponseModel
import com.lorbelia.riva.RegisterMain.RegisterActivity
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.ConnectionDetector
import com.lorbelia.riva.Util.FingerprintHandler
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.Helper
import com.lorbelia.riva.Util.RequestInterface
import com.lorbelia.riva.Util.SharedPreferencesManager
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsLogger
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Status
import com.google.firebase.analytics.FirebaseAnalytics
import com.huawei.hms.analytics.HiAnalytics
import com.huawei.hms.api.HuaweiApiAvailability
import com.instabug.library.Instabug

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey

import kotlinx.android.synthetic.main.login_activity.*

import org.json.JSONException

/**
 * Implements OnConnectionFailedListener because enableAutoManage in init passes this activity as
 * the failure listener. The OnClickListener implementation has an empty when, so every button gets
 * its own lambda listener instead.
 */
class LoginActivity : BaseActivity(), View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {

    //Fingerprint Validation
    private var keyguardManager: KeyguardManager? = null
    /**
     * This field and the other fingerprint fields are assigned only inside the API 23+ branch of
     * init, so every use below that level is either guarded by a version check or unreachable.
     */
    private var fingerprintManager: FingerprintManager? = null
    /**
     * Built with this activity. startAuth is called from fingerPrintSetup, and stopAuth from the
     * dialog buttons, the success path, dismissFingerPrintDialog and onPause.
     */
    private var fingerprintHandler: FingerprintHandler? = null
    /**
     * Wraps the cipher that cipherInit prepared, so the fingerprint scan is bound to the keystore
     * key generated in generateKey.
     */
    private var cryptoObject: FingerprintManager.CryptoObject? = null
    /**
     * The fingerprint prompt. It stays null until showFingerPrintAlert runs, which is why the
     * public callbacks below check it for null and isShowing before touching it.
     */
    private var dialogFingerFace: AlertDialog? = null

    /**
     * Holds every network subscription made here. It is created in init before any request can
     * start and cleared in onDestroy, so late responses are not delivered to a destroyed screen.
     */
    private lateinit var mCompositeDisposable: CompositeDisposable
    /**
     * Checked only when the sign-in button is pressed; social logins start their request without
     * this connectivity check.
     */
    var cd: ConnectionDetector? = null
    /**
     * Replaced in getAllProductsFromCart by a Helper built on baseContext. handleResponse and
     * handleList then use that later instance.
     */
    private lateinit var helper: Helper
    /**
     * Cursor over the local cart rows. It is assigned and closed inside getAllProductsFromCart
     * only.
     */
    private lateinit var c: Cursor
    /**
     * Local cart rows read at start-up. After a successful login, its size decides between
     * addToCart (upload) and getCartItems (download).
     */
    private var arrList = ArrayList<AddToCartItemData.Item>()
    private lateinit var globalClass: Global

    // Variable
    private var strEmail = ""
    /**
     * Holds the typed password for normalLogin. init declares a local with the same name that
     * shadows this field while checking the stored password.
     */
    private var strPass = ""
    /**
     * These social profile fields are filled by the Facebook Graph callback or by
     * handleSignInResult, then sent as-is by socialLogin.
     */
    private var strFbName = ""
    private var strFbLname = ""
    private var strFbEmail = ""
    private var strFbgender = ""
    private var strFbDob = ""
    private var strGender = ""

    /**
     * Assigned in generateKey and reused by cipherInit, so generateKey must run first or the
     * lateinit access throws.
     */
    private lateinit var keyStore: KeyStore
    /**
     * These three strings are built once in getAllProductsFromCart and sent by addToCart. Example:
     * cart items 11 (qty 1, parent 5) and 12 (qty 3, parent 7) give "11,12", "1,3" and "5,7".
     */
    private var strProduct_IdMultiple = ""
    private var strQuantity_Multiple = ""
    private var strCategory_Multiple = ""
    /**
     * Set from the login response before any cart call. It is used both in the add-cart body and
     * in the get-cart URL path.
     */
    private var strUserId = ""
    /**
     * The loading dialog. showProgress creates a new one each time; dismissProgress checks for
     * null and isShowing.
     */
    private var loading: Dialog? = null
    /**
     * Set to true only by the Facebook path and to false by the Google path. handleLoginRes turns
     * it into the stored social_register_type.
     */
    private var is_fb = false
    /**
     * Set by normalLogin or socialLogin just before the request. handleLoginRes reads it to decide
     * whether a password is stored and to set is_social_register.
     */
    private var is_social = false


    //Toolbar
    private lateinit var mToolbar: Toolbar

    // Facebook
    private var callbackManager: CallbackManager? = null

    // Google Plus
    private var RC_SIGN_IN_LOGIN = 100
    /**
     * Created in init with enableAutoManage, so it connects and disconnects with this activity's
     * lifecycle; onStart uses it for silent sign-in.
     */
    private lateinit var mGoogleApiClient: GoogleApiClient
    private lateinit var cipher: Cipher

    /**
     * Keystore alias shared by generateKey and cipherInit. Generating again under the same alias
     * replaces the earlier key.
     */
    private val KEY_NAME = "android_riva"

    /**
     * The order matters. The Facebook SDK and callbackManager must exist before init registers the
     * login callback, and setContentView must come before initToolbar, init and setTypeface touch
     * the synthetic views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FacebookSdk.sdkInitialize(applicationContext)
        callbackManager = CallbackManager.Factory.create()
        setContentView(R.layout.login_activity)
        initToolbar()
        init()
        setTypeface()
        setOnclickListener()
    }

    /**
     * Sets up the toolbar with an up arrow and no title, then writes the login heading into
     * txtHead.
     */
    private fun initToolbar() {
        mToolbar = findViewById(R.id.toolbar_actionbar)
        setSupportActionBar(mToolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        var drawable: Drawable
        // With an Arabic locale the layout reads right to left, so the back arrow points right;
        // otherwise it points left.
        drawable = if (AppController.getInstance().isLangArebic()) {
            resources.getDrawable(R.drawable.ic_arrow_right)
        } else {
            resources.getDrawable(R.drawable.ic_arrow_left)
        }
        // SRC_ATOP tints the arrow black while keeping its shape.
        drawable.setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
        drawable.setVisible(true, true)
        supportActionBar!!.setHomeAsUpIndicator(drawable)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        txtHead.text = resources.getString(R.string.login)

    }

    /**
     * Wires helpers, the optional fingerprint prompt, the local cart snapshot, Facebook and the
     * Google client. Facebook and Google need callbackManager and the content view from onCreate.
     */
    private fun init() {
        (applicationContext as AppController).setPARSE_DEVICE_TOKEN(SharedPreferencesManager.getString(applicationContext, "124", ""))
        cd = ConnectionDetector(this)
        helper = Helper(this)
        globalClass = Global(this)

        // FingerprintManager and KeyGenParameterSpec need API 23, so devices below that skip the
        // fingerprint prompt entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
                fingerprintManager = getSystemService(Context.FINGERPRINT_SERVICE) as FingerprintManager
                fingerprintHandler = FingerprintHandler(this)

                val isSocialRegister = SharedPreferencesManager.getBoolean(this, "is_social_register", false)
                val strUsername = SharedPreferencesManager.getString(this, "email_id", "")
                val strPass = SharedPreferencesManager.getString(this, "password", "")
                val isFPSet = SharedPreferencesManager.getBoolean(this, "finger_print", false)
                // The prompt is shown only when the last login was not social, both an email and a
                // password are stored, and the user earlier accepted fingerprint use in
                // showFingerEnableDisableAlert.
                if (!isSocialRegister && !strUsername.isNullOrEmpty() && !strPass.isNullOrEmpty() && isFPSet) {
                    fingerPrintSetup()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        mCompositeDisposable = CompositeDisposable()

        try {
            // A failure here, such as a non-numeric quantity column, is only logged. The joined
            // cart strings then keep whatever was built before the failure.
            getAllProductsFromCart()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Facebook
        btnFbLogin.setReadPermissions(listOf("public_profile", "email"))
        // Facebook success runs a Graph "me" request, and its callback copies the profile into the
        // social fields before calling socialLogin. Cancel and error only show a snackbar.
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {

                val accessToken = loginResult.accessToken
                val request = GraphRequest.newMeRequest(accessToken) { `object`, response ->
                    try {
                        // An email is required. Without it, the Facebook session is ended, the
                        // "login" preferences are cleared, and an error is shown instead of
                        // logging in.
                        if (`object` != null && `object`.has("email")) {
                            strFbEmail = `object`.getString("email")
                            // Missing first and last names fall back to "Guest" and "User", so the
                            // server always receives non-empty name fields from Facebook.
                            if (`object`.has("first_name")) {
                                strFbName = `object`.getString("first_name")
                            } else {
                                strFbName = "Guest"
                            }
                            if (`object`.has("last_name")) {
                                strFbLname = `object`.getString("last_name")
                            } else {
                                strFbLname = "User"
                            }
                            // strFbgender keeps Facebook's raw value for the request, while
                            // strGender is set to "male" or "female" only for those exact values
                            // and defaults to "male" when the field is absent.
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
                            // permits everything, so StrictMode no longer flags disk or network
                            // work on that thread.
                            if (Build.VERSION.SDK_INT > 9) {
                                try {
                                    val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
                                    StrictMode.setThreadPolicy(policy)
                                } catch (e: Exception) {
                                }
                            }
                            // Marks the login as Facebook so handleLoginRes stores "fb" as the
                            // register type.
                            is_fb = true
                            // The Facebook session is ended at once. From here on, only the copied
                            // profile fields carry the identity to the server.
                            LoginManager.getInstance().logOut()
                            socialLogin()
                        } else {
                            LoginManager.getInstance().logOut()
                            // Mode 0 opens the "login" preferences file as private. clear() plus
                            // commit() empties it synchronously before the snackbar shows.
                            val editor = this@LoginActivity.getSharedPreferences("login", 0).edit()
                            editor.clear()
                            editor.commit()
                            Global.showSnackbar(scrollView, resources.getString(R.string.fb_login_error))
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        LoginManager.getInstance().logOut()
                        val editor = this@LoginActivity.getSharedPreferences("login", 0).edit()
                        editor.clear()
                        editor.commit()
                        Global.showSnackbar(scrollView, resources.getString(R.string.email_error))
                    }
                }
                val parameters = Bundle()
                // Asks Graph for the fields read above. Any field the user did not grant is simply
                // missing from the JSON and falls into the defaults.
                parameters.putString("fields", "id,name,email,gender, birthday, first_name, last_name")
                request.parameters = parameters
                request.executeAsync()
            }

            override fun onCancel() {
                Global.showSnackbar(scrollView, resources.getString(R.string.login_cancelled))
            }

            override fun onError(error: FacebookException) {
                Global.showSnackbar(scrollView, resources.getString(R.string.login_unsuccessfull))
            }
        })

        // Requests the email scope on top of the default profile, because handleSignInResult needs
        // acct.email for the social request.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build()
        // enableAutoManage connects and disconnects the client with this activity, and reports
        // unresolvable errors to onConnectionFailed.
        mGoogleApiClient = GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso).build()
        btnGPlusLogin.setOnClickListener { signIn() }
        btn_revoke_access.setOnClickListener { revokeAccess() }
        btn_sign_out.setOnClickListener { signOut() }
    }

    /**
     * Applies the shared app fonts from AppController to every label, field and button on the
     * screen.
     */
    private fun setTypeface() {
        txtHead.typeface = AppController.getInstance().getBoldFont()
        txtRegisteredCustomer.typeface = AppController.getInstance().getNormalFont()
        edtEmail.typeface = AppController.getInstance().getNormalFont()
        edtPassword.typeface = AppController.getInstance().getNormalFont()
        txtForgotPassword.typeface = AppController.getInstance().getNormalFont()
        btnSignIn.typeface = AppController.getInstance().getButtonFont()
        btnRegister.typeface = AppController.getInstance().getSemiBold()
        txtEmail.typeface = AppController.getInstance().getNormalFont()
        txtPassword.typeface = AppController.getInstance().getNormalFont()
        txtRequired.typeface = AppController.getInstance().getNormalFont()
        txtNewCustomer.typeface = AppController.getInstance().getBoldFont()
        txtNeedHelp.typeface = AppController.getInstance().getBoldFont()
        txtLoginWith.typeface = AppController.getInstance().getNormalFont()
        txtPassStar.typeface = AppController.getInstance().getNormalFont()
        txtNameStar.typeface = AppController.getInstance().getNormalFont()
        btnFb.typeface = AppController.getInstance().getSemiBold()
        btnGPlusLogin.typeface = AppController.getInstance().getSemiBold()
    }

    /**
     * Register and forgot-password simply open their screens; sign-in validates the form first.
     */
    private fun setOnclickListener() {
        btnRegister.setOnClickListener { startActivity(Intent(this@LoginActivity, RegisterActivity::class.java)) }
        txtForgotPassword.setOnClickListener { startActivity(Intent(this@LoginActivity, ForgotPasswordActivity::class.java)) }
        btnSignIn.setOnClickListener {
            strEmail = edtEmail.text.toString()
            strPass = edtPassword.text.toString()
            if (Patterns.EMAIL_ADDRESS.matcher(strEmail).matches() && strPass.length >= 6) {
                // The connectivity check happens only after the input is valid, so offline users
                // still see input errors first.
                if (cd!!.isConnectingToInternet) {
                    normalLogin()
                } else {
                    Global.showSnackbar(scrollView, resources.getString(R.string.plz_chk_internet))
                }
            } else {
                if (strEmail.isEmpty()) {
                    Global.showSnackbar(scrollView, resources.getString(R.string.enter_your_email))
                } else if (strPass.isEmpty()) {
                    Global.showSnackbar(scrollView, resources.getString(R.string.add_pass))
                } else if (!Patterns.EMAIL_ADDRESS.matcher(edtEmail.text.toString()).matches()) {
                    Global.showSnackbar(scrollView, resources.getString(R.string.please_enter_a_valid_e_mail_address_e_g_name_email_com))
                } else if (edtPassword.text.toString().length <= 6) {
                    Global.showSnackbar(scrollView, resources.getString(R.string.pass_length))
                } else {
                    Global.showSnackbar(scrollView, resources.getString(R.string.all_field_required))
                }
            }
        }

        // Forwards taps on the styled frame to btnFbLogin, starting the Facebook flow registered
        // in init.
        flFacebook.setOnClickListener {
            btnFbLogin.performClick()
        }
    }

    //region ***************   Fingerprint   ********************

    private fun fingerPrintSetup() {
        // Every check must pass, in order: hardware present, permission granted, at least one
        // fingerprint enrolled and a secure lock screen. Any failure silently skips the prompt.
        if (fingerprintManager!!.isHardwareDetected && ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
            if (fingerprintManager!!.hasEnrolledFingerprints()) {
                if (keyguardManager!!.isKeyguardSecure) {
                    // A fresh key is generated each time the screen opens, so cipherInit always
                    // sees a key created under the current enrollment.
                    generateKey()
                    // When cipherInit returns false because the key is permanently invalidated,
                    // neither authentication nor the dialog starts.
                    if (cipherInit()) {
                        cryptoObject = FingerprintManager.CryptoObject(cipher)
                        // Listening begins before the dialog appears, so a quick touch can already
                        // reach the handler.
                        fingerprintHandler!!.startAuth(fingerprintManager!!, cryptoObject!!)
                        showFingerPrintAlert()
                    }
                }
            }
        }
    }

    /**
     * Creates an AES key in the Android keystore under KEY_NAME. Generator and init failures are
     * rethrown as RuntimeException and end in init's catch.
     */
    private fun generateKey() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val keyGenerator: KeyGenerator

        try {
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException("Failed to get KeyGenerator instance", e)
        } catch (e: NoSuchProviderException) {
            throw RuntimeException("Failed to get KeyGenerator instance", e)
        }

        try {
            keyStore!!.load(null)
            // The key is AES/CBC with PKCS7 padding and requires user authentication, so the
            // cipher built on it only works after the fingerprint scan succeeds.
            keyGenerator!!.init(KeyGenParameterSpec.Builder(KEY_NAME, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build())
            keyGenerator!!.generateKey()
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        } catch (e: InvalidAlgorithmParameterException) {
            throw RuntimeException(e)
        } catch (e: CertificateException) {
            throw RuntimeException(e)
        } catch (e: IOException) {
            throw RuntimeException(e)
        }

    }

    /**
     * Builds the "AES/CBC/PKCS7Padding" transformation from the KeyProperties constants and sets
     * it up for encryption with the stored key. It returns true when ready and false only when the
     * key was permanently invalidated; other failures throw.
     */
    fun cipherInit(): Boolean {
        try {
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7)!!
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException("Failed to get Cipher", e)
        } catch (e: NoSuchPaddingException) {
            throw RuntimeException("Failed to get Cipher", e)
        }

        try {
            keyStore.load(null)
            // load(null) is needed before reading from the keystore; the key saved under KEY_NAME
            // is cast to SecretKey.
            val key = keyStore.getKey(KEY_NAME, null) as SecretKey
            cipher!!.init(Cipher.ENCRYPT_MODE, key)
            return true
        } catch (e: KeyPermanentlyInvalidatedException) {
            return false
        } catch (e: KeyStoreException) {
            throw RuntimeException("Failed to init Cipher", e)
        } catch (e: CertificateException) {
            throw RuntimeException("Failed to init Cipher", e)
        } catch (e: UnrecoverableKeyException) {
            throw RuntimeException("Failed to init Cipher", e)
        } catch (e: IOException) {
            throw RuntimeException("Failed to init Cipher", e)
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException("Failed to init Cipher", e)
        } catch (e: InvalidKeyException) {
            throw RuntimeException("Failed to init Cipher", e)
        }

    }

    /**
     * Shows the non-cancelable fingerprint prompt, so only its two buttons or the public callbacks
     * can close it. Both buttons stop listening before dismissing, leaving the user to type a
     * password.
     */
    private fun showFingerPrintAlert() {
        val mBuilder = AlertDialog.Builder(this)
        val mView = LayoutInflater.from(this).inflate(R.layout.dialog_finger_face, null)
        dialogFingerFace = mBuilder.setView(mView).show()
        dialogFingerFace!!.setCancelable(false)

        // Typeface
        dialogFingerFace!!.findViewById<TextView>(R.id.txtFingerPrintTitle).typeface = AppController.getInstance().getBoldFont()
        dialogFingerFace!!.findViewById<TextView>(R.id.txtFingerPrintSubTitle).typeface = AppController.getInstance().getNormalFont()
        dialogFingerFace!!.findViewById<TextView>(R.id.txtCancelFingerPrint).typeface = AppController.getInstance().getFontBoldGotham()
        dialogFingerFace!!.findViewById<TextView>(R.id.txtEnterPassword).typeface = AppController.getInstance().getBoldFont()

        dialogFingerFace!!.findViewById<TextView>(R.id.txtCancelFingerPrint).setOnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                fingerprintHandler!!.stopAuth()
            }
            dialogFingerFace!!.dismiss()
        }

        dialogFingerFace!!.findViewById<TextView>(R.id.txtEnterPassword).setOnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                fingerprintHandler!!.stopAuth()
            }
            dialogFingerFace!!.dismiss()
        }
    }

    /**
     * Called from outside this class when a scan fails. It assumes dialogFingerFace is set, shows
     * the message and reveals the enter-password button.
     */
    fun onFingerPrintAutFailure(msg: String) {
        dialogFingerFace!!.findViewById<TextView>(R.id.txtFingerPrintTitle).text = msg
        dialogFingerFace!!.findViewById<TextView>(R.id.txtEnterPassword).visibility = View.VISIBLE
    }

    /**
     * Refills the form with the stored email and password and clicks sign-in, which runs the same
     * validation, connectivity check and normalLogin as a manual tap.
     */
    fun onFingerPrintAutSuccess() {
        if (dialogFingerFace != null && dialogFingerFace!!.isShowing) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                fingerprintHandler!!.stopAuth()
            }
            dialogFingerFace!!.dismiss()
            edtEmail.setText(SharedPreferencesManager.getString(this@LoginActivity, "email_id", ""))
            edtPassword.setText(SharedPreferencesManager.getString(this@LoginActivity, "password", ""))
            btnSignIn.performClick()
        }
    }

    /**
     * After too many attempts, the dialog stays open with a lockout message and the enter-password
     * button as the way out.
     */
    fun dismissFingerPrintWithErrorMsg() {
        if (dialogFingerFace != null && dialogFingerFace!!.isShowing) {
            dialogFingerFace!!.findViewById<TextView>(R.id.txtFingerPrintTitle).text = resources.getString(R.string.too_may_login_attempt)
            dialogFingerFace!!.findViewById<TextView>(R.id.txtEnterPassword).visibility = View.VISIBLE
        }
    }

    /**
     * Closes the prompt and stops listening, but only while the prompt is showing, so repeated
     * calls do nothing.
     */
    fun dismissFingerPrintDialog() {
        if (dialogFingerFace != null && dialogFingerFace!!.isShowing) {
            dialogFingerFace!!.dismiss()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                fingerprintHandler!!.stopAuth()
            }
        }
    }

    /**
     * Reuses the fingerprint layout as a yes/cancel question with the image hidden. Each answer
     * stores the finger_print flag that init checks next time, then closes the login screen.
     */
    private fun showFingerEnableDisableAlert() {

        val mBuilder = AlertDialog.Builder(this)
        val mView = LayoutInflater.from(this).inflate(R.layout.dialog_finger_face, null)

        val dialog = mBuilder.setView(mView).show()
        dialog.setCancelable(false)

        dialog.findViewById<TextView>(R.id.txtFingerPrintTitle).text = resources.getString(R.string.want_to_use_touch_id)
        dialog.findViewById<TextView>(R.id.txtFingerPrintSubTitle).text = resources.getString(R.string.want_to_use_touch_id_desc)
        dialog.findViewById<TextView>(R.id.txtEnterPassword).text = resources.getString(R.string.yes_small)
        dialog.findViewById<TextView>(R.id.txtCancelFingerPrint).text = resources.getString(R.string.cancel)
        dialog.findViewById<ImageView>(R.id.imgFingerPrint).visibility = View.GONE
        dialog.findViewById<TextView>(R.id.txtEnterPassword).visibility = View.VISIBLE

        // Typeface
        dialog.findViewById<TextView>(R.id.txtFingerPrintTitle).typeface = AppController.getInstance().getBoldFont()
        dialog.findViewById<TextView>(R.id.txtFingerPrintSubTitle).typeface = AppController.getInstance().getNormalFont()
        dialog.findViewById<TextView>(R.id.txtCancelFingerPrint).typeface = AppController.getInstance().getFontBoldGotham()
        dialog.findViewById<TextView>(R.id.txtEnterPassword).typeface = AppController.getInstance().getBoldFont()


        dialog.findViewById<TextView>(R.id.txtCancelFingerPrint).setOnClickListener {
            SharedPreferencesManager.writeBoolean(this@LoginActivity, "finger_print", false)
            dialog.dismiss()
            finish()
        }

        dialog.findViewById<TextView>(R.id.txtEnterPassword).setOnClickListener {
            SharedPreferencesManager.writeBoolean(this@LoginActivity, "finger_print", true)
            dialog.dismiss()
            finish()
        }
    }
    //endregion

    //region ***************   Add To Cart Items   ********************
    private fun addToCart() {
        // Uploads the local bag as the comma-joined strings from getAllProductsFromCart, along
        // with strUserId and the store code.
        val requestInterface = RequestInterface.create()
        val addCartRequestModel = AddCartRequestModel(strUserId, strProduct_IdMultiple,
                strCategory_Multiple, strQuantity_Multiple, AppController.getInstance().getStoreCode()!!
        )
        // The work runs on the io scheduler and the result is delivered on the main thread, so
        // handleResponse can touch views. Errors go to handleCartError.
        mCompositeDisposable.add(requestInterface.addCART(globalClass.getDOMAIN() + "customer/addcartproduct", addCartRequestModel)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ cartModel ->
                    handleResponse(cartModel)
                }, { error -> handleCartError(error) })
        )
    }

    /**
     * The cart endpoint reports status as the string "200", unlike the integer status checked in
     * handleLoginRes.
     */
    private fun handleResponse(cartModel: AddCartResponseModel) {
        dismissProgress()
        if (cartModel.status =="200") {
            // The local bag and wishlist are replaced only once the server has taken the bag.
            helper.open()
            helper.deleteAll("shoppingcart")
            helper.deleteAll("wishlist")
            helper.close()
            // Inserts each server item with "0" for the two trailing arguments. An empty item list
            // leaves both tables empty.
            var cartItemListSize = cartModel.items.size
            if (cartItemListSize > 0) {
                for (i in 0..cartItemListSize - 1) {
                    globalClass.insertUpdateCartProduct(helper, cartModel.items.get(i), "0",
                            "0")
                }
            }
        }
        // Offers fingerprint setup only when the device supports it, it is not yet enabled and the
        // last login was not social; otherwise the screen closes.
        val isSocialRegister = SharedPreferencesManager.getBoolean(this, "is_social_register", false)
        if (globalClass.isFingerPrintSupported(this@LoginActivity) && !SharedPreferencesManager.getBoolean(this@LoginActivity, "finger_print", false) && !isSocialRegister) {
            showFingerEnableDisableAlert()
        } else {
            finish()
        }
    }

    /**
     * Used by both login requests. It only hides the loader and shows a generic error, so the user
     * can retry on the same screen.
     */
    fun handleError(error: Throwable) {
        dismissProgress()
        Global.showErrorSnackbar(scrollView)
    }

    /**
     * A failed cart sync does not block login; it ends exactly like a successful one, with the
     * fingerprint offer or finish().
     */
    private fun handleCartError(error: Throwable) {
        dismissProgress()
         val isSocialRegister = SharedPreferencesManager.getBoolean(this, "is_social_register", false)
        if (globalClass.isFingerPrintSupported(this@LoginActivity) && !SharedPreferencesManager.getBoolean(this@LoginActivity, "finger_print", false) && !isSocialRegister) {
            showFingerEnableDisableAlert()
        } else {
            finish()
        }
    }

    /**
     * Reads the local shoppingcart rows into arrList and builds the three joined strings. The
     * cursor columns used are 0 (used for both of the first two fields), 7 and 9 (parsed as Int)
     * and 10.
     */
    private fun getAllProductsFromCart() {
        arrList = ArrayList<AddToCartItemData.Item>()
        val arrListProducts = ArrayList<AddToCartItemData>()
        // This replaces the Helper assigned in init; later cart handlers use this instance.
        helper = Helper(this.baseContext)
        try {
            c = helper.cartProducts
            c.moveToFirst()
            // moveToFirst returns false on an empty cursor, so an empty cart leaves arrList empty
            // and skips the loop.
            if (c.moveToFirst()) {
                do {
                    val options = ArrayList<AddToCartItemData.Item.ConfigurableOption>()
                    val itemData = AddToCartItemData.Item(c.getString(0), c.getString(0), "", "", "", "", "", c.getString(7).toInt(), c.getString(9).toInt(), "", "", "", options, c.getString(10))
                    arrList.add(itemData)
                } while (c.moveToNext())

                arrListProducts.add(AddToCartItemData(arrList, "", "",""))
            }
        } finally {
            // The finally block closes the cursor and the helper even when parsing a row throws.
            c.close()
            helper.close()

        }

        // Each item appends its value plus a comma. Example: ids 11 and 12 give "11,12," before
        // removeLastCharacter is applied.
        val arrCartItemsSize = arrList.size
        if (arrCartItemsSize > 0) {
            for (i in 0..arrCartItemsSize - 1) {
                strProduct_IdMultiple += arrList[i].entity_id + ","
                strQuantity_Multiple += arrList[i].quantity.toString() + ","
                strCategory_Multiple += arrList[i].parent_id + ","
            }
        }
        strProduct_IdMultiple = globalClass.removeLastCharacter(strProduct_IdMultiple)
        strQuantity_Multiple = globalClass.removeLastCharacter(strQuantity_Multiple)
        strCategory_Multiple = globalClass.removeLastCharacter(strCategory_Multiple)
    }
    //endregion

    //region *********************** Check into cart
    private fun getCartItems() {
        // The URL is built as domain + "customer/cart/" + userId + "/" + storeCode +
        // MAGENTO_TOKEN, so strUserId must already be set by handleLoginRes.
        val requestInterface = RequestInterface.create()
        mCompositeDisposable.add(requestInterface.getCartItems(globalClass.getDOMAIN() + "customer/cart/"+strUserId+"/"+ AppController.getInstance().getStoreCode() + Global.MAGENTO_TOKEN)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ res ->
                    handleList(res)
                }, { error -> handleCartError(error) })
        )
    }

    /**
     * Only the first response element is read, and only when its status is the string "200".
     * Unlike handleResponse, it does not clear the local tables before inserting, and it passes
     * each item's parent_id.
     */
    private fun handleList(arrList: ArrayList<CartResponseModel>) {
        dismissProgress()
        if (arrList.isNotEmpty()) {
            val model = arrList[0]
            if (model.status == "200") {
                val listSize = model.items.items.size
                if (listSize > 0) {
                    for (i in 0..listSize - 1) {
                        globalClass.insertUpdateCartProduct(helper,
                                model.items.items.get(i), model.items.items.get(i).parent_id,
                                "0")
                    }
                }
            }
        }

        val isSocialRegister = SharedPreferencesManager.getBoolean(this, "is_social_register", false)
        if (globalClass.isFingerPrintSupported(this@LoginActivity) && !SharedPreferencesManager.getBoolean(this@LoginActivity, "finger_print", false) && !isSocialRegister) {
            showFingerEnableDisableAlert()
        } else {
            finish()
        }
    }
    //endregion

    //region ************ Google Plus *****************
    private fun signOut() {
        // Sign-out result is ignored; the button only asks Google to end the session.
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                object : ResultCallback<Status> {
                    override fun onResult(status: Status) {
                    }
                })
    }

    /**
     * Revoke result is ignored as well; the button only asks Google to revoke this app's access.
     */
    private fun revokeAccess() {
        Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(
                object : ResultCallback<Status> {
                    override fun onResult(status: Status) {
                    }
                })
    }

    /**
     * On success, copies Google's given name, family name and email into the social fields, sets
     * fixed gender and birth-date strings, clears is_fb so the register type becomes "gplus", and
     * starts socialLogin. A null or failed result only updates the buttons.
     */
    private fun handleSignInResult(result: GoogleSignInResult?) {
        if (result != null && result.isSuccess) {
            // Signed in successfully, show authenticated UI.
            val acct = result.signInAccount
            if (!acct!!.equals("")) {
                strFbName = acct.givenName.toString()
                strFbLname = acct.familyName.toString()
                strFbEmail = acct.email.toString()
                strFbgender = "Male"
                strFbDob = "12-02--2018"
                strFbLname = ""

                is_fb = false
                socialLogin()
            }
            updateUI(true)
        } else {
            // Signed out, show unauthenticated UI.
            updateUI(false)
        }
    }

    /**
     * Request code 100 is routed to Google sign-in parsing; every other result goes to Facebook's
     * callbackManager. A null Intent is ignored in both cases.
     */
    override fun onActivityResult(requestCode: Int, responseCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, responseCode, data)
        if (requestCode == RC_SIGN_IN_LOGIN) {
            if (data != null) {
                val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
                handleSignInResult(result as GoogleSignInResult)
            }
        } else {
            if (data != null && callbackManager != null) {
                callbackManager!!.onActivityResult(requestCode, responseCode, data)
            }
        }
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        // An unresolvable error has occurred and Google APIs (including Sign-In) will not
        // be available.
    }

    private fun signIn() {
    }

    /**
     * Both branches keep the Google button visible; the signed-out branch also hides the sign-out
     * and revoke buttons.
     */
    private fun updateUI(isSignedIn: Boolean) {
        if (isSignedIn) {
            btnGPlusLogin.visibility = View.VISIBLE
        } else {
            btnGPlusLogin.visibility = View.VISIBLE
            btn_sign_out.visibility = View.GONE
            btn_revoke_access.visibility = View.GONE
        }
    }

    /**
     * Silent sign-in runs on every start. With a cached Google account, handleSignInResult and
     * therefore socialLogin start without any tap, either immediately or when the pending result
     * arrives.
     */
    override fun onStart() {
        super.onStart()
        val opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient)
        if (opr.isDone) {
            // If the user's cached credentials are valid, the OptionalPendingResult will be "done"
            // and the GoogleSignInResult will be available instantly.
            val result = opr.get()
            handleSignInResult(result as GoogleSignInResult)
        } else {
            // The asynchronous result is received here and passed to the handler.
            opr.setResultCallback { result: GoogleSignInResult ->
                handleSignInResult(result)
            }
        }
    }


    //endregion

    //region **************** Login Method *******************
    private fun normalLogin() {
        // is_social is reset here because handleLoginRes reads it to decide whether to store the
        // password.
        showProgress()
        is_social = false
        val requestInterface = RequestInterface.create()
        // Sends the credentials with the device token, device type, model, API version, OS release
        // and store name. The store code fills two argument positions.
        val loginRequestModel = LoginRequestModel(strEmail, strPass,
                AppController.getInstance().getStoreCode()!!,
                AppController.getInstance().getPARSE_DEVICE_TOKEN(),
                globalClass.getDevice_type(),
                Build.MODEL,
                globalClass.getApi_version(),
                Build.VERSION.RELEASE,
                AppController.getInstance().getStoreCode()!!,
                AppController.getInstance().getStoreName())

        // Success and failure both return on the main thread; failures go to handleError, which
        // leaves the screen open.
        mCompositeDisposable.add(requestInterface.loginUser(globalClass.getDOMAIN() + "customer/login", loginRequestModel)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ userData ->
                    handleLoginRes(userData)
                }, this::handleError))
    }

    /**
     * Registers or logs in the social user through the v2 endpoint. The response has the same type
     * as normal login and is handled by the same handleLoginRes.
     */
    private fun socialLogin() {
        showProgress()
        is_social = true
        val requestInterface = RequestInterface.create()
        val socialRequestModel = SocialRequestModel(strFbName, strFbLname, strFbEmail, strFbDob, strFbgender,
        AppController.getInstance().getStoreCode()!!,
                AppController.getInstance().getPARSE_DEVICE_TOKEN(),
                globalClass.getDevice_type(),
                Build.MODEL,
                globalClass.getApi_version(),
                Build.VERSION.RELEASE,
        AppController.getInstance().getStoreCode()!!,
                AppController.getInstance().getStoreName(),"","")

        mCompositeDisposable.add(requestInterface.socialLogin(globalClass.getDOMAIN() + "v2/customer/socialregister", socialRequestModel)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ userData ->
                    handleLoginRes(userData)
                }, this::handleError))
    }

    /**
     * A null response throws at the !! before any preference is written. Only status 200 stores
     * the session and moves on to the cart sync.
     */
    private fun handleLoginRes(userModel: LoginResponseModel?) {
        if (userModel!!.status == 200) {
            Global.userLogin(userModel)
            strUserId = userModel.data.customer_id
            SharedPreferencesManager.writeBoolean(this@LoginActivity, "is_user_login", true)
            // Reading is_social_register later stops both the fingerprint prompt in init and the
            // fingerprint offer after cart sync for social accounts.
            SharedPreferencesManager.writeBoolean(this@LoginActivity, "is_social_register", is_social)
            // Only normal logins keep a password, taken from the server response rather than the
            // typed field. onFingerPrintAutSuccess later places that stored value into the
            // password box.
            if (!is_social) {
                SharedPreferencesManager.writeString(this@LoginActivity, "password", userModel.data.password)
            } else {
                SharedPreferencesManager.writeString(this@LoginActivity, "password", "")
            }
            // is_fb is true only after the Facebook callback, so normal and Google logins both
            // store "gplus".
            if (is_fb) {
                SharedPreferencesManager.writeString(this@LoginActivity, "social_register_type", "fb")
            } else {
                SharedPreferencesManager.writeString(this@LoginActivity, "social_register_type", "gplus")
            }
            SharedPreferencesManager.writeString(this@LoginActivity, "user_id", strUserId)
            SharedPreferencesManager.writeString(this@LoginActivity, "first_name", userModel.data.first_name)
            SharedPreferencesManager.writeString(this@LoginActivity, "last_name", userModel.data.last_name)
            SharedPreferencesManager.writeString(this@LoginActivity, "email_id", userModel.data.email)
            SharedPreferencesManager.writeString(this@LoginActivity, "gender", userModel.data.gender)
            SharedPreferencesManager.writeString(this@LoginActivity, "dob", userModel.data.dob)
            SharedPreferencesManager.writeString(this@LoginActivity, "profile_img", "http://gaain.org/wp-content/uploads/2014/03/no-person-image3.jpg")

            // Null or empty names become "" before they are passed to insiderIdentifier.
            var strFname = ""
            var strLname = ""
            if(!userModel.data.first_name.isNullOrEmpty()){
                strFname = userModel.data.first_name
            }
            if(!userModel.data.last_name.isNullOrEmpty()){
                strLname = userModel.data.last_name
            }
            Global.insiderIdentifier(strUserId, strFname, strLname,
                    userModel.data.email, AppController.getInstance().getLang(),

                    AppController.getInstance().getCountryCode())
           // Stores push_enable only when it parses to 0 or 1; null or any other number stores 0.
           // Example: "1" stores 1 and "5" stores 0. A non-numeric string throws at toInt.
           if (userModel.data.push_enable != null) {
                if(userModel.data.push_enable.toInt()==1 || userModel.data.push_enable.toInt() == 0){
                    SharedPreferencesManager.writeInt(this@LoginActivity, "push_enabled", userModel.data.push_enable.toInt())
                }else{
                    SharedPreferencesManager.writeInt(this@LoginActivity, "push_enabled", 0)
                }

            } else {
                SharedPreferencesManager.writeInt(this@LoginActivity, "push_enabled", 0)
            }


            // Keeps "yes" or "no" as given; any other value, including null, is stored as "no".
            if (userModel.data.newsletter_subscription.equals("yes") || userModel.data.newsletter_subscription.equals("no")) {
                SharedPreferencesManager.writeString(this@LoginActivity, "newsletter_subscribed", userModel.data.newsletter_subscription.toString())
            } else {
                SharedPreferencesManager.writeString(this@LoginActivity, "newsletter_subscribed", "no")
            }

            // Logs a Facebook completed-registration event for every successful login of any kind,
            // including the stored push status.
            val parameters = Bundle()
            val logger = AppEventsLogger.newLogger(this)
            parameters.putString("fb_registration_method", "FB/G+/Normal")
            parameters.putString("user_id", strUserId)
            parameters.putString("user_firstname", userModel.data.first_name)
            parameters.putString("user_lastname", userModel.data.last_name)
            parameters.putString("email", userModel.data.email)
            parameters.putString("user_push_status", SharedPreferencesManager.getInt(this, "push_enabled", 0).toString())
            logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, parameters)

            try {

                // A result of 0 sends the sign-in event to Huawei analytics with the user id; any
                // other result logs a "login" event to Firebase. Errors in either path are
                // swallowed by the empty catch.
                if(HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(this) == 0){
                    val instance = HiAnalytics.getInstance(this)

                    instance.setUserId(userModel.data.customer_id)

                    val bundle = Bundle()
                    bundle.putString("user_id",userModel.data.customer_id)
                    bundle.putString("user_firstname",userModel.data.first_name)
                    bundle.putString("user_lastname",userModel.data.last_name)
                    bundle.putString("email",userModel.data.email)
                    bundle.putString("country",AppController.getInstance().getStoreName())
                    bundle.putString("device_brand", AppController.getInstance().getDevice_brand())
                    bundle.putString("device_category", AppController.getInstance().getDevice_type())
                    bundle.putString("device_model", AppController.getInstance().getDevice_model())
                    bundle.putString("language",AppController.getInstance().getLang())
                    bundle.putString("user_push_status", SharedPreferencesManager.getInt(this, "push_enabled", 0).toString())
                    bundle.putString("\$Channel","Normal")
                    instance.onEvent("\$SignIn",bundle)


                }
                else {
                    var mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)

                    var bundle1 = Bundle()
                    bundle1.putString("content_type", "Login")
                    bundle1.putString("user_id",userModel.data.customer_id)
                    bundle1.putString("user_firstname",userModel.data.first_name)
                    bundle1.putString("user_lastname",userModel.data.last_name)
                    bundle1.putString("email",userModel.data.email)
                    bundle1.putString("country",AppController.getInstance().getStoreName())
                    bundle1.putString("device_brand", AppController.getInstance().getDevice_brand())
                    bundle1.putString("device_category", AppController.getInstance().getDevice_type())
                    bundle1.putString("device_model", AppController.getInstance().getDevice_model())
                    bundle1.putString("language",AppController.getInstance().getLang())
                    bundle1.putString("user_push_status", SharedPreferencesManager.getInt(this, "push_enabled", 0).toString())

                    mFirebaseAnalytics.logEvent("login",bundle1)
                }
            } catch (e: Exception) {
            }

            // Tags Instabug reports with the full name and email. A null name part becomes the
            // text "null" in the joined string.
            Instabug.identifyUser(userModel.data.first_name+" "+userModel.data.last_name, userModel.data.email)

            // A non-empty local cart is uploaded with addToCart; otherwise the server cart is
            // downloaded. Both paths end in the fingerprint offer or finish(), and the loader is
            // closed there.
            if (arrList.size > 0) {
                addToCart()
            }else{
                getCartItems()
            }
        } else {
            // The server message is shown and the loader closed, keeping the form for another try.
            Global.showSnackbar(scrollView, userModel.message)
            dismissProgress()
        }


    }
    //endregion

    override fun onClick(p0: View?) {
        when (p0!!.id) {

        }
    }

    /**
     * Skips the dialog when the activity is finishing. Otherwise it shows a transparent,
     * outside-touch-proof loader.
     */
    private fun showProgress() {
        if (!isFinishing) {
            loading = Dialog(this, R.style.TranslucentDialog)
            loading!!.setContentView(R.layout.custom_loading_view)
            loading!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            loading!!.show()
            loading!!.setCanceledOnTouchOutside(false)
        }
    }

    /**
     * Safe to call repeatedly; it only dismisses a loader that is currently showing.
     */
    private fun dismissProgress() {
        if (loading != null && loading!!.isShowing) {
            loading?.dismiss()
        }
    }

    /**
     * Closes the screen whenever AppController already reports a logged-in user, for example when
     * returning from registration.
     */
    override fun onResume() {
        super.onResume()
        if(AppController.getInstance().isLoggedIn()){
            finish()
        }
    }

    /**
     * Pausing hides the loader, stops fingerprint listening and closes the prompt. The prompt is
     * not reopened on resume, because fingerPrintSetup runs only from init.
     */
    override fun onPause() {
        super.onPause()
        dismissProgress()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (fingerprintHandler != null) {
                fingerprintHandler!!.stopAuth()
                if (dialogFingerFace != null && dialogFingerFace!!.isShowing) {
                    dialogFingerFace!!.dismiss()
                }
            }
        }
    }

    /**
     * Clears the subscriptions before super.onDestroy so pending login or cart responses are
     * dropped.
     */
    override fun onDestroy() {
        mCompositeDisposable.clear()
        super.onDestroy()
    }

    /**
     * Falls back to a new View when nothing has focus, so there is always a view whose window
     * token can be passed to the input manager.
     */
    private fun hideKeyboard() {
        // Check if no view has focus:
        var view: View? = currentFocus
        if (view == null) view = View(this)
        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * The toolbar up arrow hides the keyboard and closes the screen; other items go to the base
     * class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                hideKeyboard()
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }
}
