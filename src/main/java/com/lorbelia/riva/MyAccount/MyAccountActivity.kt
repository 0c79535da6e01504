/*
 * Builds the account screen: a toolbar, a menu of rows that each open another screen, social-media
 * shortcuts, and a logout action. onCreate sets up the views, helpers, fonts and click handlers
 * once. onResume switches the screen between its signed-in and signed-out layouts each time it is
 * shown. The user id and the login flag are read from preferences; they feed the returns link and
 * decide whether logout does anything. Opening the store list goes through a location-permission
 * request and its result callback. onStart connects the Google API client that logout later uses
 * to sign out.
 */
package com.lorbelia.riva.MyAccount

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.telephony.TelephonyManager
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.lorbelia.riva.Address.AddressListActivity
import com.lorbelia.riva.ChangeLanguage.ChangeLanguageActivity
import com.lorbelia.riva.ChangeStore.SelectStoreActivity
import com.lorbelia.riva.HOME.SearchActivity
import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.NeedHelp.NeedHelpActivity
import com.lorbelia.riva.OrderHistory.OrderHistoryActivity
import com.lorbelia.riva.Profile.MyProfileActivity
import com.lorbelia.riva.R
import com.lorbelia.riva.ReturnExchange.ReturnExchangeWebActivity
import com.lorbelia.riva.Settings.SettingActivity
import com.lorbelia.riva.Stores.StoreListingActivity
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.ConnectionDetector
import com.lorbelia.riva.Util.GPSTracker
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.Helper
import com.lorbelia.riva.Util.SharedPreferencesManager
import com.lorbelia.riva.WebPageActivity
import com.lorbelia.riva.galnotra.LiveChatActivity
import com.lorbelia.riva.login.LoginActivity
import com.lorbelia.riva.register.RegisterActivity
import com.codemybrainsout.ratingdialog.RatingDialog
import com.facebook.FacebookSdk
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Status
import com.google.android.material.snackbar.Snackbar
import com.instabug.library.Instabug
import com.useinsider.insider.Insider

import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.activity_my_account.*

class MyAccountActivity : BaseActivity() {

    private var mToolbar: Toolbar? = null
    private var loading: Dialog? = null
    private var typeNormal: Typeface? = null
    private var typeBold: Typeface? = null
    private var typeButton: Typeface? = null
    private var alertDialogBuilder: AlertDialog.Builder? = null
    var myApp: AppController? = null
    // Stays empty until onResume loads the signed-in user's id. The returns row appends it to the
    // return URL.
    private var strUserId: String = ""
    // Read once in init and read again on every signed-in onResume. logoutUser does nothing while
    // this is false.
    private var boolLoginStatus: Boolean = false
    var cd: ConnectionDetector? = null
    var gps: GPSTracker? = null
    var globalClass: Global? = null
    private var helper: Helper? = null
    private var mCompositeDisposable: CompositeDisposable? = null
    // Request code passed to requestPermissions; onRequestPermissionsResult reacts only to results
    // that carry this same code.
    private val requestMyLocation = 99
    // Built and connected fresh in every onStart. logoutUser passes it to the Google sign-out
    // call.
    private var mGoogleApiClient: GoogleApiClient? = null

    // The order matters: the layout must be set before initToolbar, init and setTypeface touch its
    // synthetic views, and myApp must be assigned before setTypeface dereferences it with !!.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Initialises the Facebook SDK before logoutUser can call LoginManager.
        FacebookSdk.sdkInitialize(getApplicationContext())

        setContentView(R.layout.activity_my_account)
        myApp = applicationContext as AppController
        initToolbar()
        init()
        setTypeface()
        setOnclickListener()


    }

    // Installs the toolbar as the action bar with a back arrow and no built-in title; the screen
    // title goes into txtHead instead.
    private fun initToolbar() {

        mToolbar = findViewById(R.id.toolbar_actionbar) as Toolbar
        setSupportActionBar(mToolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        val upArrow: Drawable
        // Arabic is laid out right to left, so the back arrow points right; every other language
        // gets the left-pointing arrow.
        if (AppController.getInstance().isLangArebic()) {
            upArrow = resources.getDrawable(R.drawable.ic_arrow_right)
        } else {
            upArrow = resources.getDrawable(R.drawable.ic_arrow_left)
        }
        // SRC_ATOP keeps the arrow's shape (its alpha) and paints it solid black.
        upArrow.setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
        upArrow.setVisible(true, true)
        supportActionBar!!.setHomeAsUpIndicator(upArrow)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true) // Enable vector drawable support
        txtHead.text = resources.getString(R.string.my_account)
        imgSearch.visibility = View.VISIBLE

    }

    // Takes the three shared fonts from AppController: bold for the headings and row labels,
    // normal for the sign-in note and version label, and the button font for the login and
    // register buttons.
    private fun setTypeface() {

        typeNormal = myApp!!.getNormalFont()
        typeBold = myApp!!.getBoldFont()
        typeButton = myApp!!.getButtonFont()
        txtHey.typeface = typeBold
        txtSigninNote.typeface = typeNormal
        btnRegister.typeface = typeButton
        btnLogin.typeface = typeButton
        txtMySettings.typeface = typeBold
        txtRateUs.typeface = typeBold
        txtLogout.typeface = typeBold
        txtNeedHelp.typeface = typeBold
        txtMyOrders.typeface = typeBold
        txtMyAddresses.typeface = typeBold
        txtProfile.typeface = typeBold
        txtStoreCredit.typeface = typeBold
        txtChangeCountry.typeface = typeBold
        txtMyReturns.typeface = typeBold
        txtLanguage.typeface = typeBold
        txtStores.typeface = typeBold
        txtStoreCredit.typeface = typeBold
        txtChat.typeface = typeBold
        txtHead.typeface = typeBold
        txtAppVersion.typeface = typeNormal


    }

    // Creates the helper objects, fills in the version label, reads the login flag and chooses the
    // country flag. onResume later adjusts the layout according to login state.
    private fun init() {
        myApp = applicationContext as AppController
        globalClass = Global(this)
        cd = ConnectionDetector(this)
        gps = GPSTracker(this)
        mCompositeDisposable = CompositeDisposable()
        helper = Helper(this)
        // OR-ing in UNDERLINE_TEXT_FLAG adds the underline and keeps any paint flags the view
        // already had.
        txtAppVersion.setPaintFlags(txtAppVersion.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG)
        try {
            // Looks up this app's own package to show its versionName, e.g. the app_version
            // string, a space, then the version. If the lookup throws NameNotFoundException, the
            // label is hidden instead.
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            val version = packageInfo.versionName
            txtAppVersion.text = resources.getString(R.string.app_version)+" "+version
        } catch (e: PackageManager.NameNotFoundException) {
            txtAppVersion.visibility = View.GONE

        }
        // Defaults to false when the key has never been written, so a fresh install is treated as
        // signed out.
        boolLoginStatus =SharedPreferencesManager.getBoolean(this,"is_user_login", false)
        // The store selection is read from the key "en", which also defaults to "en". That value
        // shows the international flag. A value that matches no branch leaves imgCountry with its
        // layout image.
        val strCountry =SharedPreferencesManager.getString(this,"en","en")

        if (strCountry != null) {
            when (strCountry) {
                "ksa_en" -> imgCountry.setImageDrawable(resources.getDrawable(R.drawable.ksa))
                "kuwait_en" -> imgCountry.setImageDrawable(resources.getDrawable(R.drawable.kuwait))
                "oman_en" -> imgCountry.setImageDrawable(resources.getDrawable(R.drawable.oman))
                "qatar_en" -> imgCountry.setImageDrawable(resources.getDrawable(R.drawable.qatar))
                "uae_en" -> imgCountry.setImageDrawable(resources.getDrawable(R.drawable.uae))
                "en" -> imgCountry.setImageDrawable(resources.getDrawable(R.drawable.international))
                "bahrain_en" -> imgCountry.setImageDrawable(resources.getDrawable(R.drawable.bahrain))
            }

        }

    }

    // Most rows simply start their screen. Returns carries a URL extra, Stores goes through the
    // permission check, Rate Us opens a rating dialog, Logout calls logoutUser, and the social
    // icons pick either an installed app or the in-app web page.
    private fun setOnclickListener() {
        imgSearch.setOnClickListener {
            val `in` = Intent(this@MyAccountActivity, SearchActivity::class.java)
            startActivity(`in`)
        }


        txtAppVersion.setOnClickListener {
            val `in` = Intent(this@MyAccountActivity, AppInfoActivity::class.java)
            startActivity(`in`)
        }
        btnLogin.setOnClickListener {
            val `in` = Intent(this@MyAccountActivity, LoginActivity::class.java)
            startActivity(`in`)
        }

        btnRegister.setOnClickListener {
            val `in` = Intent(this@MyAccountActivity, RegisterActivity::class.java)
            startActivity(`in`)
        }


        relSetting.setOnClickListener {
            val `in` = Intent(this@MyAccountActivity, SettingActivity::class.java)
            startActivity(`in`)
        }

        relReturns.setOnClickListener {
            val `in` = Intent(this@MyAccountActivity, ReturnExchangeWebActivity::class.java)
            // The URL is the return base URL with the user id appended directly: base "B" and id
            // "42" give "B42". The row is visible only when signed in, and by then onResume has
            // loaded strUserId.
            `in`.putExtra("url", myApp!!.getReturnUrl() + strUserId)
            startActivity(`in`)
        }

        relHelp.setOnClickListener {
            val `in` = Intent(this@MyAccountActivity, NeedHelpActivity::class.java)
            startActivity(`in`)
        }
        relProfile.setOnClickListener {
            val `in` = Intent(this@MyAccountActivity, MyProfileActivity::class.java)
            startActivity(`in`)
        }
        relAddresses.setOnClickListener {
            val `in` = Intent(this@MyAccountActivity, AddressListActivity::class.java)
            startActivity(`in`)
        }
        relOrders.setOnClickListener {
            val `in` = Intent(this@MyAccountActivity, OrderHistoryActivity::class.java)
            startActivity(`in`)
        }

        relChangeCountry.setOnClickListener {
            val `in` = Intent(this@MyAccountActivity, SelectStoreActivity::class.java)
            startActivity(`in`)
        }
        relLanguage.setOnClickListener {
            val `in` = Intent(this@MyAccountActivity, ChangeLanguageActivity::class.java)
            startActivity(`in`)
        }

        relStores.setOnClickListener {

            // The returned Boolean is not used. When permission is already granted, this call
            // itself opens the store list; otherwise the permission result callback does.
            checkLocationPermission()
        }

        relStoreCredit.setOnClickListener {
            val `in` = Intent(this@MyAccountActivity, StoreCreditTransActivity::class.java)
            startActivity(`in`)
        }

        relChat.setOnClickListener {
            val `in` = Intent(this@MyAccountActivity, LiveChatActivity::class.java)
            startActivity(`in`)
        }
        relRateUs.setOnClickListener {
            // The dialog opens on every tap, whatever the login state; its icon, title, store URL
            // and button text all come from resources or literals set here.
            RatingDialog.Builder(this@MyAccountActivity)
                    .icon(resources.getDrawable(R.mipmap.ic_launcher_white))
                    .title(resources.getString(R.string.rate_us_on_play_store))
                    .titleTextColor(R.color.black)
                    .playstoreUrl("https://play.google.com/store/apps/details?id=com.lorbelia.riva")
                    .positiveButtonText(resources.getString(R.string.not_now))
                    .positiveButtonTextColor(R.color.dialog_btn)
                    .onRatingBarFormSumbit { feedback -> }.build()
                    .show()
        }

        relLogout.setOnClickListener {
            logoutUser()
        }


        // The same pattern is used for every social icon. The link comes from preferences, with a
        // site default. If the native app is installed, a plain ACTION_VIEW intent lets the system
        // route the URI to it. Otherwise WebPageActivity opens with a display name and the same
        // URL as extras.
        imgFacebook.setOnClickListener {
            val uriFacebook = Uri.parse(SharedPreferencesManager.getString(this@MyAccountActivity,"facebook","https://www.facebook.com" ))
            var `in` = Intent(this@MyAccountActivity,WebPageActivity::class.java)
            if (Global.isAppInstalled(this@MyAccountActivity, "com.facebook.katana")) {
                `in` = Intent(Intent.ACTION_VIEW, uriFacebook)
            } else {

                `in`.putExtra("name",resources.getString(R.string.facebook))
                `in`.putExtra("url",
                        SharedPreferencesManager.getString(this@MyAccountActivity, "facebook", "https://www.facebook.com"))

            }
            startActivity(`in`)

        }

        imgWhatsapp.setOnClickListener {
            // Only the WhatsApp handler is wrapped in try/catch: any exception, including one from
            // startActivity, is swallowed, and nothing opens.
            try {

                val uriwhatsapp = Uri.parse(SharedPreferencesManager.getString(this@MyAccountActivity, "whatsapp", "https://api.whatsapp.com"))
                var `in` = Intent(this@MyAccountActivity,WebPageActivity::class.java)
                if (Global.isAppInstalled(this@MyAccountActivity, "com.whatsapp")) {
                    `in` = Intent(Intent.ACTION_VIEW, uriwhatsapp)
                } else {
                    `in`.putExtra("name",resources.getString(R.string.whatsapp))
                    `in`.putExtra("url",
                            SharedPreferencesManager.getString(this@MyAccountActivity, "whatsapp", "https://api.whatsapp.com"))



                }
                startActivity(`in`)
            } catch (e: Exception) {

            }

        }

        // Same choice as Facebook, keyed on the Instagram package being installed.
        imgInstagram.setOnClickListener {
            val uriInstagram = Uri.parse(SharedPreferencesManager.getString(this@MyAccountActivity, "instagram", "https://www.instagram.com"))
            var `in` = Intent(this@MyAccountActivity,WebPageActivity::class.java)
            if (Global.isAppInstalled(this@MyAccountActivity, "com.instagram.android")) {
                `in` = Intent(Intent.ACTION_VIEW, uriInstagram)
            } else {
                `in`.putExtra("name",resources.getString(R.string.instagram))
                `in`.putExtra("url",
                        SharedPreferencesManager.getString(this@MyAccountActivity, "instagram", "https://www.instagram.com"))

            }
            startActivity(`in`)
        }

        // Same choice as Facebook, keyed on the Twitter package being installed; its label comes
        // from R.string.twit.
        imgTwitter.setOnClickListener {
            val uriTwitter = Uri.parse(SharedPreferencesManager.getString(this@MyAccountActivity, "twitter", "https://www.twitter.com"))
            var `in` = Intent(this@MyAccountActivity,WebPageActivity::class.java)
            if (Global.isAppInstalled(this@MyAccountActivity, "com.twitter.android")) {
                `in` = Intent(Intent.ACTION_VIEW, uriTwitter)
            } else {
                `in`.putExtra("name",resources.getString(R.string.twit))
                `in`.putExtra("url",
                        SharedPreferencesManager.getString(this@MyAccountActivity, "twitter", "https://www.twitter.com"))

            }
            startActivity(`in`)
        }

        // Same choice as Facebook, keyed on the LinkedIn package being installed.
        imgLinkedIn.setOnClickListener {
            val uriLinkedIn = Uri.parse(SharedPreferencesManager.getString(this@MyAccountActivity, "linkedin", "https://www.linkedin.com"))
            var `in` = Intent(this@MyAccountActivity,WebPageActivity::class.java)
            if (Global.isAppInstalled(this@MyAccountActivity, "com.linkedin.android")) {
                `in` = Intent(Intent.ACTION_VIEW, uriLinkedIn)
            } else {
                `in`.putExtra("name",resources.getString(R.string.linkedin))
                `in`.putExtra("url",
                        SharedPreferencesManager.getString(this@MyAccountActivity, "linkedin", "https://www.linkedin.com"))

            }
            startActivity(`in`)
        }

    }
    // Acts only when boolLoginStatus is true. It clears the local cart and wishlist tables, signs
    // out of the analytics, Facebook and Google sessions, blanks the stored profile, and restarts
    // Home in a new task. The builder assigned here is never shown.
    private fun logoutUser() {
        alertDialogBuilder = AlertDialog.Builder(this)
        if (boolLoginStatus == true) {

            if (helper != null) {
                // The helper is opened before both deleteAll calls and closed after them; each
                // step is skipped if the helper is null.
                helper!!.open()
            }

            if (helper != null) {
                helper!!.deleteAll("shoppingcart")
            }
            if (helper != null) {
                helper!!.deleteAll("wishlist")
            }
            if (helper != null) {
                helper!!.close()
            }
            Instabug.logoutUser()
            Insider.Instance.getCurrentUser().logout()
            LoginManager.getInstance().logOut()
            // Sign-out runs asynchronously, and its callback is empty. The preferences are cleared
            // and Home is started without waiting for the result.
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(object : ResultCallback<Status> {
                override fun onResult(status: Status) {

                }
            })
            // Only the login flag and the profile keys are reset; social_register_type below is
            // set to true rather than blanked.
            SharedPreferencesManager.writeBoolean(this@MyAccountActivity, "is_user_login", false)
            SharedPreferencesManager.writeString(this@MyAccountActivity, "user_id", "")
            SharedPreferencesManager.writeString(this@MyAccountActivity, "first_name", "")
            SharedPreferencesManager.writeString(this@MyAccountActivity, "last_name", "")
            SharedPreferencesManager.writeString(this@MyAccountActivity, "gender", "")
            SharedPreferencesManager.writeString(this@MyAccountActivity, "dob", "")
            SharedPreferencesManager.writeString(this@MyAccountActivity, "profile_img", "")
            SharedPreferencesManager.writeBoolean(this@MyAccountActivity, "social_register_type", true)
            SharedPreferencesManager.writeString(this@MyAccountActivity, "newsletter_subscribed", "")
            // The whole login_detail preference file is wiped. commit() writes synchronously, so
            // the file is empty before Home starts.
            val sh = getSharedPreferences("login_detail", Context.MODE_PRIVATE)
            val editor = sh.edit()
            editor.clear()
            editor.commit()


            val intent1 = Intent(this@MyAccountActivity, HomeActivity::class.java)
            // CLEAR_TASK with NEW_TASK drops the existing back stack, so pressing back from the
            // new Home cannot reach signed-in screens.
            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Resets the shared left-menu flag before Home starts.
            AppController.getInstance().setLeft_menu_set(false)
            startActivity(intent1)
            finish()
        }
    }
    // Returns true and opens the store list when coarse location is already granted. Otherwise it
    // requests the permission and returns false. Both rationale branches make the same request
    // with no explanation UI.
    private fun checkLocationPermission(): Boolean {
        if (ContextCompat.checkSelfPermission(this@MyAccountActivity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this@MyAccountActivity, Manifest.permission.ACCESS_COARSE_LOCATION)) {

                ActivityCompat.requestPermissions(this@MyAccountActivity, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), requestMyLocation)

            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this@MyAccountActivity, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), requestMyLocation)

            }
            return false
        } else {
            val myMapIntent = Intent(this@MyAccountActivity, StoreListingActivity::class.java)
            startActivity(myMapIntent)
            return true
        }

    }

    //get the permission callback
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Make sure it's our location permission request
        if (requestCode == requestMyLocation) {
            // An empty grantResults array (for example, a cancelled dialog) counts as denied. A
            // grant leads to getLocation, which opens the list. A denial opens the list directly,
            // so the user reaches it either way.
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // The permission is checked again before getLocation; if that check fails, nothing
                // opens.
                if (ContextCompat.checkSelfPermission(this@MyAccountActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // Permission has already been granted
                    getLocation()

                }

            } else {

                val myIsertimesIntent = Intent(this@MyAccountActivity, StoreListingActivity::class.java)

                startActivity(myIsertimesIntent)
                // permission was not granted
            }

        }


    }

    // The store list opens whether or not the tracker reports a location.
    private fun getLocation() {
        // Replaces the tracker created in init with a new one.
        gps = GPSTracker(this@MyAccountActivity)
        if (gps!!.canGetLocation()) {

            // networkCountryIso is read here, but its result is not stored.
            val tm = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            tm.networkCountryIso


        }
        val myIsertimesIntent = Intent(this@MyAccountActivity, StoreListingActivity::class.java)
        startActivity(myIsertimesIntent)

    }

    // Runs every time the screen becomes visible, so a login or logout finished in another
    // activity shows up on return. Signed out: the sign-in panel shows, and logout, returns and
    // their dividers are hidden. Signed in: the profile panel shows and the header becomes the
    // user's name.
    override fun onResume() {
        super.onResume()
        // This branch follows AppController.isLoggedIn(), not boolLoginStatus; the flag is
        // refreshed only in the signed-in branch.
        if (!myApp!!.isLoggedIn()) {

            relTopLoggedOut.visibility = View.VISIBLE
            lnrTopLoggedIn.visibility = View.GONE
            relLogout.visibility = View.GONE
            div_line.visibility = View.GONE
            txtHead.text = resources.getString(R.string.account)
            relReturns.setVisibility(View.GONE)
            divReturn.visibility = View.GONE

        } else {

            strUserId =SharedPreferencesManager.getString(this@MyAccountActivity,"user_id", "")
             // First and last name are joined with one space; if both are empty, the header is a
             // single space.
             val full_name = SharedPreferencesManager.getString(this@MyAccountActivity, "first_name", "") + " " + SharedPreferencesManager.getString(this@MyAccountActivity, "last_name", "")
            txtHead.setText(full_name)
            // Refreshed here because init reads the flag only once. Without this, logout would
            // stay disabled after a login made on another screen.
            boolLoginStatus =SharedPreferencesManager.getBoolean(this@MyAccountActivity,"is_user_login", false)

            relTopLoggedOut.visibility = View.GONE
            lnrTopLoggedIn.visibility = View.VISIBLE
            relLogout.visibility = View.VISIBLE
            div_line.visibility = View.VISIBLE
            relReturns.setVisibility(View.VISIBLE)
            divReturn.visibility = View.VISIBLE
            SharedPreferencesManager.getInt(this@MyAccountActivity,"push_enabled", 0)



        }
        // The null check comes first, so the equals call runs only on an existing extra. Only the
        // value "1" triggers the finish call and the registration-success snackbar on
        // scrollAccount.
        if (intent.getStringExtra("from_register") != null) {
            if (intent.getStringExtra("from_register").equals("1")) {
                finish()
                val snackbar = Snackbar
                        .make(scrollAccount, resources.getString(R.string.register_sucess), Snackbar.LENGTH_LONG)
                        .setAction("Action", null)
                snackbar.show()
            }
        }

    }

    // The toolbar's up arrow reports android.R.id.home; that closes the screen, and every other
    // item goes to the default handling.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            finish() // close this activity and return to preview activity (if there is any)
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    // A new client requesting the email scope is built and connected on every start, before
    // super.onStart, so logoutUser always has a client to pass to sign-out.
    override fun onStart() {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build()
        mGoogleApiClient = GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build()
        mGoogleApiClient!!.connect()
        super.onStart()
    }
}
