/*
 * Lists catalogue products from Algolia search indexes in a grid or list, with a banner header,
 * inserted pattern rows, category chips and filter panels. init() wires the views and starts
 * getAllCategories(), whose callback builds a four-level category tree, shows the level-0 chips
 * and calls productListAlgolia(). That method picks an index, builds facet, numeric and rule
 * filters and searches; displayResults() and handleResponse() turn the answer into adapter rows.
 * loadmoreAlgolia() and handleLoadMore() page through the stored query. Chip, sort and filter
 * state lives in shared activity fields and takes effect only at the next productListAlgolia()
 * call.
 */
package com.lorbelia.riva.ProductListing

import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import com.algolia.search.saas.Client
import com.algolia.search.saas.Index
import com.algolia.search.saas.Query
import com.lorbelia.riva.HOME.Model.CollectionListItemModel
import com.lorbelia.riva.ProductDetail.ProductDetailData
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.ConnectionDetector
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.SimpleViewAnimator
import com.lorbelia.riva.Util.manager.SingleVideoPlayerManager
import com.lorbelia.riva.loadingdialog.LoadingView
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.activity_product_listing.*
import org.json.JSONObject
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.animation.AnimationUtils
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.LinearLayoutManager
import com.lorbelia.riva.Util.AppController
import com.faltenreich.skeletonlayout.applySkeleton
import android.content.Intent
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.snackbar.Snackbar
import android.widget.Button
import java.util.ArrayList
import com.algolia.search.saas.AlgoliaException
import com.lorbelia.riva.Util.SharedPreferencesManager
import org.json.JSONArray
import android.animation.Animator
import android.widget.LinearLayout
import com.lorbelia.riva.Util.Utilz
import org.json.JSONException
import android.content.res.Resources
import android.view.Gravity
import android.widget.HorizontalScrollView
import android.widget.ToggleButton
import com.lorbelia.riva.ProductListing.model.AssociateProductModel
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.BranchEvent
import java.util.Collections
import android.widget.CompoundButton
import android.content.Context
import com.lorbelia.riva.ViewPagerIndicator.AnimatorListener
import com.faltenreich.skeletonlayout.SkeletonLayout
import android.view.animation.DecelerateInterpolator
import com.lorbelia.riva.HOME.Model.PatternsProduct
import com.lorbelia.riva.Util.Helper
import com.lorbelia.riva.Util.RequestInterface
import com.lorbelia.riva.Wishlist.AddToWishLishModel
import com.lorbelia.riva.Wishlist.RemoveFromWishList
import com.lorbelia.riva.Wishlist.WIshListtemData
import com.google.firebase.analytics.FirebaseAnalytics
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import android.app.Activity
import android.database.Cursor
import android.util.TypedValue
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.ViewGroup
import com.adjust.sdk.Adjust
import com.lorbelia.riva.ProductListing.ProductData.Data.FilterData.FilterAttribute
import com.lorbelia.riva.ProductListing.ProductData.Data.Product
import java.util.Comparator
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Paint
import android.widget.ProgressBar
import android.widget.Toast
import coil.load
import coil.request.ImageRequest
import coil.request.ImageResult
import coil.transition.CrossfadeTransition
import com.lorbelia.riva.Util.ui.MediaPlayerWrapper
import com.gmail.samehadar.iosdialog.CamomileSpinner
import com.gmail.samehadar.iosdialog.utils.DialogUtils
import java.util.Locale
import android.os.Build
import androidx.core.app.ActivityOptionsCompat
import com.lorbelia.riva.ProductDetail.ProductDetailActivity
import com.lorbelia.riva.Util.ui.VideoPlayerView
import com.lorbelia.riva.login.LoginActivity
import de.hdodenhof.circleimageview.CircleImageView

class ProductListingActivity : BaseActivity() {
    /**
     * Category id that selects the per-category index in productListAlgolia and is passed to the
     * detail screen as cat_id. An empty value or "0" makes productListAlgolia search the plain
     * products index, with a store code chosen from the language of strPath.
     */
    private var strId = ""
    private var strProductId = ""
    /**
     * Search word. When it is non-empty, productListAlgolia ignores the category chips when
     * choosing the index and searches the store's products index, or its price or newest variant,
     * with this text. It is set from the name extra when the screen is opened with from_search
     * "1".
     */
    internal var strSearchedWord = ""
    /**
     * Sort choice: 0 is price high to low, 1 low to high, 2 newest and 3 none. Any of 0, 1 or 2
     * makes applyFilters and onActivityResult set isFromFilter, so the next search goes out
     * without a rule context.
     */
    private var sort_post = 3

    /**
     * Every product row loaded so far, across pages. productListAlgolia replaces it with an empty
     * list at the start of each new search, handleResponse and handleLoadMore append to it, and
     * the grid and list toggles hand it to setAdapter.
     */
    private var arrListfeatureData : ArrayList<ProductData.Data.Product> = ArrayList()
    internal var firstCompletelyVisibleItem = -1

    /**
     * Adapter position saved by gridClick and listClick just before the layout changes; setAdapter
     * scrolls back to it so the user keeps the same place in the list.
     */
    var scrollPost = 0
    /**
     * Each boolLevel flag becomes true once the chip at that depth whose path matches strPath has
     * been auto-selected. The showCatLevel methods call themselves again to redraw, and these
     * flags keep the matching from running more than once per screen.
     */
    private var boolLevel0 = false
    private var boolLevel1 = false
    private var boolLevel2 = false
    private var boolLevel3 = false

    /**
     * Number of selected filter values. onActivityResult sets it from countSelectedFilters(), and
     * a value above 0 marks the next search as a filter search through isFromFilter.
     */
    var filterCount = 0
    /**
     * Paging state shared by handleResponse, handleLoadMore, loadmoreAlgolia and the load-more
     * scroll listener. isLastPage stops further loads, and isLoading blocks a second request while
     * one is running.
     */
    internal var isLastPage = false
    private var isLoading: Boolean = false

    /**
     * Page count taken from the answer's nbPages. Algolia numbers pages from 0, and
     * productListAlgolia resets currentPage to 0 for each new search, so PAGE_START only sets the
     * value used before the first search.
     */
    internal var totalPages: Int = 0
    private val PAGE_START = 1
    internal var currentPage = PAGE_START
    /**
     * Adapter for rcyProductListing. handleResponse builds a new one for each fresh search.
     * setAdapter, handleLoadMore and onResume work on whichever instance is current, and the first
     * two dereference it with !!.
     */
    private var adapter: ProductListAdapter? = null

    /**
     * isSaleChecked mirrors switchSale, and isExcludedChecked comes back from the availability
     * screen. productListAlgolia turns the pair into the query's filters string; with both set it
     * is "in_stock=1 AND show_sale_badge:Yes".
     */
    private var isSaleChecked = false
    private var isExcludedChecked = false

    var layoutManager: GridLayoutManager? = null

    var model: ProductDetailData? = null

    /**
     * client and index are set by productListAlgolia, and query is the last Query it built.
     * loadmoreAlgolia sends that same query to that same index with only the page changed, so all
     * three must come from the latest search.
     */
    private var index: Index? = null
    private var client: Client? = null
    private var query: Query? = null
    /**
     * Set by a pull-to-refresh. While it is true, productListAlgolia does not build a new
     * LoadingView overlay for the search.
     */
    private var isFromRefresh = false
    private var isFromPush = false

    /**
     * Count of hit rows placed so far, pattern rows excluded and the banner placeholder included
     * when present. loadmoreAlgolia compares each pattern_number with pattern_index plus the hit's
     * index on the new page, so a pattern beyond the first page lands at its absolute position.
     */
    private var pattern_index = 0
    /**
     * Guards the one-time shift of pattern numbers in displayResults. That shift changes
     * homeModel's patterns in place, so a second search would shift them again without this flag.
     */
    private var patternsShifted = false

    /**
     * Chip text sizes. creteToggle measures a chip at txtSizeSelect and draws it at
     * txtSizeUnSelect, and a selected chip is switched back to txtSizeSelect.
     */
    private var txtSizeSelect = 0f
    private var txtSizeUnSelect = 0f

    /**
     * Pixel sizes read once in setSizes from the dimension resources; they set chip margins and
     * padding and the size of chip icons.
     */
    private var fifteenDp = 0
    private var fiveDp = 0
    private var tenDp = 0
    private var twentyDp = 0

    private var banner_height = 0
    private var toolbar_height = 0

    private var cd: ConnectionDetector? = null
    private var typeDarkBold: Typeface? = null
    private var typeBold: Typeface? = null
    private var typeSemibold: Typeface? = null
    private var typeMedium: Typeface? = null
    private var typeFilter_Text: Typeface? = null
    private var typeButtonFont: Typeface? = null
    private var typeNormal: Typeface? = null

    /**
     * Animator that swaps the filter panel and the sort panel in and out. onBackPressed treats its
     * VISIBLE state as an open panel and hides it before leaving the screen.
     */
    private var simpleViewConfig: SimpleViewAnimator? = null
    private var valueSelected = false

    /**
     * Helper holding the screen's stored filter values (strFilterValue*), the reset helpers and dp
     * conversion. It is created in init before setSizes, which needs it.
     */
    private lateinit var globalClass: Global

    /**
     * true means the two-column grid and false the one-column list. handleResponse builds the
     * adapter with "grid" or "list" from this value, and gridClick and listClick check it to skip
     * a switch to the mode already shown.
     */
    private var isList : Boolean? = true
    var strUserId = ""
    /**
     * Set by the adapter's toggleWishList just before adddelWishlist runs. The add request sends
     * strWishProductID, the delete request sends strWishItemID, and handleWish reports them with
     * strWishFinalPrice to analytics.
     */
    private var strWishProductID = ""
    private var strWishItemID = ""
    private var strWishFinalPrice = ""

    private var strProductName = ""
    private var strSizeGuide = "http://size-guide.example/Default.aspx"

    /**
     * Holds the wishlist requests' subscriptions. It is created in init, and adddelWishlist sends
     * nothing while it is still null.
     */
    private var mCompositeDisposable: CompositeDisposable? = null
    var activeAdapter = 0

    /**
     * Price filter bounds. productListAlgolia adds numeric price filters only when maxPrice is
     * above 0, so resetFilterForCat's 0 removes the price filter, while resetFilters sets the
     * stored catalogue maximum instead.
     */
    private var maxPrice = 0.0
    private var minPrice = 0.0
    /**
     * Facet values per filter group, built from the first answer after a category selection. Each
     * entry's is_added flag marks a chosen value. The lists go to the picker screens and are
     * replaced by the lists those screens return.
     */
    private var arrListSize : ArrayList<ProductData.Data.FilterData.FilterAttribute> = ArrayList()
    private var arrListColor : ArrayList<ProductData.Data.FilterData.FilterAttribute> = ArrayList()
    private var arrListCategory : ArrayList<ProductData.Data.FilterData.FilterAttribute> = ArrayList()
    private var arrListDiscount : ArrayList<ProductData.Data.FilterData.FilterAttribute> = ArrayList()
    private var arrListBrand : ArrayList<ProductData.Data.FilterData.FilterAttribute> = ArrayList()
    /**
     * Entity ids from the local wishlist table. The field stays null until getWishListIds first
     * runs, which onResume does. handleResponse and handleLoadMore compare every product against
     * it to set is_wishList.
     */
    private var arrListWishList : ArrayList<String>? = null

    /**
     * Request codes for startActivityForResult. onActivityResult tells the returning picker apart
     * by them, so each must differ from the others.
     */
    private var resultCodeColor = 1000
    private var resultCodeSize = 2000
    private var resultCodePrice = 3000
    private var resultCodeCategory = 4000
    private var resultCodeAvailability = 5000
    private var resultCodeDiscount = 6000
    private var resultCodeBrand = 7000

    /**
     * Comma-joined labels and ids of the chosen values per group, rebuilt in onActivityResult. The
     * label strings are shown in the filter panel. Together with the sort, price and availability
     * state they decide whether Reset is shown.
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
    /**
     * When true, the next productListAlgolia call leaves out the rule context and sets this flag
     * back to false, so it affects exactly one search.
     */
    private var isFromFilter = false
    /**
     * strSort_Order is the filter type handed to productListAlgolia: "asc", "desc" or "created_at"
     * choose the sorted indexes, and anything else chooses the default one. strPrice_range holds
     * the range text returned by the price screen.
     */
    private var strSortBy = ""
    private var strSort_Order = ""
    private var strPrice_range = ""

    /**
     * When true, displayResults builds the size, color, brand and discount lists from the answer's
     * facets, and handleResponse adopts them together with the maximum price. Every chip tap sets
     * it again, so the facets follow the selected category.
     */
    private var first_time_filter = true
    /**
     * Lets handleResponse apply the reduced top padding for search results only on the first
     * result set.
     */
    private var is_from_first_time = true

    /**
     * arrListAllCategory and arrListMainCategory hold the level-0 category entries with their
     * nested arrSubcat children. arrLisFilterCat lists the chips currently selected, in the order
     * they were chosen. Its last entry's category_id becomes strId, and its ids feed the category
     * facet filter.
     */
    private var arrListAllCategory : ArrayList<ProductData.Data.FilterData.FilterAttribute> = ArrayList()
    private var arrListMainCategory : ArrayList<ProductData.Data.FilterData.FilterAttribute> = ArrayList()
    private var arrLisFilterCat : ArrayList<ProductData.Data.FilterData.FilterAttribute> = ArrayList()
    /**
     * has_banner "1" puts a placeholder product at position 0, which the adapter shows as the
     * banner header. strBanner is the banner value copied from the launching model.
     */
    private var has_banner = "0"
    private var strBanner = ""
    /**
     * The category tree is built only from the first categories answer; later answers leave the
     * chip rows as they are.
     */
    private var first_time_categoy = true
    private var homeModel: CollectionListItemModel? = null
    /**
     * Facet level of the most recent chip change, such as "categories.level1". productListAlgolia
     * adds only selected chips whose id contains it. The values "categories.level2" and
     * "categories.level3" also make it look up a rule context and a parent category id.
     */
    private var strFilteLevel = ""
    /**
     * Holds the category facets built by onAllCategoriesResult under the key "facets", in the
     * level-keyed shape that the tree builder reads.
     */
    private var jobjFacets : JSONObject = JSONObject()

    /**
     * Set by productListAlgolia when a search word picks the index. handleResponse then hides the
     * category row and shrinks the list's top padding.
     */
    private var is_from_search = false
    /**
     * Rule context sent with category searches, built from the selected sub-category's path. It is
     * cleared at the start of every productListAlgolia call.
     */
    var strRuleContext = ""
    /**
     * Category path and level taken from the launching model. Chips whose path is a prefix of
     * strPath are auto-selected. A path with Arabic letters picks the Arabic store code when no
     * category id is set.
     */
    private var strPath = ""
    private var strLevel = ""

    /**
     * Video player manager; playback is stopped in onStop and in refreshProducts.
     */
    private val mVideoPlayerManager = SingleVideoPlayerManager(PlayerChangeListener())

    /**
     * The layout manager last set by init, the grid and list toggles or setAdapter. handleResponse
     * sets its own layoutManager field instead.
     */
    var layoutManagerGlobal: GridLayoutManager? = null

    private var mToolbar: Toolbar? = null

    /**
     * loadingView is the overlay attached by getAllCategories. loading is the modal dialog that
     * showProgress replaces and dismissProgress closes.
     */
    private var loadingView: LoadingView? = null
    private var loading: Dialog? = null

    /**
     * setContentView must run first, because setEmptyPage and init reach views through the
     * synthetic layout properties. init then starts the categories request that leads to the first
     * product search.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_product_listing)
        setEmptyPage()
        init()

    }

    /**
     * Fills the no-results block from Global.empty_product. Each of icon, title and subtitle is
     * shown when set and hidden when null or empty. If empty_product itself is null, the layout's
     * own views are left as they are.
     */
    private fun setEmptyPage() {

        val emptyProduct = Global.empty_product

        if (emptyProduct != null) {
            if (emptyProduct.icon.isNullOrEmpty()) {
                imgEmptyProduct.visibility = View.GONE
            } else {
                Global.loadImagesUsingCoil(
                    this@ProductListingActivity,
                    emptyProduct.icon, imgEmptyProduct)
                imgEmptyProduct.visibility = View.VISIBLE
            }

            if (emptyProduct.title.isNullOrEmpty()) {
                txtNoResult.visibility = View.GONE
            } else {
                txtNoResult.text = emptyProduct.title
                txtNoResult.visibility = View.VISIBLE
            }

            if (emptyProduct.subtitle.isNullOrEmpty()) {
                txtNote.visibility = View.GONE
            } else {
                txtNote.text = emptyProduct.subtitle
                txtNote.visibility = View.VISIBLE
            }
        }
    }

    private var arrProducts: ArrayList<ProductData.Data.Product> = ArrayList()
    var strPrice_Order = ""

    /**
     * Count badge in the filter panel, looked up each time the filter icon is tapped.
     */
    private var txtFilterCount: TextView? = null

    /**
     * Sets up the toolbar, the skeleton placeholders, the launching category and every click
     * listener, then starts getAllCategories. It must run after setContentView and before any
     * search, because productListAlgolia and the result handlers use client, globalClass,
     * simpleViewConfig and cd, all of which are assigned here.
     */
    private fun init() {
        mToolbar = findViewById(R.id.toolbar_actionbar)
        cd = ConnectionDetector(this@ProductListingActivity)
        this.setSupportActionBar(mToolbar)
        // supportActionBar exists only after setSupportActionBar on the line above, which is why
        // these calls come in this order.
        this.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        // In Arabic, where the toolbar runs right to left, the back arrow points right; either
        // arrow is tinted black.
        val upArrow: Drawable = if (AppController.getInstance().isLangArebic())
            resources.getDrawable(R.drawable.ic_arrow_right)
        else
            resources.getDrawable(R.drawable.ic_arrow_left)

        upArrow.setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
        upArrow.setVisible(true, true)
        supportActionBar!!.setHomeAsUpIndicator(upArrow)

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        // txtSave, relCartImage and relData start hidden, and handleResponse shows relData once
        // products arrive.
        txtSave.text = resources.getString(R.string.filter)
        txtSave.visibility = View.GONE
        relCartImage.visibility = View.GONE
        imgFilter.visibility = View.VISIBLE
        relData.visibility = View.GONE

        // The list starts as the two-column grid, matching isList's initial value of true.
        layoutManagerGlobal = GridLayoutManager(this, 2)
        rcyProductListing.layoutManager = layoutManagerGlobal

        relCategories.visibility = View.VISIBLE

        // handleResponse sets this top padding again from the toolbar height on every result, so
        // the list starts below the toolbar.
        val mtoolbar_height = lnrToolbar.height
        rcyProductListing.setPadding(0, mtoolbar_height, 0, 0)

        val layoutManagerGrid = GridLayoutManager(this, 2)

        rcyDummy.layoutManager = layoutManagerGrid

        // Four skeleton product rows stand in while the first page loads. handleResponse or the
        // no-result paths fade out the enclosing lnrSkeleton and then hide it.
        val skeleton = rcyDummy.applySkeleton(R.layout.lv_skeleton_product, 4)
        skeleton.maskColor = resources.getColor(R.color.shimmer_color)
        skeleton.maskCornerRadius = 0f
        skeleton.showShimmer = false
        skeleton.showSkeleton()

        skeletonCategories.showSkeleton()
        // globalClass is created here because setSizes, the tab listeners and Reset all use it.
        globalClass = Global(this@ProductListingActivity)

        // Opened from a home collection. The model supplies the title, the category id (type_id
        // first, then category_id), the path and level used for auto-selecting chips, and the
        // banner settings.
        if (intent.hasExtra("model")) {
            homeModel = intent.getSerializableExtra("model") as CollectionListItemModel

            txtHead.text = homeModel!!.title
            if (!homeModel!!.type_id.isNullOrEmpty()) {
                strId = homeModel!!.type_id!!
            } else {
                if (homeModel!!.category_id != null)
                    strId = homeModel!!.category_id.toString()
            }
            // Kotlin's toString() on a null receiver returns the text "null", so a missing path or
            // level is taken as empty, and the empty checks below fall back to the category's.
            strPath = homeModel?.path?.toString() ?: ""
            strLevel = homeModel?.lvl?.toString() ?: ""
            // Unlike path and level, these use plain toString(), so a null banner or flag becomes
            // the text "null". has_banner is compared with "1" later, and "null" never equals
            // that.
            strBanner = homeModel?.banner.toString()
            has_banner = homeModel?.has_banner.toString()
            banner_height = intent.getIntExtra("banner_height", 0)

            // When the model has no title, its name is used as the heading instead.
            if (homeModel?.title.isNullOrEmpty()) {
                if (!homeModel?.name.isNullOrEmpty()) {
                    txtHead.text = homeModel?.name
                }
            }

            // Fallback for a model without path or level, which may carry category_path and
            // category_level instead.
            if (strPath.isNullOrEmpty()) {
                if (!homeModel?.category_path.isNullOrEmpty())
                    strPath = homeModel?.category_path.toString()
            }

            if (strLevel.isNullOrEmpty()) {
                if (!homeModel?.category_level.isNullOrEmpty())
                    strLevel = homeModel?.category_level.toString()
            }

            // A non-empty banners list turns the banner on. Its first item becomes strBanner and
            // is written back into the model, so displayResults and the adapter, which read
            // homeModel, see has_banner "1".
            if (homeModel?.banners != null && (homeModel?.banners?.size ?: 0) > 0) {
                has_banner = "1"
                strBanner = homeModel?.banners?.get(0).toString()
                homeModel?.banner = strBanner!!
                homeModel?.has_banner = "1"
            }
            // Both are non-null Strings, so this block always runs and seeds the selected-category
            // list with an entry whose category_id is strId. showCatLevel0 starts a new list, so
            // this entry is replaced once the category chips are built.
            if (strLevel != null && strPath != null) {
                val objCatFilter = ProductData.Data.FilterData.FilterAttribute(
                    strLevel,
                    strPath,
                    false,
                    true,
                    0,
                    "",
                    strId,ArrayList()
                )
                arrLisFilterCat.add(objCatFilter)
            }
        } else {
            // Opened without a model, only an id extra and a name extra are read, so no path,
            // banner or patterns are set.
            if (intent.hasExtra("id")) {
                strId = intent.getStringExtra("id").toString()
            }
            txtHead.text = intent.getStringExtra("name")
        }
        if (intent.hasExtra("isFromPush")) {
            isFromPush = true
        }

        // Created before any wishlist request can start; adddelWishlist skips requests while it is
        // null.
        mCompositeDisposable = CompositeDisposable()
        toolbar_height = lnrToolbar!!.height
        // The filter and sort panels enter and leave with these two animations.
        simpleViewConfig = findViewById(R.id.SimpleView)
        val animShow = AnimationUtils.loadAnimation(this, R.anim.filter_show)
        val animHide = AnimationUtils.loadAnimation(this, R.anim.filter_hide)
        simpleViewConfig!!.setInAnimation(animShow)
        simpleViewConfig!!.setOutAnimation(animHide)

        scrollCat.isHorizontalScrollBarEnabled = false

        // Typefaces and sizes are applied after globalClass exists, since setSizes converts
        // through it.
        setTypeface()
        txtResults.visibility = View.GONE
        txtResultsFound.visibility = View.GONE
        txtSort.visibility = View.GONE
        txtFilter.visibility = View.VISIBLE
        setSizes()
        // Client built from the app id and key string resources. productListAlgolia takes its
        // indexes from this client, while the productListAlgolia(Query) overload builds its own
        // client.
        client =
            Client(resources.getString(R.string.algolia_app_id_Live), resources.getString(R.string.algolia_api_key_Live))  //Live

        query = Query() // Live
        // Facets "*" asks for every facet in the answer; productListAlgolia builds a new Query
        // with the same setting for each search.
        query!!.setFacets("*")

        // Pull-to-refresh starts disabled. The no-result paths enable it so the user can pull to
        // retry, and a result with products disables it again.
        swipe_refresh_layout.setEnabled(false)
        swipe_refresh_layout!!.setOnRefreshListener {
            isFromRefresh = true
            swipe_refresh_layout.isRefreshing = true
            // After one second the spinner is stopped and the current search is repeated with the
            // current sort and search word; when offline a snackbar is shown instead.
            swipe_refresh_layout.postDelayed({
                swipe_refresh_layout.isRefreshing = false
                if (cd!!.isConnectingToInternet()) {
                    if (!strSearchedWord.isNullOrEmpty()) {
                        productListAlgolia(strSort_Order!!, strSearchedWord!!, false)
                    } else {
                        productListAlgolia(strSort_Order!!, "", false)
                    }
                } else {
                    Global.showSnackbar(
                        this@ProductListingActivity.lnMain,
                        resources.getString(R.string.noInternet)
                    )
                }
            }, 1000)
        }
        // The product list is loaded only after the categories answer arrives, from inside
        // onAllCategoriesResult. When offline only a snackbar is shown and no request is made.
        if (cd!!.isConnectingToInternet()) {
            getAllCategories()
        } else {
            Global.showSnackbar(
                this@ProductListingActivity.lnMain,
                resources.getString(R.string.noInternet)
            )
        }

        // Sort choices only set sort_post and strSort_Order; the list is searched again when the
        // filter panel is applied.
        lnrHigh.setOnClickListener { highToLow() }
        txtPriceHigh.setOnClickListener { highToLow() }
        radHigh.setOnClickListener { highToLow() }
        txtPriceLow.setOnClickListener { lowToHigh() }
        radLow.setOnClickListener { lowToHigh() }
        lnrLow.setOnClickListener { lowToHigh() }
        linGrid.setOnClickListener {
            // Each toggle builds a new layout manager and adapter over the same arrProducts list.
            // The boolean selects grid (true) or list (false), and isList records the mode.
            layoutManagerGlobal = GridLayoutManager(this@ProductListingActivity, 2)
            rcyProductListing!!.layoutManager = layoutManagerGlobal
            isList = true
            // setAdapter keeps the existing adapter and changes only its layout string and the
            // span count; arrListfeatureData is only checked for being non-empty.
            setAdapter(arrListfeatureData, "grid", "featured", 2)
            imgGrid.setImageResource(R.drawable.ic_grid_thumbnail_select)
            imgList.setImageResource(R.drawable.ic_list_gray)

        }

        linList.setOnClickListener {
            layoutManagerGlobal = GridLayoutManager(this@ProductListingActivity, 1)
            rcyProductListing!!.layoutManager = layoutManagerGlobal
            isList = false
            setAdapter(arrListfeatureData, "list", "featured", 1)
            imgGrid.setImageResource(R.drawable.ic_grid_thumbnail_gray)
            imgList.setImageResource(R.drawable.ic_list_select)

        }

        // Opens the filter panel and shows how many categories are in the selected chain, hiding
        // the badge when the chain is empty.
        imgFilter.setOnClickListener {
            simpleViewConfig!!.setVisibleWithAnimation(rlytFilters, true)

            txtFilterCount = rlytFilters.findViewById(R.id.txtFilterCount)

            if (arrLisFilterCat != null) {
                txtFilterCount!!.text = arrLisFilterCat.size.toString()
                if (arrLisFilterCat.size != 0) {
                    txtFilterCount!!.visibility = View.VISIBLE
                } else {
                    txtFilterCount!!.text = ""
                    txtFilterCount!!.visibility = View.GONE
                }
            }
        }

        // Opens the sort panel over the list and shows the header.
        txtContinue.setOnClickListener {
            simpleViewConfig!!.setVisibleWithAnimation(rlytSort, true)
            relHeader.visibility = View.VISIBLE
        }

        // An empty listener still makes the view clickable, so taps on it are taken here and do
        // not reach the views behind it.
        txtSort.setOnClickListener { }

        relHeader!!.setOnClickListener { }

        // setVisibleWithAnimation with true is called both here to close the panel and at
        // imgFilter to open it; the effect is decided inside SimpleViewAnimator.
        imgCloseFilter.setOnClickListener { simpleViewConfig!!.setVisibleWithAnimation(rlytFilters, true) }
        // The panel is closed first, and applyFilters then searches with the current sort and
        // filters.
        btnApplyFilter.setOnClickListener {
            simpleViewConfig!!.setVisibleWithAnimation(rlytFilters, true)
            applyFilters(this, it)
        }
        // Reset clears the Global filter values, the price range and the radio groups, empties the
        // category chain and searches again at once.
        txtReset.setOnClickListener {
            simpleViewConfig!!.setVisibleWithAnimation(rlytFilters, false)
            globalClass.ClearAllFilters()
            globalClass.ClearPriceRange()
            globalClass.unselectAllRadioGroup(
                this,
                radColor,
                radSize,
                radDiscount,
                radBrand,
                radCategory,
                radAvailability
            )

            strPrice_Order = ""
            txtSubHead.text = ""
            // With the default sort and a level other than 2 or 3, an empty chain makes
            // productListAlgolia set strId to "0" and search the products index without a
            // category.
            arrLisFilterCat.clear()
            productListAlgolia(strSort_Order!!, strSearchedWord!!, false)

        }

        // Each filter tab shows its own panel and hides the other six. The first view passed to
        // setCardView marks the selected tab, and opening a tab clears that tab's stored filter
        // value in globalClass and opens the tab's picker screen.
        lnrColor.setOnClickListener {
            setCardView(viewColor, viewSize, viewDiscount, viewBrand, viewCategory, viewPrice, viewAvail)
            radColor.visibility = View.VISIBLE
            radSize.visibility = View.GONE
            radDiscount.visibility = View.GONE
            radBrand.visibility = View.GONE
            radCategory.visibility = View.GONE
            radAvailability.visibility = View.GONE
            constPrice.visibility = View.GONE

            globalClass.strFilterValueColor = ""
            openColorFilter(this, it)
        }

        lnrSize.setOnClickListener {
            setCardView(viewSize, viewColor, viewDiscount, viewBrand, viewCategory, viewPrice, viewAvail)
            radColor.visibility = View.GONE
            radSize.visibility = View.VISIBLE
            radDiscount.visibility = View.GONE
            radBrand.visibility = View.GONE
            radCategory.visibility = View.GONE
            radAvailability.visibility = View.GONE
            constPrice.visibility = View.GONE

            globalClass.strFilterValueSize = ""
            openSizeFilter(this, it)
        }

        lnrDiscount.setOnClickListener {
            setCardView(viewDiscount, viewColor, viewSize, viewBrand, viewCategory, viewPrice, viewAvail)
            radColor.visibility = View.GONE
            radSize.visibility = View.GONE
            radDiscount.visibility = View.VISIBLE
            radBrand.visibility = View.GONE
            radCategory.visibility = View.GONE
            radAvailability.visibility = View.GONE
            constPrice.visibility = View.GONE

            globalClass.strFilterValueDiscount = ""
            openDiscountFilter(this, it)
        }

        lnrBrand.setOnClickListener {

            setCardView(viewBrand, viewColor, viewSize, viewDiscount, viewCategory, viewPrice, viewAvail)
            radBrand.visibility = View.VISIBLE
            radColor.visibility = View.GONE
            radSize.visibility = View.GONE
            radDiscount.visibility = View.GONE
            radCategory.visibility = View.GONE
            radAvailability.visibility = View.GONE
            constPrice.visibility = View.GONE

            globalClass.strFilterValueBrand = ""
            openBrandFilter(this, it)
        }

        lnrCategory.setOnClickListener {
            setCardView(viewCategory, viewColor, viewSize, viewDiscount, viewBrand, viewPrice, viewAvail)
            radCategory.visibility = View.VISIBLE
            radColor.visibility = View.GONE
            radSize.visibility = View.GONE
            radDiscount.visibility = View.GONE
            radBrand.visibility = View.GONE
            radAvailability.visibility = View.GONE
            constPrice.visibility = View.GONE

            globalClass.strFilterValueCategory = ""
            openCategoryFilter(this, it)
        }

        lnrPrice.setOnClickListener {
            setCardView(viewPrice, viewColor, viewSize, viewDiscount, viewBrand, viewCategory, viewAvail)
            radColor.visibility = View.GONE
            radSize.visibility = View.GONE
            radDiscount.visibility = View.GONE
            radBrand.visibility = View.GONE
            radCategory.visibility = View.GONE
            radAvailability.visibility = View.GONE
            constPrice.visibility = View.VISIBLE

            globalClass.strFilterValueGender = ""
            openPriceFilter(this, it)
        }

        lnrAvailability.setOnClickListener {
            setCardView(viewAvail, viewColor, viewSize, viewDiscount, viewBrand, viewCategory, viewPrice)
            radColor.visibility = View.GONE
            radSize.visibility = View.GONE
            radDiscount.visibility = View.GONE
            radBrand.visibility = View.GONE
            radCategory.visibility = View.GONE
            radAvailability.visibility = View.VISIBLE
            constPrice.visibility = View.GONE
            openAvailabilityFilter(this, it)
        }

        // Only records the switch; the sale condition reaches the query at the next
        // productListAlgolia call.
        switchSale.setOnCheckedChangeListener { view, isChecked ->
            isSaleChecked = isChecked
        }
        // The scroll-to-top button starts hidden.
        floating_action_button.visibility = View.GONE

        // Scrolls the product list back to the top
        floating_action_button.setOnClickListener {
            if (rcyProductListing!!.adapter is ProductListAdapter) {
                val lm = rcyProductListing!!.layoutManager as LinearLayoutManager
                // Jumps to the top only when the first visible position is 6 or more; nearer the
                // top the tap does nothing.
                if (lm.findFirstVisibleItemPosition() > 5) {
                    rcyProductListing!!.scrollToPosition(0)
                }
            }
        }

    }
    /** Marks the first tab's indicator as the selected filter tab and hides the others'. */
    private fun setCardView(selected: View, vararg others: View) {
        selected.visibility = View.VISIBLE
        for (view in others) view.visibility = View.INVISIBLE
    }

    lateinit var lyt_1: RelativeLayout
    lateinit var imgCart: ImageView
    /**
     * Switches to the two-column grid only when the list mode is showing. It saves the first
     * visible position so setAdapter can return to it, and restyles the grid and list icons and
     * labels.
     */
    private fun gridClick(activity: ProductListingActivity, view: View) {
        if (!isList!!) {
            if (findViewById<RecyclerView>(R.id.rcyProductListing)!!.layoutManager != null) {
                scrollPost = (findViewById<RecyclerView>(R.id.rcyProductListing)!!.layoutManager as GridLayoutManager).findFirstVisibleItemPosition()
            }
            // The recycler container's margins are zeroed in both modes.
            val footerParam = findViewById<RelativeLayout>(R.id.relRecycler).layoutParams as RelativeLayout.LayoutParams
            footerParam.setMargins(0, 0, 0, 0)

            isList = true
            setAdapter(arrListfeatureData!!, "grid", "featured", 2)
            findViewById<ImageView>(R.id.imgGrid).background = resources.getDrawable(R.drawable.grid)
            findViewById<ImageView>(R.id.imgList).background = resources.getDrawable(R.drawable.list_unselected)
            findViewById<TextView>(R.id.txtGridView).setTextColor(resources.getColor(R.color.primary_text_color))
            findViewById<TextView>(R.id.txtListView).setTextColor(resources.getColor(R.color.inactive_icon_color))
        }
    }

    /**
     * Mirror of gridClick: switches to the one-column list only when the grid is showing.
     */
    private fun listClick(activity: ProductListingActivity, view: View) {
        if (isList!!) {

            if (findViewById<RecyclerView>(R.id.rcyProductListing)!!.layoutManager != null) {
                scrollPost = (findViewById<RecyclerView>(R.id.rcyProductListing)!!.layoutManager as GridLayoutManager).findFirstVisibleItemPosition()
            }
            val footerParam = findViewById<RelativeLayout>(R.id.relRecycler).layoutParams as RelativeLayout.LayoutParams

            footerParam.setMargins(0, 0, 0, 0)

            isList = false
            setAdapter(arrListfeatureData!!, "list", "featured", 1)
            findViewById<ImageView>(R.id.imgGrid).background = resources.getDrawable(R.drawable.grid_unselected)
            findViewById<ImageView>(R.id.imgList).background = resources.getDrawable(R.drawable.list)
            findViewById<TextView>(R.id.txtGridView).setTextColor(resources.getColor(R.color.inactive_icon_color))
            findViewById<TextView>(R.id.txtListView).setTextColor(resources.getColor(R.color.primary_text_color))
        }
    }

    /**
     * Shows the panel container at once, without animation.
     */
    private fun showFilterPanel(activity: ProductListingActivity, view: View) {
        simpleViewConfig!!.visibility = View.VISIBLE
    }

    private fun closeScreen(activity: ProductListingActivity, view: View) {
        finish()
    }

    /**
     * Marks the coming search as a filter search when any filter value or sort is set, which keeps
     * the rule context out of the query. It then searches with the search word or, without one, by
     * category.
     */
    private fun applyFilters(activity: ProductListingActivity, view: View) {
        if (filterCount > 0 || sort_post == 0 || sort_post == 1 || sort_post == 2) {
            isFromFilter = true
        } else {
            isFromFilter = false
        }

        simpleViewConfig!!.visibility = View.GONE

        if (!strSearchedWord.isNullOrEmpty()) {
            productListAlgolia(strSort_Order, strSearchedWord!!, false)
        } else {
            productListAlgolia(strSort_Order, "", false)
        }
    }

    /**
     * Like applyFilters, but it also stops video playback and searches only when online. A
     * category search (empty word) shows the modal progress dialog.
     */
    private fun refreshProducts(activity: ProductListingActivity, view: View) {

        if (filterCount > 0 || sort_post == 0 || sort_post == 1 || sort_post == 2) {
            isFromFilter = true
        } else {
            isFromFilter = false
        }

        simpleViewConfig!!.visibility = View.GONE

        mVideoPlayerManager.stopAnyPlayback()
        if (cd!!.isConnectingToInternet()) {

            if (!strSearchedWord.isNullOrEmpty()) {
                productListAlgolia(strSort_Order, strSearchedWord, false)
            } else {
                productListAlgolia(strSort_Order, "", true)
            }
        }
    }

    /**
     * Clears every filter and sort back to its starting state, unticks all attribute entries and
     * tab badges, then searches again when online. maxPrice is set to the stored catalogue maximum
     * rather than 0, so the next query keeps a price filter covering the full range whenever that
     * maximum is above 0.
     */
    private fun resetFilters(activity: ProductListingActivity, view: View) {

        isFromFilter = false
        filterCount = 0
        findViewById<TextView>(R.id.txtReset).setTextColor(resources.getColor(R.color.tertiary_color))
        findViewById<TextView>(R.id.txtReset).visibility = View.GONE

        strSizeName = ""
        strSizeIds = ""
        strColorName = ""
        strColorIds = ""
        strCategoryName = ""
        strCategoryIds = ""
        strBrandName = ""
        strBrandIds = ""
        strDiscountName = ""
        strDiscountIds = ""
        strPrice_range = ""
        minPrice = 0.0
        maxPrice = AppController.getInstance().max_price

        // 3 is the no-sort value, and the empty strSort_Order then picks the default index.
        sort_post = 3

        strSort_Order = ""
        strSortBy = ""

        findViewById<RadioButton>(R.id.radLow).isChecked = false
        findViewById<RadioButton>(R.id.radHigh).isChecked = false

        findViewById<ImageView>(R.id.imgColorTick).visibility = View.GONE
        findViewById<ImageView>(R.id.imgCatTick).visibility = View.GONE
        findViewById<ImageView>(R.id.imgPriceTick).visibility = View.GONE
        findViewById<ImageView>(R.id.imgSizeTick).visibility = View.GONE
        findViewById<ImageView>(R.id.imgDiscountTick).visibility = View.GONE
        findViewById<ImageView>(R.id.imgBrandTick).visibility = View.GONE

        findViewById<TextView>(R.id.txtColorCount).visibility = View.GONE
        findViewById<TextView>(R.id.txtSizeCount).visibility = View.GONE

        findViewById<TextView>(R.id.txtCatgoryCount).visibility = View.GONE
        findViewById<TextView>(R.id.txtPriceCount).visibility = View.GONE
        findViewById<TextView>(R.id.txtDiscountCount).visibility = View.GONE
        findViewById<TextView>(R.id.txtBrandCount).visibility = View.GONE

        findViewById<TextView>(R.id.txtColorNote).typeface = typeBold
        findViewById<TextView>(R.id.txtSizeNote).typeface = typeBold
        findViewById<TextView>(R.id.txtPriceNote).typeface = typeBold
        findViewById<TextView>(R.id.txtCatNote).typeface = typeBold
        findViewById<TextView>(R.id.txtDiscountNote).typeface = typeBold
        findViewById<TextView>(R.id.txtBrandNote).typeface = typeBold

        findViewById<TextView>(R.id.txtColor).text = ""
        findViewById<TextView>(R.id.txtSize).text = ""
        findViewById<TextView>(R.id.txtCategory).text = ""
        findViewById<TextView>(R.id.txtPrice).text = ""
        findViewById<TextView>(R.id.txtDiscount1).text = ""
        findViewById<TextView>(R.id.txtBrand).text = ""

        // Each do-while is entered only for a non-empty list, because its body reads index 0. It
        // runs until the pre-incremented i reaches the size; with 3 entries the body runs for 0, 1
        // and 2 and clears is_added on each.
        var i: Int
        val len_color = arrListColor.size
        i = 0
        if (len_color > 0) {
            do {
                arrListColor[i].set_added(false)
            } while (len_color != ++i)
        }

        val len_size = arrListSize.size
        i = 0
        if (len_size > 0) {
            do {
                arrListSize[i].set_added(false)
            } while (len_size != ++i)
        }

        val len_brand = arrListBrand.size
        i = 0
        if (len_brand > 0) {
            do {
                arrListBrand[i].set_added(false)
            } while (len_brand != ++i)
        }

        val len_discount = arrListDiscount.size
        i = 0
        if (len_discount > 0) {
            do {
                arrListDiscount[i].set_added(false)
            } while (len_discount != ++i)
        }

        isExcludedChecked = false

        // Both branches pass strSearchedWord, and an empty word makes productListAlgolia take the
        // category path.
        if (cd!!.isConnectingToInternet()) {
            if (!strSearchedWord.isNullOrEmpty()) {
                productListAlgolia(strSort_Order, strSearchedWord, false)
            } else {
                productListAlgolia(strSort_Order, strSearchedWord, false)
            }
        }

        // Availability count
        findViewById<ImageView>(R.id.imgAvailability).visibility = View.GONE
        findViewById<TextView>(R.id.txtAvailabilityCount).visibility = View.GONE
    }

    /**
     * Opens the color picker with the current color list and the tab title; the answer comes back
     * in onActivityResult under resultCodeColor. Without any color facet a snackbar is shown
     * instead.
     */
    private fun openColorFilter(activity: ProductListingActivity, view: View) {
        if (arrListColor.size > 0) {
            val intent = Intent(this, ColorActivity::class.java)
            // The list travels as a Serializable extra under "arrylist", the same key
            // onActivityResult reads back.
            intent.putExtra("arrylist", arrListColor)
            intent.putExtra("head", findViewById<TextView>(R.id.txtColorNote).text.toString())
            startActivityForResult(intent, resultCodeColor)
        } else {
            Snackbar.make(findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout), "Sorry colors are not available!", Snackbar.LENGTH_LONG).setAction("Action", null).show()
        }
    }

    /**
     * Same pattern as the color picker, using the generic attribute screen and resultCodeSize.
     */
    private fun openSizeFilter(activity: ProductListingActivity, view: View) {
        if (arrListSize.size > 0) {
            val intent = Intent(this, FilterAttributesActivity::class.java)
            intent.putExtra("arrylist", arrListSize)
            intent.putExtra("head", findViewById<TextView>(R.id.txtSizeNote).text.toString())
            startActivityForResult(intent, resultCodeSize)
        } else {
            Snackbar.make(findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout), "Sorry sizes are not available!", Snackbar.LENGTH_LONG).setAction("Action", null).show()
        }
    }

    /**
     * Discounts are sorted in place with AlphabeticalListComparator and then reversed, so the
     * picker shows them in the reverse of that order; the stored list keeps the new order as well.
     */
    private fun openDiscountFilter(activity: ProductListingActivity, view: View) {
        if (arrListDiscount.size > 0) {
            arrListDiscount = getAlphabeticalList(arrListDiscount)
            arrListDiscount.reverse()
            val intent = Intent(this, FilterAttributesActivity::class.java)
            intent.putExtra("arrylist", arrListDiscount)
            intent.putExtra("head", findViewById<TextView>(R.id.txtDiscountNote).text.toString())
            startActivityForResult(intent, resultCodeDiscount)
        } else {
            Snackbar.make(findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout), "Sorry discounts are not available!", Snackbar.LENGTH_LONG).setAction("Action", null).show()
        }
    }

    private fun openBrandFilter(activity: ProductListingActivity, view: View) {
        if (arrListBrand.size > 0) {
            val intent = Intent(this, FilterAttributesActivity::class.java)
            intent.putExtra("arrylist", arrListBrand)
            intent.putExtra("head", findViewById<TextView>(R.id.txtBrandNote).text.toString())
            startActivityForResult(intent, resultCodeBrand)
        } else {
            Snackbar.make(findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout), "Sorry brands are not available!", Snackbar.LENGTH_LONG).setAction("Action", null).show()
        }
    }

    private fun openCategoryFilter(activity: ProductListingActivity, view: View) {
        if (arrListCategory.size > 0) {
            val intent = Intent(this, FilterAttributesActivity::class.java)
            intent.putExtra("arrylist", arrListCategory)
            intent.putExtra("head", findViewById<TextView>(R.id.txtCatNote).text.toString())
            startActivityForResult(intent, resultCodeCategory)
        } else {
            Snackbar.make(findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout), "Sorry categories are not available!", Snackbar.LENGTH_LONG).setAction("Action", null).show()
        }
    }

    /**
     * The price screen opens only when a maximum price above 0 was stored from a result's facet
     * stats, and it starts from the current minPrice and maxPrice.
     */
    private fun openPriceFilter(activity: ProductListingActivity, view: View) {
        if (AppController.getInstance().max_price > 0.0) {
            val intent = Intent(this, PriceActivity::class.java)
            intent.putExtra("minPrice", minPrice)
            intent.putExtra("maxPrice", maxPrice)
            startActivityForResult(intent, resultCodePrice)
        } else {
            Snackbar.make(findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout), "Sorry price option not available!", Snackbar.LENGTH_LONG).setAction("Action", null).show()
        }
    }

    /**
     * Opens in every case, passing the current exclude-out-of-stock state; the result comes back
     * under resultCodeAvailability.
     */
    private fun openAvailabilityFilter(activity: ProductListingActivity, view: View) {
        val intent = Intent(this, AvailabilityActivity::class.java)
        intent.putExtra("isExcludeChecked", isExcludedChecked)
        startActivityForResult(intent, resultCodeAvailability)
    }

    /**
     * Smoothly scrolls the list back to its first row.
     */
    private fun scrollToTop(activity: ProductListingActivity, view: View) {
        findViewById<RecyclerView>(R.id.rcyProductListing).smoothScrollToPosition(0)
    }

    /**
     * Loads the app's shared typefaces into the type* fields and applies them to the screen's
     * fixed texts. Later code reuses these fields when a tab title is bolded or reset.
     */
    private fun setTypeface() {

        typeMedium = AppController.instance.semiBold
        typeNormal = AppController.instance.normalFont
        typeSemibold = AppController.instance.semiBold
        typeBold = AppController.instance.boldFont
        typeDarkBold = AppController.instance.fontBoldGotham
        typeFilter_Text = AppController.instance.mediumfont
        typeButtonFont = AppController.instance.buttonFont

        (findViewById<View>(R.id.txtSubTitle) as TextView).setTypeface(typeNormal)
        (findViewById<View>(R.id.txtNoResult) as TextView).setTypeface(typeBold)
        (findViewById<View>(R.id.txtNote) as TextView).setTypeface(typeNormal)
        (findViewById<View>(R.id.txtContinue) as TextView).setTypeface(typeMedium)

        (findViewById<View>(R.id.txtAvailability) as TextView).setTypeface(typeBold)
        (findViewById<View>(R.id.txtFilterHead) as TextView).setTypeface(typeBold)

        (findViewById<View>(R.id.txtColor) as TextView).setTypeface(typeBold)
        (findViewById<View>(R.id.txtColorNote) as TextView).setTypeface(typeBold)
        (findViewById<View>(R.id.txtSize) as TextView).setTypeface(typeBold)
        (findViewById<View>(R.id.txtSizeNote) as TextView).setTypeface(typeBold)
        (findViewById<View>(R.id.txtPrice) as TextView).setTypeface(typeBold)
        (findViewById<View>(R.id.txtPriceNote) as TextView).setTypeface(typeBold)
        (findViewById<View>(R.id.txtCatNote) as TextView).setTypeface(typeBold)
        (findViewById<View>(R.id.txtCategory) as TextView).setTypeface(typeBold)
        (findViewById<View>(R.id.txtResultsFound) as TextView).setTypeface(typeBold)

        (findViewById<View>(R.id.btnApplyFilter) as Button).setTypeface(typeDarkBold)

        (findViewById<View>(R.id.txtColorCount) as TextView).setTypeface(typeNormal)
        (findViewById<View>(R.id.txtCatgoryCount) as TextView).setTypeface(typeNormal)
        (findViewById<View>(R.id.txtSizeCount) as TextView).setTypeface(typeNormal)
        (findViewById<View>(R.id.txtPriceCount) as TextView).setTypeface(typeNormal)

        (findViewById<View>(R.id.txtPriceHigh) as TextView).setTypeface(typeBold)
        (findViewById<View>(R.id.txtSale) as TextView).setTypeface(typeBold)
        (findViewById<View>(R.id.txtPriceLow) as TextView).setTypeface(typeBold)

        (findViewById<View>(R.id.txtSortHead) as TextView).setTypeface(typeDarkBold)
        (findViewById<View>(R.id.txtViewType) as TextView).setTypeface(typeDarkBold)

        (findViewById<View>(R.id.txtHead) as TextView).setTypeface(typeBold)
        (findViewById<View>(R.id.txtResults) as TextView).setTypeface(typeBold)
        (findViewById<View>(R.id.txtSave) as TextView).setTypeface(typeBold)
        (findViewById<View>(R.id.txtFilter) as TextView).setTypeface(typeBold)
        (findViewById<View>(R.id.txtSort) as TextView).setTypeface(typeBold)
        (findViewById<View>(R.id.txtFilterNote) as TextView).setTypeface(typeDarkBold)

        (findViewById<View>(R.id.txtReset) as TextView).setTypeface(typeBold)

        (findViewById<View>(R.id.txtBrand) as TextView).setTypeface(typeBold)
        (findViewById<View>(R.id.txtBrandNote) as TextView).setTypeface(typeBold)

        (findViewById<View>(R.id.txtDiscountNote) as TextView).setTypeface(typeBold)
        (findViewById<View>(R.id.txtBrandNote) as TextView).setTypeface(typeBold)
        (findViewById<View>(R.id.txtGridView) as TextView).setTypeface(typeBold)
        (findViewById<View>(R.id.txtListView) as TextView).setTypeface(typeBold)

        (findViewById<View>(R.id.txtDiscount1) as TextView).setTypeface(typeDarkBold)

    }

    /**
     * Reads the chip text sizes and spacing once. globalClass must already exist, which init
     * ensures by creating it first.
     */
    private fun setSizes() {

        txtSizeUnSelect = globalClass!!.dp2px(resources.getDimensionPixelSize(R.dimen.SubTitleTextSize)).toFloat()
        txtSizeSelect = globalClass!!.dp2px(resources.getDimensionPixelSize(R.dimen.TitleTextSize)).toFloat()
        fiveDp = resources.getDimensionPixelSize(R.dimen.five_dp)
        tenDp = resources.getDimensionPixelSize(R.dimen.ten_dp)
        fifteenDp = resources.getDimensionPixelSize(R.dimen.fifteen_dp)
        twentyDp = resources.getDimensionPixelSize(R.dimen.twenty_dp)
    }

    /**
     * Selects price high to low. The next search uses the descending price index, Reset becomes
     * visible and only the High radio stays checked.
     */
    private fun highToLow() {
        sort_post = 0

        (findViewById<View>(R.id.txtReset) as TextView).isEnabled = true
        (findViewById<View>(R.id.txtReset) as TextView).visibility = View.VISIBLE
        (findViewById<View>(R.id.txtReset) as TextView).setTextColor(resources.getColor(R.color.black))

        (findViewById<View>(R.id.radHigh) as RadioButton).isChecked = true
        (findViewById<View>(R.id.radLow) as RadioButton).isChecked = false

        strSortBy = "price"
        strSort_Order = "desc"
    }

    /**
     * Selects price low to high, with the same effects as highToLow but using the ascending index.
     */
    private fun lowToHigh() {
        sort_post = 1

        (findViewById<View>(R.id.txtReset) as TextView).isEnabled = true
        (findViewById<View>(R.id.txtReset) as TextView).visibility = View.VISIBLE
        (findViewById<View>(R.id.txtReset) as TextView).setTextColor(resources.getColor(R.color.black))

        (findViewById<View>(R.id.radHigh) as RadioButton).isChecked = false
        (findViewById<View>(R.id.radLow) as RadioButton).isChecked = true

        strSortBy = "price"
        strSort_Order = "asc"
    }

    /**
     * Selects newest first. strSort_Order "created_at" picks the created_at index, and strSortBy
     * is left as it was.
     */
    private fun newlyAdded() {
        sort_post = 2

        (findViewById<View>(R.id.txtReset) as TextView).isEnabled = true
        (findViewById<View>(R.id.txtReset) as TextView).visibility = View.VISIBLE
        (findViewById<View>(R.id.txtReset) as TextView).setTextColor(resources.getColor(R.color.black))

        (findViewById<View>(R.id.radHigh) as RadioButton).isChecked = false
        (findViewById<View>(R.id.radLow) as RadioButton).isChecked = false

        strSort_Order = "created_at"
    }

    /**
     * Returns true as soon as one character belongs to the Unicode Arabic block; an empty string
     * gives false. Used to choose the Arabic or English store code when a search has no category
     * id.
     */
    private fun isTextContainsArabic(strName: String): Boolean {
        val ar = strName.toCharArray()

        for (temp in ar) {
            if (java.lang.Character.UnicodeBlock.of(temp) == java.lang.Character.UnicodeBlock.ARABIC) {
                return true
            }
        }
        return false
    }

    /**
     * Clears every filter value and sort like resetFilters, but sets maxPrice to 0 so the next
     * query has no price filter, and it starts no search itself. The chip listeners call it just
     * before their own search, so a chip change drops every other filter.
     */
    private fun resetFilterForCat() {
        (findViewById<View>(R.id.txtReset) as TextView).setTextColor(resources.getColor(R.color.tertiary_color))
        (findViewById<View>(R.id.txtReset) as TextView).visibility = View.GONE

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
        minPrice = 0.toDouble()
        maxPrice = 0.toDouble()
        sort_post = 3
        strSort_Order = ""
        strSortBy = ""

        (findViewById<View>(R.id.radLow) as RadioButton).isChecked = false
        (findViewById<View>(R.id.radHigh) as RadioButton).isChecked = false

        (findViewById<View>(R.id.imgColorTick) as ImageView).visibility = View.GONE
        (findViewById<View>(R.id.imgCatTick) as ImageView).visibility = View.GONE
        (findViewById<View>(R.id.imgPriceTick) as ImageView).visibility = View.GONE
        (findViewById<View>(R.id.imgSizeTick) as ImageView).visibility = View.GONE
        (findViewById<View>(R.id.imgDiscountTick) as ImageView).visibility = View.GONE
        (findViewById<View>(R.id.imgBrandTick) as ImageView).visibility = View.GONE

        (findViewById<View>(R.id.txtColorCount) as TextView).visibility = View.GONE
        (findViewById<View>(R.id.txtSizeCount) as TextView).visibility = View.GONE
        (findViewById<View>(R.id.txtCatgoryCount) as TextView).visibility = View.GONE
        (findViewById<View>(R.id.txtPriceCount) as TextView).visibility = View.GONE
        (findViewById<View>(R.id.txtDiscountCount) as TextView).visibility = View.GONE
        (findViewById<View>(R.id.txtBrandCount) as TextView).visibility = View.GONE

        (findViewById<View>(R.id.txtColorNote) as TextView).setTypeface(typeBold)
        (findViewById<View>(R.id.txtSizeNote) as TextView).setTypeface(typeBold)
        (findViewById<View>(R.id.txtPriceNote) as TextView).setTypeface(typeBold)
        (findViewById<View>(R.id.txtCatNote) as TextView).setTypeface(typeBold)
        (findViewById<View>(R.id.txtBrandNote) as TextView).setTypeface(typeBold)
        (findViewById<View>(R.id.txtDiscountNote) as TextView).setTypeface(typeBold)
        (findViewById<View>(R.id.txtSizeNote) as TextView).setTypeface(typeBold)

        (findViewById<View>(R.id.txtColor) as TextView).text = ""
        (findViewById<View>(R.id.txtSize) as TextView).text = ""
        (findViewById<View>(R.id.txtCategory) as TextView).text = ""
        (findViewById<View>(R.id.txtPrice) as TextView).text = ""
        (findViewById<View>(R.id.txtDiscount1) as TextView).text = ""
        (findViewById<View>(R.id.txtBrand) as TextView).text = ""

        // Availability is cleared along with the other filters, so the stock condition is left out
        // of the next query.
        isExcludedChecked = false
        (findViewById<View>(R.id.imgAvailability) as ImageView).visibility = View.GONE
        (findViewById<View>(R.id.txtAvailabilityCount) as TextView).visibility = View.GONE

        // Unticks every entry of each attribute list. Each loop runs only when its list is
        // non-empty, because the do-while body reads index 0.
        var i = 0
        val len = arrListColor.size

        if (len > 0) {
            do {
                arrListColor[i].set_added(false)
                ++i
            } while (i < len)
        }

        i = 0
        val lenS = arrListSize.size

        if (lenS > 0) {
            do {
                arrListSize[i].set_added(false)
                ++i
            } while (i < lenS)
        }

        i = 0
        val lenB = arrListBrand.size

        if (lenB > 0) {
            do {
                arrListBrand[i].set_added(false)
                ++i
            } while (i < lenB)
        }

        i = 0
        val lenD = arrListDiscount.size

        if (lenD > 0) {
            do {
                arrListDiscount[i].set_added(false)
                ++i
            } while (i < lenD)
        }
    }

    /**
     * Requests up to 1000 menu categories (include_in_menu=1) from the store's categories index.
     * The answer goes to onAllCategoriesResult, which builds the chip tree and starts the first
     * product search.
     */
    private fun getAllCategories() {

        // The overlay stays attached while categories and products load; productListAlgolia
        // rebuilds it only when one already exists.
        loadingView = LoadingView.Builder(this, false)
            .setProgressColorResource(R.color.black).setBackgroundColorRes(R.color.bg_color).setProgressStyle(
                LoadingView.ProgressStyle.CYCLIC
            )
            .setCustomMargins(0, 0, 0, 0).attachTo(this)

        val query = Query()
        query.setHitsPerPage(1000)
        query.setFilters("include_in_menu=1")

        val catLevel0 = JSONObject()
        val catLevel1 = JSONObject()
        val catLevel2 = JSONObject()
        val catLevel3 = JSONObject()

        // The index name is a fixed prefix, then the store code, then "_categories", so each store
        // has its own category index.
        val myIndex: Index = client!!.getIndex("magento_" + AppController.instance.getStoreCode() + "_categories")
        // The search runs off the calling thread. The four level objects are new for each call and
        // go to onAllCategoriesResult together with the response and any error.
        myIndex.searchAsync(query) { jsonObject, e ->
            onAllCategoriesResult(catLevel0, catLevel1, catLevel2, catLevel3, this, jsonObject, e)
        }

    }

    /**
     * Builds the category tree once and then starts the product search. Hits are sorted by level
     * into four path-keyed maps, nested by path prefix into FilterAttribute entries, and handed to
     * showCatLevel0. If the request failed or returned null, nothing in here runs, so no product
     * search starts.
     */
    private fun onAllCategoriesResult(
        catLevel0: JSONObject,
        catLevel1: JSONObject,
        catLevel2: JSONObject,
        catLevel3: JSONObject,
        activity: ProductListingActivity,
        result: JSONObject?,
        e: AlgoliaException?
    ) {

        if (result != null && e == null) {
            try {
                val hits = result.getJSONArray("hits")
                val total = hits.length()
                if (total > 0) {
                    for (i in 0 until total) {

                        val item = hits.getJSONObject(i)
                        // The hit with objectID "765" is left out of every level.
                        if (item.getString("objectID") != "765") {
                            // A hit's level minus 2 gives its tree depth: level 2 goes to
                            // catLevel0, 3 to catLevel1, 4 to catLevel2 and 5 to catLevel3. Hits
                            // at other levels are dropped.
                            if (item.getInt("level") - 2 == 0) {
                                val key = item.getString("path")
                                // The key is the path with every "/" widened to "///", so
                                // "Women/Shoes" becomes "Women///Shoes". The value is the objectID
                                // and the icon joined by "*", later split on "*" into [0] objectID
                                // and [1] icon URL.
                                catLevel0.put(
                                    key.replace("/", "///"),
                                    item.getString("objectID") + "*http:" + item.getString("icon_url")
                                )
                            } else if (item.getInt("level") - 2 == 1) {
                                val key = item.getString("path")
                                catLevel1.put(
                                    key.replace("/", "///"),
                                    item.getString("objectID") + "*http:" + item.getString("icon_url")
                                )
                            } else if (item.getInt("level") - 2 == 2) {
                                val key = item.getString("path")
                                catLevel2.put(
                                    key.replace("/", "///"),
                                    item.getString("objectID") + "*http:" + item.getString("icon_url")
                                )
                            } else if (item.getInt("level") - 2 == 3) {
                                val key = item.getString("path")
                                catLevel3.put(
                                    key.replace("/", "///"),
                                    item.getString("objectID") + "*http:" + item.getString("icon_url")
                                )
                            }
                        }
                    }
                }

                // The four maps are wrapped as a facets object, so the tree code below reads them
                // the same way it would read search facets.
                val jsonObjFacets = JSONObject()
                jsonObjFacets.put("categories.level0", catLevel0)
                jsonObjFacets.put("categories.level1", catLevel1)
                jsonObjFacets.put("categories.level2", catLevel2)
                jsonObjFacets.put("categories.level3", catLevel3)

                // jobjFacets and strSort_Order are lateinit and must be set before this callback
                // runs; any exception, including that one, skips the rest of this block and the
                // product list is then requested from the catch block.
                activity.jobjFacets.put("facets", jsonObjFacets)

                // Only the first answer builds the tree; later calls go straight to the product
                // search.
                if (activity.first_time_categoy) {
                    activity.arrListMainCategory = arrayListOf()
                    activity.arrListAllCategory = arrayListOf()
                    if (activity.jobjFacets.has("facets")) {
                        if (activity.jobjFacets.getJSONObject("facets")
                                .has("categories.level0")
                        ) {

                            //For Level 0
                            val categoryLevel0 =
                                activity.jobjFacets.getJSONObject("facets")
                                    .getJSONObject("categories.level0")
                            val categoryLevel0Keys = categoryLevel0.keys()
                            // Position counters start at 1 and are raised before use, so the first
                            // entry at each level gets 2. indexLvl1 and indexLvl2 count every key
                            // they pass, not only matching children, so they record each entry's
                            // place in its whole level map.
                            var indexLvl0 = 1

                            while (categoryLevel0Keys.hasNext()) {
                                indexLvl0++
                                val key = categoryLevel0Keys.next()
                                val levelArray2 =
                                    arrayListOf<ProductData.Data.FilterData.FilterAttribute>()

                                //For Level 1
                                val categoryLevel1 =
                                    activity.jobjFacets.getJSONObject("facets")
                                        .getJSONObject("categories.level1")
                                val categoryLevel1Keys = categoryLevel1.keys()
                                var indexLvl1 = 1

                                while (categoryLevel1Keys.hasNext()) {
                                    indexLvl1++
                                    val key1 = categoryLevel1Keys.next()
                                    // A level-1 key belongs to this level-0 entry when it starts
                                    // with the parent's key, such as "Women///Shoes" under
                                    // "Women". The same prefix test links levels 2 and 3.
                                    if (key1.startsWith(key)) {
                                        val levelArray3 =
                                            arrayListOf<ProductData.Data.FilterData.FilterAttribute>()

                                        //For Level 2
                                        val categoryLevel2 =
                                            activity.jobjFacets.getJSONObject("facets")
                                                .getJSONObject("categories.level2")
                                        val categoryLevel2Keys = categoryLevel2.keys()
                                        var indexLvl2 = 1

                                        while (categoryLevel2Keys.hasNext()) {
                                            indexLvl2++
                                            val key2 = categoryLevel2Keys.next()
                                            if (key2.startsWith(key1)) {
                                                val levelArray4 =
                                                    arrayListOf<ProductData.Data.FilterData.FilterAttribute>()

                                                //Now Also get Level3
                                                if (activity.jobjFacets.getJSONObject("facets")
                                                        .has("categories.level3")
                                                ) {
                                                    val categoryLevel3 =
                                                        activity.jobjFacets.getJSONObject("facets")
                                                            .getJSONObject("categories.level3")
                                                    val categoryLevel3Keys = categoryLevel3.keys()
                                                    var indexlvl3 = 1

                                                    while (categoryLevel3Keys.hasNext()) {
                                                        indexlvl3++
                                                        val key3 = categoryLevel3Keys.next()
                                                        if (key3.startsWith(key2)) {
                                                            // A child's label is its key with the parent key and
                                                            // the "///" separator removed, so
                                                            // "Women///Shoes///Boots" under "Women///Shoes"
                                                            // becomes "Boots".
                                                            val catName =
                                                                key3.replace(key2, "").trim()
                                                                    .replace(
                                                                        "///",
                                                                        ""
                                                                    ).trim()

                                                            val splitStr = categoryLevel3.optString(
                                                                key3
                                                            ).split("*").toTypedArray()
                                                            val catIconUrl = splitStr[1]
                                                            val objectID = splitStr[0]

                                                            // Entry ids take the form "categories.levelN:" plus
                                                            // the full key. productListAlgolia sends these ids
                                                            // as category facet filters and strips the prefix to
                                                            // build the rule context.
                                                            levelArray4.add(
                                                                ProductData.Data.FilterData.FilterAttribute(
                                                                    "categories.level3:" + key3,
                                                                    catName,
                                                                    false,
                                                                    false,
                                                                    indexlvl3,
                                                                    catIconUrl,
                                                                    objectID,
                                                                    arrayListOf()
                                                                )
                                                            )
                                                        }
                                                    }
                                                }

                                                val catName =
                                                    key2.replace(key1, "").trim()
                                                        .replace("///", "").trim()

                                                val splitStr = categoryLevel2.optString(
                                                    key2
                                                ).split("*").toTypedArray()
                                                val catIconUrl = splitStr[1]
                                                val objectID = splitStr[0]

                                                // Each parent carries its children sorted by
                                                // getAlphabeticalCat, which sorts the given list in
                                                // place.
                                                levelArray3.add(
                                                    ProductData.Data.FilterData.FilterAttribute(
                                                        "categories.level2:" + key2,
                                                        catName,
                                                        false,
                                                        false,
                                                        indexLvl2,
                                                        catIconUrl,
                                                        objectID,
                                                        activity.getAlphabeticalCat(levelArray4)
                                                    )
                                                )
                                            }
                                        }

                                        val catName =
                                            key1.replace(key, "").trim()
                                                .replace("///", "").trim()

                                        val splitStr = categoryLevel1.optString(
                                            key1
                                        ).split("*").toTypedArray()
                                        val catIconUrl = splitStr[1]
                                        val objectID = splitStr[0]

                                        levelArray2.add(
                                            ProductData.Data.FilterData.FilterAttribute(
                                                "categories.level1:" + key1,
                                                catName,
                                                false,
                                                false,
                                                indexLvl1,
                                                catIconUrl, objectID,
                                                activity.getAlphabeticalCat(levelArray3)
                                            )
                                        )
                                    }
                                }

                                // A level-0 entry keeps its whole key as its label, since it has
                                // no parent to strip.
                                val splitStr =
                                    categoryLevel0.optString(key).split(
                                        "*"
                                    ).toTypedArray()
                                val catIconUrl = splitStr[1]
                                val objectID = splitStr[0]

                                // The same entry goes into both lists
                                val attribute = ProductData.Data.FilterData.FilterAttribute(
                                    "categories.level0:" + key,
                                    key,
                                    false,
                                    false,
                                    indexLvl0,
                                    catIconUrl, objectID,
                                    activity.getAlphabeticalCat(levelArray2)
                                )

                                // The same object goes into both lists, so a checked flag set
                                // through one list is seen through the other.
                                activity.arrListMainCategory.add(attribute)

                                activity.arrListAllCategory.add(attribute)
                                // The main list is sorted again after every addition, so it is
                                // sorted when the loop ends; the all-categories list keeps key
                                // order.
                                activity.arrListMainCategory = activity.getAlphabeticalCat(
                                    activity.arrListMainCategory
                                )

                            }

                            // The flag is cleared before the chip row is drawn, so a later answer
                            // never rebuilds the tree.
                            activity.first_time_categoy = false
                            // Draws the level-0 chips and auto-selects the ones matching strPath.
                            // This may add to arrLisFilterCat and set strFilteLevel before the
                            // search below.
                            activity.showCatLevel0(true)
                        }
                    }
                }

                // When opened from search with from_search "1", the name extra becomes the search
                // word, so the product search uses the search index instead of the category.
                if (activity.intent.getStringExtra("from_search") != null &&
                    activity.intent.getStringExtra("from_search").equals("1", false)
                ) {
                    activity.strSearchedWord = activity.intent.getStringExtra("name").toString()
                    activity.productListAlgolia(
                        activity.strSort_Order,
                        activity.strSearchedWord.toString(), false
                    )
                } else if (!activity.strSearchedWord.isNullOrEmpty()) {
                    activity.productListAlgolia(
                        activity.strSort_Order,
                        activity.strSearchedWord.toString(), false
                    )
                } else {
                    activity.productListAlgolia(activity.strSort_Order, "", false)
                }

            } catch (e: Exception) {
                // If any exception escapes the tree code, the product search still runs, with the
                // search word taken from the intent when the screen came from search.
                if (activity.intent.getStringExtra("from_search") == "1")
                    activity.strSearchedWord = activity.intent.getStringExtra("name") ?: ""
                activity.productListAlgolia(activity.strSort_Order, activity.strSearchedWord, false)
            }
        }
    }

    // Builds the Algolia search for the product list: picks the index and sets the
    // facet, numeric and rule filters, then starts the first page of results.
    private fun productListAlgolia(strFilterType: String, strQuery: String?, show_progress: Boolean) {
        // Both are reset on every call, and each branch below sets them again when it applies.
        is_from_search = false
        strRuleContext = ""
        // With a search word the index depends only on the sort: price ascending, price
        // descending, newest, or the plain products index, all for the current store code.
        if (strQuery != null && strQuery.isNotEmpty()) {
            val storeCode = AppController.getInstance().getStoreCode()
            if (strFilterType == "asc") {
                index = client!!.getIndex("magento_" + storeCode + "_products_price_default" + "_asc")
            } else if (strFilterType == "desc") {
                index = client!!.getIndex("magento_" + storeCode + "_products_price_default" + "_desc")
            } else if (strFilterType == "created_at") {
                index = client!!.getIndex("magento_" + storeCode + "_products_created_at_desc")
            } else {
                index = client!!.getIndex("magento_" + storeCode + "_products")
            }
            is_from_search = true
        } else {
            var strLevelName = ""
            var strCategoryId = ""
            // For a level-2 or level-3 chip, the deepest selected category is looked up in the
            // tree. The search then uses its level-1 ancestor's category id as strId and the
            // matching entry's path as the rule context.
            if (strFilteLevel == "categories.level2" || strFilteLevel == "categories.level3") {
                if (arrLisFilterCat.size > 0) {
                    strId = arrLisFilterCat[arrLisFilterCat.size - 1].category_id // filter level
                } else {
                    strId = "0"
                }

                // Find the category holding the selected sub-category; its id becomes strId
                // and the sub-category path becomes the rule context.
                if (strFilteLevel == "categories.level2") {
                    if (arrListAllCategory.size > 0) {
                        // The labelled break leaves all three loops at the first match, so
                        // strCategoryId and strLevelName hold the match's level-1 ancestor id and
                        // the matching entry's id.
                        loop@ for (i in arrListAllCategory.indices) {
                            for (j in arrListAllCategory[i]!!.arrSubcat.indices) {
                                strCategoryId = arrListAllCategory[i]!!.arrSubcat[j].category_id
                                for (k in arrListAllCategory[i]!!.arrSubcat[j]!!.arrSubcat.indices) {
                                    strLevelName = arrListAllCategory[i]!!.arrSubcat[j]!!.arrSubcat[k].id
                                    if (arrListAllCategory[i]!!.arrSubcat[j]!!.arrSubcat[k].category_id == strId) {
                                        break@loop
                                    }
                                }
                            }
                        }
                    }

                } else {
                    if (arrListAllCategory.size > 0) {
                        loop@ for (i in arrListAllCategory.indices) {
                            for (j in arrListAllCategory[i]!!.arrSubcat.indices) {
                                strCategoryId = arrListAllCategory[i]!!.arrSubcat[j].category_id
                                for (k in arrListAllCategory[i]!!.arrSubcat[j]!!.arrSubcat.indices) {
                                    for (l in arrListAllCategory[i]!!.arrSubcat[j]!!.arrSubcat[k]!!.arrSubcat.indices) {
                                        strLevelName = arrListAllCategory[i]!!.arrSubcat[j]!!.arrSubcat[k]!!.arrSubcat[l!!].id
                                        if (arrListAllCategory[i]!!.arrSubcat[j]!!.arrSubcat[k]!!.arrSubcat[l].category_id == strId) {
                                            break@loop
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
                strId = strCategoryId
                // Rule context example: "categories.level2:Kids & Baby /// Girls" loses its
                // prefix, then " /// " becomes "_" and "&" and spaces become "-", giving
                // "Kids---Baby_Girls".
                strRuleContext = strLevelName.replace("categories.level0:", "").replace("categories.level1:", "").replace("categories.level2:", "").replace("categories.level3:", "").replace(" /// ", "_", true).replace("&", "-").replace(" ", "-")
            } else if (strFilterType == "asc" || strFilterType == "desc" || strFilterType == "created_at") {

            } else {
                // Default sort: strId comes from the last selected chip, or is "0" when none is
                // selected. A sorted search (asc, desc or created_at) below level 2 keeps the
                // strId it already had.
                if (arrLisFilterCat.size > 0) {
                    strId = arrLisFilterCat[arrLisFilterCat.size - 1].category_id // filter level
                } else {
                    strId = "0"
                }
            }

            // Without a category id, the store code follows the language of strPath, so a path
            // with Arabic letters searches the Arabic store.
            var storeCode: String = AppController.getInstance().getStoreCode()
            if (strId.isEmpty() || strId == "0") {
                if (isTextContainsArabic(strPath)) {
                    storeCode = AppController.getInstance().getStoreCodeAr()
                } else {
                    storeCode = AppController.getInstance().getStoreCodeEng()
                }
            }

            if (strFilterType == "asc") {
                index = client!!.getIndex("magento_" + storeCode + "_products_price_default" + "_asc")
            } else if (strFilterType == "desc") {
                index = client!!.getIndex("magento_" + storeCode + "_products_price_default" + "_desc")
            } else if (strFilterType == "created_at") {
                index = client!!.getIndex("magento_" + storeCode + "_products_created_at_desc")
            } else {
                // With the default sort, strId "0" searches the whole products index, and any
                // other id searches the category's own index; id 42 gives an index name ending in
                // "_products_position_in_cat_42_asc".
                if (strId == "0") {
                    index = client!!.getIndex("magento_" + storeCode + "_products")
                } else {
                    index = client!!.getIndex("magento_" + storeCode + "_products_position_in_cat_" + strId + "_asc")
                }
            }
        }

        // One JSONArray per facet group; each later becomes one element of facetFilters.
        val globalfacets = JSONArray()
        val arrColor = JSONArray()
        val arrSize = JSONArray()
        val arrNumeric = JSONArray()
        val arrBrands = JSONArray()
        val arrDiscount = JSONArray()

        // Price filters use the English currency code in the attribute name. Currency KWD with min
        // 5.0 and max 40.0 gives "price.KWD.default >=5.0" and "price.KWD.default<=40.0".
        val strCurrencyCode: String
        strCurrencyCode = AppController.getInstance().getEnglishCurrency()
        if (maxPrice > 0.0) {
            arrNumeric.put("price." + strCurrencyCode + ".default >=" + minPrice)
            arrNumeric.put("price." + strCurrencyCode + ".default<=" + maxPrice)
        }

        // Each group collects its ticked values as "attribute:label", such as "size:M". In Algolia
        // facetFilters the values inside one inner array are alternatives (OR) and the inner
        // arrays combine with AND.
        if (arrListColor != null) {
            for (j in 0 until arrListColor!!.size) {
                if (arrListColor!!.get(j).is_added()) arrColor.put("color_swatch:" + arrListColor!!.get(j).label)
            }
        }
        if (arrListSize != null) {
            for (k in 0 until arrListSize!!.size) {
                if (arrListSize!!.get(k).is_added()) arrSize.put("size:" + arrListSize!!.get(k).label)
            }
        }

        if (arrListDiscount != null) {
            for (k in 0 until arrListDiscount!!.size) {
                if (arrListDiscount!!.get(k).is_added()) arrDiscount.put("discount_percentage:" + arrListDiscount!!.get(k).label)
            }
        }

        if (arrListBrand != null) {
            for (m in 0 until arrListBrand!!.size) {
                if (arrListBrand!!.get(m).is_added()) arrBrands.put("brand:" + arrListBrand!!.get(m).label)
            }
        }
        // Only selected chips at the current strFilteLevel go into the category facet. With
        // "categories.level1", the entry "categories.level1:Women///Shoes" is sent but its level-0
        // parent is not.
        run {
            for (i in 0 until arrLisFilterCat.size) {
                if (arrLisFilterCat[i].is_checked() && arrLisFilterCat[i].id.contains(strFilteLevel)) {
                    globalfacets.put(arrLisFilterCat[i].id)
                }
            }
        }

        // Records the first selected category and sub-category for analytics and preferences,
        // splitting the label on " /// ". The try also covers an empty chain, where get(0) throws
        // and nothing is recorded.
        try {
            val getCatSubCat: List<String> = arrLisFilterCat.get(0).label.split(" /// ")
            if (getCatSubCat.size > 1) {
                Global.categoryViewInsider(strId, getCatSubCat.get(0), getCatSubCat.get(1))

                SharedPreferencesManager.writeString(
                    this@ProductListingActivity,
                    "category", getCatSubCat.get(0)
                )
                SharedPreferencesManager.writeString(
                    this@ProductListingActivity,
                    "subCategory", getCatSubCat.get(1)
                )
            } else if (getCatSubCat.size == 1) {
                Global.categoryViewInsider(strId, getCatSubCat.get(0), "")

                SharedPreferencesManager.writeString(
                    this@ProductListingActivity,
                    "category", getCatSubCat.get(0)
                )
                SharedPreferencesManager.writeString(this@ProductListingActivity, "subCategory", "")
            }
        }catch (e: Exception){

        }

        val facetFilters = JSONArray()
        facetFilters.put(globalfacets)
        facetFilters.put(arrColor)
        facetFilters.put(arrSize)
        facetFilters.put(arrBrands)
        facetFilters.put(arrDiscount)

        // A new Query is built for each search, and loadmoreAlgolia later reuses this object with
        // only the page changed.
        query = Query()
        query!!.setFacets("*")
        strRuleContext = strRuleContext.trim()

        query!!.setFacetFilters(facetFilters)
        // The rule context is used only when this search was not started as a filter search. The
        // filter flag is consumed here in either case.
        if (!isFromFilter) {
            if (strRuleContext.length > 0) query!!.setRuleContexts(strRuleContext)
        } else {
            isFromFilter = false
        }

        // The three checks cover the three combinations that include a stock or sale condition;
        // with neither set, the query has no filters string.
        if (isExcludedChecked && isSaleChecked) {
            if (query != null) {
                query!!.setFilters("in_stock=1 AND show_sale_badge:Yes")
            }
        }

        if (isExcludedChecked && !isSaleChecked) {
            if (query != null) {
                query!!.setFilters("in_stock=1")
            }
        }

        if (!isExcludedChecked && isSaleChecked) {
            if (query != null) {
                query!!.setFilters("show_sale_badge:Yes")
            }
        }

        val andFilters = JSONArray()
        andFilters.put(arrNumeric)
        // The numeric filters go straight to the query and stay an empty array when no price range
        // is set.
        query!!.setNumericFilters(arrNumeric)
        // A new search starts from page 0 with an empty accumulated product list.
        isLastPage = false
        currentPage = 0
        arrListfeatureData = ArrayList<ProductData.Data.Product>()
        query!!.setPage(currentPage)

        // 40 hits per page, the same page size that loadmoreAlgolia uses.
        query!!.setHitsPerPage(40)
        // show_progress opens the modal dialog. Otherwise, unless a refresh is running, the
        // LoadingView overlay is rebuilt, but only when the filter panel is hidden and an overlay
        // already exists.
        if (show_progress) {
            showProgress()
        } else {
            if (!isFromRefresh) {
                if (simpleViewConfig!!.visibility == View.GONE && loadingView != null) {
                    loadingView = LoadingView.Builder(this, false)
                        .setProgressColorResource(R.color.black)
                        .setBackgroundColorRes(R.color.bg_color)
                        .setProgressStyle(LoadingView.ProgressStyle.CYCLIC)
                        .setCustomMargins(0, 0, 0, 0)
                        .attachTo(this)
                }
            }

        }
        query!!.setQuery(strQuery)
        // While ConstantsData.is_add_color is true, the answer is dropped and the list is left as
        // it was.
        index!!.searchAsync(query){ jsonObject,  error ->

            if (ConstantsData.is_add_color) {
            } else {
                // The title shows this screen's category path.
                txtTitle!!.text = strPath
                // A null response is passed on as well, so the no-result state is shown.
                if (jsonObject == null) {
                    this.displayResults(jsonObject, error)
                } else {
                    findViewById<View>(R.id.empty_view).visibility = View.GONE
                    this.displayResults(jsonObject, error)
                }
            }
        }

    }

    // Runs the Algolia search and turns the hits, pattern items and facets into the product list and filters.
    private fun  productListAlgolia(query: Query) {
        // Searches only when a network is available. The progress dialog is shown unless a
        // pull-to-refresh spinner is already running.
        if (Utilz.isNetworkAvailable(this)) {
            if (!findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing) {
                showProgress()
            } else {
                dismissProgress()
            }
            var algoliaApiKey: String
            var algoliaAppKey: String
            // productionModeAlgolia "1" picks the live keys for the current language; any other
            // value picks the development keys.
            if (AppController.getInstance().productionModeAlgolia == "1") {
                if (AppController.getInstance().languagePrefrence == "en") {
                    algoliaApiKey = AppController.getInstance().algoliaApiKeyEng
                    algoliaAppKey = AppController.getInstance().algoliaAppKeyEng
                } else {
                    algoliaApiKey = AppController.getInstance().algoliaApiKeyAr
                    algoliaAppKey = AppController.getInstance().algoliaAppKeyAr
                }
            } else {
                algoliaApiKey = AppController.getInstance().alogliaApiKeyDev
                algoliaAppKey = AppController.getInstance().alogliaAppKeyDev
            }
            // This replaces the client field, so productListAlgolia and loadmoreAlgolia use this
            // client afterwards.
            client = Client(algoliaAppKey, algoliaApiKey)
            // The store code is chosen as in productListAlgolia: with no category id it follows
            // the language of strPath.
            var store_code:String=AppController.getInstance().storeCode
            if (strId.isEmpty() || strId == "0") {
                if (isTextContainsArabic(strPath)) {
                    store_code = AppController.getInstance().storeCodeAr
                } else {
                    store_code = AppController.getInstance().storeCodeEng
                }
            }
            index = client!!.getIndex("magento_"+store_code+"_products")
            index!!.searchAsync(query) { jsonObject, e -> displayResults(jsonObject, e) }
        } else {
            // When offline, pull-to-refresh is enabled so the user can retry.
            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isEnabled = true
            dismissProgress()
            Utilz.displayMessage(this, resources.getString(R.string.error_message_network_available))
        }
    }

    // Turns the hits, pattern items and facets of a search answer into the product list and filters.
    private fun displayResults(jsonObject: JSONObject?, e: AlgoliaException?) {
        // Price key used when the formatted price carries neither the currency code nor a dollar
        // sign: "default" in English and "default_original_formated" in Arabic.
        var priceJsonObj: String = if (!AppController.getInstance().isLangArebic) {
            "default"
        } else {
            "default_original_formated"
        }
        // A successful answer is rebuilt into a ProductData object so handleResponse can treat it
        // like any other product response. A failed or null answer shows the no-result state.
        if (jsonObject != null && e == null) {
            // Prices are read from the English currency's object in each hit.
            var currency: String = AppController.getInstance().englishCurrency
            /* Handle response output in below*/
            val arrProducts = ArrayList<ProductData.Data.Product>()

            // Banner screens start the list with a placeholder product, and the adapter shows
            // position 0 as the header row when has_banner is "1".
            if (homeModel != null && homeModel!!.has_banner != null && homeModel!!.has_banner.equals("1")) {
                var productBanner = ProductData.Data.Product("", "", "RIVA", "", "", "Yes", "", false, "No", null, 0, "0", ArrayList(), false, "no", "", "0px", "0px","")
                arrProducts.add(productBanner)
                // On the first banner answer every pattern number is raised by one, so inserted
                // rows keep their place behind the banner.
                if (!patternsShifted && homeModel!!.has_pattern != null && homeModel!!.has_pattern == 1) {
                    patternsShifted = true
                    var sizePatterns = homeModel?.pattern?.size ?: 0
                    if (sizePatterns > 0) {
                        for (j in 0 until sizePatterns) {
                            if(homeModel?.pattern?.get(j) != null){
                                // Adds 1 to every pattern_number because the banner row
                                // now sits at position 0 ahead of the hits. The change is
                                // made in place on homeModel's patterns, so it is made
                                // only once.
                                homeModel?.pattern?.get(j)?.pattern_number = homeModel?.pattern?.get(j)?.pattern_number?.plus(1)
                            }
                        }
                    }
                }
            }

            val arrReponseProduct = jsonObject.getJSONArray("hits")
            // With no hits, the skeleton fades out over one second and the no-result block
            // replaces the list. The method returns before any rows, filters or paging are set.
            if (arrReponseProduct.length() == 0) {
                dismissProgress()
                findViewById<LinearLayout>(R.id.lnrSkeleton).animate()
                    .alpha(0f)
                    .setDuration(1000)
                    .setListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(p0: Animator?) {

                        }

                        override fun onAnimationEnd(p0: Animator?) {
                            findViewById<LinearLayout>(R.id.lnrSkeleton).visibility = View.GONE
                        }

                        override fun onAnimationCancel(p0: Animator?) {

                        }

                        override fun onAnimationStart(p0: Animator?) {

                        }
                    })
                findViewById<RelativeLayout>(R.id.relCategories).visibility=View.INVISIBLE
                findViewById<TextView>(R.id.txtResultsFound).text = "0 "+resources.getString(R.string.result_found)
                findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isEnabled = true
                findViewById<LinearLayout>(R.id.relNoResult).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.relData).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.relFooter).visibility = View.GONE
                findViewById<ImageView>(R.id.imgGridView).visibility = View.GONE
                findViewById<ImageView>(R.id.imgListView).visibility = View.GONE
                findViewById<TextView>(R.id.txtResults).visibility = View.GONE
                return
            }

            // The subtitle shows the total hit count, so nbHits 128 gives "128 " followed by the
            // items string. It is hidden when nbHits is missing or 0.
            if (jsonObject.has("nbHits") && jsonObject.getInt("nbHits") > 0) {
                val txtResult = jsonObject.getInt("nbHits").toString() + " " + resources.getString(R.string.items_initcap)
                findViewById<TextView>(R.id.txtSubTitle).text = txtResult
                findViewById<TextView>(R.id.txtSubTitle).visibility = View.VISIBLE
                findViewById<TextView>(R.id.txtSubTitle).isAllCaps = false
            } else {
                findViewById<TextView>(R.id.txtSubTitle).visibility = View.GONE
            }
            var countPattern = 0
            // Before each hit k, every pattern whose pattern_number equals k is inserted, so
            // pattern_number 2 gives [hit0, hit1, pattern, hit2, ...]. countPattern counts these
            // rows so pattern_index can leave them out.
            for (k in 0 until arrReponseProduct.length()) {
                if (homeModel != null && homeModel!!.has_pattern != null && homeModel!!.has_pattern == 1) {
                    val sizePatterns = homeModel?.pattern?.size ?: 0
                    if (sizePatterns > 0) {

                        for (i in 0 until sizePatterns) {
                            val pattern = homeModel?.pattern?.get(i)
                            if (pattern != null) {
                                val patternNumber = pattern.pattern_number
                                if (patternNumber == k) {
                                    countPattern += 1
                                    val arrObjectID = ArrayList<String>()
                                    // Only a video pattern (media_type "V") carries a media link;
                                    // other patterns pass an empty one.
                                    val media_link: String= if(pattern.media_type.equals("V")) {
                                        pattern.media_file.toString()
                                    } else {
                                        ""
                                    }

                                    /* If any pattern items to be inserted */
                                    var store_code:String=AppController.getInstance().storeCode
                                    // The store code is chosen as in productListAlgolia: without a
                                    // category id it follows the language of strPath.
                                    if (strId.isEmpty() || strId == "0") {
                                        if (isTextContainsArabic(strPath)) {
                                            store_code = AppController.getInstance().storeCodeAr
                                        } else {
                                            store_code = AppController.getInstance().storeCodeEng
                                        }
                                    }
                                    val indexQuery = client!!.getIndex("magento_"+store_code+"_products")
                                    val arrNewObject = ArrayList<ProductData.Data.NewObject>()
                                    // For a grid-container pattern the product is fetched
                                    // separately. arrNewObject is handed to the Product below at
                                    // once and filled when the fetch returns, so it can still be
                                    // empty when the row is first bound.
                                    if(pattern!=null&&pattern.show_container_grid!=null&&pattern.show_container_grid==1){
                                        indexQuery.getObjectAsync(pattern.product_id.toString()) { jsonObj, algoliaException ->
                                            if (jsonObj != null && algoliaException == null) {
                                                /* Handle response output in below*/
                                                var newObject = ProductData.Data.NewObject(jsonObj.get("is_new").toString(), jsonObj.get("new_product_image_url").toString(), jsonObj.get("new_product_image_width").toString(), jsonObj.get("new_product_image_height").toString())
                                                arrNewObject.add(newObject)
                                            }
                                        }
                                    }
                                    // Pattern rows use the pattern's price as both final and
                                    // regular price, so the adapter shows no discount for them.
                                    val product = ProductData.Data.Product(
                                        pattern.product_id.toString(),
                                        "",
                                        pattern.name.toString(),
                                        pattern.price.toString(),
                                        pattern.price.toString(),
                                        "Yes",
                                        pattern.image.toString(),
                                        true,
                                        pattern.height.toString(),
                                        arrNewObject,
                                        pattern.show_container_grid,
                                        pattern.container_width,
                                        arrObjectID, false,
                                        "No", "", "0px", "0px","", ArrayList(),pattern.media_type,media_link)
                                    arrProducts.add(product)
                                }
                            }
                        }
                    }
                }
                val arrObjectID = ArrayList<String>()
                val arrProductJSON = arrReponseProduct.getJSONObject(k)
                // Final price is the formatted original price with its currency code or "$"
                // removed, so "12.500 KWD" becomes "12.500 ". When neither appears, the language
                // key from priceJsonObj is used, then "default".
                var prodPrice = arrProductJSON.getJSONObject("price").getJSONObject(currency).optString("default_original_formated")

                if (prodPrice.contains(currency)) {
                    prodPrice = arrProductJSON.getJSONObject("price").getJSONObject(currency).optString("default_original_formated", "000")
                    prodPrice = prodPrice.replace(currency, "", false)
                } else if (arrProductJSON.getJSONObject("price").getJSONObject(currency).optString("default_original_formated").contains("\$")) {
                    prodPrice = arrProductJSON.getJSONObject("price").getJSONObject(currency).optString("default_original_formated", "000")
                    prodPrice = prodPrice.replace("\$", "", false)
                } else if (arrProductJSON.getJSONObject("price").getJSONObject(currency).has(priceJsonObj)) {
                    prodPrice = arrProductJSON.getJSONObject("price").getJSONObject(currency).getString(priceJsonObj)
                } else {
                    prodPrice = arrProductJSON.getJSONObject("price").getJSONObject(currency).getString("default")
                }

                /* Fetch multiple colors from json array string */
                val container_colors = ArrayList<String>()
                // A JSONException while reading the color array is swallowed, leaving the swatch
                // list with the entries added before it.
                try {
                    if (arrProductJSON.has("color")) {
                        for (i in 0 until arrProductJSON.getJSONArray("color").length()) {
                            // Swatch URL: the color name with "/" and spaces turned into "-" and
                            // lowercased, so "Navy Blue/White" becomes "navy-blue-white", which is
                            // then formatted into the color_url string.
                            container_colors.add(resources.getString(R.string.color_url, arrProductJSON.getJSONArray("color").getString(i).replace("/", "-", false).replace(" ", "-", false).toLowerCase()))
                        }
                    }
                } catch (e: JSONException) {
                }

                // in_stock defaults to "1" and the sale fields to "no" or "0px" when missing; the
                // image URL is the hit's image_url with "http:" in front.
                val product = ProductData.Data.Product(
                    arrProductJSON.getString("objectID"),
                    "",
                    arrProductJSON.getString("name"),
                    prodPrice.toString(),
                    arrProductJSON.getJSONObject("price").getJSONObject(currency).getString("default"),
                    arrProductJSON.optString("in_stock","1"),
                    "http:" + arrProductJSON.getString("image_url"),
                    false, "0",
                    null, 0, "0", arrObjectID, false, arrProductJSON.optString("show_sale_badge", "no"), arrProductJSON.optString("sale_img", "no"), arrProductJSON.optString("sale_img_h", "0px")
                    , arrProductJSON.optString("sale_img_w", "0px"), arrProductJSON.optString("brand",""),
                    container_colors
                )
                arrProducts.add(product)
            } /* End of products loop */

            // Hit rows placed so far on this page, banner placeholder included; loadmoreAlgolia
            // continues pattern placement from here. A banner, 40 hits and 2 patterns make 43 rows
            // and pattern_index 41.
            pattern_index = arrProducts.size - countPattern

            // nbPages and nbHits become the page info that handleResponse reads for paging and
            // result counts.
            val nbPages = jsonObject.getInt("nbPages")
            val nbHits = jsonObject.getInt("nbHits")
            val pageInfo = ProductData.Data.PageInfo(nbPages, nbHits)
            val arrPageInfo = ArrayList<ProductData.Data.PageInfo>()
            arrPageInfo.add(pageInfo)

            val arrFilterData = ArrayList<ProductData.Data.FilterData>()

            // Filter lists are built only while first_time_filter is set, meaning the first answer
            // after opening or after a chip change. Other answers carry no filter data, so the
            // current lists and their ticks stay.
            if (first_time_filter) {

                /* Size Filter */
                var arrMainSize = ArrayList<ProductData.Data.FilterData.FilterAttribute>()
                var arrSize = ArrayList<ProductData.Data.FilterData.FilterAttribute>()

                // Each facet maps a value to its hit count. An entry is built with the count as
                // its id and the value as its label, at positions starting from 2.
                if (jsonObject.getJSONObject("facets").has("size")) {
                    val sizeObj = jsonObject.getJSONObject("facets").getJSONObject("size")
                    var count = 1
                    val itr1 = sizeObj.keys()
                    while (itr1.hasNext()) {
                        val key = itr1.next()
                        val jObj = sizeObj.optString(key)
                        count += 1
                        val arrSizeData =
                            ProductData.Data.FilterData.FilterAttribute(jObj, key, false, false, count, "", "", arrMainSize)
                        arrSize.add(arrSizeData)
                    }
                }

                // Sizes and colors are sorted in place here; brands and discounts keep facet
                // order, and discounts are sorted when their picker opens.
                val sortedArrSize = getAlphabeticalList(arrSize)
                val arrfilterSize = ProductData.Data.FilterData("sizes", resources.getString(R.string.size), sortedArrSize)

                arrFilterData.add(arrfilterSize)

                /* Color Filter */
                var arrMainColor =
                    ArrayList<ProductData.Data.FilterData.FilterAttribute>()
                var arrColor = ArrayList<ProductData.Data.FilterData.FilterAttribute>()

                if (jsonObject.getJSONObject("facets").has("color_swatch")) {
                    val colorObj = jsonObject.getJSONObject("facets").getJSONObject("color_swatch")
                    var count = 1
                    val itr1 = colorObj.keys()
                    while (itr1.hasNext()) {
                        val key = itr1.next()
                        val jObj = colorObj.optString(key)
                        count += 1
                        val arrColorData =
                            ProductData.Data.FilterData.FilterAttribute(jObj, key, false, false, count, "", "", arrMainColor)
                        arrColor.add(arrColorData)
                    }
                }

                val sortedArrColor = getAlphabeticalList(arrColor)
                val arrfilterColor = ProductData.Data.FilterData("colors", resources.getString(R.string.color), sortedArrColor)

                arrFilterData.add(arrfilterColor)

                /* Brand Filter */
                var arrMainBrand =
                    ArrayList<ProductData.Data.FilterData.FilterAttribute>()
                var arrBrand = ArrayList<ProductData.Data.FilterData.FilterAttribute>()
                if (jsonObject.getJSONObject("facets").has("brand")) {
                    val brandObj = jsonObject.getJSONObject("facets").getJSONObject("brand")
                    var count = 1
                    val itr1 = brandObj.keys()

                    while (itr1.hasNext()) {
                        val key = itr1.next()
                        val jObj = brandObj.optString(key)
                        count += 1
                        val arrBrandData =
                            ProductData.Data.FilterData.FilterAttribute(jObj, key, false, false, count, "", "", arrMainBrand)
                        arrBrand.add(arrBrandData)
                    }
                    // The brand and discount tabs are shown only when their facet exists in the
                    // answer.
                    findViewById<LinearLayout>(R.id.lnrBrand).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.lnrBrand).visibility = View.GONE
                }

                val arrfilterbrand = ProductData.Data.FilterData("brands", resources.getString(R.string.filter_brand), arrBrand)

                arrFilterData.add(arrfilterbrand)

                /* Discount Filter */
                var arrMainDiscount =
                    ArrayList<ProductData.Data.FilterData.FilterAttribute>()
                var arrDiscount = ArrayList<ProductData.Data.FilterData.FilterAttribute>()
                if (jsonObject.getJSONObject("facets").has("discount_percentage")) {
                    val discountObj=  jsonObject.getJSONObject("facets").getJSONObject("discount_percentage")
                    var count = 1
                    val itr1 = discountObj.keys()

                    while (itr1.hasNext()) {
                        val key = itr1.next()
                        val jObj = discountObj.optString(key)
                        count += 1
                        val arrDiscountData =
                            ProductData.Data.FilterData.FilterAttribute(jObj, key, false, false, count, "", "", arrMainDiscount)
                        arrDiscount.add(arrDiscountData)
                    }
                    findViewById<LinearLayout>(R.id.lnrDiscount).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.lnrDiscount).visibility = View.GONE
                }
                val arrfilterDiscount = ProductData.Data.FilterData("discounts", resources.getString(R.string.filter_discount), arrDiscount)
                arrFilterData.add(arrfilterDiscount)

            } /* End of filter attributes */

            // Local maximum taken from the facet stats of the price attribute, or 0 when absent.
            // handleResponse stores it in the field and in AppController.
            var maxPrice = 0.0
            if (jsonObject.has("facets_stats")) {
                if (jsonObject.getJSONObject("facets_stats").has("price." + currency + ".default")) {
                    maxPrice = jsonObject.getJSONObject("facets_stats").getJSONObject("price." + currency + ".default").getDouble("max")
                }
            }

            val data = ProductData.Data(arrProducts, arrPageInfo, arrFilterData, maxPrice)
            // Status "true" and code 200 are fixed here, because handleResponse reads only the
            // data part.
            handleResponse(ProductData("true", 200, "", data))
        } else {
            // A failed request or null answer gets the same no-result state as an empty hit list.
            dismissProgress()
            findViewById<LinearLayout>(R.id.lnrSkeleton).animate()
                .alpha(0f)
                .setDuration(1000)
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(p0: Animator?) {

                    }

                    override fun onAnimationEnd(p0: Animator?) {
                        findViewById<LinearLayout>(R.id.lnrSkeleton).visibility = View.GONE
                    }

                    override fun onAnimationCancel(p0: Animator?) {

                    }

                    override fun onAnimationStart(p0: Animator?) {

                    }
                })
            findViewById<TextView>(R.id.txtResultsFound).text = "0 "+resources.getString(R.string.result_found)
            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isEnabled = true
            findViewById<LinearLayout>(R.id.relNoResult).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.relData).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.relFooter).visibility = View.GONE
            findViewById<ImageView>(R.id.imgGridView).visibility = View.GONE
            findViewById<ImageView>(R.id.imgListView).visibility = View.GONE
            findViewById<TextView>(R.id.txtResults).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.relCategories).visibility=View.INVISIBLE
        }
    }

    // Callback of the associated-products request: adds the products of the response to the given list
    private fun handleAssociateResponse(associateProductList: ArrayList<AssociateProductModel>, result: JSONObject?, e: AlgoliaException?) {
        // Appends the products of the answer's "associated_products" object to the given list and
        // logs them; a null result makes the !! on the next line throw.
        val associateObject = result?.getJSONObject("associated_products")
        associateProductList.addAll(getAssociateProducts(associateObject!!))

        AppController.getInstance().printResponse("associated_products :: "+associateProductList)
    }

    @Throws(JSONException::class)
    private fun getAssociateProducts(associateObject: JSONObject): ArrayList<AssociateProductModel> {
        // Each key of the object maps to one associated product. color, color_id, entity_id, image
        // and sku are all required, and a missing one throws JSONException to the caller.
        val associateProductList = ArrayList<AssociateProductModel>()
        val associateIterator = associateObject.keys()

        while (associateIterator.hasNext()) {
            val list = associateIterator.next()
            var associateProduct = associateObject.getJSONObject(list)

            val associateProductModel = AssociateProductModel(associateProduct.getString("color"), associateProduct.getString("color_id"), associateProduct.getString("entity_id"), associateProduct.getString("image"), associateProduct.getString("sku"))
            associateProductList.add(associateProductModel)
        }

        return associateProductList
    }
    /**
     * Chip container: 45dp high and horizontal, with a 10dp gap on the leading side (right in
     * Arabic, left otherwise) and 10dp inner padding.
     */
    private fun createLinearLayout(): LinearLayout {
        val linearLayout = LinearLayout(this)
        linearLayout.orientation = LinearLayout.HORIZONTAL
        linearLayout.background = resources.getDrawable(R.drawable.cat_unseleted)

        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        params.height = resources.getDimension(R.dimen.forty_five_dp).toInt()
        if (AppController.getInstance().isLangArebic) {
            params.setMargins(0, 0, tenDp, 0)
        } else {
            params.setMargins(tenDp, 0, 0, 0)
        }
        linearLayout.layoutParams = params
        linearLayout.setPadding(tenDp, 0, tenDp, 0)
        return linearLayout
    }

    private fun creteToggle(name: String): ToggleButton {
        val tbtn = ToggleButton(this)
        // Measured in the chip's bold face at its selected, larger size, so a chosen name fits.
        tbtn.typeface = typeBold
        tbtn.textSize = txtSizeSelect
        val text = name
        val textPaint = tbtn.paint
        val width = textPaint.measureText(text)

        // Width is the measured text plus 20dp of padding; 80 px of text with tenDp at 30 px gives
        // 140 px.
        val params = LinearLayout.LayoutParams(width.toInt() + tenDp * 2, LinearLayout.LayoutParams.WRAP_CONTENT)

        tbtn.layoutParams = params

        // textOn and textOff hold the same name, so checking a chip does not change its label.
        tbtn.textOff = name.trim()
        tbtn.textOn = name.trim()
        tbtn.text = name.trim()
        tbtn.typeface = typeBold
        // After measuring, the chip is drawn at the smaller unselected size.
        tbtn.textSize = txtSizeUnSelect

        val res: Resources? = this.resources
        if (res != null) tbtn.setBackgroundColor(res.getColor(R.color.transparent))
        if (res != null) tbtn.setTextColor(res.getColor(R.color.price_black_color))

        tbtn.setPadding(fiveDp, 0, fiveDp, 0)
        tbtn.gravity = Gravity.CENTER_VERTICAL
        tbtn.isAllCaps = false
        tbtn.maxLines = 1
        return tbtn
    }

    private fun createIcon(url: String?): ImageView? {
        var imageView: ImageView? = null
        // No icon view is made for an empty URL or for the bare "http:" that results when a
        // category's icon_url is empty; callers skip the null.
        if (!url.isNullOrEmpty() && !url.equals("http:")) {
            imageView = ImageView(this)
            val params = LinearLayout.LayoutParams(twentyDp, twentyDp)
            params.setMargins(fiveDp, 0, fiveDp, 0)
            params.gravity = Gravity.CENTER_VERTICAL
            imageView.layoutParams = params
            // Skipped while the activity is finishing, so no image load starts for a closing
            // screen.
            if (!isFinishing) Global.loadImagesUsingCoil(this, url, imageView)
        }

        return imageView
    }

    private fun createCrossIcon(): ImageView {
        val imageView = ImageView(this)
        val params = LinearLayout.LayoutParams(fifteenDp, fifteenDp)
        params.setMargins(fiveDp, 0, fiveDp, 0)
        params.gravity = Gravity.CENTER_VERTICAL
        imageView.layoutParams = params
        imageView.setImageDrawable(resources.getDrawable(R.drawable.ic_cross_icon))
        // The cross appears only on selected chips.
        imageView.visibility = View.GONE
        return imageView
    }
    /**
     * Draws the level-0 chips and starts a new selection chain. With first_time false only checked
     * chips are shown, collapsing the row to the current choice; with true every chip is shown.
     * Tapping a chip redraws this row, opens the next level and searches again.
     */
    private  fun showCatLevel0(first_time: Boolean) {
        // Starting a new list drops every earlier selection, so callers that keep a selection add
        // it after this call.
        arrLisFilterCat = ArrayList<ProductData.Data.FilterData.FilterAttribute>()
        val arrLinearLayout = ArrayList<LinearLayout>()
        val arrListImage = ArrayList<ImageView>()
        // The rows below level 0 are emptied too, since their contents depend on the level-0
        // choice.
        findViewById<LinearLayout>(R.id.lnrLevel0).removeAllViews()
        findViewById<LinearLayout>(R.id.lnrLevel1).removeAllViews()
        findViewById<LinearLayout>(R.id.lnrLevel2).removeAllViews()
        findViewById<LinearLayout>(R.id.lnrLevel3).removeAllViews()
        val n = arrListMainCategory.size

        if (n > 0) {
            var k = 0
            while (k < n) {
                val layout = createLinearLayout()
                val imgView = createIcon(arrListMainCategory.get(k).icon_url)
                val tBtton = creteToggle(arrListMainCategory.get(k).getLabel())
                val cross = createCrossIcon()

                // The toggle id is the chip's index in arrListMainCategory, and the listener reads
                // the entry back through buttonView.getId().
                tBtton.id = k
                layout.id = k
                cross.id = k
                if (imgView != null) layout.addView(imgView)
                layout.addView(tBtton)
                layout.addView(cross)

                arrLinearLayout.add(layout)
                arrListImage.add(cross)

                if (first_time == false) {
                    val i = k

                    if (arrListMainCategory.get(k).is_checked() == true) {
                        tBtton.isChecked = true
                        arrLinearLayout.get(k).setBackground(resources.getDrawable(R.drawable.cat_selected))
                        arrListImage.get(k).visibility = View.VISIBLE
                        tBtton.visibility = View.VISIBLE
                        arrLinearLayout.get(k).visibility = View.VISIBLE
                        tBtton.textSize = txtSizeSelect
                    } else {
                        arrLinearLayout.get(i).setBackground(resources.getDrawable(R.drawable.cat_unseleted))
                        tBtton.visibility = View.GONE
                        arrLinearLayout.get(i).visibility = View.GONE
                        arrListImage.get(i).visibility = View.GONE
                    }
                }

                val j = k
                // Checking redraws level 0 collapsed to the selection, shows its children and then
                // adds the entry to the chain; this order matters because showCatLevel0 replaces
                // arrLisFilterCat. Unchecking redraws the full row and sets strFilteLevel to
                // "zero", which no chip id contains. Both paths clear the other filters and search
                // again.
                tBtton.setOnCheckedChangeListener { buttonView, isChecked ->
                    first_time_filter = true
                    // Pattern insertion is turned off for this screen after any chip change.
                    if (homeModel != null) homeModel?.has_pattern = 0
                    if (buttonView.isChecked()) {
                        arrLinearLayout.get(j).setBackground(resources.getDrawable(R.drawable.cat_selected))

                        arrListMainCategory.get(buttonView.getId()).set_checked(true)

                        arrListImage.get(j).visibility = View.VISIBLE

                        showCatLevel0(false)

                        showCatLevel1(true, false, arrListMainCategory.get(buttonView.getId()).arrSubcat)
                        arrLisFilterCat.add(arrListMainCategory.get(buttonView.getId()))
                        strFilteLevel = "categories.level0"
                    } else {
                        arrLinearLayout.get(j).setBackground(resources.getDrawable(R.drawable.cat_unseleted))
                        arrListMainCategory.get(buttonView.getId()).set_checked(false)
                        arrListImage.get(j).visibility = View.GONE

                        showCatLevel0(true)
                        strFilteLevel = "zero"
                        val n = arrLisFilterCat.size
                        if (n > 0) {
                            var k = 0
                            while (k < n) {
                                if (buttonView.getText().trim() == arrLisFilterCat.get(k).getLabel()) arrLisFilterCat.removeAt(k)
                                k++
                            }
                        }
                    }
                    // resetFilterForCat clears the other filters before the new category search.
                    // "normal" is not one of the sort types, so the default or category index is
                    // used.
                    resetFilterForCat()
                    productListAlgolia("normal", strSearchedWord, false)

                }

                // Tapping anywhere on the chip forwards to its toggle.
                layout.setOnClickListener(View.OnClickListener { view -> tBtton.performClick() })

                findViewById<LinearLayout>(R.id.lnrLevel0).addView(layout)
                k++
            }
        }

        // First-time auto-select: each level-0 entry whose label equals strPath or starts it is
        // checked, drawn as selected and added to the chain, and its children are shown.
        // boolLevel0 is set first, so the recursive showCatLevel0(false) call does not repeat this
        // step.
        if (!boolLevel0) {

            var boolScroll = false
            val n = arrListMainCategory.size
            if (n > 0) {
                var k = 0
                while (k < n) {
                    if (strPath != null && (strPath == arrListMainCategory.get(k).getLabel() || strPath!!.startsWith(arrListMainCategory.get(k).getLabel()))) {
                        strFilteLevel = "categories.level0"
                        boolLevel0 = true
                        arrListMainCategory.get(k).set_checked(true)
                        first_time_filter=true
                        showCatLevel0(false)
                        arrLisFilterCat.add(arrListMainCategory.get(k))
                        if (arrListMainCategory.get(k).arrSubcat.size > 0) showCatLevel1(true, false, arrListMainCategory.get(k).arrSubcat)
                        boolScroll = true
                    }
                    k++
                }
            }
            // When no level-0 entry matches, maxPrice is set to 0, which leaves the price filter
            // out of the next query.
            if (!boolScroll) maxPrice = 0.0
         }

        // In Arabic, the chip row is scrolled to its right end 100 ms later, once the new chips
        // are in place.
        findViewById<HorizontalScrollView>(R.id.scrollCat).postDelayed({
            if (AppController.getInstance().isLangArebic) {
                findViewById<HorizontalScrollView>(R.id.scrollCat).fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        }, 100)
    }

    /**
     * Draws the level-1 chips for arrList. first_time clears every checked flag. Otherwise checked
     * chips are shown selected and unchecked ones hidden, unless is_last keeps them visible
     * because the selected chip has no children. Tapping redraws this row, shows level 2 and
     * searches again.
     */
    fun showCatLevel1(first_time: Boolean, is_last: Boolean, arrList: ArrayList<ProductData.Data.FilterData.FilterAttribute>) {
        val arrLnrLyt = ArrayList<LinearLayout>()
        val arrCrossIcons = ArrayList<ImageView>()
        // The level 2 and 3 rows are cleared too, since they depend on this level's choice.
        findViewById<LinearLayout>(R.id.lnrLevel1).removeAllViews()
        findViewById<LinearLayout>(R.id.lnrLevel2).removeAllViews()
        findViewById<LinearLayout>(R.id.lnrLevel3).removeAllViews()
        if (arrList.isNotEmpty()) {
            for (z in arrList.indices) {
                val lnrHor = createLinearLayout()
                val icon1 = createIcon(arrList[z].icon_url)
                val btn = creteToggle(arrList[z].label)
                val imgViewCross = createCrossIcon()
                btn.id = z
                lnrHor.id = z
                imgViewCross.id = z
                if (icon1 != null) {
                    lnrHor.addView(icon1)
                }
                lnrHor.addView(btn)
                lnrHor.addView(imgViewCross)
                arrLnrLyt.add(lnrHor)
                arrCrossIcons.add(imgViewCross)
                if (first_time) {
                    arrList[z].is_checked = false
                } else {
                    if (arrList[z].is_checked) {
                        btn.visibility = View.VISIBLE
                        btn.isChecked = true
                        btn.textSize = txtSizeSelect
                        arrLnrLyt[z].background = resources.getDrawable(R.drawable.cat_selected)
                        arrCrossIcons[z].visibility = View.VISIBLE
                        arrLnrLyt[z].visibility = View.VISIBLE
                    } else {
                        if (!is_last) {
                            btn.visibility = View.GONE
                            arrLnrLyt[z].background = resources.getDrawable(R.drawable.cat_unseleted)
                            arrLnrLyt[z].visibility = View.GONE
                            arrCrossIcons[z].visibility = View.GONE
                        }
                    }
                }
                val postion = z
                btn.setOnCheckedChangeListener { buttonView, isChecked ->
                    first_time_filter = true
                    if (homeModel != null) {
                        homeModel?.has_pattern = 0
                    }

                    if (isChecked) {
                        arrLnrLyt[postion].background = resources.getDrawable(R.drawable.cat_selected)
                        arrCrossIcons[postion].visibility = View.VISIBLE
                        // buttonView.id is the chip's index in arrList when this row was drawn.
                        // The row is redrawn after each change, so the ids follow the new order.
                        arrList[buttonView.id].is_checked = true
                        arrLisFilterCat.add(arrList[buttonView.id])

                        strFilteLevel = "categories.level1"
                        // The children are read before getSelectedCat re-sorts arrList in place,
                        // which changes what buttonView.id points to.
                        val arrSubcatLevl2 = arrList[buttonView.id].arrSubcat
                        if (arrList[buttonView.id].arrSubcat.size > 0) {
                            // The row is redrawn with the selected chips first; is_last keeps the
                            // unselected siblings visible when the choice has no children.
                            showCatLevel1(first_time = false, is_last = false, arrList = getSelectedCat(arrList))
                        } else {
                            showCatLevel1(first_time = false, is_last = true, arrList = getSelectedCat(arrList))
                        }
                        showCatLevel2(first_time = true, is_last = false, arrList = arrSubcatLevl2)

                        // Logs a Branch view-items event named "Category/" followed by the chip
                        // label.
                        val lp = BranchUniversalObject().setCanonicalIdentifier("Category/" + arrList[postion].label)
                        BranchEvent(BRANCH_STANDARD_EVENT.VIEW_ITEMS)
                                .addContentItems(lp)
                                .logEvent(this)

                    } else {
                        arrLnrLyt[postion].background = resources.getDrawable(R.drawable.cat_unseleted)
                        arrCrossIcons[postion].visibility = View.GONE
                        // Counts checked level-1 entries still in the chain. More than one keeps
                        // the filter at level 1; otherwise it falls back to level 0.
                        var countSelectedCat = 0
                        if (arrLisFilterCat != null && arrLisFilterCat.size > 0) {
                            var i = 0
                            val size = arrLisFilterCat.size
                            while (i < size) {
                                if (arrLisFilterCat[i].is_checked) {
                                    if (arrLisFilterCat[i].id.contains("categories.level1")) {
                                        countSelectedCat++
                                    }
                                }
                                ++i
                            }
                        }
                        if (countSelectedCat > 1) {
                            strFilteLevel = "categories.level1"
                        } else {
                            strFilteLevel = "categories.level0"
                        }
                        // Prefix of this chip's level-2 children, so
                        // "categories.level1:Women///Shoes" gives
                        // "categories.level2:Women///Shoes"; the loop at the end drops those
                        // children from the chain.
                        val catFilterName = arrList[buttonView.id].id.replace("categories.level1", "categories.level2")
                        arrList[buttonView.id].is_checked = false
                        Collections.sort(getSelectedCat(arrList), GetcategoryComparatorSelandAlpha())
                        // Unchecking redraws with is_last true, so the siblings stay visible for a
                        // new pick.
                        showCatLevel1(first_time = false, is_last = true, arrList = getSelectedCat(arrList))
                        if (arrLisFilterCat.size > 0) {
                            var i = 0
                            val size = arrLisFilterCat.size
                            while (i < size) {
                                // Removes the first chain entry with the same label as the tapped
                                // chip.
                                if (buttonView.text.trim() == arrLisFilterCat[i].label) {
                                    arrLisFilterCat.removeAt(i)
                                    break
                                }
                                ++i
                            }
                        }
                        // Walks backwards so that removals do not shift entries that have not been
                        // checked yet.
                        for (i in arrLisFilterCat.size - 1 downTo 0) {
                            if (arrLisFilterCat[i].id.startsWith(catFilterName)) {
                                arrLisFilterCat.removeAt(i)
                            }
                        }
                    }
                    resetFilterForCat()
                    productListAlgolia("normal", strSearchedWord,false)
                }

                lnrHor.setOnClickListener({ btn.performClick() })

                findViewById<LinearLayout>(R.id.lnrLevel1).addView(lnrHor)
            }
        }

        //To Auto Select the First Time
        if (!boolLevel1) {
            if (arrList.isNotEmpty()) {
                for (i in arrList.indices) {
                    if (strPath != null) {
                        // Auto-select chooses a level-1 entry when strPath starts with its key,
                        // the id without the "categories.level1:" prefix. boolLevel1 is set before
                        // the recursive redraw, so this runs only once.
                        if (strPath!!.startsWith(arrList[i].id.replace("categories.level1:", "").trim())) {
                            strFilteLevel = "categories.level1"
                            boolLevel1 = true
                            arrList[i].is_checked = true
                            first_time_filter = true
                            val arrSubcatLvl2 = arrList[i].arrSubcat
                            arrLisFilterCat.add(arrList[i])
                            if (arrList[i].arrSubcat != null && arrList[i].arrSubcat.size > 0) {
                                showCatLevel1(first_time = false, is_last = false, arrList = getSelectedCat(arrList))
                            } else {
                                showCatLevel1(first_time = false, is_last = true, arrList = getSelectedCat(arrList))
                            }
                            showCatLevel2(first_time = true, is_last = false, arrList = arrSubcatLvl2)
                        }
                    }
                }
            }
        }

        findViewById<HorizontalScrollView>(R.id.scrollCat).postDelayed({
            if (AppController.getInstance().isLangArebic) {
                findViewById<HorizontalScrollView>(R.id.scrollCat).fullScroll(HorizontalScrollView.FOCUS_RIGHT)
            }
        }, 100)
    }

    /**
     * Level-2 counterpart of showCatLevel1, with the same drawing rules. Its taps set
     * strFilteLevel to "categories.level2" and open the level-3 row.
     */
    fun showCatLevel2(first_time: Boolean, is_last: Boolean, arrList: ArrayList<ProductData.Data.FilterData.FilterAttribute>) {
        val arrLnrLyt = ArrayList<LinearLayout>()
        val arrCrossIcons = ArrayList<ImageView>()
        findViewById<LinearLayout>(R.id.lnrLevel2).removeAllViews()
        findViewById<LinearLayout>(R.id.lnrLevel3).removeAllViews()
        if (arrList.isNotEmpty()) {
            for (z in arrList.indices) {
                val lnrHor = createLinearLayout()
                val icon1 = createIcon(arrList[z].icon_url)
                val btn = creteToggle(arrList[z].label)
                val imgViewCross = createCrossIcon()
                btn.id = z
                lnrHor.id = z
                imgViewCross.id = z
                if (icon1 != null) {
                    lnrHor.addView(icon1)
                }
                lnrHor.addView(btn)
                lnrHor.addView(imgViewCross)
                arrLnrLyt.add(lnrHor)
                arrCrossIcons.add(imgViewCross)

                if (first_time) {
                    arrList[z].is_checked = false
                } else {
                    if (arrList[z].is_checked) {
                        btn.visibility = View.VISIBLE
                        btn.isChecked = true
                        btn.textSize = txtSizeSelect
                        arrLnrLyt[z].background = resources.getDrawable(R.drawable.cat_selected)
                        arrCrossIcons[z].visibility = View.VISIBLE
                        arrLnrLyt[z].visibility = View.VISIBLE
                    } else {
                        if (!is_last) {
                            btn.visibility = View.GONE
                            arrLnrLyt[z].background = resources.getDrawable(R.drawable.cat_unseleted)
                            arrLnrLyt[z].visibility = View.GONE
                            arrCrossIcons[z].visibility = View.GONE
                        }
                    }
                }

                val postion = z
                btn.setOnCheckedChangeListener { buttonView, isChecked ->
                    first_time_filter = true
                    if (homeModel != null) {
                        homeModel?.has_pattern = 0
                    }
                    if (isChecked) {
                        arrLnrLyt[postion].background = resources.getDrawable(R.drawable.cat_selected)
                        arrCrossIcons[postion].visibility = View.VISIBLE
                        strFilteLevel = "categories.level2"
                        arrList[buttonView.id].is_checked = true
                        arrLisFilterCat.add(arrList[buttonView.id])
                        val arrSubcatLvl3 = arrList[buttonView.id].arrSubcat
                        if (arrList[buttonView.id].arrSubcat.size > 0) {
                            showCatLevel2(first_time = false, is_last = false, arrList = getSelectedCat(arrList))
                        } else {
                            showCatLevel2(first_time = false, is_last = true, arrList = getSelectedCat(arrList))
                        }
                        showCatLevel3(first_time = true, arrList = arrSubcatLvl3)

                        val lp = BranchUniversalObject().setCanonicalIdentifier("Category/" + arrList[postion].label)
                        BranchEvent(BRANCH_STANDARD_EVENT.VIEW_ITEMS)
                                .addContentItems(lp)
                                .logEvent(this)
                    } else {
                        arrLnrLyt[postion].background = resources.getDrawable(R.drawable.cat_unseleted)
                        arrCrossIcons[postion].visibility = View.GONE
                        var countSelectedCat = 0
                        if (arrLisFilterCat != null && arrLisFilterCat.size > 0) {
                            var i = 0
                            val size = arrLisFilterCat.size
                            while (i < size) {
                                if (arrLisFilterCat[i].is_checked) {
                                    if (arrLisFilterCat[i].id.contains("categories.level2")) {
                                        countSelectedCat++
                                    }
                                }
                                ++i
                            }
                        }
                        // More than one checked level-2 entry keeps the filter at level 2;
                        // otherwise it drops back to level 1.
                        if (countSelectedCat > 1) {
                            strFilteLevel = "categories.level2"
                        } else {
                            strFilteLevel = "categories.level1"
                        }
                        // Prefix of this chip's level-3 children, used below to drop them from the
                        // chain when the chip is unchecked.
                        val catFilterName = arrList[buttonView.id].id.replace("categories.level2", "categories.level3")
                        arrList[buttonView.id].is_checked = false
                        Collections.sort(getSelectedCat(arrList), GetcategoryComparatorSelandAlpha())
                        showCatLevel2(first_time = false, is_last = true, arrList = getSelectedCat(arrList))

                        if (arrLisFilterCat.size > 0) {
                            var i = 0
                            val size = arrLisFilterCat.size
                            while (i < size) {
                                if (buttonView.text.trim() == arrLisFilterCat[i].label) {
                                    arrLisFilterCat.removeAt(i)
                                    break
                                }
                                ++i
                            }
                        }
                        for (i in arrLisFilterCat.size - 1 downTo 0) {
                            if (arrLisFilterCat[i].id.startsWith(catFilterName)) {
                                arrLisFilterCat.removeAt(i)
                            }
                        }
                    }
                    resetFilterForCat()
                    productListAlgolia("normal", strSearchedWord,false)
                }
                lnrHor.setOnClickListener({ btn.performClick() })
                findViewById<LinearLayout>(R.id.lnrLevel2).addView(lnrHor)
            }
        }

        //TO Auto Select Level 2
        if (!boolLevel2) {
            if (arrList.isNotEmpty()) {
                for (i in arrList.indices) {
                    if (strPath != null) {
                        // Auto-select for level 2, done once per screen through boolLevel2, when
                        // strPath starts with the entry's key.
                        if (strPath!!.startsWith(arrList[i].id.replace("categories.level2:", "").trim())) {
                            strFilteLevel = "categories.level2"
                            boolLevel2 = true
                            arrList[i].is_checked = true
                            first_time_filter = true
                            arrLisFilterCat.add(arrList[i])
                            val arrSubcatLvl3 = arrList[i].arrSubcat
                            if (arrList[i].arrSubcat != null && arrList[i].arrSubcat.size > 0) {
                                showCatLevel2(first_time = false, is_last = false, arrList = getSelectedCat(arrList))
                            } else {
                                showCatLevel2(first_time = false, is_last = true, arrList = getSelectedCat(arrList))
                            }
                            showCatLevel3(first_time = true, arrList = arrSubcatLvl3)
                        }
                    }
                }
            }
        }

        findViewById<HorizontalScrollView>(R.id.scrollCat).postDelayed({
            if (AppController.getInstance().isLangArebic) {
                findViewById<HorizontalScrollView>(R.id.scrollCat).fullScroll(HorizontalScrollView.FOCUS_RIGHT)
            }
        }, 100)
    }

    /**
     * Orders unchecked entries before checked ones (false sorts before true) and breaks ties by
     * label, so [B checked, A, C] sorts to [A, C, B].
     */
    inner class GetcategoryComparatorSelandAlpha : Comparator<ProductData.Data.FilterData.FilterAttribute> {

        override fun compare(fs1: ProductData.Data.FilterData.FilterAttribute, fs2: ProductData.Data.FilterData.FilterAttribute): Int {
            var c: Int
            c = fs1.is_checked.compareTo(fs2.is_checked)
            if (c == 0)
                c = fs1.label.compareTo(fs2.label)
            return c
        }

    }
/**
 * Draws the level-3 chips in getSortedCat order. With first_time every check is cleared; otherwise
 * checked chips are highlighted. Unlike the upper levels, unchecked chips stay visible. Taps
 * update the chain and strFilteLevel, redraw the row and search again.
 */
fun showCatLevel3(first_time : Boolean, arrList : ArrayList<ProductData.Data.FilterData.FilterAttribute>){

    val arrLayout =  ArrayList<LinearLayout>()

    val arrIcons = ArrayList<ImageView>()
    findViewById<LinearLayout>(R.id.lnrLevel3).removeAllViews()

    // getSortedCat returns arrList itself, re-ordered in place, so arrList.indices covers
    // sortedCat exactly.
    val sortedCat = getSortedCat(arrList)
    if (sortedCat.size > 0){
        for (i in arrList.indices){
           val lnrLayout = createLinearLayout()
            val imgIcon  = createIcon(sortedCat[i].icon_url)
            val toggle =  creteToggle(sortedCat[i].label)
            val imgCross = createCrossIcon()
            toggle.id = i
            lnrLayout.id = i
            imgCross.id = i
            imgIcon?.let { lnrLayout.addView(it) }
            lnrLayout.addView(toggle)

            lnrLayout.addView(imgCross)

            arrLayout.add(lnrLayout)
            arrIcons.add(imgCross)

            if (!first_time){
                if (sortedCat[i].is_checked){
                    toggle.isChecked = true
                    toggle.textSize = txtSizeSelect
                    arrLayout[i].background = resources.getDrawable(R.drawable.cat_selected)
                    arrIcons[i].visibility = View.VISIBLE
                    arrLayout[i].visibility = View.VISIBLE
                }
            }else{
                sortedCat[i].is_checked = false
            }

            val i2 = i
            toggle.setOnCheckedChangeListener(object: CompoundButton.OnCheckedChangeListener{
                override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {
                    first_time_filter = true
                    if (homeModel != null)
                        homeModel?.has_pattern = 0
                    if (p0!!.isChecked){
                        arrLayout[i2].background =  resources.getDrawable(R.drawable.cat_selected)
                        arrIcons[i2].visibility = View.VISIBLE
                        strFilteLevel = "categories.level3"
                       // p0.id is the chip's index in sortedCat when the row was drawn.
                       sortedCat[p0.id].is_checked = true
                        arrLisFilterCat.add(sortedCat[p0.id])
                        showCatLevel3(false,sortedCat)

                        val universalObject = BranchUniversalObject()
                        universalObject.canonicalIdentifier = "Category/" + sortedCat[i2].label.toString()
                        val branchEvent = BranchEvent(BRANCH_STANDARD_EVENT.VIEW_ITEMS)
                        branchEvent.addContentItems(universalObject)
                        branchEvent.logEvent(this@ProductListingActivity)
                    }else{
                        arrLayout[i2].background =  resources.getDrawable(R.drawable.cat_unseleted)
                        arrIcons[i2].visibility = View.GONE

                        // More than one checked level-3 entry keeps the filter at level 3;
                        // otherwise it drops back to level 2.
                        var countChecked = 0
                        arrLisFilterCat?.let {
                            for (i in it.indices){
                                if (it[i].is_checked && it[i].id.contains("categories.level3"))
                                    countChecked = countChecked + 1
                            }
                        }

                        if (countChecked > 1) {
                            strFilteLevel = "categories.level3"
                        }else{
                            strFilteLevel = "categories.level2"
                        }

                        sortedCat[p0.id].is_checked = false
                        showCatLevel3(false,sortedCat)

                        // Removes the first chain entry labelled like the tapped chip, then stops.
                        for (i in 0..arrLisFilterCat.size -1){
                            if (p0.text.trim() == arrLisFilterCat[i].label){
                                arrLisFilterCat.removeAt(i)
                                break
                            }
                        }
                    }
                   resetFilterForCat()
                    productListAlgolia("normal", strSearchedWord, false)
                }
            })
            lnrLayout.setOnClickListener{
                toggle.performClick()
            }
            findViewById<LinearLayout>(R.id.lnrLevel3).addView(lnrLayout)
        }
    }

    // Pre-select the level-3 category that matches the current path
    if (!boolLevel3){
        if (sortedCat.size > 0) {
            for (i in sortedCat.indices) {

                // Auto-select for level 3, done once per screen through boolLevel3, when strPath
                // starts with the entry's key.
                if (strPath != null && strPath?.startsWith(sortedCat[i].id.replace("categories.level3:", "").trim())!!) {
                    strFilteLevel = "categories.level3"
                    boolLevel3 = true
                    sortedCat[i].is_checked =  true
                    first_time_filter = true
                    arrLisFilterCat.add(sortedCat[i])
                    showCatLevel3(false, sortedCat)
                }
            }
        }
    }

    findViewById<HorizontalScrollView>(R.id.scrollCat).postDelayed({
        if (AppController.getInstance().isLangArebic()){
            findViewById<HorizontalScrollView>(R.id.scrollCat).fullScroll(View.FOCUS_RIGHT)
        }
    }, 100)

    }

    /**
     * If any entry is checked, arrList is sorted in place with SortedCatComparator; otherwise it
     * is sorted with OriginalCatComparator. In both cases the same list object is returned.
     */
    private fun getSortedCat(arrList : ArrayList<ProductData.Data.FilterData.FilterAttribute>): ArrayList<ProductData.Data.FilterData.FilterAttribute> {
        var checkType: Boolean =false
        var tempSortedList = ArrayList<ProductData.Data.FilterData.FilterAttribute>()

        if (arrList.size > 0){
            for (i in arrList.indices){
                if (arrList[i].is_checked){
                    checkType = true
                    break
                }
            }
        }

        if (checkType){
            Collections.sort(arrList,SortedCatComparator())
            tempSortedList = arrList
        }else{
            tempSortedList = getOriginalCat(arrList)
        }
        return tempSortedList
    }

    /**
     * These helpers sort the given list in place and return it, so the caller's own list is
     * re-ordered as well.
     */
    private fun getSelectedCat(arrList : ArrayList<ProductData.Data.FilterData.FilterAttribute>): ArrayList<ProductData.Data.FilterData.FilterAttribute>{
        Collections.sort(arrList, SelectedCatComparator())
        return arrList
    }

    private fun getOriginalCat(arrList : ArrayList<ProductData.Data.FilterData.FilterAttribute>): ArrayList<ProductData.Data.FilterData.FilterAttribute>{
        Collections.sort(arrList, OriginalCatComparator())
        return arrList
    }

    private fun getAlphabeticalCat(arrList: ArrayList<ProductData.Data.FilterData.FilterAttribute>): ArrayList<ProductData.Data.FilterData.FilterAttribute>{
        Collections.sort(arrList, AlphabeticalCatComparator())
        return arrList
    }

    private fun getAlphabeticalList(arrList: ArrayList<ProductData.Data.FilterData.FilterAttribute>): ArrayList<ProductData.Data.FilterData.FilterAttribute>{
        Collections.sort(arrList, AlphabeticalListComparator())
        return arrList
    }

    // Applies a product listing response to the screen: filter labels, wishlist flags,
    // grid or list layout, scroll listeners and the empty-result view.
    private fun handleResponse(productmodel: ProductData) {
        // Dismisses the progress dialog whatever the outcome.
        dismissProgress()
        // nbPages of this answer; handleLoadMore and loadmoreAlgolia compare currentPage with it.
        totalPages = productmodel.data.page_info[0].total_pages
        // The old scroll listeners belong to the previous adapter and paging state, so they are
        // removed before new ones are added below.
        findViewById<RecyclerView>(R.id.rcyProductListing).clearOnScrollListeners()
        // Only the first answer after a category change carries filter data. Its lists replace the
        // current ones, and every tick in them starts cleared.
        if (first_time_filter) {

            for (j in 0 until productmodel.data.filterData.size) {

                if (productmodel.data.filterData[j].filter_type.equals("colors")) {
                    arrListColor = productmodel.data.filterData[j].filter_attributes

                    // Tab titles take the filter name with only its first letter upper-case, so
                    // "COLOR" becomes "Color".
                    findViewById<TextView>(R.id.txtColorNote).setText(
                        productmodel.data.filterData[j].filter_name.substring(0, 1)
                            .toUpperCase() + productmodel.data.filterData[j].filter_name.substring(
                            1
                        ).toLowerCase()
                    )
                } else if (productmodel.data.filterData[j].filter_type.equals("sizes")) {
                    arrListSize = productmodel.data.filterData[j].filter_attributes
                    findViewById<TextView>(R.id.txtSizeNote).setText(
                        productmodel.data.filterData[j].filter_name.substring(0, 1)
                            .toUpperCase() + productmodel.data.filterData[j].filter_name.substring(
                            1
                        ).toLowerCase()
                    )
                } else if (productmodel.data.filterData[j].filter_type.equals("categories")) {
                    arrListCategory = productmodel.data.filterData[j].filter_attributes
                    findViewById<TextView>(R.id.txtCatNote).setText(
                        productmodel.data.filterData[j].filter_name.substring(0, 1)
                            .toUpperCase() + productmodel.data.filterData[j].filter_name.substring(
                            1
                        ).toLowerCase()
                    )
                } else if (productmodel.data.filterData[j].filter_type.equals("brands")) {
                    arrListBrand = productmodel.data.filterData[j].filter_attributes

                    findViewById<TextView>(R.id.txtBrandNote).setText(
                        productmodel.data.filterData[j].filter_name.substring(0, 1)
                            .toUpperCase() + productmodel.data.filterData[j].filter_name.substring(
                            1
                        ).toLowerCase()
                    )
                } else if (productmodel.data.filterData[j].filter_type.equals("discounts")) {
                    arrListDiscount = productmodel.data.filterData[j].filter_attributes

                    findViewById<TextView>(R.id.txtDiscountNote).setText(
                        productmodel.data.filterData[j].filter_name.substring(0, 1)
                            .toUpperCase() + productmodel.data.filterData[j].filter_name.substring(
                            1
                        ).toLowerCase()
                    )

                }
            }
            // The maximum price is kept in the field and in AppController, where openPriceFilter
            // and onActivityResult compare against it.
            maxPrice = productmodel.data.max_productprice.toDouble()
            AppController.getInstance().setMax_price(maxPrice)

            first_time_filter = false
        } else {
            findViewById<RecyclerView>(R.id.rcyProductListing).clearOnScrollListeners()
        }

        val cnt: Int
        // A banner placeholder is not a result, so products are shown only when the list holds
        // more rows than that placeholder.
        if (homeModel?.has_banner.equals("1")) {
            cnt = 1
        } else {
            cnt = 0
        }
        if (productmodel.data.products.size > cnt) {
            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setEnabled(false)
            //for wishlist
            for (i in 0 until productmodel.data.products.size) {
                // Marks products found among the local wishlist ids, so their heart shows checked.
                for (j in 0 until arrListWishList!!.size) {
                    if (productmodel.data.products[i].entity_id.equals(arrListWishList!!.get(j))) {
                        productmodel.data.products[i].is_wishList = true
                    }
                }
            }
            // Kept with every loaded row for later layout switches.
            arrListfeatureData.addAll(productmodel.data.products)
            //for footer
            findViewById<RelativeLayout>(R.id.relFooter).visibility = View.GONE
            findViewById<LinearLayout>(R.id.relNoResult).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.relData).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtResults).visibility = View.GONE
            findViewById<ImageView>(R.id.imgGridView).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.imgListView).visibility = View.VISIBLE
            // Both result counts come from nbHits.
            findViewById<TextView>(R.id.txtResults).text = (productmodel.data.page_info[0].total_items
                .toString() + " " + resources.getString(R.string.result))
            findViewById<TextView>(R.id.txtResultsFound).text = (productmodel.data.page_info[0].total_items
                .toString() + " " + resources.getString(R.string.result_found))
            if (totalPages == currentPage) isLastPage = true
            else isLastPage = false
            // Search results hide the category row, and the top padding is reduced by 50dp on the
            // first result only.
            if(is_from_search){
                findViewById<RelativeLayout>(R.id.relCategories).visibility = View.GONE
                if(is_from_first_time){
                    findViewById<RecyclerView>(R.id.rcyProductListing).setPadding(
                        0,
                        findViewById<LinearLayout>(R.id.lnrToolbar).getHeight() - (getResources().getDimension(R.dimen.fifty_dp).toInt()),
                        0,
                        0
                    )
                    is_from_first_time = false
                }

            }else{
                // Category results show the chip row and pad the list by the toolbar's height.
                findViewById<RelativeLayout>(R.id.relCategories).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.rcyProductListing).setPadding(0, findViewById<LinearLayout>(R.id.lnrToolbar).getHeight(), 0, 0)
            }
            // Grid mode uses two spans: product rows take one span, and header rows (banner or
            // custom-option rows) take the full width.
            if (isList == true) {

                adapter = ProductListAdapter(
                    this, productmodel.data.products,
                    "grid", "featured", AppController.getInstance().gerMediumFont(),
                    AppController.getInstance().semiBold!!,
                    AppController.getInstance().normalFont!!, findViewById<RelativeLayout>(R.id.relData)
                )
                val params =
                    findViewById<RelativeLayout>(R.id.relRecycler).getLayoutParams() as RelativeLayout.LayoutParams
                params.setMargins(
                    0,
                    0,
                    0,
                    0
                )

                layoutManager = GridLayoutManager(this, 2)
                // Span sizes are 1 for items and 2 for headers, footers and unknown types, so the
                // loading footer fills a whole row; an exception while asking the adapter also
                // gives 2.
                val lookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        try {
                            when (adapter!!.getItemViewType(position)) {
                                adapter!!.VIEW_TYPE_ITEM -> return 1
                                adapter!!.VIEW_TYPE_HEADER -> return 2
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            return 2
                        }

                        return 2
                    }
                }
                // Span index caching is off, so spans are worked out again as rows are added and
                // removed.
                lookup.isSpanIndexCacheEnabled = false
                layoutManager!!.spanSizeLookup = lookup
                isList = true
            } else {
                isList = false
                adapter = ProductListAdapter(
                    this, productmodel.data.products,
                    "list", "featured", AppController.getInstance().gerMediumFont(),
                    AppController.getInstance().semiBold!!,
                    AppController.getInstance().normalFont!!, findViewById<RelativeLayout>(R.id.relData)
                )
                // List mode uses one span, so every row is full width.
                layoutManager = GridLayoutManager(this, 1)
            }
            findViewById<RecyclerView>(R.id.rcyProductListing).layoutManager = layoutManager
            findViewById<RecyclerView>(R.id.rcyProductListing).setAdapter(
                adapter
            )
            // The category row fades in over one second, and the skeleton chips are hidden at the
            // end.
            findViewById<HorizontalScrollView>(R.id.scrollCat).animate().alpha(1f).setDuration(1000).setListener(object : AnimatorListener() {
                override fun onAnimationEnd(animation: Animator?) {
                    findViewById<SkeletonLayout>(R.id.skeletonCategories).visibility = View.GONE
                    findViewById<HorizontalScrollView>(R.id.scrollCat).visibility = View.VISIBLE
                }
            })
            findViewById<LinearLayout>(R.id.lnrSkeleton).animate().alpha(0f).setDuration(1000).setListener(object :
                AnimatorListener() {
                override fun onAnimationEnd(animation: Animator?) {
                    findViewById<LinearLayout>(R.id.lnrSkeleton).visibility = View.GONE
                }
            })
            // setOnScrollListener fills RecyclerView's single listener slot, which is separate
            // from the list that addOnScrollListener adds to.
            findViewById<RecyclerView>(R.id.rcyProductListing).setOnScrollListener(
                ProductListingScrollListener(
                    this,
                    findViewById<LinearLayout>(R.id.lnrToolbar).getHeight()
                )
            )
            findViewById<RecyclerView>(R.id.rcyProductListing).layoutManager = layoutManager
            findViewById<RecyclerView>(R.id.rcyProductListing).addOnScrollListener(
                PaginationFabScrollListener(this, layoutManager!!)
            )
            // A loading footer row is added while pages remain, for example with currentPage 0 and
            // totalPages 3; otherwise isLastPage is set to stop further loads.
            if (currentPage < totalPages) adapter!!.addLoadingFooter()
            else isLastPage = true
        } else {
            // With no results, or only the banner, the skeleton fades out and the no-result block
            // is shown, and pull-to-refresh is enabled for a retry.
            findViewById<LinearLayout>(R.id.lnrSkeleton).animate().alpha(0f).setDuration(1000).setListener(object :
                AnimatorListener() {
                override fun onAnimationEnd(animation: Animator?) {
                    findViewById<LinearLayout>(R.id.lnrSkeleton).visibility = View.GONE
                }
            })
            findViewById<RelativeLayout>(R.id.relCategories).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.txtResultsFound).text = (("0").toString() + " " + resources.getString(R.string.result_found))
            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setEnabled(true)
            findViewById<LinearLayout>(R.id.relNoResult).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.relData).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.relFooter).visibility = View.GONE
            findViewById<ImageView>(R.id.imgGridView).visibility = View.GONE
            findViewById<ImageView>(R.id.imgListView).visibility = View.GONE
            findViewById<TextView>(R.id.txtResults).visibility = View.GONE
        }
    }

    inner class ProductListingScrollListener(private val context: Context,
        private val toolbarHeight: Int

    ) : RecyclerView.OnScrollListener() {
        private var scrollDist = 0
        private val isVisible: Boolean = false
        private var MINIMUM = 25

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

            var dy = dy
            super.onScrolled(recyclerView, dx, dy)
            if (isVisible && scrollDist > MINIMUM) {
                scrollDist = 0
            } else if (!isVisible && scrollDist < -MINIMUM) {

                scrollDist = 0
            }
            if (isVisible && dy > 0 || !isVisible && dy < 0) {
                scrollDist += dy
            }

        }

    }

    /**
     * Slides the toolbar back to its resting place with a decelerating animation.
     */
    private fun showViews(){

        val lnrToolbar = findViewById<LinearLayout>(R.id.lnrToolbar)
        lnrToolbar.animate().translationY(0F).setInterpolator(DecelerateInterpolator(2F))
    }
    /**
     * Loads the next page with the last search's query and index. loadMoreItems has already raised
     * currentPage, and a failure lowers it again. Hits and pattern rows are built as in
     * displayResults and handed to handleLoadMore.
     */
    internal fun loadmoreAlgolia(keyword: String) {

        query!!.page = (currentPage)
        query!!.hitsPerPage = 40
        if (currentPage <= totalPages) {
            index!!.searchAsync(query) { result, error ->

                // JSON key of the price used when no formatted price is available
                var currencyCode: String? = when (!AppController.getInstance().isLangArebic) {
                    true -> "default"
                    else -> "default_original_formated"
                }

                if (result != null && error == null) {
                    val englishCurrency = AppController.getInstance().englishCurrency
                    val arrlistProducts = ArrayList<ProductData.Data.Product>()

                    val arrHits = result.getJSONArray("hits")
                    var patternDataSize = 0

                    if (arrHits.length() > 0) {

                        for (productPos in 0 until arrHits.length()) {
                            var patternData: PatternsProduct? = null

                            if (homeModel != null && homeModel!!.has_pattern != null && homeModel!!.has_pattern == 1) {

                                val size = homeModel?.pattern?.size ?: 0
                                if (size > 0) {
                                    for (i in 0 until size) {
                                        patternData = homeModel?.pattern?.get(i)
                                        // Pattern positions are absolute: a pattern is inserted
                                        // before hit productPos when its number equals
                                        // pattern_index plus productPos. With pattern_index 41,
                                        // pattern_number 45 is inserted before the fifth hit of
                                        // this page.
                                        val positionValueAsPerPattern = (patternData?.pattern_number == pattern_index + productPos)
                                        if (positionValueAsPerPattern) {

                                            patternDataSize += 1
                                            arrlistProducts.add(ProductData.Data.Product(
                                                    patternData?.product_id.toString(),
                                                    "",
                                                    patternData?.name.toString(),
                                                    patternData?.price.toString(),
                                                    patternData?.price.toString(),
                                                    "Yes",
                                                    patternData?.image.toString(),
                                                    true, patternData?.height.toString(),
                                                    null,
                                                    0,
                                                    "0",
                                                    ArrayList(),
                                                    false,
                                                    "No",
                                                    "",
                                                    "0px",
                                                    "0px",
                                                    ""))
                                        }
                                    }
                                }
                            }

                            val total_reveiw_id = 0
                            val review_id = "0"
                            // color_image_url holds the whole JSON object of the hit.
                            val color_image_url = arrHits.getJSONObject(productPos)

                            val englishCurrencyPrice = color_image_url.getJSONObject("price").getJSONObject(englishCurrency)
                            // Same price rule as displayResults: the formatted original price with
                            // its currency code or "$" removed, otherwise the language key,
                            // otherwise "default".
                            val finalPrice = englishCurrencyPrice.optString("default_original_formated")
                            val finalPriceEN: String
                            if (finalPrice.contains(englishCurrency)) {
                                finalPriceEN = englishCurrencyPrice.optString("default_original_formated", "000").replace(englishCurrency, "")
                            } else if (englishCurrencyPrice.optString("default_original_formated").contains("$")) {
                                finalPriceEN = englishCurrencyPrice.optString("default_original_formated", "000").replace("$", "")
                            } else {
                                finalPriceEN = when (englishCurrencyPrice.has(currencyCode)) {
                                    true -> englishCurrencyPrice.getString(currencyCode)
                                    else -> englishCurrencyPrice.getString("default")
                                }
                            }

                            val filterColors = ArrayList<String>()

                            try {
                                if (color_image_url.has(("color"))) {
                                    if (color_image_url.getJSONArray("color").length() > 0) {
                                        for (i in 0 until (color_image_url.getJSONArray("color").length())) {
                                            var strColorName = color_image_url.getJSONArray("color").getString(i)
                                            strColorName = strColorName.replace("/", "-")
                                            strColorName = strColorName.replace(" ", "-").toLowerCase()
                                            filterColors.add(resources.getString(R.string.color_url, strColorName))
                                        }
                                    }
                                }
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }

                            val entity_idValue = color_image_url.getString("objectID")
                            val strNameEN = color_image_url.getString("name")

                            val regularPrice = color_image_url.getJSONObject("price").getJSONObject(englishCurrency)
                                    .getString("default")
                            // Missing stock and badge fields default to "1", "no" and "0px".
                            val instock_id = color_image_url.optString("in_stock", "1")
                            val strMainImage = "http:" + color_image_url.getString("image_url")
                            val badgeValue = color_image_url.optString("show_sale_badge", "no")
                            val badge_imgValue = color_image_url.optString("sale_img", "no")

                            val badge_height = color_image_url.optString("sale_img_h", "0px")
                            val badge_width = color_image_url.optString("sale_img_w", "0px")

                            val brand = color_image_url.optString("brand", "")
                            arrlistProducts.add(ProductData.Data.Product(entity_idValue, "", strNameEN, finalPriceEN,
                                    regularPrice, instock_id, strMainImage, false,
                                    "0", null, total_reveiw_id, review_id,
                                    ArrayList(), false, badgeValue, badge_imgValue, badge_height, badge_width,
                                    brand, filterColors))
                        }

                    }

                    // Advances by this page's hit rows only, so the next page continues pattern
                    // placement where this one stopped.
                    pattern_index += (arrlistProducts.size - patternDataSize)

                    val nbPages = result.getInt("nbPages")
                    val nbHits = result.getInt("nbHits")

                    val productPageInfoModel = ProductData.Data.PageInfo(
                            nbPages,
                            nbHits)
                    val productPageInfoModelArrayList = ArrayList<ProductData.Data.PageInfo>()
                    productPageInfoModelArrayList.add(productPageInfoModel)
                    val arrlistProductsFilters = ArrayList<ProductData.Data.FilterData>()
                    // No filter data and a 0 price are passed, so load-more pages never change the
                    // filters.
                    val productlistModel = ProductData.Data(arrlistProducts, productPageInfoModelArrayList, arrlistProductsFilters, 0.0)
                    handleLoadMore(ProductData("true", 200, "", productlistModel))
                } else {
                    // On failure the loading flag is cleared and the page number stepped back, so
                    // the next scroll asks for the same page again.
                    isLoading = false
                    currentPage = currentPage - 1
                    Utilz.displayMessage(this@ProductListingActivity, resources.getString(R.string.error_message_network_available))
                }

            }
        }

    }

    /**
     * Appends a loaded page. It removes the footer, marks wishlist items, adds the rows to both
     * the adapter list and arrListfeatureData, registers a load-more listener and adds the footer
     * again while pages remain.
     */
    private fun handleLoadMore(productmodel: ProductData) {
        //remove loading view
        adapter!!.removeLoadingFooter()
        // Cleared before the new rows arrive, so the listener can ask for the following page.
        isLoading = false

        val arrListProducts = productmodel.data.products
        // mark the products that are already in the wishlist
        if (arrListProducts.size > 0) {
            // Marks products whose entity id appears in the local wishlist.
            for (i in 0 until arrListProducts.size) {
                if (arrListWishList!!.size > 0) {
                    for (j in 0 until arrListWishList!!.size) {
                        if (arrListProducts[i].entity_id == arrListWishList!![j]) {
                            arrListProducts[i].is_wishList = true
                        }
                    }
                }

            }
        }

        //Add List to adapter
        adapter!!.addAll(productmodel.data.products)
        // arrListfeatureData grows in step with the adapter list.
        arrListfeatureData?.addAll(productmodel.data.products)
        adapter!!.notifyDataSetChanged()

        findViewById<RecyclerView>(R.id.rcyProductListing).addOnScrollListener(
                object : LoadMoreScrollListener(this, layoutManager!!) {

                    // The listener reads the paging state from the activity on each call, so it
                    // sees changes made after it was registered.
                    override fun getTotalPageCount(): Int = totalPages

                    override fun isLastPage(): Boolean = this@ProductListingActivity.isLastPage

                    override fun isLoading(): Boolean = this@ProductListingActivity.isLoading

                    // Sets isLoading and moves to the next page before the request is sent, so a
                    // second scroll event does not ask for the same page.
                    override fun loadMoreItems() {
                        this@ProductListingActivity.isLoading = true
                        this@ProductListingActivity.currentPage = this@ProductListingActivity.currentPage + 1

                        loadmoreAlgolia("")
                    }
                })
        // The footer is added again only while pages remain; otherwise isLastPage is set.
        if (currentPage < totalPages) {
            adapter!!.addLoadingFooter()
        } else {
            isLastPage = true
        }
    }

    /**
     * Shows the no-result state after a failed request and dismisses any progress dialog.
     */
    private fun handleError(error: Throwable) {
        dismissProgress()
        findViewById<TextView>(R.id.txtResultsFound).text = "0 ${resources.getString(R.string.result_found)}"
        findViewById<LinearLayout>(R.id.relNoResult).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.relData).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.relFooter).visibility = View.GONE
        findViewById<ImageView>(R.id.imgGridView).visibility = View.GONE
        findViewById<ImageView>(R.id.imgListView).visibility = View.GONE
        findViewById<TextView>(R.id.txtResults).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.relCategories).visibility = View.INVISIBLE
    }

    /**
     * Re-lays out the current adapter as a grid ("grid", 2 columns) or a list ("list", 1 column)
     * and scrolls back to scrollPost. The existing adapter is kept; arrList only decides between
     * this and the empty state, which fades out the skeleton and shows the no-result block.
     */
    private fun setAdapter(arrList: ArrayList<ProductData.Data.Product>?, type: String, cat: String, column: Int) {
        if (arrList != null && arrList.size > 0) {

            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isEnabled = false

            findViewById<RecyclerView>(R.id.rcyProductListing).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.relNoResult).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.relData).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.relFooter).visibility = View.GONE
            adapter!!.changeLayout(type)
            layoutManagerGlobal = GridLayoutManager(this, column)
            findViewById<RecyclerView>(R.id.rcyProductListing).layoutManager = layoutManagerGlobal
            findViewById<RecyclerView>(R.id.rcyProductListing).adapter = adapter
            adapter!!.notifyDataSetChanged()
            findViewById<RecyclerView>(R.id.rcyProductListing).scrollToPosition(scrollPost)
        } else {
            findViewById<LinearLayout>(R.id.lnrSkeleton).animate().alpha(0f).setDuration(1000).setListener(
                    object : AnimatorListener() {
                        override fun onAnimationEnd(animation: Animator?) {
                            findViewById<LinearLayout>(R.id.lnrSkeleton).visibility = View.GONE
                        }
                    }
            )

            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isEnabled = true

            findViewById<RecyclerView>(R.id.rcyProductListing).visibility = View.GONE
            findViewById<LinearLayout>(R.id.relNoResult).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.relData).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.relFooter).visibility = View.GONE

        }
    }

    /**
     * For "Add" it adds the product in strWishProductID to the wishlist; for any other value it
     * removes strWishItemID. Requests run on the io scheduler and answers arrive on the main
     * thread, and a failure only dismisses the progress dialog.
     */
    private fun adddelWishlist(strType: String) {
        showProgress()
        val ri = RequestInterface.create()
        if (strType.equals("Add")) {
            // adding item to wishlist

            val model = AddToWishLishModel(strUserId, strWishProductID, "1", "", AppController.getInstance().storeCode!!)
            if (mCompositeDisposable != null)
                mCompositeDisposable?.add(ri.addToWishlist(globalClass!!.DOMAIN + "customer/addwishlistproduct", model)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe({ data -> handleWish(data) }, { e -> handleWishListError(e) }))
        } else {
            // remove item from wishlist
            val model = RemoveFromWishList(strUserId, strWishItemID, AppController.getInstance().storeCode!!)
            if (mCompositeDisposable != null)
                mCompositeDisposable?.add(ri.removeFromWishlist(globalClass!!.DOMAIN + "customer/deletewishlistproduct", model)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe({ data -> handleDelWish(data) }, { e -> handleWishListError(e) }))

        }
    }

    /**
     * On status "200", replaces the local wishlist table with every item in the answer, rereads
     * the ids into arrListWishList and logs the addition to analytics.
     */
    private fun handleWish(wishlistModel: WIshListtemData) {
        dismissProgress()
        if (wishlistModel.status.equals("200")) {

            //Add Wishlist data to cache
            val helper = Helper(this)
            // The table is emptied first and then filled with the answer's items.
            helper.deleteAll("wishlist")

            val itemCount = wishlistModel.items?.size as Int
            if (itemCount > 0) {
                for (i in 0 until itemCount) {

                    helper.insertProductsToWishlist(wishlistModel.items!![i]?.item_id, wishlistModel.items!![i]?.entity_id)
                }
            }
            //Refresh wishlist array
            getWishListIds()

            // The analytics currency comes from preferences, and is "KWD" when unset.
            val Ecommrency = SharedPreferencesManager.getString(this, "currency", "KWD")
            val strAction = AppController.getInstance().isoCode3
            globalClass!!.Add_Fb_Event(this, strAction, strWishProductID, strWishItemID, strProductName, strWishFinalPrice, "Wishlist")
            val firebaseAnalytics = FirebaseAnalytics.getInstance(this)

            val firebaseparam = Bundle().apply {
                this.putString(FirebaseAnalytics.Param.CURRENCY, Ecommrency)
                this.putString(FirebaseAnalytics.Param.ITEM_ID, strProductId)
                this.putString(FirebaseAnalytics.Param.ITEM_NAME, strProductName)
                this.putString(FirebaseAnalytics.Param.PRICE, strWishFinalPrice)
            }
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_WISHLIST, firebaseparam)

        }
    }

    private fun handleWishListError(error: Throwable) {
        dismissProgress()
    }
    /**
     * On status "200" the local table is rebuilt from the answer's items and the ids are reread;
     * the do-while is entered only when the item list is non-empty.
     */
    private fun handleDelWish(wishlistModel: WIshListtemData) {

        dismissProgress()

        if (wishlistModel.status == "200") {

            // Rebuild the local wishlist table from the server response
            val helper = Helper(this@ProductListingActivity)
            helper.deleteAll("wishlist")

            var position = 0
            if(wishlistModel.items!!.size >0) {
                do {
                    helper.insertProductsToWishlist(wishlistModel.items!![position]?.item_id, wishlistModel.items!![position]?.entity_id)
                    position++
                } while (position < wishlistModel.items!!.size)
            }

            getWishListIds()

        }

    }

    /**
     * Reloads arrListWishList from the local wishlist table, one entry per row from column 0. A
     * fresh list is made each time, so ids removed elsewhere drop out. The cursor and helper are
     * closed in finally, even after an exception.
     */
    fun getWishListIds() {

        val helper = Helper(this@ProductListingActivity)
        var cursor: Cursor? = null
        arrListWishList = ArrayList<String>()

        try {

            cursor = helper.wishlistProductsIds
            cursor.moveToFirst()
            if (cursor.moveToFirst()) {
                do {
                    arrListWishList!!.add(cursor.getString(0))

                } while (cursor.moveToNext())

            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
            helper.close()
        }
    }

    /**
     * Counts selected values across all groups, plus 1 when the price range is narrowed.
     */
    private fun countSelectedFilters(): Int {
        var total = 0
        for (list in listOf(arrListColor, arrListSize, arrListCategory, arrListDiscount, arrListBrand))
            total += list.count { it.is_added() }
        if (findViewById<ImageView>(R.id.imgPriceTick).visibility == View.VISIBLE) total++
        return total
    }

    /**
     * Applies the answer of a picker screen. The matching list or value replaces the current one,
     * and its tab label, tick, count and font are updated. filterCount is then recomputed, Reset's
     * state set, and the search run again when online. A cancelled screen changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            // The count is reset on every result and, once the returned group is applied, taken
            // again from every group.
            filterCount = 0

            if (requestCode == resultCodeColor) {
                // The picker returns the whole list under "arrylist", with is_added marking the
                // chosen values, and it replaces the list that was sent out.
                arrListColor = data!!.getStringArrayListExtra("arrylist") as ArrayList<ProductData.Data.FilterData.FilterAttribute>

                var intCount = 0
                strColorName = ""
                strColorIds = ""
                // The do-while is entered only when the list is non-empty.
                if (arrListColor!!.size > 0) {
                    var i = 0
                    do {

                        if (arrListColor!![i].is_added()) {
                            // Chosen labels and ids are joined with ", ", so Red and Blue give
                            // "Red, Blue"; the category branch joins with "," and no space.
                            if (strColorName.length > 0) {
                                strColorName = strColorName + ", " + arrListColor!![i].label
                                strColorIds = strColorIds + ", " + arrListColor!![i].id
                            } else {
                                strColorName = arrListColor!![i].label
                                strColorIds = arrListColor!![i].id
                            }
                            intCount++
                            filterCount = filterCount + 1

                        }
                        i++
                    } while (i < arrListColor!!.size)

                }
                // A non-empty choice ticks the tab, shows the count and bolds its title; an empty
                // choice clears all three.
                if (strColorName.length > 0) {
                    findViewById<TextView>(R.id.txtColor).text = strColorName
                    findViewById<ImageView>(R.id.imgColorTick).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txtColorCount).text = intCount.toString()
                    findViewById<TextView>(R.id.txtColorCount).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txtColorNote).typeface = typeDarkBold
                    findViewById<TextView>(R.id.txtColor).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.nine_sp_textsize))
                } else {
                    findViewById<TextView>(R.id.txtColor).text = ""
                    findViewById<ImageView>(R.id.imgColorTick).visibility = View.GONE
                    findViewById<TextView>(R.id.txtColorCount).visibility = View.GONE
                    findViewById<TextView>(R.id.txtColorNote).typeface = typeBold
                    findViewById<TextView>(R.id.txtColor).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.nine_sp_textsize))
                }

            } else if (requestCode == resultCodeSize) {
                arrListSize = data!!.getStringArrayListExtra("arrylist") as ArrayList<ProductData.Data.FilterData.FilterAttribute>
                var intCount = 0
                strSizeName = ""
                strSizeIds = ""
                if (arrListSize!!.size > 0) {
                    var i = 0
                    do {
                        if (arrListSize!![i].is_added()) {
                            if (strSizeName.length > 0) {
                                strSizeName = strSizeName + ", " + arrListSize!![i].label
                                strSizeIds = strSizeIds + ", " + arrListSize!![i].id
                            } else {
                                strSizeName = arrListSize!![i].label
                                strSizeIds = arrListSize!![i].id
                            }
                            intCount++
                            filterCount = filterCount + 1

                        }
                        i++
                    } while (i < arrListSize!!.size)
                }
                if (strSizeName.length > 0) {
                    findViewById<TextView>(R.id.txtSize).text = strSizeName
                    findViewById<ImageView>(R.id.imgSizeTick).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txtSizeCount).text = intCount.toString()
                    findViewById<TextView>(R.id.txtSizeCount).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txtSizeNote).typeface = typeDarkBold
                    findViewById<TextView>(R.id.txtSize).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.nine_sp_textsize))
                } else {
                    findViewById<TextView>(R.id.txtSize).text = ""
                    findViewById<TextView>(R.id.txtSizeCount).visibility = View.GONE
                    findViewById<ImageView>(R.id.imgSizeTick).visibility = View.GONE

                    findViewById<TextView>(R.id.txtSizeNote).typeface = typeBold
                    findViewById<TextView>(R.id.txtSize).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.nine_sp_textsize))
                }

            } else if (requestCode == resultCodeCategory) {
                arrListCategory = data!!.getStringArrayListExtra("arrylist") as ArrayList<ProductData.Data.FilterData.FilterAttribute>
                var intCount = 0
                strCategoryName = ""
                strCategoryIds = ""
                if (arrListCategory!!.size > 0) {
                    var i = 0
                    do {
                        if (arrListCategory!![i].is_added()) {
                            if (strCategoryName.length > 0) {
                                strCategoryName = strCategoryName + "," + arrListCategory!![i].label
                                strCategoryIds = strCategoryIds + "," + arrListCategory!![i].id
                            } else {
                                strCategoryName = arrListCategory!![i].label
                                strCategoryIds = arrListCategory!![i].id
                            }
                            intCount++
                            filterCount = filterCount + 1

                        }
                        i++
                    } while (i < arrListCategory!!.size)
                }
                if (strCategoryName.length > 0) {
                    findViewById<TextView>(R.id.txtCategory).text = strCategoryName
                    findViewById<ImageView>(R.id.imgCatTick).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txtCatgoryCount).text = intCount.toString()
                    findViewById<TextView>(R.id.txtCatgoryCount).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txtCatNote).typeface = typeDarkBold
                    findViewById<TextView>(R.id.txtCategory).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.nine_sp_textsize))
                } else {
                    findViewById<TextView>(R.id.txtCategory).text = ""
                    findViewById<TextView>(R.id.txtCatgoryCount).visibility = View.GONE
                    findViewById<ImageView>(R.id.imgCatTick).visibility = View.GONE
                    findViewById<TextView>(R.id.txtCatNote).typeface = typeBold
                    findViewById<TextView>(R.id.txtCategory).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.nine_sp_textsize))
                }
            } else if (requestCode == resultCodePrice) {
                // The price answer is always applied, but it counts as a filter only when the
                // range differs from the full one. With a stored maximum of 100, 20–100 counts and
                // 0–100 does not.
                maxPrice = data!!.getDoubleExtra("maxPrice", 0.0)
                minPrice = data.getDoubleExtra("minPrice", 0.0)
                // getStringExtra can return null, and toString() then stores the text "null".
                strPrice_range = data.getStringExtra("range").toString()
                if (maxPrice != AppController.instance.max_price || minPrice > 0) {
                    filterCount = filterCount + 1
                    findViewById<TextView>(R.id.txtPrice).text = AppController.instance.getPriceFormattedWithoutCurrency(minPrice.toString() + "") + "-" + AppController.instance.getPriceFormatted(maxPrice.toString() + "")
                    findViewById<ImageView>(R.id.imgPriceTick).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txtPriceCount).text = "1"
                    findViewById<TextView>(R.id.txtPriceNote).typeface = typeDarkBold
                    findViewById<TextView>(R.id.txtPriceCount).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.txtPrice).text = ""
                    findViewById<ImageView>(R.id.imgPriceTick).visibility = View.GONE
                    findViewById<TextView>(R.id.txtPriceCount).text = "1"
                    findViewById<TextView>(R.id.txtPriceNote).typeface = typeBold
                    findViewById<TextView>(R.id.txtPriceCount).visibility = View.GONE
                }
            } else if (requestCode == resultCodeAvailability) {
                // Keeps the previous value when the answer has no isExcludeChecked extra.
                if (data != null && data.hasExtra("isExcludeChecked")) {
                    isExcludedChecked = data.getBooleanExtra("isExcludeChecked", false)

                }

                if (isExcludedChecked) {

                    findViewById<ImageView>(R.id.imgAvailability).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txtAvailabilityCount).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.imgAvailability).visibility = View.GONE
                    findViewById<TextView>(R.id.txtAvailabilityCount).visibility = View.GONE
                }
            } else if (requestCode == resultCodeDiscount) {
                arrListDiscount = data!!.getStringArrayListExtra("arrylist") as ArrayList<ProductData.Data.FilterData.FilterAttribute>
                var intCount = 0
                strDiscountName = ""
                strDiscountIds = ""
                if (arrListDiscount!!.size > 0) {
                    var i = 0
                    do {
                        if (arrListDiscount!![i].is_added()) {
                            if (strDiscountName.length > 0) {
                                strDiscountName = strDiscountName + ", " + arrListDiscount!![i].label
                                strDiscountIds = strDiscountIds + ", " + arrListDiscount!![i].id
                            } else {
                                strDiscountName = arrListDiscount!![i].label
                                strDiscountIds = arrListDiscount!![i].id
                            }
                            intCount++
                            filterCount = filterCount + 1
                        }
                        i++
                    } while (i < arrListDiscount!!.size)
                }
                if (strDiscountName.length > 0) {
                    findViewById<TextView>(R.id.txtDiscount1).text = strDiscountName
                    findViewById<ImageView>(R.id.imgDiscountTick).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txtDiscountCount).text = intCount.toString()
                    findViewById<TextView>(R.id.txtDiscountCount).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txtDiscountNote).typeface = typeDarkBold
                    findViewById<TextView>(R.id.txtDiscount1).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.SubTitleTextSize))

                } else {
                    findViewById<TextView>(R.id.txtDiscount1).text = ""
                    findViewById<TextView>(R.id.txtDiscountCount).visibility = View.GONE
                    findViewById<ImageView>(R.id.imgDiscountTick).visibility = View.GONE
                    findViewById<TextView>(R.id.txtDiscountNote).typeface = typeBold
                    findViewById<TextView>(R.id.txtDiscount1).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.SubTitleTextSize))
                }
            } else if (requestCode == resultCodeBrand) {
                arrListBrand = data!!.getStringArrayListExtra("arrylist") as ArrayList<ProductData.Data.FilterData.FilterAttribute>
                var intCount = 0
                strBrandName = ""
                strBrandIds = ""
                if (arrListBrand!!.size > 0) {
                    var i = 0
                    do {
                        if (arrListBrand!![i].is_added()) {
                            if (strBrandName.length > 0) {
                                strBrandName = strBrandName + ", " + arrListBrand!![i].label
                                strBrandIds = strBrandIds + ", " + arrListBrand!![i].id
                            } else {
                                strBrandName = arrListBrand!![i].label
                                strBrandIds = arrListBrand!![i].id
                            }
                            intCount++
                            filterCount = filterCount + 1

                        }
                        i++
                    } while (i < arrListBrand!!.size)
                }

                if (strBrandName.length > 0) {
                    findViewById<TextView>(R.id.txtBrand).text = strBrandName
                    findViewById<ImageView>(R.id.imgBrandTick).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txtBrandCount).text = intCount.toString()
                    findViewById<TextView>(R.id.txtBrandCount).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txtBrandNote).typeface = typeDarkBold
                    findViewById<TextView>(R.id.txtBrand).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.nine_sp_textsize))
                } else {
                    findViewById<TextView>(R.id.txtBrand).text = ""
                    findViewById<TextView>(R.id.txtBrandCount).visibility = View.GONE
                    findViewById<ImageView>(R.id.imgBrandTick).visibility = View.GONE
                    findViewById<TextView>(R.id.txtBrandNote).typeface = typeBold
                    findViewById<TextView>(R.id.txtBrand).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.nine_sp_textsize))
                }
            }

            // Recounted from every group's is_added flags plus the price tick, replacing the
            // per-branch increments; availability is not part of the count.
            filterCount = countSelectedFilters()
            // A "filter" extra set to true also closes the filter panel.
            if (data!!.getBooleanExtra("filter", false)) {
                simpleViewConfig!!.visibility = View.GONE
            }

            val sortpost = sort_post

            // Reset is hidden when no label, price range, sort or stock filter is set, and shown
            // otherwise.
            if (strSizeName.length <= 0 && strColorName.length <= 0 && strCategoryName.length <= 0 && strPrice_range.length <= 0 && sortpost != 0 && sortpost != 1 && sortpost != 2 && !isExcludedChecked && strBrandName.length <= 0 && strDiscountName.length <= 0) {
                findViewById<TextView>(R.id.txtReset).isEnabled = false
                findViewById<TextView>(R.id.txtReset).visibility = View.GONE
                findViewById<TextView>(R.id.txtReset).setTextColor(resources.getColor(R.color.tertiary_color))
            } else {
                findViewById<TextView>(R.id.txtReset).isEnabled = true
                findViewById<TextView>(R.id.txtReset).visibility = View.VISIBLE
                findViewById<TextView>(R.id.txtReset).setTextColor(resources.getColor(R.color.black))
            }

            if (cd!!.isConnectingToInternet) {
                val sortpost = sort_post

                // As in applyFilters, a filter value or a sort makes this a filter search without
                // rule context.
                if (filterCount > 0 || sortpost == 0 || sortpost == 1 || sortpost == 2)
                    isFromFilter = true
                else
                    isFromFilter = false

                if (strSearchedWord != null && strSearchedWord!!.isNotEmpty()) {
                    productListAlgolia(strSort_Order, strSearchedWord!!, false)
                } else
                    productListAlgolia(strSort_Order, "", false)
            }

        }

    }
    /**
     * Closes any earlier dialog so only one is open, then shows a transparent loading dialog that
     * an outside tap cannot close, unless the activity is finishing.
     */
    private fun showProgress() {
        loading?.dismiss()
        if (!isFinishing) {
            loading = Dialog(this, R.style.TranslucentDialog)
            loading!!.setContentView(R.layout.custom_loading_view)
            loading!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            loading!!.show()
            loading!!.setCanceledOnTouchOutside(false)
        }
    }

    private fun dismissProgress() {
        loading?.dismiss()
    }

    /**
     * Adjust session tracking follows the activity's pause and resume.
     */
    override fun onPause() {
        super.onPause()
        Adjust.onPause()
    }

    override fun onStop() {
        super.onStop()
        // Stops video playback when the screen stops.
        mVideoPlayerManager!!.stopAnyPlayback()
    }

    override fun onResume() {
        super.onResume()
        // The user id and wishlist ids are reread on every return, so changes made on other
        // screens show up here.
        strUserId = SharedPreferencesManager.getString(this@ProductListingActivity, "user_id","")
        getWishListIds()
        // updateFav applies a wishlist change made on the detail screen to the row opened last.
        adapter?.updateFav()
        Adjust.onResume()
    }

    /**
     * The toolbar's up arrow closes the screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {

        // Back first closes an open panel and leaves the screen only when no panel is open.
        if (simpleViewConfig!!.visibility == View.VISIBLE) {
            simpleViewConfig!!.visibility = View.GONE
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Adapter for product rows, the banner header and the loading footer. Rows come from
     * productArrList, and setAdapter changes the layout string. Wishlist taps call the activity's
     * adddelWishlist, and item taps open ProductDetailActivity with the activity's strId as
     * cat_id.
     */
    inner class ProductListAdapter(private var mContext: Activity, var productArrList: ArrayList<Product>?, private var layout: String?, private val strFrom: String, private val typeMedium: Typeface, private var typeSemibold: Typeface, private var typeNormal: Typeface, private val relData: RelativeLayout) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        internal lateinit var appController: AppController
        private lateinit var globalClass: Global

        private var screenWidth: Int = 0
        private var fullWidth: Double = 0.0
        private var density: Double = 0.0
        /**
         * View types: 0 is a product row, 1 the loading footer and 2 a header (banner or
         * custom-option row). The grid's span lookup gives them 1, 2 and 2 spans.
         */
        var VIEW_TYPE_ITEM = 0
        var VIEW_TYPE_FOOTER = 1
        var VIEW_TYPE_HEADER = 2
        /**
         * Position of the row opened last; updateFav flips its wishlist flag.
         */
        internal var fav_post = 0
        /**
         * True while the last row is the loading placeholder.
         */
        private var isLoadingAdded = false
        private var amazingPrice: Double = 0.toDouble()
        var colorFinalPrice: Int = 0
        var colorRegularPrice: Int = 0
        var colrAmazingPrice: Int = 0
        private lateinit var helper: Helper
        private lateinit var layoutInflater: LayoutInflater
        private var strUserId = ""

        val isEmpty: Boolean
            get() {
                val count = itemCount
                return count == 0
            }

        /**
         * Both init blocks run in declaration order, and the second one sets screenWidth again to
         * half the display width and creates a new helper. On a 1080 px wide display density is
         * 3.375 here and screenWidth ends at 540.
         */
        init {
            helper = Helper(this.mContext as Context)
            globalClass = Global(this.mContext as Context)
            this.appController = this.mContext.getApplicationContext() as AppController
            layoutInflater = LayoutInflater.from(this.mContext as Context)
            val displayMetrics = mContext.resources.displayMetrics
            strUserId = SharedPreferencesManager.getString(mContext, "user_id", "")
            this.screenWidth = displayMetrics.widthPixels
            this.fullWidth = displayMetrics.widthPixels.toDouble()
            this.density = displayMetrics.widthPixels / 320.0
            // Prices at or below this value are drawn in the amazing-price color.
            this.amazingPrice = AppController.getInstance().amazingPrice
            this.colorFinalPrice = mContext.resources.getColor(R.color.brown_text_color)
            this.colorRegularPrice = mContext.resources.getColor(R.color.regular_price)
            this.colrAmazingPrice = mContext.resources.getColor(R.color.final_price)
        }

        fun changeLayout(type: String) {
            this.layout = type
        }

        /**
         * Rows are inflated by view type, and any other type throws.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val viewHolder: RecyclerView.ViewHolder?

            when {
                viewType == VIEW_TYPE_ITEM -> {
                    val view = layoutInflater.inflate(R.layout.fetured_item, parent, false)
                    viewHolder = ItemHolder(view)
                }
                viewType == VIEW_TYPE_FOOTER -> {
                    val v = inflater.inflate(R.layout.footer_item, parent, false)
                    viewHolder = LoadingViewHolder(v)
                }
                viewType == VIEW_TYPE_HEADER -> {
                    val hview = inflater.inflate(R.layout.header_item, parent, false)
                    viewHolder = HeaderViewHolder(hview)
                }
                else -> throw NullPointerException()
            }
            return viewHolder
        }

        init {
            appController = mContext.application as AppController
            screenWidth = appController.displayMetrics.widthPixels / 2
            helper = Helper(mContext)
        }

        /**
         * Opens the product detail. From API 21 on, the image is shared with the detail screen
         * through the "imageproduct" transition name.
         */
        private fun openProductDetail(
            position: Int,
            bm: ProductData.Data.Product,
            userViewHolder: ItemHolder
        ) {
            fav_post = position
            val intent = Intent(mContext, ProductDetailActivity::class.java)
            intent.putExtra("id", bm.entity_id)
            intent.putExtra("cat_id", strId)
            intent.putExtra("name", bm.name)
            intent.putExtra("image", bm.image_url)
            intent.putExtra("size_guide", strSizeGuide)
            if (Build.VERSION.SDK_INT >= 21) {
                userViewHolder.imgProduct.transitionName = "imageproduct"
                val compat = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    this@ProductListingActivity,
                    userViewHolder.imgProduct,
                    "imageproduct"
                )
                mContext.startActivity(intent, compat.toBundle())
            } else {
                mContext.startActivity(intent)
            }
        }

        /**
         * Logged-in users see the heart toggle at once, before the server answers, and the row's
         * flag changes with it; the request's answer then rebuilds the local wishlist table.
         */
        private fun toggleWishList(bm: ProductData.Data.Product, userViewHolder: ItemHolder) {
            strWishFinalPrice = bm.final_price
            strWishProductID = bm.entity_id
            if (AppController.instance.isLoggedIn()) {
                if (bm.is_wishList) {
                    // Deletion needs the wishlist item id, which is looked up in the local table
                    // by entity id.
                    strWishItemID = helper.getItemIdFromWishList(bm.entity_id)
                    adddelWishlist("Delete")
                    userViewHolder.togWishList.isChecked = false
                    bm.is_wishList = false
                    notifyDataSetChanged()
                } else {
                    Global.itemAddedWishlistInsider(bm.name, bm.entity_id, "", bm.final_price)
                    adddelWishlist("Add")
                    userViewHolder.togWishList.isChecked = true
                    bm.is_wishList = true
                    notifyDataSetChanged()
                }
            } else {
                // Guests are sent to log in before using the wish list
                userViewHolder.togWishList.isChecked = false
                val intent = Intent(mContext, LoginActivity::class.java)
                mContext.startActivity(intent)
            }
        }

        private fun onProductRowClick(position: Int) {
            fav_post = position
            val intent = Intent(mContext, ProductDetailActivity::class.java)
            intent.putExtra("id", productArrList!![position].entity_id)
            intent.putExtra("cat_id", strId)
            intent.putExtra("name", productArrList!![position].name)
            intent.putExtra("size_guide", strSizeGuide)
            mContext.startActivity(intent)
        }

        private fun onProductInfoClick(position: Int) {
            fav_post = position
            val intent = Intent(mContext, ProductDetailActivity::class.java)
            intent.putExtra("id", productArrList!![position].entity_id)
            intent.putExtra("cat_id", strId)
            intent.putExtra("name", productArrList!![position].name)
            intent.putExtra("size_guide", strSizeGuide)
            mContext.startActivity(intent)
        }

        /**
         * Position 0 is the banner header when has_banner is "1", and the last row is the footer
         * while a loading placeholder is added. A product with has_custom_options gets the header
         * layout, and every other row is a product row; an exception falls back to the product
         * type.
         */
        override fun getItemViewType(position: Int): Int {
            var VIEW_TYPE = this.VIEW_TYPE_ITEM
            try {
                var isBanner = false
                homeModel?.let {
                    if (it.has_banner != null) {
                        if (it.has_banner.equals("1") && position == 0
                        ) {
                            isBanner = true
                        }
                    }
                }
                if (!(isBanner || position == productArrList!!.size - 1 && isLoadingAdded)) {
                    if (productArrList!![position].has_custom_options) {
                        VIEW_TYPE = VIEW_TYPE_HEADER
                    }
                } else {
                    VIEW_TYPE = if (isBanner) VIEW_TYPE_HEADER else VIEW_TYPE_FOOTER
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return VIEW_TYPE
        }

        fun getView(position: Int): ProductData.Data.Product {
            return productArrList!![position]
        }

        override fun getItemCount(): Int {
            return productArrList?.size ?: 0
        }

        /**
         * When AppController flags a favourite change, the row at fav_post has its wishlist flag
         * flipped and the flag is cleared. The list is redrawn either way.
         */
        fun updateFav() {
            if (appController.is_favourite) {
                if (productArrList!![fav_post].is_wishList) {
                    productArrList!![fav_post].is_wishList = false
                } else {
                    productArrList!![fav_post].is_wishList = true
                }
                appController.is_favourite = false
            }

            notifyDataSetChanged()
        }

        private fun add(mc: ProductData.Data.Product) {
            productArrList!!.add(mc)
            notifyItemInserted(
                productArrList!!.size - 1
            )
        }

        /**
         * Iterates over a copy, so passing the adapter's own list does not change it while it is
         * being walked.
         */
        fun addAll(mcList: ArrayList<ProductData.Data.Product>) {
            (
                    ArrayList(mcList)
                    )
                .forEach {
                    add(it)
                }
        }

        fun updateList(list: ArrayList<ProductData.Data.Product>) {
            this.productArrList = list
            notifyDataSetChanged()
        }

        private fun remove(city: ProductData.Data.Product) {
            val position = productArrList!!.indexOf(city)
            if (position > -1) {
                productArrList!!.removeAt(position)
                notifyItemRemoved(position)
            }
        }

        /**
         * Clears the footer flag, then removes rows from the front one at a time until none are
         * left.
         */
        fun clear() {
            isLoadingAdded = false
            while (itemCount > 0) {
                remove(getItem(0))
            }
        }

        /**
         * Appends an empty placeholder product as the last row; getItemViewType shows it as the
         * footer while isLoadingAdded is true.
         */
        fun addLoadingFooter() {
            isLoadingAdded = true
            val strCities = ArrayList<String>()
            add(
                ProductData.Data.Product(
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    false,
                    "",
                    null,
                    0,
                    "0",
                    strCities,
                    false,
                    "no",
                    "",
                    "0px",
                    "0px",
                    ""
                )
            )
        }

        /**
         * Removes the last row, which is the footer placeholder when one was added.
         */
        fun removeLoadingFooter() {
            isLoadingAdded = false
            val position = productArrList!!.size - 1
            val item = getItem(position)
            if (item != null) {
                productArrList!!.removeAt(position)
                notifyItemRemoved(position)
            }
        }

        private fun getItem(position: Int): ProductData.Data.Product {
            return productArrList!![position]
        }

        /**
         * Holder for the banner row; its width is set to screenWidth.
         */
        inner class HeaderViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            val myVideo: VideoPlayerView
            val camolineBanner: CamomileSpinner
            val imgBanner: ImageView

            init {
                camolineBanner = v.findViewById(R.id.camolineBanner)
                imgBanner = v.findViewById(R.id.imgBanner)
                myVideo = v.findViewById(R.id.player)
                val param = itemView.layoutParams as RecyclerView.LayoutParams
                param.width = Math.round(screenWidth.toFloat())
            }
        }

        inner class LoadingViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            val progressBar: ProgressBar

            init {
                // The footer row is screenWidth wide, with a 20dp right margin.
                val space = mContext.resources.getDimension(R.dimen.ten_dp).toInt()
                progressBar = itemView.findViewById(R.id.loading)
                val param = itemView.layoutParams as RecyclerView.LayoutParams
                param.width = Math.round(screenWidth.toFloat())
                param.rightMargin = space + space
            }
        }

        inner class ItemHolder
        internal constructor(v: View) : RecyclerView.ViewHolder(v) {
            val imgProduct: ImageView = v.findViewById(R.id.imgProduct)
            val txtProductName: TextView = v.findViewById(R.id.txtProductName)
            val txtSold: TextView = v.findViewById(R.id.txtSold)
            val txtProductPrice: TextView = v.findViewById(R.id.txtProductPrice)
            val txtRegularPrice: TextView = v.findViewById(R.id.txtRegularPrice)
            val relMain: RelativeLayout = v.findViewById(R.id.linMainLayout)
            val relImage: RelativeLayout = v.findViewById(R.id.relImage)
            val rltMain: RelativeLayout = v.findViewById(R.id.rltmain)
            val relText: RelativeLayout = v.findViewById(R.id.relText)
            val txtDiscounts: TextView = v.findViewById(R.id.txtDiscounts)
            val txtDiscountPrice: TextView = v.findViewById(R.id.txtDiscountPrice)
            internal val togWishList: ToggleButton = v.findViewById(R.id.togWishList)
            val relSold: RelativeLayout = v.findViewById(R.id.relSold)
            val txtSale: TextView = v.findViewById(R.id.txtSale)
            val imgSale: ImageView = v.findViewById(R.id.imgSale)
            val txtBrandName: TextView = v.findViewById(R.id.txtBrandName)
            val rcyColorSwatch: RecyclerView = v.findViewById(R.id.rcyColorSwatch)
        }

        /**
         * Binds a product row with name, brand and formatted price; when the regular price is
         * above the final one it also shows the regular price and the discount percentage. Regular
         * 20 and final 15 give 100 − 75 = 25, shown as "(25%)". Header rows load the banner or
         * pattern image.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val product = productArrList!![position]
            when (holder) {
                is ItemHolder -> {
                    holder.txtProductName.text = product.name
                    holder.txtProductName.typeface = typeNormal
                    holder.txtBrandName.text = product.brand ?: ""
                    holder.txtProductPrice.text = appController.getPriceFormatted(product.final_price)
                    holder.txtProductPrice.typeface = typeSemibold
                    // Prices that do not parse count as 0.
                    val regular = product.regular_price.toDoubleOrNull() ?: 0.0
                    val final = product.final_price.toDoubleOrNull() ?: 0.0
                    val discounted = regular > final
                    holder.txtRegularPrice.visibility = if (discounted) View.VISIBLE else View.GONE
                    holder.txtDiscounts.visibility = if (discounted) View.VISIBLE else View.GONE
                    holder.txtRegularPrice.text = appController.getPriceFormatted(product.regular_price)
                    if (discounted) holder.txtDiscounts.text = "(" + Math.round(100 - final / regular * 100) + "%)"
                    holder.txtProductPrice.setTextColor(if (final <= amazingPrice) colrAmazingPrice else colorFinalPrice)
                    // The sold-out strip is shown for every product whose is_saleable is not "1".
                    holder.relSold.visibility = if (product.is_saleable == "1") View.GONE else View.VISIBLE
                    // The sale label shows when show_sale_badge is "Yes" in any letter case.
                    holder.txtSale.visibility = if (product.show_sale_badge.equals("Yes", true)) View.VISIBLE else View.GONE
                    Global.loadImagesUsingCoil(mContext, product.image_url, holder.imgProduct)
                    holder.rcyColorSwatch.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
                    holder.rcyColorSwatch.adapter = ColorSwatchAdapter(mContext, product.arrListColors ?: ArrayList())
                    // The old checked-change listener is removed before the checked state is set,
                    // so a recycled row's listener does not fire for this product.
                    holder.togWishList.setOnCheckedChangeListener(null)
                    holder.togWishList.isChecked = product.is_wishList
                    holder.togWishList.setOnClickListener { toggleWishList(product, holder) }
                    // Image, row and name taps all open the detail screen; only the image tap
                    // passes the image and a shared-element transition.
                    holder.imgProduct.setOnClickListener { openProductDetail(position, product, holder) }
                    holder.itemView.setOnClickListener { onProductRowClick(position) }
                    holder.txtProductName.setOnClickListener { onProductInfoClick(position) }
                }
                is HeaderViewHolder -> {
                    holder.camolineBanner.visibility = View.GONE
                    Global.loadImagesUsingCoil(mContext, product.image_url, holder.imgBanner)
                }
            }
        }
    }
    /**
     * Shows at most four color swatches per product, loading one image per URL.
     */
    class ColorSwatchAdapter(var context: Context, var arrListColors : ArrayList<String>) : RecyclerView.Adapter<ColorSwatchAdapter.ColorHolder>() {

        class ColorHolder (itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.lv_item_color, parent, false)
            return ColorHolder(view)
        }

        override fun getItemCount(): Int {
            // Limit to maximum 4 colors
            var count = 0
            // More than three colors give 4 rows, so a product with five colors shows the first
            // four.
            if(arrListColors.size >3 ){
                count = 4
            } else {
                count =  arrListColors.size
            }
            return count
        }

        /**
         * Loads the swatch URL into the row's circle image.
         */
        override fun onBindViewHolder(holder: ColorHolder, position: Int) {
            Global.loadImagesUsingCoil(context, arrListColors[position], holder.itemView.findViewById<CircleImageView>(R.id.imgColor))
        }
    }
    inner class H1(v: View) : RecyclerView.ViewHolder(v) {
        var tvSearchPro: TextView = v.findViewById(R.id.tvSearchPro)
        var tvAddPro: TextView = v.findViewById(R.id.tvAddPro)
        var relSearchView: RelativeLayout = v.findViewById(R.id.relSearchView)
    }

    /**
     * Holder for a total line, which keeps a reference to its txtTotal text view.
     */
    internal inner class TotalHolder(view: View) : RecyclerView.ViewHolder(view) {
        var txtSubtotalText: TextView? = null

        init {
            txtSubtotalText = view.findViewById<View>(R.id.txtTotal) as TextView
        }
    }
}
