/*
 * Lets the user choose a store, which sets the country and currency, and an app language, then
 * saves the choice to shared preferences and restarts or leaves the screen as needed. On create,
 * init sets up the toolbar and language buttons and starts loading. With the "splash" extra it
 * fetches tokens first; otherwise it loads the store list directly, and the token response also
 * ends in getCountries. SelectStoreAdapter shows the stores, and tapping a row copies that store's
 * codes, name and currency into the activity's fields. The Apply button reads those fields and
 * compares them with the values captured at start-up to decide whether to save, ask for
 * confirmation, or restart HomeActivity.
 */
package com.lorbelia.riva.ChangeStore

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorbelia.riva.HOME.Model.GetTokenResponseModel
import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.ConnectionDetector
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.Helper
import com.lorbelia.riva.Util.RequestInterface
import com.lorbelia.riva.Util.RequestInterfaceForIP
import com.lorbelia.riva.Util.SharedPreferencesManager
import com.lorbelia.riva.loadingdialog.LoadingView
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_select_store.*

import java.util.ArrayList

/**
 * Holds the pending store selection in mutable fields that the adapter's row clicks write and the
 * Apply handler reads, so the adapter is an inner class with access to them.
 */
class SelectStoreActivity : BaseActivity() {
    private var mCompositeDisposable: CompositeDisposable? = null
    private var mToolbar: Toolbar? = null
    private var globalClass: Global? = null
    lateinit var myApp: AppController
    private var helper: Helper? = null
    private var cd: ConnectionDetector? = null
    private var isFromRefresh: Boolean = false
    var layoutManager: GridLayoutManager? = null
    private var loadingView: LoadingView? = null
    /**
     * These defaults only last until setDefaultValue replaces them with the saved preferences, and
     * a row tap replaces them again with the tapped store's values.
     */
    private var strStoreCode_En: String = "en"
    private var strStoreCode_Ar: String = "ar"
    private var strStoreName: String = "International"
    private var strCurrency: String = "$"
    private var strISOCODE3: String = "USD"
    /**
     * Language chosen on screen, either "english" or "arabic"; init sets it to match the current
     * app language and the two language buttons change it.
     */
    private var strLang: String = "english"
    /**
     * Values captured at start-up; Apply compares the current choice against them to tell whether
     * anything changed.
     */
    private var initialLang = ""
    private var initialCurrency = ""
    /**
     * These flags are only ever set to true, so after a cancelled dialog a later Apply still sees
     * them set.
     */
    private var isLangChange = false
    private var isCurrencyChange = false

    private var typeNormal: Typeface? = null
    private var typeMedium: Typeface? = null
    private var typeSemibold: Typeface? = null
    private var typeBold: Typeface? = null
    /**
     * init must run before setDefaultValue: init sets initialLang, and setDefaultValue then loads
     * the saved store values and sets initialCurrency from them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_store)
        myApp = applicationContext as AppController
        init()
        setTypeface()
        setDefaultValue()
        setOnClickListener()
    }
    /**
     * Preference keys as used here: "en" and "ar" hold the store codes, "KUWAIT" holds the store
     * name and "currency" the currency code; each default matches the field's initial value.
     */
    private fun setDefaultValue() {
        strStoreCode_En = SharedPreferencesManager.getString(this, "en", "en")
        strStoreCode_Ar = SharedPreferencesManager.getString(this, "ar", "ar")
        strStoreName = SharedPreferencesManager.getString(this, "KUWAIT", "International")
        strCurrency = SharedPreferencesManager.getString(this, "currency", "$")
        // Taken after the saved currency is read, so Apply sees a currency change only when a
        // tapped row carries a different currency_code_en.
        initialCurrency=strCurrency
    }
    private fun setTypeface() {
        // typeMedium and typeSemibold both take myApp.semiBold.
        typeMedium = myApp.semiBold
        typeNormal = myApp.normalFont
        typeSemibold = myApp.semiBold
        typeBold = myApp.boldFont
        txtNote.typeface = typeBold
        txtContinue.typeface = typeSemibold
        selectLangText.typeface = typeNormal
        selectCountryText.typeface = typeNormal
        txtEnglish.typeface = AppController.getInstance().fontSameBold
        txtArabic.typeface = myApp.fontRev
    }
    private fun setOnClickListener() {
        // Each language button styles itself as selected and the other as unselected, then records
        // the choice; nothing is saved until Apply.
        txtEnglish.setOnClickListener {
            txtEnglish.background = ContextCompat.getDrawable(this,R.drawable.button_lang_selected)
            txtEnglish.setTextColor(ContextCompat.getColor(this,R.color. white))
            txtArabic.background = ContextCompat.getDrawable(this,R.drawable.button_lang_unselect_bg)
            txtArabic.setTextColor(ContextCompat.getColor(this,R.color. primary_text_color))
            strLang = "english"
        }
        txtArabic.setOnClickListener {
            txtArabic.background = ContextCompat.getDrawable(this,R.drawable.button_lang_selected)
            txtArabic.setTextColor(ContextCompat.getColor(this,R.color. white))
            txtEnglish.background = ContextCompat.getDrawable(this,R.drawable.button_lang_unselect_bg)
            txtEnglish.setTextColor(ContextCompat.getColor(this,R.color. primary_text_color))
            strLang = "arabic"
        }
        txtApply.setOnClickListener {
            // The "splash" extra defaults to false, so the confirmation path below runs whenever
            // the extra is absent.
            if (intent.getBooleanExtra("splash", false)) {
                // From splash the cart and wishlist are cleared and the selection is saved without
                // a dialog; unlike the confirmed path, recent products stay.
                helper?.open()
                helper?.deleteAll("shoppingcart")
                helper?.deleteAll("wishlist")
                helper?.close()
                // The language toggle is called only when the chosen language differs from the one
                // at start-up.
                if (initialLang!= strLang) {
                    myApp.changeLanguage()
                }
                // Resets this flag before the store changes; the same reset happens in the
                // confirmed path.
                AppController.getInstance().isLeft_menu_set = false
                SharedPreferencesManager.writeString(
                    this@SelectStoreActivity,
                    "en",
                    strStoreCode_En
                )
                SharedPreferencesManager.writeString(
                    this@SelectStoreActivity,
                    "ar",
                    strStoreCode_Ar
                )
                SharedPreferencesManager.writeString(
                    this@SelectStoreActivity,
                    "KUWAIT",
                    strStoreName
                )
                SharedPreferencesManager.writeString(
                    this@SelectStoreActivity,
                    "currency",
                    strCurrency
                )
                // Ends this screen once the values are written.
                finish()
            } else {
              // Outside splash, nothing is written unless the currency or language has changed;
              // with neither changed, Apply does nothing.
              if (initialLang != strLang) {
                  isLangChange = true
               }
               // A store change is detected only through its currency: choosing a store whose
               // currency_code_en equals the saved currency leaves isCurrencyChange false, and
               // that store is not saved.
               if (initialCurrency != strCurrency) {
                   isCurrencyChange = true
               }
               if (isCurrencyChange) {
                   // The dialog is skipped if the activity is already finishing, so the window is
                   // still valid when show is called.
                   if (!this@SelectStoreActivity.isFinishing) {
                       val dialogBuilder = AlertDialog.Builder(this@SelectStoreActivity)
                       val inflater = LayoutInflater.from(this@SelectStoreActivity)
                       val dialogView = inflater.inflate(R.layout.alert_change_country, null)

                       dialogBuilder.setView(dialogView)

                       val alertDialog = dialogBuilder.show()
                       // Not cancelable, so the dialog closes only through Proceed or Cancel.
                       alertDialog.setCancelable(false)

                       // The non-null assertions rely on alert_change_country containing these
                       // four ids; a missing one throws here.
                       val txtAlert = alertDialog.findViewById<TextView>(R.id.txtAlert)!!
                       txtAlert.setText(resources.getString(R.string.are_you_sure))
                       val txtAlertMsg = alertDialog.findViewById<TextView>(R.id.txtAlertMsg)!!
                       txtAlertMsg.setText(resources.getString(R.string.change_store_alert))

                       val btnCancel = alertDialog.findViewById<Button>(R.id.btnCancel)!!
                       btnCancel.isAllCaps = true
                       val btnProceed = alertDialog.findViewById<Button>(R.id.btnProceed)!!
                       btnProceed.isAllCaps = true

                       txtAlertMsg.typeface = AppController.getInstance().normalFont
                       txtAlert.typeface = AppController.getInstance().boldFont
                       btnProceed.typeface = AppController.getInstance().boldFont
                       btnCancel.typeface = AppController.getInstance().boldFont

                       btnProceed.setOnClickListener {
                           alertDialog.dismiss()

                           // Proceed clears the cart, wishlist and recent products before saving
                           // the new store values.
                           helper?.open()
                           helper?.deleteAll("shoppingcart")
                           helper?.deleteAll("wishlist")
                           helper?.deleteAll("recentproducts")
                           helper?.close()

                           AppController.getInstance().isLeft_menu_set = false
                           SharedPreferencesManager.writeString(
                               this@SelectStoreActivity,
                               "en",
                               strStoreCode_En
                           )
                           SharedPreferencesManager.writeString(
                               this@SelectStoreActivity,
                               "ar",
                               strStoreCode_Ar
                           )
                           SharedPreferencesManager.writeString(
                               this@SelectStoreActivity,
                               "KUWAIT",
                               strStoreName
                           )
                           SharedPreferencesManager.writeString(
                               this@SelectStoreActivity,
                               "currency",
                               strCurrency
                           )

                          // Language is switched after the store values are written, and only when
                          // it differs from the start-up language; a language change alone,
                          // without a currency change, goes through the branch further down
                          // instead.
                          if (isLangChange){
                              val mFirebaseAnalytics =
                                  FirebaseAnalytics.getInstance(this@SelectStoreActivity)
                              // Both branches make the same call.
                              if (strLang.equals("english")) {
                                  myApp.changeLanguage()
                              } else if (strLang.equals("arabic")) {
                                  myApp.changeLanguage()
                              }
                                  // Records the resulting language as the analytics user property
                                  // "app_language".
                                  mFirebaseAnalytics.setUserProperty("app_language", myApp.lang)
                          }
                           val homeIntent = Intent(
                               this@SelectStoreActivity,
                               HomeActivity::class.java
                           )
                           // CLEAR_TASK together with NEW_TASK discards the existing back stack,
                           // so HomeActivity starts fresh with the new store and language.
                           homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                           homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                           startActivity(homeIntent)
                       }

                       // Cancel only closes the dialog; the fields keep the chosen values, so
                       // Apply can be tapped again.
                       btnCancel.setOnClickListener {
                           alertDialog.dismiss()
                       }
                   }
               } else if (isLangChange) {
                   val mFirebaseAnalytics = FirebaseAnalytics.getInstance(this@SelectStoreActivity)

                 if (strLang.equals("english")) {
                       myApp.changeLanguage()
                   } else if (strLang.equals("arabic")) {
                       myApp.changeLanguage()
                   }
                   // Same user property as in the confirmed path, read after the language switch.
                   mFirebaseAnalytics.setUserProperty("app_language", myApp.lang)
                    val homeIntent = Intent(
                        this@SelectStoreActivity,
                        HomeActivity::class.java
                    )
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(homeIntent)
                }
            }
        }
    }

    private fun init() {
        // Collects the Rx subscriptions made by getToken and getCountries.
        mCompositeDisposable = CompositeDisposable()
        globalClass = Global(this)
        cd = ConnectionDetector(this)
        helper = Helper(this)
        myApp = applicationContext as AppController
        mToolbar = toolbar_actionbar as Toolbar
        setSupportActionBar(mToolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        val upArrow: Drawable
        // The back arrow is mirrored for Arabic, pointing right instead of left, and tinted black
        // before it is set as the up indicator.
        if (AppController.getInstance().isLangArebic) {
            upArrow = resources.getDrawable(R.drawable.ic_arrow_right)
        } else {
            upArrow = resources.getDrawable(R.drawable.ic_arrow_left)
        }
        upArrow.setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        upArrow.setVisible(true, true);
        supportActionBar!!.setHomeAsUpIndicator(upArrow);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        txtHead.setText(resources.getString(R.string.change_country_text))
        txtApply.setVisibility(View.VISIBLE)
        txtApply.setText(resources.getString(R.string.save))
        txtApply.setTypeface(AppController.getInstance().boldFont)
        txtApply.setTextColor(resources.getColor(R.color.brown_text_color))
        txtHead.typeface = AppController.getInstance().boldFont
        // Sets the initial button styles and both initialLang and strLang from the app's current
        // language, so a freshly opened screen reports no language change.
        if (myApp.isLangArebic) {
                    txtArabic.background = ContextCompat.getDrawable(this, R.drawable.button_lang_selected)
                    txtArabic.setTextColor(ContextCompat.getColor(this, R.color.white))
                    txtEnglish.background = ContextCompat.getDrawable(this, R.drawable.button_lang_unselect_bg)
                    txtEnglish.setTextColor(ContextCompat.getColor(this, R.color.primary_text_color))
                    initialLang = "arabic"
                    strLang = "arabic"

        } else {
                    txtEnglish.background = ContextCompat.getDrawable(this, R.drawable.button_lang_selected)
                    txtEnglish.setTextColor(ContextCompat.getColor(this, R.color.white))
                    txtArabic.background = ContextCompat.getDrawable(this, R.drawable.button_lang_unselect_bg)
                    txtArabic.setTextColor(ContextCompat.getColor(this, R.color.primary_text_color))
                    initialLang = "english"
                    strLang = "english"
                }
        // With no connection, a snackbar is shown and neither tokens nor stores are requested;
        // pull-to-refresh can retry later.
        if (cd != null && cd!!.isConnectingToInternet) {
            // Only a splash launch fetches tokens first; other launches use the tokens already in
            // Global.
            if (getIntent().hasExtra("splash") && getIntent().getBooleanExtra(
                    "splash",
                    false
                )
            ) {
                getToken()
            } else {
                getCountries()
            }

        } else {
            Global.showSnackbar(
                swipe_refresh_layout,
                resources.getString(R.string.noInternet)
            )
        }
        // Refresh shows the spinner for one second, hides it, and then calls getCountries; it
        // never calls getToken. isFromRefresh stays true afterwards, so later loads also skip the
        // overlay.
        swipe_refresh_layout.setOnRefreshListener {
            isFromRefresh = true
            swipe_refresh_layout.setRefreshing(true)
            swipe_refresh_layout.postDelayed(Runnable {
                swipe_refresh_layout.setRefreshing(false)
                if (cd != null && cd!!.isConnectingToInternet) {
                    getCountries()
                } else {
                    Global.showSnackbar(
                        swipe_refresh_layout,
                        resources.getString(R.string.noInternet)
                    )

                }
            }, 1000)
        }
        txtContinue.setOnClickListener {
            finish()
        }
    }

    /**
     * Runs the request on the IO scheduler and handles the result on the main thread, so the
     * handlers can touch views.
     */
    private fun getToken() {
        // The URL is SECONDARY_DOMAIN followed by "get-token".
        val session = RequestInterfaceForIP.Companion.create()
        mCompositeDisposable?.add(
            session.getToken(globalClass!!.SECONDARY_DOMAIN+"get-token")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { s -> handleTokenResponse(s) },
                    { error -> handleTokenError(error) })
        )
    }

    private fun handleTokenResponse(s: GetTokenResponseModel) {

        // Only status 200 stores tokens and loads the store list; any other status shows the
        // no-result panel, as a failed request does.
        if (s.status != null && s.status == 200) {
            // If data or a token field is null, Kotlin's toString on a null value yields the text
            // "null", and that text is what gets stored.
            val magentoToken = s.data?.access_token_mangento.toString()
            val mobToken = s.data?.access_token_mob.toString()

            Global.MAGENTO_TOKEN_HEADER = magentoToken
            // Kept as a query suffix so getCountries can append it straight to its URL, for
            // example DOMAIN + "allstores" + "?token=abc".
            Global.MAGENTO_TOKEN = "?token=" + magentoToken
            // These static fields are set before getCountries runs, because its URL reads
            // MAGENTO_TOKEN.
            Global.MOB_TOKEN = mobToken
            getCountries()
        } else {
            relNoResult?.visibility = View.VISIBLE
            swipe_refresh_layout?.visibility = View.VISIBLE
        }
    }

    /**
     * A failed token request shows the no-result panel and loads no stores.
     */
    private fun handleTokenError(error: Throwable) {
        if (relNoResult != null) {
            relNoResult?.visibility = View.VISIBLE
        }
        if (swipe_refresh_layout != null) {
            swipe_refresh_layout?.visibility = View.VISIBLE
        }
    }

    private fun getCountries() {
        // The full-screen loading overlay appears only for loads not started by pull-to-refresh,
        // since refresh has its own spinner.
        if (!isFromRefresh) {
            if (!this@SelectStoreActivity.isFinishing) {
                loadingView = LoadingView.Builder(this@SelectStoreActivity, false)
                    .setProgressColorResource(R.color.black)
                    .setBackgroundColorRes(R.color.bg_color)
                    .setProgressStyle(LoadingView.ProgressStyle.CYCLIC)
                    .setCustomMargins(0, 0, 0, 0)
                    .attachTo(this@SelectStoreActivity)
                loadingView!!.show()
            }
        }

        val productListService = RequestInterface.create()

        // Same threading as getToken: fetch on IO, handle on the main thread.
        mCompositeDisposable?.add(
            productListService
                .getCountryStores(globalClass!!.DOMAIN + "allstores" + Global.MAGENTO_TOKEN)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { response ->
                        if (!this@SelectStoreActivity.isFinishing) {
                            if (loadingView != null && loadingView != null) {
                                loadingView?.hide()
                            }
                        }
                        // Here the status is compared as the string "200", while the token
                        // response compares an Int.
                        if (response.combination.status.equals("200")) {
                            // A new adapter is built on every successful load, using the app's
                            // current language code to pick English or Arabic names.
                            val mAdapter = SelectStoreAdapter(
                                this@SelectStoreActivity,
                                response.combination.websites as ArrayList<Websites>,
                                myApp.lang
                            )
                            if (rcyCountryList != null) {
                                rcyCountryList?.layoutManager =
                                    LinearLayoutManager(this@SelectStoreActivity)
                            }
                            mAdapter.notifyDataSetChanged()
                            if (rcyCountryList != null) {
                                rcyCountryList?.adapter = mAdapter
                            }
                            if (relNoResult != null) {
                                relNoResult?.visibility = View.GONE
                            }
                            if (swipe_refresh_layout != null) {
                                swipe_refresh_layout?.visibility = View.VISIBLE
                            }

                        } else {
                            // On a non-200 status, the server's message is shown and the no-result
                            // panel is made visible.
                            Snackbar.make(
                                swipe_refresh_layout,
                                response.combination.message,
                                Snackbar.LENGTH_LONG
                            )
                                .setAction("Action", null).show()
                            if (relNoResult != null) {
                                relNoResult?.visibility = View.VISIBLE
                            }
                            if (swipe_refresh_layout != null) {
                                swipe_refresh_layout?.visibility = View.VISIBLE
                            }

                        }
                    },
                    { error ->
                        if (relNoResult != null) {
                            // A network or parse error shows the no-result panel and hides the
                            // overlay if the activity is still alive.
                            relNoResult?.visibility = View.VISIBLE
                        }
                        if (swipe_refresh_layout != null) {
                            swipe_refresh_layout?.visibility = View.VISIBLE
                        }
                        if (!this@SelectStoreActivity.isFinishing) {
                            if (loadingView != null && loadingView != null) {
                                loadingView?.hide()
                            }
                        }
                    }
                )
        )

    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.getItemId()
        when (itemId) {
            // The toolbar's up button closes the screen with the same slide-down animation used
            // for back.
            android.R.id.home -> {
                finish()
                overridePendingTransition(R.anim.nothing, R.anim.bottom_down)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Applied after super.onBackPressed so the closing transition slides the screen down.
        overridePendingTransition(R.anim.nothing, R.anim.bottom_down)
    }

    /**
     * Displays one row per store and writes the tapped row's values into the enclosing activity's
     * selection fields.
     */
    inner class SelectStoreAdapter(
        private val mContext: Context,
        private val storeList: ArrayList<Websites>,
        val language: String
    ) : RecyclerView.Adapter<SelectStoreAdapter.MyViewHolder>() {
        private var screenWidth: Int = 0
        private var screenHeight: Int = 0
        private var productWidth: Int = 0
        private var productheight: Int = 0
        /**
         * Tick views in bind order; the click loop reads entry i as the tick of row i.
         */
        private var arrListImage: java.util.ArrayList<ImageView> =ArrayList()

        override fun getItemCount(): Int {
            return storeList.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val mView =
                LayoutInflater.from(parent.context).inflate(R.layout.lv_select_store, parent, false)
            return MyViewHolder(mView)
        }

        override fun onBindViewHolder(
            holder: MyViewHolder,
            position: Int
        ) {
            val displayMetrics = mContext.resources.displayMetrics
            // Only the exact code "en" shows the English name; any other language code shows
            // name_ar.
            if(language.equals("en")){
                holder.itemView.findViewById<TextView>(R.id.txtCountryName).setText(storeList[position].name)
            }else{
                holder.itemView.findViewById<TextView>(R.id.txtCountryName).setText(storeList[position].name_ar)

            }
            holder.itemView.findViewById<ImageView>(R.id.imgTick).setColorFilter(
                mContext.resources.getColor(R.color.tick_color)
            )
            holder.itemView.findViewById<TextView>(R.id.txtCountryName).typeface = AppController.getInstance().boldFont
            // The row's view id is set to its position, and the click handler compares it with the
            // loop index to find the tapped row.
            holder.itemView.id = position

            // The tick on bind marks the saved store, found by matching the saved "en" store code,
            // not a row tapped earlier in this session.
            if (SharedPreferencesManager.getString(
                    mContext,
                    "en",
                    "en"
                )
                    .equals(storeList.get(position).store_code_en)
            ) {
                holder.itemView.findViewById<ImageView>(R.id.imgTick).visibility = View.VISIBLE
            } else {
                holder.itemView.findViewById<ImageView>(R.id.imgTick).visibility = View.GONE
            }

            // Show the tick only on the tapped row and remember its store
            holder.itemView.setOnClickListener {
                try {
                    val size = storeList.size
                    if (size > 0) {
                        var i = 0
                        // The post-increment makes i run from 1 to size while i-1 indexes the
                        // rows; with size 3 the checks cover rows 0, 1 and 2. Any exception thrown
                        // in the loop is caught and printed, and the ticks after it are left as
                        // they were.
                        while (i++ < size) {
                            if (holder.itemView.id == i-1) {
                                arrListImage[i-1].visibility = View.VISIBLE
                                // Values are taken from the captured position, which matches the
                                // row whose id equalled the index.
                                strStoreCode_En = storeList[position].store_code_en
                                strStoreCode_Ar = storeList[position].store_code_ar
                                strStoreName = storeList[position].name
                                strCurrency = storeList[position].currency_code_en

                            } else {
                                if (holder.itemView.id != i-1) {
                                    arrListImage[i-1].visibility = View.GONE
                                }
                            }
                        }
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            // Appended on every bind, so the list grows each time a row is bound again.
            arrListImage.add(holder.itemView.findViewById<ImageView>(R.id.imgTick))
            // Picks a flag drawable from the store code; a code not listed here leaves the image
            // the layout or a recycled row already had.
            when(storeList[position].code){

                "kuwait" ->  holder.itemView.findViewById<CircleImageView>(R.id.imgFlag)
                    .setImageDrawable(mContext.resources.getDrawable(R.drawable.kuwait))
                "bahrain" ->  holder.itemView.findViewById<CircleImageView>(R.id.imgFlag)
                    .setImageDrawable(mContext.resources.getDrawable(R.drawable.bahrain))
                "ksa" ->  holder.itemView.findViewById<CircleImageView>(R.id.imgFlag)
                    .setImageDrawable(mContext.resources.getDrawable(R.drawable.ksa))
                "uae" -> holder.itemView.findViewById<CircleImageView>(R.id.imgFlag)
                    .setImageDrawable(mContext.resources.getDrawable(R.drawable.uae))
                "base" ->  holder.itemView.findViewById<CircleImageView>(R.id.imgFlag)
                    .setImageDrawable(mContext.resources.getDrawable(R.drawable.international))
                "oman" -> holder.itemView.findViewById<CircleImageView>(R.id.imgFlag)
                    .setImageDrawable(mContext.resources.getDrawable(R.drawable.oman))
                "qatar" ->holder.itemView.findViewById<CircleImageView>(R.id.imgFlag)
                    .setImageDrawable(mContext.resources.getDrawable(R.drawable.qatar))
            }

            screenWidth = displayMetrics.widthPixels
            productWidth = screenWidth
            // Row height is the screen width divided by 1.75; for example, 1080 px gives 617 px.
            productheight = (screenWidth / 1.75).toInt()
            screenHeight = productheight / 2
            val params = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                productheight
            )
            params.addRule(RelativeLayout.CENTER_HORIZONTAL)

        }


        /**
         * Holds no fields; onBindViewHolder finds each child view through itemView.
         */
        inner class MyViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {

        }

    }
}
