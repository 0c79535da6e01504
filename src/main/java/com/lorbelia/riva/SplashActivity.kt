/*
 * Runs the launch screen: it shows a banner picked by screen density, logs app-open analytics
 * through HMS or Firebase, settles the store, and after a delay moves on to HomeActivity or to
 * language selection by simulating a tap on txtSkip. The store choice lives in four fields
 * mirrored into SharedPreferences under "en", "ar", "KUWAIT" and "currency", plus a "first_time"
 * flag. settingCurrency writes all of them, and the skip handler reads the flag to choose the next
 * screen. On a first launch an IP geolocation request decides the path; otherwise stored values
 * are reused and a token request fills static fields of Global. onStart captures deep-link data
 * from Branch and from the intent URI, the skip handler hands it to HomeActivity as the
 * NOTIFICATION extra, and onDestroy cancels pending delayed clicks and Rx subscriptions.
 */
package com.lorbelia.riva

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.view.View
import android.view.Window
import android.view.WindowManager

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import coil.imageLoader
import coil.request.ImageRequest
import coil.request.ImageResult
import coil.transition.CrossfadeTransition

import com.adjust.sdk.Adjust
import com.lorbelia.riva.ChangeStore.SelectLangOnStartActivity
import com.lorbelia.riva.ChangeStore.SelectStoreActivity
import com.lorbelia.riva.HOME.Model.GetTokenResponseModel
import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BadgeUtils
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.ConnectionDetector
import com.lorbelia.riva.Util.CurrentLocationResponseModel
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.RequestInterface
import com.lorbelia.riva.Util.RequestInterfaceForIP
import com.lorbelia.riva.Util.SharedPreferencesManager
import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.huawei.hms.analytics.HiAnalytics
import com.huawei.hms.api.HuaweiApiAvailability

import io.branch.referral.Branch
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_splash.*

import me.leolin.shortcutbadger.ShortcutBadger

import org.json.JSONObject

class SplashActivity : BaseActivity() {
    /**
     * Main-thread handler that carries the delayed txtSkip clicks. onDestroy empties it and the
     * click handlers cancel its what-0 messages, so a queued click cannot fire after the user has
     * moved on.
     */
    private var handler: Handler = Handler()
    /**
     * Store codes, name and currency start as the international store. settingCurrency overwrites
     * them, and the skip handler writes them back to preferences before it opens HomeActivity.
     */
    private var strStoreCode_En: String = "en"
    private var strStoreCode_Ar: String = "ar"
    private var strStoreName: String = "International"
    private var strCurrency: String = "$"
    private var mregistration: BroadcastReceiver? = null
    private var cd: ConnectionDetector? = null
    private var mCompositeDisposable: CompositeDisposable? = null
    private var mFirebaseAnalytics: FirebaseAnalytics? = null
    private var stopPosition: Int = 0
    /**
     * Set in onStart when the Branch referring params contain a "target" key. It makes the skip
     * handler send jsonObject instead of the stored notification.
     */
    private var bool_deeplinked = false
    /**
     * Set in onStart when the launch URI has a "target" query parameter. It wins over
     * bool_deeplinked because its putExtra runs last.
     */
    private var universal_link = false
    private var jsonObject: JSONObject? = null
    private var jsonObjectBranch: JSONObject? = null
    private var globalClass: Global? = null
    /**
     * ISO country code from the IP lookup; it stays null until handleResponse runs.
     */
    var strIsoCode: String? = null
    private var is_store_change = false
    /**
     * Notification payload for HomeActivity. The first skip click fills it from the "NOTIFICATION"
     * preference if it is still empty.
     */
    private var json: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window format, the no-title feature and the fullscreen flags are set before
        // setContentView, because Android rejects requestWindowFeature once content has been set.
        window.setFormat(PixelFormat.TRANSLUCENT)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // Launched again from the launcher while the task already exists
        if (!isTaskRoot
            && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
            && intent.action != null
            && intent.action.equals(Intent.ACTION_MAIN)
        ) {
            finish()
            return
        }
        setContentView(R.layout.activity_splash)
        // Created before any request starts, so getCurrentLocation and getToken can add their
        // subscriptions; onDestroy clears it.
        mCompositeDisposable = CompositeDisposable()
        globalClass = Global(this)
        cd = ConnectionDetector(this)
        setSplashImage()
        setFonts()
        setFireBase()
        setAppsFlyer()
        setFacebookEvent()

        // Only the static banner is shown; the video view stays hidden.
        imgBanner.visibility = View.VISIBLE
        simpleVideoView.visibility = View.GONE
        // Any value other than "no", including the default "yes" on a fresh install, counts as a
        // first launch and triggers the IP lookup.
        if (SharedPreferencesManager.getString(this, "first_time", "yes") != "no") {
            getCurrentLocation()
        } else {
            // Returning launch: read the saved store and save it again through settingCurrency,
            // which also sets the fields the skip handler reads, then auto-skip after 3000 ms.
            var strStoreCode_En = SharedPreferencesManager.getString(this, "en", "en")
            var strStoreCode_Ar = SharedPreferencesManager.getString(this, "ar", "ar")
            var strStoreName = SharedPreferencesManager.getString(this, "KUWAIT", "International")
            var strCurrency = SharedPreferencesManager.getString(this, "currency", "$")
            settingCurrency(strStoreCode_En, strStoreCode_Ar, strStoreName, strCurrency)
            handler.postDelayed({
                txtSkip.performClick()
            }, 3000)
            // Runs alongside the delayed skip. The tokens reach Global only when the response
            // arrives.
            getToken()
        }

        // Clears the launcher badge and resets the stored push count to 0.
        ShortcutBadger.removeCount(this)
        BadgeUtils.clearBadge(this)
        var pref_count = getSharedPreferences("push_detail", Context.MODE_PRIVATE)
        var editor = pref_count.edit()
        editor.putInt("count", 0)
        editor.apply()
        var pref_domain = getSharedPreferences("domain", Context.MODE_PRIVATE)
        editor = pref_domain.edit()
        // Saved with commit, which writes synchronously, unlike the apply above.
        editor.putString("domain", Global(this).DOMAIN)
        editor.commit()
        mregistration = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
            }
        }
        txtSkip.setOnClickListener {
            // Cancels pending what-0 messages, which include the runnables posted with
            // postDelayed, so a manual tap and the timer do not both navigate.
            handler.removeMessages(0)
            if (json.isEmpty()) {
                json = SharedPreferencesManager.getString(this, "NOTIFICATION", "")
            }
            // first_time reads "no" once settingCurrency has run. Example: the IP lookup failed,
            // handleError saved the stored store, and this branch opens HomeActivity. A lookup
            // that returns a country code never calls settingCurrency, so the flag stays unset and
            // the else branch opens SelectLangOnStartActivity.
            if (SharedPreferencesManager.getString(this, "first_time", "yes") == "no") {
                SharedPreferencesManager.writeString(this, "first_time", "no")
                SharedPreferencesManager.writeString(this, "en", strStoreCode_En)
                SharedPreferencesManager.writeString(this, "ar", strStoreCode_Ar)
                SharedPreferencesManager.writeString(this, "KUWAIT", strStoreName)
                SharedPreferencesManager.writeString(this, "currency", strCurrency)
                // The extra is put up to three times under one key, so the last matching source
                // wins: universal link first, then Branch deep link, then the stored notification
                // json.
                var intent = Intent(this, HomeActivity::class.java)
                intent.putExtra("NOTIFICATION", json)
                if (bool_deeplinked) {
                    intent.putExtra("NOTIFICATION", jsonObject.toString())
                }
                if (universal_link) {
                    intent.putExtra("NOTIFICATION", jsonObjectBranch.toString())
                }
                // CLEAR_TOP removes activities above an existing HomeActivity in its task, and
                // NEW_TASK goes with starting it from here.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
                // The stored notification is emptied after it is handed over, so the next launch
                // does not deliver it again.
                SharedPreferencesManager.writeString(applicationContext, "NOTIFICATION", "")
                finish()
            } else {
                var intent = Intent(this, SelectLangOnStartActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
                finish()
            }

        }
        lnrCountry.setOnClickListener {
            // Cancels the auto-skip so the user can pick a store. The splash is not finished here,
            // so it stays in the back stack under SelectStoreActivity.
            handler.removeMessages(0)
            is_store_change = true
            var intent = Intent(this, SelectStoreActivity::class.java)
            intent.putExtra("splash", true)
            startActivity(intent)
        }
    }


    /**
     * Picks the banner URL string by screen density and falls back to the xxxhdpi entry for any
     * density not listed. Example: 480 dpi (XXHIGH) gets splash_xxhdpi, 560 dpi gets splash_sw410,
     * and 400 dpi matches no case and keeps splash_xxxhdpi.
     */
    private fun setSplashImage() {
        val densityDpi = getResources().getDisplayMetrics().densityDpi
        spinBanner.start()
        var imageUrl = resources.getString(R.string.splash_xxxhdpi)
        when (densityDpi) {
            DisplayMetrics.DENSITY_LOW, DisplayMetrics.DENSITY_MEDIUM -> imageUrl =
                resources.getString(R.string.splash_mdpi)

            DisplayMetrics.DENSITY_HIGH -> imageUrl = resources.getString(R.string.splash_hdpi)
            DisplayMetrics.DENSITY_XHIGH -> imageUrl = resources.getString(R.string.splash_xhdpi)
            DisplayMetrics.DENSITY_XXHIGH -> imageUrl = resources.getString(R.string.splash_xxhdpi)
            DisplayMetrics.DENSITY_560 -> imageUrl = resources.getString(R.string.splash_sw410)
        }


        val cal = Calendar.getInstance()
        val sdf = SimpleDateFormat("yyyyMMdd")
        try {
            // Date query makes the cached splash image refresh once a day
            imageUrl += "?" + sdf.format(cal.time)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val call = imgBanner
        val loader = imgBanner.context.imageLoader
        // The Coil request loads straight into imgBanner with a crossfade. Only the success
        // listener stops and hides spinBanner, so after a failed load the spinner keeps running.
        val req = ImageRequest.Builder(imgBanner.context)
            .data(imageUrl)
            .target(call)
            .apply {
                crossfade(true)
                allowConversionToBitmap(true)
                bitmapConfig(Bitmap.Config.ARGB_8888)
                allowHardware(true)
                listener(object : ImageRequest.Listener {
                    override fun onSuccess(
                        request: ImageRequest,
                        metadata: ImageResult.Metadata
                    ) {
                        spinBanner.stop()
                        spinBanner.visibility = View.GONE
                    }
                })
                transition(CrossfadeTransition())
            }.build()
        loader.enqueue(req)

    }

    private fun setFonts() {
        txtCurrency.typeface = AppController.getInstance().semiBold
        txtCountryName.typeface = AppController.getInstance().semiBold
        txtChange.typeface = AppController.getInstance().semiBold
        txtShop.typeface = AppController.getInstance().semiBold
        txtSkip.typeface = AppController.getInstance().boldFont
    }

    /**
     * Logs the launch to one analytics backend. HMS is used when its availability check returns 0,
     * which HMS uses for success; otherwise Firebase is used. Any exception is swallowed so the
     * launch carries on.
     */
    private fun setFireBase() {
        try {
            if (HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(this) == 0) {
                val instance =
                    HiAnalytics.getInstance(this)
                instance.setUserProfile(
                    "app_language", AppController.getInstance().lang
                )
                val params = Bundle()
                params.putString(
                    "\$ContentType",
                    "App Launch"
                )
                instance.onEvent("\$StartApp", params)
            } else {
                val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
                mFirebaseAnalytics = firebaseAnalytics
                mFirebaseAnalytics!!.setUserProperty(
                    "app_language",
                    AppController.getInstance().lang
                )
                val params = Bundle()
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "App Launch")
                if (mFirebaseAnalytics != null) {
                    mFirebaseAnalytics!!.logEvent(
                        FirebaseAnalytics.Event.APP_OPEN,
                        params
                    )
                }
            }
        } catch (ignored: Exception) {
        }
    }


    /**
     * Reports app activation to Facebook App Events each time the splash is created.
     */
    private fun setFacebookEvent() {
        val logger: AppEventsLogger = AppEventsLogger.newLogger(this)
        logger.logEvent(AppEventsConstants.EVENT_NAME_ACTIVATED_APP)

    }

    private fun setAppsFlyer() {
    }

    private fun setBranchIo() {
    }

    /**
     * Starts the first-launch IP geolocation call on an IO thread. The result comes back on the
     * main thread to handleResponse or handleError. The key comes from a string resource, and
     * spinSplash is shown while the call runs.
     */
    private fun getCurrentLocation() {
        val getCurrentLoc =
            RequestInterfaceForIP.create().getCurrentLocationFromIp("https://pro.ip-api.com/json/?key=" + resources.getString(
                R.string.ip_add_key
            ))
        spinSplash.visibility = View.VISIBLE
        spinSplash.start()
        // Adding the subscription to the composite lets onDestroy dispose it together with the
        // token request.
        if (mCompositeDisposable != null) {
            mCompositeDisposable!!.add(getCurrentLoc.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ handleResponse(it) },
                    { handleError(it) })
            )
        }
    }

    /**
     * A null or empty country code falls back to the stored store, just like handleError, and
     * settingCurrency marks first_time as "no".
     */
    private fun handleResponse(response: CurrentLocationResponseModel) {
        strIsoCode = response.getCountryCode()
        if (strIsoCode == null || strIsoCode == ("")) {
            strStoreCode_En = SharedPreferencesManager.getString(this, "en", "en")
            strStoreCode_Ar = SharedPreferencesManager.getString(this, "ar", "ar")
            strStoreName = SharedPreferencesManager.getString(this, "KUWAIT", "International")
            strCurrency = SharedPreferencesManager.getString(this, "currency", "$")
            settingCurrency(strStoreCode_En, strStoreCode_Ar, strStoreName, strCurrency)
            handler.postDelayed({
                txtSkip.performClick()
            }, 3000)
            return
        }
        // For AE, SA, KW, QA or BH the app language is switched through AppController; for example
        // "KW" switches it and "US" leaves it. Either way the skip fires after 3000 ms and the
        // token is requested, and settingCurrency is not called.
        when (strIsoCode) {
            "AE", "SA", "KW", "QA", "BH",
            -> AppController.getInstance().changeLanguage()
        }

        handler.postDelayed({
            txtSkip.performClick()
        }, 3000)
        getToken()
    }

    /**
     * On a failed lookup the stored store, or the international defaults, is saved through
     * settingCurrency and the skip fires after 3000 ms. This path makes no token request.
     */
    private fun handleError(error: Throwable) {
        strStoreCode_En = SharedPreferencesManager.getString(this, "en", "en")
        strStoreCode_Ar = SharedPreferencesManager.getString(this, "ar", "ar")
        strStoreName = SharedPreferencesManager.getString(this, "KUWAIT", "International")
        strCurrency = SharedPreferencesManager.getString(this, "currency", "$")
        settingCurrency(strStoreCode_En, strStoreCode_Ar, strStoreName, strCurrency)

        handler.postDelayed({
            txtSkip.performClick()
        }, 3000)
    }

    /**
     * Requests API tokens from the secondary domain and passes the result to handleTokenResponse
     * on the main thread. observeOn comes before subscribeOn here, but subscribeOn still moves the
     * request onto the IO scheduler wherever it sits in the chain.
     */
    private fun getToken() {
        val getToken =
            RequestInterfaceForIP.create().getToken(globalClass!!.SECONDARY_DOMAIN + "get-token")
        if (mCompositeDisposable != null) {
            mCompositeDisposable!!.add(getToken.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ handleTokenResponse(it) },
                    { handleTokenError(it) })
            )
        }
    }

    private fun handleTokenError(error: Throwable) {

    }

    /**
     * Only status 200 updates the tokens, which go into static fields of Global: the header token
     * as it is, MAGENTO_TOKEN as a "?token=" query suffix, and MOB_TOKEN. Later requests that
     * append Global.MAGENTO_TOKEN depend on this having run.
     */
    private fun handleTokenResponse(response: GetTokenResponseModel) {
        if (response.status != null && response.status == 200) {
            val access_token_mangento = response.data?.access_token_mangento.toString()
            val access_token_mob = response.data?.access_token_mob.toString()
            Global.MAGENTO_TOKEN_HEADER = access_token_mangento
            Global.MAGENTO_TOKEN = "?token=$access_token_mangento"
            Global.MOB_TOKEN = access_token_mob
        }
    }

    private fun getStores() {
        val getStores = RequestInterface.create()
            .getStoreInSplash(globalClass!!.DOMAIN + "storefromcountry/" + strIsoCode + Global.MAGENTO_TOKEN)
        if (mCompositeDisposable != null) {
            mCompositeDisposable!!.add(getStores.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        settingCurrency(
                            it.combination.website.store_code_en,
                            it.combination.website.store_code_ar,
                            it.combination.website.name,
                            it.combination.website.currency_code_en
                        )
                    }, {
                        strStoreCode_En = SharedPreferencesManager.getString(this, "en", "en")!!
                        strStoreCode_Ar = SharedPreferencesManager.getString(this, "ar", "ar")!!
                        strStoreName =
                            SharedPreferencesManager.getString(this, "KUWAIT", "International")!!
                        strCurrency = SharedPreferencesManager.getString(this, "currency", "$")!!

                        settingCurrency(strStoreCode_En, strStoreCode_Ar, strStoreName, strCurrency)
                    }
                )
            )
        }

    }

    /**
     * Commits a store choice in one place. It updates the four fields and writes them to
     * preferences along with first_time "no", and that flag makes the next skip open HomeActivity.
     */
    private fun settingCurrency(
        strStoreCode: String, strStoreCodeAr: String,
        strStoreName: String, strCurrency: String
    ) {
        this.strCurrency = strCurrency
        this.strStoreCode_En = strStoreCode
        this.strStoreCode_Ar = strStoreCodeAr
        this.strStoreName = strStoreName
        SharedPreferencesManager.writeString(this, "first_time", "no")
        SharedPreferencesManager.writeString(this, "en", strStoreCode_En)
        SharedPreferencesManager.writeString(this, "ar", strStoreCode_Ar)
        SharedPreferencesManager.writeString(this, "KUWAIT", strStoreName)
        SharedPreferencesManager.writeString(this, "currency", strCurrency)
    }

    private fun showStores(onresume: Boolean, showCountry: Boolean, splash_interval: Long) {

        spinSplash.stop()
        spinSplash.visibility = View.GONE
        is_store_change = false
        if (onresume) {
            strStoreCode_En = SharedPreferencesManager.getString(this, "en", "en")
            strStoreCode_Ar = SharedPreferencesManager.getString(this, "ar", "ar")
            strStoreName = SharedPreferencesManager.getString(this, "KUWAIT", "International")
            strCurrency = SharedPreferencesManager.getString(this, "currency", "$")

            settingCurrency(strStoreCode_En, strStoreCode_Ar, strStoreName, strCurrency)
        }
        if (showCountry) {
            lnrCountry.visibility = View.VISIBLE
            txtSkip.visibility = View.VISIBLE
            txtCountryName.text = SharedPreferencesManager.getString(this, "en", strStoreCode_En)
            txtCountryName.text =
                SharedPreferencesManager.getString(this, "KUWAIT", strStoreName) + ","
            txtCurrency.text =
                SharedPreferencesManager.getString(this, "currency", strCurrency)
            when (SharedPreferencesManager.getString(this, "en", strStoreCode_En)) {
                "uae_en" -> imgFlag.setImageDrawable(resources.getDrawable(R.drawable.uae))
                "ksa_en" -> imgFlag.setImageDrawable(resources.getDrawable(R.drawable.ksa))
                "kuwait_en" -> imgFlag.setImageDrawable(resources.getDrawable(R.drawable.kuwait))
                "qatar_en" -> imgFlag.setImageDrawable(resources.getDrawable(R.drawable.qatar))
                "bahrain_en" -> imgFlag.setImageDrawable(resources.getDrawable(R.drawable.bahrain))
                "oman_en" -> imgFlag.setImageDrawable(resources.getDrawable(R.drawable.oman))
                "en" -> imgFlag.setImageDrawable(resources.getDrawable(R.drawable.international))
            }
        } else {
            lnrCountry.visibility = View.GONE
            txtSkip.visibility = View.GONE
            handler.postDelayed({
                txtSkip.performClick()
            }, (splash_interval))
        }

    }

    override fun onPause() {
        super.onPause()

        // Adjust session tracking expects onPause and onResume to be reported in pairs.
        Adjust.onPause()
    }

    override fun onDestroy() {
        // Removes every pending callback, so a queued txtSkip click cannot start an activity after
        // destruction. It also disposes the Rx subscriptions, so late responses do not touch
        // views.
        handler.removeCallbacksAndMessages(null)
        mCompositeDisposable?.clear()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        LocalBroadcastManager.getInstance(this).registerReceiver(
            mregistration!!, IntentFilter("registrationComplete")
        )
        Adjust.onResume()
    }

    public override fun onStart() {
        super.onStart()
        // Branch reads the launch intent data and calls back later with the referring params. A
        // "target" key marks a deep link for the skip handler, and utm_source plus utm_campaign
        // trigger the campaign events.
        Branch.getInstance().initSession(
            { referringParams, error ->
                if (error == null) {
                    jsonObject = referringParams
                    if (jsonObject != null && jsonObject!!.has("target")) {
                        bool_deeplinked = true
                    }

                    try {
                        if (jsonObject != null && jsonObject!!.has("utm_source") && jsonObject!!.has(
                                "utm_campaign"
                            )
                        ) {
                            // Only utm_source and utm_campaign are checked, so getString throws
                            // JSONException when utm_medium is absent. The catch then drops the
                            // campaign and launch events, because both are logged after all params
                            // are read.
                            if (HuaweiApiAvailability.getInstance()
                                    .isHuaweiMobileServicesAvailable(this@SplashActivity) == 0
                            ) {
                                val instance =
                                    HiAnalytics.getInstance(this@SplashActivity)
                                val params = Bundle()
                                params.putString(
                                    "content_type",
                                    "App Launch"
                                )
                                params.putString(
                                    "source",
                                    jsonObject!!.getString("utm_source")
                                )
                                params.putString(
                                    "campaign",
                                    jsonObject!!.getString("utm_campaign")
                                )
                                params.putString(
                                    "medium",
                                    jsonObject!!.getString("utm_medium")
                                )
                                instance.onEvent("\$ViewCampaign", params)
                                instance.onEvent("\$StartApp", params)
                            } else {
                                val instance =
                                    FirebaseAnalytics.getInstance(this@SplashActivity)
                                val params = Bundle()
                                params.putString(
                                    FirebaseAnalytics.Param.CONTENT_TYPE,
                                    "App Launch"
                                )
                                params.putString(
                                    FirebaseAnalytics.Param.SOURCE,
                                    jsonObject!!.getString("utm_source")
                                )
                                params.putString(
                                    FirebaseAnalytics.Param.CAMPAIGN,
                                    jsonObject!!.getString("utm_campaign")
                                )
                                params.putString(
                                    FirebaseAnalytics.Param.MEDIUM,
                                    jsonObject!!.getString("utm_medium")
                                )
                                instance.logEvent("campaign_details", params)
                                instance.logEvent(FirebaseAnalytics.Event.APP_OPEN, params)
                            }


                        }
                    } catch (ignored: Exception) {
                    }
                } else {
                    // When Branch reports an error, only a plain launch event is logged and no
                    // deep-link flag is set.
                    try {
                        if (HuaweiApiAvailability.getInstance()
                                .isHuaweiMobileServicesAvailable(this@SplashActivity) == 0
                        ) {
                            val instance =
                                HiAnalytics.getInstance(this@SplashActivity)
                            val params = Bundle()
                            params.putString(
                                "content_type",
                                "App Launch"
                            )
                            instance.onEvent("\$StartApp", params)
                        } else {
                            val instance =
                                FirebaseAnalytics.getInstance(this@SplashActivity)
                            val params = Bundle()
                            instance.logEvent(FirebaseAnalytics.Event.APP_OPEN, params)
                        }
                    } catch (ignored: Exception) {
                    }
                }
            },
            this.intent.data, this
        )
        // Separate from Branch: if the launch URI has a "target" query parameter, every query
        // parameter is copied into jsonObjectBranch. For example ?target=product&id=5 becomes
        // {"target":"product","id":"5"}, and getQueryParameter returns the first value when a name
        // repeats.
        val uri = intent.data
        if (uri != null) {
            if (uri.getQueryParameter("target") != null) {
                universal_link = true
                jsonObjectBranch = JSONObject()
                val names: Set<String> = uri.getQueryParameterNames()
                for (name in names) {
                    jsonObjectBranch?.put(name, uri.getQueryParameter(name))
                }
            }
        }
    }
}
