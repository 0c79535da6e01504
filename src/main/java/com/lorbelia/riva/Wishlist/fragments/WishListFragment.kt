package com.lorbelia.riva.Wishlist.fragments

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.MyCart.CartActivity
import com.lorbelia.riva.ProductDetail.ProductDetailData
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.ConnectionDetector
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.Helper
import com.lorbelia.riva.Util.RequestInterface
import com.lorbelia.riva.Util.SharedPreferencesManager
import com.lorbelia.riva.ViewPagerIndicator.InstaDotView
import com.lorbelia.riva.Wishlist.Item
import com.lorbelia.riva.Wishlist.Model.ItemOffsetDecoration
import com.lorbelia.riva.Wishlist.Model.OnWishlistClickListener
import com.lorbelia.riva.loadingdialog.LoadingView
import com.bumptech.glide.Glide
import com.github.demono.AutoScrollViewPager
import com.google.android.material.bottomsheet.BottomSheetDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import kotlin.jvm.JvmStatic

class WishListFragment : Fragment(), OnWishlistClickListener {

    private var isFromRefresh: Boolean? = false


    lateinit var pager: AutoScrollViewPager
    lateinit var viewPagerIndicator: InstaDotView
    private lateinit var mActivity: Activity

    private var param1: String? = null
    private var param2: String? = null

    var myApp: AppController? = null
    private var strUserId: String = ""
    private var wishListItem: ArrayList<Item>? = null

    private lateinit var progressBar: ProgressBar

    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    var strUrl: String = ""
    var strItemId: String = ""

    private var adapter: WishListAdapter? = null
    private var helper: Helper?=null
    private var globalClass: com.lorbelia.riva.Util.Global?=null
    private var cd: ConnectionDetector?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only HomeActivity or CartActivity may host this fragment. Any other host throws
        // ClassCastException here, before the view exists.
        mActivity = if (activity is HomeActivity) activity as HomeActivity else activity as CartActivity

        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
        wishListItem = ArrayList()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_wish_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new CompositeDisposable is made each time the view is created. Wishlist requests
        // started later are added to it.
        mCompositeDisposable = CompositeDisposable()
        swipeRefreshLayout = view.findViewById(R.id.refresh)
        cd = ConnectionDetector(mActivity)
        // Order matters here. init() sets myApp, and setTypeface() dereferences it with !!, so
        // init() must run first.
        setEmptyPages()
        init()
        setTypeface()

        // These two calls run on every view creation, so returning to this fragment records
        // another visit.
        Global.wishlistVisitedInsider()
        Global.wishlistVisitedCriteoEvent(mActivity)


    }

    private fun setEmptyPages() {
        // An empty or missing icon leaves whatever image the layout already shows.
        if (!Global.emptyWishlistPage.icon.isNullOrEmpty()){
            Glide.with(context as Activity).load(Global.emptyWishlistPage.icon).into(
                requireView().findViewById<ImageView>(
                    R.id.imgEmptyWishList
                )
            )
        }


        // A blank title or subtitle hides its TextView rather than showing empty text.
        if (!Global.emptyWishlistPage.title.isNullOrEmpty()){
            requireView().findViewById<TextView>(R.id.txtEmpty).text = Global.emptyWishlistPage.title
            requireView().findViewById<TextView>(R.id.txtEmpty).visibility = View.VISIBLE

        }else{
            requireView().findViewById<TextView>(R.id.txtEmpty).visibility = View.GONE
        }


        if (!Global.emptyWishlistPage.subtitle.isNullOrEmpty()){
            requireView().findViewById<TextView>(R.id.txtWishlistNote).text = Global.emptyWishlistPage.subtitle
            requireView().findViewById<TextView>(R.id.txtWishlistNote).visibility = View.VISIBLE
        }else{
            requireView().findViewById<TextView>(R.id.txtWishlistNote).visibility = View.GONE
        }
    }

    private fun init() {

        myApp = activity?.applicationContext as AppController
        globalClass = Global(mActivity)
        // An empty string is used when no user id is stored.
        strUserId = SharedPreferencesManager.getString(mActivity, "user_id", "")

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout!!.setOnRefreshListener {
                // Marks the load as pull-to-refresh, so loadWishList skips its own progress
                // indicator.
                isFromRefresh = true
                swipeRefreshLayout!!.isRefreshing = true
                // The spinner stays on for 1000 ms and is cleared before the connectivity check
                // and request. It is not tied to the request finishing.
                swipeRefreshLayout!!.postDelayed({
                    swipeRefreshLayout!!.isRefreshing = false
                    // cd is set in onViewCreated before init() registers this listener, so the !!
                    // holds when a refresh fires.
                    if (cd!!.isConnectingToInternet()) {
                        loadWishList(false)
                    } else {
                        Global.showSnackbar(swipeRefreshLayout!!,resources.getString(R.string.plz_chk_internet))
                    }
                }, 1000)
            }
        }

        requireView().findViewById<TextView>(R.id.txtContinue).setOnClickListener {
            // After the fragment is detached, activity is null and the tap does nothing.
            if (activity != null) {
                if (activity is HomeActivity) {
                    (activity as HomeActivity).displayHomePage()
                } else if (activity is CartActivity) {
                    val backToHome = Intent(activity as CartActivity, HomeActivity::class.java)
                    // CLEAR_TOP brings an existing HomeActivity forward and removes the activities
                    // above it. The cart screen is then finished explicitly.
                    backToHome.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(backToHome)
                    (activity as CartActivity).finish()
                }
            }
        }
    }

    private fun setTypeface(){
        // Requires init() to have assigned myApp. Called earlier, this throws
        // NullPointerException.
        typeMedium = myApp!!.boldFont
        typeNormal = myApp!!.normalFont
        typeSemiBold = myApp!!.semiBold

        requireView().findViewById<TextView>(R.id.txtEmpty).typeface = typeMedium
        requireView().findViewById<TextView>(R.id.txtWishlistNote).typeface = typeNormal
        requireView().findViewById<TextView>(R.id.txtContinue).typeface = typeSemiBold
    }

    /**
     * Does nothing unless "is_user_login" is true. showLoading must be non-null when the progress
     * check is reached.
     */
    private fun loadWishList(showLoading: Boolean?) {
        if (SharedPreferencesManager.getBoolean(mActivity, "is_user_login", false)) {
            // isFromRefresh is nullable but asserted non-null here.
            if (!isFromRefresh!!) {
                if (showLoading!!) {
                    showProgress()
                }
            }

            val ri = RequestInterface.create()

            // Path is DOMAIN + "customer/wishlist/" + user id + "/" + store code + MAGENTO_TOKEN.
            // For example, user "42" with store "en" gives …customer/wishlist/42/en followed by
            // the token. An empty user id leaves "wishlist//". The request runs on the io
            // scheduler, and both callbacks run on the main thread.
            mCompositeDisposable?.add(ri.getWishist(globalClass?.DOMAIN + "customer/wishlist/" + strUserId + "/" + AppController.getInstance().getStoreCode() + Global.MAGENTO_TOKEN)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe({ data -> handleResponse(data) }
                ) { error -> handleError(error) })
        }
    }

    private var mCompositeDisposable: CompositeDisposable? = null
    private var screenWidth: Int = 0
    private var screenHeight: Int = 0



    private var progressBarStatic: ProgressBar? = null

    private var loading: Dialog? = null
    private var arrList: ArrayList<ProductDetailData>? = null
    var lnrMain: LinearLayout? = null
    var layoutManager: GridLayoutManager? = null
    private var isVisibleToUser: Boolean = false
    private var btmSheetProduct: BottomSheetDialog? = null
    var itemDecoration: ItemOffsetDecoration? = null
    private var boolSwiped: Boolean = false

    private var arrListOptionsGlobal: ArrayList<ProductDetailData.ConfigurableOption>? = null
    private var arrListResetOption: ArrayList<ProductDetailData.ConfigurableOption>? = null
    private var arrListSingleValue: ArrayList<String>? = null
    private var arrListType: ArrayList<String>? = null
    private var arrListValues: ArrayList<String>? = null
    private var arrLstArrConfigBool: ArrayList<ArrayList<Boolean>>? = null
    private var arrLstArrLayoutConfig: ArrayList<ArrayList<LinearLayout>>? = null
    private var arrLstArrTextConfig: ArrayList<ArrayList<TextView>>? = null
    private var arrLstArrTypeConfig: ArrayList<ArrayList<String>>? = null
    private var boolView: Boolean = false
    private var btmSheetConfig: BottomSheetDialog? = null
    private var isAddToCart: Boolean = false
    private var linCustomOpt: LinearLayout? = null
    private var listPosition: Int = 0
    private var loadingView: LoadingView? = null
    var model: ProductDetailData? = null
    var modelReset: ProductDetailData? = null
    private var pressTime: Long = 0
    private var relLoading: RelativeLayout? = null
    private var shakeAnim: Animation? = null
    private var txtAddToCart: TextView? = null
    private var txtCart: TextView? = null
    private var txtDiscountPrice: TextView? = null
    private var txtFinalPrice: TextView? = null
    private var txtOverlay: TextView? = null
    private var txtRegularPrice: TextView? = null
    private var txtSoldOut: TextView? = null
    private var typeMedium: Typeface? = null
    private var typeNormal: Typeface? = null
    private var typeSemiBold: Typeface? = null
    private var strConfigTypeReusable: String = ""
    private var strConfigProdId: String = ""
    private var strConfigImage: String = ""
    private var strConfigType: String = ""
    private var strProductName: String = ""
    private var strProductId: String = ""
    private var strPrice: String = ""
    private var intRmngQty: Int = 1
    private var strProductReusable: String = ""
    /**
     * Starts at -1, which is outside any valid list index.
     */
    private var colorPosition: Int = -1
    private var sizePosition: Int = -1
    private var boolSingleItem: Boolean = true
    private var strAttributeId: String = ""
    private var strOptionId: String = ""
    private var globalPost: Int? = 0
    private var strParentId: String = ""

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            WishListFragment().apply {
                // These keys must match the ones read back in onCreate.
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
    }

}
