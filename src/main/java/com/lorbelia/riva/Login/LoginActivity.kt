/*
 * Runs the login screen: email and password sign-in, Facebook and Google sign-in, and an optional
 * fingerprint shortcut that refills saved credentials and presses the sign-in button. Every route
 * ends in handleLoginRes, which writes the returned profile to shared preferences and logs
 * analytics events. It then either uploads the locally stored bag (addToCart) or downloads the
 * server's bag (getCartItems). Network calls run on an RxJava io thread, deliver on the main
 * thread, and are held in one CompositeDisposable that onDestroy clears. The screen finishes after
 * the cart step, sometimes after asking whether to enable fingerprint login; the fingerprint path
 * needs generateKey before cipherInit before FingerprintHandler.startAuth.
 */
package com.lorbelia.riva.login

import android.app.Dialog
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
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
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.ConnectionDetector
import com.lorbelia.riva.Util.FingerprintHandler
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.Helper
import com.lorbelia.riva.Util.RequestInterface
import com.lorbelia.riva.Util.SharedPreferencesManager
import com.lorbelia.riva.register.RegisterActivity
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.appevents.AppEventsLogger
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Status
import com.google.firebase.analytics.FirebaseAnalytics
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
import java.util.ArrayList
import java.util.Arrays

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey

import kotlinx.android.synthetic.main.activity_login.*

import org.json.JSONException

/**
 * Also registered as the Google client's connection-failure listener through enableAutoManage in
 * init; onClick has no cases, since buttons get lambda listeners instead.
 */
class LoginActivity : BaseActivity(), View.OnClickListener, GoogleApiClient.OnConnectionFailedListener{

    /**
     * Receives Facebook results, which onActivityResult forwards for every request code except
     * RC_SIGN_IN_LOGIN.
     */
    private lateinit var callbackManager: CallbackManager
    private lateinit var helper: Helper
    private lateinit var globalClass: Global
    /**
     * Items read from the local cart table before login; its size in handleLoginRes decides
     * between uploading the local bag and fetching the server's bag.
     */
    private lateinit var arrList:ArrayList<AddToCartItemData.Item>

    private lateinit var mCompositeDisposable: CompositeDisposable
    lateinit var cd:ConnectionDetector
    /**
     * strEmail and strPass are captured from the text fields on each sign-in tap and sent by
     * normalLogin; init declares locals with the same names that shadow them.
     */
    private var strEmail:String = ""
    private var strPass:String = ""
    /**
     * The strFb* fields hold the profile of whichever social provider signed in last, Facebook or
     * Google, and socialLogin sends them as they stand.
     */
    private var strFbName = ""
    private var strFbLname = ""
    private var strFbEmail = ""
    private var strFbgender = ""
    private var strFbDob = ""
    private var strGender = ""
    private var is_fb = false //this is used to check "is_social_register" is for facebook or google plus login
    /**
     * Set by normalLogin (false) or socialLogin (true) before the request, and read in
     * handleLoginRes to decide what to persist.
     */
    private var is_social = false
    /**
     * Opened and closed within getAllProductsFromCart only.
     */
    private lateinit var c : Cursor
    /**
     * The three strings are built in step by getAllProductsFromCart, so position n in each refers
     * to the same cart item; addToCart sends them together.
     */
    private var strProduct_IdMultiple = ""
    private var strQuantity_Multiple = ""
    private var strCategory_Multiple = ""
    private lateinit var mToolbar: Toolbar
    /**
     * The customer_id from a successful login; used in the cart upload request and the cart
     * download URL.
     */
    private var strUserId = ""
    /**
     * A new dialog is made on each showProgress; dismissProgress only acts on the one currently
     * stored here.
     */
    private var loading: Dialog? = null
    private lateinit var mGoogleApiClient: GoogleApiClient
    /**
     * Request code that onActivityResult uses to tell the Google sign-in result from Facebook's.
     */
    private var RC_SIGN_IN_LOGIN: Int = 100

    //for finger print
    private lateinit var keyguardManager: KeyguardManager
    private lateinit var fingerprintManager: FingerprintManager
    private lateinit var keyStore: KeyStore
    private lateinit var cipher: Cipher
    /**
     * Alias under which generateKey stores the key and from which cipherInit loads it; both must
     * use the same name.
     */
    private val KEY_NAME = "android_riva"
    /**
     * Wraps the initialized cipher so the fingerprint scan is tied to the key that requires user
     * authentication.
     */
    private var cryptoObject: FingerprintManager.CryptoObject? = null
    private lateinit var fingerprintHandler: FingerprintHandler
    /**
     * The scanning prompt; the fingerprint callbacks check it is showing before they change or
     * dismiss it.
     */
    private var dialogFingerFace: AlertDialog? = null

    /**
     * The Facebook SDK and callbackManager are set up before init because init registers the
     * Facebook callback on that manager; init must also run before setOnclickListener, whose
     * sign-in handler uses cd.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FacebookSdk.sdkInitialize(this.applicationContext)
        callbackManager = CallbackManager.Factory.create()
        setContentView(R.layout.activity_login)
        initToolbar()
        init()
        setTypeface()
        setOnclickListener()
    }

    /**
     * The home arrow points right when the app language is Arabic and left otherwise, so it
     * matches the reading direction.
     */
    private fun initToolbar()
    {
        mToolbar = findViewById<Toolbar>(R.id.toolbar_actionbar)
        setSupportActionBar(mToolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        //******* set back button icon color black ********//
        val upArrow : Drawable
        if (AppController.getInstance().isLangArebic)
        {
            upArrow = resources.getDrawable(R.drawable.ic_arrow_right)
        }
        else
        {
            upArrow = resources.getDrawable(R.drawable.ic_arrow_left)
        }
        // SRC_ATOP paints black over the drawable's own pixels, tinting the arrow without changing
        // its shape.
        upArrow.setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
        upArrow.setVisible(true, true)
        supportActionBar!!.setHomeAsUpIndicator(upArrow)

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        //******* set Title ********//
        val txtHead = findViewById<TextView>(R.id.txtHead)
        txtHead.text = resources.getString(R.string.login)
    }

    /**
     * Reads the cart before any login and wires the Facebook and Google flows; the fingerprint
     * block only starts a scan when saved credentials allow it.
     */
    private fun init(){
        cd = ConnectionDetector(this)
        helper = Helper(this)
        globalClass = Global(this)
        (applicationContext as AppController).PARSE_DEVICE_TOKEN = SharedPreferencesManager.getString(applicationContext,"124","")

        //******** for finger print ************//
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // Any exception here, including the RuntimeExceptions from generateKey and cipherInit,
            // is printed and the screen stays usable for manual login.
            try {
                keyguardManager = getSystemService(KEYGUARD_SERVICE) as KeyguardManager
                fingerprintManager = getSystemService(FINGERPRINT_SERVICE) as FingerprintManager
                fingerprintHandler = FingerprintHandler(this)

                // These locals hide the same-named fields; they only gate the prompt and are not
                // used for the login request.
                var is_social_login = SharedPreferencesManager.getBoolean(this,"is_social_register",false)
                var strEmail = SharedPreferencesManager.getString(this,"email_id","")
                var strPass = SharedPreferencesManager.getString(this,"password","")
                var is_finger_print = SharedPreferencesManager.getBoolean(this,"finger_print",false)

                // The scan starts only for an account that last signed in with email and password,
                // has both values saved, and opted in through showFingerEnableDisableAlert; social
                // logins save an empty password, so they never qualify.
                if (!is_social_login && !strEmail.isNullOrEmpty() && !strPass.isNullOrEmpty() && is_finger_print) {
                    fingerPrintSetup()
                }

            }catch (e:Exception){
                e.printStackTrace()
            }
        }
        //******** for finger print ************//


        mCompositeDisposable = CompositeDisposable()
        // Runs before any login so arrList is filled when handleLoginRes checks its size; a
        // failure is printed and leaves arrList as read so far.
        try {
            getAllProductsFromCart()
        }catch (e: Exception) {
            e.printStackTrace()
        }

        // The profile and email permissions are needed for the Graph request below to return the
        // email field that the success path requires.
        btnFbLogin.setReadPermissions(Arrays.asList("public_profile", "email"))
        LoginManager.getInstance().registerCallback(callbackManager,
                object : FacebookCallback<LoginResult> {
                    override fun onSuccess(loginResult: LoginResult) {
                        // The callback runs when the Graph request returns; it only calls
                        // socialLogin if the profile contains an email.
                        val request = GraphRequest.newMeRequest(
                                loginResult.accessToken,
                                GraphRequest.GraphJSONObjectCallback { `object`, response ->
                                    try {
                                        // Without an email the Facebook session is logged out, the
                                        // "login" preferences file is cleared and an error is
                                        // shown, so the next tap starts a fresh Facebook sign-in.
                                        if (`object` != null && `object`.has("email") ) {
                                            strFbEmail = `object`.getString("email")

                                            // A missing first name becomes "Guest".
                                            strFbName = if (`object`.has("first_name") ) {
                                                `object`.getString("first_name")
                                            }else{
                                                "Guest"
                                            }

                                            if (`object`.has("last_name") ) {
                                                strFbLname = `object`.getString("last_name")
                                            }else{
                                                strFbName = "User"
                                            }

                                            // Only "male" and "female" are mapped; any other value
                                            // leaves strGender as it was, and a missing field sets
                                            // "male".
                                            if (`object`.has("gender"))
                                            {
                                                strFbgender = `object`.getString("gender")
                                                if (strFbgender == "male") {
                                                    strGender = "male"
                                                } else if (strFbgender == "female") {
                                                    strGender = "female"
                                                }
                                            }else{
                                                strGender = "male"
                                            }

                                            if (`object`.has("birthday")) { strFbDob = `object`.getString("birthday") }

                                            // Lifts StrictMode's thread checks for the current
                                            // thread before the login request is started.
                                            if (android.os.Build.VERSION.SDK_INT > 9) {
                                                try {
                                                    val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
                                                    StrictMode.setThreadPolicy(policy)
                                                } catch (e: Exception) {}
                                            }

                                            // is_fb makes handleLoginRes record "fb" as the social
                                            // type; logging out of the Facebook session means the
                                            // next Facebook tap asks again.
                                            is_fb = true
                                            LoginManager.getInstance().logOut()
                                            socialLogin()

                                        }else{
                                            LoginManager.getInstance().logOut()
                                            val editor = getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                                            editor.clear()
                                            editor.commit()

                                            Global.showSnackbar(scrollView,resources.getString(R.string.fb_login_error))
                                        }
                                    }catch (e: JSONException) {
                                        // A malformed profile gets the same cleanup as a missing
                                        // email, with an email error message.
                                        e.printStackTrace()
                                        LoginManager.getInstance().logOut()
                                        val editor = getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                                        editor.clear()
                                        editor.commit()
                                        Global.showSnackbar(scrollView,resources.getString(R.string.email_error))
                                    }
                                })
                        val parameters = Bundle()
                        // These field names decide which keys the callback above can read from the
                        // returned object.
                        parameters.putString("fields", "id,name,email,gender, birthday, first_name, last_name")
                        request.parameters = parameters
                        request.executeAsync()
                    }

                    // Cancel and error only show a message; no state is changed.
                    override fun onCancel() {
                        Global.showSnackbar(scrollView,resources.getString(R.string.login_cancelled))
                    }

                    override fun onError(exception: FacebookException) {
                        Global.showSnackbar(scrollView,resources.getString(R.string.login_unsuccessfull))
                    }
                })

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()
        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = GoogleApiClient.Builder(this)
            .enableAutoManage(this, this)
            .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
            .build()

        // Google sign-in starts an intent whose result comes back through onActivityResult with
        // RC_SIGN_IN_LOGIN.
        btnGPlusLogin.setOnClickListener {
            signIn()
        }

        // The sign-out and revoke buttons call the Google client and ignore the result.
        btn_revoke_access.setOnClickListener {
            revokeAccess()
        }

        btn_sign_out.setOnClickListener {
            signOut()
        }
    }

    /**
     * Applies the app's shared fonts to each label, field and button of the login layout.
     */
    private fun setTypeface(){
        txtHead.typeface = AppController.getInstance().boldFont
        txtRegisteredCustomer.typeface = AppController.getInstance().normalFont
        edtEmail.typeface = AppController.getInstance().normalFont
        edtPassword.typeface = AppController.getInstance().normalFont
        txtForgotPassword.typeface = AppController.getInstance().normalFont
        btnSignIn.typeface = AppController.getInstance().buttonFont
        btnRegister.typeface = AppController.getInstance().semiBold
        txtEmail.typeface = AppController.getInstance().normalFont
        txtPassword.typeface = AppController.getInstance().normalFont
        txtRequired.typeface = AppController.getInstance().normalFont
        txtNewCustomer.typeface = AppController.getInstance().boldFont
        txtNeedHelp.typeface = AppController.getInstance().boldFont
        txtLoginWith.typeface = AppController.getInstance().boldFont
        txtPassStar.typeface = AppController.getInstance().normalFont
        txtNameStar.typeface = AppController.getInstance().normalFont
        btnFb.typeface = AppController.getInstance().buttonFont
        btnGPlusLogin.typeface = AppController.getInstance().buttonFont

    }

    private fun setOnclickListener(){
        // Register and forgot-password only open their own screens; this activity stays
        // underneath.
        btnRegister.setOnClickListener {
            val intent = Intent(this , RegisterActivity::class.java)
            startActivity(intent)
        }
        txtForgotPassword.setOnClickListener {
            val i =  Intent(this, ForgotPasswordActivity::class.java)
            startActivity(i)
        }
        btnSignIn.setOnClickListener { v ->
            strEmail = edtEmail.text.toString()
            strPass = edtPassword.text.toString()
            if (Patterns.EMAIL_ADDRESS.matcher(strEmail).matches() && strPass.length>=6) {  //email validate
                if (cd.isConnectingToInternet) {
                    //******* Login Api ************//
                    normalLogin()
                } else {
                    Global.showSnackbar(scrollView,resources.getString(R.string.plz_chk_internet))
                }
            } else if (strEmail.length==0) {
                Global.showSnackbar(scrollView,resources.getString(R.string.enter_your_email))
            }else if (strPass.length==0){
                Global.showSnackbar(scrollView,resources.getString(R.string.add_pass))
            } else if (!Patterns.EMAIL_ADDRESS.matcher(edtEmail.text.toString()).matches()) {
                Global.showSnackbar(scrollView,resources.getString(R.string.please_enter_a_valid_e_mail_address_e_g_name_email_com))
            } else if (edtPassword.text.toString().length<=6) {
                Global.showSnackbar(scrollView,resources.getString(R.string.pass_length))
            }else{
                Global.showSnackbar(scrollView,resources.getString(R.string.all_field_required))
            }
        }

        // The visible Facebook frame forwards its tap to the SDK login button, which starts the
        // Facebook flow with the permissions set in init.
        flFacebook.setOnClickListener { btnFbLogin.performClick() }
    }

    /**
     * Shows the progress dialog, marks the login as non-social, and posts the credentials plus
     * store, device token and device details to customer/login; the store code is passed in two
     * places. handleLoginRes gets a reply and handleError gets a failure.
     */
    private fun normalLogin(){

        showProgress()
        is_social = false
        val ri = RequestInterface.create()
        val disposable = ri.loginUser(globalClass.DOMAIN+"customer/login",
                LoginRequestModel(strEmail,
                        strPass,
                        AppController.getInstance().storeCode,
                        AppController.getInstance().PARSE_DEVICE_TOKEN,
                        globalClass.device_type,
                        Build.MODEL,
                        globalClass.api_version,
                        Build.VERSION.RELEASE,
                        AppController.getInstance().storeCode,
                        AppController.getInstance().storeName))
        // subscribeOn moves the request to the io scheduler and observeOn returns the result to
        // the main thread, so the handlers can touch views; adding it to the composite lets
        // onDestroy cancel it.
        mCompositeDisposable.add(disposable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ userModel : LoginResponseModel -> handleLoginRes(userModel) }, { error : Throwable -> handleError(error) }))
    }

    //fingerprint methods
    private fun fingerPrintSetup()
    {
        //check if fingerprint is supported
        if (fingerprintManager.isHardwareDetected && ActivityCompat.checkSelfPermission(this , android.Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED)
        {
            // A scan is only started if at least one fingerprint is enrolled.
            if (fingerprintManager.hasEnrolledFingerprints())
            {
                // A secure lock screen is required because the key generated next requires user
                // authentication, which Android keystore refuses to create without one.
                if (keyguardManager.isKeyguardSecure)
                {
                    //allow to authenticate fingerprint
                    generateKey()
                    // cipherInit returns false when the key was permanently invalidated, and then
                    // no prompt is shown; its other failures throw and are caught in init.
                    if (cipherInit())
                    {
                        // FingerprintHandler scans against this cipher, and the prompt is shown
                        // after scanning has started.
                        cryptoObject = FingerprintManager.CryptoObject(cipher)
                        fingerprintHandler.startAuth(fingerprintManager, cryptoObject!!)
                        showFingerPrintAlert()
                    }
                }
            }
        }
    }

    /**
     * Creates an AES key under KEY_NAME in the Android keystore for encryption and decryption with
     * CBC and PKCS7 padding, usable only after user authentication. It runs on every setup, so a
     * key under the same alias is replaced; checked failures are rethrown as RuntimeException.
     */
    private fun generateKey()
    {
        try
        {
            keyStore = KeyStore.getInstance("AndroidKeyStore")
        } catch (exc: Exception) {
            exc.printStackTrace()
        }

        val keyGenerator: KeyGenerator
        try
        {
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        }
        catch (e: NoSuchAlgorithmException)
        {
            throw RuntimeException("Failed to get KeyGenerator instance", e)
        }
        catch (e: NoSuchProviderException)
        {
            throw RuntimeException("Failed to get KeyGenerator instance", e)
        }

        try
        {
            // The Android keystore must be loaded with a null parameter before it can be used.
            keyStore.load(null)
            keyGenerator.init(KeyGenParameterSpec.Builder(KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT or
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build())
            keyGenerator.generateKey()
        }
        catch (exception: NoSuchAlgorithmException)
        {
            throw RuntimeException(exception)
        }
        catch (exception: InvalidAlgorithmParameterException)
        {
            throw RuntimeException(exception)
        }
        catch (exception: CertificateException)
        {
            throw RuntimeException(exception)
        }
        catch (exception: IOException)
        {
            throw RuntimeException(exception)
        }
    }

    /**
     * Builds an AES/CBC/PKCS7Padding cipher, which must match the block mode and padding given to
     * the key in generateKey, and initializes it with that key. Returns true on success and false
     * only for a permanently invalidated key; every other failure is rethrown as RuntimeException.
     */
    fun cipherInit(): Boolean
    {
        try
        {
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7)
        }
        catch (e: NoSuchAlgorithmException)
        {
            throw RuntimeException("Failed to get Cipher", e)
        }
        catch (e: NoSuchPaddingException)
        {
            throw RuntimeException("Failed to get Cipher", e)
        }

        try
        {
            keyStore.load(null)
            // The key is looked up by the same alias generateKey used; no password is needed for
            // keystore-held keys.
            val key = keyStore.getKey(KEY_NAME,
                    null) as SecretKey
            // Because the key requires user authentication, this cipher only becomes usable once
            // the fingerprint scan authenticates it through the CryptoObject.
            cipher.init(Cipher.ENCRYPT_MODE, key)
            //return true if the cipher has been initialized successfully
            return true
        }
        catch (e: KeyPermanentlyInvalidatedException)
        {
            //return false if cipher initialization failed
            return false
        }
        catch (e: KeyStoreException)
        {
            throw RuntimeException("Failed to init Cipher", e)
        }
        catch (e: CertificateException)
        {
            throw RuntimeException("Failed to init Cipher", e)
        }
        catch (e: UnrecoverableKeyException)
        {
            throw RuntimeException("Failed to init Cipher", e)
        }
        catch (e: IOException)
        {
            throw RuntimeException("Failed to init Cipher", e)
        }
        catch (e: NoSuchAlgorithmException)
        {
            throw RuntimeException("Failed to init Cipher", e)
        }
        catch (e: InvalidKeyException)
        {
            throw RuntimeException("Failed to init Cipher", e)
        }
    }

    /**
     * Both buttons stop scanning and close the prompt, leaving the user on the manual login form.
     * The views are looked up after show() because the dialog's content is only attached then, and
     * setCancelable(false) stops the back key from dismissing it.
     */
    private fun showFingerPrintAlert()
    {
        val viewDialog = LayoutInflater.from(this).inflate(R.layout.dialog_finger_face, null)
        val builder = AlertDialog.Builder(this).setView(viewDialog)
        dialogFingerFace = builder.show()
        dialogFingerFace!!.setCancelable(false)
        dialogFingerFace!!.findViewById<TextView>(R.id.txtFingerPrintTitle).typeface = AppController.getInstance().boldFont
        dialogFingerFace!!.findViewById<TextView>(R.id.txtFingerPrintSubTitle).typeface = AppController.getInstance().normalFont
        dialogFingerFace!!.findViewById<TextView>(R.id.txtCancelFingerPrint).typeface = AppController.getInstance().fontBoldGotham
        dialogFingerFace!!.findViewById<TextView>(R.id.txtEnterPassword).typeface = AppController.getInstance().boldFont
        dialogFingerFace!!.findViewById<TextView>(R.id.txtCancelFingerPrint).setOnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                fingerprintHandler.stopAuth()
            }
            dialogFingerFace!!.dismiss() }

        dialogFingerFace!!.findViewById<TextView>(R.id.txtEnterPassword).setOnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                fingerprintHandler.stopAuth()
            }
            dialogFingerFace!!.dismiss() }
    }

    /**
     * Keeps the prompt open, replaces the title with the given message and reveals the
     * enter-password option; it expects dialogFingerFace to have been shown.
     */
    fun onFingerPrintAutFailure(msg:String)
    {
        dialogFingerFace!!.findViewById<TextView>(R.id.txtFingerPrintTitle).text = msg
        dialogFingerFace!!.findViewById<TextView>(R.id.txtEnterPassword).visibility = View.VISIBLE
    }

    /**
     * Refills the saved email and password and presses sign-in, so a fingerprint login goes
     * through the same validation and normalLogin path as a typed one. The showing check stops a
     * late callback from logging in after the prompt was closed.
     */
    fun onFingerPrintAutSuccess()
    {
        if (dialogFingerFace != null && dialogFingerFace!!.isShowing)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                fingerprintHandler.stopAuth()
            }
            dialogFingerFace!!.dismiss()

            edtEmail.setText(SharedPreferencesManager.getString(this,"email_id",""))
            edtPassword.setText(SharedPreferencesManager.getString(this,"password",""))
            btnSignIn.performClick()
        }
    }

    /**
     * Keeps the prompt open with the too-many-attempts title and the enter-password option
     * visible; it does nothing if the prompt is not showing.
     */
    fun dismissFingerPrintWithErrorMsg()
    {
        if (dialogFingerFace != null && dialogFingerFace!!.isShowing)
        {
            dialogFingerFace!!.findViewById<TextView>(R.id.txtFingerPrintTitle).text = resources.getString(R.string.too_may_login_attempt)
            dialogFingerFace!!.findViewById<TextView>(R.id.txtEnterPassword).visibility = View.VISIBLE
        }
    }

    /**
     * Closes the prompt and stops scanning, only if the prompt is still showing.
     */
    fun dismissFingerPrintDialog()
    {
        if (dialogFingerFace != null && dialogFingerFace!!.isShowing)
        {
            dialogFingerFace!!.dismiss()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                fingerprintHandler.stopAuth()
            }
        }
    }

    /**
     * Reuses the fingerprint layout as a yes/cancel question with the image hidden. Either answer
     * writes the "finger_print" flag that init reads on the next visit, then finishes the screen,
     * since login has already succeeded.
     */
    private fun showFingerEnableDisableAlert()
    {
        val viewDialog = LayoutInflater.from(this).inflate(R.layout.dialog_finger_face, null)
        val builder = AlertDialog.Builder(this).setView(viewDialog)
        val dialogFingerPrint = builder.show()
        dialogFingerPrint.setCancelable(false)
        dialogFingerPrint.findViewById<TextView>(R.id.txtFingerPrintTitle).text = resources.getString(R.string.want_to_use_touch_id)
        dialogFingerPrint.findViewById<TextView>(R.id.txtFingerPrintSubTitle).text = resources.getString(R.string.want_to_use_touch_id_desc)
        dialogFingerPrint.findViewById<TextView>(R.id.txtEnterPassword).text = resources.getString(R.string.yes_small)
        dialogFingerPrint.findViewById<TextView>(R.id.txtCancelFingerPrint).text = resources.getString(R.string.cancel)
        dialogFingerPrint.findViewById<ImageView>(R.id.imgFingerPrint).visibility = View.GONE
        dialogFingerPrint.findViewById<TextView>(R.id.txtEnterPassword).visibility = View.VISIBLE
        dialogFingerPrint.findViewById<TextView>(R.id.txtFingerPrintTitle).typeface = AppController.getInstance().boldFont
        dialogFingerPrint.findViewById<TextView>(R.id.txtFingerPrintSubTitle).typeface = AppController.getInstance().normalFont
        dialogFingerPrint.findViewById<TextView>(R.id.txtCancelFingerPrint).typeface = AppController.getInstance().fontBoldGotham
        dialogFingerPrint.findViewById<TextView>(R.id.txtEnterPassword).typeface = AppController.getInstance().boldFont
        dialogFingerPrint.findViewById<TextView>(R.id.txtCancelFingerPrint).setOnClickListener {
            SharedPreferencesManager.writeBoolean(this,"finger_print",false)
            dialogFingerPrint.dismiss()
            finish()
        }

        dialogFingerPrint.findViewById<TextView>(R.id.txtEnterPassword).setOnClickListener {
            SharedPreferencesManager.writeBoolean(this,"finger_print",true)
            dialogFingerPrint.dismiss()
            finish()
        }
    }
    // till here finger print methods

    private fun addToCart()
    {
        // Posts the user id and the three comma-joined strings to customer/addcartproduct; a reply
        // goes to handleResponse and a failure to handleCartError.
        val ri = RequestInterface.create()
        val disposable = ri.addCART(globalClass.DOMAIN+"customer/addcartproduct",
                AddCartRequestModel(strUserId, strProduct_IdMultiple, strCategory_Multiple, strQuantity_Multiple,AppController.getInstance().storeCode))
        mCompositeDisposable.add(disposable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ cartModel : AddCartResponseModel -> handleResponse(cartModel) }, { error : Throwable -> handleCartError(error) }))
    }

    private fun handleResponse(cartModel : AddCartResponseModel)
    {
        dismissProgress()
        // The status is compared as the string "200"; for any other status the local tables stay
        // untouched, but the flow still ends the same way below.
        if (cartModel.status.equals("200")) {
            // The local bag and wishlist are replaced only once the server has taken the bag.
            helper.open()
            helper.deleteAll("shoppingcart")
            helper.deleteAll("wishlist")
            helper.close()
            if (cartModel.items.size > 0) {
                // Each returned item is stored with "0" for both extra fields, unlike handleList,
                // which passes the item's parent_id.
                for (i in 0 until cartModel.items.size) {
                    //this is for save "shoppingcart" data from server
                    globalClass.insertUpdateCartProduct(helper, cartModel.items.get(i), "0", "0")
                }
            }
        }

        var is_social_register = SharedPreferencesManager.getBoolean(this,"is_social_register",false)
        // The opt-in question is shown only if the device supports fingerprint login, it is not
        // yet enabled and the login was not social; otherwise the screen closes.
        if (globalClass.isFingerPrintSupported(this) && !SharedPreferencesManager.getBoolean(this,"finger_print",false) && !is_social_register) //if finger print supported then show popup otherwise not
        {
            showFingerEnableDisableAlert()
        }
        else
        {
            finish()
        }
    }

    /**
     * A cart failure does not undo the login: the user is already signed in, so this ends exactly
     * like a successful cart response.
     */
    private fun handleCartError(error : Throwable)
    {
        var is_social_register = SharedPreferencesManager.getBoolean(this,"is_social_register",false)
        dismissProgress()

        if (globalClass.isFingerPrintSupported(this) && !SharedPreferencesManager.getBoolean(this,"finger_print",false) && !is_social_register) //if finger print supported then show popup otherwise not
        {
            showFingerEnableDisableAlert()
        }
        else
        {
            finish()
        }
    }

    /**
     * Used for failed login requests; it hides the progress dialog and shows a generic error, and
     * the screen stays open.
     */
    fun handleError(error : Throwable)
    {
        dismissProgress()
        Global.showErrorSnackbar(scrollView)
    }

    //this is used to get all products stored in db
    private fun getAllProductsFromCart()
    {
        arrList = ArrayList()
        val cartData  = ArrayList<AddToCartItemData>()
        val context = baseContext
        helper = Helper(context)
        try {
            c = helper.cartProducts
            c.moveToFirst()
            if (c.moveToFirst()) {
                do {
                    val custom_options = ArrayList<AddToCartItemData.Item.ConfigurableOption>()
                    val item = AddToCartItemData.Item(c.getString(0),
                            c.getString(0),
                            "",
                            "",
                            "",
                            "",
                            "",
                            Integer.parseInt(c.getString(7)),
                            Integer.parseInt(c.getString(9)),
                            "",
                            "",
                            "",
                            custom_options,
                            c.getString(10))
                    arrList.add(item)
                } while (c.moveToNext())
                cartData.add(AddToCartItemData(arrList, "", "", ""))
            }
        } finally
        {
            // The finally block closes the cursor and the helper even when a row fails to parse.
            c.close()
            helper.close()
        }

        // Each value is appended with a trailing comma and the string then goes through
        // removeLastCharacter. Example: items 12 and 34 with quantities 1 and 2 give "12,34," and
        // "1,2," before that call.
        if (arrList.size > 0) {
            for (i in 0 until arrList.size) {
                strProduct_IdMultiple = strProduct_IdMultiple + arrList.get(i).entity_id + ","
                strQuantity_Multiple = strQuantity_Multiple + arrList.get(i).quantity + ","
                strCategory_Multiple = strCategory_Multiple + arrList.get(i).parent_id + ","
            }
        }
        strProduct_IdMultiple = globalClass.removeLastCharacter(strProduct_IdMultiple)
        strQuantity_Multiple = globalClass.removeLastCharacter(strQuantity_Multiple)
        strCategory_Multiple = globalClass.removeLastCharacter(strCategory_Multiple)
    }

    private fun getCartItems()
    {
        // Fetches the server's bag for the new user and store; it is only used when the local bag
        // is empty.
        val ri = RequestInterface.create()
        val disposable = ri.getCartItems(globalClass.DOMAIN+"customer/cart/"+ strUserId +"/"+ AppController.getInstance().storeCode+Global.MAGENTO_TOKEN)
        mCompositeDisposable.add(disposable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ cartModel : ArrayList<CartResponseModel> -> handleList(cartModel) }, { error : Throwable -> handleCartError(error)}))
    }

    /**
     * Only the first element of the response is read, and with status "200" each of its items is
     * stored locally with its own parent_id. The parameter hides the arrList field. Whatever the
     * outcome, it ends with the same fingerprint offer or finish as the other cart handlers.
     */
    private fun handleList(arrList : ArrayList<CartResponseModel>)
    {
        dismissProgress()
        if (arrList.size>0)
        {
            var cartModel = arrList.get(0)
            when {
                cartModel.status.equals("200") -> {
                    if (cartModel.items.items.size > 0) {
                        for (i in 0 until cartModel.items.items.size)
                        {
                            //this is for save "shoppingcart" data from server
                                  globalClass.insertUpdateCartProduct(helper, cartModel.items.items.get(i), cartModel.items.items.get(i).parent_id, "0")
                        }
                    }
                }
            }
        }

        var is_social_register = SharedPreferencesManager.getBoolean(this,"is_social_register",false)
        if (globalClass.isFingerPrintSupported(this) && !SharedPreferencesManager.getBoolean(this,"finger_print",false) && !is_social_register) //if finger print supported then show popup otherwise not
        {
            showFingerEnableDisableAlert()
        }
        else
        {
            finish()
        }
    }


    /**
     * The result arrives in onActivityResult under RC_SIGN_IN_LOGIN.
     */
    private fun signIn() {

        val signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient)
        this.startActivityForResult(signInIntent, RC_SIGN_IN_LOGIN)
    }

    /**
     * signOut and revokeAccess ignore their results and do not change the buttons.
     */
    private fun signOut() {
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(object : ResultCallback<Status> {
            override fun onResult(status: Status) {
            }
        })
    }

    private fun revokeAccess() {
        Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(object : ResultCallback<Status> {
            override fun onResult(status: Status) {

            }
        })
    }

    /**
     * A successful Google result copies the given name, family name and email, sends fixed gender
     * and birth-date strings instead of account data, clears is_fb so handleLoginRes records
     * "gplus", and starts socialLogin. A null or failed result only resets the buttons.
     */
    private fun handleSignInResult(result: GoogleSignInResult?) {
        if (result != null && result.isSuccess) {
            val acct = result.signInAccount!!
            if (!acct.equals(""))
            {
                    strFbName = acct.givenName.toString()
                    strFbLname = acct.familyName.toString()
                    strFbEmail = acct.email.toString()
                    strFbgender = "Male"
                    strFbDob = "12-02--2018"
                    strFbLname = ""
                    is_fb = false
                    socialLogin()

                    updateUI(true)
                }
            }
        else {
            updateUI(false)
        }
    }

    /**
     * The Google result is matched by request code, and every other result goes to the Facebook
     * callbackManager; a null data intent is ignored on both paths.
     */
    public override fun onActivityResult(requestCode : Int, responseCode : Int, data: Intent?)
    {
        super.onActivityResult(requestCode, responseCode, data)
        if (requestCode == RC_SIGN_IN_LOGIN) {
            if (data != null) {
                val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data) as GoogleSignInResult
                handleSignInResult(result)
            }
        } else {
            if (data != null) {
                callbackManager.onActivityResult(requestCode, responseCode, data)
            }
        }
    }

    /**
     * Both branches keep the Google button visible; a failed or absent sign-in also hides the
     * sign-out and revoke buttons.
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
     * Silent sign-in runs on every start. If cached Google credentials are valid,
     * handleSignInResult calls socialLogin with no tap, either at once or when the pending result
     * completes.
     */
    public override fun onStart()
    {
        super.onStart()
        val opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient)
        if (opr.isDone) {
            // If the user's cached credentials are valid, the OptionalPendingResult will be "done"
            // and the GoogleSignInResult will be available instantly.
            val result = opr.get()
            handleSignInResult(result)
        } else {
            // The asynchronous result is received here and passed to the handler.
            opr.setResultCallback { result: GoogleSignInResult ->
                handleSignInResult(result)
            }
        }
    }

    /**
     * Posts the social profile fields with the same store and device details as normalLogin, plus
     * two empty strings, to customer/socialregister; handleLoginRes and handleError handle the
     * outcome.
     */
    private fun socialLogin()
    {
        showProgress()
        is_social = true
        val ri = RequestInterface.create()
        val disposable = ri.socialLogin(globalClass.DOMAIN+"customer/socialregister",
                SocialRequestModel(strFbName,
                        strFbLname,
                        strFbEmail,
                        strFbDob,
                        strFbgender,
                        AppController.getInstance().storeCode,
                        AppController.getInstance().PARSE_DEVICE_TOKEN,
                        globalClass.device_type,
                        Build.MODEL,
                        globalClass.api_version,
                        Build.VERSION.RELEASE,
                        AppController.getInstance().storeCode,
                        AppController.getInstance().storeName,
                        "",""))
        mCompositeDisposable.add(disposable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ userModel : LoginResponseModel -> handleLoginRes(userModel) }, { error : Throwable -> handleError(error) }))
    }

    /**
     * Status 200 here is compared as a number, unlike the string comparisons in the cart handlers.
     * On success the profile is persisted, analytics are logged and the cart step starts; the
     * progress dialog stays up until a cart handler dismisses it.
     */
    private fun handleLoginRes(userModel : LoginResponseModel)
    {
        if (userModel.status==200) {
            Global.userLogin(userModel)
            strUserId = userModel.data.customer_id
            SharedPreferencesManager.writeBoolean(this,"is_user_login",true)
            // Saved so init can skip the fingerprint prompt for social accounts on the next visit.
            SharedPreferencesManager.writeBoolean(this,"is_social_register",is_social)
            if(!is_social) {
                // For email logins the password returned by the server is saved;
                // onFingerPrintAutSuccess later puts this value into the password field. Social
                // logins save an empty string, which keeps init from starting a scan.
                SharedPreferencesManager.writeString(this, "password", userModel.data.password)
            }
            else{
                SharedPreferencesManager.writeString(this, "password", "")
            }
            // The social type is written on every login and is decided by is_fb alone.
            if(is_fb) {
                SharedPreferencesManager.writeString(this, "social_register_type", "fb")
            }else{
                SharedPreferencesManager.writeString(this, "social_register_type", "gplus")
            }
            SharedPreferencesManager.writeString(this,"user_id",strUserId)
            SharedPreferencesManager.writeString(this,"first_name",userModel.data.first_name)
            SharedPreferencesManager.writeString(this,"last_name",userModel.data.last_name)
            SharedPreferencesManager.writeString(this,"email_id",userModel.data.email)
            SharedPreferencesManager.writeString(this,"gender",userModel.data.gender)
            SharedPreferencesManager.writeString(this,"dob",userModel.data.dob)
            SharedPreferencesManager.writeString(this,"profile_img","http://gaain.org/wp-content/uploads/2014/03/no-person-image3.jpg")


            // A null or empty name becomes "", so the identifier call never gets null.
            val f_name = if (userModel.data.first_name.isNullOrEmpty()) { "" } else { userModel.data.first_name }
            val l_name = if (userModel.data.last_name.isNullOrEmpty()) { "" } else { userModel.data.last_name }
            Global.insiderIdentifier(strUserId,f_name,l_name,userModel.data.email, AppController.getInstance().lang, AppController.getInstance().countryCode)

            // Only 0 and 1 are kept; a null value or any other number is stored as 0. Example: "2"
            // stores 0.
            if(userModel.data.push_enable!=null){
                if(Integer.parseInt(userModel.data.push_enable)==1 || Integer.parseInt(userModel.data.push_enable)==0) {
                    SharedPreferencesManager.writeInt(this, "push_enabled", Integer.parseInt(userModel.data.push_enable))
                }else{
                    SharedPreferencesManager.writeInt(this, "push_enabled", 0)
                }
            }else{
                SharedPreferencesManager.writeInt(this, "push_enabled", 0)
            }

            //for "newsletter_subscribed"

            if(userModel.data.newsletter_subscription.equals("yes")||userModel.data.newsletter_subscription.equals("no")) {
                // Only "yes" and "no" are kept; anything else, null included, stores "no".
                SharedPreferencesManager.writeString(this, "newsletter_subscribed", userModel.data.newsletter_subscription.toString())
            }else{
                SharedPreferencesManager.writeString(this, "newsletter_subscribed", "no")
            }

            //for update mobile country code and number
            SharedPreferencesManager.writeString(this,"selected_country_code",userModel.data.country)
            SharedPreferencesManager.writeString(this,"phone",userModel.data.mobile_number)

            //*********** Facebook Event for "complete_registration" ********************//
            val parameters = Bundle()
            // This Facebook app event is logged for every successful login with the same fixed
            // method string.
            val logger = AppEventsLogger.newLogger(this)

            parameters.putString("fb_registration_method", "FB/G+/Normal")
            parameters.putString("user_id",strUserId)
            parameters.putString("user_firstname",userModel.data.first_name)
            parameters.putString("user_lastname",userModel.data.last_name)
            parameters.putString("email",userModel.data.email)
            // The push status is read back from the preference written just above, so it is always
            // 0 or 1.
            parameters.putString("user_push_status",SharedPreferencesManager.getInt(this,"push_enabled",0).toString())
            logger.logEvent("fb_mobile_complete_registration", parameters)


            // Exceptions are swallowed so analytics cannot stop the login flow.
            try {
                val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
                val bundle = Bundle()
                bundle.putString("content_type", "Login")
                bundle.putString("user_id", userModel.data.customer_id)
                bundle.putString("user_firstname", userModel.data.first_name)
                bundle.putString("user_lastname", userModel.data.last_name)
                bundle.putString("email", userModel.data.email)
                bundle.putString("country", AppController.getInstance().storeName)
                bundle.putString("device_brand", AppController.getInstance().device_brand)
                bundle.putString("device_category", AppController.getInstance().device_type)
                bundle.putString("device_model", AppController.getInstance().device_model)
                bundle.putString("language", AppController.getInstance().lang)
                bundle.putString("user_push_status",SharedPreferencesManager.getInt(this,"push_enabled",0).toString())
                firebaseAnalytics.logEvent("login", bundle)
            }catch (e: Exception) {}

            Instabug.identifyUser(userModel.data.first_name+" "+userModel.data.last_name,userModel.data.email)

            // A non-empty local bag is uploaded; otherwise the server's bag is downloaded. Either
            // call ends in a handler that closes the screen or asks about fingerprint login.
            if(arrList.size > 0)
            {
                addToCart()
            }
            else
            {
               getCartItems()
            }

        }else{
            // A failed login shows the server's message and leaves the user on the form.
            Global.showSnackbar(scrollView,userModel.message)
            dismissProgress()
        }
    }

    override fun onClick(view: View?) {
        when(view!!.id){

        }
    }

    /**
     * Nothing is shown once the activity is finishing; the dialog uses a transparent window and
     * ignores touches outside it.
     */
    private fun showProgress() {
        if (!isFinishing) {
            loading = Dialog(this@LoginActivity, R.style.TranslucentDialog)
            loading!!.setContentView(R.layout.custom_loading_view)
            loading!!.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
            loading!!.show()
            loading!!.setCanceledOnTouchOutside(false)
        }
    }

    /**
     * Safe to call when nothing is showing; only a dialog currently on screen is dismissed.
     */
    private fun dismissProgress() {
        if (loading != null && loading!!.isShowing)
            loading!!.dismiss()
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {

    }

    override fun onResume() {
        super.onResume()

        // Closes the screen whenever AppController already reports a logged-in user as the
        // activity resumes.
        if (AppController.getInstance().isLoggedIn)
        {
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen hides the progress dialog and, on API 23 and above, stops scanning
        // and closes the prompt.
        dismissProgress()
        //******** for finger print ************//
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // The handler is only assigned on API 23 and above, and only if init's fingerprint
            // block got that far, so the check avoids touching an uninitialized lateinit.
            if (this::fingerprintHandler.isInitialized)
            {
                fingerprintHandler.stopAuth()

                if (dialogFingerFace != null && dialogFingerFace!!.isShowing)
                {
                    dialogFingerFace!!.dismiss()
                }
            }
        }
        //************ finger print ends ***********//
    }

    override fun onDestroy() {
        // Clearing disposes pending requests so their handlers do not run against a destroyed
        // activity.
        mCompositeDisposable.clear()
        super.onDestroy()
    }

    private fun hideKeyboard() {
        // Check if no view has focus:
        val view = this.currentFocus ?: View(this)
        // When nothing has focus, the fallback is a new unattached View with no window token, so
        // the keyboard is not hidden.
        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(view.windowToken, 0)

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up button hides the keyboard first, then closes the screen.
            android.R.id.home -> {
                hideKeyboard()
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

}
