package com.lorbelia.riva.ProductListing.fragements

import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.algolia.search.saas.Client
import com.algolia.search.saas.Index
import com.algolia.search.saas.Query
import com.lorbelia.riva.HOME.Model.CollectionListItemModel
import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.ProductDetail.ProductDetailData
import com.lorbelia.riva.ProductListing.AlphabeticalCatComparator
import com.lorbelia.riva.ProductListing.ProductData.Data
import com.lorbelia.riva.ProductListing.model.AssociateProductModel
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.ConnectionDetector
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.manager.PlayerItemChangeListener
import com.lorbelia.riva.Util.meta.MetaData
import com.lorbelia.riva.Util.manager.SingleVideoPlayerManager
import com.lorbelia.riva.loadingdialog.LoadingView
import com.faltenreich.skeletonlayout.SkeletonLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.reactivex.disposables.CompositeDisposable
import java.util.TreeMap
import org.json.JSONObject
import android.os.Handler
import android.os.Looper
import android.view.animation.AnimationUtils
import com.algolia.search.saas.AlgoliaException
import com.algolia.search.saas.CompletionHandler
import com.lorbelia.riva.ProductListing.ProductData
import com.lorbelia.riva.Util.AppController
import com.faltenreich.skeletonlayout.applySkeleton
import com.google.gson.Gson
import java.util.ArrayList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import android.animation.Animator
import com.lorbelia.riva.Category.fragment.CategoryFragment
import com.lorbelia.riva.HOME.fragment.HomeFragment
import com.lorbelia.riva.ViewPagerIndicator.AnimatorListener
import java.util.Collections
import com.lorbelia.riva.ProductListing.ProductData.Data.FilterData.FilterAttribute
import android.widget.CompoundButton
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.BranchEvent
import java.util.Comparator
import kotlin.jvm.JvmStatic
import com.lorbelia.riva.Util.SharedPreferencesManager
import org.json.JSONArray
import org.json.JSONException
import java.util.Locale
import kotlin.TypeCastException
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import androidx.core.content.ContextCompat
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.widget.ToggleButton
import android.app.Activity
import android.content.Intent
import android.database.Cursor
import com.lorbelia.riva.ProductListing.FilterActivity
import com.lorbelia.riva.Util.Helper
import com.lorbelia.riva.Util.RequestInterface
import com.lorbelia.riva.Wishlist.AddToWishLishModel
import com.lorbelia.riva.Wishlist.RemoveFromWishList
import com.lorbelia.riva.Wishlist.WIshListtemData
import com.google.firebase.analytics.FirebaseAnalytics
import com.huawei.hms.analytics.HiAnalytics
import com.huawei.hms.analytics.HiAnalyticsInstance
import com.huawei.hms.api.HuaweiApiAvailability
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import android.content.res.ColorStateList
import android.graphics.Paint
import android.graphics.PorterDuff
import android.os.Build
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import com.lorbelia.riva.Util.ui.MediaPlayerView
import com.lorbelia.riva.Util.ui.MediaPlayerWrapper
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.gmail.samehadar.iosdialog.CamomileSpinner
import com.gmail.samehadar.iosdialog.utils.DialogUtils
import androidx.core.app.ActivityOptionsCompat
import com.lorbelia.riva.ProductDetail.ProductDetailActivity
import com.lorbelia.riva.login.LoginActivity
import kotlin.jvm.internal.Ref
import androidx.core.content.res.ResourcesCompat
import androidx.viewpager2.widget.ViewPager2
import com.lorbelia.riva.Util.ui.VideoPlayerView
import de.hdodenhof.circleimageview.CircleImageView

/**
 * Bundle keys for the two string arguments; newInstance and onCreate spell the same keys as
 * literals, so changing these constants alone changes nothing.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class ProductListFragment : Fragment()
{
    private var toolbar_height: Int = 0
    private var banner_height: Int = 0
    private var mActivity: HomeActivity? = null
    /**
     * Declared first page, but productListAlgolia sets currentPage to 0 before every new search,
     * so Algolia pages are counted from 0 in practice.
     */
    private val PAGE_START = 1
    /**
     * Page count (nbPages) of the current search, set in handleResponse; handleResponse,
     * handleLoadMore and loadmoreAlgolia compare currentPage with it to decide whether a loading
     * footer or another request follows.
     */
    internal var totalPages: Int = 0
    /**
     * Set by the load-more scroll listener before it asks for a page and cleared by
     * onLoadMoreResult on success or failure, so scrolling while a page is in flight asks for
     * nothing more.
     */
    private var isLoading = false
    /**
     * True once no further page is expected; the scroll listener does nothing while it is set.
     * productListAlgolia and onLoadMoreResult clear it, handleResponse and handleLoadMore set it
     * when currentPage has reached totalPages.
     */
    internal var isLastPage = false
    internal var currentPage = PAGE_START
    /**
     * Layout choice: null or true makes handleResponse build a one-column list, false a two-column
     * grid. FilterActivity can change it through the "isList" extra.
     */
    private var isList: Boolean? = false
    private lateinit var globalClass: Global
    private var model: ProductDetailData? = null
    /**
     * Category id of the listing. In category mode it names the per-category index
     * "_products_position_in_cat_<id>_asc"; empty or "0" selects the store-wide "_products" index
     * instead. It also travels as "cat_id" to every product detail screen opened from here.
     */
    private var strId = ""
    private var strProductId = ""
    /**
     * Collects the products of every page of the current search; productListAlgolia starts it
     * empty, handleResponse and handleLoadMore append to it.
     */
    private var arrListfeatureData: ArrayList<Data.Product> = ArrayList()
    private var intent: Bundle? = null
    /**
     * Search word; while it is not empty productListAlgolia searches the whole store instead of a
     * category, and every reload (chips, swipe refresh, filter screen) passes it on.
     */
    internal var strSearchedWord = ""
    private var is_from_search: Boolean = false
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Sort choice exchanged with FilterActivity: 0 maps to "desc" (price high to low), 1 to "asc",
     * and anything else, including the default 3, to no sort order.
     */
    private var sort_post = 3
    /**
     * Adapter position that setAdapter scrolls to; it only changes through setScrollPost.
     */
    private var scrollPost: Int = 0
    private var loading: Dialog? = null
    private var loadingView: LoadingView? = null
    private var strProductName = ""
    private var strUserId = ""
    private var strWishProductID = ""
    private var strWishItemID = ""
    private var strWishFinalPrice = ""
    /**
     * Size guide address passed as the "size_guide" extra to every product detail screen opened
     * from this list.
     */
    private var strSizeGuide = "http://size-guide.example/Default.aspx"
    /**
     * Size of arrayListProducts after the last page was merged, banner and pattern rows included.
     */
    private var lastItemCount: Int = 0
    /*FILTER DATA*/
    private var arrListColor: ArrayList<Data.FilterData.FilterAttribute> =
            ArrayList()
    /**
     * Facet value lists for sizes here and for colors, categories, discounts and brands beside it.
     * handleResponse fills them from the first response after a reset, FilterActivity returns them
     * with is_added marks, productListAlgolia turns each marked entry into a facet filter, and
     * resetFilterForCat clears the marks.
     */
    private var arrListSize: ArrayList<Data.FilterData.FilterAttribute> =
            ArrayList()
    private var arrListCategory: ArrayList<Data.FilterData.FilterAttribute> =
            ArrayList()
    private var arrListDiscount: ArrayList<Data.FilterData.FilterAttribute> =
            ArrayList()
    private var arrListBrand: ArrayList<Data.FilterData.FilterAttribute> =
            ArrayList()
    /**
     * One-shot flags per chip level: once strPath has preselected a chip at a level, the flag
     * stays true, so the preselection block of that showCatLevel method never runs again, not even
     * inside its own recursive calls.
     */
    private  var boolLevel0 : Boolean = false
    private  var boolLevel1 : Boolean = false
    private  var boolLevel2 : Boolean = false
    private  var boolLevel3 : Boolean = false

    /**
     * Entity ids from the local wishlist table, filled by getWishListIds. handleResponse and
     * handleLoadMore read it to mark products, so getWishListIds must have run first; reading a
     * lateinit before its first assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var arrListWishList: ArrayList<String>
    private var resultCodeColor = 1000
    private var resultCodeSize = 2000
    private var resultCodePrice = 3000
    private var resultCodeCategory = 4000
    private var resultCodeAvailability = 5000
    private var resultCodeDiscount = 6000
    private var resultCodeBrand = 7000

    /**
     * Name and id strings per filter kind; resetFilterForCat clears all of them, and
     * strCategoryIds is also sent as the category of the wishlist analytics event.
     */
    private var strSizeName = ""
    private var strSizeIds = ""
    private var strColorName = ""
    private var strColorIds = ""
    private var strCategoryName = ""
    private var strCategoryIds = ""
    private var strDiscountName = ""
    private var strDiscountIds = ""
    private var strBrandName = ""
    private var strBrandIds = ""
    private var strSortBy = ""
    /**
     * Sort order passed to productListAlgolia as its filter type: "asc" and "desc" pick the
     * price-sorted replica indexes, "" the default ones.
     */
    private var strSort_Order = ""
    private var strPrice_range = ""
    /**
     * Filter-screen switches: isSaleChecked adds "show_sale_badge:Yes" and isExcludedChecked adds
     * "in_stock=1" to the query filters; with both set they are joined with AND.
     */
    private var isSaleChecked = false
    private var isExcludedChecked = false
    /**
     * When true, the next product response rebuilds the facet lists and the price ceiling. It
     * starts true, every chip toggle sets it again, and handleResponse clears it after using it.
     */
    private var first_time_filter: Boolean = true
    /**
     * Lets handleResponse compute the search-mode list padding only once, on the first search
     * response.
     */
    private var is_from_first_time: Boolean = true
    private var cd: ConnectionDetector? = null
    /**
     * Price range for the numeric filter; productListAlgolia adds it only while maxPrice is above
     * 0. handleResponse sets maxPrice from the first response, FilterActivity may change both, and
     * resetFilterForCat or an unmatched level-0 preselection set maxPrice back to 0.
     */
    private var minPrice: Double = 0.toDouble()
    private var maxPrice: Double = 0.toDouble()
    /**
     * Ceiling from the first response, kept so onActivityResult can tell whether the user moved
     * the price range: a maxPrice other than this, or a minPrice above 0, counts as one more
     * active filter.
     */
    private var originalMaxPrice: Double = 0.toDouble()
    /*LEVEL*/
    private var arrListAllCategory: ArrayList<Data.FilterData.FilterAttribute> =
            ArrayList()
    /**
     * Level-0 chips in comparator order. arrListAllCategory just above holds the same attribute
     * objects in JSON key order and is only walked by productListAlgolia to find the level-1
     * parent of a level-2 or level-3 choice.
     */
    private var arrListMainCategory: ArrayList<Data.FilterData.FilterAttribute> =
            ArrayList()
    /**
     * Chosen categories in the order they were added; the last one supplies strId, and each one
     * that is checked and whose id contains strFilteLevel becomes a category facet filter.
     * showCatLevel0 replaces it with an empty list on every call.
     */
    private var arrLisFilterCat: ArrayList<Data.FilterData.FilterAttribute> =
            ArrayList()
    /**
     * Category path of the model; the showCatLevel methods preselect chips whose key begins it,
     * and isTextContainsArabic checks it to pick the store code when strId is empty or "0".
     */
    private var strPath = ""
    private var strLevel: String = ""
    private var has_banner: String = "0"
    private var strBanner: String = ""
    private var imgEmptyProduct: ImageView? = null
    private var isFragmentVisible: Boolean = false
    private var isFragmentVisibleNew: Boolean = false

    /**
     * Guards the category tree so allCategoriesCallback builds it only while no tree exists yet;
     * it is cleared right before the chips are drawn.
     */
    private var first_time_categoy: Boolean = true
    /**
     * Deepest chip level in force: "categories.level0" to "categories.level3", or "zero" after the
     * last level-0 chip is unchecked. Only chosen categories whose id contains it enter the facet
     * filter, and levels 2 and 3 also change strId and the rule context.
     */
    private var strFilteLevel: String = ""
    private var lnMain: RelativeLayout? = null
    private var skeletonCategories : SkeletonLayout? = null
    /**
     * Holds one "facets" object whose keys "categories.level0" to "categories.level3" map category
     * path keys (each "/" turned into "///") to the objectID, a "*" and "http:" plus the icon url.
     */
    private var jobjFacets = JSONObject()
    /**
     * Built once in init. index is picked anew by productListAlgolia and reused unchanged by
     * loadmoreAlgolia, and query is rebuilt there too, so every later page repeats the filters of
     * the last full search with only the page number changed.
     */
    private var client: Client? = null
    private var index: Index? = null
    /**
     * Replaced by a fresh Query in productListAlgolia; the one made in init only carries the
     * facets setting until then.
     */
    private var query: Query? = null
    /**
     * adapter stays null until the first answer arrives; arrayListProducts is lateinit, and
     * touching it before it is assigned throws UninitializedPropertyAccessException.
     */
    private var adapter: ProductListAdapter? = null
    private lateinit var arrayListProducts: ArrayList<Data.Product>
    /**
     * Algolia rule context derived from a level-2 or level-3 category path; productListAlgolia
     * clears it at the start of every search and sends it only while isFromFilter is false.
     */
    private var strRuleContext = ""
    /**
     * Skeleton placeholder over the list; it fades out over 1000 ms when a response arrives and is
     * then set to GONE.
     */
    internal var lnrSkeleton : LinearLayout? = null
    internal var firstCompletelyVisibleItem = -1
    /**
     * Pixel sizes read once in setSizes and used to size and space the generated chips and icons.
     */
    private  var tenDp : Int = 0
    private  var fifteenDp : Int = 0
    private  var fiveDp : Int = 0
    private  var twentyDp : Int = 0
    /**
     * Title handed to the host header; set from the model or the "name" argument in init and
     * replaced by the search string resource whenever a search word is used.
     */
    private var header = ""
    private var isFromPush = false
    /**
     * Collection passed as the "model" argument; it may stay unassigned, so code that can run
     * without it checks isInitialized or relies on a surrounding catch.
     */
    private lateinit var homeModel: CollectionListItemModel
    /**
     * True after a filter-screen result with filters or a sort set; while true, productListAlgolia
     * leaves ruleContexts off the query.
     */
    private var isFromFilter = false
    private var layoutType: String = "grid"
    /**
     * Two-column skeleton grid shown while the first results load.
     */
    private var rcyDummy: RecyclerView? = null
    /**
     * Subtitle such as "128 items" for the host header, returned by getSubtitle.
     */
    private var numberOfResult = ""
    private var arrayAssociateProductList = ArrayList<AssociateProductModel>(0)
    /**
     * Pattern numbers already placed in arrayListProducts. Its size is added to each later pattern
     * number, because every earlier insertion pushed the following items one place down.
     * productListAlgolia clears it for each new search.
     */
    private var arrUsedPattern: ArrayList<Int> = ArrayList()
    /**
     * Pattern items from the model grouped by pattern_number. Being a TreeMap it is walked in
     * ascending key order, so lower slots are filled first and the shift by arrUsedPattern stays
     * correct.
     */
    private lateinit var mapPattern: TreeMap<Int, ArrayList<Data.Product>>
    private var imgListView: ImageView? = null
    private var imgGridView: ImageView? = null

    /**
     * Manager used by init and setAdapter; handleResponse attaches layoutManager instead, so after
     * the first response this one is no longer on the list.
     */
    private var layoutManagerGlobal : GridLayoutManager?= null

    /*Product List*/
    private var rcyProductListing: RecyclerView? = null
    internal var floating_action_button: FloatingActionButton? = null
    /**
     * Manager built by handleResponse for each full search, one column for the list and two for
     * the grid; addLoadMoreListener keeps the value it has at the moment it is called.
     */
    private var layoutManager: GridLayoutManager? = null
    /**
     * Running count of list positions: set to the list size after the first page and raised by
     * each later page's hit count.
     */
    private var pattern_index = 0
    /**
     * Set by a swipe refresh so productListAlgolia does not attach another loading view; the
     * search callback clears it.
     */
    private var isFromRefresh : Boolean = false

    /**
     * Holds the wishlist add and remove subscriptions.
     */
    private var mCompositeDisposable: CompositeDisposable? = null

    /**
     * Shared player for the video cells of MultipleBannerAdapter; onDestroyView stops its
     * playback. The item-change listener does nothing.
     */
    private val mVideoPlayerManager = SingleVideoPlayerManager(object : PlayerItemChangeListener {

        override fun onPlayerItemChanged(metaData: MetaData?) {

        }
    })

    private var lnrLevel0: LinearLayout? = null
    private var lnrLevel1: LinearLayout? = null
    private var lnrLevel2: LinearLayout? = null
    private var lnrLevel3: LinearLayout? = null
    private var lnrToolbar: LinearLayout? = null
    private var txtContinue: TextView? = null
    private var typeMedium: Typeface? = null
    private var typeSemibold: Typeface? = null
    private var typeBold: Typeface? = null
    private var typeDarkBold: Typeface? = null
    private var typeNormal: Typeface? = null
    /**
     * Chip text sizes from setSizes: txtSizeSelect for checked chips and for measuring chip width,
     * txtSizeUnSelect for the normal state.
     */
    private var txtSizeSelect: Float = 0.toFloat()
    private var txtSizeUnSelect: Float = 0.toFloat()
    private var typeFilter_Text: Typeface? = null
    private lateinit var txtSort: TextView
    private var txtFilter: TextView? = null
    private var txtNoResult: TextView? = null
    private var txtNote: TextView? = null
    private var txtResults: TextView? = null

    private var relCategories: RelativeLayout? = null
    private var relData: RelativeLayout? = null
    private var relFooter: RelativeLayout? = null
    private var relNoResult: LinearLayout? = null
    private var relRecycler: RelativeLayout? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    private var scrollCat: HorizontalScrollView? = null
    private var typeButtonFont: Typeface? = null

    /**
     * Reads the arguments only; views and data are set up later in onViewCreated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Casts the host to HomeActivity, which throws ClassCastException in any other activity;
        // the many later mActivity!! uses rely on this cast.
        mActivity = activity as HomeActivity
        if (arguments != null) {
            param1 = arguments!!.getString("param1")
            param2 = arguments!!.getString("param2")
        }
        // intent is the argument Bundle, not an Intent; init and the categories callback read
        // "model", "id", "name", "banner_height", "isFromPush" and "from_search" from it.
        intent = arguments

    }

    /**
     * Only inflates the layout; binding happens in onViewCreated through init.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View?
    {
        return inflater.inflate(R.layout.fragment_product_list, container, false)
    }

    /**
     * Binds the list first because init sets its layout manager and padding, then fills the
     * empty-result view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {

        super.onViewCreated(view, savedInstanceState)
        rcyProductListing = view.findViewById(R.id.rcyProductListing)
        init(view)
        setEmptyPage()

    }

    // ----------------------------------------------------------------------------------------

     fun setLayoutManager(layoutManager: GridLayoutManager?)
    {
        this.layoutManager = layoutManager
    }

    fun getLayoutManager(): GridLayoutManager?
    {
        return this.layoutManager
    }

    // ----------------------------------------------------------------------------------------

    fun setLayoutManagerGlobal(layoutManagerGlobal: GridLayoutManager?)
    {
        this.layoutManagerGlobal = layoutManagerGlobal
    }

    fun getLayoutManagerGlobal(): GridLayoutManager?
    {
        return this.layoutManagerGlobal
    }

    // ----------------------------------------------------------------------------------------
    fun getModel(): ProductDetailData? {
        return model
    }

    fun setModel(model: ProductDetailData?)
    {
        this.model = model
    }

    // ----------------------------------------------------------------------------------------

    fun getScrollPost(): Int
    {
        return scrollPost
    }

    fun setScrollPost(scrollPost: Int)
    {
        this.scrollPost = scrollPost
    }

    // ----------------------------------------------------------------------------------------

    private var activeAdapter = 0

    // ----------------------------------------------------------------------------------------

    fun getActiveAdapter(): Int
    {
        return this.activeAdapter
    }

    fun setActiveAdapter(activeAdapter: Int)
    {
        this.activeAdapter = activeAdapter
    }

    // ----------------------------------------------------------------------------------------

    fun getStrUserId(): String
    {
        return strUserId
    }

    fun setStrUserId(strUserId: String)
    {
        this.strUserId = strUserId
    }

    // ----------------------------------------------------------------------------------------

    fun getStrRuleContext(): String
    {
        return strRuleContext
    }

    fun setStrRuleContext(strRuleContext: String)
    {
        this.strRuleContext = strRuleContext
    }

    // ----------------------------------------------------------------------------------------

    companion object {

        /**
         * Creates the fragment with only "param1" and "param2"; the keys init looks for are
         * absent, so such an instance has no model, an empty strId and the store-wide product
         * index unless the caller adds more arguments.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String): ProductListFragment
        {
            val fragment = ProductListFragment()
            val args = Bundle()
            args.putString("param1", param1)
            args.putString("param2", param2)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Binds views, starts both skeletons, creates the Algolia client and reads the arguments and
     * model into fields. When isConnectingToInternet is true it then asks for the categories,
     * whose callback requests the products; otherwise only a snack bar appears and nothing loads
     * until a swipe refresh.
     */
    private fun init(view: View) {
        cd = ConnectionDetector(mActivity!!)
        relCategories = view.findViewById<View>(R.id.relCategories) as RelativeLayout
        swipeRefreshLayout = view.findViewById<View>(R.id.swipeRefreshLayout) as SwipeRefreshLayout
        relData = view.findViewById<View>(R.id.relData) as RelativeLayout
        rcyDummy = view.findViewById<View>(R.id.rcyDummy) as RecyclerView
        txtResults = view.findViewById<View>(R.id.txtResults) as TextView
        txtSort = view.findViewById<View>(R.id.txtSort) as TextView
        txtFilter = view.findViewById<View>(R.id.txtFilter) as TextView
        skeletonCategories = view.findViewById(R.id.skeletonCategories)

        lnrLevel0 = view.findViewById(R.id.lnrLevel0)
        lnrLevel1 = view.findViewById(R.id.lnrLevel1)
        lnrLevel2 = view.findViewById(R.id.lnrLevel2)
        lnrLevel3 = view.findViewById(R.id.lnrLevel3)
        txtContinue = view.findViewById(R.id.txtContinue)
        lnMain = view.findViewById(R.id.lnMain)
        floating_action_button = view.findViewById(R.id.floating_action_button)
        txtNoResult = view.findViewById(R.id.txtNoResult)
        imgEmptyProduct = view.findViewById(R.id.imgEmptyProduct)
        txtNote = view.findViewById(R.id.txtNote)
        scrollCat = view.findViewById(R.id.scrollCat)
        imgGridView = view.findViewById(R.id.imgGridView)
        relNoResult = view.findViewById(R.id.relNoResult)
        relFooter = view.findViewById(R.id.relFooter)
        lnrSkeleton = view.findViewById(R.id.lnrSkeleton)
        lnrToolbar = view.findViewById(R.id.lnrToolbar)
        imgListView = view.findViewById(R.id.imgListView)
        relRecycler = view.findViewById(R.id.relRecycler)
        // The data area stays hidden until handleResponse shows it.
        relData?.visibility = View.GONE
        layoutManagerGlobal = GridLayoutManager(mActivity!!, 2)
        rcyProductListing?.layoutManager = layoutManagerGlobal
        relCategories?.visibility = View.VISIBLE
        // Top padding for the product list
        val bannerHeight = activity?.resources?.getDimension(R.dimen.forty_dp)?.toInt()!!
        // This forty_dp top padding holds only until handleResponse replaces it with the toolbar
        // height.
        rcyProductListing?.setPadding(0, bannerHeight, 0, 0)
        val gridLayoutManager = GridLayoutManager(mActivity!!, 2)
        rcyDummy?.layoutManager = gridLayoutManager
        // Four skeleton product cells in a two-column grid; showShimmer false keeps them static.
        val skeleton = rcyDummy?.applySkeleton(R.layout.lv_skeleton_product, 4)
        skeleton?.maskColor = activity?.resources?.getColor(R.color.shimmer_color)!!
        skeleton?.maskCornerRadius = 0f
        skeleton?.showShimmer = false
        skeleton?.showSkeleton()
        skeletonCategories?.showSkeleton()
        globalClass = Global(mActivity!!)
        // App id and key come from string resources; this one client serves the category, product
        // and pattern-object requests.
        client = Client(activity?.resources?.getString(R.string.algolia_app_id_Live).toString(), activity?.resources?.getString(R.string.algolia_api_key_Live).toString())

        // Any exception while reading the model ends this block silently; fields keep whatever was
        // set before it, and setup continues after the catch.
        try {
            if (intent?.getSerializable("model") != null) {
                homeModel = intent?.getSerializable("model") as CollectionListItemModel
                header = homeModel?.title.toString()
                // A non-empty type_id wins over category_id.
                if (!homeModel!!.type_id.isNullOrEmpty()) {
                    strId = homeModel!!.type_id!!
                } else {
                    if (homeModel?.category_id != null) strId = homeModel!!.category_id.toString()
                }

                // mapPattern is assigned only here, and the response handlers read it only while
                // homeModel.has_pattern is still 1; every chip toggle sets has_pattern to 0 and so
                // turns pattern rows off for later searches.
                if (homeModel != null && homeModel!!.has_pattern != null) if (homeModel?.has_pattern == 1) {

                    mapPattern = TreeMap()
                    // Store code for the pattern lookups: the current one, or, when strId is empty
                    // or "0", the Arabic or English code depending on whether strPath holds Arabic
                    // letters.
                    var currentStoreCode =
                        AppController.getInstance().storeCode
                    if (strId.isNullOrEmpty() || strId == "0") {
                        currentStoreCode =
                            if (isTextContainsArabic(strPath)) AppController.getInstance().storeCodeAr
                            else AppController.getInstance().storeCodeEng
                    }

                    val index = client!!.getIndex("magento_" + currentStoreCode + "_products")
                    // Each pattern entry yields one card or banner item filed under its
                    // pattern_number.
                    for (patternsProduct in homeModel?.pattern!!) {
                        var videoUrl: String? = ""
                        // Video entries keep their media_file as the video source; other entries
                        // keep an empty one.
                        if (patternsProduct.media_type == "V") videoUrl =
                            patternsProduct.media_file.toString()
                        // Filled later, on the main thread, with the full Algolia object of this
                        // product.
                        val associateProductList = java.util.ArrayList<ProductData.Data.Product>();
                        // On reply, a fresh scheduled pool runs the task after 10 ms; it posts a
                        // Gson parse of the reply to the main thread and appends the result.
                        // Calling shutdown right after schedule still lets the delayed task run,
                        // since a ScheduledThreadPoolExecutor keeps delayed tasks after shutdown
                        // by default.
                        val completionHandler: CompletionHandler =
                            CompletionHandler { obj: JSONObject?, e: AlgoliaException? ->
                                val executor =
                                    Executors.newScheduledThreadPool(5)
                                val task = Runnable {
                                    try {
                                        val mainHandler =
                                            Handler(Looper.getMainLooper())
                                        // Parse the fetched product on the main thread
                                        mainHandler.post {
                                            val productData =
                                                Gson().fromJson<ProductData.Data.Product>(
                                                    obj.toString(),
                                                    ProductData.Data.Product::class.java
                                                )
                                            associateProductList.add(productData)
                                        }
                                    } catch (ee: InterruptedException) {
                                        ee.printStackTrace();
                                    }
                                }
                                executor.schedule(task, 10, TimeUnit.MILLISECONDS)
                                executor.shutdown()
                            };
                        // Fetches the product object by product_id; the reply arrives after this
                        // loop has moved on.
                        index.getObjectAsync(
                            patternsProduct.product_id.toString(),
                            completionHandler
                        )
                        // The product is built only when image, name, height and
                        // show_container_grid are all present. If it stays null, that pattern
                        // entry is skipped.
                        var product: ProductData.Data.Product? = null
                        if (patternsProduct.image != null  && patternsProduct.name != null && patternsProduct.height != null && patternsProduct.show_container_grid != null)
                            product = ProductData.Data.Product(
                                patternsProduct.product_id.toString(),
                                "",
                                patternsProduct.name!!,
                                patternsProduct.price.toString(),
                                patternsProduct.price.toString(),
                                "Yes",
                                patternsProduct.image!!,
                                true,
                                patternsProduct.height!!,
                                associateProductList,
                                patternsProduct.show_container_grid!!.toInt(),
                                patternsProduct.container_width,
                                ArrayList(),
                                false,
                                "No",
                                "",
                                "0px",
                                "0px",
                                "",
                                ArrayList(),
                                patternsProduct.media_type,
                                videoUrl
                            )

                        if (product == null) continue
                        // Group the products by pattern number, missing numbers count as 0
                        if (mapPattern?.containsKey(patternsProduct.pattern_number ?: 0) == true) {
                            val arr = mapPattern?.get(patternsProduct.pattern_number ?: 0)
                            arr?.add(product as ProductData.Data.Product)
                            mapPattern?.put(
                                patternsProduct.pattern_number ?: 0,
                                arr as ArrayList<ProductData.Data.Product>
                            )
                        } else {
                            // First item for this pattern number. Example: two entries with
                            // pattern_number 4 end as a two-item list under key 4, which the
                            // response turns into one double-banner row, while a single entry
                            // becomes one inserted card.
                            val arr = java.util.ArrayList<ProductData.Data.Product>()
                            arr.add(product as ProductData.Data.Product)
                            mapPattern?.put(
                                patternsProduct.pattern_number ?: 0,
                                arr
                            )
                        }
                    }
                }
                // Path and level come from path and lvl, with category_path and category_level as
                // fallbacks further down when these are empty.
                strPath = homeModel?.path?.toString() ?: ""
                strLevel = homeModel?.lvl?.toString() ?: ""
                strBanner = homeModel?.banner.toString()
                has_banner = homeModel?.has_banner.toString()

                // Reads "banner_height" with a default of 0.
                banner_height = intent?.getInt("banner_height", 0)!!
                if (homeModel?.title.isNullOrEmpty()) header =
                    homeModel?.name.toString()
                if (strPath.isNullOrEmpty() && !homeModel?.category_path.isNullOrEmpty()) strPath = homeModel?.category_path.toString()
                if (strLevel.isNullOrEmpty() && !homeModel?.category_level.isNullOrEmpty()) strLevel =
                    homeModel?.category_level.toString()
                // A non-empty banners list wins: its first entry becomes the banner and has_banner
                // is forced to "1" on the model, which later puts a header row at position 0.
                if (homeModel?.banners != null && (homeModel?.banners?.size
                        ?: 0) > 0
                ) {
                    has_banner = "1"
                    strBanner = homeModel?.banners!![0].toString()
                    homeModel?.banner = strBanner as String
                    homeModel?.has_banner = "1"
                }
                // Both values are non-null Strings, so a seed filter entry for the model's level
                // and path is added whenever this point is reached; it lasts only until
                // showCatLevel0 replaces arrLisFilterCat.
                if (strLevel != null && strPath != null) {
                    val arrFilters = ArrayList<ProductData.Data.FilterData.FilterAttribute>()
                    val filterAttribute =
                        ProductData.Data.FilterData.FilterAttribute(
                            strLevel,
                            strPath,
                            false,
                            true,
                            0,
                            "",
                            strId, arrFilters
                        )
                    arrLisFilterCat.add(filterAttribute)
                }
            } else {
                if (intent?.getString("id") != null) strId = intent?.getString("id")!!
                header = intent?.getString("name").toString()
            }
        } catch (e: Exception) {

        }
        // Only the presence of "isFromPush" matters, not its value.
        if (intent?.getString("isFromPush") != null) isFromPush = true
        mCompositeDisposable = CompositeDisposable()
        AnimationUtils.loadAnimation(mActivity, R.anim.filter_show)
        AnimationUtils.loadAnimation(mActivity, R.anim.filter_hide)
        setTypeface()
        txtResults?.visibility = View.GONE
        txtSort?.visibility = View.GONE
        txtFilter?.visibility = View.VISIBLE
        setSizes()
        query = Query()
        // "*" asks Algolia for counts of every facet.
        query!!.setFacets("*")
        swipeRefreshLayout?.setProgressViewOffset(false, 0, 300)
        // A pull reloads the list after a short delay, or shows the no-internet note when offline.
        swipeRefreshLayout?.setOnRefreshListener {
            onSwipeRefresh(this@ProductListFragment)
        }

        if (cd!!.isConnectingToInternet) {
            getAllCategories()
        } else Global.showSnackbar(
            lnMain!!,
            activity?.resources?.getString(R.string.noInternet).toString()
        )
        txtContinue?.setOnClickListener { }
        txtSort?.setOnClickListener { }
        // Replaces the empty listener set just above. Hides the continue prompt and, when the
        // layout manager has one column, resets the grid and list icons.
        txtContinue?.setOnClickListener {
            txtContinue?.visibility = View.GONE
            if (layoutManager?.spanCount == 1) {
                imgGridView?.setImageResource(R.drawable.icon_grid)
                imgListView?.setImageResource(R.drawable.icon_menu_open)
            }
        }
        floating_action_button?.visibility = View.GONE
        // Jumps back to the top of the list; the scroll listener below decides when the button is
        // visible.
        floating_action_button?.setOnClickListener { rcyProductListing?.smoothScrollToPosition(0) }
        val gridManager = layoutManager
        rcyProductListing?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Offer the scroll-to-top button once the first item has left the screen
                val firstVisible = gridManager?.findFirstVisibleItemPosition() ?: 0
                floating_action_button?.visibility = if (firstVisible > 0) View.VISIBLE else View.GONE
            }
        })
    }

    private fun onAssociatedProductsLoaded(associateProductList: ArrayList<AssociateProductModel>, fragment: ProductListFragment, obj: JSONObject?, e: AlgoliaException?) {
        val associated_products = obj?.getJSONObject("associated_products")
        if (associated_products != null) {
            associateProductList.addAll(fragment.getAssociateProducts(associated_products))
            AppController.instance.printResponse("associated_products :: $associateProductList")
        }
        AppController.instance.printResponse("associated_products :: $e")
    }
    /**
     * Marks the reload as a refresh and shows the spinner; 1000 ms later it hides it and reruns
     * the current search (search word or category) with the current sort order, or only shows a
     * snack bar when offline.
     */
    private fun onSwipeRefresh(fragment: ProductListFragment) {
        isFromRefresh = true
        swipeRefreshLayout?.isRefreshing = true
        swipeRefreshLayout?.postDelayed(Runnable {
            swipeRefreshLayout?.isRefreshing = false
            if (cd!!.isConnectingToInternet())
                if (!strSearchedWord.isNullOrEmpty()) {
                    productListAlgolia(strSort_Order, strSearchedWord, false)
                } else {
                    productListAlgolia(strSort_Order, "", false)
                }
            else {
                Global.showSnackbar(lnMain!!, activity?.resources?.getString(R.string.noInternet).toString())
            }
        }, 1000)
    }
    private fun popBackToParent(fragment: ProductListFragment, view: View) {
        if (parentFragment is HomeFragment)
            (parentFragment as HomeFragment).popBackCompletely()
        if (parentFragment is CategoryFragment) (parentFragment as CategoryFragment).popBackCompletely()
    }
    private fun scrollToTop(fragment: ProductListFragment, view: View) {
        rcyProductListing?.smoothScrollToPosition(0)
    }

    /**
     * Fills the no-result view from Global.empty_product: icon, title and subtitle are each shown
     * only when their value is not empty. When empty_product is null, the layout's own defaults
     * stay.
     */
    private fun setEmptyPage() {
        var empty_product = Global.empty_product
        if (empty_product != null) {
            if (!empty_product.icon.isNullOrEmpty()) {
                Global.loadImagesUsingCoil(mActivity!!, empty_product.icon, imgEmptyProduct!!)
                imgEmptyProduct?.visibility= View.VISIBLE
            }else {
                imgEmptyProduct?.visibility= View.GONE
            }
            if (!empty_product.title.isNullOrEmpty()) {
                txtNoResult?.text= empty_product.title
                txtNoResult?.visibility= View.VISIBLE
            }else
            {
                txtNoResult?.visibility= View.GONE
            }
            if (!empty_product.subtitle.isNullOrEmpty()) {
                txtNote?.text= empty_product.subtitle
                txtNote?.visibility= View.VISIBLE
            }else
            {
                txtNote?.visibility= View.GONE
            }
        }
    }

    /**
     * Takes the shared typefaces from AppController; typeMedium gets the same semiBold face as
     * typeSemibold.
     */
    private fun setTypeface() {
        typeMedium = AppController.instance.semiBold
        typeNormal = AppController.instance.normalFont
        typeSemibold = AppController.instance.semiBold
        typeBold = AppController.instance.boldFont
        typeDarkBold = AppController.instance.fontBoldGotham
        typeFilter_Text = AppController.instance.mediumfont
        typeButtonFont = AppController.instance.buttonFont
        txtNoResult?.setTypeface(typeBold)
        txtNote?.setTypeface(typeNormal)
        txtContinue?.setTypeface(typeMedium)
        txtResults?.setTypeface(typeBold)
        txtFilter?.setTypeface(typeBold)
        txtSort?.setTypeface(typeBold)

    }
    /**
     * Chip text sizes come from SubTitleTextSize and TitleTextSize passed through Global.dp2px;
     * the four fields below are plain pixel sizes for chip, icon and cross-icon spacing. Must run
     * before any chip is built.
     */
    private fun setSizes() {
        txtSizeUnSelect = globalClass!!.dp2px(activity?.resources!!.getDimensionPixelSize(R.dimen.SubTitleTextSize).toFloat()).toFloat()
        txtSizeSelect = globalClass!!.dp2px(activity?.resources!!.getDimensionPixelSize(R.dimen.TitleTextSize).toFloat()).toFloat()

        fiveDp = activity?.resources?.getDimensionPixelSize(R.dimen.five_dp)!!
        tenDp = activity?.resources?.getDimensionPixelSize(R.dimen.ten_dp)!!
        fifteenDp = activity?.resources?.getDimensionPixelSize(R.dimen.fifteen_dp)!!
        twentyDp = activity?.resources?.getDimensionPixelSize(R.dimen.twenty_dp)!!

    }
    /**
     * Title and subtitle getters; displayHeaderInHome receives the same values directly after each
     * response.
     */
    fun getHeader(): String? {
        return header
    }
    fun getSubtitle(): String? {
        return numberOfResult
    }
    private fun setAdapter(arrList: ArrayList<ProductData.Data.Product>?, type: String?,cat:String?,column:Int) {
        if (arrList != null && arrList.size > 0) {
            swipeRefreshLayout?.isEnabled = false
            rcyProductListing?.visibility = View.VISIBLE
            relNoResult?.visibility = View.GONE
            relData?.visibility = View.VISIBLE
            relFooter?.visibility = View.GONE
            adapter!!.changeLayout(type)
            layoutManagerGlobal = GridLayoutManager(mActivity, column)
            rcyProductListing?.layoutManager = layoutManagerGlobal
            rcyProductListing?.adapter = adapter
            adapter!!.notifyDataSetChanged()
            rcyProductListing?.scrollToPosition(scrollPost)
        } else {
            // Fade out the skeleton screen before showing the empty state
            if (lnrSkeleton != null) {
                if (lnrSkeleton?.visibility == View.VISIBLE) {
                    lnrSkeleton!!.animate()
                        .alpha(0f)
                        .setDuration(1000)
                        .setListener(object : AnimatorListener() {
                            override fun onAnimationEnd(animation: Animator) {
                                if (lnrSkeleton != null)
                                    lnrSkeleton?.visibility= View.GONE
                            }
                        })
                }
            }
            swipeRefreshLayout?.isEnabled = true
            rcyProductListing?.visibility = View.GONE
            relNoResult?.visibility = View.VISIBLE
            relData?.visibility = View.GONE
            relFooter?.visibility = View.GONE
        }
    }
    /**
     * Attaches a loading view, then asks the current store's categories index for up to 1000
     * categories with include_in_menu=1. The four empty JSON objects are filled by
     * allCategoriesCallback, one per chip level.
     */
    private fun getAllCategories() {
        loadingView = LoadingView.Builder(mActivity, false)
                .setProgressColorResource(R.color.black)
                .setBackgroundColorRes(R.color.bg_color)
                .setProgressStyle(LoadingView.ProgressStyle.CYCLIC)
                .setCustomMargins(0, 0, 0, 0)
                .attachTo(mActivity)
        val queryCategories = Query()
        queryCategories.setHitsPerPage(1000)
        queryCategories.setFilters("include_in_menu=1")
        val jsonCatlevel0 = JSONObject()
        val jsonCatlevel1 = JSONObject()
        val jsonCatlevel2 = JSONObject()
        val jsonCatlevel3 = JSONObject()
        // Captured so the callback can reach the fragment's private state.
        val fragment = this
        client!!.getIndex("magento_" + AppController.instance.getStoreCode() + "_categories").searchAsync(queryCategories) { jsonObject: JSONObject?, algoliaException: AlgoliaException? ->
            allCategoriesCallback(jsonCatlevel0, jsonCatlevel1, jsonCatlevel2, jsonCatlevel3, fragment, jsonObject, algoliaException)
        }
    }

    // Builds the category tree (levels 0-3) from the Algolia category hits, then loads the product list.
    private val allCategoriesCallback =
            { catLevel0: JSONObject, catLevel1: JSONObject, catLevel2: JSONObject, catLevel3: JSONObject, fragment: ProductListFragment, result: JSONObject?, e: AlgoliaException? ->
                if (result != null && e == null) {
                    // Any JSON error here, such as a hit without "level" or "icon_url", aborts the
                    // rest of the callback; the product list is then still requested.
                    try {
                        // Only the hits of this single page are read.
                        val jsonHits = result.getJSONArray("hits")
                        val hitCount = jsonHits.length()
                        if (hitCount > 0) {
                            for (index in 0 until hitCount) {
                                val jsonObject = jsonHits.getJSONObject(index)
                                // Hits whose objectID is "765" are left out of every level.
                                if (jsonObject.getString("objectID") != "765") {
                                    // The hit's level minus 2 picks the map, so level 2 goes to
                                    // catLevel0 and level 5 to catLevel3; other levels are
                                    // dropped.
                                    if (jsonObject.getInt("level") - 2 == 0) {
                                        jsonObject.getString("path").contains("Brands", ignoreCase = true)
                                        // Key: the path with each "/" turned into "///"; value:
                                        // objectID, "*", then "http:" and the icon url. Example:
                                        // objectID "12" with path "Face / Eyes" is stored under
                                        // "Face /// Eyes" with a value starting "12*http:".
                                        catLevel0.put(jsonObject.getString("path").replace("/", "///"), jsonObject.getString("objectID") + "*" + "http:" + jsonObject.getString("icon_url"))
                                    } else if (jsonObject.getInt("level") - 2 == 1) {
                                        jsonObject.getString("path").contains("Brands", ignoreCase = true)
                                        catLevel1.put(jsonObject.getString("path").replace("/", "///"), jsonObject.getString("objectID") + "*" + "http:" + jsonObject.getString("icon_url"))
                                    } else if (jsonObject.getInt("level") - 2 == 2) {
                                        jsonObject.getString("path").contains("Brands", ignoreCase = true)
                                        catLevel2.put(jsonObject.getString("path").replace("/", "///"), jsonObject.getString("objectID") + "*" + "http:" + jsonObject.getString("icon_url"))
                                    } else if (jsonObject.getInt("level") - 2 == 3) {
                                        jsonObject.getString("path").contains("Brands", ignoreCase = true)
                                        catLevel3.put(jsonObject.getString("path").replace("/", "///"), jsonObject.getString("objectID") + "*" + "http:" + jsonObject.getString("icon_url"))
                                    }
                                }
                            }
                        }
                        // Wraps the four maps so the tree builder below reads them from jobjFacets
                        // in one layout.
                        val facet = JSONObject()
                        facet.put("categories.level0", catLevel0)
                        facet.put("categories.level1", catLevel1)
                        facet.put("categories.level2", catLevel2)
                        facet.put("categories.level3", catLevel3)
                        fragment.jobjFacets!!.put("facets", facet)
                        if (fragment.first_time_categoy) {
                            fragment.arrListMainCategory = java.util.ArrayList()
                            fragment.arrListAllCategory = java.util.ArrayList()
                            if (fragment.jobjFacets!!.has("facets")) {
                                if (fragment.jobjFacets!!.getJSONObject("facets").has("categories.level0")) {
                                    val categoryLevel0Map = fragment.jobjFacets!!.getJSONObject("facets").getJSONObject("categories.level0")
                                    val level0Keys = categoryLevel0Map.keys()
                                    // Positions start at 2 because the counter is raised before
                                    // use; they follow JSON key order and are what getOriginalCat
                                    // sorts by.
                                    var level0Index = 1
                                    while (level0Keys.hasNext()) {
                                        val level0Key = level0Keys.next()
                                        level0Index++
                                        val arrChild = java.util.ArrayList<ProductData.Data.FilterData.FilterAttribute>()
                                        // Level-1 keys that start with the level-0 key become its
                                        // children; the same prefix rule links level 2 to level 1
                                        // and level 3 to level 2.
                                        val categoryLevel1Map = fragment.jobjFacets!!.getJSONObject("facets").getJSONObject("categories.level1")
                                        val level1Keys = categoryLevel1Map.keys()
                                        var level1Index = 1
                                        while (level1Keys.hasNext()) {
                                            val level1Key = level1Keys.next()
                                            level1Index++
                                            if (level1Key.startsWith(level0Key)) {
                                                val arrChild1 = java.util.ArrayList<ProductData.Data.FilterData.FilterAttribute>()
                                                val categoryLevel2Map = fragment.jobjFacets!!.getJSONObject("facets").getJSONObject("categories.level2")
                                                val level2Keys = categoryLevel2Map.keys()
                                                var level2Index = 1
                                                while (level2Keys.hasNext()) {
                                                    val level2Key = level2Keys.next()
                                                    level2Index++
                                                    if (level2Key.startsWith(level1Key)) {
                                                        val arrChild2 = java.util.ArrayList<ProductData.Data.FilterData.FilterAttribute>()
                                                        if (fragment.jobjFacets!!.getJSONObject("facets").has("categories.level3")) {
                                                            val categoryLevel3Map = fragment.jobjFacets!!.getJSONObject("facets").getJSONObject("categories.level3")
                                                            val level3Keys = categoryLevel3Map.keys()
                                                            var level3Index = 1
                                                            while (level3Keys.hasNext()) {
                                                                val level3Key = level3Keys.next()
                                                                level3Index++
                                                                if (level3Key.startsWith(level2Key)) {
                                                                    // Label: the key with the parent key and the "///"
                                                                    // separators removed. Example: parent "Face ///
                                                                    // Eyes" and key "Face /// Eyes /// Creams" leave "
                                                                    // /// Creams", then "/// Creams", then "Creams". The
                                                                    // id keeps the level prefix and full key; icon and
                                                                    // category id are the two halves of the "*" value.
                                                                    arrChild2.add(ProductData.Data.FilterData.FilterAttribute(
                                                                            "categories.level3:$level3Key",
                                                                            level3Key.replace(level2Key, "").trim().replace("///", "").trim(),
                                                                            false,
                                                                            false,
                                                                            level3Index,
                                                                            categoryLevel3Map.optString(level3Key).split("*").toTypedArray()[1],
                                                                            categoryLevel3Map.optString(level3Key).split("*").toTypedArray()[0],
                                                                            java.util.ArrayList()
                                                                    ))
                                                                }
                                                            }
                                                        }
                                                        // Level-2 entry holding its level-3 children sorted
                                                        // by getAlphabeticalCat. A stored value without a
                                                        // "*" makes the [1] lookup throw, which ends the
                                                        // tree build in the catch below.
                                                        arrChild1.add(ProductData.Data.FilterData.FilterAttribute(
                                                                "categories.level2:$level2Key",
                                                                level2Key.replace(level1Key, "").trim().replace("///", "").trim(),
                                                                false,
                                                                false,
                                                                level2Index,
                                                                categoryLevel2Map.optString(level2Key).split("*").toTypedArray()[1],
                                                                categoryLevel2Map.optString(level2Key).split("*").toTypedArray()[0],
                                                                fragment.getAlphabeticalCat(arrChild2)
                                                        ))
                                                    }

                                                }
                                                // Level-1 entry holding its sorted level-2 children,
                                                // with the same label stripping.
                                                arrChild.add(ProductData.Data.FilterData.FilterAttribute(
                                                        "categories.level1:$level1Key",
                                                        level1Key.replace(level0Key, "").trim().replace("///", "").trim(),
                                                        false,
                                                        false,
                                                        level1Index,
                                                        categoryLevel1Map.optString(level1Key).split("*").toTypedArray()[1],
                                                        categoryLevel1Map.optString(level1Key).split("*").toTypedArray()[0],
                                                        fragment.getAlphabeticalCat(arrChild1)
                                                ))
                                            }
                                        }
                                        // Level-0 labels keep the whole key, since there is no
                                        // parent to strip.
                                        val attribute = ProductData.Data.FilterData.FilterAttribute(
                                                "categories.level0:$level0Key", level0Key,
                                                false, false, level0Index,
                                                categoryLevel0Map.optString(level0Key).split("*").toTypedArray()[1],
                                                categoryLevel0Map.optString(level0Key).split("*").toTypedArray()[0],
                                                fragment.getAlphabeticalCat(arrChild)
                                        )
                                        // Both lists get the same attribute object, so a check set
                                        // through one is seen through the other; only the main
                                        // list is re-sorted, after every addition.
                                        fragment.arrListMainCategory.add(attribute)
                                        fragment.arrListAllCategory.add(attribute)
                                        fragment.arrListMainCategory = fragment.getAlphabeticalCat(fragment.arrListMainCategory)
                                    }
                                    // Cleared before the chips are drawn, so a failure in
                                    // showCatLevel0, which is swallowed, does not lead to a second
                                    // build.
                                    fragment.first_time_categoy = false
                                    try {
                                        fragment.showCatLevel0(true)
                                    } catch (ef: Exception) {
                                    }
                                }
                            }
                        }
                        // "from_search" equal to "1" makes the "name" argument the search word;
                        // otherwise any existing search word, or none, is used.
                        if (fragment.intent?.getString("from_search") != null && fragment.intent?.getString("from_search") == "1") {
                            fragment.strSearchedWord =  fragment.intent?.getString("name")!!
                            fragment.productListAlgolia(fragment.strSort_Order, fragment.strSearchedWord, false)
                        } else {
                            if (fragment.strSearchedWord != null && fragment.strSearchedWord!!.isNotEmpty()) {
                                fragment.productListAlgolia(fragment.strSort_Order, fragment.strSearchedWord, false)
                            } else {
                                fragment.productListAlgolia(fragment.strSort_Order, "", false)
                            }
                        }
                    } catch (ignored: Exception) {
                        // After any error above, such as a malformed hit, the products are still
                        // requested with the same search-word rule.
                        if (fragment.intent?.getString("from_search") == "1") fragment.strSearchedWord = fragment.intent?.getString("name") ?: ""
                        fragment.productListAlgolia(fragment.strSort_Order, fragment.strSearchedWord, false)
                    }
                }
            }

    private fun highToLow() {
        sort_post = 0
        strSortBy = "price"
        strSort_Order = "desc"
    }

    private fun lowToHigh() {
        sort_post = 1
        strSortBy = "price"
        strSort_Order = "asc"
    }

    /**
     * Sorts the given list in place with AlphabeticalCatComparator and returns the same list
     * object.
     */
    private fun getAlphabeticalCat(arrList: java.util.ArrayList<ProductData.Data.FilterData.FilterAttribute>): java.util.ArrayList<ProductData.Data.FilterData.FilterAttribute> {
        Collections.sort(arrList, AlphabeticalCatComparator())
        return arrList
    }

    /**
     * Rebuilds the level-0 chip row and clears levels 1 to 3. With first_time true every chip
     * shows its default look; with false only checked chips are shown, selected, and the rest are
     * hidden. It also replaces arrLisFilterCat with an empty list, so callers add their choice
     * only after calling it, and on its first run it preselects from strPath.
     */
    private fun showCatLevel0(first_time: Boolean) {
        arrLisFilterCat = ArrayList<FilterAttribute>()
        val arrListLayouts = ArrayList<LinearLayout>()
        val arrListImageCross = ArrayList<ImageView>()
        lnrLevel0?.removeAllViews()
        lnrLevel1?.removeAllViews()
        lnrLevel2?.removeAllViews()
        lnrLevel3?.removeAllViews()
        val loopSize = arrListMainCategory.size
        if (loopSize > 0) {
            for (j in 0 until loopSize) {
                val layoutBtn = createLinearLayout()
                val img = createIcon(arrListMainCategory[j].icon_url)
                var btnToggle = creteToggle(arrListMainCategory[j].label)
                var imgChkCross = createCrossIcon()
                // Chip, layout and cross share the index j as id; the listener finds its entry
                // through buttonView.id, so ids must equal list positions.
                btnToggle.id = j
                layoutBtn.id = j
                imgChkCross.id = j
                if (img != null) {
                    layoutBtn.addView(img)
                }
                layoutBtn.addView(btnToggle)
                layoutBtn.addView(imgChkCross)
                arrListLayouts.add(layoutBtn)
                arrListImageCross.add(imgChkCross)
                if (!first_time) {
                    if (arrListMainCategory[j].is_checked) {
                        btnToggle.isChecked = true
                        arrListLayouts[j].background = activity?.resources?.getDrawable(R.drawable.cat_selected)
                        arrListImageCross[j].visibility = View.VISIBLE
                        btnToggle.visibility = View.VISIBLE
                        arrListLayouts[j].visibility = View.VISIBLE
                        btnToggle.textSize = txtSizeSelect
                    } else {
                        arrListLayouts[j].background = activity?.resources?.getDrawable(R.drawable.cat_unseleted)
                        btnToggle.visibility = View.GONE
                        arrListLayouts[j].visibility = View.GONE
                        arrListImageCross[j].visibility = View.GONE
                    }
                }
                // Any change re-enables facet rebuilding, turns pattern rows off, clears the
                // non-category filters and searches again from page 0 with the default index
                // choice.
                btnToggle.setOnCheckedChangeListener { buttonView, isChecked ->
                    first_time_filter = true
                    // has_pattern 0 keeps later responses from inserting pattern rows.
                    if (this@ProductListFragment::homeModel.isInitialized) {
                        homeModel?.has_pattern = 0
                    }
                    if (buttonView.isChecked) {
                        arrListLayouts[j].background = activity?.resources?.getDrawable(R.drawable.cat_selected)
                        arrListMainCategory[buttonView.id].is_checked = true
                        arrListImageCross[j].visibility = View.VISIBLE
                        showCatLevel0(false)
                        showCatLevel1(true, false, arrListMainCategory[buttonView.id].arrSubcat)
                        // Added after showCatLevel0(false) on purpose: that call replaces
                        // arrLisFilterCat, so an earlier add would be lost.
                        arrLisFilterCat.add(arrListMainCategory[buttonView.id])
                        strFilteLevel = "categories.level0"
                    } else {
                        arrListLayouts[j].background = activity?.resources?.getDrawable(R.drawable.cat_unseleted)
                        arrListMainCategory.get(buttonView.id).is_checked = false
                        arrListImageCross.get(j).visibility = View.GONE
                        // Redraws all level-0 chips in their default look and resets
                        // arrLisFilterCat. Once the path preselection has run, the list stays
                        // empty, so the loop below finds nothing and productListAlgolia falls back
                        // to strId "0".
                        showCatLevel0(true)
                        // The text "zero" is not one of the level prefixes the category facet
                        // filter looks for.
                        strFilteLevel = "zero"
                        val size = arrLisFilterCat.size
                        if (size > 0) {
                            for (i in 0 until size) {
                                if (buttonView.getText().trim() == arrLisFilterCat.get(i).label) {
                                    arrLisFilterCat.removeAt(i)
                                }
                            }
                        }
                    }
                    resetFilterForCat()
                    productListAlgolia("normal", strSearchedWord, false)
                }
                // Tapping anywhere on the chip toggles it.
                layoutBtn.setOnClickListener({ btnToggle.performClick() })
                lnrLevel0?.addView(layoutBtn)
            }
        }
        // Preselect the top-level category that matches the current path
        if (!boolLevel0) {
            // Checks each main category whose label equals strPath or begins it. boolLevel0 is set
            // before the recursive showCatLevel0(false), so that call skips this block.
            var isSub0CatSelected = false
            val subCatSize = arrListMainCategory.size
            if (subCatSize > 0) {
                for (i in 0 until subCatSize) {
                    if (strPath != null && (strPath == arrListMainCategory.get(i).label || strPath!!.startsWith(
                            arrListMainCategory.get(
                                i
                            ).label
                        ))
                    ) {
                        strFilteLevel = "categories.level0"
                        boolLevel0 = true
                        arrListMainCategory.get(i).is_checked = true
                        first_time_filter = true
                        showCatLevel0(false)
                        arrLisFilterCat.add(arrListMainCategory.get(i))
                        // Level-1 chips are drawn only when the chosen category has children.
                        if (arrListMainCategory.get(i).arrSubcat.size > 0) {
                            showCatLevel1(true, false, arrListMainCategory.get(i).arrSubcat)
                        }
                        isSub0CatSelected = true
                    }
                }
            }
            // No level-0 match clears maxPrice, which drops the price filter from the next query.
            if (!isSub0CatSelected) {
                maxPrice = 0.0
            }
        }
        if (scrollCat != null) {
            // In Arabic the chip row scrolls to its right end 100 ms later, after layout, so the
            // first chips are in view.
            scrollCat!!.postDelayed(object : Runnable {
                override fun run() {
                    if (AppController.getInstance().isLangArebic) {
                        if (scrollCat != null) {
                            scrollCat!!.fullScroll(View.FOCUS_RIGHT)
                        }
                    }
                }
            }, 100)
        }
    }

    /**
     * Rebuilds the level-1 row and clears levels 2 and 3. first_time true clears is_checked on
     * every entry and shows them all; with false, checked entries are drawn selected and unchecked
     * ones are hidden unless is_last is true, which keeps the siblings of a leaf choice visible
     * for more picks. Also runs the one-time strPath preselection.
     */
    fun showCatLevel1(
        first_time: Boolean,
        is_last: Boolean,
        arrList: ArrayList<FilterAttribute>
    ) {
        val arrLayout = ArrayList<LinearLayout>()
        val arrDelImg = ArrayList<ImageView>()
        if (lnrLevel1 != null) lnrLevel1!!.removeAllViews()
        if (lnrLevel2 != null) lnrLevel2!!.removeAllViews()
        if (lnrLevel3 != null) lnrLevel3!!.removeAllViews()
        val size = arrList.size
        if (size > 0) {
            var i = 0
            do {
                val lnrLay = createLinearLayout()
                val iconImg = createIcon(arrList[i].icon_url)
                val tv = creteToggle(arrList[i].label)
                val delImg = createCrossIcon()
                tv.id = i
                lnrLay.id = i
                delImg.id = i
                if (iconImg != null) {
                    lnrLay.addView(iconImg)
                }
                lnrLay.addView(tv)
                lnrLay.addView(delImg)
                arrLayout.add(lnrLay)
                arrDelImg.add(delImg)
                if (!first_time) {
                    if (arrList[i].is_checked) {
                        tv.visibility = View.VISIBLE
                        tv.isChecked = true
                        tv.textSize = txtSizeSelect
                        arrLayout[i].background = activity?.resources?.getDrawable(R.drawable.cat_selected)
                        arrDelImg[i].visibility = View.VISIBLE
                        arrLayout[i].visibility = View.VISIBLE
                    } else if (!is_last) {
                        tv.visibility = View.GONE
                        arrLayout[i].background =
                            activity?.resources?.getDrawable(R.drawable.cat_unseleted)
                        arrLayout[i].visibility = View.GONE
                        arrDelImg[i].visibility = View.GONE
                    }
                } else {
                    // A first drawing forgets checks left in the shared tree from an earlier
                    // visit.
                    arrList[i].is_checked = false
                }
                // Fixed copy of the index for the listener.
                val finalI = i
                tv.setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
                    first_time_filter = true
                    if (this@ProductListFragment::homeModel.isInitialized) homeModel?.has_pattern = 0
                    if (buttonView.isChecked) {
                        arrLayout[finalI].background =
                            activity?.resources?.getDrawable(R.drawable.cat_selected)
                        arrDelImg[finalI].visibility = View.VISIBLE
                        arrList[buttonView.id].is_checked = true
                        arrLisFilterCat!!.add(arrList[buttonView.id])
                        strFilteLevel = "categories.level1"
                        // Children are read before getSelectedCat reorders arrList in place; after
                        // that sort, buttonView.id can point at a different entry.
                        val arrLevel2 =
                            arrList[buttonView.id].arrSubcat
                        // With children, only selected siblings remain; without them, siblings
                        // stay visible.
                        if (arrList[buttonView.id].arrSubcat.size > 0) {
                            showCatLevel1(false, false, getSelectedCat(arrList))
                        } else {
                            showCatLevel1(false, true, getSelectedCat(arrList))
                        }
                        showCatLevel2(true, false, arrLevel2)
                        // Logs a Branch VIEW_ITEMS event with "Category/" plus the label.
                        val branchUniversalObject = BranchUniversalObject()
                            .setCanonicalIdentifier("Category/"+arrList[finalI].label)
                        BranchEvent(BRANCH_STANDARD_EVENT.VIEW_ITEMS)
                            .addContentItems(branchUniversalObject)
                            .logEvent(mActivity)
                    } else {

                        arrLayout[finalI].background =
                            activity?.resources?.getDrawable(R.drawable.cat_unseleted)
                        arrDelImg[finalI].visibility = View.GONE
                        // count the selected level1 categories
                        var count = 0
                        if (arrLisFilterCat != null && arrLisFilterCat!!.size > 0) {
                            val size_level = arrLisFilterCat!!.size
                            var k = 0
                            do {
                                if (arrLisFilterCat!![k].is_checked && arrLisFilterCat!![k].id.contains(
                                        "categories.level1"
                                    )
                                ) count += 1
                                k++
                            } while (k < size_level)
                        }

                        // The entry being unchecked is still checked when counted. Example: two
                        // checked level-1 chips and one unchecked gives count 2, so level 1 stays;
                        // a single chip gives count 1 and the filter falls back to level 0.
                        if (count > 1) {
                            strFilteLevel = "categories.level1"
                        } else {
                            strFilteLevel = "categories.level0"
                        }
                        // Example: "categories.level1:Face /// Eyes" becomes
                        // "categories.level2:Face /// Eyes"; each chosen level-2 entry starting
                        // with it is a child of this chip and is removed below.
                        val strValuePrefix = arrList[buttonView.id].id.replace("categories.level1", "categories.level2")
                        arrList[buttonView.id].is_checked = false
                        // GetcategoryComparatorSelandAlpha puts unchecked before checked and
                        // orders by label; getSelectedCat then moves checked entries first. Both
                        // sorts are stable, so the result is checked entries, then unchecked ones,
                        // each group by label.
                        Collections.sort(
                            getSelectedCat(arrList),
                            GetcategoryComparatorSelandAlpha()
                        )

                        showCatLevel1(false, true, getSelectedCat(arrList))

                        // Removes the first chosen entry whose label equals the chip text.
                        if (arrLisFilterCat!!.size > 0) {
                            var j = 0
                            val size_level = arrLisFilterCat!!.size
                            do {
                                if (buttonView.text.trim() == arrLisFilterCat!![j].label) {
                                    arrLisFilterCat!!.removeAt(j)
                                    break
                                }
                                j++
                            } while (j < size_level)
                        }
                        // Walks backwards so removals do not shift entries not yet visited.
                        var k = arrLisFilterCat!!.size - 1
                        while (k >= 0) {
                            if (arrLisFilterCat!![k].id.startsWith(strValuePrefix.toString()) == true) {
                                arrLisFilterCat!!.removeAt(k)
                            }
                            k--
                        }
                    }
                    resetFilterForCat()
                    productListAlgolia("normal", strSearchedWord, false)
                }
                lnrLay.setOnClickListener {
                    tv.performClick()
                }
                lnrLevel1?.addView(lnrLay)
                i++
            } while (i < size)
        }
        if (!boolLevel1 && arrList.size > 0) {
            var i = 0
            val size1 = arrList.size
            do { // check if level 1 is selected pattern came from back and auto select level1
                // e.g. Eye Care > Eye Creams &  Eye Care > Eye Masks
                if (strPath != null && strPath!!.length != 0 && strPath!!.startsWith(
                        arrList[i].id.replace("categories.level1:", "").trim()
                    )
                ) {
                    strFilteLevel = "categories.level1"
                    // Set before the recursive redraws, which would otherwise run this block
                    // again.
                    boolLevel1 = true
                    arrList[i].is_checked = true
                    first_time_filter = true
                    val arrLevel2 = arrList[i].arrSubcat
                    arrLisFilterCat!!.add(arrList[i])
                    if (arrList[i].arrSubcat != null
                        && arrList[i].arrSubcat.size > 0) {
                        showCatLevel1(false, false, getSelectedCat(arrList))
                    } else {
                        showCatLevel1(false, true, getSelectedCat(arrList))
                    }
                    showCatLevel2(true, false, arrLevel2)
                }
                i++
            } while (i < size1)
        }

        if (scrollCat != null) {
                scrollCat!!.postDelayed(Runnable {
                    if (AppController.instance.isLangArebic) {
                        scrollCat?.fullScroll(View.FOCUS_RIGHT)
                    }
                }, 100)
        }
    }

    /**
     * Orders unchecked entries before checked ones (false sorts before true), then by label.
     */
    inner class GetcategoryComparatorSelandAlpha : Comparator<FilterAttribute> {
        override fun compare(s1: FilterAttribute, s2: FilterAttribute): Int {
            val first = s1.is_checked
            val second = s2.is_checked
            val comp = first.compareTo(second)
            if (comp == 0) {
                return s1.label.compareTo(s2.label)
            }
            return comp
        }

    }

    /**
     * Starts a new search from page 0. Search mode uses a store-wide index picked by
     * strFilterType; category mode derives strId and the rule context from the chosen chips, then
     * an index by sort type or category. It then builds the facet, price and stock or sale
     * filters, resets paging and hands the reply to onProductListAlgoliaResponse.
     */
    private fun productListAlgolia(strFilterType: String, strQuery: String?, show_progress: Boolean) {
        is_from_search = false
        strRuleContext = ""
        // Pattern rows are inserted afresh into each new result set.
        arrUsedPattern!!.clear()
        // Returns early only when the fragment is neither added nor attached.
        if (!isAdded && activity == null) return

        if (strQuery != null && strQuery.isNotEmpty()) {
            val storeCode = AppController.getInstance().storeCode
            // A search replaces the title with the search string resource.
            header = activity?.resources?.getString(R.string.search).toString()
            when (strFilterType) {
                "asc" -> index = client!!.getIndex("magento_" + storeCode + "_products_price_default_asc")
                "desc" -> index = client!!.getIndex("magento_" + storeCode + "_products_price_default_desc")
                "created_at" -> index = client!!.getIndex("magento_" + storeCode + "_products_created_at_desc")
                else -> index = client!!.getIndex("magento_" + storeCode + "_products")
            }
            // Makes handleResponse hide the category row.
            is_from_search = true
        } else {

            if (strFilteLevel == "categories.level2" || strFilteLevel == "categories.level3") {
                // For levels 2 and 3, the last chosen entry gives the category id to look for; an
                // empty list gives "0".
                strId = if (arrLisFilterCat!!.size > 0) arrLisFilterCat!![arrLisFilterCat!!.size - 1].category_id else "0"
                var mainCatId = ""
                var subCatId = ""

                // Finds the level-1 parent of the chosen level-2 category: mainCatId holds the
                // level-1 id under test and subCatId the level-2 id, and the outer loop stops at
                // the first match. If nothing matches, both keep the last values visited.
                if (strFilteLevel == "categories.level2") {
                    if (arrListAllCategory!!.size > 0) {
                        loop@ for (i in arrListAllCategory!!.indices) {

                            if (arrListAllCategory!![i].arrSubcat.size > 0) {
                                for (j in arrListAllCategory!![i].arrSubcat.indices) {
                                    mainCatId = arrListAllCategory!![i].arrSubcat[j].category_id
                                    if (arrListAllCategory!![i].arrSubcat[j].arrSubcat.size > 0) {
                                        loop2@ for (k in arrListAllCategory!![i].arrSubcat[j].arrSubcat.indices) {
                                            subCatId = arrListAllCategory!![i].arrSubcat[j].arrSubcat[k].id
                                            if (arrListAllCategory!![i].arrSubcat[j].arrSubcat[k].category_id == strId) {
                                                break@loop
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // The same search one level deeper: level-1 id and level-3 id of the chosen
                    // level-3 category.
                    if (arrListAllCategory!!.size > 0) {
                        loop@ for (i in arrListAllCategory!!.indices) {
                            if (arrListAllCategory!![i].arrSubcat.size > 0) {
                                for (j in arrListAllCategory!![i].arrSubcat.indices) {
                                    mainCatId = arrListAllCategory!![i].arrSubcat[j].category_id
                                    if (arrListAllCategory!![i].arrSubcat[j].arrSubcat.size > 0) {
                                        for (k in arrListAllCategory!![i].arrSubcat[j].arrSubcat.indices) {
                                            if (arrListAllCategory!![i].arrSubcat[j].arrSubcat[k].arrSubcat.size > 0) {
                                                loop2@ for (l in arrListAllCategory!![i].arrSubcat[j].arrSubcat[k].arrSubcat.indices) {
                                                    subCatId = arrListAllCategory!![i].arrSubcat[j].arrSubcat[k].arrSubcat[l].id
                                                    if (arrListAllCategory!![i].arrSubcat[j].arrSubcat[k].arrSubcat[l].category_id == strId) {
                                                        break@loop
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // With the default sort, the index used is then that of the level-1 parent.
                strId = mainCatId
                // Rule context is the category path without level prefixes, joined by "_" and "-"
                strRuleContext = subCatId
                // Example: "categories.level2:Eye Care /// Eye Creams" loses its prefix, then "
                // /// " becomes "_" and spaces become "-", giving "Eye-Care_Eye-Creams".
                strRuleContext = strRuleContext.replace("categories.level0:", "")
                strRuleContext = strRuleContext.replace("categories.level1:", "")
                strRuleContext = strRuleContext.replace("categories.level2:", "")
                strRuleContext = strRuleContext.replace("categories.level3:", "")
                strRuleContext = strRuleContext.replace(" /// ", "_", true)
                strRuleContext = strRuleContext.replace("&", "-")
                strRuleContext = strRuleContext.replace(" ", "-")

            } else if (strFilterType == "asc" || strFilterType == "desc" || strFilterType == "created_at") {

            } else {
                // Levels 0 and 1: the last chosen category gives strId, or "0" when none is
                // chosen. The three sort types, handled just above, keep strId as it was.
                strId = if (arrLisFilterCat!!.size > 0) arrLisFilterCat!![arrLisFilterCat!!.size - 1].category_id else "0"
            }

            var strStoreCode = AppController.getInstance().storeCode
            if (strId.isEmpty() || strId == "0") {
                strStoreCode = if (isTextContainsArabic(strPath))
                    AppController.getInstance().storeCodeAr
                else
                    AppController.getInstance().storeCodeEng
            }

            // Price and date sorts use store-wide replica indexes; otherwise strId "0" gives
            // "magento_<store>_products" and any other id, such as "40", gives
            // "magento_<store>_products_position_in_cat_40_asc".
            index = if (strFilterType == "asc")
                client!!.getIndex("magento_" + strStoreCode + "_products_price_default_asc")
            else if (strFilterType == "desc")
                client!!.getIndex("magento_" + strStoreCode + "_products_price_default_desc")
            else if (strFilterType == "created_at")
                client!!.getIndex("magento_" + strStoreCode + "_products_created_at_desc")
            else {
                if (strId == "0") client!!.getIndex("magento_" + strStoreCode + "_products")
                else client!!.getIndex("magento_" + strStoreCode + "_products_position_in_cat_" + strId + "_asc")
            }
        }

        val arrColor = JSONArray()
        val arrSize = JSONArray()
        val arrCat = JSONArray()
        val arrBrand = JSONArray()
        val arrDiscount = JSONArray()
        val arrPrice = JSONArray()

        // Price filters use the English currency code in the attribute name.
        val strCurrency = AppController.getInstance().englishCurrency
        // Example: minPrice 5.0, maxPrice 20.0 and code "KWD" give "price.KWD.default >=5.0" and
        // "price.KWD.default<=20.0"; as top-level numeric filters both must hold.
        if (maxPrice > 0) {
            arrPrice.put("price.$strCurrency.default >=$minPrice")
            arrPrice.put("price.$strCurrency.default<=$maxPrice")
        }

        // Only entries marked is_added on the filter screen count; each becomes "attribute:label".
        if (arrListColor != null && arrListColor!!.isNotEmpty()) {
            for (i in arrListColor!!.indices) {
                if (arrListColor!![i].is_added)
                    arrColor.put("color_swatch:" + arrListColor!![i].label)
            }
        }
        if (arrListSize != null && arrListSize!!.isNotEmpty()) {
            for (i in arrListSize!!.indices) {
                if (arrListSize!![i].is_added)
                    arrSize.put("size:" + arrListSize!![i].label)
            }
        }
        if (arrListDiscount != null && arrListDiscount!!.isNotEmpty()) {
            for (i in arrListDiscount!!.indices) {
                if (arrListDiscount!![i].is_added)
                    arrDiscount.put("discount_percentage:" + arrListDiscount!![i].label)
            }
        }
        if (arrListBrand != null && arrListBrand!!.isNotEmpty()) {
            for (i in arrListBrand!!.indices) {
                if (arrListBrand!![i].is_added) arrBrand.put("brand:" + arrListBrand!![i].label)
            }
        }
        if (arrLisFilterCat != null && arrLisFilterCat!!.isNotEmpty()) {
            for (i in arrLisFilterCat!!.indices) {
                // Only the level in strFilteLevel counts. Example: with "categories.level1",
                // chosen level-1 entries are sent and their chosen level-0 parent is not, so the
                // most specific choice narrows the list.
                if (arrLisFilterCat!![i].is_checked && arrLisFilterCat!![i].id.contains(strFilteLevel)) {
                    arrCat.put(arrLisFilterCat!![i].id)
                }
            }
        }

        // Analytics only: the first chosen category's label split on " /// " gives category and
        // subcategory. With no category chosen, the lookup throws and the catch skips the step.
        try {
            val temArrCat = arrLisFilterCat!![0].label.split(" /// ")

            if (temArrCat.size > 1) {
                Global.categoryViewInsider(strId, temArrCat[0], temArrCat[1])
                SharedPreferencesManager.writeString(mActivity!!, "category", temArrCat[0])
                SharedPreferencesManager.writeString(mActivity!!, "subCategory", temArrCat[1])
            } else if (temArrCat.size == 1) {
                Global.categoryViewInsider(strId, temArrCat[0], "")
                SharedPreferencesManager.writeString(mActivity!!, "category", temArrCat[0])
                SharedPreferencesManager.writeString(mActivity!!, "subCategory", "")
            }
        } catch (e: Exception) {

        }

        // Algolia ANDs the inner arrays and ORs the values inside each. Example: colors red and
        // blue with size M means (red OR blue) AND M.
        val arrFilter = JSONArray()
        arrFilter.put(arrCat)
        arrFilter.put(arrColor)
        arrFilter.put(arrSize)
        arrFilter.put(arrBrand)
        arrFilter.put(arrDiscount)

        // A fresh query per search; loadmoreAlgolia later reuses it with only the page changed.
        query = Query()
        query!!.facets = "*"
        strRuleContext = strRuleContext.trim()
        query!!.facetFilters = arrFilter
        // Rule contexts apply to category browsing only, never after a filter-screen result that
        // set filters or a sort.
        if (!isFromFilter && strRuleContext.isNotEmpty()) {
            query!!.ruleContexts = strRuleContext
        }
        // With neither switch on, no filters string is set.
        if (isExcludedChecked && isSaleChecked)
            query?.filters = "in_stock=1 AND show_sale_badge:Yes"
        else if (isExcludedChecked && !isSaleChecked)
            query?.filters = "in_stock=1"
        else if (!isExcludedChecked && isSaleChecked)
            query?.filters = "show_sale_badge:Yes"

        run {
            val arrat = JSONArray()
            arrat.put(arrPrice)
            // An empty array when no price range is set.
            query!!.numericFilters = arrPrice
        }
        isLastPage = false
        currentPage = 0
        arrListfeatureData = ArrayList()
        query!!.page = currentPage
        // Page 0 with 40 hits per page; loadmoreAlgolia keeps the same page size.
        query!!.hitsPerPage = 40

        // show_progress opens the dialog; otherwise a new loading view is attached only when one
        // already exists and this is not a swipe refresh.
        if (show_progress) {
            showProgress()
        } else {
            if (!isFromRefresh) {
                if (loadingView != null) {
                    loadingView = LoadingView.Builder(mActivity!!, false)
                        .setProgressColorResource(R.color.black)
                        .setBackgroundColorRes(R.color.bg_color)
                        .setProgressStyle(LoadingView.ProgressStyle.CYCLIC)
                        .setCustomMargins(0, 0, 0, 0)
                        .attachTo(mActivity!!)
                }
            }
        }

        // An empty query string in category mode lists everything the filters allow.
        query!!.query = strQuery

        // isFromRefresh is cleared as soon as the reply arrives, before it is processed.
        index!!.searchAsync(query) { jsonObject, error ->
            isFromRefresh = false
            onProductListAlgoliaResponse(jsonObject, error)
        }
    }

    /**
     * Turns every entry of an associated_products object into an AssociateProductModel; a missing
     * field makes getString throw JSONException to the caller.
     */
    @Throws(JSONException::class)
    private fun getAssociateProducts(associateObject: JSONObject): ArrayList<AssociateProductModel>{
        val associateProductModelList = ArrayList<AssociateProductModel>()

        for (i in associateObject.keys()){
            val associateObject = associateObject.getJSONObject(i)

            val associateProductModel  = AssociateProductModel(
                    associateObject.getString("color"),
                    associateObject.getString("color_id"),
                    associateObject.getString("entity_id"),
                    associateObject.getString("image"),
                    associateObject.getString("sku")
            )

            associateProductModelList.add(associateProductModel)
        }
        return  associateProductModelList
    }

    /**
     * Turns a first-page reply into the product list. No hits or an error shows the empty state
     * with "0 items"; otherwise it reads each hit's prices, colors and badges, inserts the banner
     * placeholder and pattern rows, rebuilds the facet lists when first_time_filter is set, and
     * calls handleResponse with a ProductData built from all of it.
     */
    private fun onProductListAlgoliaResponse(jsonObject: JSONObject?, algoliaException: AlgoliaException?) {
        val currentLan = AppController.getInstance().isLangArebic
        // When the formatted price has neither the currency code nor "$", English replies fall
        // back to "default" and Arabic ones to "default_original_formated".
        val SORTING_KEY = if (!currentLan) "default" else "default_original_formated"

        AppController.getInstance().printResponse("Product Listing ::" + jsonObject.toString())
        if (jsonObject != null && algoliaException == null) {

            val currency = AppController.getInstance().englishCurrency
            // A new list per search; the adapter built in handleResponse receives it, and later
            // pages are appended to it.
            this@ProductListFragment.arrayListProducts =
                    java.util.ArrayList()
            // With has_banner "1" a placeholder product goes first, and the adapter shows position
            // 0 as the banner header.
            if (this::homeModel.isInitialized && this.homeModel!!.has_banner != null)
                if (this.homeModel!!.has_banner.equals("1")) {
                    val product = ProductData.Data.Product(
                            "",
                            "",
                            "RIVA",
                            "",
                            "",
                            "Yes",
                            "",
                            false,
                            "No",
                            null,
                            0,
                            "0",
                            java.util.ArrayList(),
                            false,
                            "no",
                            "",
                            "0px",
                            "0px",
                            ""
                    )
                    this@ProductListFragment.arrayListProducts?.add(product)
                }

            val jsonArray = jsonObject.getJSONArray("hits")

            // Zero hits: the skeleton fades, the category row turns INVISIBLE, which keeps its
            // space, and the no-result view replaces the list.
            if (jsonArray.length() == 0) {
                this.dismissProgress()

                this.lnrSkeleton!!
                        .animate()
                        .alpha(0f)
                        .setDuration(1000)
                        .setListener(ProductListAlgoliaEmptyListener(this@ProductListFragment))
                this.relCategories?.setVisibility(View.INVISIBLE)

                this.numberOfResult = "0 " + activity?.resources?.getString(R.string.items_initcap)

                if (activity != null) {
                    this.mActivity!!.displayHeaderInHome(
                            this.header,
                            this.numberOfResult,
                            this.parentFragment
                    )
                }
                this.swipeRefreshLayout?.setEnabled(true)

                this.relNoResult?.setVisibility(View.VISIBLE)
                this.relData?.setVisibility(View.GONE)
                this.relFooter?.setVisibility(View.GONE)
                this.imgGridView?.setVisibility(View.GONE)
                this.imgListView?.setVisibility(View.GONE)
                this.txtResults?.setVisibility(View.GONE)

            } else {

                // Example: nbHits 128 gives "128 " plus the items string; without nbHits the
                // previous subtitle stays.
                if (jsonObject.has("nbHits") && jsonObject.getInt("nbHits") > 0 && activity != null) {
                    this.numberOfResult =
                            jsonObject.getInt("nbHits").toString() + " " + activity?.getString(
                                    R.string.items_initcap
                            )
                }

                if (activity != null) {
                    this.mActivity!!.displayHeaderInHome(
                            this.header,
                            this.numberOfResult,
                            this.parentFragment
                    )
                }

                val jsonArraylength = jsonArray.length()

                if (jsonArraylength > 0) {
                    var i = 0

                    do {
                        val arrayImages = java.util.ArrayList<String>()
                        val jsonObject2 = jsonArray.getJSONObject(i)
                        var price: String? = ""
                        // Display price: the formatted price with the currency code removed, else
                        // with "$" removed, else the raw SORTING_KEY or "default" value. Example:
                        // "KWD 12.500" with currency "KWD" gives " 12.500", leading space kept. A
                        // missing formatted field reads as "" and falls through to the raw value.
                        val f = jsonObject2.getJSONObject("price").getJSONObject(currency)
                                .optString("default_original_formated")
                        if (f.contains(currency)) {
                            price = jsonObject2.getJSONObject("price").getJSONObject(currency)
                                    .optString("default_original_formated","000").replace(currency, "")

                        } else {
                            val str = jsonObject2.getJSONObject("price").getJSONObject(currency)
                                    .optString("default_original_formated")
                            if (str.contains("$")) {
                                price = jsonObject2.getJSONObject("price").getJSONObject(currency)
                                        .optString("default_original_formated","000").replace("$", "")

                            } else {
                                price = if (jsonObject2.getJSONObject("price").getJSONObject(currency)
                                                .has(SORTING_KEY)
                                )
                                    jsonObject2.getJSONObject("price").getJSONObject(currency)
                                            .getString(SORTING_KEY)
                                else
                                    jsonObject2.getJSONObject("price").getJSONObject(currency)
                                            .getString("default")
                            }
                        }
                        val specialPrice = java.util.ArrayList<String>()
                        try {
                            if (jsonObject2.has("color")) {
                                val jsonArraylengthcolorvalue =
                                        jsonObject2.getJSONArray("color").length()
                                if (jsonArraylengthcolorvalue > 0) {
                                    var j = 0
                                    do {
                                        // Color names become url slugs. Example: "Light Blue/Navy"
                                        // gives "light-blue-navy", which the color_url resource
                                        // then formats into a swatch address. A JSON error keeps
                                        // the swatches built so far.
                                        val colorName =
                                                jsonObject2.getJSONArray("color").getString(j)
                                                        .replace("/", "-").replace(" ", "-")
                                                        .lowercase(Locale.getDefault())
                                        if (isAdded && activity != null)
                                            activity?.resources?.getString(
                                                    R.string.color_url,
                                                    colorName
                                            )?.let { specialPrice.add(it) }
                                        ++j
                                    } while (j < jsonArraylengthcolorvalue)
                                }
                            }
                        } catch (e: JSONException) {

                        }
                        val objectId = jsonObject2.getString("objectID")
                        val arrayCustomOption = java.util.ArrayList<String>()
                        val id = jsonObject2.getString("objectID")
                        val productName = jsonObject2.getString("name")
                        val originalPrice =
                                jsonObject2.getJSONObject("price").getJSONObject(currency)
                                        .getString("default")
                        // Hits without in_stock count as "1".
                        val stockAvailability = jsonObject2.optString("in_stock", "1")
                        val imageNew = "http:" + jsonObject2.getString("image_url")
                        val isWishlistedNew = false
                        val wishlistCount = "0"

                        // Missing badge fields fall back to "no", "0px" and "0px".
                        val show_sale_badge = jsonObject2.optString("show_sale_badge", "no")

                        val sale_img = jsonObject2.optString("sale_img", "no")
                        val sale_img_h = jsonObject2.optString("sale_img_h", "0px")
                        val sale_img_w = jsonObject2.optString("sale_img_w", "0px")

                        val strBrand = jsonObject2.optString("brand", "")

                        val product1 = ProductData.Data.Product(
                                id,
                                "",
                                productName,
                                price ?: "",
                                originalPrice,
                                stockAvailability,
                                imageNew,
                                isWishlistedNew,
                                "0",
                                null,
                                0,
                                wishlistCount,
                                arrayImages,
                                false,
                                show_sale_badge,
                                sale_img,
                                sale_img_h,
                                sale_img_w,
                                strBrand,
                                specialPrice
                        )

                        this@ProductListFragment.arrayListProducts?.add(product1)
                    } while (++i < jsonArraylength)
                }

                // Insert the pattern items at their positions, shifted by the ones already inserted
                try {
                    // Without a model, reading homeModel throws and the catch below skips the
                    // pattern rows.
                    if (this.homeModel != null && this.homeModel!!.has_pattern != null)
                        if (this.homeModel?.has_pattern == 1) {
                            for ((key, value1) in this.mapPattern!!) {
                                // Example: mapPattern {3: [a], 7: [b, c]} with 40 products. Key 3
                                // plus 0 used inserts a at 3; key 7 plus 1 used inserts the b-c
                                // row at 8. A key whose shifted slot is past the end waits for a
                                // later page in handleLoadMore.
                                if (key + this.arrUsedPattern.size < this.arrayListProducts?.size ?: 0) {
                                    val value = value1
                                    // One product is inserted as it is; two become one wrapper
                                    // row; other counts are not inserted.
                                    if (value.size == 1) {
                                        this@ProductListFragment.arrayListProducts?.add(
                                                key + this.arrUsedPattern.size,
                                                value[0]
                                        )
                                        this.arrUsedPattern.add(key)
                                    }
                                    if (value.size == 2) {
                                        val listProductData =
                                                java.util.ArrayList<ProductData.Data.Product>()
                                        listProductData.addAll(value)
                                        // Wrapper row: hasMultipleBannerInOne true and both
                                        // products in its list. The first product's
                                        // custom_options, which holds the pattern height, is
                                        // carried over for MultipleBannerAdapter to size its
                                        // cells.
                                        val product = ProductData.Data.Product(
                                                "0",
                                                "",
                                                "",
                                                "",
                                                "",
                                                "",
                                                "Yes",
                                                true,
                                                "" + value[0].custom_options,
                                                null,
                                                0,
                                                "0",
                                                java.util.ArrayList(),
                                                false,
                                                "No",
                                                "",
                                                "0px",
                                                "0px",
                                                "",
                                                null,
                                                "",
                                                "",
                                                null,
                                                null,
                                                true,
                                                listProductData
                                        )

                                        this@ProductListFragment.arrayListProducts?.add(
                                                key + this.arrUsedPattern.size,
                                                product
                                        )
                                        this.arrUsedPattern.add(key)
                                    }
                                }
                            }
                        }
                } catch (e: Exception) {
                }

                // Both counts include banner and pattern rows.
                this.lastItemCount = this.arrayListProducts?.size ?: 0
                this.pattern_index = this.arrayListProducts?.size ?: 0
                // nbPages feeds totalPages, nbHits the result count.
                val nbPages = jsonObject.getInt("nbPages")
                val totalFound = jsonObject.getInt("nbHits")
                val pageInfoX =
                        ProductData.Data.PageInfo(
                                nbPages,
                                totalFound
                        )
                val arrPageInfo = java.util.ArrayList<ProductData.Data.PageInfo>()
                arrPageInfo.add(pageInfoX)

                val arrFilterData = ArrayList<ProductData.Data.FilterData>()

                // Facet lists are rebuilt only on the first load or after a reset. Each facet
                // value becomes the label and its count the id. Example: size facet {"M": "12"}
                // gives an entry with id "12" and label "M". Position counters start at 2.
                if (first_time_filter) {
                    val arrColorFilter =
                        ArrayList<ProductData.Data.FilterData.FilterAttribute>()

                    val arrSizeFilter =
                        ArrayList<ProductData.Data.FilterData.FilterAttribute>()

                    if (jsonObject.getJSONObject("facets").has("size")) {
                        val sizeObj = jsonObject.getJSONObject("facets").getJSONObject("size")
                        var sizeCount = 1

                        for (key2 in sizeObj.keys()) {
                            sizeCount++
                            val sizesCount = sizeObj.optString(key2)

                            arrSizeFilter.add(
                                ProductData.Data.FilterData.FilterAttribute(
                                    sizesCount,
                                    key2,
                                    false,
                                    false,
                                    sizeCount,
                                    "",
                                    "",
                                    arrColorFilter
                                )
                            )
                        }
                    }
                    var filterSize: ProductData.Data.FilterData? = null
                    if (
                        activity != null &&
                        activity?.resources != null &&
                        activity?.resources?.getString(R.string.size) != null
                    ) {
                        // Sizes and colors are sorted by label; brands and discounts keep the JSON
                        // key order.
                        filterSize = ProductData.Data.FilterData(

                            filter_type = "sizes",
                            filter_name = activity!!.resources.getString(R.string.size),
                            filter_attributes = getAlphabeticalList(arrSizeFilter)
                        )
                    }
                    if (filterSize != null) {
                        arrFilterData.add(filterSize)
                    }

                    val arrBrandFilter =
                        ArrayList<ProductData.Data.FilterData.FilterAttribute>()

                    val arrColorPlateFilter =
                        ArrayList<ProductData.Data.FilterData.FilterAttribute>()

                    if (jsonObject.getJSONObject("facets").has("color_swatch")) {
                        val colorObj =
                            jsonObject.getJSONObject("facets").getJSONObject("color_swatch")
                        var colorCount = 1

                        for (key2 in colorObj.keys()) {
                            colorCount++
                            val colorCountVal = colorObj.optString(key2)

                            arrColorPlateFilter.add(
                                ProductData.Data.FilterData.FilterAttribute(
                                    colorCountVal,
                                    key2,
                                    false,
                                    false,
                                    colorCount,
                                    "",
                                    "",
                                    arrBrandFilter
                                )
                            )
                        }
                    }

                    var filterColors: ProductData.Data.FilterData? = null
                    if (
                        activity != null &&
                        activity?.resources != null &&
                        activity?.resources?.getString(R.string.color) != null
                    ) {
                        filterColors = ProductData.Data.FilterData(
                            filter_type = "colors",
                            filter_name = activity!!.resources.getString(R.string.color),
                            filter_attributes = getAlphabeticalList(arrColorPlateFilter)
                        )
                    }
                    if (filterColors != null) {
                        arrFilterData.add(filterColors)
                    }

                    val arrBrandSubFilter =
                        ArrayList<ProductData.Data.FilterData.FilterAttribute>()

                    val arrBrandPlateFilter =
                        ArrayList<ProductData.Data.FilterData.FilterAttribute>()
                    if (jsonObject.getJSONObject("facets").has("brand")) {
                        val brandObj = jsonObject.getJSONObject("facets").getJSONObject("brand")
                        var brandCount = 1

                        for (key2 in brandObj.keys()) {
                            brandCount++
                            val brandCountVal = brandObj.optString(key2)

                            arrBrandPlateFilter.add(
                                ProductData.Data.FilterData.FilterAttribute(
                                    brandCountVal,
                                    key2,
                                    false,
                                    false,
                                    brandCount,
                                    "",
                                    "",
                                    arrBrandSubFilter
                                )
                            )
                        }
                    }

                    var filterBrands: ProductData.Data.FilterData? = null
                    if (
                        activity != null &&
                        activity?.resources != null &&
                        activity?.resources?.getString(R.string.filter_brand) != null
                    ) {
                        filterBrands = ProductData.Data.FilterData(
                            filter_type = "brands",
                            filter_name = activity!!.resources.getString(R.string.filter_brand),
                            filter_attributes = arrBrandPlateFilter
                        )
                    }
                    if (filterBrands != null) {
                        arrFilterData.add(filterBrands)
                    }

                    val arrDiscountFilter =
                        ArrayList<ProductData.Data.FilterData.FilterAttribute>()

                    val arrDiscountPlateFilter =
                        ArrayList<ProductData.Data.FilterData.FilterAttribute>()

                    if (jsonObject.getJSONObject("facets").has("discount_percentage")) {
                        val discountObj =
                            jsonObject.getJSONObject("facets")
                                .getJSONObject("discount_percentage")
                        var discountCount = 1

                        for (key2 in discountObj.keys()) {
                            discountCount++
                            val discountCountVal = discountObj.optString(key2)

                            arrDiscountPlateFilter.add(
                                ProductData.Data.FilterData.FilterAttribute(
                                    discountCountVal,
                                    key2,
                                    false,
                                    false,
                                    discountCount,
                                    "",
                                    "",
                                    arrDiscountFilter
                                )
                            )
                        }
                    }

                    var filterDiscount: ProductData.Data.FilterData? = null
                    if (
                        activity != null &&
                        activity?.resources != null &&
                        activity?.resources?.getString(R.string.filter_discount) != null
                    ) {
                        filterDiscount = ProductData.Data.FilterData(
                            filter_type = "discounts",
                            filter_name = activity!!.resources.getString(R.string.filter_discount),
                            filter_attributes = arrDiscountPlateFilter
                        )
                    }
                    if (filterDiscount != null) {
                        arrFilterData.add(filterDiscount)
                    }

                }

                // Holds the "max" of the price facet stats, such as 250.0, or 0.0 without stats;
                // handleResponse reads it as max_productprice and so as the price ceiling.
                var minSorterValue = 0.0
                if (jsonObject.has("facets_stats") && jsonObject.getJSONObject("facets_stats").has(
                        "price.${currency}.default"
                    )
                ) {
                    minSorterValue =
                        jsonObject.getJSONObject("facets_stats")
                            .getJSONObject("price.${currency}.default")
                            .getDouble("max")
                }

                val data =
                    ProductData.Data(
                        this@ProductListFragment.arrayListProducts!!,
                        arrPageInfo, arrFilterData,
                        minSorterValue
                    )

                // Wrapped with status "true" and 200 so handleResponse receives the data shape it
                // reads.
                val productmodel = ProductData("true", 200, "", data)

                this.handleResponse(productmodel)

            }

        } else {
            // Error or no reply: the same empty state as zero hits, with the skeleton faded only
            // while it is still visible.
            this.dismissProgress()

            this.swipeRefreshLayout?.setEnabled(true)
            if (lnrSkeleton != null && lnrSkeleton!!.getVisibility() == View.VISIBLE) {
                this.lnrSkeleton!!
                        .animate()
                        .alpha(0f)
                        .setDuration(1000)
                        .setListener(ProductListAlgoliaHideListener(this@ProductListFragment))
            }
            this.numberOfResult =
                    "0 " + activity?.resources?.getString(R.string.items_initcap)

            if (activity != null) {
                this.mActivity!!.displayHeaderInHome(
                        this.header,
                        this.numberOfResult,
                        this.parentFragment
                )
            }

            this.relNoResult?.setVisibility(View.VISIBLE)
            this.relData?.setVisibility(View.GONE)
            this.relFooter?.setVisibility(View.GONE)
            this.imgGridView?.setVisibility(View.GONE)
            this.imgListView?.setVisibility(View.GONE)
            this.txtResults?.setVisibility(View.GONE)
            this.relCategories?.setVisibility(View.INVISIBLE)
        }

    }

    // Handles a product listing response: fills the filter lists, marks wish-listed products,
    // and sets up the grid or list layout, the adapter and the fade-in animations.
    private fun handleResponse(productmodel: ProductData) {
        dismissProgress()
        // Pages of this search; currentPage is still 0 at this point.
        totalPages = productmodel.data.page_info.get(0).total_pages

        // Only the first response after a reset replaces the facet lists and the price ceiling.
        // Replacing the lists drops any is_added marks, which resetFilterForCat has already
        // cleared after a chip change.
        if(first_time_filter!=null && first_time_filter == true){
            if(productmodel.data.filterData.size > 0 ){
                for(i in 0 until productmodel.data.filterData.size){
                    if(productmodel.data.filterData[i].filter_type == "colors"){
                        arrListColor = productmodel.data.filterData.get(i).filter_attributes
                        productmodel.data.filterData.get(i).filter_name.substring(0,1).toUpperCase()+productmodel.data.filterData.get(i).filter_name.substring(1).toLowerCase()
                    }else if(productmodel.data.filterData[i].filter_type == "sizes"){
                        arrListSize = productmodel.data.filterData.get(i).filter_attributes
                        productmodel.data.filterData.get(i).filter_name.substring(0,1).toUpperCase()+productmodel.data.filterData.get(i).filter_name.substring(1).toLowerCase()
                    }else if(productmodel.data.filterData[i].filter_type == "categories"){
                        arrListCategory = productmodel.data.filterData.get(i).filter_attributes
                        productmodel.data.filterData.get(i).filter_name.substring(0,1).toUpperCase()+productmodel.data.filterData.get(i).filter_name.substring(1).toLowerCase()
                    }else if(productmodel.data.filterData[i].filter_type == "brands"){
                        arrListBrand = productmodel.data.filterData.get(i).filter_attributes
                        productmodel.data.filterData.get(i).filter_name.substring(0,1).toUpperCase()+productmodel.data.filterData.get(i).filter_name.substring(1).toLowerCase()
                    }else if(productmodel.data.filterData[i].filter_type == "discounts"){
                        arrListDiscount = productmodel.data.filterData.get(i).filter_attributes
                        productmodel.data.filterData.get(i).filter_name.substring(0,1).toUpperCase()+productmodel.data.filterData.get(i).filter_name.substring(1).toLowerCase()
                    }
                }

            }
            // The facet max becomes the price ceiling, so a next query built without a reset, such
            // as a swipe refresh, sends it as an upper bound. Example: a max of 250.0 adds
            // "price.<code>.default<=250.0".
            maxPrice = productmodel.data.max_productprice
            originalMaxPrice = maxPrice
            first_time_filter = false
        }

        // With a banner, a list holding only the placeholder counts as empty.
        var banner_index = 0
        if(this::homeModel.isInitialized && homeModel?.has_banner.equals("1")){
            banner_index = 1
        }

        if(arrayListProducts?.size!!>banner_index){

            if(arrayListProducts!=null && arrayListProducts?.size!!>0){
                // Marks each product whose entity_id equals a stored wishlist id.
                for(i in 0 until arrayListProducts?.size!!){
                    if(arrListWishList!=null && arrListWishList?.size!!>0){
                        for(ii in 0 until arrListWishList?.size!!){
                            if(arrayListProducts?.get(i)?.entity_id.equals(arrListWishList!!.get(ii))){
                                arrayListProducts?.get(i)?.is_wishList = true
                            }
                        }
                    }
                }
            }

            arrListfeatureData.addAll(productmodel.data.products)

            relFooter?.visibility = View.GONE
            relNoResult?.visibility = View.GONE
            relData?.visibility = View.VISIBLE
            txtResults?.visibility = View.GONE
            imgGridView?.visibility = View.VISIBLE
            imgListView?.visibility = View.VISIBLE
            val total_items = productmodel.data.page_info.get(0).total_items
            txtResults?.text =
                total_items.toString() + " " + activity?.resources?.getString(R.string.result)
            isLastPage = (totalPages == currentPage)
            // Search mode hides the category row and, once, pads the list by the toolbar height
            // minus fifty_dp.
            if(is_from_search!=null && is_from_search == true){
                relCategories?.visibility = View.GONE
                if(is_from_first_time !=null && is_from_first_time == true){
                    val  height_of_view = lnrToolbar!!.height - (activity?.resources?.getDimension(R.dimen.fifty_dp))!!.toInt()
                    rcyProductListing?.setPadding(0, height_of_view, 0, 0)
                    is_from_first_time = false
                }

            }else{
                // Category mode shows the row and pads the list by the toolbar height; a
                // TypeCastException returns before the adapter is built.
                try{
                    relCategories?.visibility = View.VISIBLE
                    if(lnrToolbar!=null && lnrToolbar?.height!=null){
                        rcyProductListing?.setPadding(0, lnrToolbar?.height as Int, 0, 0)
                    }
                }catch (ex:TypeCastException){
                    return
                }

            }

            // List layout: an isList of null or true builds a one-column list adapter.
            if(isList==null || isList!!|| mActivity==null){
                adapter = ProductListAdapter(
                    mActivity!!, arrayListProducts,"list","featured",
                    AppController.getInstance().gerMediumFont(),
                    AppController.getInstance().getSemiBold()!!,
                    AppController.getInstance().getNormalFont()!!,relData!!
                )
                layoutManager=GridLayoutManager(mActivity!!,1)
            }else{
                adapter = ProductListAdapter(
                    mActivity!!, arrayListProducts,"grid","featured",
                    AppController.getInstance().gerMediumFont(),
                    AppController.getInstance().getSemiBold()!!,
                    AppController.getInstance().getNormalFont()!!,relData!!
                )
                (relRecycler?.layoutParams as RelativeLayout.LayoutParams).setMargins(0, 0, 0, 0)
                // Grid: two columns with the span lookup below.
                layoutManager = GridLayoutManager(mActivity!!, 2)
                // Product cards take one column, so two share a row; the banner, pattern rows, the
                // footer and any lookup error take both.
                val lookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {

                        try {
                            if (adapter?.getItemViewType(position) == adapter?.VIEW_TYPE_ITEM) {
                                return 1
                            } else if (adapter?.getItemViewType(position) == adapter?.VIEW_TYPE_HEADER) {
                                return 2
                            } else {
                                return 2
                            }
                        } catch (ex: Exception) {
                            return 2
                        }
                    }
                }
                lookup.setSpanIndexCacheEnabled(false)
                layoutManager?.spanSizeLookup = lookup
            }

            // Replaces any earlier adapter and manager, so each full search starts a new list at
            // the top.
            rcyProductListing?.layoutManager = layoutManager
            rcyProductListing?.adapter = adapter

            // Fades the chip row in over 1000 ms and removes its skeleton at the end.
            scrollCat?.animate()?.alpha(1.0f)?.setDuration(1000)
                ?.setListener(object : AnimatorListener() {
                    override fun onAnimationEnd(animation: Animator?) {
                        skeletonCategories?.visibility = View.GONE
                        scrollCat?.visibility = View.VISIBLE
                    }
                })

            lnrSkeleton!!.animate().alpha(0f).setDuration(1000)
                .setListener(
                    object : AnimatorListener() {
                        override fun onAnimationEnd(animation: Animator?) {
                            if(lnrSkeleton!=null){
                                lnrSkeleton?.visibility = View.GONE
                            }
                        }
                    }
                )

            // The scroll listener keeps the layoutManager assigned just above.
            addLoadMoreListener()
            // Example: nbPages 3 with currentPage 0 adds a loading footer; nbPages 1 marks the
            // last page at once.
            if (currentPage + 1 < totalPages) adapter?.addLoadingFooter() else isLastPage = true

        }else{

            // Nothing beyond the banner placeholder: empty state.
            if(lnrSkeleton!=null && lnrSkeleton?.visibility == View.VISIBLE){
                lnrSkeleton!!.animate().alpha(0f).setDuration(1000)
                    .setListener(
                        object : AnimatorListener() {
                            override fun onAnimationEnd(animation: Animator?) {
                                if(lnrSkeleton!=null){
                                    lnrSkeleton?.visibility = View.GONE
                                }
                            }
                        }
                    )

            }
            relCategories?.visibility = View.INVISIBLE
            swipeRefreshLayout?.setEnabled(true)
            relNoResult?.visibility = View.VISIBLE
            relData?.visibility = View.GONE
            relFooter?.visibility = View.GONE
            imgGridView?.visibility = View.GONE
            imgListView?.visibility = View.GONE
            txtResults?.visibility = View.GONE

        }

    }

    /**
     * Sorts in place by label with String.compareTo, which is case-sensitive: "Red" sorts before
     * "blue".
     */
    private fun getAlphabeticalList(arrList: ArrayList<ProductData.Data.FilterData.FilterAttribute>): ArrayList<ProductData.Data.FilterData.FilterAttribute> {
        Collections.sort(arrList, object : Comparator<ProductData.Data.FilterData.FilterAttribute> {
            override fun compare(
                o1: ProductData.Data.FilterData.FilterAttribute,
                o2: ProductData.Data.FilterData.FilterAttribute): Int {
                return o1.label.compareTo(o2.label)
            }
        })
        return arrList
    }

    /*
    * Dynamically Creating Toggle Button UI and Adding them in linear Layout
    * */
    fun showCatLevel2(first_time: Boolean, is_last: Boolean, arrList: java.util.ArrayList<ProductData.Data.FilterData.FilterAttribute>) {

        // Same scheme as showCatLevel1 one level down: clears levels 2 and 3, draws the entries,
        // hides unchecked ones after a choice unless is_last, and runs the one-time strPath
        // preselection.
        val arrLinLayouts = ArrayList<LinearLayout>()
        val arrCross = ArrayList<ImageView>()

        this.lnrLevel2?.removeAllViews()
        this.lnrLevel3?.removeAllViews()

        for (i in 0 until arrList.size) {
            val dynamicLinearLayoutCreate = createLinearLayout()
            val dynamicIconImageCreate = createIcon(arrList.get(i).icon_url)
            val dynamicToggleButtonCreate = creteToggle(arrList.get(i).label)
            val dynamicCloseIconImageCreate = createCrossIcon()

            // Ids equal list positions; the listener looks entries up by buttonView.id.
            dynamicToggleButtonCreate.id = i
            dynamicLinearLayoutCreate.id = i
            dynamicCloseIconImageCreate.id = i

            if (dynamicIconImageCreate != null) dynamicLinearLayoutCreate.addView(dynamicIconImageCreate)
            dynamicLinearLayoutCreate.addView(dynamicToggleButtonCreate)
            dynamicLinearLayoutCreate.addView(dynamicCloseIconImageCreate)
            arrLinLayouts.add(dynamicLinearLayoutCreate)
            arrCross.add(dynamicCloseIconImageCreate)

            // A first drawing instead clears is_checked on every entry.
            if (!first_time) {
                if (arrList.get(i).is_checked) {

                    dynamicToggleButtonCreate.visibility = View.VISIBLE

                    dynamicToggleButtonCreate.isChecked = true
                    dynamicToggleButtonCreate.textSize = txtSizeSelect

                    // Drawables are set only while the fragment is attached.
                    if (isAdded && activity != null) {
                        arrLinLayouts.get(i).background = ContextCompat.getDrawable(mActivity!!, R.drawable.cat_selected)
                    }
                    arrCross.get(i).visibility = View.VISIBLE
                    arrLinLayouts.get(i).visibility = View.VISIBLE

                }

                else if (!is_last) {
                    dynamicToggleButtonCreate.visibility = View.GONE
                    if (isAdded && activity != null)
                        arrLinLayouts.get(i).background = ContextCompat.getDrawable(mActivity!!, R.drawable.cat_unseleted)
                    arrLinLayouts.get(i).visibility = View.GONE
                    arrCross.get(i).visibility = View.GONE
                }
            }
            else
                arrList.get(i).is_checked = false

            dynamicToggleButtonCreate.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {

                    // Re-enables facet rebuilding for the next response.
                    first_time_filter = true

                    if (this@ProductListFragment::homeModel.isInitialized)
                        homeModel?.has_pattern=0

                    if (buttonView!=null && buttonView.isChecked) {

                        if (isAdded && activity != null )
                            arrLinLayouts.get(i).background = ContextCompat.getDrawable(mActivity!!, R.drawable.cat_selected)

                        arrCross.get(i).visibility = View.VISIBLE

                        strFilteLevel = "categories.level2"

                        arrList.get(buttonView.id).is_checked = true
                        // The chosen level-2 entry joins the filter list; strFilteLevel level 2
                        // also makes productListAlgolia use the level-1 parent's index under the
                        // default sort and send a rule context.
                        arrLisFilterCat.add(arrList.get(buttonView.id))
                        // Children are read before getSelectedCat reorders arrList in place.
                        var arrSubCat = arrList.get(buttonView.id).arrSubcat
                        if (arrList.get(buttonView.id).arrSubcat.size > 0) {
                            showCatLevel2(false, false, getSelectedCat(arrList))
                        } else {
                            showCatLevel2(false, true, getSelectedCat(arrList))
                        }
                        // Level-3 chips for the chosen entry, drawn fresh.
                        showCatLevel3(true, arrSubCat)

                        // Branch VIEW_ITEMS event named "Category/" plus the label.
                        val catListContentItm = BranchUniversalObject().setCanonicalIdentifier("Category/"+arrList.get(i).label)
                        val callCatBranchEvent = BranchEvent(BRANCH_STANDARD_EVENT.VIEW_ITEMS).addContentItems(catListContentItm)
                        callCatBranchEvent.logEvent(mActivity!!)
                    } else {
                        if (isAdded && activity != null )
                            arrLinLayouts.get(i).background = ContextCompat.getDrawable(mActivity!!, R.drawable.cat_unseleted)
                        arrCross.get(i).visibility = View.GONE
                        // Counts checked level-2 entries, this one included: more than one keeps
                        // level 2, otherwise the filter falls back to level 1.
                        var count = 0
                        if(arrLisFilterCat!=null && !arrLisFilterCat.isEmpty()){
                            for (i in 0 until arrLisFilterCat.size) {
                                if (arrLisFilterCat.get(i).is_checked && arrLisFilterCat.get(i).id.contains(
                                        "categories.level2"
                                    )) {
                                    count++
                                }
                            }
                        }

                                     if(count > 1){
                                         strFilteLevel = "categories.level2"
                                     }else{
                                         strFilteLevel = "categories.level1"
                                     }
                                     
                        // Prefix of this entry's level-3 children, such as "categories.level3:Face
                        // /// Eyes"; matching entries are removed from the filter list below.
                        var newReplaceString = arrList.get(buttonView?.id!!).id.replace("categories.level2", "categories.level3")
                        arrList.get(buttonView?.id!!).is_checked = false
                        // Stable sorts: after getSelectedCat the checked entries come first.
                        Collections.sort(getSelectedCat(arrList),GetcategoryComparatorSelandAlpha())

                        showCatLevel2(false, true, getSelectedCat(arrList))

                        // Removes the first chosen entry whose label equals the chip text.
                        for (i in 0 until arrLisFilterCat.size) {
                            if (buttonView?.text?.trim()!!.equals(arrLisFilterCat[i].label)) {
                                arrLisFilterCat.removeAt(i)
                                break
                            }
                        }

                        // Walks backwards so removals do not shift entries still to visit.
                        var j = arrLisFilterCat.size - 1
                                                 while (j >= 0) {
                                                    if (arrLisFilterCat[j].id.startsWith(newReplaceString)) {
                                                        arrLisFilterCat.removeAt(j)
                                                    }
                                                    j--
                                                 }
                    }

                    resetFilterForCat()
                    productListAlgolia("normal", strSearchedWord,false)
                }

            })

            dynamicLinearLayoutCreate.setOnClickListener { dynamicToggleButtonCreate.performClick() }
            lnrLevel2?.addView(dynamicLinearLayoutCreate)
        }

        // Runs once: checks each entry whose key begins strPath and draws its level-3 chips;
        // boolLevel2 keeps the recursive calls from repeating it.
        if (!boolLevel2 && arrList.size > 0) {
            for (i in 0 until arrList.size) {
                if (strPath != null && strPath!!.startsWith(arrList.get(i).id.replace("categories.level2:", "").trim())) {
                    strFilteLevel = "categories.level2"
                    boolLevel2 = true
                    arrList.get(i).is_checked = true
                    first_time_filter = true
                    arrLisFilterCat.add(arrList.get(i))
                    var arrSubCat = arrList.get(i).arrSubcat
                    if (arrList.get(i).arrSubcat != null && arrList.get(i).arrSubcat.size > 0) {
                        showCatLevel2(false, false, getSelectedCat(arrList))

                    } else {
                        showCatLevel2(false, true,  getSelectedCat(arrList))

                    }
                    showCatLevel3(true, arrSubCat)
                }

            }
        }

        // Arabic layouts scroll the chip row to its right end after 100 ms.
        scrollCat?.postDelayed(  {
            if (AppController.getInstance().isLangArebic()) {
                scrollCat?.fullScroll(View.FOCUS_RIGHT)

            }
        },100)
    }

    /**
     * Closes any open dialog, then, unless the activity is finishing, shows a transparent loading
     * dialog that a touch outside does not close.
     */
    private fun showProgress() {
        if (loading != null && loading!=null) {
            loading!!.dismiss()
        }

        if (!mActivity!!.isFinishing()) {

            loading = Dialog(mActivity!! as Context, R.style.TranslucentDialog)

            loading?.setContentView(R.layout.custom_loading_view)

            loading?.getWindow()?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            loading?.show()
            loading?.setCanceledOnTouchOutside(false)
        }
    }

    /**
     * Named values for zero margins, the doubled chip padding factor and the one-line limit.
     */
    private val ZERO_0 = 0
    private val TWO_02 = 2f
    private val SIZE_SAME_1 = 1

    /**
     * Rebuilds only the level-3 row. Entries are sorted by getSortedCat first; first_time true
     * clears every check, otherwise checked entries are drawn selected and unchecked ones keep
     * their default look and stay visible. Unchecking removes only the entry itself, since there
     * is no deeper level.
     */
    fun showCatLevel3(first_time: Boolean, arrList: ArrayList<ProductData.Data.FilterData.FilterAttribute>) {

        val arrLiner : ArrayList<LinearLayout> = arrayListOf()
        val arrCross : ArrayList<ImageView> = arrayListOf()

        lnrLevel3?.removeAllViews()

        var arrListCat = arrList

        // Sorts in place and returns the same list, so arrList and arrListCat are one object.
        arrListCat = getSortedCat(arrListCat)

        // Builds nothing for an empty list.
        arrListCat.size.takeIf { it > ZERO_0 }?.let {
            for (i in ZERO_0 until it) {

                val ll = createLinearLayout()
                val icon = createIcon(arrListCat.get(i).icon_url)
                val toggle = creteToggle(arrListCat.get(i).label)
                val cross = createCrossIcon()
                toggle.setId(i)
                ll.setId(i)
                cross.setId(i)
                icon?.let {
                    ll.addView(it)
                }
                ll.addView(toggle)
                ll.addView(cross)
                arrLiner.add(ll);
                arrCross.add(cross);

                if (!first_time) {
                    if (arrListCat.get(i).is_checked) {
                        toggle.setChecked(true);
                        toggle.setTextSize(txtSizeSelect)
                        if(activity != null) {
                            arrLiner.get(i).setBackground(ContextCompat.getDrawable(mActivity!!, R.drawable.cat_selected))
                        }
                        arrCross.get(i).setVisibility(View.VISIBLE)
                        arrLiner.get(i).setVisibility(View.VISIBLE)
                    }
                } else {
                    arrListCat.get(i).set_checked(false);
                }
                toggle.setOnCheckedChangeListener { buttonView, isChecked ->

                    first_time_filter = true
                    if (this@ProductListFragment::homeModel.isInitialized) homeModel?.has_pattern = 0
                    if (buttonView?.isChecked() == true) {
                        if(isAdded && activity != null) {
                            arrLiner.get(i).setBackground(ContextCompat.getDrawable(mActivity!!, R.drawable.cat_selected))
                        }
                        arrCross.get(i).setVisibility(View.VISIBLE)
                        // The deepest level: only level-3 choices go into the facet filter.
                        strFilteLevel = "categories.level3"
                        arrListCat.get(buttonView.getId()).set_checked(true)
                        arrLisFilterCat.add(arrListCat.get(buttonView.getId()))

                        // Redraws the row; getSortedCat moves the checked entry to the front and
                        // the ids are assigned again.
                        showCatLevel3(false, arrListCat)

                        /*Branch Events*/
                        var buo: BranchUniversalObject? = BranchUniversalObject().setCanonicalIdentifier("Category/" + arrListCat.get(i).label);

                        var branchEventAdd2Cart: BranchEvent = BranchEvent(BRANCH_STANDARD_EVENT.VIEW_ITEMS)
                                .addContentItems(buo);
                        branchEventAdd2Cart.logEvent(mActivity!!);

                    } else {
                        if(isAdded && activity != null) {
                            arrLiner.get(i).setBackground(ContextCompat.getDrawable(mActivity!!, R.drawable.cat_unseleted))
                        }
                        arrCross.get(i).setVisibility(View.GONE)

                        // Checked level-3 entries, this one included: more than one keeps level 3,
                        // otherwise the filter falls back to level 2.
                        var intCount = 0
                        for (m in arrLisFilterCat.indices) {
                            if(arrLisFilterCat.get(m).is_checked) {
                                if(arrLisFilterCat.get(m).id.contains("categories.level3")) {
                                    intCount += 1
                                }
                            }
                        }
                        strFilteLevel = if (intCount > 1) {
                            "categories.level3"
                        } else {
                            "categories.level2"
                        }
                        arrListCat.get(buttonView.getId()).set_checked(false)
                        showCatLevel3(false, arrListCat)
                        // Removes the first chosen entry whose label equals the chip text.
                        for (index in arrLisFilterCat.indices) {
                            val strContain = buttonView.getText()
                            if(strContain != null) {
                                if (strContain.trim() == arrLisFilterCat.get(index).label) {
                                    arrLisFilterCat.removeAt(index)
                                    break
                                }
                            }
                        }

                    }
                    resetFilterForCat()
                    productListAlgolia("normal", strSearchedWord, false)
                }

                ll.setOnClickListener() {
                    toggle.performClick()
                }
                lnrLevel3?.addView(ll)
            }
        }

        // Preselect the level 3 categories that match the current path, only once
        if (!boolLevel3) {
            for (i in arrListCat.indices) {
                if (strPath != null) {
                    if(strPath!!.startsWith(arrListCat.get(i).id.replace("categories.level3:", "").trim())){
                        strFilteLevel = "categories.level3"
                        // Set before the redraw so the recursion does not repeat this block.
                        boolLevel3 = true;
                        arrListCat.get(i).set_checked(true);
                        first_time_filter = true;
                        arrLisFilterCat.add(arrListCat.get(i));
                        showCatLevel3(false, arrListCat);
                    }
                }
            }
        }

        scrollCat?.postDelayed({
            if (AppController.getInstance().isLangArebic()) {
                scrollCat?.fullScroll(View.FOCUS_RIGHT)
            }
        }, 100L)

    }

    /**
     * Chip container: horizontal, unselected background, height forty_five_dp and ten_dp side
     * padding. The ten_dp gap is a left margin, or a right margin in Arabic, so chips keep their
     * spacing in both reading directions.
     */
    private fun createLinearLayout(): LinearLayout{
        val linearLayout = LinearLayout(mActivity!!)
        linearLayout.orientation = LinearLayout.HORIZONTAL
        linearLayout.setBackground(ContextCompat.getDrawable(mActivity!!, R.drawable.cat_unseleted))
        val ll = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        ll.height = resources.getDimension(R.dimen.forty_five_dp).toInt()
        if (AppController.getInstance().isLangArebic()) {
            ll.setMargins(ZERO_0, ZERO_0, tenDp, ZERO_0)
        } else {
            ll.setMargins(tenDp, ZERO_0, ZERO_0, ZERO_0)
        }
        linearLayout.layoutParams = ll
        linearLayout.setPadding(tenDp, ZERO_0, tenDp, ZERO_0)
        return linearLayout
    }

    /**
     * Stable in-place sort with checked entries first; example [A, B checked, C] becomes [B, A,
     * C]. Returns the same list.
     */
    private fun getSelectedCat(arrList: ArrayList<ProductData.Data.FilterData.FilterAttribute>): ArrayList<ProductData.Data.FilterData.FilterAttribute> {
        Collections.sort(arrList, object : Comparator<ProductData.Data.FilterData.FilterAttribute> {
            override fun compare(o1: ProductData.Data.FilterData.FilterAttribute, o2: ProductData.Data.FilterData.FilterAttribute): Int {
                // Checked categories come first
                return o2.is_checked.compareTo(o1.is_checked)
            }
        })
        return arrList
    }

    /**
     * Dismisses the dialog of showProgress if one was created.
     */
    private fun dismissProgress() {
        if (loading != null) {
            loading?.dismiss()
        }
    }

    private fun creteToggle(name:String): ToggleButton{
        val toggle = ToggleButton(mActivity!!)
        // Measured in the chip's bold face at its selected, larger size, so a chosen name fits.
        toggle.typeface = typeBold
        toggle.textSize = txtSizeSelect
        // Example: a name measuring 80 px with tenDp 30 gives a 140 px chip, 80 plus twice tenDp.
        val width = (toggle.paint.measureText(name)).toInt()
        toggle.layoutParams = LinearLayout.LayoutParams(width.plus(tenDp * TWO_02.toInt()), ViewGroup.LayoutParams.WRAP_CONTENT)
        // Text, textOn and textOff match, so the ToggleButton keeps the same label whether checked
        // or not.
        toggle.text = Global.getDynamicStringFromApi(mActivity!!, name.trim())
        toggle.textOff = Global.getDynamicStringFromApi(mActivity!!, name.trim())
        toggle.textOn = Global.getDynamicStringFromApi(mActivity!!, name.trim())
        toggle.typeface = typeBold
        // After measuring, the chip drops to the unselected size and keeps the wider width.
        toggle.textSize = txtSizeUnSelect
        activity?.resources?.let {
            toggle.setBackgroundColor(it.getColor(R.color.transparent))
        }
        activity?.resources?.let {
            toggle.setTextColor(it.getColor(R.color.price_black_color))
        }
        toggle.setPadding(fiveDp, ZERO_0, fiveDp, ZERO_0)
        toggle.gravity = Gravity.CENTER_VERTICAL
        toggle.isAllCaps = false
        toggle.setMaxLines(SIZE_SAME_1)
        return toggle
    }

    /**
     * Returns null when there is no icon; the category tree stores "http:" plus an empty icon url
     * as just "http:", so that value counts as no icon.
     */
    private fun createIcon(icon_url:String?): ImageView? {

        if(icon_url.isNullOrEmpty() || icon_url.equals("http:")) {
            return null
        } else {
            val icon = ImageView(mActivity!!)
            val ll = LinearLayout.LayoutParams(twentyDp, twentyDp)
            ll.setMargins(fiveDp, ZERO_0, fiveDp, ZERO_0)
            ll.gravity = Gravity.CENTER_VERTICAL
            icon.layoutParams = ll;
            // Skips image loading into a finishing activity.
            if (!mActivity!!.isFinishing()) {
                Global.loadImagesUsingCoil(mActivity!!, icon_url, icon)
            }
            return icon
        }
    }
    /**
     * 15 dp cross shown beside a checked chip, hidden until then.
     */
    private fun createCrossIcon(): ImageView{
        val cross_icon = ImageView(mActivity!!)
        val ll = LinearLayout.LayoutParams(fifteenDp, fifteenDp)
        ll.setMargins(fiveDp, ZERO_0, fiveDp, ZERO_0)
        ll.gravity = Gravity.CENTER_VERTICAL
        cross_icon.setLayoutParams(ll)
        var drawable: Drawable? = null
        activity?.resources?.let {
            drawable = it.getDrawable(R.drawable.ic_cross_icon)
        }
        cross_icon.setImageDrawable(drawable)
        cross_icon.setVisibility(View.GONE)
        return cross_icon
    }

    /**
     * Asks for page currentPage with the query and index of the last full search; the scroll
     * listener has already raised currentPage. keyword is not used.
     */
    fun loadmoreAlgolia(keyword: String?) {
        query!!.setPage(currentPage)
        query!!.setHitsPerPage(40)
        if (!isAdded && activity == null) {
            return
        }
        // No request once currentPage is past totalPages.
        if (currentPage <= totalPages) {
            index!!.searchAsync(query) { jsonObject, e ->
                onLoadMoreResult(
                        jsonObject,
                        e)
            }
        }
    }

    // Turns one page of Algolia hits into products and appends them to the listing.
    private fun onLoadMoreResult(content: JSONObject?, error: AlgoliaException?) {
        // Same fallback price key as the first page.
        val regualar_price_json_key = if (!AppController.instance.isLangArebic()) "default" else "default_original_formated"
        if (content != null && error == null) {
            val strCurrency = AppController.instance.getEnglishCurrency()
            val arrList = ArrayList<ProductData.Data.Product>()
            val jsonArray: JSONArray = content.getJSONArray("hits")
            // The footer comes off first so the new items land where it was, and handleLoadMore
            // may add it back at the end.
            adapter?.removeLoadingFooter()
            isLoading = false
            isLastPage = false
            for (i in 0 until jsonArray.length()) {
                // Empty image list for each product.
                val arrListColor = ArrayList<String>()
                val jobj = jsonArray.getJSONObject(i)
                // Same price rule as onProductListAlgoliaResponse: formatted price minus the
                // currency code, minus "$", or the raw value.
                val strPrice: String = if (jobj.getJSONObject("price").getJSONObject(strCurrency)
                        .optString("default_original_formated").contains(strCurrency)) {
                    jobj.getJSONObject("price").getJSONObject(strCurrency)
                        .optString("default_original_formated", "000").replace(strCurrency, "", false)
                } else if (jobj.getJSONObject("price").getJSONObject(strCurrency)
                        .optString("default_original_formated").contains("\$")) {
                    jobj.getJSONObject("price").getJSONObject(strCurrency)
                        .optString("default_original_formated", "000").replace("\$", "", false)
                } else if (jobj.getJSONObject("price").getJSONObject(strCurrency).has(regualar_price_json_key)) {
                    jobj.getJSONObject("price").getJSONObject(strCurrency)
                        .getString(regualar_price_json_key)
                } else {
                    jobj.getJSONObject("price").getJSONObject(strCurrency)
                        .getString("default")
                }
                val arrListColorUrl = ArrayList<String>()
                try {
                    // Color slugs become swatch urls; an error keeps the swatches built so far.
                    if (jobj.has("color") && jobj.has("color")) {
                        for (k in 0 until jobj.getJSONArray("color").length()) {
                            val strColor = jobj.getJSONArray("color").getString(k)
                                .replace("/", "-").replace(" ", "-").toLowerCase()
                            if (isAdded && activity != null) {
                                activity?.resources?.getString(R.string.color_url, strColor)?.let {
                                    arrListColorUrl.add(it)
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                arrList.add(
                    ProductData.Data.Product(
                        jobj.getString("objectID"),
                        "",
                        jobj.getString("name"),
                        strPrice,
                        jobj.getJSONObject("price").getJSONObject(strCurrency)
                            .getString("default"),
                        jobj.optString("in_stock", "1"),
                        "http:" + jobj.getString("image_url"),
                        false,
                        "0",
                        null,
                        0,
                        "0",
                        arrListColor,
                        false,
                        jobj.optString("show_sale_badge", "no"),
                        jobj.optString("sale_img", "no"),
                        jobj.optString("sale_img_h", "0px"),
                        jobj.optString("sale_img_w", "0px"),
                        jobj.optString("brand", ""),
                        arrListColorUrl
                    )
                )
            }
            // pattern_index grows by this page's hit count.
            pattern_index += arrList.size
            val pageInfo = ProductData.Data.PageInfo(content.getInt("nbPages"), content.getInt("nbHits"))
            val arrListPageInfo = ArrayList<ProductData.Data.PageInfo>()
            arrListPageInfo.add(pageInfo)
            val arrListFilter = ArrayList<ProductData.Data.FilterData>()
            val data = ProductData.Data(arrList, arrListPageInfo, arrListFilter, 0.0)
            // Later pages carry no facet data; handleLoadMore only appends.
            handleLoadMore(ProductData("true", 200, "", data))
        } else {
            // On failure the page number is stepped back so the next scroll asks for the same page
            // again.
            adapter?.removeLoadingFooter()
            isLoading = false
            currentPage -= 1
        }
    }

    /**
     * Appends a page, places pattern rows whose slot now exists, marks wishlisted products,
     * redraws the whole list and adds the footer back while pages remain.
     */
    private fun handleLoadMore(productmodel: ProductData) {
       arrayListProducts?.addAll(productmodel.data.products)
        try {
            if (homeModel!=null&&homeModel?.has_pattern!=null&&homeModel?.has_pattern==1) {
                    for ((key, value) in mapPattern!!){
                        // Keys placed on an earlier page are skipped. Example: key 45 with one
                        // pattern already used needs more than 46 items; with 41 after the first
                        // page it waits, and after a second page of 40 it is placed at 46.
                        if (key+arrUsedPattern.size < (arrayListProducts?.size ?: 0) && !arrUsedPattern.contains(key)) {
                        if (value != null && value.size == 1) arrayListProducts?.add(key + arrUsedPattern.size, value!![0])
                        if (value != null && value.size == 1) arrUsedPattern.add(key)
                        if (value != null && value.size == 2) {

                            val arrSingleProducts = ArrayList<ProductData.Data.Product>()
                            arrSingleProducts.addAll(value!!)
                            val arrListColor = ArrayList<String>()
                            val response = value[0]
                            arrayListProducts?.add(
                                key + arrUsedPattern.size, ProductData.Data.Product(
                                    "0",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "Yes",
                                    true,
                                    response.custom_options.toString(),
                                    null,
                                    0,
                                    "0",
                                    arrListColor,
                                    false,
                                    "No",
                                    "",
                                    "0px",//h
                                    "0px",//w
                                    "",
                                    null,
                                    "",
                                    "",
                                    null,
                                    null,
                                    hasMultipleBannerInOne = true,
                                    arrListMultipleProduct = arrSingleProducts
                                )
                            )
                            arrUsedPattern.add(key)
                        }
                    }
                }
            }
        }
        catch (e:Exception){

        }

        // Marks the whole list again, not only the new page.
        lastItemCount=arrayListProducts?.size ?: 0
        for (j in 0 until (arrayListProducts?.size ?: 0)) {
            if(arrListWishList!=null&&arrListWishList?.isNotEmpty()!!) {
                for (k in 0 until (arrListWishList?.size ?: 0)) {
                    if (arrayListProducts?.get(j)?.entity_id.equals(arrListWishList!![k])) {
                        arrayListProducts?.get(j)?.is_wishList = true
                    }
                }
            }
        }

        // Redraws every row, since pattern rows may have been inserted in the middle.
        adapter?.notifyDataSetChanged()
        arrListfeatureData.addAll(productmodel.data.products)
        addLoadMoreListener()
        // The footer returns while currentPage is below totalPages; otherwise the list is marked
        // finished.
        if (currentPage < totalPages) adapter!!.addLoadingFooter() else isLastPage = true
    }

    /** Asks for the next page once the list is scrolled near its end. */
    private fun addLoadMoreListener() {
        // Keeps the manager current at this moment; a manager created later is not seen by this
        // listener.
        val layoutManager = layoutManager
        rcyProductListing?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val firstVisibleItemPosition = layoutManager!!.findFirstVisibleItemPosition()
                if (!isLoading && !isLastPage) {
                    val totalItemCount = layoutManager.itemCount
                    // Triggers six items early. Example: 40 items with first visible position 34
                    // gives 34 + 6 = 40, so the next page is asked for.
                    if (firstVisibleItemPosition + 6 >= totalItemCount && firstVisibleItemPosition >= 0) {
                        // A single-page result never pages.
                        if(totalPages==1)    return
                        // isLoading holds until the page's hits arrive, so each page is asked for once.
                        isLoading = true
                        currentPage += 1
                        loadmoreAlgolia("")
                    }
                }
            }
        })
    }

    /**
     * If any entry is checked, sorts checked entries first (stable, otherwise untouched); if none
     * is, restores the tree order through getOriginalCat. Sorts in place either way.
     */
    private fun getSortedCat(arrList: ArrayList<ProductData.Data.FilterData.FilterAttribute>): ArrayList<ProductData.Data.FilterData.FilterAttribute> {
            val arrList1 = ArrayList<ProductData.Data.FilterData.FilterAttribute>()
            var value = false
            for (i in 0 until arrList?.size!!) {
                if(arrList[i].is_checked) { value = true; break}
            }
            if (value) {
                Collections.sort(arrList, object : Comparator<ProductData.Data.FilterData.FilterAttribute> {
                    override fun compare(o1: ProductData.Data.FilterData.FilterAttribute, o2: ProductData.Data.FilterData.FilterAttribute): Int {
                        if (o1.is_checked == o2.is_checked) {
                            return 0
                        }
                       else if (o2.is_checked == true) {
                            return  1
                        }
                        return -1
                    }
                })
                return arrList
            }else{
                return getOriginalCat(arrList)
            }
    }

    /**
     * Orders by the position numbers given when the tree was built, which follow JSON key order; a
     * comparison error counts as equal.
     */
    private fun getOriginalCat(arrList: ArrayList<ProductData.Data.FilterData.FilterAttribute>): ArrayList<ProductData.Data.FilterData.FilterAttribute> {
        Collections.sort(arrList, object : Comparator<ProductData.Data.FilterData.FilterAttribute> {
            override fun compare(o1: ProductData.Data.FilterData.FilterAttribute, o2: ProductData.Data.FilterData.FilterAttribute): Int {
                try {
                    return if (o1.position.toInt() == o2.position.toInt()) {
                        0
                    } else if (o1.position.toInt() > o2.position.toInt()) {
                        1
                    } else -1
                }
                catch (e:Exception){
                    return 0
                }
            }
        })
        return arrList
    }

    /**
     * Clears every non-category filter before a chip-driven search: name and id strings, price
     * range, sort, the stock switch and the is_added marks of the facet lists. isSaleChecked is
     * not changed here.
     */
    private fun resetFilterForCat() {
        strSizeName = ""
        strSizeIds = ""
        strColorName = ""
        strColorIds = ""
        strCategoryName = ""
        strCategoryIds = ""
        strPrice_range = ""
        strDiscountName = ""
        strDiscountIds = ""
        strBrandName = ""
        strBrandIds = ""
        minPrice = 0.0
        maxPrice = 0.0
        sort_post = 3
        strSort_Order = ""
        strSortBy = ""
        isExcludedChecked=false

        for (i in 0 until arrListColor.size) {
            arrListColor.get(i).is_added = false
        }
        for (i in 0 until arrListSize.size) {
            arrListSize.get(i).is_added = false
        }
        for (i in 0 until arrListBrand.size) {
            arrListBrand.get(i).is_added = false
        }
        for (i in 0 until arrListDiscount.size) {
            arrListDiscount.get(i).is_added = false
        }
    }

    /**
     * "Add" posts the user id, product id and store code to customer/addwishlistproduct; any other
     * type deletes strWishItemID through customer/deletewishlistproduct. Work runs on the io
     * scheduler and results on the main thread; success and failure both dismiss the progress
     * dialog.
     */
    private fun adddelWishlist(strType: String) {
        showProgress()
        val ri =
            RequestInterface.create()
        if (strType == "Add") {
            val model = AddToWishLishModel(
                strUserId,
                strWishProductID,
                "1",
                "",
                AppController
                    .instance.storeCode!!
            )
            mCompositeDisposable?.add(
                ri.addToWishlist(
                    globalClass!!.domain + "customer/addwishlistproduct",
                    model
                )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ data: WIshListtemData ->
                        handleWish(
                            data
                        )
                    },
                        { error: Throwable -> handleWishListError(error) })
            )
        } else {
            val list = RemoveFromWishList(strUserId, strWishItemID, AppController.instance.storeCode!!)
            mCompositeDisposable?.add(
                ri
                    .removeFromWishlist(
                        globalClass!!.domain + "customer/deletewishlistproduct",
                        list
                    )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                        { data: WIshListtemData -> handleDelWish(data) },
                        { error: Throwable -> handleWishListError(error) })
            )
        }
    }

    /**
     * On status "200", replaces the local wishlist table with the server's items, reloads the ids
     * and logs analytics: globalClass.Add_Fb_Event, then an HMS event when Huawei Mobile Services
     * are available, otherwise a Firebase bundle is prepared.
     */
    private fun handleWish(wishlistModel: WIshListtemData) {
        dismissProgress()
        if (wishlistModel.status.equals("200", ignoreCase = false)) {
            val helper = Helper(mActivity!!)
            // The table is rebuilt from the full server list, so it mirrors the server after each
            // call.
            helper.deleteAll("wishlist")
            var i = 0
            val length = wishlistModel.items!!.size
            if (length > 0) {
                do {
                    val item_id = wishlistModel.items!![i]?.item_id
                    val entity_id = wishlistModel.items!![i]?.entity_id
                    helper.insertProductsToWishlist(item_id, entity_id)
                    i++
                } while (i < length)
            }

            getWishListIds()

            val strCurrName = SharedPreferencesManager.getString(mActivity!!, "currency", "KWD")
            globalClass!!.Add_Fb_Event(
                mActivity!!,
                AppController.instance.isoCode3,
                strWishProductID,
                strWishItemID,
                strProductName,
                strWishFinalPrice,
                "Wishlist"
            )
            try {
                if (HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(mActivity!!) == com.huawei.hms.api.ConnectionResult.SUCCESS) {
                    val instance: HiAnalyticsInstance =
                        HiAnalytics.getInstance(
                            mActivity!!
                        )
                    val params = Bundle()
                    params.putString("\$ProductId", strProductId)
                    params.putString("\$ProductName", strProductName)
                    // A price that is not a number throws NumberFormatException here; the catch
                    // swallows it and no HMS event is sent.
                    params.putDouble("\$Price", strWishFinalPrice.toDouble())
                    params.putString("\$Category", strCategoryIds)
                    params.putString("\$CurrName", AppController.instance.isoCode3)
                    instance.onEvent("\$AddProduct2WishList", params)
                } else {
                    val firebaseAnalytics =
                        FirebaseAnalytics.getInstance(mActivity!!)
                    val bundle = Bundle()
                    bundle.putString("currency", strCurrName)
                    bundle.putString("item_id", strProductId)
                    bundle.putString("item_name", strProductName)
                    bundle.putString("price", strWishFinalPrice)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * True when any character lies in the Unicode Arabic block; an empty string gives false.
     */
    private fun isTextContainsArabic(text: String): Boolean {
        val tempCharArray = text.toCharArray()
        for (tempChar in tempCharArray) {
            if (Character.UnicodeBlock.of(tempChar) == Character.UnicodeBlock.ARABIC) {
                return true
            }
        }
        return false
    }

    /**
     * Same table refresh as handleWish, without analytics.
     */
    private fun handleDelWish(wishlistModel: WIshListtemData) {
        dismissProgress()
        if (wishlistModel.status.equals("200", ignoreCase = false)) {
            val helper = Helper(mActivity!!)
            helper.deleteAll("wishlist")
            var i = 0
            val length = wishlistModel.items!!.size
            if (length > 0) {
                do {
                    val item_id = wishlistModel.items!![i]?.item_id
                    val entity_id = wishlistModel.items!![i]?.entity_id
                    helper.insertProductsToWishlist(item_id, entity_id)
                    i++
                } while (i < length)
            }
            getWishListIds()
        }
    }

    /**
     * Errors only close the dialog; the heart the adapter already flipped stays as it is.
     */
    private fun handleWishListError(error: Throwable) {
        dismissProgress()
    }

    /**
     * Replaces arrListWishList with column 0 of every row from the local table. On error the list
     * keeps what was read so far; the cursor and helper are closed either way.
     */
    fun getWishListIds() {
        val helper = Helper(mActivity!!)
        arrListWishList = ArrayList()
        var connection: Cursor? = null
        try {
            connection = helper.wishlistProductsIds
            connection!!.moveToFirst()
            if (connection.moveToFirst()) {
                do {
                    arrListWishList!!.add(connection.getString(0))
                } while (connection.moveToNext())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            connection?.close()
            helper.close()
        }
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        isFragmentVisible = menuVisible
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        isFragmentVisibleNew = isVisibleToUser
    }

    /**
     * Refreshes the user id and wishlist on return to the screen and lets the adapter flip the
     * heart of the product last opened from this list when AppController.is_favourite is set.
     */
    override fun onResume() {
        super.onResume()
        if (isAdded && getActivity() != null) {
            strUserId = SharedPreferencesManager.getString(mActivity!!, "user_id", "")
            getWishListIds()
            adapter?.updateFav()
        }
    }

    /**
     * Same refresh when the fragment is shown again after being hidden.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && isAdded && getActivity() != null) {
            strUserId = SharedPreferencesManager.getString(mActivity!!, "user_id", "")
            getWishListIds()
            adapter?.updateFav()
        }
    }

    /**
     * Opens FilterActivity with the facet lists, price range, sort, switches and layout; its reply
     * arrives in onActivityResult with request code 900.
     */
    fun displayFilter() {
        val i = Intent(activity, FilterActivity::class.java)
        i.putParcelableArrayListExtra("colorList", arrListColor)
        i.putParcelableArrayListExtra("sizeList", arrListSize)
        i.putParcelableArrayListExtra("discountList", arrListDiscount)
        i.putParcelableArrayListExtra("brandList", arrListBrand)
        i.putExtra("maxPrice", maxPrice)
        i.putExtra("minPrice", minPrice)
        i.putExtra("originalMaxPrice", originalMaxPrice)
        i.putExtra("sortBy", sort_post)
        i.putExtra("range", strPrice_range)
        i.putExtra("isExcludedChecked", isExcludedChecked)
        i.putExtra("isSaleChecked", isSaleChecked)
        i.putExtra("isList", isList)
        startActivityForResult(i, 900)
        activity?.overridePendingTransition(R.anim.bottom_up, R.anim.nothing)
    }

    /**
     * Applies a FilterActivity result and reloads from page 0. count is the filterCount extra plus
     * one when the price range moved; a count above 0 or sort 0, 1 or 2 sets isFromFilter, which
     * drops rule contexts. Example: lowering only the maximum from 250 to 100 gives count 1.
     * Offline, the values are kept but nothing reloads.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 900 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                var count = 0
                // Sort falls back to 3, no order, unless the result carries "sort_post".
                sort_post = 3
                if (data.hasExtra("isList")) {
                    isList = data.getBooleanExtra("isList", false)
                }
                if (data.hasExtra("colorList")) {
                    arrListColor = data.getParcelableArrayListExtra("colorList")!!
                }
                if (data.hasExtra("sizeList")) {
                    arrListSize = data.getParcelableArrayListExtra("sizeList")!!
                }
                if (data.hasExtra("discountList")) {
                    arrListDiscount = data.getParcelableArrayListExtra("discountList")!!
                }
                if (data.hasExtra("brandList")) {
                    arrListBrand = data.getParcelableArrayListExtra("brandList")!!
                }
                if (data.hasExtra("filterCount")) {
                    count = data.getIntExtra("filterCount", 0)
                }
                if (data.hasExtra("sort_post")) {
                    sort_post = data.getIntExtra("sort_post", 3)
                }
                if (data.hasExtra("isExcludeChecked")) {
                    isExcludedChecked = data.getBooleanExtra("isExcludeChecked", false)
                }
                if (data.hasExtra("isSaleChecked")) {
                    isSaleChecked = data.getBooleanExtra("isSaleChecked", false)
                }

                maxPrice = data.getDoubleExtra("maxPrice", 0.0)
                minPrice = data.getDoubleExtra("minPrice", 0.0)
                strPrice_range = data.getStringExtra("range").toString()

                if (maxPrice != originalMaxPrice || minPrice > 0) {
                    count += 1
                }
                // Sort 2 counts as a filter choice but maps to no order, so the default index is
                // used.
                when (sort_post) {
                    0 -> strSort_Order = "desc"
                    1 -> strSort_Order = "asc"
                    else -> strSort_Order = ""
                }
                if (cd!!.isConnectingToInternet) {
                    isFromFilter = count > 0 || sort_post == 0 || sort_post == 1 || sort_post == 2
                    if (strSearchedWord != null && strSearchedWord!!.isNotEmpty()) {
                        productListAlgolia(strSort_Order, strSearchedWord!!, false)
                    } else {
                        productListAlgolia(strSort_Order, "", false)
                    }
                }
            }
        }
    }

    /**
     * Stops any banner video when the view goes away.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        try {
            mVideoPlayerManager?.stopAnyPlayback()
        } catch (e: Exception) {
        }
    }

    /**
     * Adapter over arrayListProducts itself, so rows the fragment inserts or appends appear after
     * a notify. It shows product cards, header rows (the banner or a two-product pattern row) and
     * a loading footer at the end.
     */
    inner class ProductListAdapter(
            private val mContext: Activity,
            @get:JvmName("productArrListValue") var productArrList: ArrayList<ProductData.Data.Product>?,
            private var layout: String?, private val strFrom: String,
            private val typeMedium: Typeface, private val typeSemibold: Typeface,
            private val typeNormal: Typeface,
            private val relData: RelativeLayout
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        fun getProductArrList(): ArrayList<ProductData.Data.Product>? = productArrList
        /**
         * View type ids; the grid span lookup reads them to give headers and the footer the full
         * width.
         */
        var VIEW_TYPE_ITEM = 0
        /**
         * True while the last list item is the footer placeholder.
         */
        private var isLoadingAdded = false
        /**
         * Position of the last opened or tapped product, used by updateFav.
         */
        private var fav_post = 0
        internal var appController: AppController
        private var screenWidth: Int = 0
        private var helper: Helper
        private var layoutInflater: LayoutInflater
        private var fullWidth: Double = 0.toDouble()
        private var density: Double = 0.toDouble()
        private var globalClass: Global
        var colorFinalPrice: Int = 0
        var colorRegularPrice: Int = 0
        var colrAmazingPrice: Int = 0
        private var amazingPrice: Double = 0.toDouble()
        private var strUserId: String = ""
        var VIEW_TYPE_FOOTER = 1
        var VIEW_TYPE_HEADER = 2

        val isEmpty: Boolean
            get() = itemCount == 0

        init {
            helper = Helper(mContext)
            globalClass = Global(mContext)
            appController = mContext.applicationContext as AppController
            layoutInflater = LayoutInflater.from(mContext)
            val metrics = mContext.resources.displayMetrics
            strUserId = SharedPreferencesManager.getString(mContext, "user_id", "")!!
            screenWidth = metrics.widthPixels
            // Example: a 1080 px wide screen gives density 3.375.
            fullWidth = (metrics.widthPixels).toDouble()
            // scale factor relative to a 320px-wide baseline screen
            density = fullWidth / 320.0
            // Final prices at or below this value use the colrAmazingPrice color.
            amazingPrice = AppController.getInstance().getAmazingPrice()
            colorFinalPrice = mContext.resources.getColor(R.color.brown_text_color)
            colorRegularPrice = mContext.resources.getColor(R.color.regular_price)
            colrAmazingPrice = mContext.resources.getColor(R.color.final_price)
        }

        fun changeLayout(type: String?) {
            layout = type
        }

        /**
         * Card rows use the inflater built in this adapter's init block, footer and header rows
         * one from the parent's context.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            var viewHolder: RecyclerView.ViewHolder? = null
            val context = parent.context
            val inflater = LayoutInflater.from(context)
            if (viewType == VIEW_TYPE_ITEM) {
                //inflate your layout and pass it to view holder
                val view = layoutInflater.inflate(R.layout.fetured_item, parent, false)
                viewHolder = ItemHolder(view)
            } else if (viewType == VIEW_TYPE_FOOTER) {
                //inflate your layout and pass it to view holder
                val view = inflater.inflate(R.layout.footer_item, parent, false)
                viewHolder = LoadingViewHolder(view)
            } else if (viewType == VIEW_TYPE_HEADER) {
                //inflate your layout and pass it to view holder
                val view = inflater.inflate(R.layout.header_item, parent, false)
                viewHolder = HeaderViewHolder(view)
            }
            return viewHolder!!
        }

        /**
         * Position 0 is the banner when the model's has_banner is "1"; the last position is the
         * footer while one is added; items with has_custom_options, such as pattern rows, are
         * headers; all others are cards. When homeModel was never assigned the read throws and the
         * catch returns VIEW_TYPE_ITEM.
         */
        override fun getItemViewType(position: Int): Int {

            return try {

                if (homeModel != null && homeModel!!.has_banner != null && homeModel!!.has_banner.equals(
                        "1",
                        ignoreCase = false
                    ) && position == 0
                )
                    VIEW_TYPE_HEADER
                else {
                    if (position == productArrList!!.size - 1 && isLoadingAdded)
                        VIEW_TYPE_FOOTER
                    else
                        if (productArrList!![position].has_custom_options)
                            VIEW_TYPE_HEADER
                        else
                            VIEW_TYPE_ITEM
                }

            } catch (e: Exception) {
                e.printStackTrace()
                VIEW_TYPE_ITEM
            }

        }

        /**
         * Binds cards and headers; the footer needs no binding.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
            val product = productArrList!![i]
            when (holder) {
                is ItemHolder -> {
                    // Cards take the full screen width in "List" layout, any case, and half of it
                    // otherwise, such as 540 px of 1080.
                    holder.itemView.layoutParams.width = if (layout.equals("List", true)) screenWidth else screenWidth / 2
                    holder.txtProductName.text = product.name
                    holder.txtProductName.typeface = typeNormal
                    holder.txtBrandName.text = product.brand ?: ""
                    holder.txtProductPrice.text = appController.getPriceFormatted(product.final_price)
                    holder.txtProductPrice.typeface = typeSemibold
                    // Prices that do not parse count as 0.0, which hides the regular price and the
                    // discount.
                    val regular = product.regular_price.toDoubleOrNull() ?: 0.0
                    val final = product.final_price.toDoubleOrNull() ?: 0.0
                    val discounted = regular > final
                    holder.txtRegularPrice.visibility = if (discounted) View.VISIBLE else View.GONE
                    holder.txtDiscounts.visibility = if (discounted) View.VISIBLE else View.GONE
                    holder.txtRegularPrice.text = appController.getPriceFormatted(product.regular_price)
                    // Example: regular 20.0 and final 15.0 give round(100 - 75) = 25, shown as
                    // "(25%)".
                    if (discounted) holder.txtDiscounts.text = "(" + Math.round(100 - final / regular * 100) + "%)"
                    holder.txtProductPrice.setTextColor(if (final <= amazingPrice) colrAmazingPrice else colorFinalPrice)
                    // The sold-out overlay shows unless is_saleable is "1".
                    holder.relSold.visibility = if (product.is_saleable == "1") View.GONE else View.VISIBLE
                    holder.txtSale.visibility = if (product.show_sale_badge.equals("Yes", true)) View.VISIBLE else View.GONE
                    Global.loadImagesUsingCoil(mContext, product.image_url, holder.imgProduct)
                    holder.rcyColorSwatch.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
                    holder.rcyColorSwatch.adapter = ColorSwatchAdapter(mContext, product.arrListColors ?: ArrayList())
                    holder.togWishList.isChecked = product.is_wishList
                    // Listeners capture this product and position at bind time.
                    holder.togWishList.setOnClickListener { v -> onWishlistClick(this@ProductListFragment, product, this, holder, v) }
                    holder.itemView.setOnClickListener { v -> onItemClick(Ref.BooleanRef(), this, i, product, this@ProductListFragment, holder, v) }
                    holder.imgProduct.setOnClickListener { v -> onImageClick(this, i, this@ProductListFragment, v) }
                    holder.txtProductName.setOnClickListener { v -> onTextClick(this, i, this@ProductListFragment, v) }
                }
                is HeaderViewHolder -> {
                    holder.camolineBanner.visibility = View.GONE
                    // Two-product pattern rows scroll horizontally through MultipleBannerAdapter;
                    // a plain header shows the model's banner, or the product image when no banner
                    // value is available.
                    if (product.hasMultipleBannerInOne == true) {
                        holder.relMultipleBanner.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
                        holder.relMultipleBanner.adapter = MultipleBannerAdapter(product.arrListMultipleProduct, mContext)
                    } else {
                        Global.loadImagesUsingCoil(mContext, homeModel?.banner ?: product.image_url, holder.imgBanner)
                    }
                }
            }
        }

        override fun getItemCount(): Int {
            return if (productArrList != null) productArrList!!.size else 0
        }

        fun setFav_post(position: Int) {
            fav_post = position
        }

        /**
         * Footer row stretched to the screen width with twice ten_dp as right margin.
         */
        inner class LoadingViewHolder(view: View) :
            RecyclerView.ViewHolder(view) {
            val progressBar: ProgressBar = view.findViewById(R.id.loading)

            init {
                val margin = mContext.resources.getDimension(R.dimen.ten_dp).toInt()
                val lp = view.layoutParams as RecyclerView.LayoutParams
                lp.width = Math.round(screenWidth.toFloat())
                lp.rightMargin = margin + margin
            }
        }

        inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            var txtProductName: TextView = itemView.findViewById<TextView>(R.id.txtProductName)
            var imgProduct: ImageView = itemView.findViewById<ImageView>(R.id.imgProduct)

            var txtProductPrice: TextView = itemView.findViewById<TextView>(R.id.txtProductPrice)
            var txtRegularPrice: TextView = itemView.findViewById(R.id.txtRegularPrice)
            var txtDiscounts: TextView = itemView.findViewById(R.id.txtDiscounts)

            var txtBrandName: TextView = itemView.findViewById(R.id.txtBrandName)
            val rltMain: RelativeLayout = itemView.findViewById<RelativeLayout>(R.id.rltMain)

            var relImage: RelativeLayout = itemView.findViewById<RelativeLayout>(R.id.relImage)
            internal var togWishList: ToggleButton = itemView.findViewById<ToggleButton>(R.id.togWishList)

            var rcyColorSwatch: RecyclerView = itemView.findViewById<RecyclerView>(R.id.rcyColorSwatch)

            var relSold: RelativeLayout = itemView.findViewById<RelativeLayout>(R.id.relSold)
            var txtSold: TextView = itemView.findViewById<TextView>(R.id.txtSold)
            var txtSale: TextView = itemView.findViewById<TextView>(R.id.txtSale)

            var txtDiscountPrice: TextView = itemView.findViewById<TextView>(R.id.txtDiscountPrice)
            var imgSale: ImageView = itemView.findViewById<ImageView>(R.id.imgSale)

        }

        inner class HeaderViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            var imgBanner: ImageView = itemView.findViewById(R.id.imgBanner)
            var camolineBanner: CamomileSpinner = itemView.findViewById(R.id.camolineBanner)
            var relMultipleBanner: RecyclerView = itemView.findViewById(R.id.rvDoubleProducts)
            var myVideo: MediaPlayerView = itemView.findViewById(R.id.myVideo)
        }
        /**
         * Opens the product detail with id, category id, name, image and size guide; on API 21 and
         * up the product image is a shared element named "imageproduct".
         */
        private fun onItemClick(
            isClick: Ref.BooleanRef,
            adapter1: ProductListAdapter,
            position: Int,
            bm: ProductData.Data.Product,
            productListFragment: ProductListFragment,
            userViewHolder: ItemHolder,
            v: View,
        ) {

            isClick.element = false
            if (!isClick.element) {
                isClick.element = true
                adapter1.setFav_post(position)
                val cmp_detail = Intent(adapter1.mContext, ProductDetailActivity::class.java)
                cmp_detail.putExtra("id", bm.entity_id)
                cmp_detail.putExtra("cat_id", productListFragment.strId)
                cmp_detail.putExtra("name", bm.name)
                cmp_detail.putExtra("image", bm.image_url)
                cmp_detail.putExtra("size_guide", productListFragment.strSizeGuide)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    userViewHolder.imgProduct.transitionName = "imageproduct"
                    val options =
                        ActivityOptionsCompat.makeSceneTransitionAnimation(
                            productListFragment.mActivity!!,
                            userViewHolder.imgProduct,
                            "imageproduct"
                        )
                    adapter1.mContext!!.startActivity(cmp_detail, options.toBundle())
                } else {
                    adapter1.mContext!!.startActivity(cmp_detail)
                }
            }
            isClick.element = false

        }

        /**
         * Logged-in users toggle the product: the heart and is_wishList flip at once, before the
         * server answers, and adddelWishlist sends the add or delete. A delete needs the wishlist
         * item id, looked up in the local table by entity id. Other users see the heart unchecked
         * and get the login screen.
         */
        private fun onWishlistClick(
            productListFragment: ProductListFragment,
            bm: ProductData.Data.Product,
            adapter1: ProductListAdapter,
            userViewHolder: ItemHolder,
            v: View
        ) {
            productListFragment.strWishFinalPrice = bm.final_price
            productListFragment.strWishProductID = bm.entity_id
            if (AppController.getInstance().isLoggedIn) {
                if (!bm.is_wishList) {

                    Global.itemAddedWishlistInsider(
                        bm.name,
                        bm.entity_id,
                        "",
                        bm.final_price
                    )
                    productListFragment.adddelWishlist("Add")
                    userViewHolder.togWishList.isChecked = true
                    bm.is_wishList = true
                    adapter1.notifyDataSetChanged()
                } else {
                    productListFragment.strWishItemID =
                        adapter1.helper!!.getItemIdFromWishList(bm.entity_id)

                    productListFragment.adddelWishlist("Delete")

                    userViewHolder.togWishList.isChecked = false
                    bm.is_wishList = false
                    adapter1.notifyDataSetChanged()
                }
            } else {

                userViewHolder.togWishList.isChecked = false

                val intent = Intent(adapter1.mContext, LoginActivity::class.java)
                adapter1.mContext!!.startActivity(intent)
            }
        }

        /**
         * Opens the detail screen without a transition; entries with an empty or "null" entity_id
         * open nothing.
         */
        private fun onImageClick(
            adapter: ProductListAdapter,
            position: Int,
            productListFragment: ProductListFragment,
            v: View
        ) {
            adapter.setFav_post(position)
            if (null == adapter.getProductArrList()!![position].entity_id || adapter.getProductArrList()!![position].entity_id.length == 0 || adapter.getProductArrList()!![position].entity_id == "null") {

            } else {
                val cmp_detail = Intent(adapter.mContext, ProductDetailActivity::class.java)
                cmp_detail.putExtra("id", adapter.getProductArrList()!![position].entity_id)
                cmp_detail.putExtra("cat_id", productListFragment.strId)
                cmp_detail.putExtra("name", adapter.getProductArrList()!![position].name)
                cmp_detail.putExtra("size_guide", productListFragment.strSizeGuide)
                adapter.mContext!!.startActivity(cmp_detail)
            }
        }

        /**
         * Same rule as onImageClick, for taps on the product name.
         */
        private fun onTextClick(
            adapter: ProductListAdapter,
            position: Int,
            productListFragment: ProductListFragment,
            v: View
        ) {
            adapter.setFav_post(position)
            if (adapter.getProductArrList()!![position].entity_id == null || adapter.getProductArrList()!![position].entity_id.length == 0 || adapter.getProductArrList()!![position].entity_id == "null") {

            } else {
                val cmp_detail = Intent(adapter.mContext, ProductDetailActivity::class.java)
                cmp_detail.putExtra("id", adapter.getProductArrList()!![position].entity_id)

                cmp_detail.putExtra("cat_id", productListFragment.strId)
                cmp_detail.putExtra("name", adapter.getProductArrList()!![position].name)
                cmp_detail.putExtra("size_guide", productListFragment.strSizeGuide)
                adapter.mContext!!.startActivity(cmp_detail)
            }
        }

        fun getView(position: Int): ProductData.Data.Product {

            var mb: ProductData.Data.Product? = null
            if (productArrList != null) {
                mb = productArrList!![position]

            }
            return mb!!
        }

        /**
         * When AppController.is_favourite is set, flips the wishlist state of the product at
         * fav_post and clears the flag; always redraws.
         */
        fun updateFav() {
            if (appController!!.is_favourite) {
                productArrList!![fav_post].is_wishList = !productArrList!![fav_post].is_wishList
                appController!!.is_favourite = false
            }
            notifyDataSetChanged()
        }

        private fun add(mc: ProductData.Data.Product) {
            productArrList!!.add(mc)
            notifyItemInserted(productArrList!!.size - 1)
        }

        /**
         * Iterates a copy, so passing the adapter's own list does not loop over items added during
         * the loop.
         */
        fun addAll(mcList: java.util.ArrayList<ProductData.Data.Product>) {
            for (mc in java.util.ArrayList(mcList)) {
                add(mc)
            }
        }

        fun updateList(list: java.util.ArrayList<ProductData.Data.Product>) {
            productArrList = list
            notifyDataSetChanged()
        }

        /**
         * Removes the first item equal to the given one; an unknown item is ignored.
         */
        private fun remove(city: ProductData.Data.Product) {
            val position = productArrList!!.indexOf(city)
            if (position > -1) {
                productArrList!!.removeAt(position)
                notifyItemRemoved(position)
            }
        }

        /**
         * Clears the footer flag and empties the list one item at a time.
         */
        fun clear() {
            isLoadingAdded = false
            while (itemCount > 0) {
                remove(getItem(0))
            }
        }

        private fun getItem(position: Int): ProductData.Data.Product {
            return productArrList!![position]
        }

        /**
         * Appends an empty placeholder that getItemViewType reports as the footer; a second call
         * while one is present adds nothing.
         */
        fun addLoadingFooter() {
            if (!isLoadingAdded) {
                isLoadingAdded = true
                add(ProductData.Data.Product("","","","","","",
                    "",
                    false,"",
                    null, 0, "0", java.util.ArrayList(),
                    false, "no", "","0px","0px",""))
            }
        }

        /**
         * Removes the last item, which must be the footer placeholder; onLoadMoreResult calls it
         * before appending the next page.
         */
        fun removeLoadingFooter() {
            if (isLoadingAdded) {
                isLoadingAdded = false
                val position = productArrList!!.size - 1
                val item = getItem(position)
                if (item != null) {
                    productArrList!!.removeAt(position)
                    notifyItemRemoved(position)
                }
            }
        }

    }

    var backNavigationClicked = false

    /**
     * Lays the two products of a pattern row side by side, each half of the device width minus
     * corner_radius, with a height of custom_options times density. Example: 1080 px,
     * corner_radius 16 px, custom_options "200" and density 3.375 give cells 532 px wide and 675
     * px high.
     */
    inner class MultipleBannerAdapter(
        private val arrListMultipleProduct: ArrayList<ProductData.Data.Product>?,
        private val mContext: Activity
    ) : RecyclerView.Adapter<MultipleBannerAdapter.MultipleBannerViewHolder>() {
        // Scale factor of the screen width relative to a 320px reference width
        private var density: Double = mContext.resources.displayMetrics.widthPixels.toDouble() / 320.0

        inner class MultipleBannerViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {}

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MultipleBannerViewHolder {
            val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.lv_multiple_header_item, parent, false)
            return MultipleBannerViewHolder(view)
        }

        override fun onBindViewHolder(holder: MultipleBannerViewHolder, position: Int) {
            val resultProduct = arrListMultipleProduct?.get(position)
            val img: String?
            val imgVdo: String?
            val spinner = holder.itemView.findViewById<CamomileSpinner>(R.id.camolineBannerMultiple)
            spinner.start()
            spinner.recreateWithParams(
                mContext,
                DialogUtils.getColor(mContext, R.color.black),
                120,
                true
            )
            holder.itemView.findViewById<RelativeLayout>(R.id.relMainMultiple).visibility = View.VISIBLE
            // A missing custom_options gives height 0.
            val w = if (resultProduct != null && resultProduct.custom_options != null)
                resultProduct.custom_options!!.toInt() * density else 0.0
            var width = Global.getDeviceWidth(mContext) - mContext.resources.getDimension(R.dimen.corner_radius).toDouble()
            width /= 2
            holder.itemView.findViewById<ImageView>(R.id.imgBannerMultiple).visibility = View.VISIBLE
            (holder.itemView.findViewById<RelativeLayout>(R.id.relMainMultiple).layoutParams as RecyclerView.LayoutParams).width =
                width.toInt()
            // The first cell gets corner_radius as its end margin, the gap between the two.
            if (position == 0) {
                (holder.itemView.findViewById<RelativeLayout>(R.id.relMainMultiple).layoutParams as RecyclerView.LayoutParams).marginEnd =
                    mContext.resources.getDimension(R.dimen.corner_radius).toInt()
            } else {
                (holder.itemView.findViewById<RelativeLayout>(R.id.relMainMultiple).layoutParams as RecyclerView.LayoutParams).marginEnd =
                    0
            }
            // Video items play through the shared mVideoPlayerManager; the listener callbacks are
            // empty.
            if (resultProduct?.mediaType == "V") {
                imgVdo = resultProduct.mediaFile
                if (imgVdo?.isNotEmpty() == true) {
                    holder.itemView.findViewById<VideoPlayerView>(R.id.myVideoMultiple)
                        .addMediaPlayerListener(object : MediaPlayerWrapper.MainThreadMediaPlayerListener {
                            override fun onVideoSizeChangedMainThread(width: Int, height: Int) {}
                            override fun onVideoPreparedMainThread() {}
                            override fun onVideoCompletionMainThread() {}
                            override fun onErrorMainThread(what: Int, extra: Int) {}
                            override fun onBufferingUpdateMainThread(percent: Int) {}
                            override fun onVideoStoppedMainThread() {}
                        })
                    mVideoPlayerManager.playNewVideo(
                        null,
                        holder.itemView.findViewById<VideoPlayerView>(R.id.myVideoMultiple),
                        resultProduct.mediaFile
                    )
                }
            } else {
                img = resultProduct?.image_url
                // GIF urls go through the GIF loader; empty image urls fall back to
                // Global.strNoImage.
                if (img?.contains(".gif") == true) {
                    Global.loadGifUsingCoilWithSize(
                        mContext,
                        if (resultProduct?.image_url != null && resultProduct.image_url != "")
                            resultProduct.image_url
                        else Global.strNoImage,
                        holder.itemView.findViewById(R.id.imgBannerMultiple),
                        width.toInt(),
                        w.toInt()
                    )
                } else {
                    Global.loadImagesUsingCoilWithSize(
                        mContext,
                        if (resultProduct?.image_url != null && resultProduct.image_url != "")
                            resultProduct.image_url
                        else Global.strNoImage,
                        holder.itemView.findViewById(R.id.imgBannerMultiple),
                        width.toInt(),
                        w.toInt()
                    )
                }
            }
            // Opens the detail screen only for items with a non-empty entity_id other than "null".
            holder.itemView.setOnClickListener {
                if (resultProduct?.entity_id?.isNotEmpty() == true &&
                    resultProduct.entity_id != "null"
                ) {
                    val intent = Intent(mContext, ProductDetailActivity::class.java)
                    intent.putExtra("id", resultProduct.entity_id)
                    intent.putExtra("cat_id", strId)
                    intent.putExtra("name", resultProduct.name)
                    intent.putExtra("size_guide", strSizeGuide)
                    mContext.startActivity(intent)
                }
            }
        }

        override fun getItemCount(): Int {
            return arrListMultipleProduct?.size ?: 0
        }
    }

    /**
     * Shows the color swatch images of one card, at most four.
     */
    class ColorSwatchAdapter(var context: Context, var arrListColors: ArrayList<String>) :
        RecyclerView.Adapter<ColorSwatchAdapter.ColorHolder>() {

        class ColorHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorHolder {
            val holder = ColorHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.lv_item_color,
                    parent,
                    false
                )
            )
            return holder
        }

        override fun onBindViewHolder(holder: ColorHolder, position: Int) {
            val img = arrListColors[position]
            Global.loadImagesUsingCoil(context, img, holder.itemView.findViewById<CircleImageView>(R.id.imgColor))
        }

        override fun getItemCount(): Int {
            // Example: six colors show four swatches; three show three.
            return if (arrListColors.size > 3) 4 else arrListColors.size
        }

    }
}
