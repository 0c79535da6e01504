/*
 * A fragment that loads one home collection page for a parent category over an RxJava request and
 * fills a vertical RecyclerView, shared Global fields and preferences from the response. onCreate
 * reads the arguments, onCreateView wires up the views, pull-to-refresh and the local timeline
 * ids, and onStart starts the first load; results come back on the main thread to handleResponse
 * or handleError. handleResponse sets up the sale banner, stores social and contact details,
 * passes the model to HomeActivity, and builds the list through setHomeView. When a collectionId
 * argument was given, it then opens the matching collection or product screen once. A separate
 * camera-permission flow leads to the barcode scanner.
 */
package com.lorbelia.riva.HOME

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.lorbelia.riva.BarcodeScanner.BarcodeScannerActivity
import com.lorbelia.riva.HOME.Adapter.HomeDataAdapter
import com.lorbelia.riva.HOME.Adapter.HomeParentAdapter
import com.lorbelia.riva.HOME.Model.CollectionGroupsItemModel
import com.lorbelia.riva.HOME.Model.CollectionListItemModel
import com.lorbelia.riva.HOME.Model.EmptyPages
import com.lorbelia.riva.HOME.Model.GetTokenResponseModel
import com.lorbelia.riva.HOME.Model.HomeDataModel
import com.lorbelia.riva.HOME.Model.HomeNewResponse
import com.lorbelia.riva.HOME.Model.Sale
import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.HOME.fragment.HomeDataFragment
import com.lorbelia.riva.MyCart.AddToCartItemData
import com.lorbelia.riva.ProductDetail.ProductDetailActivity
import com.lorbelia.riva.ProductListing.ProductListingActivity
import com.lorbelia.riva.R
import com.lorbelia.riva.SwipeRevealLayout.ViewBinderHelper
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.ConnectionDetector
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.Helper
import com.lorbelia.riva.Util.RequestInterfaceForCollections
import com.lorbelia.riva.Util.SharedPreferencesManager
import com.lorbelia.riva.Util.manager.PlayerItemChangeListener
import com.lorbelia.riva.Util.manager.SingleVideoPlayerManager
import com.lorbelia.riva.Util.manager.VideoPlayerManager
import com.lorbelia.riva.Util.meta.MetaData
import com.lorbelia.riva.loadingdialog.LoadingView
import com.faltenreich.skeletonlayout.SkeletonLayout
import com.instabug.library.internal.device.InstabugDeviceProperties

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlin.jvm.JvmStatic

/**
 * The host is cast to HomeActivity in several places, so this fragment must be attached to one.
 * When it is nested in a HomeDataFragment, it removes that parent's skeleton once data or an error
 * arrives. Create it through newInstance so both arguments are set.
 */
class HomeCollectionFragment : Fragment() {

    /*
     * providing the current activity's context
     * */
    private var mActivity: Activity? = null
    private var cd: ConnectionDetector? = null
    private var appController: AppController? = null
    private var mCompositeDisposable: CompositeDisposable? = null
    private var globalClass: Global? = null
    /**
     * Set to true by the pull-to-refresh listener and never set back to false here. After the
     * first pull, every later response or error also clears the refresh spinner.
     */
    private var isFromRefresh: Boolean? = false
    private var strCountryCode = ""
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult only acts on results
     * that carry this code.
     */
    private val requestCamera = 2
    private var model: HomeDataModel? = null


    private var loadingView: LoadingView? = null

    //Sale variables
    private var relTimer: RelativeLayout? = null
    private var lnrTime: LinearLayout? = null
    private var imgSale: ImageView? = null
    private var txtSaleTitle: TextView? = null
    private var txtSaleDays: TextView? = null
    private var txtSaleHours: TextView? = null
    private var txtSaleMins: TextView? = null
    private var txtSaleSeconds: TextView? = null
    private var mCountDownTimer: CountDownTimer? = null
    /**
     * True when a non-empty collectionId argument was supplied. handleResponse clears it before
     * searching, so the automatic opening of a collection runs at most once per fragment instance,
     * even across refreshes.
     */
    private var isTypeClPresent = false
    /**
     * Sale image height scaled to the screen width in handleResponse and passed on to saleTimer.
     */
    private var imageHeightSale = 0
    /**
     * Both dates hold the server value reformatted from "yyyy-MM-dd HH:mm:ss" to "dd.MM.yyyy,
     * HH:mm:ss". When a later response has an empty date, the earlier value is kept.
     */
    private var strStartDate = ""
    private var strEndDate = ""

    private var dataAdapter: HomeDataAdapter? = null

    var lnrMain: LinearLayout? = null


    //skeleton
    private var lnrSkeleton: LinearLayout? = null
    private var skeletonOne: SkeletonLayout? = null
    private var skeletonTwo: SkeletonLayout? = null

    /**
     * Set by the first handled response so that onStart does not refetch every time the fragment
     * becomes visible; pull-to-refresh loads regardless of this flag.
     */
    private var isPageLoaded = false

    /**
     * param1 is inserted into the request URL as parent_category_id; collectionId is the id of the
     * collection item to open automatically after the first load.
     */
    private var param1: String? = null
    private var collectionId: String? = null

    /**
     * Runs before onCreateView, so the arguments and isTypeClPresent are ready before any request
     * is sent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = activity
        arguments?.let {
            param1 = it.getString("param1")
            collectionId = it.getString("collectionId")
        }
        // A missing or empty collectionId both give false, which turns off the automatic opening.
        isTypeClPresent = !collectionId.isNullOrEmpty()

    }

    /**
     * Single-player manager with a listener that does nothing; this fragment only uses it to stop
     * any playback in onStop.
     */
    private val mVideoPlayerManager: VideoPlayerManager<MetaData?> = SingleVideoPlayerManager(object : PlayerItemChangeListener {
        override fun onPlayerItemChanged(metaData: MetaData) {}
    })


    /**
     * Filled by handleTokenResponse and copied into the Global token fields that later requests
     * read.
     */
    private var tokenMangento: String = ""
    private var tokenMob: String = ""
    /**
     * The order matters: the disposable container, globalClass and the connection detector are
     * created before init and before any load can start. init must also run before handleResponse,
     * because handleResponse writes to the sale views it looks up.
     */
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_home, container, false)

        mActivity = activity

        /*
         * creating object for compositeDisposable
         * */
        mCompositeDisposable = CompositeDisposable()

        /*
         * called to get the country code
         * */
        strCountryCode = SharedPreferencesManager.getString(activity as HomeActivity, "country_code", "")!!

        /*
         * object creation of global class to use it's method in this class
         * */globalClass = Global(mActivity!!)

        /*
         * initiating the Connection Detector to check the internet connection
         * */
        cd = ConnectionDetector(activity)

        // init needs mActivity to be non-null, because it gets the AppController from the
        // activity's application context.
        init(view)

        lnrMain = view.findViewById(R.id.lnrMain)
        // Nested scrolling on a plain view can only be set from Lollipop on, so older devices skip
        // this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            lnrMain!!.isNestedScrollingEnabled = false
        }

        (view.findViewById(R.id.swipe_refresh_layout) as SwipeRefreshLayout)
                .setOnRefreshListener {
                    // Marks later results as refresh results so handleResponse and handleError
                    // stop the spinner.
                    isFromRefresh = true
                    (view.findViewById(R.id.swipe_refresh_layout) as SwipeRefreshLayout).isRefreshing =
                            true
                    (view.findViewById(R.id.swipe_refresh_layout) as SwipeRefreshLayout).postDelayed({
                        if (cd!!.isConnectingToInternet()) {
                            // Timeline ids are re-read before the request so the adapter built
                            // from the new response gets the current lists.
                            getTimelineIds(Helper(mActivity!!))
                            loadHomePageData()
                        } else {
                            (view.findViewById(R.id.swipe_refresh_layout) as SwipeRefreshLayout).isRefreshing =
                                    false
                        }
                    }, 1000)
                }

        // The first read of timeline ids happens here, before onStart triggers the first load, so
        // the first setHomeView already has them.
        getTimelineIds(Helper(mActivity!!))
        return view
    }

     /**
      * Loads only while no response has been handled and only when a connection is detected. If
      * the device is offline on the first start, nothing is fetched until the next onStart or a
      * pull-to-refresh.
      */
     override fun onStart() {
          super.onStart()
          if(!isPageLoaded) {
            if (cd!!.isConnectingToInternet()) {
                loadHomePageData()
            }
          }
      }

    /**
     * Looks up the sale header views and gives them the app's semi-bold typeface, including the
     * RTL unit labels. Each !! throws if the inflated layout lacks that view.
     */
    private fun init(view: View) {
        appController = mActivity!!.applicationContext as AppController
        txtSaleDays = view.findViewById(R.id.txtSaleDays)
        txtSaleHours = view.findViewById(R.id.txtSaleHours)

        txtSaleMins = view.findViewById(R.id.txtSaleMins)

        txtSaleSeconds = view.findViewById(R.id.txtSaleSeconds)
        txtSaleTitle = view.findViewById(R.id.txtSaleTitle)

        imgSale = view.findViewById(R.id.imgSale)
        relTimer = view.findViewById(R.id.relTimer)

        lnrTime = view.findViewById(R.id.lnrTime)

        val semiBold = appController!!.semiBold
        txtSaleTitle!!.typeface = semiBold
        txtSaleDays!!.typeface = semiBold
        txtSaleHours!!.typeface = semiBold
        txtSaleMins!!.typeface = semiBold
        txtSaleSeconds!!.typeface = semiBold

        (view.findViewById(R.id.txtDays) as TextView).typeface = semiBold
        (view.findViewById(R.id.txtHours) as TextView).typeface = semiBold
        (view.findViewById(R.id.txtMinutes) as TextView).typeface = semiBold
        (view.findViewById(R.id.txtSeconds) as TextView).typeface = semiBold

        (view.findViewById(R.id.txtDaysRTL) as TextView).typeface = semiBold
        (view.findViewById(R.id.txtHoursRTL) as TextView).typeface = semiBold
        (view.findViewById(R.id.txtMinutesRTL) as TextView).typeface = semiBold
    }

    /**
     * Hides any loading view already held before building a new one attached to the activity, so
     * the field only ever references the latest one.
     */
    private fun showProgressDialog() {
        if (loadingView != null) {
            loadingView!!.hide()
        }

        loadingView = LoadingView.Builder(mActivity, true)
            .setProgressColorResource(R.color.black)
            .setBackgroundColorRes(R.color.bg_color)
            .setProgressStyle(LoadingView.ProgressStyle.CYCLIC)
            .setCustomMargins(0, 0, 0, 0)
            .attachTo(mActivity)
        loadingView!!.show()
    }

    /**
     * Does nothing when no loading view has been created yet.
     */
    private fun dismissDialog() {
        if (loadingView != null) {
            loadingView!!.hide()
        }
    }

    /**
     * Loading Home Page Data
     */
    private fun loadHomePageData() {
        if (isFromRefresh!!) {
        }

        val collectionsInterface = RequestInterfaceForCollections.create()
        var call: Observable<HomeNewResponse>? = null

        // Global.MOB_TOKEN is read at call time, so a token stored by handleTokenResponse takes
        // effect on the next load.
        call = collectionsInterface.getHomeCollection(
            Global.MOB_TOKEN,
            globalClass!!.SECONDARY_DOMAIN + "collections?lang=" + AppController.getInstance().storeCode + "&device=mobile&parent_category_id=$param1"
        )

        // The request runs on the IO scheduler and results are delivered on the main thread, so
        // both handlers can touch views. Adding it to the composite lets onDestroy cancel it.
        mCompositeDisposable?.add(call!!.observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ homeList: HomeNewResponse ->
                handleResponse(
                    homeList
                )
            }, { error: Throwable ->
                handleError(
                    error
                )
            }))
    }


    /**
     * Applies one response: sale header, page banners, the model for HomeActivity and search,
     * stored links and contacts, empty-page models, then the list, and finally the optional
     * automatic opening.
     */
    private fun handleResponse(homeList: HomeNewResponse) {
        if (isFromRefresh == true) {
            (view?.findViewById(R.id.swipe_refresh_layout) as SwipeRefreshLayout?)?.isRefreshing =
                    false
        }

        // Set before any step below that could throw, so a failure later in this method still
        // stops onStart from refetching.
        isPageLoaded = true

        AppController.getInstance().printResponse(homeList.toString())
        // The left-menu flag is only switched from false to true here, never back.
        if (appController != null && !appController!!.left_menu_set) {
            appController?.left_menu_set = true
        }

        // Both sale views are hidden first, so a response without a sale leaves them hidden.
        relTimer?.visibility = View.GONE
        imgSale?.visibility = View.GONE

        //sale
        if (homeList.data?.sale != null) {
            // If the activity is gone, the NullPointerException is caught and widthPixels stays 0.
            // That gives a ratio of 0 and a scaled height of 0.
            val displayMetrics = DisplayMetrics()
            try {
                val windowManager =
                    activity!!.windowManager
                val display = windowManager?.defaultDisplay
                display?.getMetrics(displayMetrics)
            } catch (e: NullPointerException) {
            }
            val width = displayMetrics.widthPixels.toDouble()
            // Heights are designed for a 320-wide layout and scaled by the screen width. Example:
            // 1080 px gives a ratio of 3.375; a sale_image_height of 80 is raised to 100, so
            // imageHeightSale becomes 337.
            val ratio = width / 320
            var imgHeight = homeList.data!!.sale!!.sale_image_height.toDouble()

            if (imgHeight <= 100) {
                imgHeight = 100.0
            }

            imageHeightSale = (imgHeight * ratio).toInt()
            // The start date is only reformatted when present; otherwise strStartDate keeps its
            // previous value.
            if (homeList.data!!.sale!!.sale_start_date != null && homeList.data!!.sale!!.sale_start_date!!.isNotEmpty()) {
                strStartDate = globalClass!!.getFormattedDateTime(
                    "yyyy-MM-dd HH:mm:ss",
                    "dd.MM.yyyy, HH:mm:ss",
                    homeList.data!!.sale!!.sale_start_date
                )
            }
            if (homeList.data!!.sale!!.sale_end_date != null && homeList.data!!.sale!!.sale_end_date!!.isNotEmpty()) {
                strEndDate = globalClass!!.getFormattedDateTime(
                    "yyyy-MM-dd HH:mm:ss",
                    "dd.MM.yyyy, HH:mm:ss",
                    homeList.data!!.sale!!.sale_end_date
                )
                // saleTimer is only reached when an end date exists. It receives whatever
                // strStartDate currently holds, which may come from an earlier response.
                saleTimer(strStartDate, strEndDate, imageHeightSale)
            } else {
                relTimer!!.visibility = View.GONE
            }
            // The image is loaded only for a non-null, non-empty URL; getContext()!! throws if the
            // fragment is detached at this point.
            if (homeList.data!!.sale!!.sale_image != null && homeList.data!!.sale!!.sale_image != "") {
                Global.loadImagesUsingCoil(
                    getContext()!!,
                    homeList.data!!.sale!!.sale_image,
                    imgSale!!
                )
            } else {
                imgSale!!.visibility = View.GONE
            }

            // Tapping the timer opens the product listing for the sale category. The model is
            // built from the sale fields, with the category id passed both as a string and as its
            // raw value, and banner height 0.
            relTimer!!.setOnClickListener {
                val collectionListItemModel = CollectionListItemModel(
                    "",
                    "",
                    "",
                    java.lang.String.valueOf(homeList.data!!.sale!!.sale_category_id),
                    homeList.data!!.sale!!.sale_title,
                    "",
                    "",
                    homeList.data!!.sale!!.sale_path,
                    homeList.data!!.sale!!.sale_category_path,
                    "0",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    homeList.data!!.sale!!.sale_title,
                    homeList.data!!.sale!!.sale_category_id,
                    homeList.data!!.sale!!.sale_path,
                    homeList.data!!.sale!!.sale_category_path,
                    0, 0, "", ArrayList(), 0, "", ArrayList(), 0, ArrayList(), 0, java.util.ArrayList(), 0
                )
                val intent = Intent(mActivity, ProductListingActivity::class.java)
                intent.putExtra("banner_height", 0)
                intent.putExtra("model", collectionListItemModel)
                startActivity(intent)
            }
        } else {
            relTimer!!.visibility = View.GONE
        }

        //page banner
        if (homeList.data?.page_banners != null) {
            // Global.pageBanner is replaced on every response: with the list when it has items,
            // otherwise with a new empty list.
            if (homeList.data!!.page_banners.isNullOrEmpty()) {
                Global.pageBanner = java.util.ArrayList()
            } else {
                Global.pageBanner = homeList.data!!.page_banners!!
            }
        } else {
            Global.pageBanner = java.util.ArrayList()
        }
        // The model is handed to HomeActivity; the cast assumes that host type.
        model = homeList.data
        (getActivity() as HomeActivity).setHomeModel(model!!)


        //popular searches passing to Rv
        if (model?.popular_banners != null && appController?.tempSearchModel != null) {
            appController?.tempSearchModel?.popular_banners = model?.popular_banners
        }

        if (model?.popular_searches != null && appController?.tempSearchModel != null) {
            appController?.tempSearchModel?.popular_searches = model?.popular_searches
        }

        if (model?.popular_top_scroll != null && appController?.tempSearchModel != null) {
            appController?.tempSearchModel?.popular_top_scroll = model?.popular_top_scroll
        }

        //social links
        SharedPreferencesManager.writeString(mActivity!!, "facebook", model?.social_links?.facebook)
        SharedPreferencesManager.writeString(
            mActivity!!,
            "instagram",
            model?.social_links?.instagram
        )
        SharedPreferencesManager.writeString(mActivity!!, "linkedin", model?.social_links?.linkedin)
        SharedPreferencesManager.writeString(mActivity!!, "twitter", model?.social_links?.twitter)
        SharedPreferencesManager.writeString(mActivity!!, "whatsapp", model?.social_links?.whatsapp)

        //contact us details
        SharedPreferencesManager.writeString(
            mActivity!!,
            "contact_phone",
            model?.contact_us_details?.contact_phone
        )
        SharedPreferencesManager.writeString(
            mActivity!!,
            "support_phone",
            model?.contact_us_details?.support_phone
        )
        SharedPreferencesManager.writeString(
            mActivity!!,
            "support_email",
            model?.contact_us_details?.support_email
        )
        SharedPreferencesManager.writeString(
            mActivity!!,
            "available_time",
            model?.contact_us_details?.available_time
        )

        // passing the contact details to the home activity
        if (!(getActivity() as HomeActivity?)!!.isFinishing) {
            (getActivity() as HomeActivity?)!!.setContact(
                model?.contact_us_details?.available_time ?: "",
                model?.contact_us_details?.support_phone ?: "",
                model?.contact_us_details?.support_email ?: ""
            )
        }

        //Empty pages
        Global.emptyCartPage = if (model?.empty_bag != null) model?.empty_bag!! else EmptyPages()

        Global.emptyWishlistPage = if (model?.empty_wishlist != null) model?.empty_wishlist!! else EmptyPages()

        Global.notification_sub_text = if (model?.notification_sub_text != null) model?.notification_sub_text!! else ""

        Global.addressEmptyPage = if (model?.empty_order != null) model?.empty_order!! else EmptyPages()

        Global.empty_order = if (model?.empty_order != null) model?.empty_order!! else EmptyPages()

        Global.storeEmptyPage = if (model?.empty_store != null) model?.empty_store!! else EmptyPages()

        Global.empty_product = if (model?.empty_product != null) model?.empty_product!! else EmptyPages()

        Global.empty_notification = if (model?.empty_notification != null) model?.empty_notification!! else EmptyPages()

        Global.empty_promotion = if (model?.empty_promotion != null) model?.empty_promotion!! else EmptyPages()

        // Groups that setHomeView receives may get a sale header inserted at index 0, and the loop
        // below iterates that same list.
        setHomeView(homeList.data!!.collectionGroups as ArrayList<CollectionGroupsItemModel>,model?.sale)

        if (isFromRefresh!!) {
        }

        //Open Category Modal View
        try {
            // Cleared first, so the search is never repeated, even if it finds nothing or throws.
            if (isTypeClPresent) {
                isTypeClPresent = false
                for (collectionGroupsItemModel in homeList.data!!.collectionGroups as ArrayList<CollectionGroupsItemModel?>) {

                    val arrayList = collectionGroupsItemModel?.collection_list
                    // A should_reverse value of 1 reverses the item list in place, in the same
                    // group objects already given to the adapter.
                    if (collectionGroupsItemModel?.should_reverse == 1 && arrayList != null) {
                        arrayList.reverse()
                    }
                    for (collectionListItemModel in arrayList ?: ArrayList()) {
                        val boolStatus =
                            collectionListItemModel.type.isNullOrEmpty()

                        // An item matches only when it has a non-empty type and its id equals
                        // collectionId. break ends the scan of the current group only; later
                        // groups are still searched.
                        if (!boolStatus && collectionId == collectionListItemModel.id) {
                            // Type C opens a web screen when has_term is 1, otherwise the product
                            // listing; both pass the group's image height. The analytics event is
                            // sent after launching, and its errors are ignored.
                            if (collectionListItemModel.type == "C") {
                                val has_term = collectionListItemModel.has_term
                                if ((collectionListItemModel.has_term != null) && has_term != null && has_term == 1) {
                                    val collectionTermWebView = Intent(context, ProductWebActivity::class.java)
                                    collectionTermWebView.putExtra(
                                        "banner_height",
                                        collectionGroupsItemModel?.image_height
                                    )
                                    collectionTermWebView.putExtra("model", collectionListItemModel)
                                    startActivity(collectionTermWebView)

                                    try {
                                        Global.homeEvents(
                                            java.lang.String.valueOf(collectionListItemModel.type_id),
                                            "Collection With Terms",
                                            java.lang.String.valueOf(collectionListItemModel.title)
                                        )
                                    } catch (e: Exception) {
                                    }
                                } else {
                                    val intent = Intent(context, ProductListingActivity::class.java)
                                    intent.putExtra(
                                        "banner_height",
                                        collectionGroupsItemModel?.image_height
                                    )
                                    intent.putExtra("model", collectionListItemModel)
                                    startActivity(intent)

                                    try {
                                        Global.homeEvents(
                                            java.lang.String.valueOf(collectionListItemModel.type_id),
                                            "Category",
                                            java.lang.String.valueOf(collectionListItemModel.title)
                                        )
                                    } catch (e: Exception) {
                                    }
                                }
                            }
                            // Type P sends its analytics event first. It then opens the web screen
                            // with banner height 0 when has_term is 1, or the product detail
                            // screen by type_id and title.
                            if (collectionListItemModel.type == "P") {
                                try {
                                    Global.homeEvents(
                                        java.lang.String.valueOf(collectionListItemModel.type_id),
                                        "Product",
                                        java.lang.String.valueOf(collectionListItemModel.title)
                                    )
                                } catch (e: Exception) {
                                }
                                if ((collectionListItemModel.has_term != null) &&
                                    (collectionListItemModel.has_term == 1))
                                {
                                    val collectionTermWebView =
                                        Intent(context, ProductWebActivity::class.java)
                                    collectionTermWebView.putExtra("banner_height", 0)
                                    collectionTermWebView.putExtra("model", collectionListItemModel)
                                    startActivity(collectionTermWebView)
                                } else {
                                    val intent = Intent(context, ProductDetailActivity::class.java)
                                    intent.putExtra("id", collectionListItemModel.type_id)
                                    intent.putExtra("name", collectionListItemModel.title)
                                    startActivity(intent)
                                }
                            }

                            break
                        }
                    }
                }
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * Only status 200 has an effect: both tokens go into Global, the Magento one both raw and as a
     * "?token=" query, and then the page is loaded. toString turns a missing token into the text
     * "null".
     */
    private fun handleTokenResponse(getToken: GetTokenResponseModel) {
        if (getToken.status != null && getToken.status == 200) {
            val data = getToken.data
            tokenMangento = data?.access_token_mangento.toString()
            tokenMob = getToken.data?.access_token_mob.toString()
            Global.MAGENTO_TOKEN_HEADER = tokenMangento
            Global.MAGENTO_TOKEN = "?token=$tokenMangento"
            Global.MOB_TOKEN = tokenMob

            loadHomePageData()
        }
    }



    private fun handleTokenError(error: Throwable) {

    }

    /**
     * Scales by screen width the same way as the sale banner, removes the parent's skeleton, shows
     * the refresh layout, then installs a new parent adapter on the main RecyclerView.
     */
    private fun setHomeView(collectionData: ArrayList<CollectionGroupsItemModel>?,saleModel: Sale?) {
        //display width
        val displayMetrics = DisplayMetrics()
        try {
            val windowManager =
                activity!!.windowManager
            val display = windowManager?.defaultDisplay
            display?.getMetrics(displayMetrics)
        } catch (e: NullPointerException) {
        }
        val width = displayMetrics.widthPixels.toDouble()
        val ratio = width / 320

        if (parentFragment is HomeDataFragment) {
            (parentFragment as HomeDataFragment).removeSkeleton()
        }

        (view?.findViewById(R.id.swipe_refresh_layout) as SwipeRefreshLayout?)?.visibility =
                View.VISIBLE


        // A fresh list is handed to the adapter below, and onResume reads its first element, so
        // entries from an earlier adapter are dropped.
        arrListTime = java.util.ArrayList()

        // A sale header row is prepended only when both dates are non-empty. A null date counts
        // as empty.
        if (saleModel != null && !saleModel.sale_start_date.isNullOrEmpty() && !saleModel.sale_end_date.isNullOrEmpty()) {

            // A header group with only the sale set and the other fields null or empty. It is
            // inserted at index 0 of the caller's list, so the sale row is always first.
            val collectionGroupsModel = CollectionGroupsItemModel(null,
                null ,
                null ,null,  null ,
                null ,  null ,   null ,
                null,null,null,null,
                null ,
                "",
                "",
                "",saleModel,null)

            collectionData?.add(0,collectionGroupsModel)
        }

        // The adapter receives the scale ratio, both timeline id lists, the arrListTime list and
        // the current countdown timer; collectionData!! throws when the groups are missing.
        val parentAdapter = HomeParentAdapter(
            collectionData!!, mActivity!!, globalClass!!, appController!!, ratio,
            arrListTimeLineGroupIds, arrListTimeLineIds, arrListTime, mCountDownTimer
        )

        (view!!.findViewById(R.id.rcyMainLayout) as RecyclerView).layoutManager = LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false)
        (view!!.findViewById(R.id.rcyMainLayout) as RecyclerView).adapter = parentAdapter
    }

    /**
     * Parallel lists: index i of the group ids pairs with index i of the timeline ids, matching
     * columns 0 and 1 of one cursor row.
     */
    var arrListTimeLineGroupIds = java.util.ArrayList<Int>()
    var arrListTimeLineIds = java.util.ArrayList<Int>()

    /**
     * New lists are created on each call, so an adapter built earlier keeps its own lists. Any
     * exception is swallowed, leaving the lists empty or partly filled.
     */
    private fun getTimelineIds(helper: Helper) {
        try {
            arrListTimeLineGroupIds = java.util.ArrayList<Int>()
            arrListTimeLineIds = java.util.ArrayList<Int>()

            val timeLineIds: Cursor = helper.timelineIds
            timeLineIds.moveToFirst()
            if (timeLineIds.moveToFirst()) {
                do {
                    arrListTimeLineGroupIds.add(timeLineIds.getInt(0))
                    arrListTimeLineIds.add(timeLineIds.getInt(1))
                } while (timeLineIds.moveToNext())
            }
        } catch (e: Exception) {

        }
    }


    /**
     * Lets the parent turn pull-to-refresh on or off; does nothing before the view exists or after
     * it is destroyed.
     */
    fun enableDisableSwipeRefresh(enable: Boolean) {
        if (view?.findViewById<View?>(R.id.swipe_refresh_layout) != null) {
            (view?.findViewById(R.id.swipe_refresh_layout) as SwipeRefreshLayout).isEnabled = enable
        }
    }

    /**
     * Removes the parent's skeleton and the refresh spinner, hides the loading view, then asks
     * HomeActivity to show the error. Any exception from that call, such as a missing or different
     * host, is ignored.
     */
    fun handleError(error: Throwable) {
        if (parentFragment is HomeDataFragment) {
            (parentFragment as HomeDataFragment).removeSkeleton()

        }

        if (isFromRefresh == true) {
            (view?.findViewById(R.id.swipe_refresh_layout) as SwipeRefreshLayout?)?.isRefreshing =
                    false
        }

        dismissDialog()

        try {
            (activity as HomeActivity).displayErrorDialog(
                error
            )
        } catch (e: Exception) {

        }
    }

    /**
     * Adapter that inflates one placeholder skeleton row per entry in dummyList and binds no data;
     * the count is 0 when the list is null.
     */
    inner class SkeletonAdapter(mContext: Context, var dummyList: ArrayList<AddToCartItemData.Item>?) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val mContext: Context
        private val layoutInflater: LayoutInflater
        private val globalClass: Global
        internal var appController: AppController
        private val viewBinderHelper: ViewBinderHelper
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view: View = layoutInflater.inflate(R.layout.lv_item_skeleton_home, parent, false)
            return ItemHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
            val itemholder = holder as ItemHolder
            val item = dummyList!![i]


        }

        override fun getItemCount(): Int {
            return dummyList?.size ?: 0
        }

        inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        /**
         * Assigns the vals declared above, which have no initializers, so this block must stay.
         */
        init {
            this.mContext = mContext
            layoutInflater = LayoutInflater.from(mContext)
            globalClass = Global(mContext)
            appController = mContext.applicationContext as AppController
            viewBinderHelper = ViewBinderHelper()
        }
    }

    /**
     * onResume reads its first element as the HomeDataAdapter that receives the timeline badge
     * updates.
     */
    private var arrListTime = java.util.ArrayList<HomeDataAdapter>()

    /**
     * On each resume, the AppController's current badge list is pushed to the first registered
     * adapter; nothing happens while the list is empty.
     */
    override fun onResume() {
        super.onResume()

        //updating timeline badges
        if (arrListTime.size > 0) {
            val vHolder = arrListTime.get(0)
            vHolder.updateBadeList(appController!!.arrListTmLineBadge)
        }
    }

    /**
     * Clearing cancels pending requests so their handlers do not run against a destroyed fragment;
     * onCreateView creates a new container anyway.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mCompositeDisposable != null) {
            mCompositeDisposable?.clear()
        }
    }

    /**
     * Stops video both in the held data adapter, if any, and in the fragment's own player manager,
     * so nothing keeps playing in the background.
     */
    override fun onStop() {
        super.onStop()
        if (dataAdapter != null) {
            dataAdapter!!.stopVideo()
        }
        mVideoPlayerManager.stopAnyPlayback()
    }

    /**
     * When nothing has focus, a new unattached View is used in place of the focused one to supply
     * the window token.
     */
    private fun hideKeyboard() {
        val v = if (mActivity!!.currentFocus == null) {
            View(mActivity)
        } else {
            mActivity!!.currentFocus!!
        }
        val methodManager = mActivity!!.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager?
        methodManager!!.hideSoftInputFromWindow(v!!.windowToken, 0)
    }


    /*
     * called to open the camera for scanning from home
     */
    private fun getCamera() {
        startActivity(
            Intent(activity, BarcodeScannerActivity::class.java)
        )
    }

    /*
 * getting thr permission to use the camera
 * */
    private fun checkCameraPermission(): Boolean {
        return if (ContextCompat.checkSelfPermission(
                activity as HomeActivity,
                Manifest.permission.CAMERA
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                requestPermissions(arrayOf(Manifest.permission.CAMERA), requestCamera)
            } else {
                requestPermissions(arrayOf(Manifest.permission.CAMERA), requestCamera)
            }
            false
        } else {
            getCamera()
            true
        }
    }

    /**
     * Grant opens the scanner. A denial with no rationale to show leads to the settings dialog;
     * any other denial does nothing.
     */
    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String?>,
            grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == requestCamera) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getCamera()
            } else if (permissions.isNotEmpty()) {
                val showRationale = shouldShowRequestPermissionRationale(permissions[0]!!)
                if (!showRationale) {
                    // user also checked "never ask again", so direct them to the app settings
                    val builder = AlertDialog.Builder(mActivity)
                    builder.setMessage("Please allow camera permission for RIVA from setting page to scan barcode.")
                        .setCancelable(false)
                        .setNegativeButton("Ok"
                        ) { dialog: DialogInterface, which: Int -> dialog.dismiss() }
                        .setPositiveButton("Settings"
                        ) { dialogInterface: DialogInterface, i: Int ->
                            try {
                                // The package URI opens this app's details page in system
                                // settings. A failure is printed, and the dialog is dismissed
                                // either way.
                                val uri =
                                    Uri.fromParts("package", InstabugDeviceProperties.getPackageName(mActivity!!), null)
                                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri)
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                startActivity(intent)
                            } catch (ignored: Exception) {
                                ignored.printStackTrace()
                            }
                            dialogInterface.dismiss()
                        }
                    val builder1 = builder.create()
                    builder1.show()
                    // Fonts are applied after show(), because the dialog's buttons and message
                    // view are only available once it has been created.
                    builder1.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(AppController.getInstance().normalFont)
                    builder1.getButton(DialogInterface.BUTTON_NEGATIVE)
                        .setTypeface(AppController.getInstance().normalFont)
                    val textView = builder1.findViewById<TextView>(android.R.id.message)
                    textView!!.typeface = AppController.getInstance().normalFont
                } else if (Manifest.permission.CAMERA == permissions[0]) {
                }
            }
        }
    }

    private fun saleTimer(strStartDate: String?, strEndDate: String?, image_Height: Int) {

    }

    interface OnItemClickListener {
        fun onItemClick()
    }

    /**
     * Both values go into the arguments Bundle so they survive recreation and are read back in
     * onCreate.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String, collectionId: String) =
                HomeCollectionFragment().apply {
                    arguments = Bundle().apply {
                        putString("param1", param1)
                        putString("collectionId", collectionId)
                    }
                }
    }
}
