/*
 * Runs the product search screen. On open it loads the recent-search rows from the local database
 * on a background task. It also shows popular searches, a row of top products and an
 * auto-scrolling banner carousel, all taken from a model held by AppController. Each edit of the
 * search box sends one Algolia request to two product indexes, then fills a sorted list of
 * category facets and a horizontal row of at most ten products. The fields strQuery, model, helper
 * and the pixel sizes set in onCreate are shared between the activity, its listeners and the inner
 * adapters. The barcode and store buttons go through a permission request whose answer arrives in
 * onRequestPermissionsResult, keyed by the two request codes.
 */
package com.lorbelia.riva.HOME

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.Typeface
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Parcelable
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import coil.imageLoader
import coil.request.ImageRequest
import coil.request.ImageResult

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.algolia.search.saas.AlgoliaException
import com.algolia.search.saas.Client
import com.algolia.search.saas.CompletionHandler
import com.algolia.search.saas.Index
import com.algolia.search.saas.IndexQuery
import com.algolia.search.saas.Query
import com.lorbelia.riva.BarcodeScanner.BarcodeScannerActivity
import com.lorbelia.riva.Category.Algolia.Editorials.EditorialsActivity
import com.lorbelia.riva.HOME.Algolia.SearchResultsJsonParser
import com.lorbelia.riva.HOME.Model.CategoriesList
import com.lorbelia.riva.HOME.Model.CollectionListItemModel
import com.lorbelia.riva.HOME.Model.PopularBanner
import com.lorbelia.riva.HOME.Model.PopularSearches
import com.lorbelia.riva.HOME.Model.PopularTopScroll
import com.lorbelia.riva.HOME.Model.RecentSearchModel
import com.lorbelia.riva.HOME.Model.SearchBannerModel
import com.lorbelia.riva.HOME.Model.SearchList
import com.lorbelia.riva.ProductDetail.ProductDetailActivity
import com.lorbelia.riva.ProductListing.ProductListingActivity
import com.lorbelia.riva.R
import com.lorbelia.riva.Stores.StoreListingActivity
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.GPSTracker
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.Helper
import com.lorbelia.riva.Util.NetworkUtil
import com.lorbelia.riva.Util.SharedPreferencesManager
import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsLogger
import com.gmail.samehadar.iosdialog.CamomileSpinner
import com.gmail.samehadar.iosdialog.utils.DialogUtils
import com.google.firebase.analytics.FirebaseAnalytics
import com.huawei.hms.analytics.HiAnalytics
import com.huawei.hms.api.HuaweiApiAvailability
import com.instabug.library.internal.device.InstabugDeviceProperties

import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.BranchEvent

import java.io.Serializable
import java.util.Collections
import java.util.Locale

import kotlinx.android.synthetic.main.image_view.view.*
import kotlinx.android.synthetic.main.item_category.view.*
import kotlinx.android.synthetic.main.item_popular_search.view.*
import kotlinx.android.synthetic.main.item_search.view.relText
import kotlinx.android.synthetic.main.search_activity.*

import org.json.JSONObject

class SearchActivity : BaseActivity() {
    /**
     * Created only in getLocation, after the location permission is granted; nothing else in this
     * class reads it.
     */
    var gps: GPSTracker? = null
    /**
     * Written by onTextChanged with the number of characters the latest edit inserted, not with
     * the total text length.
     */
    private var searchLength: Int = 0
    private var typeNormal: Typeface? = null
    private var typeMedium: Typeface? = null
    /**
     * Typefaces are copied from AppController in onCreate and read by the inner adapters when they
     * bind. typeMedium and typeSemibold both hold the semiBold font.
     */
    private var typeBold: Typeface? = null
    private var typeSemibold: Typeface? = null
    /**
     * Mirrors the current text of edtSearch and is rewritten by both text-watcher callbacks. The
     * See All button and CategoryAdapter clicks read it when clicked, so they send whatever is in
     * the box at that moment.
     */
    private var strQuery = ""
    private val resultsParser = SearchResultsJsonParser()
    /**
     * Created again in getAllProducts, in onCreate and by the clear-recent click. SearchAdpater
     * dereferences it with !! when a product is tapped, so it must be set before any search result
     * can be clicked.
     */
    private var helper: Helper? = null
    /**
     * Set once in onCreate and used as the cell size by SearchAdpater and TopProductAdapter. Both
     * stay 0 if an adapter binds before onCreate has run.
     */
    private var productWidth: Int = 0
    private var productheight: Int = 0
    /**
     * Pixel size the banner images are decoded at. When onCreate leaves these at 0,
     * ImagePagerAdapter fills them from dimension resources.
     */
    private var viewPgWidth: Double = 0.toDouble()
    private var viewPgHeight: Double = 0.toDouble()
    private var screenWidth: Int = 0
    /**
     * When called, this clears the search box and hides the clear icon. The assignment is in
     * onCreate.
     */
    private var listener: OnItemClickListener? = null
    /**
     * Filled on the AsyncTask worker thread by getAllProducts and read on the main thread in
     * onPostExecute, which runs after the worker finishes.
     */
    private var arrListRecentSearch = ArrayList<RecentSearchModel>()
    /**
     * Pixel values read from dimension resources in onCreate and used as padding and margins by
     * the product cells.
     */
    private var margin5: Int =0
    private var margin7: Int =0
    private var margin10: Int =0
    private var query: Query? = null
    /**
     * Built in onCreate after all listeners are attached, and used with !! by algolia_Search.
     */
    private var client: Client? = null
    private var index: Index? = null
    /**
     * Both request codes route the permission answer to the matching branch of
     * onRequestPermissionsResult. They are only labels and carry no other meaning.
     */
    val MY_PERMISSIONS_REQUEST_CAMERA = 2
    val MY_PERMISSIONS_REQUEST_LOCATION = 99

    /**
     * Copied from AppController.tempSearchModel when it is set. While it is null, the
     * popular-search list, top row and banner carousel all stay hidden.
     */
    private var model: SearchBannerModel? = null

    interface OnItemClickListener {
        fun onItemClick()
    }

    /**
     * Rebuilds arrListRecentSearch from helper.getRecentSearch(). Columns are read by position: 0
     * entity_id, 1 id, 2 name and 3 image URL. Rows are appended in cursor order. Any exception,
     * including a null cursor hitting the !!, is swallowed and leaves whatever rows were already
     * added. It runs on the AsyncTask worker thread.
     */
    fun getAllProducts() {
        try {
            // A new list on every call, so calling this twice does not duplicate rows.
            arrListRecentSearch = java.util.ArrayList()
            helper = Helper(this)
            val cur: Cursor? = helper!!.getRecentSearch()
            cur!!.moveToFirst()
            if (cur.moveToFirst()) {
                do {
                    // getString is positional, so these indexes must match the column order of the
                    // query inside Helper.
                    val entity_id: String = cur.getString(0)
                    val id: String = cur.getString(1)
                    val name: String = cur.getString(2)
                    val imageURL: String = cur.getString(3)
                    val RecentModel = RecentSearchModel(entity_id, id, name, imageURL)
                    arrListRecentSearch.add(RecentModel)
                } while (cur.moveToNext())
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Sets up the whole screen in a fixed order. It computes the pixel sizes the adapters need,
     * loads the model, starts the recent-search load and fills the popular sections. Then it wires
     * the search box, the keyboard action and the buttons, builds the Algolia client and finally
     * the banner carousel.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.search_activity)
        screenWidth = resources.displayMetrics.widthPixels
        // Integer scale step per 320 px of screen width. For example, 1080 px gives 3, so the
        // banner is 900 by 450 px. Screens narrower than 320 px give 0, which ImagePagerAdapter
        // replaces with its fallback.
        val margin: Int = (screenWidth / 320)
        viewPgWidth = (300 * margin).toDouble()
        viewPgHeight = (150 * margin).toDouble()
        // Each product cell is half the screen wide and taller than wide. For example, 1080 px
        // gives 540 wide and 540 / 0.687 = 786 px high after truncation.
        productWidth = (screenWidth / 2).toInt()
        productheight = (productWidth.toDouble() / 0.687).toInt()
        // getDimension returns pixels as a float, and toInt truncates it.
        margin5 = resources.getDimension(R.dimen.five_dp).toInt()
        margin7 = resources.getDimension(R.dimen.seven_dp).toInt()
        margin10 =  resources.getDimension(R.dimen.ten_dp).toInt()
        typeMedium = AppController.getInstance().semiBold
        typeNormal = AppController.getInstance().normalFont
        typeSemibold = AppController.getInstance().semiBold
        typeBold = AppController.getInstance().boldFont
        helper = Helper(this)
        // Any failure while reading the shared model is printed and leaves model null, which hides
        // the popular sections below.
        try {
            if (AppController.getInstance().tempSearchModel != null)
                model = AppController.getInstance().tempSearchModel
        } catch (e: Exception) {
            e.printStackTrace()
        }
        txtClearRecent.typeface = AppController.getInstance().boldFont
        txtRecentSearch.typeface = AppController.getInstance().boldFont
        txtPopular.typeface = AppController.getInstance().boldFont

        txtCancel.typeface = AppController.getInstance().boldFont
        txtContinue.typeface = AppController.getInstance().semiBold
        txtNote.typeface = AppController.getInstance().normalFont
        txtStores.typeface = AppController.getInstance().boldFont
        txtResultProductTop.typeface = AppController.getInstance().boldFont
        txtResultProduct.typeface = AppController.getInstance().boldFont
        txtSeeAll.typeface = AppController.getInstance().boldFont
        txtResultCatrgory.typeface = AppController.getInstance().boldFont
        // OR-ing the underline flag keeps the existing paint flags.
        txtSeeAll.paintFlags = txtSeeAll.paintFlags or Paint.UNDERLINE_TEXT_FLAG


        // Opens the scanner at once if the camera permission is held; otherwise it asks for it,
        // and the answer is handled in onRequestPermissionsResult.
        imgBarcode.setOnClickListener {
            checkCameraPermission()
        }

        listener = object : OnItemClickListener {
            override fun onItemClick() {
                imgClear.visibility = View.GONE
                edtSearch.setText("")
            }
        }

        // Reads the database off the main thread. The recent list becomes visible in
        // onPostExecute.
        asyncRecentSearch().execute()

        // Shown only for a non-empty list. relNoResult is set here and set again by the
        // popular-search block below, so that block decides the final state. For example, top
        // products present but no popular searches leaves relNoResult visible.
        if (model?.popular_top_scroll != null && model!!.popular_top_scroll!!.size > 0) {
            lnrTop.visibility = View.VISIBLE
            relNoResult.visibility = View.GONE
            val adapter = TopProductAdapter(model!!.popular_top_scroll!!, this)
            val gridLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            rcyTop.itemAnimator = DefaultItemAnimator()
            rcyTop.layoutManager = gridLayoutManager
            rcyTop.adapter = adapter
        }else{
            lnrTop.visibility = View.GONE
            relNoResult.visibility = View.VISIBLE
        }

        // One-column grid, so it lays out like a vertical list.
        if (model?.popular_searches != null && model!!.popular_searches!!.size > 0) {
            txtPopular.visibility = View.VISIBLE
            rcyPopularSearch.visibility = View.VISIBLE
            relNoResult.visibility = View.GONE
            val adapter = PopularSearchAdapter(model!!.popular_searches!!, this)
            val gridLayoutManager = GridLayoutManager(this, 1)
            rcyPopularSearch.itemAnimator = DefaultItemAnimator()
            rcyPopularSearch.layoutManager = gridLayoutManager
            rcyPopularSearch.adapter = adapter
        }else{
            txtPopular.visibility = View.GONE
            relNoResult.visibility = View.VISIBLE
            rcyPopularSearch.visibility = View.GONE
        }


        // Deletes every row of the recentSearch table and hides the section. The adapter's
        // in-memory list stays as it was until the activity is created again.
        txtClearRecent.setOnClickListener {
            helper = Helper(this@SearchActivity)
            helper!!.deleteAll("recentSearch")
            lnrRecent.visibility = View.GONE

        }
        txtContinue.setOnClickListener {
            finish()
        }
        // setText("") fires the text watcher's empty-text path first. The lines after it then hide
        // the progress bar and result sections and close the keyboard.
        imgClear.setOnClickListener {
            edtSearch.setText("")
            progressBar.visibility = View.GONE
            rcySearch.visibility = View.GONE
            lnrSearch.visibility = View.GONE
            lnrCategory.visibility = View.GONE
            hideKeyboard()
        }
        lnrStores.setOnClickListener {
            checkLocationPermission()
        }
        // Opens the full listing for the text currently in the box, marked with from_search.
        txtSeeAll.setOnClickListener {
            val intent = Intent(this, ProductListingActivity::class.java)
            intent.putExtra("from_search", "1")
            intent.putExtra("name", strQuery)
            startActivity(intent)
        }

        edtSearch.typeface = AppController.getInstance().normalFont
        // For each edit, onTextChanged runs before afterTextChanged. The first sends the request
        // and the second shows the result containers at once, before any response arrives. When
        // the response comes back, the handler in algolia_Search hides them again if it found
        // nothing.
        edtSearch.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                searchLength = count
                strQuery = s.toString()
                // Empty text: the results adapter is dropped and the stores entry comes back.
                if (strQuery.length <= 0) {
                    rcySearch.adapter = null
                    lnrStores.visibility = View.VISIBLE
                    imgClear.visibility = View.GONE
                    rcySearch.visibility = View.GONE
                    lnrSearch.visibility = View.GONE
                    lnrCategory.visibility = View.GONE
                    if (rcyPopularSearch.visibility == View.GONE){
                        // relNoResult is shown only when popular searches are hidden and the model
                        // has a non-null but empty banner list. A null model or null banner list
                        // hides it.
                        if (model != null && model!!.popular_banners != null && (model!!.popular_banners?.size ?: 0) == 0)
                            relNoResult.visibility = View.VISIBLE
                        else
                            relNoResult.visibility = View.GONE
                    }
                } else {
                    strQuery = s.toString()
                    // Any non-zero connectivity status counts as online. When offline no request
                    // is sent, and old results remain set on rcySearch.
                    val isNetworkAvailable = NetworkUtil.getConnectivityStatus(this@SearchActivity) != 0
                    if (isNetworkAvailable) {
                        progressBar.visibility = View.VISIBLE
                        // One request per keystroke. Typing "bag" sends "b", "ba" and "bag"; the
                        // handler drops any response whose query no longer matches the box.
                        algolia_Search(strQuery)
                        imgClear.visibility = View.VISIBLE
                    } else {
                        progressBar.visibility = View.GONE
                    }


                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            // Runs after every edit. Non-empty text shows the result and category containers,
            // hides the stores entry and the no-result view, and sets up the state the Algolia
            // handler will fill or hide.
            override fun afterTextChanged(s: Editable) {
                strQuery = s.toString()
                if (strQuery.length > 0) {

                    imgClear.visibility = View.VISIBLE
                    rcySearch.visibility = View.VISIBLE
                    lnrSearch.visibility = View.VISIBLE
                    lnrCategory.visibility = View.VISIBLE
                    lnrStores.visibility = View.GONE
                    relNoResult.visibility = View.GONE
                } else {
                    progressBar.visibility = View.GONE
                    imgClear.visibility = View.GONE
                    rcySearch.visibility = View.GONE
                    lnrSearch.visibility = View.GONE
                    lnrCategory.visibility = View.GONE
                    // Same relNoResult rule as in onTextChanged.
                    if (rcyPopularSearch.visibility == View.GONE){
                        if (model != null && model!!.popular_banners != null && (model!!.popular_banners?.size ?: 0) == 0)
                            relNoResult.visibility = View.VISIBLE
                        else
                            relNoResult.visibility = View.GONE
                    }
                    lnrStores.visibility = View.VISIBLE
                }
            }
        })

        // Handles only the keyboard's search action, and returns true to consume it. Other actions
        // return false and fall through to the default handling. On search it logs to Facebook
        // with value 1.0, then to HiAnalytics or Firebase, then opens the product listing for the
        // typed text.
        edtSearch.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Firebase gets the currency stored in preferences, defaulting to "KWD". Facebook
                // gets the ISO code from AppController, so the two can differ.
                val currency: String =
                    SharedPreferencesManager.getString(this@SearchActivity, "currency", "KWD")
                val cur: String = AppController.getInstance().getISOCode3()
                val bundle1 = Bundle()
                val logger: AppEventsLogger =
                    AppEventsLogger.newLogger(this@SearchActivity)
                bundle1.putString(AppEventsConstants.EVENT_PARAM_SUCCESS, "1")
                bundle1.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, cur)
                bundle1.putString(
                    AppEventsConstants.EVENT_PARAM_SEARCH_STRING,
                    v.text.toString()
                )
                logger.logEvent(AppEventsConstants.EVENT_NAME_SEARCHED, 1.0, bundle1)
                // Only the HiAnalytics or Firebase logging is inside this try. A failure there is
                // printed, and the listing still opens; the Facebook call above is outside it.
                try {
                    // When the availability check returns 0 the event goes to HiAnalytics; any
                    // other result sends it to Firebase.
                    if (HuaweiApiAvailability.getInstance()
                            .isHuaweiMobileServicesAvailable(this@SearchActivity) == 0) {
                        val mInstance = HiAnalytics.getInstance(this@SearchActivity)
                        val params = Bundle()
                        // The backslash only escapes the dollar sign in a Kotlin string, so the
                        // key begins with a literal $.
                        params.putString("\$SearchKeywords", v.text.toString())
                        params.putString("\$StoreName", AppController.getInstance().storeName)
                        mInstance.onEvent("\$Search", params)
                    } else {

                        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(this@SearchActivity)
                        val bundle = Bundle()
                        bundle.putString(
                            FirebaseAnalytics.Param.CURRENCY,
                            currency
                        )
                        bundle.putString(
                            FirebaseAnalytics.Param.SEARCH_TERM,
                            v.text.toString()
                        )
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Search")
                        bundle.putString(FirebaseAnalytics.Param.QUANTITY, "1.0")
                        mFirebaseAnalytics.logEvent(
                            FirebaseAnalytics.Event.VIEW_SEARCH_RESULTS,
                            bundle
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val intent = Intent(this, ProductListingActivity::class.java)
                intent.putExtra("from_search", "1")
                intent.putExtra("name", v.text.toString())
                startActivity(intent)
                return@setOnEditorActionListener true
            } else {
                return@setOnEditorActionListener false
            }
        }

        txtCancel.setOnClickListener {
            finish()
        }

        // The Algolia app id and search key come from string resources. The client is made once
        // and reused by every search.
        val applicationId = resources.getString(R.string.algolia_app_id_Live)
        val apiKey = resources.getString(R.string.algolia_api_key_Live)

        client = Client(applicationId, apiKey)

        // Built only for a non-empty banner list. The pager cycles and scrolls itself every 5000
        // ms, and the indicator shows at most 7 dots for all pages.
        if (model != null && model!!.popular_banners != null && (model!!.popular_banners?.size ?: 0) > 0) {
            relImage.visibility = View.VISIBLE
            val cornerRadius = resources.getDimension(R.dimen.twenty_dp)
            popular_pager.adapter = ImagePagerAdapter(model?.popular_banners!!)
            popular_pager.setCurrentItem(0)
            viewPagerIndicator.setNoOfPages(model!!.popular_banners?.size ?: 0)
            viewPagerIndicator.setVisibleDotCounts(7)
            viewPagerIndicator.onPageChange(0)
            popular_pager.setCycle(true)
            popular_pager.startAutoScroll(5000)
            popular_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                // Clamps any position past the last page to the last dot. For example, with 3
                // pages, position 4 lights dot 2.
                override fun onPageSelected(position: Int) {
                    if (position > viewPagerIndicator.getNoOfPages() - 1) {
                        viewPagerIndicator.onPageChange(viewPagerIndicator.getNoOfPages() - 1)
                    } else
                        viewPagerIndicator.onPageChange(position)
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })
        }else{
            relImage.visibility = View.GONE
        }
    }

    /**
     * Records the query through Global.searchInsider, then sends one Query to two product indexes
     * named from the English and Arabic store codes. Facets "*" asks for counts on every facet.
     * Strategy NONE runs both queries, and the response's results array holds one entry per index
     * in that order.
     */
    private fun algolia_Search(strQuery: String) {
        Global.searchInsider(strQuery)
        query = Query()
        query!!.setFacets("*")
        query!!.setQuery(strQuery)

        val indexQueries = ArrayList<IndexQuery>()
        val replacename = "magento_" + AppController.getInstance().getStoreCodeEng() + "_products"
        // The same Query object serves both indexes, so both get identical text and facet
        // settings.
        indexQueries.add(IndexQuery(replacename, query!!))

        val arabicReplaceName =
            "magento_" + AppController.getInstance().getStoreCodeAr() + "_products"
        indexQueries.add(IndexQuery(arabicReplaceName, query!!))

        val strategy = Client.MultipleQueriesStrategy.NONE
        client!!.multipleQueriesAsync(
            indexQueries,
            strategy,
            object : CompletionHandler {
                // Every keystroke sends its own request, and a response redraws the lists only
                // while its query still matches the text in the box. This handler touches views
                // directly, so it relies on being delivered on the main thread.
                override fun requestCompleted(jsonObject: JSONObject?, e: AlgoliaException?) {
                    if (strQuery != edtSearch.text.toString()) return
                    try {
                        if (jsonObject != null) {
                            // The parser turns the whole response into the product list.
                            // Categories are read separately from the raw JSON below.
                            val results = resultsParser.parseResults(jsonObject)
                            progressBar.visibility = View.GONE
                            // Restores focus to the box after each accepted response so typing can
                            // continue.
                            edtSearch.isFocusableInTouchMode = true
                            edtSearch.isFocusable = true
                            edtSearch.requestFocus()
                            var arrListCat: ArrayList<CategoriesList> = ArrayList<CategoriesList>()
                            var count: Int = jsonObject.getJSONArray("results").length()
                            // Collect the top-level category facets of every index result
                            for (i in 0..count - 1) {
                                val Json = jsonObject.getJSONArray("results").getJSONObject(i)
                                // If a result has no facets object, facets is null and the next
                                // call throws. The catch at the end then skips the rest of this
                                // redraw.
                                val facets = Json.optJSONObject("facets")
                                if (facets.has("categories.level0")) {
                                    val subCatJson = facets.getJSONObject("categories.level0")
                                    var keysNames: Iterator<*> = subCatJson.keys()
                                    while (keysNames.hasNext()) {
                                        val catName = keysNames.next() as String
                                        // The value is the facet filter
                                        // "categories.level0:<name>", and subCatJson gives the hit
                                        // count as a string. A category found in both indexes is
                                        // added twice, once per index.
                                        var s = "categories.level0" + ":" + catName
                                        var value = subCatJson.getString(catName)
                                        val CatModel = CategoriesList(catName, s, value)
                                        arrListCat.add(CatModel)
                                    }
                                }

                            }

                            if (arrListCat.size > 0) {
                                // Sorted case-insensitively in place before binding.
                                arrListCat = getAlphabeticalCat(arrListCat)
                                val adapterCat = CategoryAdapter(arrListCat, this@SearchActivity)
                                val gridLayoutManagerCat = GridLayoutManager(this@SearchActivity, 1)
                                rcyCategories.itemAnimator = DefaultItemAnimator()
                                rcyCategories.layoutManager = gridLayoutManagerCat
                                rcyCategories.adapter = adapterCat
                                lnrCategory.visibility = View.VISIBLE
                            }else
                                lnrCategory.visibility = View.GONE

                            // The product row is shown only when the parser returns at least one
                            // entry and the query sent is non-empty. strQuery here is the
                            // parameter captured for this request, not the field.
                            if (results != null && results.size > 0 && strQuery.length > 0) {
                                rcySearch.visibility = View.VISIBLE
                                lnrSearch.visibility = View.VISIBLE
                                lnrCategory.visibility = View.VISIBLE
                                imgClear.visibility = View.VISIBLE
                                relNoResult.visibility = View.GONE
                                lnrStores.visibility = View.GONE
                                val adpter: RecyclerView.Adapter<*> =
                                    SearchAdpater(results, this@SearchActivity, strQuery)
                                val gridLayoutManager = LinearLayoutManager(
                                    this@SearchActivity,
                                    LinearLayoutManager.HORIZONTAL,
                                    false
                                )
                                rcySearch.itemAnimator = DefaultItemAnimator()
                                rcySearch.layoutManager = gridLayoutManager
                                rcySearch.adapter = adpter
                            } else {
                                // The no-result view appears only if both the popular list and the
                                // stores entry are hidden. afterTextChanged hides stores for
                                // non-empty text, so in practice the popular list decides.
                                if (rcyPopularSearch.visibility == View.GONE && lnrStores.visibility == View.GONE)
                                    relNoResult.visibility = View.VISIBLE
                                rcySearch.visibility = View.GONE
                                lnrSearch.visibility = View.GONE
                                lnrCategory.visibility = View.GONE
                                imgClear.visibility = View.GONE
                            }

                        } else {
                            // A null body, as on a request error, only hides the result sections.
                            rcySearch.visibility = View.GONE
                            lnrSearch.visibility = View.GONE
                            lnrCategory.visibility = View.GONE
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
    }

    /**
     * Sorts the given list in place and returns that same list. Names are lower-cased with the
     * default locale before comparing. The sort is stable, so names that differ only in case keep
     * their order. For example, "bags" and "Abaya" become "Abaya" then "bags".
     */
    fun getAlphabeticalCat(arrList : ArrayList<CategoriesList>): ArrayList<CategoriesList>{
        arrList.sortWith(Comparator{obj1, obj2 -> obj1.category_name.toLowerCase(Locale.getDefault()).compareTo(obj2.category_name.toLowerCase(Locale.getDefault()))} )
        return arrList;
    }

    fun hideKeyboard() {
        // Check if no view has focus:
        val view = currentFocus ?: View(this)
        // With no focused view, the fallback View is not attached and has no window token.
        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Returns true and opens the store list when coarse location is granted. Otherwise it requests
     * the permission under MY_PERMISSIONS_REQUEST_LOCATION and returns false. Both branches of the
     * rationale check make the same request, and the outcome is handled in
     * onRequestPermissionsResult.
     */
    fun checkLocationPermission(): Boolean {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                ActivityCompat.requestPermissions(this, arrayOf<String>(Manifest.permission.ACCESS_COARSE_LOCATION), MY_PERMISSIONS_REQUEST_LOCATION)
            } else {
                ActivityCompat.requestPermissions(this, arrayOf<String>(Manifest.permission.ACCESS_COARSE_LOCATION), MY_PERMISSIONS_REQUEST_LOCATION)
            }
            return false
        } else {
                val intent = Intent(this, StoreListingActivity::class.java)
                startActivity(intent);
            return true
        }
    }

    /**
     * Returns true and opens the scanner when the camera permission is granted. Otherwise it
     * requests it with the activity's own requestPermissions under MY_PERMISSIONS_REQUEST_CAMERA
     * and returns false; both rationale branches make the same request.
     */
    fun checkCameraPermission(): Boolean {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                requestPermissions(arrayOf<String>(Manifest.permission.CAMERA), MY_PERMISSIONS_REQUEST_CAMERA)
            } else {
                requestPermissions(arrayOf<String>(Manifest.permission.CAMERA), MY_PERMISSIONS_REQUEST_CAMERA)
            }
            return false
        } else {
            getCamera()
            return true
        }
    }

    /**
     * Camera granted opens the scanner. Camera denied, with Android reporting that no rationale
     * should be shown, opens a dialog offering the app settings; this is the state after the user
     * chose not to be asked again. Location granted calls getLocation, which opens the store list
     * only if GPSTracker can get a location. Location denied opens the store list anyway.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // An empty grantResults, as when the request is cancelled, goes to the denial branch.
            MY_PERMISSIONS_REQUEST_CAMERA -> if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getCamera()

            } else {
                if (permissions.size > 0) {
                    val showRationale = shouldShowRequestPermissionRationale(permissions[0])
                    if (!showRationale) {
                        val builder = AlertDialog.Builder(this)
                        builder.setMessage("Please allow camera permission for RIVA from setting page to scan barcode.")
                            .setCancelable(false)
                            .setNegativeButton("Ok"
                            ) { dialog, id ->
                                dialog.dismiss()
                            }
                            .setPositiveButton("Settings") { dialog, id ->
                                    //Open Settings page
                                    try {
                                        // Opens this app's system details page, using the package
                                        // name from InstabugDeviceProperties. NEW_TASK lets it
                                        // start as its own task, and any failure is printed.
                                        val i = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", InstabugDeviceProperties.getPackageName(this@SearchActivity), null))
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        this@SearchActivity.startActivity(i);
                                    }catch (e : Exception){
                                        e.printStackTrace();
                                    }
                                dialog.dismiss()
                            }
                        var alertDialog = builder.create()
                        // The dialog buttons and message view exist only after show(), so their
                        // typefaces are set afterwards.
                        alertDialog.show()
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(AppController.getInstance().normalFont);
                        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(AppController.getInstance().normalFont)
                        val textView = alertDialog.findViewById<View>(android.R.id.message) as TextView
                        textView.typeface = AppController.getInstance().normalFont;

                    }else {
                        if (permissions.get(0).equals(Manifest.permission.CAMERA)) {

                        }
                    }
                }
            }

            MY_PERMISSIONS_REQUEST_LOCATION -> if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // Checks the permission again before calling getLocation.
                if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) ==  PackageManager.PERMISSION_GRANTED)
                    getLocation()
            } else {
                val intent = Intent(this, StoreListingActivity::class.java)
                startActivity(intent);

            }
        }
    }

    private fun getCamera(){
        val cameraIntent = Intent(this,BarcodeScannerActivity::class.java)
        startActivity(cameraIntent)
    }

    /**
     * Opens the store list only when the tracker reports that a location can be obtained.
     * Otherwise nothing happens. The network country code is read first.
     */
    private fun getLocation() {
        gps = GPSTracker(this)
        if(gps!!.canGetLocation()) {
            val manager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val countryCodeValue: String = manager.getNetworkCountryIso()
            val intent = Intent(this, StoreListingActivity::class.java)
            startActivity(intent);
        }
    }

    /**
     * Runs getAllProducts on the worker thread. onPostExecute then runs on the main thread and
     * binds the result.
     */
    protected inner class asyncRecentSearch : AsyncTask<Void, Void, String>() {

        override fun onPreExecute() {}

        override fun doInBackground(vararg voids: Void): String {

            getAllProducts()
            return ""

        }

        override fun onPostExecute(doc: String) {

            if (arrListRecentSearch.size > 0) {
                // Reversed so that the last row the cursor returned is shown first.
                Collections.reverse(arrListRecentSearch)
                val adapter = RecentSearchAdapter(arrListRecentSearch, this@SearchActivity)
                val gridLayoutManager = LinearLayoutManager(this@SearchActivity, LinearLayoutManager.VERTICAL, false)
                rcyRecentSearch.itemAnimator = DefaultItemAnimator()
                rcyRecentSearch.layoutManager = gridLayoutManager
                rcyRecentSearch.adapter = adapter
                lnrRecent.visibility = View.VISIBLE
            }else{
                lnrRecent.visibility = View.GONE
            }

        }
    }

    /**
     * A nested class, not inner, so it cannot reach activity fields and works only through the
     * passed context. A row of type "C" opens the product listing with a collection model. Type
     * "P" opens the product detail. Any other type does nothing when tapped.
     */
    class PopularSearchAdapter(
        val searchList: ArrayList<PopularSearches>, private val context: Context?)
        : RecyclerView.Adapter<PopularSearchAdapter.MyViewHolder>() {

        private val globalClass: Global

        init {
            // Throws at construction if context is null, because of the !!.
            this.globalClass = Global(context!!)
        }

        class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_popular_search, parent, false)

            return MyViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

            val PopularSearch = searchList[position]

            holder.itemView.txtName.text = PopularSearch.name
            holder.itemView.txtName.typeface = AppController.getInstance().normalFont
            holder.itemView.imgNext.visibility = View.VISIBLE
            holder.itemView.imgProduct.visibility = View.GONE
            // The last row hides its divider. The else branch restores the divider on recycled
            // views.
            if(position == searchList.size - 1){
                holder.itemView.divider.visibility = View.GONE
            } else {
                holder.itemView.divider.visibility = View.VISIBLE
            }

            holder.itemView.relMain.setOnClickListener {

                if (PopularSearch.type == "C") {
                    // Positional constructor arguments. type_id, path and lvl fill more than one
                    // slot, and the remaining slots are blanks, zeros and empty lists.
                    val model = CollectionListItemModel(
                        "", "", "", PopularSearch.type_id.toString(),
                        PopularSearch.name, "", PopularSearch.type_id.toString(),
                        PopularSearch.path, PopularSearch.lvl, "0", "", "", "", "",
                        "", "", PopularSearch.name,PopularSearch.type_id,PopularSearch.path,PopularSearch.lvl,
                        0,0,"", ArrayList(),0,"", ArrayList(),0, ArrayList(),0, ArrayList(),0
                    )
                    val intent = Intent(context, ProductListingActivity::class.java)
                    intent.putExtra("banner_height", 0)
                    intent.putExtra("model", model as Serializable)
                    context!!.startActivity(intent)
                }
                else if (PopularSearch.type == "P") {
                    val intent = Intent(context, ProductDetailActivity::class.java)
                    intent.putExtra("id", PopularSearch.type_id.toString())
                    intent.putExtra("cat_id", "-1")
                    intent.putExtra("name", PopularSearch.name)
                    context!!.startActivity(intent)
                }
            }

        }

        override fun getItemCount(): Int {
            return searchList.size
        }
    }

    /**
     * An inner class so the click can read the activity's strQuery. Each row shows the facet name
     * and its hit count, and a tap opens the listing for that category facet together with the
     * current search text.
     */
    inner class CategoryAdapter(
            val catList: ArrayList<CategoriesList>, private val context: Context?)
        : RecyclerView.Adapter<CategoryAdapter.MyViewHolder>() {

        private val globalClass: Global

        init {
            this.globalClass = Global(context!!)
        }

        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_category, parent, false)

            return MyViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

            val category = catList[position]
            holder.itemView.txtCategoryName.text = category.category_name
            holder.itemView.txtCategoryName.typeface = AppController.getInstance().normalFont
            holder.itemView.txtCategoryCount.typeface = AppController.getInstance().normalFont
            // results_count is the facet count string from the response, followed by the localised
            // "items" label.
            holder.itemView.txtCategoryCount.text = category.results_count + " " + context!!.resources.getString(R.string.count_items)

            if (position == catList.size - 1) {
                holder.itemView.lnrDivider.visibility = View.GONE
            } else {
                holder.itemView.lnrDivider.visibility = View.VISIBLE
            }

            holder.itemView.relMainCategory.setOnClickListener {

                // The label field, which holds the "categories.level0:<name>" filter, goes into
                // the path-like slot next to the name. The rest are blanks and zeros.
                var model = CollectionListItemModel(
                    "", "", "", "", category.category_name, "",
                    "", category.category_name, category.label, "0", "", "", "", "", "", "", category.category_name,0,"",
                    "",0,0,"", ArrayList(),0,"", ArrayList(),0, ArrayList(),0, ArrayList(),0
                )
                val intent = Intent(context, ProductListingActivity::class.java)
                intent.putExtra("banner_height", 0)
                intent.putExtra("model", model as Serializable)
                // from_search_cat together with name tells the listing to combine the category
                // with the search text.
                intent.putExtra("from_search_cat", true)
                intent.putExtra("name", strQuery)
                context!!.startActivity(intent)

            }

        }

        override fun getItemCount(): Int {
            return catList.size
        }
    }

    /**
     * Binds one Algolia product per cell: image, title, final price, struck-through regular price
     * and discount. strSearchString is the query that produced this list and is the one used when
     * logging clicks. A final price at or below AppController's amazing-price threshold is
     * coloured with the final_price colour.
     */
    private inner class SearchAdpater(
        val searchList: ArrayList<SearchList>, private val context: Context?,
        private var strSearchString: String)
        : RecyclerView.Adapter<SearchAdpater.MyViewHolder>() {


        private val globalClass: Global
        private var amazingPrice: Double
        var colorFinalPrice: Int = 0
        var colrAmazingPrice: Int = 0
        var colorRegularPrice: Int = 0

        init {
            this.globalClass = Global(context!!)
            this.amazingPrice = AppController.getInstance().getAmazingPrice()

            colorFinalPrice = context.getResources().getColor(R.color.brown_text_color)
            colorRegularPrice = context.getResources().getColor(R.color.regular_price)
            colrAmazingPrice = context.getResources().getColor(R.color.final_price)
        }

        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val imgProduct: ImageView = itemView.findViewById(R.id.imgProduct)
            val txtProductName: TextView = itemView.findViewById(R.id.txtProductName)
            val txtSold: TextView = itemView.findViewById(R.id.txtSold)
            val txtProductPrice: TextView = itemView.findViewById(R.id.txtProductPrice)
            val txtRegularPrice: TextView = itemView.findViewById(R.id.txtRegularPrice)
            val relMain: RelativeLayout = itemView.findViewById(R.id.linMainLayout)
            val relImage: RelativeLayout = itemView.findViewById(R.id.relImage)
            val rltMain: RelativeLayout = itemView.findViewById(R.id.rltmain)
            val relText: RelativeLayout = itemView.findViewById(R.id.relText)
            val relloading: ProgressBar = itemView.findViewById(R.id.progress)
            val txtDiscounts: TextView = itemView.findViewById(R.id.txtDiscounts)
            val relSold: RelativeLayout = itemView.findViewById(R.id.relSold)
            val spinProgress: CamomileSpinner = itemView.findViewById(R.id.spin)
            val txtSale: TextView = itemView.findViewById(R.id.txtSale)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_search, parent, false)
            return MyViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val pData: SearchList = searchList[position]

            holder.spinProgress.start()
            // The loading spinner is restarted on every bind, and the progress view is hidden by
            // the image listener.
            holder.spinProgress.recreateWithParams(context, DialogUtils.getColor(context, R.color.black), 120, true)
            // New params objects on each bind, sized from the widths computed in onCreate.
            var layoutParams = RelativeLayout.LayoutParams(productWidth, productheight)
            val linParamsRltMain = RelativeLayout.LayoutParams(productWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
            if (context != null) {

                val item = pData.image_url
                val url: String
                // A null or empty image URL falls back to Global.strNoImage.
                if (item != null && item != "")
                    url = item
                else
                    url = Global.strNoImage
                val imageLoader = holder.imgProduct.context.imageLoader
                val builder = ImageRequest.Builder(holder.imgProduct.context)
                    .data(url)
                    .target(holder.imgProduct)
                builder.crossfade(true)
                builder.allowConversionToBitmap(true)
                builder.bitmapConfig(Bitmap.Config.ARGB_8888)
                builder.allowHardware(true)

                // Success and error both hide the loading view, so it never stays after a request
                // finishes.
                builder.listener( object  : ImageRequest.Listener {
                    override  fun onSuccess(
                        request: ImageRequest,
                        metadata: ImageResult.Metadata
                    ) {
                        holder.relloading.visibility = View.GONE
                    }
                    override  fun onError(request: ImageRequest, throwable: Throwable) {

                        holder.relloading.visibility = View.GONE

                    }
                })
                imageLoader.enqueue(builder.build())

            }

            holder.rltMain.layoutParams = linParamsRltMain


            holder.imgProduct.layoutParams = layoutParams
            holder.relImage.layoutParams = layoutParams

            // The gap between cells goes on the left in Arabic layouts and on the right otherwise.
            // It is set on the same params object already attached to rltMain.
            if (AppController.getInstance().isLangArebic)
                linParamsRltMain.leftMargin = margin10
            else
                linParamsRltMain.rightMargin = margin10

            // add params for sold item and its layout
            val relParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, resources.getDimension(R.dimen.thirty_dp).toInt())
            // The sold badge sits inside the image's bottom edge, 10 dp up, on the right for
            // Arabic and on the left otherwise.
            relParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.imgProduct)
            relParams.bottomMargin = resources.getDimension(R.dimen.ten_dp).toInt()
            holder.relSold.setPadding(resources.getDimension(R.dimen.seven_dp).toInt(), margin5,
                margin7, margin5)

            if (AppController.getInstance().isLangArebic)
                relParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            else
                relParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            holder.relSold.layoutParams = relParams

            holder.txtProductName.text = pData.title
            // First colouring pass. The blocks below may change the colour again.
            if (pData.final_price != null && pData.final_price!!.length != 0) {
                if (pData.final_price.toDouble() <= amazingPrice)
                    holder.txtProductPrice.setTextColor(colrAmazingPrice)
                else
                    holder.txtProductPrice.setTextColor(colorFinalPrice)
                holder.txtProductPrice.text = AppController.getInstance().getPriceFormatted(pData.final_price)
            }

            holder.txtRegularPrice.setPaintFlags(holder.txtRegularPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG)
            try {
                if (pData.regular_price != null && pData.regular_price!!.length != 0) {
                    // Normalise the Arabic decimal separator and drop grouping and trailing text
                    var splitPrice = pData.regular_price!!.replace("٫",".")
                    // For example, "12٫500 KWD" becomes "12.500 KWD" and then "12.500".
                    // "1,250.000" becomes "1250.000".
                    splitPrice = splitPrice.trim().replace(",", "")
                    splitPrice = splitPrice.trim()
                    if (splitPrice.contains(" "))
                        splitPrice = splitPrice.split(" ")[0]
                    pData.regular_price = splitPrice
                    holder.txtRegularPrice.setText(splitPrice)
                }
            }catch (e: Exception){
                // On failure the regular price copies the final price, which normally leads to the
                // equal-price branch below with no discount shown.
                pData.regular_price =  pData.final_price
            }
            try {
                if (pData.final_price == null || pData.regular_price == null) {
                    holder.txtProductPrice.setTypeface(AppController.getInstance().semiBold)
                    holder.txtProductPrice.setTextColor(colorRegularPrice)
                    holder.txtRegularPrice.setTextColor(colorRegularPrice)
                    holder.txtRegularPrice.visibility = View.GONE
                    holder.txtDiscounts.visibility = View.GONE
                } else if (pData.regular_price!!.toDouble() == pData.final_price.toDouble()) {
                    holder.txtProductPrice.setTextColor(colorRegularPrice)
                    holder.txtRegularPrice.visibility = View.GONE
                    holder.txtDiscounts.visibility = View.GONE
                } else {
                    holder.txtProductPrice.setTypeface(AppController.getInstance().boldFont)
                    holder.txtProductPrice.setTextColor(colorFinalPrice)
                    holder.txtRegularPrice.visibility = View.VISIBLE
                    holder.txtDiscounts.visibility = View.VISIBLE

                    // The discount is rounded down through ceil of the kept share. For example,
                    // final 66.5 and regular 100 give 66.5, ceil 67, so "(33%)". Final 75 and
                    // regular 100 give "(25%)".
                    val discount = pData.final_price.toFloat() / pData.regular_price!!.toFloat() * 100
                    val finalDiscount = Math.ceil(discount.toDouble())
                    val t = 100 - finalDiscount
                    holder.txtDiscounts.setText("(" + String.format(Locale.ENGLISH, "%.0f", t)+ "%)")
                }

                // Applied last, so the amazing-price colour wins over any colour set by the
                // branches above.
                if (pData.regular_price != null &&
                    pData.final_price != null &&
                    pData.final_price!!.length != 0 &&
                    pData.final_price.toDouble() <= amazingPrice) {
                    holder.txtProductPrice.setTextColor(colrAmazingPrice)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // These typefaces are set after the price block and replace any set earlier on these
            // views; the product price keeps the font the block gave it.
            holder.txtProductName.typeface = typeNormal
            holder.txtRegularPrice.typeface = typeBold
            holder.txtDiscounts.typeface = typeBold
            holder.txtSale.visibility = View.GONE
            holder.relSold.alpha = 0.7f
            holder.txtSold.typeface = typeMedium

            // A tap logs Facebook's searched event with the hit count as value, then HiAnalytics
            // or Firebase, then an Adjust event. It then stores the product as a recent search
            // through globalClass and helper and opens the product detail. Only the HiAnalytics or
            // Firebase part is inside the try.
            holder.rltMain.setOnClickListener {
                val currency: String =
                    SharedPreferencesManager.getString(context!!, "currency", "KWD")
                var cur: String = AppController.getInstance().getISOCode3()
                val bundle1 = Bundle()
                val logger: AppEventsLogger = AppEventsLogger.newLogger(context)
                bundle1.putString(AppEventsConstants.EVENT_PARAM_SUCCESS, "1")
                bundle1.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, cur)
                bundle1.putString(AppEventsConstants.EVENT_PARAM_SEARCH_STRING, strSearchString)
                logger.logEvent(AppEventsConstants.EVENT_NAME_SEARCHED,pData.results_count.toDouble(),bundle1)
                try {
                    if (HuaweiApiAvailability.getInstance()
                            .isHuaweiMobileServicesAvailable(this@SearchActivity) == 0
                    ) {
                        val mInstance =
                            HiAnalytics.getInstance(this@SearchActivity)
                        val params = Bundle()
                        params.putString("currency", currency)
                        params.putString(
                            "search_term",
                            strSearchString
                        )
                        params.putString("content_type", "Search")
                        params.putString("quantity", pData.results_count)
                        mInstance.onEvent("\$Search", params)
                    } else {
                        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(context)
                        val bundle = Bundle()
                        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency)
                        bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, strSearchString)
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Search")
                        bundle.putString(FirebaseAnalytics.Param.QUANTITY, pData.results_count)
                        mFirebaseAnalytics.logEvent(
                            FirebaseAnalytics.Event.VIEW_SEARCH_RESULTS,
                            bundle
                        )
                    }
                } catch (e: Exception) {

                }
                val adjustEvent1 = AdjustEvent("ausv5n")
                val ID = searchList[position].objectID
                // The ID parameter falls back to "" when objectID is null or empty.
                adjustEvent1.addCallbackParameter(
                    "ID",
                    if (!ID.isNullOrEmpty()) searchList[position].objectID else ""
                )
                adjustEvent1.addCallbackParameter("search_term", strSearchString)
                Adjust.trackEvent(adjustEvent1)
                // objectID fills both id fields. RecentSearchAdapter later opens the product by
                // entity_id.
                val model = RecentSearchModel(pData.objectID, pData.objectID, pData.title, pData.image_url)
                globalClass.insertUpdateRecentSearch(helper!!, model)
                val intent = Intent(context, ProductDetailActivity::class.java)
                intent.putExtra("id", pData.objectID)
                intent.putExtra("cat_id", "-1")
                intent.putExtra("name", pData.title)
                intent.putExtra("image", pData.image_url)
                context.startActivity(intent)
            }

        }

        override fun getItemCount(): Int {

            // Caps the row at ten products, however many the parser returns.
            val count = if (searchList.size <= 10) searchList.size else 10
            return count
        }

    }

    /**
     * Reuses the popular-search row layout with the product image hidden. A tap opens the product
     * detail by entity_id, along with the stored name and image.
     */
    inner class RecentSearchAdapter(
        val recentList: ArrayList<RecentSearchModel>, private val context: Context?
    ) : RecyclerView.Adapter<RecentSearchAdapter.MyViewHolder>() {

        private val globalClass: Global

        init {
            this.globalClass = Global(context!!)
        }

        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_popular_search, parent, false)

            return MyViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

            val recent = recentList[position]
            holder.itemView.txtName.text = recent.name
            holder.itemView.txtName.typeface = AppController.getInstance().normalFont
            holder.itemView.imgNext.visibility = View.VISIBLE
            holder.itemView.imgProduct.visibility = View.GONE

            holder.itemView.relMain.setOnClickListener {
                val intent = Intent(context, ProductDetailActivity::class.java)
                intent.putExtra("id", recent.entity_id)
                intent.putExtra("cat_id", "-1")
                intent.putExtra("name", recent.name)
                intent.putExtra("image", recent.image_url)
                context!!.startActivity(intent)
            }

        }

        override fun getItemCount(): Int {
            return recentList.size
        }
    }

    /**
     * Uses the same cell layout as SearchAdpater. It binds only the image, name, sizing and click;
     * no prices are written here, and the sold badge is hidden. A tap opens the product detail
     * using type_id as the product id.
     */
    inner class TopProductAdapter(
        val searchList: ArrayList<PopularTopScroll>, private val context: Context?)
        : RecyclerView.Adapter<TopProductAdapter.MyViewHolder>() {

        private var strSearchString = ""
        private val globalClass: Global
        private var amazingPrice: Double
        var colorFinalPrice:Int = 0
        var colrAmazingPrice:Int = 0
        var colorRegularPrice:Int = 0

        init {
            this.globalClass = Global(context!!)
            this.amazingPrice = AppController.getInstance().getAmazingPrice()
            colorFinalPrice = context.getResources().getColor(R.color.price_black_color)
            colorRegularPrice = context.getResources().getColor(R.color.regular_price)
            colrAmazingPrice = context.getResources().getColor(R.color.final_price)
        }

        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val imgProduct: ImageView = itemView.findViewById(R.id.imgProduct)
            val txtProductName: TextView = itemView.findViewById(R.id.txtProductName)
            val txtSold: TextView = itemView.findViewById(R.id.txtSold)
            val txtProductPrice: TextView = itemView.findViewById(R.id.txtProductPrice)
            val txtRegularPrice: TextView = itemView.findViewById(R.id.txtRegularPrice)
            val relMain: RelativeLayout = itemView.findViewById(R.id.linMainLayout)
            val relImage: RelativeLayout = itemView.findViewById(R.id.relImage)
            val rltMain: RelativeLayout = itemView.findViewById(R.id.rltmain)
            val relText: RelativeLayout = itemView.findViewById(R.id.relText)
            val relloading: ProgressBar = itemView.findViewById(R.id.progress)
            val txtDiscounts: TextView = itemView.findViewById(R.id.txtDiscounts)
            val relSold: RelativeLayout = itemView.findViewById(R.id.relSold)
            val spinProgress: CamomileSpinner = itemView.findViewById(R.id.spin)
            val txtSale: TextView = itemView.findViewById(R.id.txtSale)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_search, parent, false)
            return MyViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val pData: PopularTopScroll = searchList[position]

            holder.spinProgress.start()
            holder.spinProgress.recreateWithParams(context, DialogUtils.getColor(context, R.color.black), 120, true)
            var layoutParams = RelativeLayout.LayoutParams(productWidth, productheight)
            val linParamsRltMain = RelativeLayout.LayoutParams(productWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Hidden until the image fails; the error listener shows it again.
            holder.itemView.relText.visibility = View.GONE
            if (context != null) {

                val item = pData.image
                val url: String
                if (item != null && item != "")
                    url = item
                else
                    url = Global.strNoImage
                val imageLoader = holder.imgProduct.context.imageLoader
                val builder = ImageRequest.Builder(holder.imgProduct.context)
                    .data(url)
                    .target(holder.imgProduct)
                builder.crossfade(true)
                builder.allowConversionToBitmap(true)
                builder.bitmapConfig(Bitmap.Config.ARGB_8888)
                builder.allowHardware(true)

                builder.listener( object  : ImageRequest.Listener {
                    override  fun onSuccess(
                        request: ImageRequest,
                        metadata: ImageResult.Metadata
                    ) {
                        holder.relText.setVisibility(View.GONE)
                        holder.relloading.visibility = View.GONE
                    }
                    // On a failed load the text block stays visible in place of the image.
                    override  fun onError(request: ImageRequest, throwable: Throwable) {
                        holder.relText.visibility = View.VISIBLE
                        holder.relloading.visibility = View.GONE

                    }
                })
                imageLoader.enqueue(builder.build())

            }

            holder.rltMain.layoutParams = linParamsRltMain


            holder.imgProduct.layoutParams = layoutParams
            holder.relImage.layoutParams = layoutParams

            if (AppController.getInstance().isLangArebic)
                linParamsRltMain.leftMargin = margin10
            else
                linParamsRltMain.rightMargin = margin10

            // add params for sold item and its layout
            val relParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, resources.getDimension(R.dimen.thirty_dp).toInt())
            relParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.imgProduct)
            relParams.bottomMargin = resources.getDimension(R.dimen.ten_dp).toInt()
            holder.relSold.setPadding(resources.getDimension(R.dimen.seven_dp).toInt(), margin5,
                margin7, margin5)

            if (AppController.getInstance().isLangArebic)
                relParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            else
                relParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            holder.relSold.layoutParams = relParams

            holder.txtProductName.text = pData.name

            holder.txtRegularPrice.setPaintFlags(holder.txtRegularPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG)
            holder.txtProductPrice.typeface = typeSemibold
            holder.txtProductName.typeface = typeNormal
            holder.txtRegularPrice.typeface = typeNormal
            holder.txtDiscounts.alpha = 0.8f
            holder.txtSale.visibility = View.GONE
            holder.relSold.visibility = View.GONE
            holder.relSold.alpha = 0.7f
            holder.txtSold.typeface = typeMedium

            holder.rltMain.setOnClickListener {

                val intent = Intent(context, ProductDetailActivity::class.java)
                intent.putExtra("id", pData.type_id)
                intent.putExtra("cat_id", "-1")
                intent.putExtra("name", pData.name)
                intent.putExtra("image", pData.image)
                context!!.startActivity(intent)
            }

        }

        override fun getItemCount(): Int {
            // At most ten top products are shown.
            return if (searchList.size <= 10) searchList.size else 10
        }

    }

    /**
     * Builds one page per banner with the View-based PagerAdapter methods. Each page is added to
     * the ViewPager and returned as its own key. A tap routes by type: "P" to a search listing,
     * "C" to a category listing after a Branch view event, "E" to editorials, and anything else to
     * product detail.
     */
    private inner class ImagePagerAdapter(private val images: ArrayList<PopularBanner>) : PagerAdapter() {
        private val inflater: LayoutInflater = layoutInflater

        /**
         * count() on the list is its size, so the pager and the indicator agree on the number of
         * pages.
         */
        override fun getCount(): Int = images.count()


        override fun instantiateItem(view: View, position: Int): Any {
            val imageLayout = inflater.inflate(R.layout.image_view, null)
            val spinner = imageLayout.spin
            val imgImage = imageLayout.imgImage
            spinner.start()
            // cross check device width & if it is zero then default value is set
            if(viewPgWidth == 0.0) {
                // Fallback when onCreate produced 0: twice the 160 dp dimension. For example, at
                // density 2 that is 640 px, giving a margin of 2 and a 600 by 300 banner. It also
                // overwrites the screenWidth field.
                screenWidth =
                    (resources.getDimension(R.dimen.hundred_sixty_dp) + resources.getDimension(R.dimen.hundred_sixty_dp)).toInt()
                val margin: Int = (screenWidth / 320)
                viewPgWidth = (300 * margin).toDouble()
                viewPgHeight = (150 * margin).toDouble()
            }
            val item = images[position].image
            val url: String
            if (item != null && item != "")
                url = item
            else
                url = Global.strNoImage
            val imageLoader = imgImage.context.imageLoader
            val builder = ImageRequest.Builder(imgImage.context)
                .data(url)
                .target(imgImage)
            builder.crossfade(true)
            builder.allowConversionToBitmap(true)
            // Decodes to the banner's pixel size rather than the image's original size.
            builder.size(viewPgWidth.toInt(), viewPgHeight.toInt())
            builder.bitmapConfig(Bitmap.Config.ARGB_8888)
            builder.allowHardware(true)
            builder.listener( object  : ImageRequest.Listener {
                override  fun onSuccess(
                    request: ImageRequest,
                    metadata: ImageResult.Metadata
                ) {
                    spinner.visibility = View.GONE
                }
                override  fun onError(request: ImageRequest, throwable: Throwable) {
                    spinner.visibility = View.GONE

                }
            })
            imageLoader.enqueue(builder.build())


            imgImage.setOnClickListener {
                // position is captured when the page is made and the list is never changed, so it
                // always reads the tapped banner.
                if(images[position].type == "P"){
                    val intent = Intent(this@SearchActivity, ProductListingActivity::class.java)
                    intent.putExtra("from_search", "1")
                    intent.putExtra("name", images[position].name)
                    startActivity(intent)
                }else if(images[position].type == "C"){
                    val buo = BranchUniversalObject()
                    // The canonical identifier is set only for a non-empty name; otherwise the
                    // event carries a bare content item.
                    if(images[position].name != null && images[position].name != ""){
                        buo.setCanonicalIdentifier("Category/" + images[position].name);
                    }
                    BranchEvent(BRANCH_STANDARD_EVENT.VIEW_ITEMS).addContentItems(buo).logEvent(this@SearchActivity)
                    // The slots with "no", type and the image differ from the other model builds
                    // in this class. The rest are blanks, zeros and empty lists.
                    var model = CollectionListItemModel(images[position].image, "", "", images[position].type_id.toString(), images[position].name,
                        images[position].type, images[position].type_id.toString(), images[position].path, images[position].lvl, "no", "",
                        "", "", "", "", "", images[position].name, images[position].type_id, images[position].path, images[position].lvl,
                        0,0,"", ArrayList(),0,"", ArrayList(),0, ArrayList(),0, ArrayList(),0
                    )
                    val intent = Intent(this@SearchActivity, ProductListingActivity::class.java)
                    intent.putExtra("banner_height", 0)
                    intent.putExtra("model", model as Serializable)
                    startActivity(intent)
                }else if(images[position].type == "E") {
                    val intent = Intent(this@SearchActivity, EditorialsActivity::class.java)
                    intent.putExtra("id", images[position].type_id)
                    intent.putExtra("name", images[position].name)
                    startActivity(intent)
                }else{
                    val intent = Intent(this@SearchActivity, ProductDetailActivity::class.java)
                    intent.putExtra("id", images[position].type_id)
                    intent.putExtra("name", images[position].name)
                    intent.putExtra("image", images[position].image)
                    startActivity(intent)
                }
            }

            (view as ViewPager).addView(imageLayout)
            // The inflated layout is the key object, which isViewFromObject and destroyItem both
            // match against.
            return imageLayout
        }

        override fun destroyItem(container: View, position: Int, `object`: Any) {
            (container as ViewPager).removeView(`object` as View)
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`
        /**
         * No state is saved, so after recreation the pager starts again from the adapter.
         */
        override fun saveState(): Parcelable? = null
        override fun restoreState(state: Parcelable?, loader: ClassLoader?) {}
        override fun startUpdate(container: View) {}
        override fun finishUpdate(container: View) {}
    }
}
