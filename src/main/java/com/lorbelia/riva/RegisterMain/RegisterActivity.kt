/*
 * Registers a customer on this screen, by a filled-in form or by a Facebook or Google account,
 * then stores the returned profile and pushes any bag saved on the device to the server. The form
 * path runs through setOnclickListener and registerUser. The social paths collect name and email
 * into the strFb* fields and call socialLogin. All three requests share handleRegisterRes, which
 * writes preferences, logs analytics events and then either uploads the local bag through
 * addToCart or ends the screen. The is_social and is_fb flags, set before a request, decide which
 * signup event handleRegisterRes sends.
 */
package com.lorbelia.riva.RegisterMain

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.util.Patterns
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar

import com.lorbelia.riva.Login.Model.AddCartRequestModel
import com.lorbelia.riva.Login.Model.AddCartResponseModel
import com.lorbelia.riva.Login.SocialRequestModel
import com.lorbelia.riva.MyCart.AddToCartItemData
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.Helper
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
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Status
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.instabug.library.Instabug

import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.BranchEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.text.DateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.register_activity.*

import org.json.JSONException

class RegisterActivity: BaseActivity(), GoogleApiClient.OnConnectionFailedListener {

    /**
     * Receives Facebook login results. onActivityResult forwards every result whose request code
     * is not RC_SIGN_IN to it, and that is how the callback registered in init gets called.
     */
    private lateinit var callbackManager:CallbackManager

    private var strEmail:String = ""
    private var strPass:String = ""

    private var strFName:String = ""
    private var strLName:String = ""

    private var strCnfrmPass:String = ""
    /**
     * Comma-joined bag product ids, built once by getAllProductsFromCart and sent by addToCart.
     * They stay aligned position by position with the quantity and category lists below.
     */
    private var strProduct_IdMultiple:String = ""
    private var strQuantity_Multiple:String = ""
    private var strCategory_Multiple:String = ""

    private var mToolbar: Toolbar? = null
    /**
     * Cursor over the local bag rows. It is opened and closed inside getAllProductsFromCart only.
     */
    private lateinit var c: Cursor
    private lateinit var helper: Helper
    /**
     * Bag items read from the local database at startup. handleRegisterRes checks its size to
     * decide whether a bag upload follows registration.
     */
    private lateinit var arrList: ArrayList<AddToCartItemData.Item>

    private lateinit var globalClass: Global
    private lateinit var calendar: Calendar
    private lateinit var dateFormat: DateFormat

    private var strUserId:String = ""

    private lateinit var mGoogleApiClient: GoogleApiClient
    /**
     * Request code for the Google sign-in intent. onActivityResult sends any other code to the
     * Facebook callback manager instead.
     */
    private var RC_SIGN_IN: Int = 0

    // Social Login Variables
    private var strFbName:String = ""
    private var strFbLname:String = ""
    private var strFbEmail:String = ""
    private var strFbgender:String = ""
    private var strFbDob:String = ""
    /**
     * Set from the Facebook gender field, but the social request sends strFbgender, the raw value.
     */
    private var strGender:String = ""


    /**
     * The back arrow is picked by language, pointing right when the app is in Arabic, and is
     * tinted black before it becomes the home indicator.
     */
    private    fun initToolbar(){
        mToolbar = findViewById(R.id.toolbar_actionbar) as Toolbar

        setSupportActionBar(mToolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        val upArrow:Drawable
        if(AppController.getInstance().isLangArebic)
        {
            upArrow  = resources.getDrawable(R.drawable.ic_arrow_right);
        }
        else{
            upArrow  = resources.getDrawable(R.drawable.ic_arrow_left);
        }

        // SRC_ATOP keeps the arrow's shape and replaces its colour, so the same drawable shows
        // black on either layout direction.
        upArrow.setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
        upArrow.setVisible(true, true);
        supportActionBar!!.setHomeAsUpIndicator(upArrow);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        val txtHead = findViewById<TextView>(R.id.txtHead)
        txtHead.text = resources.getString(R.string.create_account)
    }


    /**
     * init must run before setOnclickListener, because the register button's handler reaches
     * globalClass and the request helpers that init sets up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.register_activity)

        initToolbar()
        init()
        setTypeface()
        setOnclickListener()
      
    }


    private val TAG = RegisterActivity::class.java.simpleName

    private var mCompositeDisposable: CompositeDisposable? = null

    /**
     * Sets up helpers, the device token, the disposable container, the local bag lists and both
     * social sign-in clients. globalClass is built before getAllProductsFromCart, because that
     * method uses it to trim the joined lists.
     */
    private fun init(){
        val controller = applicationContext as AppController
        globalClass = Global(this@RegisterActivity)
        helper = Helper(this@RegisterActivity)
        calendar = Calendar.getInstance()
        dateFormat = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault())

        // Copies a stored device token into the application object. It is sent with every register
        // request below, and falls back to an empty string when nothing is stored.
        controller.PARSE_DEVICE_TOKEN  = SharedPreferencesManager.getString(applicationContext, "124", "")

        mCompositeDisposable = CompositeDisposable()

        // Facebook login
        callbackManager = CallbackManager.Factory.create()


        // A failure while reading the local bag is only printed, so registration still works. The
        // bag is then not uploaded.
        try{
            getAllProductsFromCart()
        }catch (se:Exception){
            se.printStackTrace()
        }

        val btnFbLogin = findViewById<LoginButton>(R.id.btnFbLogin)
        // Email is requested because the Graph callback below refuses to register a Facebook user
        // without one.
        btnFbLogin.setReadPermissions(listOf("public_profile", "email"))

        // Callback registration
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult:LoginResult) {
                // Runs after the Facebook login succeeds and asks for the user's profile.
                // Registration goes ahead only when an email is present. A missing first or last
                // name falls back to "Guest" or "User".
                val request = GraphRequest.newMeRequest(loginResult.accessToken) { json, response ->
                    try {

                        if (json!!.has("email")){
                            strFbEmail = json.getString("email")

                            if (json.has("first_name")){
                                strFbName = json.getString("first_name")
                            }else{
                                strFbName = "Guest"
                            }

                            if (json.has("last_name")){
                                strFbLname = json.getString("last_name")
                            }else{
                                strFbLname = "User"
                            }

                            // A "male" or "female" value is copied into strGender, and a missing
                            // field defaults it to "male". Any other value leaves strGender as it
                            // was.
                            if (json.has("gender")){
                                strFbgender = json.getString("gender")
                                if (strFbgender == "male"){
                                    strGender = "male"
                                }else if (strFbgender == "female"){
                                    strGender = "female"
                                }
                            }else{
                                strGender = "male"
                            }

                            if (json.has("birthday")){
                                strFbDob = json.getString("birthday")
                            }

                            if (Build.VERSION.SDK_INT > 9) {
                                try {
                                    val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
                                    StrictMode.setThreadPolicy(policy)
                                } catch (se:Exception) {

                                }
                            }

                            // Marks the next registration as a Facebook one, so handleRegisterRes
                            // picks the Facebook signup event.
                            is_fb = true

                            // The Facebook session is closed right away. Only the values already
                            // copied into the strFb* fields are needed for the request.
                            LoginManager.getInstance().logOut()


                            socialLogin()
                        }
                        else{

                            // Without an email the login is undone and the "login" preferences are
                            // cleared before the error is shown.
                            LoginManager.getInstance().logOut()

                            val editor = getSharedPreferences("login", 0).edit()
                            editor.clear()
                            editor.commit()

                            Global.showSnackbar(lnrMain, resources.getString(R.string.fb_login_error))
                        }

                    }catch (je: JSONException) {
                        je.printStackTrace()

                        LoginManager.getInstance().logOut()

                        val editor = getSharedPreferences("login", 0).edit()
                        editor.clear()
                        editor.commit()

                        Global.showSnackbar(lnrMain, resources.getString(R.string.email_error))

                    }catch (e: Exception) {
                        e.printStackTrace()

                        LoginManager.getInstance().logOut()

                        val editor = getSharedPreferences("login", 0).edit()
                        editor.clear()
                        editor.commit()

                        Global.showSnackbar(lnrMain, resources.getString(R.string.email_error))

                    }
                }

                val parameters = Bundle()
                // These are the profile fields the callback above reads. Birthday and gender are
                // optional there.
                parameters.putString("fields", "id,name,email,gender, birthday, first_name, last_name")
                request.parameters = parameters
                request.executeAsync()
            }

            override fun onCancel() {
                Global.showSnackbar(lnrMain, resources.getString(R.string.login_cancelled))
            }

            override fun onError(exception:FacebookException) {
                Global.showSnackbar(lnrMain, resources.getString(R.string.login_unsuccessfull))
            }
        })



        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build()


        // enableAutoManage ties the Google client's connection to this activity's lifecycle and
        // sends failures to onConnectionFailed.
        mGoogleApiClient = GoogleApiClient.Builder(this)
                .enableAutoManage(this /* FragmentActivity */, this /* OnConnectionFailedListener */)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build()

        val btnGPlusLogin = findViewById<ImageView>(R.id.btnGPlusLogin)
        btnGPlusLogin.setOnClickListener { signIn() }
        findViewById<Button>(R.id.btn_revoke_access).setOnClickListener { revokeAccess() }
        findViewById<Button>(R.id.btn_sign_out).setOnClickListener  { signOut() }
        Global.signupStartInsider()
    }


    /**
     * Applies the app fonts: bold for the heading, the button font for the register button and the
     * normal font for every other label, field and required-star marker.
     */
    private fun setTypeface(){
        val txtHead = findViewById<TextView>(R.id.txtHead)
        txtHead.typeface = AppController.getInstance().boldFont
        val txtRegister = findViewById<TextView>(R.id.txtRegister)
    txtRegister.typeface = AppController.getInstance().normalFont
        val txtRegisterNote = findViewById<TextView>(R.id.txtRegisterNote)
    txtRegisterNote.typeface = AppController.getInstance().normalFont
        val edtFirstName = findViewById<EditText>(R.id.edtFirstName)
    edtFirstName.typeface = AppController.getInstance().normalFont
        val edtSecondName = findViewById<EditText>(R.id.edtSecondName)
    edtSecondName.typeface = AppController.getInstance().normalFont
        val edtEmail = findViewById<EditText>(R.id.edtEmail)
    edtEmail.typeface = AppController.getInstance().normalFont
        val edtPassowrd = findViewById<EditText>(R.id.edtPassowrd)
    edtPassowrd.typeface = AppController.getInstance().normalFont
        val edtConfPassword = findViewById<EditText>(R.id.edtConfPassword)
    edtConfPassword.typeface = AppController.getInstance().normalFont
        val txtFirstName = findViewById<TextView>(R.id.txtFirstName)
    txtFirstName.typeface = AppController.getInstance().normalFont
        val txtSecondName = findViewById<TextView>(R.id.txtSecondName)
    txtSecondName.typeface = AppController.getInstance().normalFont
        val txtEmail = findViewById<TextView>(R.id.txtEmail)
    txtEmail.typeface = AppController.getInstance().normalFont
        val txtPassword = findViewById<TextView>(R.id.txtPassword)
    txtPassword.typeface = AppController.getInstance().normalFont
        val txtConfirmPassowrd = findViewById<TextView>(R.id.txtConfirmPassowrd)
    txtConfirmPassowrd.typeface = AppController.getInstance().normalFont
        val txtRequired = findViewById<TextView>(R.id.txtRequired)
    txtRequired.typeface = AppController.getInstance().normalFont
        val txtRegisterWith = findViewById<TextView>(R.id.txtRegisterWith)
    txtRegisterWith.typeface = AppController.getInstance().normalFont
        val txtTermsNote = findViewById<TextView>(R.id.txtTermsNote)
    txtTermsNote.typeface = AppController.getInstance().normalFont
        findViewById<TextView>(R.id.txtPolicy).typeface = AppController.getInstance().normalFont
    val btnRegister = findViewById<Button>(R.id.btnRegister)
    btnRegister.typeface = AppController.getInstance().buttonFont

    val txtFNameStar = findViewById<TextView>(R.id.txtFNameStar)
    txtFNameStar.typeface = AppController.getInstance().normalFont
    val txtSNameStar = findViewById<TextView>(R.id.txtSNameStar)
    txtSNameStar.typeface = AppController.getInstance().normalFont
    val txtEmailStar = findViewById<TextView>(R.id.txtEmailStar)
    txtEmailStar.typeface = AppController.getInstance().normalFont
    val txtPassStar = findViewById<TextView>(R.id.txtPassStar)
    txtPassStar.typeface = AppController.getInstance().normalFont
    val txtCPassStar = findViewById<TextView>(R.id.txtCPassStar)
    txtCPassStar.typeface = AppController.getInstance().normalFont


}

    /**
     * Checks run in order and only the first failing one shows its message. For example, a filled
     * form with password "abc" stops at the length check and shows pass_length, whatever the
     * confirmation field holds. registerUser runs only when every check passes.
     */
    private fun setOnclickListener(){
        val btnRegister = findViewById<Button>(R.id.btnRegister)
        btnRegister.setOnClickListener{
            strFName = edtFirstName.text.toString()
            strLName = edtSecondName.text.toString()
            strPass = edtPassowrd.text.toString()
            strCnfrmPass = edtConfPassword.text.toString()
            strEmail = edtEmail.text.toString()

            if (strFName.length == 0){
                ShowSnackBAr(resources.getString(R.string.add_fname))
            }
            else if (strLName.length == 0){
                ShowSnackBAr(resources.getString(R.string.add_lname))
            }
            else if (strEmail.length == 0){
                ShowSnackBAr(resources.getString(R.string.add_email))
            }
            else if(!Patterns.EMAIL_ADDRESS.matcher(edtEmail.text).matches()) {
                ShowSnackBAr(resources.getString(R.string.add_email))
            }
            else if (strPass.length < 6){
                ShowSnackBAr(resources.getString(R.string.pass_length))
            }
            else if (strPass.length == 0){
                ShowSnackBAr(resources.getString(R.string.add_pass))
            }
            else if (strCnfrmPass.length == 0){
                ShowSnackBAr(resources.getString(R.string.add_cnfrmpass))
            }
            else if (strPass != strCnfrmPass){
                ShowSnackBAr(resources.getString(R.string.pass_mismatch))
            }
            else if (strFName.length == 0 || strLName.length == 0|| strEmail.length == 0 || strPass.length == 0|| strCnfrmPass.length == 0){
                ShowSnackBAr(resources.getString(R.string.all_field_required))
            }
            else{
                registerUser()
            }
        }
    }

    /**
     * The result comes back through onActivityResult with RC_SIGN_IN and is handled by
     * handleSignInResult.
     */
    private fun signIn() {
        val signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient)
        startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    /**
     * Signing out and revoking access only change the Google session. The empty callbacks leave
     * the screen as it is.
     */
    private fun signOut() {
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                object : ResultCallback<Status> {
                    override fun onResult(status: Status) {

                    }

                })
    }

    private fun revokeAccess() {
        Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(
                object : ResultCallback<Status> {
                    override fun onResult(status: Status) {

                    }
                })
    }

    /**
     * Sends the collected social profile to the social register endpoint. is_social is set here so
     * the shared handler sends the social signup event, and is_fb, set by the caller, picks
     * Facebook or Google.
     */
    private  fun socialLogin(){
        showProgress()
        is_social = true
        val requestInterface = RequestInterface.create()

        // The store code is passed twice, once as store code and once in the later slot, together
        // with device model, OS release and the API version from globalClass.
        var jsonObject: SocialRequestModel = SocialRequestModel(strFbName, strFbLname, strFbEmail, strFbDob , strFbgender, AppController.getInstance().storeCode!!,
                AppController.getInstance().PARSE_DEVICE_TOKEN, globalClass.device_type, Build.MODEL,
                globalClass.api_version, Build.VERSION.RELEASE, AppController.getInstance().storeCode!!, AppController.getInstance().storeName, "", "")

        // The request runs on the IO scheduler and its result comes back on the main thread,
        // because both handlers touch views. Adding it to mCompositeDisposable lets onDestroy
        // cancel it.
        mCompositeDisposable?.add(requestInterface.socialRegister(globalClass.DOMAIN+ "customer/socialregister",jsonObject )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleRegisterRes, this::handleError))


    }


    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        // An unresolvable error has occurred and Google APIs (including Sign-In) will not
        // be available.

    }


    /**
     * Both branches keep the Google button visible. Only the signed-out branch hides the sign-out
     * and revoke buttons.
     */
    private fun updateUI(isSignedIn: Boolean) {
        if (isSignedIn) {
            btnGPlusLogin.visibility = View.VISIBLE

        } else {
            btnGPlusLogin.visibility=View.VISIBLE


            btn_sign_out.visibility=View.GONE

            btn_revoke_access.visibility=View.GONE


        }
    }

    /**
     * Set by socialLogin and not cleared anywhere in this class, so a form registration after a
     * social attempt on the same screen is still reported as social.
     */
    private var is_social:Boolean = false
    private var is_fb = false


    /**
     * Tries a silent Google sign-in on every start. A cached result is handled at once, otherwise
     * the callback handles it later. Either way a signed-in account goes through
     * handleSignInResult and so straight into socialLogin.
     */
    override fun onStart() {
        super.onStart()

            val opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient)
            if (opr.isDone) {


                val result = opr.get()
                handleSignInResult(result)
            } else {
                opr.setResultCallback { handleSignInResult(it) }
            }

    }

    /**
     * A successful result copies the Google display name and email into the shared social fields.
     * Fixed values fill gender and birth date, and last name is left empty. is_fb is cleared so
     * the Google signup event is chosen. A null or failed result only resets the buttons.
     */
    private fun handleSignInResult(result: GoogleSignInResult?) {

        if (result != null && result.isSuccess()) {

            val acct = result.getSignInAccount();

            if (!acct!!.equals("")){
                strFbName = acct?.displayName.toString()
                strFbEmail = acct?.email.toString()

                strFbgender = "Male"
                strFbDob = "12-02--2018"
                strFbLname = ""
                is_fb = false
                socialLogin()
                updateUI(true)
            }



        } else {
            updateUI(false)
        }
    }



    /**
     * Builds the form registration request. After the entered names, email and password it sends
     * fixed values for the fields this form does not collect, and then the same device and store
     * details as socialLogin.
     */
    private fun registerUser(){
        showProgress()
        val requestInterface = RequestInterface.create()

        var jsonObject: RegisterRequestModel = RegisterRequestModel(strFName, strLName, strEmail , strPass, "1", "male",
                "01-01-2000", AppController.getInstance().storeCode!!, AppController.getInstance().PARSE_DEVICE_TOKEN, globalClass.device_type, Build.MODEL,
                globalClass.api_version, Build.VERSION.RELEASE, AppController.getInstance().storeCode!!, AppController.getInstance().storeName, "", "")

        mCompositeDisposable?.add(requestInterface.registerUser(globalClass.DOMAIN+ "customer/register",jsonObject )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleRegisterRes, this::handleError))

    }

    /**
     * Shared result handler for form and social registration. A status of 200 stores the profile
     * and sends the analytics events before the bag step. Any other status shows the server
     * message.
     */
    private fun handleRegisterRes(userModel: RegisterResponseModel) {

        dismissProgress()

        try {
            if (userModel.status == 200) {
                // The profile goes into the "login_detail" file and also into
                // SharedPreferencesManager below. Null names, birth date and the like become empty
                // strings in the first store.
                val editor = getSharedPreferences("login_detail", 0).edit()
                editor.putString("id", userModel.data.customer_id)
                val firstName = if (userModel.data.first_name == null)
                    ""
                else
                    userModel.data.first_name
                val lastName = if (userModel.data.last_name == null)
                    ""
                else
                    userModel.data.last_name
                editor.putString("FName", firstName)
                editor.putString("LName", lastName)
                editor.putString("username", "$firstName $lastName")
                editor.putString("email", userModel.data.email)
                editor.putString("gender", userModel.data.gender)
                editor.putString("dob", if (userModel.data.dob == null)
                    ""
                else
                    userModel.data.dob)
                editor.putString("news_subscription", userModel.data.newsletter_subscription)
                editor.putString("image", "http://gaain.org/wp-content/uploads/2014/03/no-person-image3.jpg")
                editor.putBoolean("logged_status", true)
                editor.putBoolean("logged_status_fb", false)
                editor.putBoolean("logged_status_gp", false)
                editor.commit()

                strUserId = userModel.data.customer_id

                SharedPreferencesManager.writeBoolean(this, "is_user_login", true)
                SharedPreferencesManager.writeString(this, "user_id", strUserId)
                SharedPreferencesManager.writeString(this, "first_name", userModel.data.first_name)
                SharedPreferencesManager.writeString(this, "last_name", userModel.data.last_name)
                SharedPreferencesManager.writeString(this, "email_id", userModel.data.email)
                SharedPreferencesManager.writeString(this, "gender", userModel.data.gender)
                SharedPreferencesManager.writeString(this, "dob", userModel.data.dob)
                SharedPreferencesManager.writeString(this, "profile_img", "http://gaain.org/wp-content/uploads/2014/03/no-person-image3.jpg")


                // Only a parsable 0 or 1 is kept. For example "1" stores 1, while "2", the text
                // "null" or a missing value all store 0. A non-numeric value makes parseInt throw,
                // and the outer catch then skips every later step.
                if (userModel.data.push_enable != null){

                    if (userModel.data.push_enable != "null") {
                        if (Integer.parseInt(userModel.data.push_enable) == 1 || Integer.parseInt(userModel.data.push_enable) == 0) {
                            SharedPreferencesManager.writeInt(this, "push_enabled", Integer.parseInt(userModel.data.push_enable))
                        }else{
                            SharedPreferencesManager.writeInt(this, "push_enabled", 0)
                        }
                    }else{
                        SharedPreferencesManager.writeInt(this, "push_enabled", 0)
                    }
                }
                else{
                    SharedPreferencesManager.writeInt(this, "push_enabled", 0)
                }

                // Only "yes" or "no" is kept, and any other or missing value is stored as "no".
                if (userModel.data.newsletter_subscription != null){
                    if(userModel.data.newsletter_subscription == "yes" || userModel.data.newsletter_subscription == "no")
                    {
                        SharedPreferencesManager.writeString(this, "newsletter_subscribed", userModel.data.newsletter_subscription.toString())
                    }else{
                        SharedPreferencesManager.writeString(this, "newsletter_subscribed", "no")
                    }
                }
                else {
                    SharedPreferencesManager.writeString(this, "newsletter_subscribed", "no")
                }


                val logger = AppEventsLogger.newLogger(this)
                val params = Bundle()
                params.putString("fb_registration_method" , "FB/G+/Normal")
                params.putString("user_id" , userModel.data.customer_id)
                params.putString("user_firstname" , firstName)
                params.putString("user_lastname" , lastName)
                params.putString("email" , userModel.data.email)
                // The push status is read back from what was just written above, so it reflects
                // the 0 or 1 chosen there.
                params.putString("user_push_status" , SharedPreferencesManager.getInt(this, "push_enabled", 0).toString())

                logger.logEvent("fb_mobile_complete_registration", params)

                val mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
                val bundle = Bundle()
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE,  "Register")
                bundle.putString("user_id", userModel.data.customer_id)
                bundle.putString("user_firstname", firstName)
                bundle.putString("user_lastname", lastName)
                bundle.putString("email" , userModel.data.email)
                bundle.putString("country" , AppController.getInstance().storeName)
                bundle.putString("device_brand" , AppController.getInstance().device_brand)
                bundle.putString("device_category" , AppController.getInstance().device_type)
                bundle.putString("device_model" , AppController.getInstance().device_model)
                bundle.putString("language" , AppController.getInstance().lang)
                bundle.putString("user_push_status" , SharedPreferencesManager.getInt(this, "push_enabled", 0).toString())

                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle)


                Instabug.identifyUser("$firstName $lastName", userModel.data.email)

                val category = SharedPreferencesManager.getString(this@RegisterActivity, "category", "")
                val subCat = SharedPreferencesManager.getString(this@RegisterActivity, "subCategory", "")
                val product_name = SharedPreferencesManager.getString(this@RegisterActivity, "product_name", "")




                // Picks the signup event by path. It passes the form's strFName, strLName and
                // strEmail in every case, together with the category, subcategory and product name
                // read from preferences just above.
                if (is_social) {

                    if (is_fb) {
                        Global.registerFacebookInsider(userModel.data.customer_id, strFName, strLName, strEmail, AppController.getInstance().lang,
                                AppController.getInstance().countryLocale, category, subCat, product_name)
                    } else {
                        Global.registerGoogleInsider(userModel.data.customer_id, strFName, strLName, strEmail,  AppController.getInstance().lang,
                                AppController.getInstance().countryLocale, category, subCat, product_name)
                    }

                } else {
                    Global.signupSuccessInsider(userModel.data.customer_id, strFName, strLName, strEmail, AppController.getInstance().lang,
                            AppController.getInstance().countryLocale, category, subCat, product_name)
                }


                var event = BranchEvent(BRANCH_STANDARD_EVENT.COMPLETE_REGISTRATION)

                    .addCustomDataProperty("user_name", "$firstName $lastName")
                    .addCustomDataProperty("email", userModel.data.email)
                    .addCustomDataProperty("country", AppController.getInstance().storeName)
                    .addCustomDataProperty("device_category", AppController.getInstance().device_type)


                event.logEvent(this)


                // With bag items, the screen stays open until the upload finishes, and its
                // handlers decide what comes next. With an empty bag, the server message is shown
                // and the screen moves on at once.
                if (arrList.size > 0) {
                    addToCart()
                } else {
                    dismissProgress()
                    val snackbar = Snackbar.make(lnrMain, userModel.message, Snackbar.LENGTH_LONG)
                    snackbar.show()

                    var isSocialRegister:Boolean = SharedPreferencesManager.getBoolean(this, "is_social_register", false)
                    // The fingerprint prompt appears only when the device supports it and the
                    // "is_social_register" flag is off. Otherwise the screen just closes.
                    if (globalClass.isFingerPrintSupported(this@RegisterActivity) && !isSocialRegister) {
                        showFingerEnableDisableAlert()
                    } else {
                        finish()
                    }
                }
            } else {

                Global.showSnackbar(lnrMain, userModel.message)
                dismissProgress()
            }
        } catch (je: JSONException) {
            je.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun ShowSnackBAr(msg:String){
        Global.showSnackbar(lnrMain, msg)
    }


    /**
     * Sends the whole local bag in one request as three comma-joined lists, together with the new
     * customer id saved by handleRegisterRes. Because of that id, this may only run after a
     * successful registration.
     */
    private fun addToCart() {
        val requestInterface = RequestInterface.create()


        var jsonObject: AddCartRequestModel = AddCartRequestModel(strUserId, strProduct_IdMultiple, strCategory_Multiple,
                strQuantity_Multiple, AppController.getInstance().storeCode!!)

        mCompositeDisposable?.add(requestInterface.addCART(globalClass.DOMAIN+ "customer/addcartproduct",jsonObject)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleResponse, this::handleCartError))

    }


    /**
     * Compares status as the string "200", unlike the register response, which uses a number.
     */
    private fun handleResponse(cartModel: AddCartResponseModel) {

        dismissProgress()
        // The local bag and wishlist are cleared only once the server has taken the bag.
        if (cartModel.status == "200") {
            helper.open()
            helper.deleteAll("shoppingcart")
            helper.deleteAll("wishlist")
            helper.close()
        }

        // Whatever the upload returned, the screen goes on the same way as an empty-bag
        // registration: the fingerprint prompt or finish.
        val isSocialRegister = SharedPreferencesManager.getBoolean(this, "is_social_register", false)

        if (globalClass.isFingerPrintSupported(this@RegisterActivity) && !isSocialRegister) {
            showFingerEnableDisableAlert()
        } else {
            finish()
        }
    }

    /**
     * Any network or parsing error from either register request only hides the spinner and shows a
     * generic error. The form stays as it was, so the user can try again.
     */
    fun handleError(error: Throwable) {
        dismissProgress()

        Global.showErrorSnackbar(lnrMain)


    }

    // The account is made even when the bag upload fails, so registration ends as it does after
    // the upload.
    private fun handleCartError(error: Throwable) {
        dismissProgress()
        val isSocialRegister = SharedPreferencesManager.getBoolean(this, "is_social_register", false)
        if (globalClass.isFingerPrintSupported(this@RegisterActivity) && !isSocialRegister) {
            showFingerEnableDisableAlert()
        } else {
            finish()
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must choose. Either button stores the
     * "finger_print" choice (true for yes, false for cancel) and then closes the screen.
     */
    private fun showFingerEnableDisableAlert() {
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_finger_face, null)

        val dialog = AlertDialog.Builder(this)
                .setView(dialogView)
                .show()
        dialog.setCancelable(false)
        dialog.findViewById<TextView>(R.id.txtFingerPrintTitle)!!.setText(resources.getString(R.string.want_to_use_touch_id))
        dialog.findViewById<TextView>(R.id.txtFingerPrintSubTitle)!!.setText(resources.getString(R.string.want_to_use_touch_id_desc))
        dialog.findViewById<TextView>(R.id.txtEnterPassword)!!.setText(resources.getString(R.string.yes_small))
        dialog.findViewById<TextView>(R.id.txtCancelFingerPrint)!!.setText(resources.getString(R.string.cancel))

        // The fingerprint image is hidden and the text button shown instead, reusing the layout as
        // a plain yes-or-cancel question.
        dialog.findViewById<ImageView>(R.id.imgFingerPrint)!!.setVisibility(View.GONE)
        dialog.findViewById<TextView>(R.id.txtEnterPassword)!!.setVisibility(View.VISIBLE)
        dialog.findViewById<TextView>(R.id.txtFingerPrintTitle)!!.setTypeface(AppController.getInstance().boldFont)
        dialog.findViewById<TextView>(R.id.txtFingerPrintSubTitle)!!.setTypeface(AppController.getInstance().normalFont)
        dialog.findViewById<TextView>(R.id.txtCancelFingerPrint)!!.setTypeface(AppController.getInstance().fontBoldGotham)
        dialog.findViewById<TextView>(R.id.txtEnterPassword)!!.setTypeface(AppController.getInstance().boldFont)

        dialog.findViewById<TextView>(R.id.txtCancelFingerPrint)!!.setOnClickListener  {
            SharedPreferencesManager.writeBoolean(this@RegisterActivity, "finger_print", false)
            dialog.dismiss()
            finish()
        }

        dialog.findViewById<TextView>(R.id.txtEnterPassword)!!.setOnClickListener {

            SharedPreferencesManager.writeBoolean(this@RegisterActivity, "finger_print", true)
            dialog.dismiss()
            finish()
        }
    }

    /**
     * Reads every local bag row into arrList and then joins ids, quantities and categories with
     * commas. For example, two rows with ids 5 and 9 and quantities 1 and 2 give "5,9," and
     * "1,2,", which are then passed to removeLastCharacter.
     */
    private fun getAllProductsFromCart() {

        arrList = ArrayList();

        var addToCartItemData: AddToCartItemData
        var arrAllProduct = ArrayList<AddToCartItemData>();

        helper = Helper(this@RegisterActivity)
        try {
            c = helper.cartProducts
            c.moveToFirst()
            if (c.moveToFirst()) {
                do {
                    var addToCartItem: AddToCartItemData.Item
                    val arrOptions = ArrayList<AddToCartItemData.Item.ConfigurableOption>()
                    // Column 0 fills both id slots. Columns 7 and 9 are parsed as integers, so a
                    // non-numeric value there throws and stops the read, and column 10 fills the
                    // last slot.
                    addToCartItem = AddToCartItemData.Item(
                            c.getString(0),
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
                            arrOptions,
                            c.getString(10))


                    arrList.add(addToCartItem)
                } while (c.moveToNext())

                addToCartItemData = AddToCartItemData(arrList, "", "", "")
                arrAllProduct.add(addToCartItemData)
            }
        } finally {
            c.close()
            helper.close()
        }

        // The lists are appended to and never reset, so this must run only once per screen, as
        // init does.
        if (arrList.size > 0) {
            val size = arrList.size
            for (i in 0 until size) {
                val model = arrList[i]
                strProduct_IdMultiple = strProduct_IdMultiple + model.entity_id + ","
                strQuantity_Multiple = strQuantity_Multiple + model.quantity + ","
                strCategory_Multiple = strCategory_Multiple + model.parent_id + ","
            }
        }

        strProduct_IdMultiple  = globalClass.removeLastCharacter(strProduct_IdMultiple)
        strQuantity_Multiple  = globalClass.removeLastCharacter(strQuantity_Multiple)
        strCategory_Multiple = globalClass.removeLastCharacter(strCategory_Multiple)

    }

    /**
     * Results with no data are ignored for both Google and Facebook.
     */
    override fun onActivityResult(requestCode:Int, resultCode:Int, data:Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_SIGN_IN) {

            if (data != null) {
                val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
                handleSignInResult(result)
            }
        }
        else{

            if (data != null) {
                callbackManager.onActivityResult(requestCode,resultCode, data)
            }
        }
    }

    private var loading: Dialog? = null

    /**
     * Any earlier spinner is dismissed before a new one is made, so at most one is referenced at a
     * time. It is not shown once the activity is finishing.
     */
    private fun showProgress() {
        if (loading != null) {
            loading!!.dismiss()
        }
        loading = Dialog(this, R.style.TranslucentDialog)
        loading!!.setContentView(R.layout.custom_loading_view)
        loading!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        loading!!.setCanceledOnTouchOutside(false)

        if (!isFinishing)
            loading!!.show()
    }

    private fun dismissProgress() {
        if (loading != null) {
            loading!!.dismiss()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // finish current activity
                hideKeyboard()
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Clearing the disposables stops any pending register or bag request from calling back into a
     * destroyed screen.
     */
    override fun onDestroy() {
        mCompositeDisposable?.clear()
        super.onDestroy()
    }

    /**
     * When nothing has focus, a new empty view is used, so there is still a view to read a window
     * token from.
     */
    private fun hideKeyboard() {
        var view = this.currentFocus
        if (view == null) {
            view = View(this)
        }
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)

    }



}
