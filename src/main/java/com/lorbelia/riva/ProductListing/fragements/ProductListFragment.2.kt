package com.lorbelia.riva.ProductListing.fragements

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.algolia.search.saas.AlgoliaException
import com.algolia.search.saas.Client
import com.algolia.search.saas.CompletionHandler
import com.algolia.search.saas.Index
import com.algolia.search.saas.Query
import com.lorbelia.riva.HOME.Model.CollectionListItemModel
import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.ProductDetail.ProductDetailData
import com.lorbelia.riva.ProductListing.ProductData
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.ConnectionDetector
import com.lorbelia.riva.Util.Global
import com.faltenreich.skeletonlayout.SkeletonLayout
import com.faltenreich.skeletonlayout.applySkeleton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import io.reactivex.disposables.CompositeDisposable
import org.json.JSONObject
import java.util.ArrayList
import java.util.TreeMap
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Shows a product listing for a collection or category. It can also group pattern products fetched
 * from Algolia by pattern number.
 */
class ProductListFragment : Fragment() {
    private var mActivity: HomeActivity? = null
    private var layoutManagerGlobal: GridLayoutManager? = null
    var layoutManager: GridLayoutManager? = null
    private var globalClass: Global? = null
    private var isFromPush = false
    private var banner_height = 0
    private var rcyDummy: RecyclerView? = null
    private var txtResults: TextView? = null
    private var txtSort: TextView? = null
    private var txtFilter: TextView? = null
    private var lnrLevel0: LinearLayout? = null
    private var lnrLevel1: LinearLayout? = null
    private var lnrLevel2: LinearLayout? = null
    private var lnrLevel3: LinearLayout? = null
    private var txtContinue: TextView? = null
    private var cd: ConnectionDetector? = null
    private var lnMain: RelativeLayout? = null
    private var rcyProductListing: RecyclerView? = null
    private var relCategories: RelativeLayout? = null
    private var relRecycler: RelativeLayout? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var floating_action_button: FloatingActionButton? = null
    private var txtNoResult: TextView? = null
    private var imgEmptyProduct: ImageView? = null
    private var txtNote: TextView? = null
    private var relNoResult: LinearLayout? = null
    private var relFooter: RelativeLayout? = null

    private var lnrSkeleton: LinearLayout? = null
    private var lnrToolbar: LinearLayout? = null
    private var imgListView: ImageView? = null
    private var imgGridView: ImageView? = null

    private var scrollCat: HorizontalScrollView? = null

    private var index: Index? = null
    private var query: Query? = null
    private var relData: RelativeLayout? = null
    private var client: Client? = null
    private var strId = ""
    private var arrLisFilterCat: ArrayList<ProductData.Data.FilterData.FilterAttribute> = ArrayList()
    private var strPath = ""
    private var strLevel = ""
    private var has_banner: String? = null
    private var header = ""
    private var intent: Bundle? = null
    private var strBanner: String? = null
    private var homeModel: CollectionListItemModel? = null
    private var model: ProductDetailData? = null
    private var mCompositeDisposable: CompositeDisposable? = null
    private var mapPattern: TreeMap<Int, ArrayList<ProductData.Data.Product>>? = null
    private var skeletonCategories: SkeletonLayout? = null

    companion object {
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"

        @JvmStatic
        fun newInstance(param1: String, param2: String): ProductListFragment {
            val fragment = ProductListFragment()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            args.putString(ARG_PARAM2, param2)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Binds views, reads the listing source from the bundle, sets up skeletons and the search
     * query, and starts the category fetch when online.
     */
    private fun init(view: View) {
        // mActivity must already be set, since this and the grid setup dereference it with !!.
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
        // The data area stays hidden until content is loaded.
        relData?.visibility = View.GONE
        // Two products per row.
        layoutManagerGlobal = GridLayoutManager(mActivity!!, 2)
        rcyProductListing?.layoutManager = layoutManagerGlobal
        relCategories?.visibility = View.VISIBLE
        // Top padding for the product list
        val bannerHeight = activity?.resources?.getDimension(R.dimen.forty_dp)?.toInt()!!
        rcyProductListing?.setPadding(0, bannerHeight, 0, 0)
        val gridLayoutManager = GridLayoutManager(mActivity!!, 2)
        rcyDummy?.layoutManager = gridLayoutManager
        // Four placeholder product cells show while data loads. Shimmer is off, and the corners
        // are square.
        val skeleton = rcyDummy?.applySkeleton(R.layout.lv_skeleton_product, 4)
        skeleton?.maskColor = activity?.resources?.getColor(R.color.shimmer_color)!!
        skeleton?.maskCornerRadius = 0f
        skeleton?.showShimmer = false
        skeleton?.showSkeleton()
        skeletonCategories?.showSkeleton()
        globalClass = Global(mActivity!!)
        // The Algolia client is built from the live app id and key string resources.
        client = Client(activity?.resources?.getString(R.string.algolia_app_id_Live).toString(), activity?.resources?.getString(R.string.algolia_api_key_Live).toString())

        try {
            // A serialized CollectionListItemModel takes priority. Without one, only the "id" and
            // "name" entries are read.
            if (intent?.getSerializable("model") != null) {
                homeModel = intent?.getSerializable("model") as CollectionListItemModel
                header = homeModel?.title.toString()
                // type_id takes priority over category_id as the listing id.
                if (!homeModel!!.type_id.isNullOrEmpty()) {
                    strId = homeModel!!.type_id!!
                } else {
                    if (homeModel?.category_id != null) strId = homeModel!!.category_id.toString()
                }

                // Pattern products are fetched and grouped only when has_pattern is exactly 1.
                if (homeModel != null && homeModel!!.has_pattern != null) if (homeModel?.has_pattern == 1) {

                    mapPattern = TreeMap()
                    var currentStoreCode =
                        AppController.getInstance().storeCode
                    // An id of "0" counts the same as no id. In that case the store code comes
                    // from whether strPath contains Arabic.
                    if (strId.isNullOrEmpty() || strId == "0") {
                        currentStoreCode =
                            if (isTextContainsArabic(strPath)) AppController.getInstance().storeCodeAr
                            else AppController.getInstance().storeCodeEng
                    }

                    // The index name is built from the store code. For example, store code "en"
                    // gives "magento_en_products".
                    val index = client!!.getIndex("magento_" + currentStoreCode + "_products")
                    for (patternsProduct in homeModel?.pattern!!) {
                        var videoUrl: String? = ""
                        // A video URL is kept only for media type "V"; other types pass an empty
                        // string.
                        if (patternsProduct.media_type == "V") videoUrl =
                            patternsProduct.media_file.toString()
                        // This list is passed into the product built below while it is still
                        // empty. The fetch callbacks append to it later, so the product's
                        // associated items arrive after it is put into mapPattern.
                        val associateProductList = java.util.ArrayList<ProductData.Data.Product>();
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
                                // Closing the executor does not drop the task already queued. By
                                // default a scheduled pool still runs delayed tasks after
                                // shutdown, so the parse still happens and the pool's threads end
                                // after it.
                                executor.schedule(task, 10, TimeUnit.MILLISECONDS)
                                executor.shutdown()
                            };
                        index.getObjectAsync(
                            patternsProduct.product_id.toString(),
                            completionHandler
                        )
                        // The product is built only when image, name, height and
                        // show_container_grid are all present. If it stays null, the casts below
                        // throw, and the outer catch ends model parsing at that pattern.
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
                                null,
                                patternsProduct.media_type,
                                videoUrl
                            )

                        // Group the products by pattern number, missing numbers count as 0
                        if (mapPattern?.containsKey(patternsProduct.pattern_number ?: 0) == true) {
                            // TreeMap keeps keys ascending, so patterns numbered 3, 1, 2 are read
                            // back as 1, 2, 3. Products sharing a number keep their input order
                            // inside the list.
                            val arr = mapPattern?.get(patternsProduct.pattern_number ?: 0)
                            arr?.add(product as ProductData.Data.Product)
                            mapPattern?.put(
                                patternsProduct.pattern_number ?: 0,
                                arr as ArrayList<ProductData.Data.Product>
                            )
                        } else {
                            val arr = java.util.ArrayList<ProductData.Data.Product>()
                            arr.add(product as ProductData.Data.Product)
                            mapPattern?.put(
                                patternsProduct.pattern_number ?: 0,
                                arr
                            )
                        }
                    }
                }
                strPath = homeModel?.path.toString()
                strLevel = homeModel?.lvl.toString()
                strBanner = homeModel?.banner.toString()
                has_banner = homeModel?.has_banner.toString()

                // Defaults to 0 when the bundle has no banner_height.
                banner_height = intent?.getInt("banner_height", 0)!!
                // Falls back to the model's name when the title is null or empty.
                if (homeModel?.title.isNullOrEmpty()) header =
                    homeModel?.name.toString()
                if (strPath.isNullOrEmpty() && !homeModel?.category_path.isNullOrEmpty()) strPath = homeModel?.category_path.toString()
                if (strLevel.isNullOrEmpty() && !homeModel?.category_level.isNullOrEmpty()) strLevel =
                    homeModel?.category_level.toString()
                // The first banner in the list overrides the single banner fields. It is also
                // written back into homeModel, so later readers of the model see has_banner "1".
                if (homeModel?.banners != null && (homeModel?.banners?.size
                        ?: 0) > 0
                ) {
                    has_banner = "1"
                    strBanner = homeModel?.banners!![0].toString()
                    homeModel?.banner = strBanner as String
                    homeModel?.has_banner = "1"
                }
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
        // Only the presence of the key matters; its value is never read.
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
        // "*" asks Algolia to return counts for every facet.
        query!!.setFacets("*")
        swipeRefreshLayout?.setProgressViewOffset(false, 0, 300)
        // The refresh indicator is cleared only while a connection is reported.
        swipeRefreshLayout?.setOnRefreshListener {
            if (cd!!.isConnectingToInternet)
                swipeRefreshLayout?.isRefreshing = false
        }


        // Categories are requested only when online; otherwise a no-internet snackbar is shown on
        // lnMain.
        if (cd!!.isConnectingToInternet) {
            getAllCategories()
        } else Global.showSnackbar(
            lnMain!!,
            activity?.resources?.getString(R.string.noInternet).toString()
        )
        txtContinue?.setOnClickListener { }
        txtSort?.setOnClickListener { }
        // A view holds a single click listener, so this one replaces the empty listener set just
        // above.
        txtContinue?.setOnClickListener {
            txtContinue?.visibility = View.GONE
            // A span count of 1 means list mode. The grid and list icons are reset to their
            // default look when the note is dismissed.
            if (layoutManager?.spanCount == 1) {
                imgGridView?.setImageResource(R.drawable.icon_grid)
                imgListView?.setImageResource(R.drawable.icon_menu_open)
            }
        }
        floating_action_button?.visibility = View.GONE
        floating_action_button?.setOnClickListener { rcyProductListing?.smoothScrollToPosition(0) }
        // The layout manager is captured once here, so the scroll listener keeps this instance
        // even if layoutManager is reassigned later.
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

}
