package com.lorbelia.riva.ProductListing

import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.View
import android.view.animation.AnimationUtils
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.algolia.search.saas.Client
import com.algolia.search.saas.Query
import com.lorbelia.riva.HOME.Model.CollectionListItemModel
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.ConnectionDetector
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.SimpleViewAnimator
import com.faltenreich.skeletonlayout.applySkeleton
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.activity_product_listing.*

class ProductListingActivity : BaseActivity() {
    //Data
    var strSearchedWord: String? = null
    private var mCompositeDisposable: CompositeDisposable? = null
    private var arrProducts: ArrayList<ProductData.Data.Datum> = ArrayList()
    var strSort_Order = ""
    var strPrice_Order = ""

    //Variables
    private var mToolbar: Toolbar? = null
    private var strId: String? = null
    private var cd: ConnectionDetector? = null
    private lateinit var globalClass: Global
    private var arrLisFilterCat = ArrayList<ProductData.Data.FilterData.FilterAttribute>()
    private var layoutManagerGlobal: GridLayoutManager? = null
    private var simpleViewConfig: SimpleViewAnimator? = null
    private var txtFilterCount: TextView? = null

    //ALGOLIA
    lateinit private var client: Client
    private var query: Query? = null

    private var isSaleChecked = false
    private var homeModel: CollectionListItemModel? = null
    private var strPath: String? = null
    private var strLevel: String? = null
    private var strBanner: String? = null
    private var has_banner: String? = null
    private var isFromPush: Boolean = false
    private var banner_height = 0
    private var isFromRefresh = false
    private var toolbar_height = 0

    private fun init() {
        mToolbar = findViewById(R.id.toolbar_actionbar)
        cd = ConnectionDetector(this@ProductListingActivity)
        this.setSupportActionBar(mToolbar)
        this.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        // In Arabic (right-to-left) the back arrow points right.
        val upArrow: Drawable = if (AppController.getInstance().isLangArebic())
            resources.getDrawable(R.drawable.ic_arrow_right)
        else
            resources.getDrawable(R.drawable.ic_arrow_left)

        // SRC_ATOP tints the arrow black whatever its source color.
        upArrow.setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
        upArrow.setVisible(true, true)
        supportActionBar!!.setHomeAsUpIndicator(upArrow)

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        txtSave.text = resources.getString(R.string.filter)
        txtSave.visibility = View.GONE
        relCartImage.visibility = View.GONE
        imgFilter.visibility = View.VISIBLE
        relData.visibility = View.GONE


        layoutManagerGlobal = GridLayoutManager(this, 2)
        rcyProductListing.layoutManager = layoutManagerGlobal

        relCategories.visibility = View.VISIBLE

        // A view's height is 0 until it has been laid out, so this padding only clears the toolbar
        // if init runs after the first layout pass; otherwise the list starts with no top offset.
        val mtoolbar_height = lnrToolbar.height
        rcyProductListing.setPadding(0, mtoolbar_height, 0, 0)

        val layoutManagerGrid = GridLayoutManager(this, 2)

        rcyDummy.layoutManager = layoutManagerGrid

        // Four placeholder rows of the product skeleton fill the dummy grid while data loads;
        // shimmer is off, so the mask is static.
        val skeleton = rcyDummy.applySkeleton(R.layout.lv_skeleton_product, 4)
        skeleton.maskColor = resources.getColor(R.color.shimmer_color)
        skeleton.maskCornerRadius = 0f
        skeleton.showShimmer = false
        skeleton.showSkeleton()

        skeletonCategories.showSkeleton()
        globalClass = Global(this@ProductListingActivity)

        // A "model" extra takes precedence; the "id" and "name" extras are read only when it is
        // absent.
        if (intent.hasExtra("model")) {
            homeModel = intent.getSerializableExtra("model") as CollectionListItemModel

            txtHead.text = homeModel!!.title
            // A non-empty type_id wins over category_id. If both are missing, strId stays null.
            if (!homeModel!!.type_id.isNullOrEmpty()) {
                strId = homeModel!!.type_id!!
            } else {
                if (homeModel!!.category_id != null)
                    strId = homeModel!!.category_id.toString()
            }
            // Kotlin's toString() on a null receiver returns the text "null". These four fields
            // are therefore never null after this block, and the empty checks below fall back only
            // when the model holds an empty string.
            strPath = homeModel?.path.toString()
            strLevel = homeModel?.lvl.toString()
            strBanner = homeModel?.banner.toString()
            has_banner = homeModel?.has_banner.toString()
            banner_height = intent.getIntExtra("banner_height", 0)

            if (homeModel?.title.isNullOrEmpty()) {
                if (!homeModel?.name.isNullOrEmpty()) {
                    txtHead.text = homeModel?.name
                }
            }

            if (strPath.isNullOrEmpty()) {
                if (!homeModel?.category_path.isNullOrEmpty())
                    strPath = homeModel?.category_path.toString()
            }

            if (strLevel.isNullOrEmpty()) {
                if (!homeModel?.category_level.isNullOrEmpty())
                    strLevel = homeModel?.category_level.toString()
            }

            // The first entry of banners overrides banner and has_banner. It is also written back
            // into homeModel, so later readers of the model see the same banner.
            if (homeModel?.banners != null && (homeModel?.banners?.size ?: 0) > 0) {
                has_banner = "1"
                strBanner = homeModel?.banners?.get(0).toString()
                homeModel?.banner = strBanner!!
                homeModel?.has_banner = "1"
            }
            // Seeds the filter list with the category this screen was opened for, so the filter
            // badge starts at 1 whenever a model is passed.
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
            if (intent.hasExtra("id")) {
                // getStringExtra can return null, and toString() then stores the text "null"
                // rather than null.
                strId = intent.getStringExtra("id").toString()
            }
            txtHead.text = intent.getStringExtra("name")
        }
        // Only the presence of the extra matters; its value is ignored.
        if (intent.hasExtra("isFromPush")) {
            isFromPush = true
        }

        // Holds the subscriptions made by this screen so they can be disposed together.
        mCompositeDisposable = CompositeDisposable()
        // Same timing rule as the padding above: toolbar_height is 0 if lnrToolbar has not been
        // measured yet.
        toolbar_height = lnrToolbar!!.height
        simpleViewConfig = findViewById(R.id.SimpleView)
        val animShow = AnimationUtils.loadAnimation(this, R.anim.filter_show)
        val animHide = AnimationUtils.loadAnimation(this, R.anim.filter_hide)
        simpleViewConfig!!.setInAnimation(animShow)
        simpleViewConfig!!.setOutAnimation(animHide)

        scrollCat.isHorizontalScrollBarEnabled = false

        setTypeface()
        txtResults.visibility = View.GONE
        txtResultsFound.visibility = View.GONE
        txtSort.visibility = View.GONE
        txtFilter.visibility = View.VISIBLE
        setSizes()
        client =
            Client(resources.getString(R.string.algolia_app_id_Live), resources.getString(R.string.algolia_api_key_Live))  //Live

        query = Query() // Live
        // "*" asks Algolia to return every facet with the results.
        query!!.setFacets("*")

        // Pull-to-refresh starts disabled, so this listener fires only after the layout is enabled
        // elsewhere.
        swipe_refresh_layout.setEnabled(false)
        swipe_refresh_layout!!.setOnRefreshListener {
            isFromRefresh = true
            swipe_refresh_layout.isRefreshing = true
            // Keeps the spinner up for 1000 ms, then hides it before the request starts, so the
            // reload itself shows no refresh indicator.
            swipe_refresh_layout.postDelayed({
                swipe_refresh_layout.isRefreshing = false
                if (cd!!.isConnectingToInternet()) {
                    // A null or empty search word is sent as "", so the query is never passed
                    // null.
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
        // Categories are requested once at start-up; with no connection only a snackbar is shown,
        // and there is no retry here.
        if (cd!!.isConnectingToInternet()) {
            getAllCategories()
        } else {
            Global.showSnackbar(
                this@ProductListingActivity.lnMain,
                resources.getString(R.string.noInternet)
            )
        }

        lnrHigh.setOnClickListener { highToLow() }
        txtPriceHigh.setOnClickListener { highToLow() }
        radHigh.setOnClickListener { highToLow() }
        txtPriceLow.setOnClickListener { lowToHigh() }
        radLow.setOnClickListener { lowToHigh() }
        lnrLow.setOnClickListener { lowToHigh() }
        linGrid.setOnClickListener {
            // Each toggle builds a new layout manager and adapter over the same arrProducts list.
            // The boolean selects grid (true) or list (false), and strSort_Order records the mode.
            layoutManagerGlobal = GridLayoutManager(this@ProductListingActivity, 2)
            rcyProductListing!!.layoutManager = layoutManagerGlobal
            strSort_Order = "GRID"
            rcyProductListing!!.adapter = ProductListingAdapter(arrProducts, true)
            imgGrid.setImageResource(R.drawable.ic_grid_thumbnail_select)
            imgList.setImageResource(R.drawable.ic_list_gray)

        }

        linList.setOnClickListener {
            layoutManagerGlobal = GridLayoutManager(this@ProductListingActivity, 1)
            rcyProductListing!!.layoutManager = layoutManagerGlobal
            strSort_Order = "LIST"
            rcyProductListing!!.adapter = ProductListingAdapter(arrProducts, false)
            imgGrid.setImageResource(R.drawable.ic_grid_thumbnail_gray)
            imgList.setImageResource(R.drawable.ic_list_select)

        }

        imgFilter.setOnClickListener {
            simpleViewConfig!!.setVisibleWithAnimation(rlytFilters, true)

            txtFilterCount = rlytFilters.findViewById(R.id.txtFilterCount)

            if (arrLisFilterCat != null) {
                // The badge counts entries in arrLisFilterCat, not the selections held in
                // globalClass. At zero, the text is cleared and the badge hidden.
                txtFilterCount!!.text = arrLisFilterCat.size.toString()
                if (arrLisFilterCat.size != 0) {
                    txtFilterCount!!.visibility = View.VISIBLE
                } else {
                    txtFilterCount!!.text = ""
                    txtFilterCount!!.visibility = View.GONE
                }
            }
        }


        txtContinue.setOnClickListener {
            simpleViewConfig!!.setVisibleWithAnimation(rlytSort, true)
            relHeader.visibility = View.VISIBLE
        }


        txtSort.setOnClickListener { }

        relHeader!!.setOnClickListener { }

        imgCloseFilter.setOnClickListener { simpleViewConfig!!.setVisibleWithAnimation(rlytFilters, true) }
        btnApplyFilter.setOnClickListener { simpleViewConfig!!.setVisibleWithAnimation(rlytFilters, true) }
        // Reset clears both the shared filter state in globalClass and the local category filter,
        // then reloads with only the current sort order and search word.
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
            arrLisFilterCat.clear()
            // strSearchedWord must be non-null here, or the !! throws before the reload.
            productListAlgolia(strSort_Order!!, strSearchedWord!!, false)

        }

        // Each filter tab shows its own panel and hides the other six. The first view passed to
        // setCardView marks the selected tab, and opening a tab clears that tab's stored filter
        // value in globalClass.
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
        }

        // The switch only records its state here; nothing is reloaded on change.
        switchSale.setOnCheckedChangeListener { view, isChecked ->
            isSaleChecked = isChecked
        }
        floating_action_button.visibility = View.GONE

        // Scrolls the product list back to the top
        floating_action_button.setOnClickListener {
            // GridLayoutManager extends LinearLayoutManager, so the cast holds for both grid and
            // list modes. The list jumps to the top only when the first visible item is past
            // position 5.
            if (rcyProductListing!!.adapter is ProductListingAdapter) {
                val lm = rcyProductListing!!.layoutManager as LinearLayoutManager
                if (lm.findFirstVisibleItemPosition() > 5) {
                    rcyProductListing!!.scrollToPosition(0)
                }
            }
        }


    }
}
