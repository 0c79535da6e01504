package com.lorbelia.riva.Wishlist

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lorbelia.riva.HOME.SearchActivity
import com.lorbelia.riva.ProductDetail.ProductDetailData
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.ConnectionDetector
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.Helper
import com.lorbelia.riva.Util.RequestInterface
import com.lorbelia.riva.Util.SharedPreferencesManager
import com.lorbelia.riva.ViewPagerIndicator.InstaDotView
import com.lorbelia.riva.Wishlist.Model.ItemOffsetDecoration
import com.lorbelia.riva.Wishlist.Model.OnWishlistClickListener
import com.lorbelia.riva.loadingdialog.LoadingView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.github.demono.AutoScrollViewPager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class WishlistActivity : BaseActivity(), OnWishlistClickListener {

    private var mToolbar: Toolbar? = null

    var lnrMain: LinearLayout? = null
    private var viewPagerIndicator: InstaDotView? = null
    private var pager: AutoScrollViewPager? = null
    private var screenWidth: Int = 0
    private var screenHeight: Int = 0
    var myApp: AppController? = null

    var layoutManager: GridLayoutManager? = null
    var itemDecoration : ItemOffsetDecoration? = null

    private var loadingView: LoadingView? = null
    private var isFromRefresh: Boolean? = false

    // Internet Detector
    private var cd: ConnectionDetector? = null

    private var mCompositeDisposable: CompositeDisposable? = null

    private var globalClass: Global? = null
    private var helper: Helper? = null

    private var boolView: Boolean = false
    private var boolSwiped: Boolean = false

    var strUrl = ""
    var strItemId = ""

    // Typeface
    private var typeMedium: Typeface? = null
    private var typeNormal: Typeface? = null
    private var typeSemiBold: Typeface? = null

    private var arrList : ArrayList<ProductDetailData>? = null
    private var arrListType: ArrayList<String>? = null
    private var arrListValues: ArrayList<String>? = null

    var model: ProductDetailData? = null
    var modelReset: ProductDetailData? = null
    private var strConfigTypeReusable = ""
    private var strConfigProdId = ""
    private var strProductName = ""
    private var strProductId = ""
    private var strPrice = ""
    private var intRmngQty = 1
    private var strProductReusable = ""
    private var colorPosition = -1
    private var sizePosition = -1
    private var boolSingleItem = true
    private var strAttributeId = ""
    private var strOptionId = ""
    private var globalPost: Int? = 0
    private var strParentId = ""

    // Wishlist
    private var adapter: WishListAdapter? = null
    private var strUserId: String = ""
    private var listPosition: Int = 0

    private var pressTime: Long = 0

    // Loading
    private var relLoading: RelativeLayout? = null
    private var loading: Dialog? = null

    // Views
    private var btmSheetProduct: BottomSheetDialog? = null
    private var btmSheetConfig: BottomSheetDialog? = null
    private var txtRegularPrice: TextView? = null
    private var txtFinalPrice: TextView? = null
    private var txtDiscountPrice: TextView? = null
    private var txtSoldOut: TextView? = null
    private var txtCart: TextView? = null
    private var linCustomOpt: LinearLayout? = null
    private var progressBar: ProgressBar? = null
    private var progressBarStatic: ProgressBar? = null
    private var txtOverlay: TextView? = null

    private var arrListSingleValue: ArrayList<String>? = null
    private var strConfigType = ""
    private var strConfigImage = ""
    private var arrLstArrConfigBool: ArrayList<ArrayList<Boolean>>? = null
    private var arrLstArrLayoutConfig : ArrayList<ArrayList<LinearLayout>>? = null
    private var arrLstArrTextConfig : ArrayList<ArrayList<TextView>>? = null
    private var arrLstArrTypeConfig : ArrayList<ArrayList<String>>? = null
    private var txtAddToCart: TextView? = null
    private var shakeAnim: Animation? = null
    private var arrListOptionsGlobal: ArrayList<ProductDetailData.ConfigurableOption>? = null
    private var arrListResetOption: ArrayList<ProductDetailData.ConfigurableOption>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wishlist)

        // The disposable is created before init(), so loads started from the refresh listener have
        // a container to join.
        mCompositeDisposable = CompositeDisposable()
        cd = ConnectionDetector(this)
        initToolbar()
        init()
        setOnclick()
        setTypeface()

        // These two events are sent every time the activity is created, including after
        // recreation.
        Global.wishlistVisitedInsider()
        Global.wishlistVisitedCriteoEvent(this@WishlistActivity)
    }

    /**
     * Method to initialize the toolbar
     */
    private fun initToolbar() {
        mToolbar = findViewById(R.id.toolbar_actionbar)
        setSupportActionBar(mToolbar)
        // supportActionBar is only non-null after setSupportActionBar, so this order must be kept.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        val upArrow: Drawable

        // Up button arrow follows the language direction
        if (AppController.getInstance().isLangArebic()) {
            upArrow = resources.getDrawable(R.drawable.ic_arrow_right)
        } else {
            upArrow = resources.getDrawable(R.drawable.ic_arrow_left)
        }

        // SRC_ATOP tints the arrow black while keeping its shape.
        upArrow.setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
        upArrow.setVisible(true, true)
        supportActionBar!!.setHomeAsUpIndicator(upArrow)
        // This switch is static, so it applies to the whole app process, not just this activity.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        val txtHead = findViewById<TextView>(R.id.txtHead)
        txtHead.text = resources.getString(R.string.wishlist)

        val imgSearch = findViewById<ImageView>(R.id.imgSearch)
        imgSearch.visibility = View.VISIBLE
    }

    /**
     * Method to initialize the variables
     */
    private fun init() {
        // The cast assumes the application class is AppController. setTypeface reads fonts from
        // myApp, so init must run before it.
        myApp = getApplicationContext() as AppController
        globalClass = Global(this)

        // Typeface
        val txtHead = findViewById<TextView>(R.id.txtHead)

        txtHead.typeface = AppController.getInstance().boldFont

        // strUserId is empty when no "user_id" is stored. The request is still sent with an empty
        // path segment.
        strUserId = SharedPreferencesManager.getString(this@WishlistActivity, "user_id", "")

        // Swipe to refresh
        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        // isFromRefresh is set first so loadWishList skips the full-screen LoadingView while the
        // swipe spinner is in use.
        swipeRefreshLayout.setOnRefreshListener {
            isFromRefresh = true
            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = true

            (findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)).postDelayed({
                findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false

                // Check for internet connection
                if (cd!!.isConnectingToInternet()) {
                    loadWishList()
                } else {
                    Global.showSnackbar(findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout), resources.getString(R.string.plz_chk_internet))
                }
            }, 1000)
        }
    }

    /**
     * Method to set on click listeners
     */
    private fun setOnclick() {
        val imgSearch = findViewById<ImageView>(R.id.imgSearch)
        imgSearch.setOnClickListener { startActivity(Intent(this@WishlistActivity, SearchActivity::class.java))  }

        val txtContinue = findViewById<TextView>(R.id.txtContinue)
        txtContinue.setOnClickListener {
            finish()
        }
    }

    /**
     * Method to set all the typefaces required
     */
    private fun setTypeface() {
        typeMedium = myApp!!.boldFont
        typeNormal = myApp!!.normalFont
        typeSemiBold = myApp!!.semiBold

        val txtEmpty = findViewById<TextView>(R.id.txtEmpty)
        txtEmpty.typeface = typeMedium

        val txtWishlistNote = findViewById<TextView>(R.id.txtWishlistNote)
        txtWishlistNote.typeface = typeNormal

        val txtContinue = findViewById<TextView>(R.id.txtContinue)
        txtContinue.typeface = typeSemiBold
    }

    /**
     * Method to load the wishlist
     */
    private fun loadWishList() {
        // Show the loader unless the list is being refreshed by swipe
        if (!isFromRefresh!!) {
            // Animation
            loadingView = LoadingView.Builder(this@WishlistActivity, (false))
                    .setProgressColorResource(R.color.black)
                    .setBackgroundColorRes(R.color.bg_color)
                    .setProgressStyle(LoadingView.ProgressStyle.CYCLIC)
                    .setCustomMargins(0, 0, 0, 0)
                    .attachTo(this@WishlistActivity)

            loadingView!!.show()
        }

        val requestInterface = RequestInterface.create()

        // Add wishlist API to composite disposable
        if (mCompositeDisposable != null) {
            // The request runs on the io scheduler and its result or error is handled on the main
            // thread. Adding it to mCompositeDisposable lets it be disposed together with other
            // subscriptions. The URL path is customer/wishlist/<user id>/<store code>, followed by
            // Global.MAGENTO_TOKEN.
            mCompositeDisposable!!.add(requestInterface.getWishist(globalClass?.DOMAIN + "customer/wishlist/" + strUserId + "/" + AppController.getInstance().storeCode + Global.MAGENTO_TOKEN)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ homeList -> handleResponse(homeList) }, { error -> handleError(error) }))
        }
    }

    /**
     * Method to show the product in a bottom sheet
     */
    private fun showProduct(timeModel: Item, showBack: Boolean) {
        // boolView blocks a second product sheet while this one is marked as open. boolSwiped and
        // boolView are both set before any view work.
        if (!boolView) {
            boolSwiped = true
            boolView = true

            val inflater = layoutInflater
            val view = inflater.inflate(R.layout.dialog_product, null)
            btmSheetProduct = BottomSheetDialog(this@WishlistActivity)
            btmSheetProduct!!.setContentView(view)

            btmSheetProduct!!.setCanceledOnTouchOutside((true))
            btmSheetProduct!!.setCancelable(true)

            // Set the parent with transparent background
            (view.parent as View).setBackgroundColor(Color.TRANSPARENT)
            val behavior = BottomSheetBehavior.from((view.parent) as View)
            // Setting the peek height to the full screen height makes the sheet open at full
            // height instead of half-collapsed.
            behavior.peekHeight = screenHeight

            // pressTime records the time this sheet was opened.
            pressTime = System.currentTimeMillis()

            val relProduct = view.findViewById<RelativeLayout>(R.id.relProduct)
            relProduct.visibility = View.VISIBLE

            val imgCommon = view.findViewById<ImageView>(R.id.imgCommon)
            txtFinalPrice = view.findViewById<TextView>(R.id.txtFinalPrice)
            txtRegularPrice = view.findViewById<TextView>(R.id.txtRegularPrice)
            txtDiscountPrice = view.findViewById<TextView>(R.id.txtDiscountPrice)
            val txtHead = view.findViewById<TextView>(R.id.txtHead)
            val imgBack = view.findViewById<ImageView>(R.id.imgBack)
            val imgClose = view.findViewById<ImageView>(R.id.imgClose)
            val txtDetails = view.findViewById<TextView>(R.id.txtDetails)
            // The image is half the screen width plus 130 px, and 1.4 times as tall. For example,
            // on a 1080 px screen, width = 670 and height = (670 * 1.4).toInt() = 938.
            val width = screenWidth / 2 + 130
            val height = (width !!* 1.4).toInt()

            // INVISIBLE, not GONE, keeps the back button's space so the header layout does not
            // shift.
            if (showBack) {
                imgBack.visibility = View.VISIBLE
            } else{
                imgBack.visibility = View.INVISIBLE
            }

            txtSoldOut = view.findViewById<TextView>(R.id.txtSoldOut)
            txtCart = view.findViewById<TextView>(R.id.txtCart)

            pager = view.findViewById<AutoScrollViewPager>(R.id.pager)
            viewPagerIndicator = view.findViewById<InstaDotView>(R.id.view_pager_indicator)
            relLoading = view.findViewById<RelativeLayout>(R.id.relLoading)

            // The loading area is 120 px taller than the pager. With the example above it is 1080
            // x 1058.
            val relParam = RelativeLayout.LayoutParams(screenWidth, height + 120)
            relLoading!!.layoutParams = relParam

            val params = RelativeLayout.LayoutParams(screenWidth, height)
            params.addRule(RelativeLayout.CENTER_HORIZONTAL)
            pager!!.layoutParams = params

            val params1 = RelativeLayout.LayoutParams(width, height)
            params1.addRule(RelativeLayout.CENTER_HORIZONTAL)
            imgCommon.layoutParams = params1

            // strProductId and strParentId both start as the wishlisted item's entity_id.
            strProductId = timeModel.entity_id.toString()

            strParentId = timeModel.entity_id.toString()
            loadProductDetail(timeModel.entity_id.toString())

            // showConfig is expected to build btmSheetConfig. The txtCart click below dereferences
            // it with !!.
            showConfig(timeModel)

            txtHead.text = timeModel.name
            txtHead.isAllCaps = true
            // The strike-through flag is OR-ed in so the other paint flags on txtRegularPrice are
            // kept.
            txtRegularPrice!!.paintFlags = txtRegularPrice!!.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            txtHead.typeface = AppController.getInstance().semiBold
            txtRegularPrice!!.typeface = AppController.getInstance().semiBold
            txtDiscountPrice!!.typeface = AppController.getInstance().semiBold
            txtFinalPrice!!.typeface = AppController.getInstance().semiBold
            txtCart!!.typeface = AppController.getInstance().buttonFont
            txtDetails.typeface = AppController.getInstance().buttonFont
            txtSoldOut!!.typeface = AppController.getInstance().buttonFont

            Glide.with(this@WishlistActivity)
                    .load(if (timeModel.image_url != null && timeModel.image_url != "") "http:" + timeModel.image_url else Global.strNoImage)
                    .override(width, height)
                    .listener(object : RequestListener<Drawable> {
                        // Returning false lets Glide handle the failure itself instead of treating
                        // it as consumed here.
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                            return false
                        }

                        // Returning false lets Glide put the drawable into imgCommon as usual.
                        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            return false
                        }
                    })
                    .into(imgCommon)

            txtCart!!.setOnClickListener {
                // This throws if btmSheetConfig was never created by showConfig.
                btmSheetConfig!!.show()
            }

            imgCommon.setOnClickListener { }

            imgBack.setOnClickListener {
                // This dismisses only the product sheet. btmSheetConfig is left as it is.
                btmSheetProduct!!.dismiss()
            }
        }
    }

}
