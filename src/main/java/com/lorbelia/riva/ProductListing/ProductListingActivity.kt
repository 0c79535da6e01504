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

class ProductListingActivity : BaseActivity() {

    private var strId = ""
    private var strProductId = ""
    internal var strSearchedWord = ""
    private var sort_post = 3

    private var arrListfeatureData : ArrayList<ProductData.Data.Product> = ArrayList()
    /**
     * -1 matches RecyclerView.NO_POSITION, meaning no fully visible item has been recorded yet.
     */
    internal var firstCompletelyVisibleItem = -1

    var scrollPost = 0
    private var boolLevel0 = false
    private var boolLevel1 = false
    private var boolLevel2 = false
    private var boolLevel3 = false

    var filterCount = 0
    internal var isLastPage = false
    private var isLoading: Boolean = false

    internal var totalPages: Int = 0
    private val PAGE_START = 1
    /**
     * Pages count from 1, so the first request uses page 1 rather than 0.
     */
    internal var currentPage = PAGE_START
    private var adapter: ProductListAdapter? = null

    private var isSaleChecked = false
    private var isExcludedChecked = false

    var layoutManager: GridLayoutManager? = null


    var model: ProductDetailData? = null

    private var index: Index? = null
    private var client: Client? = null
    private var query: Query? = null
    private var isFromRefresh = false
    private var isFromPush = false

    private var pattern_index = 0

    private var txtSizeSelect = 0f
    private var txtSizeUnSelect = 0f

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

    private var simpleViewConfig: SimpleViewAnimator? = null
    private var valueSelected = false

    private var globalClass: Global? = null

    private var isList : Boolean? = true
    var strUserId = ""
    private var strWishProductID = ""
    private var strWishItemID = ""
    private var strWishFinalPrice = ""

    private var strProductName = ""
    private var strSizeGuide = "http://size-guide.example/Default.aspx"

    private var mCompositeDisposable: CompositeDisposable? = null
    var activeAdapter = 0

    private var maxPrice = 0.0
    private var minPrice = 0.0
    private var arrListSize : ArrayList<ProductData.Data.FilterData.FilterAttribute> = ArrayList()
    private var arrListColor : ArrayList<ProductData.Data.FilterData.FilterAttribute> = ArrayList()
    private var arrListCategory : ArrayList<ProductData.Data.FilterData.FilterAttribute> = ArrayList()
    private var arrListDiscount : ArrayList<ProductData.Data.FilterData.FilterAttribute> = ArrayList()
    private var arrListBrand : ArrayList<ProductData.Data.FilterData.FilterAttribute> = ArrayList()
    /**
     * This one starts as null, unlike the other lists, so it has to be created before anything is
     * added to it.
     */
    private var arrListWishList : ArrayList<String>? = null


    /**
     * Each filter type has its own code, a thousand apart from the next; no two share a value.
     */
    private var resultCodeColor = 1000
    private var resultCodeSize = 2000
    private var resultCodePrice = 3000
    private var resultCodeCategory = 4000
    private var resultCodeAvailability = 5000
    private var resultCodeDiscount = 6000
    private var resultCodeBrand = 7000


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
    private var isFromFilter = false
    private var strSortBy = ""
    private var strSort_Order = ""
    private var strPrice_range = ""

    private var first_time_filter = true
    private var is_from_first_time = true

    private var arrListAllCategory : ArrayList<ProductData.Data.FilterData.FilterAttribute> = ArrayList()
    private var arrListMainCategory : ArrayList<ProductData.Data.FilterData.FilterAttribute> = ArrayList()
    private var arrLisFilterCat : ArrayList<ProductData.Data.FilterData.FilterAttribute> = ArrayList()
    private var has_banner = "0"
    private var strBanner = ""
    private var first_time_categoy = true
    private var homeModel: CollectionListItemModel? = null
    private var strFilteLevel = ""
    /**
     * Starts as an empty object rather than null, so it can be read before any facets arrive.
     */
    private var jobjFacets : JSONObject = JSONObject()

    private var is_from_search = false
    var strRuleContext = ""
    private var strPath = ""
    private var strLevel = ""

    /**
     * Built once with the activity and kept for its whole life.
     */
    private val mVideoPlayerManager = SingleVideoPlayerManager(ProductListingVideoPlayerListener())


    var layoutManagerGlobal: GridLayoutManager? = null

    private var mToolbar: Toolbar? = null

    private var loadingView: LoadingView? = null
    private var loading: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be inflated before setEmptyPage and init run, because the synthetic view
        // properties they use resolve against this content view and would be null before it.
        setContentView(R.layout.activity_product_listing)
        setEmptyPage()
        init()

    }

    /**
     * Fills the empty-result views from Global.empty_product. Each of icon, title and subtitle is
     * shown only when it is non-null and non-empty; otherwise its view is hidden, so no blank
     * placeholder is left on screen.
     */
    private fun setEmptyPage() {

        val emptyProduct = Global.empty_product

        // When no empty-product config exists, the three views keep whatever visibility and
        // content the layout gives them.
        if (emptyProduct != null) {
            if (emptyProduct.icon.isNullOrEmpty()) {
                imgEmptyProduct.visibility = View.GONE
            } else {
                Global.loadImagesUsingCoil(
                    this@ProductListingActivity,
                    emptyProduct.icon, imgEmptyProduct)
                // The view is made visible straight after the load call, so it takes up its space
                // even while Coil is still fetching the image.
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

}
