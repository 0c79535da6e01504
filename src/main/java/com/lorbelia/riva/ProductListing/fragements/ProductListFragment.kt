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
import com.lorbelia.riva.ProductListing.ProductData.Data
import com.lorbelia.riva.ProductListing.model.AssociateProductModel
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.ConnectionDetector
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.manager.PlayerItemChangeListener
import com.lorbelia.riva.Util.manager.SingleVideoPlayerManager
import com.lorbelia.riva.loadingdialog.LoadingView
import com.faltenreich.skeletonlayout.SkeletonLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.reactivex.disposables.CompositeDisposable
import java.util.TreeMap
import org.json.JSONObject

class ProductListFragment : Fragment()
{
    private var toolbar_height: Int = 0
    private var banner_height: Int = 0
    private var mActivity: HomeActivity? = null
    /**
     * Pages are counted from 1; currentPage starts here, and totalPages stays 0 until it is
     * assigned.
     */
    private val PAGE_START = 1
    internal var totalPages: Int = 0
    private var isLoading = false
    internal var isLastPage = false
    internal var currentPage = PAGE_START
    /**
     * Nullable, so readers have to handle null as well as true and false; it starts as false.
     */
    private var isList: Boolean? = false
    private lateinit var globalClass: Global
    private var model: ProductDetailData? = null
    private var strId = ""
    private var strProductId = ""
    private var arrListfeatureData: ArrayList<Data.Product> = ArrayList()
    private var intent: Bundle? = null
    internal var strSearchedWord = ""
    private var is_from_search: Boolean = false
    private var param1: String? = null
    private var param2: String? = null
    private var sort_post = 3
    private var scrollPost: Int = 0
    private var loading: Dialog? = null
    private var loadingView: LoadingView? = null
    private var strProductName = ""
    private var strUserId = ""
    private var strWishProductID = ""
    private var strWishItemID = ""
    private var strWishFinalPrice = ""
    private var strSizeGuide = "http://size-guide.example/Default.aspx"
    private var lastItemCount: Int = 0
    /*FILTER DATA*/
    private var arrListColor: ArrayList<Data.FilterData.FilterAttribute> =
            ArrayList()
    private var arrListSize: ArrayList<Data.FilterData.FilterAttribute> =
            ArrayList()
    private var arrListCategory: ArrayList<Data.FilterData.FilterAttribute> =
            ArrayList()
    private var arrListDiscount: ArrayList<Data.FilterData.FilterAttribute> =
            ArrayList()
    private var arrListBrand: ArrayList<Data.FilterData.FilterAttribute> =
            ArrayList()
    private  var boolLevel0 : Boolean = false
    private  var boolLevel1 : Boolean = false
    private  var boolLevel2 : Boolean = false
    private  var boolLevel3 : Boolean = false

    /**
     * lateinit, so it must be assigned before the first read, or that read throws.
     */
    private lateinit var arrListWishList: ArrayList<String>
    /**
     * The seven codes are all distinct and spaced 1000 apart; keep them distinct if any one is
     * changed.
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
    private var strSortBy = ""
    private var strSort_Order = ""
    private var strPrice_range = ""
    private var isSaleChecked = false
    private var isExcludedChecked = false
    private var first_time_filter: Boolean = true
    private var is_from_first_time: Boolean = true
    private var cd: ConnectionDetector? = null
    /**
     * Price bounds stay 0.0 until they are set, so a zero here means not yet known.
     */
    private var minPrice: Double = 0.toDouble()
    private var maxPrice: Double = 0.toDouble()
    private var originalMaxPrice: Double = 0.toDouble()
    /*LEVEL*/
    private var arrListAllCategory: ArrayList<Data.FilterData.FilterAttribute> =
            ArrayList()
    private var arrListMainCategory: ArrayList<Data.FilterData.FilterAttribute> =
            ArrayList()
    private var arrLisFilterCat: ArrayList<Data.FilterData.FilterAttribute> =
            ArrayList()
    private var strPath = ""
    private var strLevel: String = ""
    /**
     * The flag is held as a string, with "0" as the starting value, not as a Boolean.
     */
    private var has_banner: String = "0"
    private var strBanner: String = ""
    private var imgEmptyProduct: ImageView? = null
    private var isFragmentVisible: Boolean = false
    private var isFragmentVisibleNew: Boolean = false

    private var first_time_categoy: Boolean = true
    private var strFilteLevel: String = ""
    private var lnMain: RelativeLayout? = null
    private var skeletonCategories : SkeletonLayout? = null
    /**
     * Starts as an empty JSON object rather than null, so it can be read before any facets arrive.
     */
    private var jobjFacets = JSONObject()
    private var client: Client? = null
    private var index: Index? = null
    private var query: Query? = null
    /**
     * adapter and arrayListProducts are lateinit; touching either before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter: ProductListAdapter
    private lateinit var arrayListProducts: ArrayList<Data.Product>
    private var strRuleContext = ""
    internal var lnrSkeleton : LinearLayout? = null
    /**
     * -1 means no item has been recorded yet, the same value RecyclerView uses for NO_POSITION.
     */
    internal var firstCompletelyVisibleItem = -1
    /**
     * These pixel sizes stay 0 until assigned, so any layout done before then gets no spacing.
     */
    private  var tenDp : Int = 0
    private  var fifteenDp : Int = 0
    private  var fiveDp : Int = 0
    private  var twentyDp : Int = 0
    private var header = ""
    private var isFromPush = false
    private lateinit var homeModel: CollectionListItemModel
    private var isFromFilter = false
    private var layoutType: String = "grid"
    private var rcyDummy: RecyclerView? = null
    private var numberOfResult = ""
    /**
     * Initial capacity 0; the list only allocates room once items are added.
     */
    private var arrayAssociateProductList = ArrayList<AssociateProductModel>(0)
    private var arrUsedPattern: ArrayList<Int> = ArrayList()
    /**
     * Kept sorted by key, so iteration visits patterns in ascending Int order. Reading it before
     * assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var mapPattern: TreeMap<Int, ArrayList<Data.Product>>
    private var imgListView: ImageView? = null
    private var imgGridView: ImageView? = null

    /**
     * Held separately from layoutManager; either one may be null until its own setter is called.
     */
    private var layoutManagerGlobal : GridLayoutManager?= null

    /*Product List*/
    private var rcyProductListing: RecyclerView? = null
    internal var floating_action_button: FloatingActionButton? = null
    private var layoutManager: GridLayoutManager? = null
    private var pattern_index = 0
    private var isFromRefresh : Boolean = false

    private var mCompositeDisposable: CompositeDisposable? = null

    /**
     * The change callback is empty, so a switch of the playing item triggers nothing in this
     * fragment.
     */
    private val mVideoPlayerManager = SingleVideoPlayerManager(object : PlayerItemChangeListener {

        override fun onPlayerItemChanged(metaData: Any?) {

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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Hard cast: the hosting activity must be a HomeActivity, or this throws
        // ClassCastException as soon as the fragment is created.
        mActivity = activity as HomeActivity
        if (arguments != null) {
            // Keys must match the ones written by newInstance; either value is null when that
            // argument was not supplied.
            param1 = arguments!!.getString("param1")
            param2 = arguments!!.getString("param2")
        }
        // Keeps a reference to the arguments Bundle itself, which is null when the fragment was
        // created without arguments.
        intent = arguments

    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View?
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching it here as well would make that later add fail.
        return inflater.inflate(R.layout.fragment_product_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {

        super.onViewCreated(view, savedInstanceState)
        // Looked up before init and setEmptyPage run, so both can already reach the recycler
        // through rcyProductListing.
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

        @JvmStatic
        fun newInstance(param1: String, param2: String): ProductListFragment
        {
            // The same keys are read back in onCreate; renaming one side alone leaves param1 or
            // param2 null.
            val fragment = ProductListFragment()
            val args = Bundle()
            args.putString("param1", param1)
            args.putString("param2", param2)
            fragment.arguments = args
            return fragment
        }
    }

}
