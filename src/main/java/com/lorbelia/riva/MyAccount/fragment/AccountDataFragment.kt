/*
 * Builds the account home screen, which sits at the root of AccountFragment's child stack. Its
 * header switches between a login and register prompt and the signed-in user's name, e-mail and
 * initials, and below it are rows for settings, orders, returns, store credit, stores, language,
 * country, help, rating, chat and social links. Views are prepared once in onViewCreated, and
 * login-dependent visibility, the cached user id and the unread badge are refreshed on every
 * onResume. The order list and communication preferences are pushed onto the parent
 * AccountFragment rather than started as activities. Logout clears local tables, third-party
 * sessions and stored profile fields, then starts HomeActivity again in a new task.
 */
package com.lorbelia.riva.MyAccount.fragment

import android.Manifest
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Paint
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.lorbelia.riva.ChangeLanguage.ChangeLanguageActivity
import com.lorbelia.riva.ChangeStore.SelectStoreActivity
import com.lorbelia.riva.HOME.Model.ShowNotification
import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.HOME.activity.NotificationMessagesActivity
import com.lorbelia.riva.MyAccount.AppInfoActivity
import com.lorbelia.riva.MyAccount.StoreCreditTransActivity
import com.lorbelia.riva.NeedHelp.NeedHelpActivity
import com.lorbelia.riva.Profile.MyProfileActivity
import com.lorbelia.riva.R
import com.lorbelia.riva.ReturnExchange.ReturnExchangeWebActivity
import com.lorbelia.riva.Settings.SettingActivity
import com.lorbelia.riva.Stores.StoreListingActivity
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.ConnectionDetector
import com.lorbelia.riva.Util.GPSTracker
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.Helper
import com.lorbelia.riva.Util.SharedPreferencesManager
import com.lorbelia.riva.WebPageActivity
import com.lorbelia.riva.login.LoginActivity
import com.lorbelia.riva.register.RegisterActivity
import com.codemybrainsout.ratingdialog.RatingDialog
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Status
import com.instabug.library.Instabug
import com.useinsider.insider.Insider
import io.reactivex.disposables.CompositeDisposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * The unchecked casts in this class mean it must be hosted by HomeActivity. The order and
 * communication rows also need it to be a child of AccountFragment, or a ClassCastException is
 * thrown on click.
 */
class AccountDataFragment : Fragment() {
    var cd: ConnectionDetector? = null
    private lateinit var mActivity: FragmentActivity
    private var param1: String? = null
    private var param2: String? = null
    var myApp: AppController? = null
    private var typeNormal: Typeface? = null
    private var typeBold: Typeface? = null
    private var typeButton: Typeface? = null
    var globalClass: Global? = null
    var gps: GPSTracker? = null
    private var mCompositeDisposable: CompositeDisposable? = null
    /**
     * User id cached in onResume while logged in and appended to the returns URL at click time. It
     * stays "" until a logged-in resume happens.
     */
    private var strUserId = ""
    /**
     * Request code passed with the coarse-location permission request in checkLocationPermission.
     */
    private val requestMyLocation = 99
    private var loading: Dialog? = null
    /**
     * Google sign-in client rebuilt in onStart and used only by logoutUser to sign the Google
     * account out.
     */
    private var mGoogleApiClient: GoogleApiClient? = null
    /**
     * Local database helper created in init. logoutUser uses it to empty the cart and wishlist
     * tables.
     */
    private var helper: Helper? = null
    /**
     * Gate for logoutUser. It is read from the is_user_login preference in init and again on each
     * logged-in onResume.
     */
    private var boolLoginStatus = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The activity is attached by the time onCreate runs, so mActivity is fixed here for the
        // fragment's lifetime. Any host other than HomeActivity fails this cast.
        mActivity = activity as HomeActivity
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_account_data, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        myApp = mActivity.applicationContext as AppController
        // The order matters here. init sets myApp and helper and reads preferences, setTypeface
        // dereferences myApp's fonts with !!, and listeners are attached last once the views are
        // ready.
        init()
        setTypeface()
        setOnclickListener()
    }

    override fun onStart() {
        super.onStart()
        // A new client requesting e-mail is built and connected on every start. Connecting is
        // asynchronous, so logoutUser checks isConnected before asking for a Google sign-out.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()
        mGoogleApiClient = GoogleApiClient.Builder(mActivity)
            .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
            .build()
        mGoogleApiClient?.connect()
    }

    private fun init() {
        myApp = mActivity.applicationContext as AppController
        globalClass = Global(mActivity)
        cd = ConnectionDetector(mActivity)
        mCompositeDisposable = CompositeDisposable()
        helper = Helper(mActivity)
        // ORs the underline flag into the existing paint flags, so flags already set on the label
        // are kept.
        requireView().findViewById<TextView>(R.id.txtAppVersion).paintFlags =
            requireView().findViewById<TextView>(R.id.txtAppVersion).paintFlags or Paint.UNDERLINE_TEXT_FLAG
        // The version label is the app_version string, a space, and the package's versionName.
        try {
            val pInfo = mActivity.packageManager.getPackageInfo(
                mActivity.packageName,
                0
            )
            val version = pInfo.versionName
            requireView().findViewById<TextView>(R.id.txtAppVersion).text =
                resources.getString(R.string.app_version) + " " + version
        } catch (e: PackageManager.NameNotFoundException) {
            // If the package lookup fails, the version label is hidden instead of showing an
            // incomplete string.
            requireView().findViewById<TextView>(R.id.txtAppVersion).visibility = View.GONE
        }

        // The !! throws if the preference manager hands back null for this key.
        boolLoginStatus =
            SharedPreferencesManager.getBoolean(mActivity, "is_user_login", false)!!
        // The selected country code is read from the key "en" with "en" as the default. A missing
        // value therefore falls into the international case below.
        val countryFlag: String? = SharedPreferencesManager.getString(
            mActivity,
            "en",
            "en"
        )
        // A stored value outside these seven cases leaves imgCountry with whatever drawable the
        // layout gives it.
        when (countryFlag) {
            "uae_en" -> {
                requireView().findViewById<ImageView>(R.id.imgCountry)
                    .setImageDrawable(resources.getDrawable(R.drawable.uae))
            }
            "kuwait_en" -> {
                requireView().findViewById<ImageView>(R.id.imgCountry)
                    .setImageDrawable(resources.getDrawable(R.drawable.kuwait))
            }
            "ksa_en" -> {
                requireView().findViewById<ImageView>(R.id.imgCountry)
                    .setImageDrawable(resources.getDrawable(R.drawable.ksa))
            }
            "qatar_en" -> {
                requireView().findViewById<ImageView>(R.id.imgCountry)
                    .setImageDrawable(resources.getDrawable(R.drawable.qatar))
            }
            "oman_en" -> {
                requireView().findViewById<ImageView>(R.id.imgCountry)
                    .setImageDrawable(resources.getDrawable(R.drawable.oman))
            }
            "bahrain_en" -> {
                requireView().findViewById<ImageView>(R.id.imgCountry)
                    .setImageDrawable(resources.getDrawable(R.drawable.bahrain))
            }
            "en" -> {
                requireView().findViewById<ImageView>(R.id.imgCountry)
                    .setImageDrawable(resources.getDrawable(R.drawable.international))
            }
        }
    }

    private fun setTypeface() {
        // These three fields come from the AppController held in myApp, which must already be set
        // by onViewCreated.
        typeNormal = myApp!!.normalFont
        typeBold = myApp!!.boldFont
        typeButton = myApp!!.buttonFont

        requireView().findViewById<TextView>(R.id.txtHey).typeface = typeBold
        requireView().findViewById<TextView>(R.id.txtSigninNote).typeface = typeNormal
        requireView().findViewById<Button>(R.id.btnRegister).typeface = typeButton
        requireView().findViewById<Button>(R.id.btnLogin).typeface = typeButton
        requireView().findViewById<TextView>(R.id.txtMySettings).typeface = typeBold
        requireView().findViewById<TextView>(R.id.txtRateUs).typeface = typeBold
        requireView().findViewById<TextView>(R.id.txtLogout).typeface = typeBold
        requireView().findViewById<TextView>(R.id.txtNeedHelp).typeface = typeBold
        requireView().findViewById<TextView>(R.id.txtComPref).typeface = typeBold
        requireView().findViewById<TextView>(R.id.txtMyOrders).typeface = typeBold
        requireView().findViewById<TextView>(R.id.txtReturns).typeface = typeBold
        requireView().findViewById<TextView>(R.id.txtProfile).typeface = typeBold
        requireView().findViewById<TextView>(R.id.txtStoreCredit).typeface = typeBold
        requireView().findViewById<TextView>(R.id.txtChangeCountry).typeface = typeBold
        // Unlike its neighbours, the change-language row uses the reversed bold font.
        requireView().findViewById<TextView>(R.id.txtChangeLang).typeface = myApp!!.boldFontRev
        requireView().findViewById<TextView>(R.id.txtMyReturns).typeface = typeBold
        requireView().findViewById<TextView>(R.id.txtLanguage).typeface = typeBold
        requireView().findViewById<TextView>(R.id.txtStores).typeface = typeBold
        requireView().findViewById<TextView>(R.id.txtStoreCredit).typeface = typeBold
        // The unread badge uses the shared fontSameBold from the AppController singleton instead
        // of the local typefaces.
        requireView().findViewById<TextView>(R.id.txtNotificationCount).typeface =
            AppController.getInstance().fontSameBold
        requireView().findViewById<TextView>(R.id.txtNotification).typeface = typeBold
        requireView().findViewById<TextView>(R.id.txtNotificationSub).typeface = typeNormal
        requireView().findViewById<TextView>(R.id.txtChat).typeface = typeBold
        requireView().findViewById<TextView>(R.id.txtAppVersion).typeface = typeNormal

        requireView().findViewById<TextView>(R.id.txtName).typeface = typeBold
        requireView().findViewById<TextView>(R.id.txtEmail).typeface = typeNormal
        requireView().findViewById<TextView>(R.id.txtInitials).typeface = typeNormal
    }

    /**
     * Each listener reads preferences, myApp or strUserId when it is clicked, not when it is
     * attached. That way values refreshed in onResume are the ones a click uses.
     */
    private fun setOnclickListener() {
        requireView().findViewById<TextView>(R.id.txtAppVersion).setOnClickListener {
            startActivity(
                Intent(
                    mActivity,
                    AppInfoActivity::class.java
                )
            )
        }
        requireView().findViewById<Button>(R.id.btnLogin).setOnClickListener {
            startActivity(Intent(mActivity, LoginActivity::class.java))
        }
        requireView().findViewById<Button>(R.id.btnRegister).setOnClickListener {
            startActivity(
                Intent(
                    mActivity,
                    RegisterActivity::class.java
                )
            )
        }
        requireView().findViewById<RelativeLayout>(R.id.relSetting).setOnClickListener {
            startActivity(
                Intent(mActivity, SettingActivity::class.java)
            )
        }
        // Both returns rows build the same URL: returnUrl followed by strUserId. For example,
        // returnUrl "R/" and id "42" give "R/42", and with an empty id only returnUrl is sent.
        requireView().findViewById<RelativeLayout>(R.id.relReturns)
            .setOnClickListener {
                val intent =
                    Intent(mActivity, ReturnExchangeWebActivity::class.java)
                intent.putExtra("url", myApp!!.returnUrl + strUserId)
                startActivity(intent)
            }
        requireView().findViewById<RelativeLayout>(R.id.relReturnsTop).setOnClickListener {
            val intent =
                Intent(mActivity, ReturnExchangeWebActivity::class.java)
            intent.putExtra("url", myApp!!.returnUrl + strUserId)
            startActivity(intent)
        }
        requireView().findViewById<RelativeLayout>(R.id.relNotification).setOnClickListener {
            // Logged-in users get the messages screen sliding up from the bottom. Anyone else is
            // sent to the login screen instead.
            if (AppController.getInstance().isLoggedIn) {
                startActivity(
                    Intent(
                        mActivity,
                        NotificationMessagesActivity::class.java
                    )
                )
                activity?.overridePendingTransition(R.anim.bottom_up, R.anim.nothing)
            } else {
                startActivity(Intent(mActivity, LoginActivity::class.java))
            }
        }
        requireView().findViewById<RelativeLayout>(R.id.relComPref)
            .setOnClickListener {
                // Pushes communication preferences onto the parent's child stack, then asks
                // HomeActivity to show the matching header. Both steps are needed, or the content
                // and the header would disagree.
                val accountFragment = parentFragment as AccountFragment
                accountFragment.displayCommunicationPreference()
                val homeActivity = activity as HomeActivity
                homeActivity.displayCommunicationHeaderInHome()
            }
        requireView().findViewById<RelativeLayout>(R.id.relHelp).setOnClickListener {
            startActivity(
                Intent(mActivity, NeedHelpActivity::class.java)
            )
        }
        requireView().findViewById<RelativeLayout>(R.id.relProfile).setOnClickListener {
            startActivity(
                Intent(mActivity, MyProfileActivity::class.java)
            )
        }
        // Tapping the user card opens the same profile screen as the profile row.
        requireView().findViewById<ConstraintLayout>(R.id.clUserDetails).setOnClickListener {
            startActivity(Intent(mActivity, MyProfileActivity::class.java))
        }
        requireView().findViewById<RelativeLayout>(R.id.relOrders).setOnClickListener {
            // Same pattern as the communication row, except that the order list is pushed and
            // HomeActivity shows the order-list header.
            val accountFragment = parentFragment as AccountFragment
            accountFragment.displayOrderList()
            val homeActivity = activity as HomeActivity
            homeActivity.displayOrderListHeaderInHome()
        }
        requireView().findViewById<RelativeLayout>(R.id.relChangeCountry)
            .setOnClickListener {
                startActivity(
                    Intent(
                        mActivity,
                        SelectStoreActivity::class.java
                    )
                )
                // Uses the same bottom-up transition as the notifications screen.
                activity?.overridePendingTransition(R.anim.bottom_up, R.anim.nothing)
            }
        requireView().findViewById<RelativeLayout>(R.id.relChangeLang)
            .setOnClickListener {
                // Switches language through the AppController and resets its left-menu flag. It
                // then relaunches HomeActivity with CLEAR_TASK and NEW_TASK, so every screen in
                // the old task is discarded and recreated.
                myApp!!.changeLanguage()
                AppController.getInstance().setLeft_menu_set(false)
                val i =
                    Intent(mActivity, HomeActivity::class.java)
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(i)
            }
        requireView().findViewById<RelativeLayout>(R.id.relLanguage)
            .setOnClickListener {
                startActivity(
                    Intent(
                        mActivity,
                        ChangeLanguageActivity::class.java
                    )
                )
            }
        requireView().findViewById<RelativeLayout>(R.id.relStores).setOnClickListener {
            // The store list opens only when coarse location is already granted. Otherwise this
            // tap only requests the permission.
            checkLocationPermission()
        }
        requireView().findViewById<RelativeLayout>(R.id.relStoreCredit).setOnClickListener {
            startActivity(
                Intent(
                    mActivity,
                    StoreCreditTransActivity::class.java
                )
            )
        }
        requireView().findViewById<RelativeLayout>(R.id.relChat).setOnClickListener {
            // Routes the chat row through the WhatsApp icon's click handler, so both entry points
            // share one code path.
            requireView().findViewById<ImageView>(R.id.imgWhatsapp).performClick()
        }
        requireView().findViewById<RelativeLayout>(R.id.relRateUs).setOnClickListener {
            // Shows a rating dialog whose store link points at this app's listing. Its positive
            // button carries the not_now text.
            val ratingDialog = RatingDialog.Builder(mActivity)
                .icon(
                    ContextCompat.getDrawable(
                        mActivity,
                        R.drawable.ic_launcher_white_foreground
                    )
                )
                .title(resources.getString(R.string.rate_us_on_play_store))
                .titleTextColor(R.color.black)
                .playstoreUrl("https://play.google.com/store/apps/details?id=com.lorbelia.riva")
                .positiveButtonText(resources.getString(R.string.not_now))
                .positiveButtonTextColor(R.color.dialog_btn)
                .onRatingBarFormSumbit { feedback: String? -> }.build()

            ratingDialog.show()
        }

        requireView().findViewById<RelativeLayout>(R.id.relLogout).setOnClickListener {
            // Has no effect unless boolLoginStatus is true; see logoutUser.
            logoutUser()
        }

        requireView().findViewById<ImageView>(R.id.imgFacebook).setOnClickListener {
            // All four social icons follow this pattern. The URL is read from preferences,
            // defaulting to the site's root. If the named package is installed, ACTION_VIEW hands
            // the URL to the system, otherwise WebPageActivity shows it in-app with "name" and
            // "url" extras.
            val uri =
                Uri.parse(
                    SharedPreferencesManager.getString(
                        mActivity,
                        "facebook",
                        "https://www.facebook.com"
                    )
                )
            var intent: Intent? = null
            if (Global.isAppInstalled(mActivity, "com.facebook.katana")) {
                intent = Intent(Intent.ACTION_VIEW, uri)
            } else {
                intent = Intent(mActivity, WebPageActivity::class.java)
                intent.putExtra("name", resources.getString(R.string.facebook))
                intent.putExtra(
                    "url",
                    SharedPreferencesManager.getString(
                        mActivity,
                        "facebook",
                        "https://www.facebook.com"
                    )
                )
            }
            startActivity(intent)
        }
        requireView().findViewById<ImageView>(R.id.imgWhatsapp).setOnClickListener {
            try {
                // The support_phone preference goes into the phone query parameter, with an empty
                // text parameter. An empty preference leaves phone blank.
                val number =
                    SharedPreferencesManager.getString(mActivity, "support_phone", "")
                val sendIntent = Intent("android.intent.action.VIEW")
                val url = "http://api.whatsapp.com/send?phone=$number&text="
                sendIntent.data = Uri.parse(url)
                // Because the package is pinned, startActivity throws ActivityNotFoundException
                // when WhatsApp is absent, and the last catch below handles that case.
                sendIntent.setPackage("com.whatsapp")
                startActivity(sendIntent)
            } catch (e: PackageManager.NameNotFoundException) {
                try {
                    val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp")
                    )
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                }
            } catch (e: ActivityNotFoundException) {
                // With WhatsApp unavailable, this opens its Play Store page instead.
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp")
                )
                startActivity(intent)
            }
        }
        requireView().findViewById<ImageView>(R.id.imgInstagram).setOnClickListener {
            // Same pattern as Facebook, using the instagram preference key and package.
            val uri = Uri.parse(
                SharedPreferencesManager.getString(
                    mActivity,
                    "instagram",
                    "https://www.instagram.com"
                )
            )
            var intent: Intent? = null
            if (Global.isAppInstalled(mActivity, "com.instagram.android")) {
                intent = Intent(Intent.ACTION_VIEW, uri)
            } else {
                intent = Intent(mActivity, WebPageActivity::class.java)
                intent!!.putExtra("name", resources.getString(R.string.instagram))
                intent!!.putExtra(
                    "url",
                    SharedPreferencesManager.getString(
                        mActivity,
                        "instagram",
                        "https://www.instagram.com"
                    )
                )
            }
            startActivity(intent)
        }
        requireView().findViewById<ImageView>(R.id.imgTwitter).setOnClickListener {
            // Same pattern as Facebook, using the twitter preference key and package.
            val uri =
                Uri.parse(
                    SharedPreferencesManager.getString(
                        mActivity,
                        "twitter",
                        "https://www.twitter.com"
                    )
                )
            var intent: Intent? = null
            if (Global.isAppInstalled(mActivity, "com.twitter.android")) {
                intent = Intent(Intent.ACTION_VIEW, uri)
            } else {
                intent = Intent(mActivity, WebPageActivity::class.java)
                intent!!.putExtra("name", resources.getString(R.string.twit))
                intent!!.putExtra(
                    "url",
                    SharedPreferencesManager.getString(
                        mActivity,
                        "twitter",
                        "https://www.twitter.com"
                    )
                )
            }
            startActivity(intent)
        }
        requireView().findViewById<ImageView>(R.id.imgLinkedIn).setOnClickListener {
            // Same pattern as Facebook, using the linkedin preference key and package.
            val uri =
                Uri.parse(
                    SharedPreferencesManager.getString(
                        mActivity,
                        "linkedin",
                        "https://www.linkedin.com"
                    )
                )
            var intent: Intent? = null
            if (Global.isAppInstalled(mActivity, "com.linkedin.android")) {
                intent = Intent(Intent.ACTION_VIEW, uri)
            } else {
                intent = Intent(mActivity, WebPageActivity::class.java)
                intent!!.putExtra("name", resources.getString(R.string.linkedin))
                intent!!.putExtra(
                    "url",
                    SharedPreferencesManager.getString(
                        mActivity,
                        "linkedin",
                        "https://www.linkedin.com"
                    )
                )
            }
            startActivity(intent)
        }
    }

    private fun appInstalledOrNot(uri: String): Boolean {
        val pm: PackageManager? = activity?.packageManager
        var installed: Boolean
        try {
            pm?.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
            installed = true
        } catch (e: PackageManager.NameNotFoundException) {
            installed = false
        }
        return installed
    }

    /**
     * EventBus calls this on the main thread, but only between onResume and onPause, the window in
     * which the fragment is registered. The view lookups are null-safe, and any exception is
     * caught and ignored, so a badge update cannot crash the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showNotification(showNotification: ShowNotification) {
        try {
            // With no attached activity the count is taken as 0. A count of 0 hides the badge, and
            // any other count, for example 5, is shown as the text "5".
            val notificationCount =
                if (activity != null) Helper(mActivity).unreadNotificationCount else 0
            if (notificationCount == 0) view?.findViewById<TextView>(R.id.txtNotificationCount)?.visibility =
                View.GONE else {
                view?.findViewById<TextView>(R.id.txtNotificationCount)?.text =
                    "$notificationCount"
                view?.findViewById<TextView>(R.id.txtNotificationCount)?.visibility =
                    View.VISIBLE
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Returns true only when the permission was already granted and StoreListingActivity was
     * started.
     */
    private fun checkLocationPermission(): Boolean {
        if (ContextCompat.checkSelfPermission(
                mActivity,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    mActivity,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            ) {
                // The request goes through the activity, so the user's answer is delivered to the
                // activity's onRequestPermissionsResult rather than to this fragment.
                ActivityCompat.requestPermissions(
                    mActivity, arrayOf(
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ),
                    requestMyLocation
                )
            } else {
                ActivityCompat.requestPermissions(
                    mActivity, arrayOf(
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ),
                    requestMyLocation
                )
            }
            // Nothing opens on this path. The user reaches the store list on a later tap, once the
            // permission has been granted.
            return false
        } else {
            startActivity(Intent(mActivity, StoreListingActivity::class.java))
            return true
        }
    }

    /**
     * Acts only when boolLoginStatus is true. It clears the local cart and wishlist, then
     * third-party sessions, then stored profile preferences, and finally starts a fresh
     * HomeActivity task.
     */
    private fun logoutUser() {

        if (boolLoginStatus) {
            // The helper is opened around the two table deletes and closed afterwards. The safe
            // calls skip all of this if init has not set it.
            helper?.open()
            helper?.deleteAll("shoppingcart")
            helper?.deleteAll("wishlist")
            helper?.close()
            // Ends the user sessions held by the Instabug, Insider and Facebook login SDKs before
            // local data is reset.
            Instabug.logoutUser()
            Insider.Instance.getCurrentUser().logout()
            LoginManager.getInstance().logOut()
            // Only a connected client can sign out: without Google Play services it never
            // connects.
            if (mGoogleApiClient?.isConnected == true) {
                Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(object :
                    ResultCallback<Status> {
                    override fun onResult(status: Status) {}
                })
            }
            // The login flag is cleared and each profile field is overwritten with an empty string
            // rather than removed. social_register_type is set back to true.
            SharedPreferencesManager.writeBoolean(mActivity, "is_user_login", false)
            SharedPreferencesManager.writeString(
                mActivity,
                "user_id",
                ""
            )
            SharedPreferencesManager.writeString(
                mActivity,
                "first_name",
                ""
            )
            SharedPreferencesManager.writeString(
                mActivity,
                "last_name",
                ""
            )
            SharedPreferencesManager.writeString(
                mActivity,
                "gender",
                ""
            )
            SharedPreferencesManager.writeString(
                mActivity,
                "dob",
                ""
            )
            SharedPreferencesManager.writeString(
                mActivity,
                "profile_img",
                ""
            )
            SharedPreferencesManager.writeBoolean(
                mActivity,
                "social_register_type",
                true
            )
            SharedPreferencesManager.writeString(
                mActivity,
                "newsletter_subscribed",
                ""
            )
            // Separately empties the whole login_detail preferences file, writing synchronously
            // with commit. This is skipped if the fragment is no longer attached to an activity.
            val clear =
                activity?.getSharedPreferences("login_detail", Context.MODE_PRIVATE)
                    ?.edit()
            clear?.clear()?.commit()
            // CLEAR_TASK together with NEW_TASK discards every activity in the current task, so
            // HomeActivity starts over in the logged-out state. The left-menu flag is reset before
            // the launch.
            val i =
                Intent(mActivity, HomeActivity::class.java)
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            AppController.getInstance().setLeft_menu_set(false)
            startActivity(i)
        }
    }

    /**
     * Refreshes everything that can change while this screen is away: the notification subtitle,
     * the login state and user details, and the unread badge.
     */
    override fun onResume() {
        super.onResume()
        // Must stay paired with unregister in onPause, because EventBus throws if the same
        // subscriber is registered twice.
        EventBus.getDefault().register(this)
        // A null or empty subtitle hides that line entirely.
        val text: CharSequence? = Global.getNotification_sub_text()
        if (text == null || text.isEmpty()) {
            requireView().findViewById<TextView>(R.id.txtNotificationSub).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.txtNotificationSub).text = text
            requireView().findViewById<TextView>(R.id.txtNotificationSub).visibility = View.VISIBLE
        }
        // myApp is assigned in onViewCreated, which runs before onResume. This branch fills the
        // header from stored user data and shows the logged-in sections.
        if (myApp != null && myApp!!.isLoggedIn) {
            // Caching the id here is what lets the returns rows build a per-user URL.
            strUserId = SharedPreferencesManager.getString(
                mActivity,
                "user_id",
                ""
            )
            boolLoginStatus =
                SharedPreferencesManager.getBoolean(mActivity, "is_user_login", false)!!
            val firstName: String? = SharedPreferencesManager.getString(
                mActivity,
                "first_name",
                ""
            )

            val lastName: String? = SharedPreferencesManager.getString(
                mActivity,
                "last_name",
                ""
            )

            val mail = SharedPreferencesManager.getString(
                mActivity,
                "email_id",
                ""
            )

            // The greeting is the hello string formatted with the first name, which may be empty.
            val welcome: String? = activity?.resources?.getString(R.string.hello, firstName)
            requireView().findViewById<TextView>(R.id.txtName).text = welcome
            requireView().findViewById<TextView>(R.id.txtEmail).text = mail
            // Initials are the upper-cased first letters of the first and last name, so "alex" and
            // "smith" give "AS". With only a first name, "alex" gives "A", and with no first name
            // the previous text is kept.
            if (!firstName.isNullOrEmpty() && !lastName.isNullOrEmpty()) {
                var firstInitials = ""
                val firstLetterFirstPart = Character.toUpperCase(firstName[0])
                val firstLetterSecondPart = Character.toUpperCase(lastName[0])
                firstInitials = "$firstLetterFirstPart$firstLetterSecondPart"
                requireView().findViewById<TextView>(R.id.txtInitials).text = firstInitials
            } else if (!firstName.isNullOrEmpty()) {
                var firstInitials = ""
                firstInitials = "" + Character.toUpperCase(firstName[0])
                requireView().findViewById<TextView>(R.id.txtInitials).text = firstInitials
            }
            // The top sections and the communication row are set opposite to the logged-out
            // branch. The logout row and the returns row with its divider are hidden in both
            // branches.
            requireView().findViewById<RelativeLayout>(R.id.relTopLoggedOut).visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(R.id.lnrTopLoggedIn).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.clUserDetails).visibility =
                View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.relLogout).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.div_line).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.relReturns).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.divReturn).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.relComPref).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.linCommuncation).visibility = View.VISIBLE
            SharedPreferencesManager.getInt(mActivity, "push_enabled", 0)
        } else {
            // Logged-out branch. It shows the login and register prompt, hides the user card and
            // communication row, and leaves strUserId and boolLoginStatus untouched.
            requireView().findViewById<RelativeLayout>(R.id.relTopLoggedOut).visibility =
                View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.lnrTopLoggedIn).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.clUserDetails).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.relLogout).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.div_line).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.relReturns).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.divReturn).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.relComPref).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.linCommuncation).visibility = View.GONE
        }
        try {
            // Same badge logic as showNotification, run on every resume so the count is right even
            // if an event fired while the fragment was paused and unregistered.
            val notificationCount =
                if (activity != null) Helper(mActivity).unreadNotificationCount else 0
            if (notificationCount == 0) view?.findViewById<TextView>(R.id.txtNotificationCount)?.visibility =
                View.GONE else {
                view?.findViewById<TextView>(R.id.txtNotificationCount)?.text =
                    "$notificationCount"
                view?.findViewById<TextView>(R.id.txtNotificationCount)?.visibility =
                    View.VISIBLE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops event delivery while paused, matching the register call in onResume.
        EventBus.getDefault().unregister(this)
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String): AccountDataFragment =
            AccountDataFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }

        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"
    }
}
