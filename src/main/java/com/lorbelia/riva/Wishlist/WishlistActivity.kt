/*
 * Shows the signed-in user's wishlist in a two-column grid and lets the user delete entries or
 * move them to the bag. The list is fetched with RxJava on the io scheduler, and handleResponse
 * rebuilds both the grid and the local wishlist rows from the result. Tapping move-to-bag opens a
 * product sheet and a configuration sheet, then requests the product detail. That response fills
 * the image pager and prices and builds option rows of colour swatches and size chips. Each row's
 * selection state lives in four parallel nested lists indexed [row][value]. Every option pick runs
 * asyncConfig, whose result picks the child product id, re-enables later rows and decides whether
 * the add button or the shaking overlay shows. Adding goes to the server for signed-in users and
 * to the local cart through Global for guests.
 */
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
import com.lorbelia.riva.Wishlist.Model.MoveToCartRequest
import android.view.animation.AnimationUtils
import androidx.viewpager.widget.ViewPager
import com.lorbelia.riva.HOME.Model.ProductDetail
import com.google.gson.Gson
import org.json.JSONArray
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import com.bumptech.glide.request.target.ImageViewTarget
import java.util.ArrayList
import android.content.DialogInterface
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.lorbelia.riva.MyCart.CartActivity
import com.google.android.material.snackbar.Snackbar
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.BranchEvent
import io.branch.referral.util.ContentMetadata
import android.graphics.Canvas
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.view.MenuItem
import com.lorbelia.riva.Util.NetworkUtil
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import android.os.AsyncTask
import org.apache.http.client.methods.HttpPost
import org.apache.http.entity.StringEntity
import org.apache.http.impl.client.DefaultHttpClient
import org.json.JSONException
import org.json.JSONObject
import android.content.Context
import android.os.Parcelable
import androidx.viewpager.widget.PagerAdapter
import com.lorbelia.riva.ProductDetail.ProductDetailActivity
import com.lorbelia.riva.Util.ProportionalImageView
import com.gmail.samehadar.iosdialog.CamomileSpinner

/**
 * Implements OnWishlistClickListener so the adapter, built with this activity as its listener, can
 * route a move-to-bag tap back through OnWishlistClicked into moveToCart.
 */
class WishlistActivity : BaseActivity(), OnWishlistClickListener {
    private var mToolbar: Toolbar? = null

    var lnrMain: LinearLayout? = null
    var viewPagerIndicator: InstaDotView? = null

    /**
     * Assigned in showProduct and then read by onProductDetailLoaded, setConfig and
     * ImagePagerAdapter, so showProduct must run before any product detail response arrives.
     */
    var pager: AutoScrollViewPager? = null
    private var screenWidth: Int = 0
    private var screenHeight: Int = 0
    var myApp: AppController? = null

    var layoutManager: GridLayoutManager? = null
    var itemDecoration : ItemOffsetDecoration? = null

    private var loadingView: LoadingView? = null
    /**
     * True during a swipe refresh or after a delete. While true, loadWishList skips the
     * full-screen LoadingView and handleResponse keeps the current item decoration instead of
     * replacing it. handleResponse sets it back to false at its end.
     */
    private var isFromRefresh: Boolean? = false

    // Internet Detector
    private var cd: ConnectionDetector? = null

    /**
     * Holds every Rx request of the screen. loadProductDetail clears it, which disposes any
     * request still pending, such as a wishlist load. deleteFromWishList swaps in a fresh
     * instance, so later adds go to the new one.
     */
    private var mCompositeDisposable: CompositeDisposable? = null

    private var globalClass: Global? = null
    private var helper: Helper? = null

    /**
     * Stops showProduct from opening a second product sheet while one is in use. Only the
     * configuration sheet's dismiss listener sets it back to false; dismissing the product sheet
     * alone leaves it true.
     */
    private var boolView: Boolean = false
    private var boolSwiped: Boolean = false

    var strUrl = ""
    /**
     * Set from the wishlist item's item_id when the user confirms a delete, and passed on to
     * deleteFromWishList as the item to remove.
     */
    var strItemId = ""

    // Typeface
    private var typeMedium: Typeface? = null
    private var typeNormal: Typeface? = null
    private var typeSemiBold: Typeface? = null

    /**
     * After a product detail load it holds the parsed model at index 0. updateConfigOpts reads
     * that entry's configurable_option to map option ids from the server to row indices.
     */
    private var arrList : ArrayList<ProductDetailData>? = null
    /**
     * Option type names, one per option row, in the same order as arrListValues. The add handler
     * pairs the two lists by index.
     */
    private var arrListType: ArrayList<String>? = null
    /**
     * The chosen value per option row. It starts as the type name and is overwritten as values are
     * picked. With types [Color, Size] and values [Red, M], the add handler builds dbOptions
     * "Color : Red,Size : M,".
     */
    private var arrListValues: ArrayList<String>? = null

    /**
     * Built from the latest product detail response. The add handler changes its entity_id,
     * remaining_quantity and image_url in place before adding it to the cart.
     */
    private var model: ProductDetailData? = null
    fun getModel(): ProductDetailData? = model
    /**
     * Points at the same object as model, not a copy, so later edits to model also show here.
     */
    var modelReset: ProductDetailData? = null
    /**
     * A snapshot of strConfigType taken just before setConfig runs. asyncConfig restores
     * strConfigType from it once a combination resolves or fails.
     */
    private var strConfigTypeReusable = ""
    /**
     * The child product id returned by the configurable options request. It stays empty until a
     * full combination resolves. For configurable products it replaces entity_id and strProductId
     * when adding to the bag.
     */
    private var strConfigProdId = ""
    private var strProductName = ""
    private var strProductId = ""
    private var strPrice = ""
    /**
     * Remaining quantity of the resolved child product. It falls back to 1 when the response lacks
     * it, and it is copied onto the model for guest cart inserts.
     */
    private var intRmngQty = 1
    private var strProductReusable = ""
    /**
     * Index of the chosen value in the colour and size rows, or -1 for none. A tap on the already
     * chosen index is ignored. Choosing a new colour resets sizePosition to -1.
     */
    private var colorPosition = -1
    private var sizePosition = -1
    /**
     * True when every option row has at most one value. setConfig recomputes it: rows [Color: Red]
     * and [Size: M, L] give false, because Size has two values.
     */
    private var boolSingleItem = true
    /**
     * Comma-terminated lists of attribute ids and option ids for the selected values, built by
     * setAttributeOptions. The trailing comma is passed through removeLastCharacter before the ids
     * are sent or split.
     */
    private var strAttributeId: String? = ""
    private var strOptionId: String? = ""

    /**
     * Row index of the most recent selection. asyncConfig reads it to decide which later rows
     * resetChildViewsToDisable greys out.
     */
    private var globalPost: Int? = 0
    /**
     * Entity id of the wishlist item being moved. It is sent as the parent id in
     * MoveToCartRequest, passed to the guest cart insert, and opened by a tap on a pager image.
     */
    private var strParentId = ""

    // Wishlist
    private var adapter: WishListAdapter? = null
    private var strUserId: String = ""
    /**
     * Adjusted on refresh and on delete. removeItem passes it to notifyItemRemoved.
     */
    private var listPosition: Int = 0

    private var pressTime: Long = 0

    // Loading
    private var relLoading: RelativeLayout? = null
    /**
     * Each showProgress call creates a new Dialog here, so dismissProgress closes only the latest
     * one.
     */
    private var loading: Dialog? = null

    // Views
    private var btmSheetProduct: BottomSheetDialog? = null
    /**
     * The configuration sheet. It is created anew by showConfig, dismissed after an add, on
     * sold-out or error responses, and by handleResponse and handleWishlistError.
     */
    private var btmSheetConfig: BottomSheetDialog? = null
    private var txtRegularPrice: TextView? = null
    private var txtFinalPrice: TextView? = null
    private var txtDiscountPrice: TextView? = null
    private var txtSoldOut: TextView? = null
    private var txtCart: TextView? = null
    private var linCustomOpt: LinearLayout? = null
    private var progressBar: ProgressBar? = null
    /**
     * Lives inside the configuration sheet; setConfig hides it as soon as options are built.
     */
    private var progressBarStatic: ProgressBar? = null
    private var txtOverlay: TextView? = null

    /**
     * Collects every attribute value of every option row, in order, during onProductDetailLoaded.
     */
    private var arrListSingleValue: ArrayList<String>? = null
    /**
     * Comma-separated names of option types still to be chosen, such as "Color, Size". Each pick
     * removes its type's name, and picking the row marked last empties it.
     */
    private var strConfigType: String? = ""
    /**
     * The first gallery image, or the first image of the chosen colour. The guest add path stores
     * it on the model as image_url.
     */
    private var strConfigImage = ""
    /**
     * Four parallel lists indexed [row][value]: selected flag, wrapper layout, text view and type
     * tag ("Color" or "Size"). setConfig fills all four in one pass, so their sizes always match.
     * The selection helpers read and write them by the same pair of indices.
     */
    private var arrLstArrConfigBool: ArrayList<ArrayList<Boolean>>? = null
    private var arrLstArrLayoutConfig : ArrayList<ArrayList<LinearLayout>>? = null
    private var arrLstArrTextConfig : ArrayList<ArrayList<TextView>>? = null
    private var arrLstArrTypeConfig : ArrayList<ArrayList<String>>? = null
    private var txtAddToCart: TextView? = null
    private var shakeAnim: Animation? = null
    /**
     * The option list given to the last setAttributeOptions call. asyncConfig uses it together
     * with globalPost to disable later rows.
     */
    private var arrListOptionsGlobal: ArrayList<ProductDetailData.ConfigurableOption>? = null
    /**
     * The option rows from the product detail response. updateConfigOpts compares its second row
     * with single-value server options to pick a size.
     */
    private var arrListResetOption: ArrayList<ProductDetailData.ConfigurableOption>? = null

    /**
     * The disposable and connection detector are created before init, because the refresh listener
     * registered there uses cd. The list itself is loaded in onResume, not here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wishlist)

        mCompositeDisposable = CompositeDisposable()
        cd = ConnectionDetector(this)
        initToolbar()
        init()
        setOnclick()
        setTypeface()

        // Records the wishlist visit through two Global hooks each time the activity is created.
        Global.wishlistVisitedInsider()
        Global.wishlistVisitedCriteoEvent(this@WishlistActivity)
    }

    /**
     * Method to initialize the toolbar
     */
    private fun initToolbar() {
        mToolbar = findViewById(R.id.toolbar_actionbar)
        setSupportActionBar(mToolbar)
        // The toolbar must be set as the support action bar first, or supportActionBar would be
        // null and these !! calls would throw.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        val upArrow: Drawable

        // Up button arrow follows the language direction
        if (AppController.getInstance().isLangArebic()) {
            upArrow = resources.getDrawable(R.drawable.ic_arrow_right)
        } else {
            upArrow = resources.getDrawable(R.drawable.ic_arrow_left)
        }

        // Tints whichever arrow was chosen black before it becomes the home-as-up indicator.
        upArrow.setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
        upArrow.setVisible(true, true)
        supportActionBar!!.setHomeAsUpIndicator(upArrow)
        // A process-wide AppCompat switch that allows vector drawables to load from resources.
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
        // Casts the application context to AppController, so it holds only when the manifest
        // declares that application class.
        myApp = getApplicationContext() as AppController
        globalClass = Global(this)
        screenWidth = resources.displayMetrics.widthPixels
        screenHeight = resources.displayMetrics.heightPixels

        // Typeface
        val txtHead = findViewById<TextView>(R.id.txtHead)

        txtHead.typeface = AppController.getInstance().boldFont

        // An empty string for guests. It is used as a path segment in the wishlist URL and decides
        // between the server and local cart paths in the add handler.
        strUserId = SharedPreferencesManager.getString(this@WishlistActivity, "user_id", "")

        // Swipe to refresh
        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        swipeRefreshLayout.setOnRefreshListener {
            isFromRefresh = true
            // The spinner is shown at once, then hidden after a 1000 ms delay, just before the
            // reload starts. Because isFromRefresh is already true, the reload shows no
            // LoadingView.
            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = true

            (findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)).postDelayed({
                findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false

                // Check for internet connection
                if (cd!!.isConnectingToInternet()) {
                    // Offline, the reload is skipped and only a snackbar appears, so the grid
                    // keeps its old contents.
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
        // The search icon made visible in initToolbar opens SearchActivity on top of this screen.
        imgSearch.setOnClickListener { startActivity(Intent(this@WishlistActivity, SearchActivity::class.java))  }

        val txtContinue = findViewById<TextView>(R.id.txtContinue)
        // The continue button on the empty-state block just closes this screen.
        txtContinue.setOnClickListener {
            finish()
        }
    }

    /**
     * Method to set all the typefaces required
     */
    private fun setTypeface() {
        // Stored in fields so setTypeface and later code share the fonts that AppController
        // supplies.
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

            // handleResponse or handleError hides this loader; a swipe refresh never creates one.
            loadingView!!.show()
        }

        // A new request interface is created for every load.
        val requestInterface = RequestInterface.create()

        // Add wishlist API to composite disposable
        if (mCompositeDisposable != null) {
            // GETs DOMAIN + "customer/wishlist/" + user id + "/" + store code + MAGENTO_TOKEN. The
            // request runs on the io scheduler and results are observed on the main thread, so
            // handleResponse and handleError can touch views.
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
        // Only one product sheet at a time; a second move-to-bag tap does nothing until the
        // configuration sheet has been dismissed.
        if (!boolView) {
            boolSwiped = true
            boolView = true

            val inflater = layoutInflater
            val view = inflater.inflate(R.layout.dialog_product, null)
            // A fresh sheet and view tree on every call, so the view fields below always point at
            // the newest sheet.
            btmSheetProduct = BottomSheetDialog(this@WishlistActivity)
            btmSheetProduct!!.setContentView(view)

            btmSheetProduct!!.setCanceledOnTouchOutside((true))
            btmSheetProduct!!.setCancelable(true)

            // Set the parent with transparent background
            (view.parent as View).setBackgroundColor(Color.TRANSPARENT)
            // The peek height equals the screen height, so the sheet opens fully expanded rather
            // than half way.
            val behavior = BottomSheetBehavior.from((view.parent) as View)
            behavior.peekHeight = screenHeight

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
            // Image box size in pixels: half the screen width plus 130, and 1.4 times that for
            // height. On a 1080 px wide screen that gives 670 × 938. ImagePagerAdapter uses the
            // same formula so its pages match.
            val width = screenWidth / 2 + 130
            val height = (width !!* 1.4).toInt()

            // The back arrow is hidden but still takes its space when the sheet is opened from
            // moveToCart.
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

            // The loading overlay is 120 px taller than the pager and spans the full width.
            // onProductDetailLoaded hides it once the detail arrives.
            val relParam = RelativeLayout.LayoutParams(screenWidth, height + 120)
            relLoading!!.layoutParams = relParam

            val params = RelativeLayout.LayoutParams(screenWidth, height)
            params.addRule(RelativeLayout.CENTER_HORIZONTAL)
            pager!!.layoutParams = params

            val params1 = RelativeLayout.LayoutParams(width, height)
            params1.addRule(RelativeLayout.CENTER_HORIZONTAL)
            imgCommon.layoutParams = params1

            // strProductId and strParentId both start as the wishlist entity id. For configurable
            // products strProductId is later replaced by the resolved child id just before the
            // add.
            strProductId = timeModel.entity_id.toString()

            strParentId = timeModel.entity_id.toString()
            // The request starts before showConfig, but its result comes back on the main thread
            // only after this method returns, so the configuration views bound in showConfig are
            // ready by then.
            loadProductDetail(timeModel.entity_id.toString())

            // Opens the configuration sheet right away and binds txtAddToCart, txtOverlay,
            // linCustomOpt and the progress bars, which setConfig and asyncConfig need.
            showConfig(timeModel)

            txtHead.text = timeModel.name
            txtHead.isAllCaps = true
            // Sets the strike-through flag on the regular price while keeping its existing paint
            // flags.
            txtRegularPrice!!.paintFlags = txtRegularPrice!!.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            txtHead.typeface = AppController.getInstance().semiBold
            txtRegularPrice!!.typeface = AppController.getInstance().semiBold
            txtDiscountPrice!!.typeface = AppController.getInstance().semiBold
            txtFinalPrice!!.typeface = AppController.getInstance().semiBold
            txtCart!!.typeface = AppController.getInstance().buttonFont
            txtDetails.typeface = AppController.getInstance().buttonFont
            txtSoldOut!!.typeface = AppController.getInstance().buttonFont

            // A non-empty image_url is loaded with "http:" put in front of it; otherwise
            // Global.strNoImage is loaded. The image is sized to the same box as the pager.
            Glide.with(this@WishlistActivity)
                    .load(if (timeModel.image_url != null && timeModel.image_url != "") "http:" + timeModel.image_url else Global.strNoImage)
                    .override(width, height)
                    .listener(object : RequestListener<Drawable> {
                        // Both callbacks return false, so Glide still puts the result or error
                        // into imgCommon itself.
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                            return false
                        }

                        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            return false
                        }
                    })
                    .into(imgCommon)

            // The cart button reopens the configuration sheet after the user has closed it.
            txtCart!!.setOnClickListener {
                btmSheetConfig!!.show()
            }

            // An empty listener makes the image clickable, so taps stop at it instead of reaching
            // the views behind.
            imgCommon.setOnClickListener { }

            // Dismisses only the product sheet; boolView stays true until the configuration sheet
            // is dismissed.
            imgBack.setOnClickListener {
                btmSheetProduct!!.dismiss()
            }
        }
    }

    /**
     * Reached from the adapter through OnWishlistClicked. It opens the product sheet without the
     * back arrow.
     */
    private fun moveToCart(timeModel: Item) {
        strParentId = timeModel.entity_id.toString()
        showProduct(timeModel, false)
    }

    /**
     * Server add for signed-in users. The success response goes to handleResponse, which closes
     * the sheet and rebuilds the grid from the returned list. A failure only closes the sheet and
     * the progress dialog.
     */
    private fun addToCart(timeModel: Item) {
        showProgress()

        val requestInterface = RequestInterface.create()
        // Arguments in order: user id, product id (the child id for configurable products),
        // wishlist item id, parent entity id, the item's quantity and store code.
        val addToCartRequest = MoveToCartRequest(strUserId,strProductId,timeModel.item_id.toString(),strParentId,timeModel.quantity.toString(),AppController.instance.storeCode.toString())
        mCompositeDisposable?.add(requestInterface.moveWishlistToCart(globalClass!!.DOMAIN+"customer/wishtocart", addToCartRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ this.handleResponse(it) }
                ) { this.handleWishlistError(it) })
    }

    /**
     * Clears the composite first, so a wishlist load or add still pending is disposed before the
     * detail request starts. Errors go to handleError, which also switches the screen to its empty
     * state.
     */
    private fun loadProductDetail(strProductId: String) {
        val mRequestInterface = RequestInterface.create()
        val strUrl = globalClass!!.DOMAIN + "productdetails/" + strProductId + "/store/" + AppController.instance.storeCode + Global.MAGENTO_TOKEN
        mCompositeDisposable?.clear()
        mCompositeDisposable?.add(mRequestInterface.getProductDetail(strUrl)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ this.onProductDetailLoaded(it) }) { handleError(it) })
    }

    // Handles the product detail response: parses the first entry and fills the image pager,
    // price labels and configurable options, or shows the stock note when it can't be bought.
    private fun onProductDetailLoaded(list: List<ProductDetail>) {

        // Only the first entry's status is checked. "200" fills the sheet; "500" shows the stock
        // note and closes the configuration sheet; any other status changes nothing.
        if (list[0].status.toString() == "200") {

            // The typed list is serialised with Gson and re-read as org.json, so fields are read
            // by key. A missing required key throws, and RxJava passes that exception to
            // handleError.
            val response = list
            val gson = Gson()
            val json = gson.toJson(response)
            val jsonArray = JSONArray(json)

            val configurableOption: MutableList<ProductDetailData.ConfigurableOption> =
                java.util.ArrayList()
            val imageList: ArrayList<String> = java.util.ArrayList()
            // These lists are rebuilt on every detail load, so their indices match the option rows
            // of this response only.
            arrList = ArrayList()
            arrListValues = ArrayList()
            arrListType = ArrayList()
            arrListSingleValue = ArrayList()

            val `object` = jsonArray.getJSONObject(0)
            if (`object`.getString("status") == "200") {

                val gallery_image = `object`.getJSONArray("gallery_images")

                // Collects every gallery image for the pager. strConfigImage is always left
                // holding the first one.
                for (i in 0 until gallery_image.length()) {
                    strConfigImage = gallery_image.getString(0)
                    imageList.add(gallery_image.getString(i))
                }

                val configuration_option = `object`.getJSONArray("configurable_option")

                // One ConfigurableOption per entry of "configurable_option", keeping server order.
                // That order becomes the row index used by all the nested selection lists.
                for (i in 0 until configuration_option.length()) {

                    val obj1 = configuration_option.getJSONObject(i)

                    val attribute: MutableList<ProductDetailData.ConfigurableOption.Attribute> =
                        java.util.ArrayList()
                    for (a in 0 until obj1.getJSONArray("attributes").length()) {

                        val attributes = obj1.getJSONArray("attributes").getJSONObject(a)
                        arrListSingleValue!!.add(attributes.getString("value"))

                        // Stays an empty list when the attribute has no "images" key, so colour
                        // taps can check its size without a null case.
                        var imagesUrls: MutableList<String?> = java.util.ArrayList()
                        if (attributes.has("images")) {
                            val imagesArray = attributes.getJSONArray("images")
                            imagesUrls = java.util.ArrayList()
                            for (img in 0 until imagesArray.length()) {
                                imagesUrls.add(imagesArray.get(img).toString())
                            }
                        }
                        // Attribute fields in order: value, option id, should_select flag, image
                        // URL, an empty string and image list.
                        attribute.add(
                            ProductDetailData.ConfigurableOption.Attribute(
                                attributes.getString("value"),
                                attributes.getString("option_id"),
                                attributes.getBoolean("should_select"),
                                attributes.getString("attribut_image_url"),
                                "",
                                imagesUrls
                            )
                        )
                    }

                    // Appends each row's type with ", " to whatever strConfigType already holds.
                    // Rows Color then Size give "Color, Size" when it started empty.
                    strConfigType = if (strConfigType != null && strConfigType == "") {
                        obj1.getString("type")
                    } else {
                        strConfigType + ", " + obj1.getString("type")
                    }

                    // Only the final row is marked "Yes". Picking a value in a "Yes" row empties
                    // strConfigType instead of removing one name.
                    val is_configurable_option_selected: String
                    is_configurable_option_selected =
                        if (i == configuration_option.length() - 1) {
                            "Yes"
                        } else {
                            "No"
                        }

                    // Both lists start with the type name. Only arrListValues is overwritten as
                    // the user picks values.
                    arrListValues!!.add(obj1.getString("type"))
                    arrListType!!.add(obj1.getString("type"))

                    configurableOption.add(
                        ProductDetailData.ConfigurableOption(
                            obj1.getString("type"),
                            obj1.getString("attribute_id"),
                            obj1.getString("attribute_code"),
                            attribute,
                            is_configurable_option_selected
                        )
                    )
                }

                // is_saleable may arrive as a Boolean or a number. true gives 1, false gives 0, an
                // Int is kept as is, and any other type gives 0.
                val jsonElement = `object`["is_saleable"]
                val is_sale_able = if (jsonElement is Boolean) {
                    val booleanValue = jsonElement
                    if (booleanValue) {
                        1
                    } else {
                        0
                    }
                } else if (jsonElement is Int) {
                    `object`.getInt("is_saleable")
                } else {
                    0
                }

                // The same configurableOption list is passed in three argument positions, so those
                // fields share one instance.
                model = ProductDetailData(
                    `object`.getString("entity_id"),
                    `object`.getString("type_id"),
                    `object`.getString("prod_type_id"),
                    `object`.getString("sku"),
                    `object`.getString("name"),
                    `object`.optString("meta_title", ""),
                    `object`.optString("meta_description", ""),
                    `object`.getString("rating"),
                    `object`.getString("description"),
                    `object`.getString("short_description"),
                    `object`.optString("meta_keyword", ""),
                    configurableOption,
                    `object`.getDouble("regular_price_with_tax"),
                    `object`.getDouble("regular_price_without_tax"),
                    `object`.getDouble("final_price_with_tax"),
                    `object`.getDouble("final_price_without_tax"),
                    is_sale_able,
                    `object`.getString("image_url"),
                    `object`.getString("product_type"),
                    configurableOption,
                    `object`.getString("total_reviews_count"),
                    imageList,
                    `object`.getString("video_url"),
                    `object`.getString("url"),
                    `object`.getString("buy_now_url"),
                    `object`.getString("is_in_stock"),
                    false,
                    configurableOption,
                    null,
                    null,
                    "",
                    false,
                    `object`.getInt("remaining_quantity"),
                    `object`.getInt("show_sale_badge")
                )

                // Falls back to an empty string when the model has no name; the value feeds the
                // Branch event and the detail intent.
                strProductName = if(model?.name == null){
                    ""
                }else{
                    model?.name!!
                }
                strPrice = model?.final_price_with_tax.toString()
                // Points at the model itself, so later edits to model also show through
                // modelReset.
                modelReset = model

                strProductReusable = if(model?.entity_id == null){
                    ""
                }else{
                    model?.entity_id!!
                }

                // arrList was just recreated, so the model always lands at index 0, where
                // updateConfigOpts reads it.
                if(arrList !=null){
                    arrList!!.add(model!!)
                }

                // Defaults to "0" when the response lacks it; it is shown only when a discount
                // applies.
                val discountPercent = `object`.optString("discount_percentage", "0")

                // Hides the loading overlay once the detail has arrived.
                relLoading?.visibility = View.GONE

                // A final price of zero or missing hides the final price label instead of showing
                // a zero.
                if ((model?.final_price_with_tax ?: 0.0) > 0) {
                    txtFinalPrice?.text = AppController.getInstance()
                        .getPriceFormatted(model?.final_price_with_tax.toString())
                } else {
                    txtFinalPrice?.visibility = View.GONE
                }

                // The struck regular price and discount label show only when both prices are
                // positive and differ. With regular 200, final 150 and discount_percentage "25",
                // the label reads "(25% " plus the off string plus ")".
                if ((model?.regular_price_with_tax ?: 0.0) > 0 && (model?.final_price_with_tax
                        ?: 0.0) > 0 && (model?.final_price_with_tax ?: 0.0) != (model?.regular_price_with_tax
                        ?: 0.0)
                ) {
                    txtRegularPrice?.text = AppController.getInstance()
                        .getPriceFormatted(model?.regular_price_with_tax.toString())
                    txtRegularPrice?.visibility = View.VISIBLE
                    txtDiscountPrice?.visibility = View.VISIBLE
                    txtDiscountPrice?.text =
                        "(" + discountPercent + "% " + resources.getString(R.string.off) + ")"
                } else {
                    txtRegularPrice!!.visibility = View.GONE
                    txtDiscountPrice!!.visibility = View.GONE

                }

                // Replaces the pager content with the gallery images and shows the first page.
                pager!!.adapter = ImagePagerAdapter(imageList)
                pager!!.currentItem = 0

                viewPagerIndicator!!.setNoOfPages(imageList.size)
                // The indicator shows at most seven dots, whatever the image count.
                viewPagerIndicator!!.setVisibleDotCounts(7)
                viewPagerIndicator!!.onPageChange(pager!!.currentItem)

                val fadeInAnimation: Animation =
                    AnimationUtils.loadAnimation(this, R.anim.fade_in)
                val fadeOutAnimation: Animation =
                    AnimationUtils.loadAnimation(this, R.anim.fade_out)

                pager!!.startAnimation(fadeInAnimation)
                pager!!.visibility = View.VISIBLE
                // Keeps the dot indicator in step with swipes on the gallery pager.
                pager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int
                    ) {
                    }

                    override fun onPageSelected(position: Int) {
                        viewPagerIndicator!!.onPageChange(position)
                    }

                    override fun onPageScrollStateChanged(state: Int) {
                    }
                })

                // A null or non-zero is_saleable counts as buyable here. The add button handler,
                // however, only proceeds when it equals exactly 1.
                if (model!!.is_saleable == null || model!!.is_saleable != 0) {

                    txtAddToCart?.visibility = View.VISIBLE
                    txtOverlay?.visibility = View.GONE
                    // A saleable product with no options only gets the stock note snackbar. With
                    // options, setConfig builds the rows in "Config" mode, which also pre-selects
                    // a colour.
                    when ((model?.configurable_option?.size) ?: 0) {
                        0 -> {
                            val rootLayout: View =
                                findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
                            Global.showSnackbar(
                                rootLayout,
                                resources.getString(R.string.stock_note)
                            )
                        }

                        else -> {
                            // The cast holds because the list was built as a java.util.ArrayList.
                            arrListResetOption =
                                model?.configurable_option as ArrayList<ProductDetailData.ConfigurableOption>
                            // Snapshot taken before any selection edits strConfigType, so
                            // asyncConfig can restore the full list of pending types.
                            strConfigTypeReusable = strConfigType ?: ""
                            setConfig(
                                model?.configurable_option as ArrayList<ProductDetailData.ConfigurableOption>,
                                model!!,
                                "Config",
                                linCustomOpt!!,
                                pager!!,
                                viewPagerIndicator!!
                            )
                        }
                    }

                } else {
                    // Not saleable: every buy control is hidden, sold-out is shown, and the
                    // configuration sheet is closed.
                    txtAddToCart!!.visibility = View.GONE
                    txtOverlay!!.visibility = View.GONE
                    txtCart!!.visibility = View.GONE
                    txtSoldOut!!.visibility = View.VISIBLE

                    // btmSheetConfig may still be null if showConfig never ran, so the safe call
                    // is used.
                    btmSheetConfig?.dismiss()
                    val rootLayout: View = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
                    Global.showSnackbar(
                        rootLayout,
                        resources.getString(R.string.stock_note)
                    )
                }

            }
        } else if (list[0].status.toString() == "500") {
            // A "500" status only shows the stock note and closes the configuration sheet; the
            // product sheet stays open.
            val rootLayout: View = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
            Global.showSnackbar(
                rootLayout,
                resources.getString(R.string.stock_note)
            )
            btmSheetConfig?.dismiss()
        }
    }

    /**
     * Builds one block per option row inside linCustomOpt, records each value's view, type tag and
     * flag in the nested lists, and wires value taps. The pager and indicator are passed in so a
     * colour tap can swap the gallery. In "Config" mode it then auto-selects a colour.
     */
    fun setConfig(arrListConfig: ArrayList<ProductDetailData.ConfigurableOption>, poductModel: ProductDetailData, strFrom: String, linCustomOpt: LinearLayout,
                  pager: AutoScrollViewPager, viewPagerIndicator: InstaDotView) {
        // The static progress bar is hidden as soon as options are built, even when the list is
        // empty.
        progressBarStatic!!.visibility = View.GONE

        // While options exist, the add button stays hidden and the overlay shows until asyncConfig
        // resolves a child product.
        if (arrListConfig.isNotEmpty()) {
            txtOverlay!!.visibility = View.VISIBLE
            txtAddToCart!!.visibility = View.GONE
            linCustomOpt.removeAllViews()
            arrLstArrTextConfig = ArrayList()
            arrLstArrTypeConfig = ArrayList()
            arrLstArrConfigBool = ArrayList()
            arrLstArrLayoutConfig = ArrayList()

            // Stops at the first row with more than one value and clears the flag. The flag
            // changes how each value is first styled below.
            boolSingleItem = true
            for (index in arrListConfig.indices) {
                if (boolSingleItem && arrListConfig[index].attributes?.size ?: 0 > 1) {
                    boolSingleItem = false
                    break
                }
            }

            for (index in arrListConfig.indices) {
                // linItems.id is set to the row index and textView.id to the value index. The tap
                // handler recovers the (row, value) pair from these ids instead of from captured
                // loop variables.
                val view = LayoutInflater.from(this).inflate(R.layout.item_custom_options, null)
                val txtCustom: TextView = view.findViewById(R.id.txtCustom)
                val linItems: LinearLayout = view.findViewById(R.id.linItems)
                txtCustom.text = arrListConfig[index].type?.trim()
                txtCustom.typeface = AppController.getInstance().semiBold
                linItems.id = index
                linItems.removeAllViews()
                val textViewList = ArrayList<TextView>()
                val typeList = ArrayList<String>()
                val layoutList = ArrayList<LinearLayout>()
                val bollist = ArrayList<Boolean>()
                for (childCount in 0 until (arrListConfig[index].attributes?.size ?: 0)) {
                    val textView = TextView(this)
                    val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    var strType = ""
                    val layout = LinearLayout(this)
                    layout.layoutParams = params
                    layout.removeAllViews()
                    // Colour rows use a 30dp text view as a swatch. The swatch image is loaded
                    // with imgColor as the Glide target, but it reaches the screen only through
                    // the listener, which sets the bitmap as the text view's background.
                    if (arrListConfig[index].attribute_code.equals("color", ignoreCase = true)) {
                        val widthParam = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        val paramlii = LinearLayout.LayoutParams(resources.getDimension(R.dimen.thirty_dp).toInt(), resources.getDimension(R.dimen.thirty_dp).toInt())
                        // In Arabic mode the margin goes on the right, so spacing follows the
                        // reading direction.
                        if (AppController.getInstance().isLangArebic) {
                            widthParam.setMargins(0, 0, resources.getDimension(R.dimen.ten_dp).toInt(), 0)
                        } else
                            widthParam.setMargins(resources.getDimension(R.dimen.ten_dp).toInt(), 0, 0, 0)

                        val imgColor = ImageView(this)
                        imgColor.layoutParams = widthParam
                        layout.setPadding(resources.getDimension(R.dimen.item_image_margin).toInt(),
                                resources.getDimension(R.dimen.item_image_margin).toInt(),
                                resources.getDimension(R.dimen.item_image_margin).toInt(),
                                resources.getDimension(R.dimen.item_image_margin).toInt())

                        layout.layoutParams = widthParam
                        textView.layoutParams = paramlii
                        textView.id = childCount
                        // Skips the swatch load once the activity is finishing, since Glide.with
                        // on such an activity can throw.
                        if (!isFinishing)
                            Glide.with(this).asBitmap()
                                    .load(arrListConfig[index].attributes?.get(childCount)?.image_url)
                                    .override(resources.getDimension(R.dimen.twenty_five_dp).toInt(), resources.getDimension(R.dimen.twenty_five_dp).toInt())
                                    .listener(object : RequestListener<Bitmap> {
                                        override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                            // The radius passed is 600 px, far beyond half of the
                                            // 25dp bitmap, so the swatch comes out round.
                                            val rounded: Bitmap = getRoundedCornerBitmap(resource!!, 600)
                                            target as ImageViewTarget<*>
                                            // The rounded swatch becomes the background of the option text view
                                            textView.background = BitmapDrawable(resources, rounded)
                                            return false
                                        }

                                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                                            return false
                                        }
                                    }).into(imgColor)
                        // The tag decides how the state helpers style this value. "Size" styles
                        // the text view; anything else styles only the wrapper layout.
                        strType = "Color"
                    } else {
                        // Size chips are plain text, with a 7dp margin on the side that follows
                        // the reading direction.
                        if (AppController.getInstance().isLangArebic) {
                            params.setMargins(0, 0, resources.getDimension(R.dimen.seven_dp).toInt(), 0)
                        } else
                            params.setMargins(resources.getDimension(R.dimen.seven_dp).toInt(), 0, 0, 0)
                        textView.text = arrListConfig[index].attributes?.get(childCount)?.value
                        textView.layoutParams = params
                        layout.layoutParams = params
                        textView.gravity = Gravity.CENTER
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.eleven_textsize))
                        textView.maxLines = 1
                        textView.setPadding(resources.getDimension(R.dimen.five_dp).toInt(), resources.getDimension(R.dimen.five_dp).toInt(),
                                resources.getDimension(R.dimen.five_dp).toInt(), resources.getDimension(R.dimen.five_dp).toInt())

                        textView.id = childCount
                        textView.typeface = AppController.getInstance().boldFont
                        strType = "Size"
                    }
                    // The wrapper layout holds exactly one text view per value, in the same order
                    // as the nested lists.
                    layout.addView(textView)

                    // For a configurable product whose rows all have one value, rows sharing row
                    // 0's type take their first value. Every value is flagged selected, yet styled
                    // as unselected.
                    if (boolSingleItem && poductModel.product_type.equals("configurable", ignoreCase = true)) {
                        for (i in arrListConfig.indices) {
                            if (arrListConfig[i].type.equals(arrListConfig[0].type, ignoreCase = false)) {
                                arrListValues!![i] = arrListConfig[i].attributes?.get(0)?.value ?: ""
                            }
                        }

                        bollist.add(true)
                        if (!poductModel.product_type.equals("configurable", ignoreCase = true)) {
                            setSelectedState(textView, strType, layout)
                            txtAddToCart!!.visibility = View.VISIBLE
                            txtOverlay!!.visibility = View.GONE
                        } else
                            setUnSelectedState(textView, strType, layout)
                    } else {
                        // Otherwise only the first row is tappable at first, and later rows start
                        // disabled until an earlier pick enables them. The add button stays hidden
                        // and the overlay shows.
                        if (index == 0) {
                            setUnSelectedState(textView, strType, layout)
                        } else {
                            setDisableState(textView, strType, layout)
                        }
                        bollist.add(false)
                        txtAddToCart!!.visibility = View.GONE
                        txtOverlay!!.visibility = View.VISIBLE
                    }

                    // Appended in value order, so the position in these lists equals textView.id.
                    textViewList.add(textView)
                    typeList.add(strType)
                    layoutList.add(layout)

                    // Taps are ignored while the spinner is visible, that is while asyncConfig is
                    // running, so two option requests never overlap from taps.
                    textView.setOnClickListener { v ->
                        if (progressBar != null && progressBar!!.visibility == View.VISIBLE) {
                            return@setOnClickListener
                        }
                        val post = linItems.id
                        val child = v.id

                        // Colour taps count only when a different colour is chosen. The size
                        // choice is cleared, since the size values valid for the new colour are
                        // not known until the request returns.
                        if (arrListConfig[post].attribute_code.equals("color", ignoreCase = true)) {
                            if (child != colorPosition) {
                                colorPosition = child
                                sizePosition = -1
                                setSelectedColor(post, child)
                                // When the chosen colour has its own images, the gallery switches
                                // to them and strConfigImage takes the first one.
                                if (arrListConfig[post].attribute_code.equals("color", ignoreCase = true) && (arrListConfig[post].attributes?.get(child)?.images != null) &&
                                        ((arrListConfig[post].attributes?.get(child)?.images?.size ?: 0) > 0)) {
                                    // Old views and page listeners are removed before the new
                                    // adapter goes in, so a listener from the previous gallery
                                    // cannot move the indicator.
                                    pager.removeAllViews()
                                    pager.clearOnPageChangeListeners()

                                    pager.adapter = ImagePagerAdapter(arrListConfig[post].attributes?.get(child)?.images!!)
                                    pager.adapter?.notifyDataSetChanged()
                                    strConfigImage = arrListConfig[post].attributes?.get(child)?.images?.get(0) ?: ""
                                    pager.currentItem = 0

                                    viewPagerIndicator.resetPageNo()
                                    viewPagerIndicator.setVisibleDotCounts(7)
                                    viewPagerIndicator.setNoOfPages(arrListConfig[post].attributes?.get(child)?.images?.size ?: 0)
                                    viewPagerIndicator.onPageChange(pager.currentItem)
                                    pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                                        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                                        }

                                        override fun onPageSelected(position: Int) {
                                            viewPagerIndicator.onPageChange(pager.currentItem)
                                        }

                                        override fun onPageScrollStateChanged(state: Int) {
                                        }
                                    })
                                }
                                // Records the picked value for every row of the same type and
                                // removes that type from strConfigType. Tracing "Color, Size" with
                                // a Color pick from a non-last row: the regex "Color," is removed,
                                // leaving " Size". A later Size pick in the "Yes" row empties it.
                                for (index1 in arrListConfig.indices) {
                                    if (arrListConfig[index1].type == arrListConfig[post].type) {
                                        arrListValues!![index1] = arrListConfig[index1].attributes?.get(child)?.value ?: ""
                                        if (arrListConfig[index1].is_last() != null && arrListConfig[index1].is_last() != "Yes") {
                                            if (strConfigType!!.contains(",")) {
                                                strConfigType = strConfigType!!.replace("${arrListConfig[index1].type},".toRegex(), "")
                                            } else
                                                strConfigType = strConfigType!!.replace(arrListConfig[index1].type!!.toRegex(), "")
                                            // Spaces are stripped only when the updated row is the
                                            // last row.
                                            if (index1 == arrListConfig.size - 1) {
                                                strConfigType = strConfigType!!.replace(" ".toRegex(), "")
                                            }
                                        } else
                                            strConfigType = ""
                                    }
                                }
                                // Rows after the tapped one are reset to unselected with cleared
                                // flags. setAttributeOptions then gathers the flags and asks the
                                // server which combinations remain.
                                resetChildViewsToUnsel(post, arrListConfig)
                                setAttributeOptions(post, arrListConfig, false)
                            }
                        } else if (arrListConfig[post].attribute_code.equals("size", ignoreCase = true) && child != sizePosition) {
                            sizePosition = child
                            setSelectedColor(post, child)
                            for (index1 in arrListConfig.indices) {
                                if (arrListConfig[index1].type == arrListConfig[post].type) {
                                    arrListValues?.set(index1, arrListConfig[index1].attributes?.get(child)?.value ?: "")
                                    if (arrListConfig[index1].is_last() != null && arrListConfig[index1].is_last() != "Yes") {
                                        if (strConfigType?.contains(",") == true) {
                                            strConfigType = strConfigType?.replace("${arrListConfig[index1].type},".toRegex(), "")
                                        } else
                                            strConfigType = strConfigType?.replace(arrListConfig[index1].type!!.toRegex(), "")
                                        if (index1 == arrListConfig.size - 1) {
                                            strConfigType = strConfigType?.replace(" ".toRegex(), "")
                                        }
                                    } else
                                        strConfigType = ""
                                }
                            }
                            resetChildViewsToUnsel(post, arrListConfig)
                            setAttributeOptions(post, arrListConfig, false)
                        }
                    }
                    // The value is shown only once its layout is added to this row's container.
                    linItems.addView(layout)
                }

                // Added once per row, so the outer index of each nested list equals the row index
                // and linItems.id.
                arrLstArrTextConfig?.add(textViewList)
                arrLstArrTypeConfig?.add(typeList)
                arrLstArrLayoutConfig?.add(layoutList)
                arrLstArrConfigBool?.add(bollist)
                linCustomOpt.addView(view)
            }
        } else {
            // With no options at all, the add button is available at once.
            txtOverlay!!.visibility = View.GONE
            txtAddToCart!!.visibility = View.VISIBLE
        }

        // Runs only when called with "Config", which onProductDetailLoaded passes, to pre-select a
        // colour after the rows are built.
        if ((arrListConfig.size > 0) && strFrom.equals("Config", ignoreCase = false)) {
            //check size and color
            for (index in arrListConfig.indices) {

                // Save Color and select first value

                if (arrListConfig[index].attribute_code.equals("color", ignoreCase = true) && arrListConfig[index].attributes != null
                        && (arrListConfig[index].attributes?.size ?: 0) == 1) {
                    // A colour row with a single value is selected automatically, with the same
                    // image, value and strConfigType updates as a tap.
                    colorPosition = 0
                    sizePosition = -1
                    setSelectedColor(index, 0)

                    if (arrListConfig[0].type.equals("color", ignoreCase = true) &&
                            (arrListConfig[0].attributes?.get(index)?.images) != null &&
                            ((arrListConfig[0].attributes?.get(index)?.images?.size ?: 0) > 0)) {
                        pager.removeAllViews()
                        pager.clearOnPageChangeListeners()
                        pager.adapter = ImagePagerAdapter(arrListConfig[0].attributes?.get(index)?.images!!)
                        pager.adapter!!.notifyDataSetChanged()
                        pager.currentItem = 0
                        viewPagerIndicator.resetPageNo()
                        viewPagerIndicator.setNoOfPages(arrListConfig[0].attributes?.get(index)?.images?.size ?: 0)
                        viewPagerIndicator.setVisibleDotCounts(7)
                        viewPagerIndicator.onPageChange(pager.currentItem)
                        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                            }

                            override fun onPageSelected(position: Int) {
                                viewPagerIndicator.onPageChange(pager.currentItem)
                            }

                            override fun onPageScrollStateChanged(state: Int) {
                            }
                        })

                    }

                    // Same strConfigType bookkeeping as a tap, using the first value of each row
                    // whose type matches this colour row.
                    for (index1 in arrListConfig.indices) {
                        if (arrListConfig[index1].type.equals(arrListConfig[index].type, ignoreCase = false)) {
                            arrListValues?.set(index1, arrListConfig[index1].attributes?.get(0)?.value ?: "")

                            if (arrListConfig[index1].is_last() != null && arrListConfig[index1].is_last() != "Yes") {
                                if (strConfigType?.contains(",") == true) {
                                    strConfigType = strConfigType?.replace("${arrListConfig[index1].type},".toRegex(), "")
                                } else
                                    strConfigType = strConfigType?.replace(arrListConfig[index1].type!!.toRegex(), "")
                                if (index1 == arrListConfig.size - 1) {
                                    strConfigType = strConfigType?.replace(" ".toRegex(), "")
                                }
                            } else
                                strConfigType = ""
                        }
                    }
                    // The same pair of calls as after a tap, so a server request follows the
                    // automatic pick.
                    resetChildViewsToUnsel(index, arrListConfig)
                    setAttributeOptions(index, arrListConfig, false)
                } else if (arrListConfig[index].attribute_code.equals("color", ignoreCase = true) && (arrListConfig[index].attributes?.size
                                ?: 0) > 1) {
                    try {
                        for (childCount in 0 until (arrListConfig[index].attributes?.size ?: 0)) {
                            if (arrListConfig[index].attribute_code.equals("color", ignoreCase = true)) {
                                // Each flagged value that differs from the current colour runs the
                                // full selection in turn. With several flags, the last one stays
                                // selected and each one starts its own request.
                                val shouldSelect = arrListConfig[index].attributes?.get(childCount)?.should_select == true
                                if (shouldSelect && childCount != colorPosition) {
                                    colorPosition = childCount
                                    sizePosition = -1

                                    setSelectedColor(0, childCount)

                                    if (arrListConfig[0].attributes?.get(childCount)?.images != null && (arrListConfig[0].attributes?.get(childCount)?.images
                                                    ?.size ?: 0) > 0) {
                                        pager.removeAllViews()
                                        pager.clearOnPageChangeListeners()
                                        pager.adapter = ImagePagerAdapter(arrListConfig[0].attributes?.get(childCount)?.images!!)
                                        pager.adapter!!.notifyDataSetChanged()
                                        strConfigImage = arrListConfig[0].attributes?.get(childCount)?.images?.get(0) ?: ""
                                        pager.currentItem = 0
                                        viewPagerIndicator.resetPageNo()
                                        viewPagerIndicator.setNoOfPages(arrListConfig[0].attributes?.get(childCount)?.images?.size ?: 0)
                                        viewPagerIndicator.setVisibleDotCounts(7)
                                        viewPagerIndicator.onPageChange(pager.currentItem)
                                        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                                            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                                            }

                                            override fun onPageSelected(position: Int) {
                                                viewPagerIndicator.onPageChange(pager.currentItem)
                                            }

                                            override fun onPageScrollStateChanged(state: Int) {
                                            }
                                        })
                                    }

                                    // Rows whose type equals row 0's type take the flagged value,
                                    // with the same strConfigType bookkeeping as a tap.
                                    for (index1 in arrListConfig.indices) {
                                        if (arrListConfig[index1].type.equals(arrListConfig[0].type, ignoreCase = false)) {
                                            arrListValues!![index1] = arrListConfig[index1].attributes?.get(childCount)?.value ?: ""

                                            if (arrListConfig[index1].is_last() != null && arrListConfig[index1].is_last() != "Yes") {
                                                if (strConfigType!!.contains(",")) {
                                                    strConfigType = strConfigType!!.replace("${arrListConfig[index1].type},".toRegex(), "")
                                                } else
                                                    strConfigType = strConfigType!!.replace(arrListConfig[index1].type!!.toRegex(), "")
                                                if (index1 == arrListConfig.size - 1) {
                                                    strConfigType = strConfigType!!.replace(" ".toRegex(), "")
                                                }
                                            } else {
                                                strConfigType = ""
                                            }
                                        }
                                    }
                                    resetChildViewsToUnsel(0, arrListConfig)
                                    setAttributeOptions(0, arrListConfig, false)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // Any exception during the pre-selection is printed and the rows stay as
                        // already built.
                        e.printStackTrace()
                    }
                }
            }
        }
    }
    /**
     * Turns the selected flags into the comma-terminated strAttributeId and strOptionId, then
     * starts asyncConfig when online. Flags [[true,false],[false,true]] add row 0 value 0 and row
     * 1 value 1, one attribute id and one option id each. Offline, no request is made and the add
     * controls keep their state.
     */
    private fun setAttributeOptions(post: Int, arrLstCustomOptions: ArrayList<ProductDetailData.ConfigurableOption>,
                                    is_size: Boolean) {
        // Normal mode takes the option id of each flagged value itself.
        if (!is_size) {
            strAttributeId = ""
            strOptionId = ""

            if (arrLstArrConfigBool!!.size > 0) {
                for (i in 0 until arrLstArrConfigBool!!.size) {
                    if (arrLstArrConfigBool!![i].size > 0) {
                        for (j in 0 until arrLstArrConfigBool!![i].size) {
                            if (arrLstArrConfigBool!![i][j] as Boolean) {
                                strAttributeId = strAttributeId + arrLstCustomOptions[i].attribute_id.toString() + ","
                                strOptionId = strOptionId + arrLstCustomOptions[i].attributes?.get(j)?.option_id + ","
                            }

                        }
                    }
                }
            }
        } else {
            // Size mode takes each flagged row's first attribute option id, whichever value is
            // flagged. updateConfigOpts uses it with server lists that hold one value per option.
            strAttributeId = ""
            strOptionId = ""

            if (arrLstArrConfigBool!!.size > 0) {
                for (i in 0 until arrLstArrConfigBool!!.size) {
                    if (arrLstArrConfigBool!![i].size > 0) {
                        for (j in 0 until arrLstArrConfigBool!![i].size) {
                            if (arrLstArrConfigBool!![i][j] as Boolean) {
                                strAttributeId = strAttributeId + arrLstCustomOptions[i].attribute_id.toString() + ","
                                strOptionId = strOptionId + arrLstCustomOptions[i].attributes?.get(0)?.option_id + ","
                            }

                        }
                    }
                }
            }
        }

        // The row and option list are stored in fields before the task starts, because asyncConfig
        // reads them in onPostExecute.
        if (cd!!.isConnectingToInternet) {
            globalPost = post
            arrListOptionsGlobal = arrLstCustomOptions
            // An AsyncTask can execute only once, so each request uses a new instance.
            asyncConfig().execute()
        }
    }

    /**
     * Disables every value in all rows after parentPosition and clears their flags. With three
     * rows and parentPosition 0, rows 1 and 2 are greyed out. The loop stops before the last index
     * because it always touches row i + 1.
     */
    private fun resetChildViewsToDisable(parentPosition: Int,
                                         arrLstCustomOptions: ArrayList<ProductDetailData.ConfigurableOption>) {
        var i = parentPosition
        while (i < arrLstCustomOptions.size - 1) {
            if (arrLstArrTextConfig!![i + 1].size > 0) {
                for (j in 0 until arrLstArrTextConfig!![i + 1].size) {
                    setDisableState(arrLstArrTextConfig!![i + 1][j],
                            arrLstArrTypeConfig!![i + 1][j],
                            arrLstArrLayoutConfig!![i + 1][j])

                    arrLstArrConfigBool!![i + 1][j] = false
                }
            }

            i++
        }
    }

    /**
     * Applies a server list of still-available options. Each matching row is first fully disabled,
     * then only the offered values are re-enabled. Options offered with a single value are then
     * auto-applied, and with two original rows the matching size is selected.
     */
    private fun updateConfigOpts(arrLstCompareConfig: ArrayList<ProductDetailData.ConfigurableOption>) {
        val arrLst_custom_options: ArrayList<String> = ArrayList()

        if (arrLstCompareConfig.size > 0)
            for (i in 0 until arrLstCompareConfig.size) {

                // Rows are matched by attribute_id against the product detail model in arrList[0],
                // and the matched index j is used into the nested view lists.
                if ((arrList?.get(0)?.configurable_option?.size ?: 0) > 0) {
                    for (j in 0 until (arrList?.get(0)?.configurable_option?.size ?: 0)) {
                        if (arrLstCompareConfig[i].attribute_id.equals(arrList?.get(0)?.configurable_option?.get(j)?.attribute_id, ignoreCase = false)) {
                            val arrAttr = arrList?.get(0)?.configurable_option?.get(j)?.attributes
                            // The whole matched row is disabled first, so values the server did
                            // not offer stay greyed out.
                            resetToDisableConfigViews(arrLstArrTextConfig!![j], arrLstArrTypeConfig!![j], arrLstArrLayoutConfig!![j])

                            if (arrLstCompareConfig[i].attributes != null) {
                                if (arrLstCompareConfig[i].attributes!!.size > 0) {
                                    for (k in 0 until arrLstCompareConfig[i].attributes!!.size) {

                                        if (arrAttr != null) {
                                            if (arrAttr.size > 0) {
                                                for (l in 0 until arrAttr.size) {
                                                    // A value becomes tappable again when its option_id
                                                    // matches an offered one. The inner loop stops at
                                                    // the first match.
                                                    if (arrLstCompareConfig[i].attributes?.get(k)?.option_id.equals(arrAttr[l].option_id, ignoreCase = false)) {
                                                        if (arrLstCompareConfig[i].attributes != null && arrLstCompareConfig[i].attributes!!.size == 1) {
                                                            arrList?.get(0)?.configurable_option as ArrayList<ProductDetailData.ConfigurableOption>
                                                        }
                                                        setUnSelectedState(arrLstArrTextConfig!![j][l], arrLstArrTypeConfig!![j][l], arrLstArrLayoutConfig!![j][l])
                                                        break
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Only the first row with this attribute_id is updated.
                            break
                        }
                    }
                }

            }
        if (arrLstCompareConfig.size > 0)
            for (i in 0 until arrLstCompareConfig.size) {
                if (arrLstCompareConfig[i].attributes != null) {
                    // An option offered with a single value needs no choice, so its value is
                    // stored straight away.
                    if (arrLstCompareConfig[i].attributes!!.size == 1) {
                        for (j in 0 until arrLstCompareConfig.size) {
                            if (arrLstCompareConfig[j].type.equals(arrLstCompareConfig[i].type, ignoreCase = false)) {
                                // A size type writes to arrListValues index 1 and any other type
                                // to index 0, which assumes colour is row 0 and size row 1.
                                if (arrLstCompareConfig[j].type.equals("size", ignoreCase = true)) {
                                    arrListValues?.set(1, arrLstCompareConfig[j].attributes?.get(0)?.value ?: "")
                                } else {
                                    arrListValues?.set(0, arrLstCompareConfig[j].attributes?.get(0)?.value ?: "")
                                }

                                // The options built in asyncConfig carry is_last "No", so for them
                                // the type name is removed rather than the whole string emptied.
                                if (arrLstCompareConfig[j].is_last == null || arrLstCompareConfig[j].is_last.equals("Yes", ignoreCase = false)) {
                                    strConfigType = ""
                                } else {
                                    if (strConfigType!!.contains(",")) {
                                        strConfigType = strConfigType?.replace((arrLstCompareConfig[j].type + ",").toRegex(), "")
                                    } else {
                                        strConfigType = strConfigType?.replace(arrLstCompareConfig[j].type!!.toRegex(), "")
                                    }

                                    if (j == arrLstCompareConfig.size - 1) {
                                        strConfigType = strConfigType?.replace(" ".toRegex(), "")
                                    }
                                }

                                // With exactly two original rows, the size value that equals the
                                // single offered value is looked up in row 1. That size is then
                                // selected, and a size-mode request is sent.
                                if (arrListResetOption != null) {
                                    if (arrListResetOption!!.size == 2) {

                                        if ((arrListResetOption?.get(1)?.attributes?.size ?: 0) > 0) {
                                            for (k in 0 until arrListResetOption?.get(1)?.attributes!!.size) {
                                                if (arrLstCompareConfig.size > 0) {
                                                    for (l in 0 until arrLstCompareConfig.size) {
                                                        if (arrListResetOption?.get(1)?.attributes?.get(k)?.value.equals(arrLstCompareConfig[l].attributes?.get(0)?.value, ignoreCase = true)) {
                                                            // Stored so a later tap on the same size chip is
                                                            // ignored.
                                                            sizePosition = k
                                                            resetChildViewsToUnsel(i, arrLstCompareConfig)
                                                            setAttributeOptions(1, arrLstCompareConfig, is_size = true)
                                                            setSelectedColor(1, k)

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
                }
            }
    }

    /**
     * Disables every value of one row. The three lists are one row of the parallel nested lists,
     * so they have equal lengths.
     */
    private fun resetToDisableConfigViews(
        mTextViewList: ArrayList<TextView>,
        mConfigType: ArrayList<String>,
        mLayoutList: ArrayList<LinearLayout>
    ) {
        val length = mTextViewList.size
        if (length > 0) {
            for (i in 0 until length) {
                setDisableState(mTextViewList[i], mConfigType[i], mLayoutList[i])
            }
        }
    }

    /**
     * Creates and shows the configuration sheet at once and binds its views into fields that
     * setConfig and asyncConfig update later. The add button starts hidden behind the overlay
     * until a full combination resolves.
     */
    private fun showConfig(item: Item) {
        val sheetView = this@WishlistActivity.layoutInflater.inflate(R.layout.dialog_configuration, null)
        btmSheetConfig = BottomSheetDialog(this@WishlistActivity)
        btmSheetConfig!!.setContentView(sheetView)
        btmSheetConfig!!.setCanceledOnTouchOutside(true)
        btmSheetConfig!!.setCancelable(true)

        // Shown before the detail response arrives; until setConfig fills it, linCustomOpt is
        // empty.
        btmSheetConfig?.show()

        shakeAnim = AnimationUtils.loadAnimation(this@WishlistActivity, R.anim.shake_anim)
        // These fields are replaced on every call, so older sheets' views are no longer updated.
        linCustomOpt = sheetView.findViewById<View>(R.id.linCustomOpt) as LinearLayout
        txtAddToCart = sheetView.findViewById<View>(R.id.txtAddBag) as TextView
        progressBarStatic = sheetView.findViewById<View>(R.id.progressBarStatic) as ProgressBar?
        txtOverlay = sheetView.findViewById<View>(R.id.txtOverlay) as TextView
        // asyncConfig shows this spinner while it runs, and the option tap handler checks it to
        // block taps.
        progressBar = sheetView.findViewById<View>(R.id.progressBar) as ProgressBar?

        txtAddToCart!!.setTypeface(AppController.getInstance().buttonFont)
        txtOverlay!!.setTypeface(AppController.getInstance().buttonFont)

        // Shake the options block to draw attention to it while the add button is hidden
        txtOverlay!!.setOnClickListener {
            linCustomOpt!!.startAnimation(shakeAnim)
        }

        // Initial state: a tap on the overlay shakes the options instead of adding.
        txtAddToCart?.visibility = View.GONE
        txtOverlay?.visibility = View.VISIBLE

        // Needs a loaded model with is_saleable exactly 1. Signed-in users go through addToCart on
        // the server; guests go to the local cart with a Branch event and the continue-shopping
        // dialog.
        txtAddToCart?.setOnClickListener {

            if (getModel() != null) {
                if (getModel()!!.is_saleable == 1) {
                    if (getModel()!!.product_type.equals("configurable", ignoreCase = true)) {
                        // For configurable products the shared model's entity_id becomes the
                        // resolved child id before anything is sent or stored.
                        getModel()!!.entity_id = strConfigProdId
                    }

                    var strDbOptions = ""
                    // Joins types and chosen values by index into one string, for example "Color :
                    // Red,Size : M,".
                    val intMax = arrListValues!!.size
                    if (intMax > 0) {
                        for (k in 0 until intMax) {
                            strDbOptions = strDbOptions + arrListType!![k] + " : " + arrListValues!![k] + ","
                        }
                    }
                    getModel()!!.dbOptions = strDbOptions

                    // An empty user id means a guest; any other value uses the server cart.
                    if (strUserId != "") {
                        if (cd!!.isConnectingToInternet()) {
                            if (getModel()?.product_type.equals("configurable", ignoreCase = true)) {
                                strProductId = strConfigProdId
                            } else {
                                strProductId = getModel()?.entity_id ?: ""
                            }
                            // The wishlist item supplies item_id and quantity; the product ids
                            // come from the fields set just above.
                            addToCart(item)
                        } else {
                            Snackbar.make(findViewById(R.id.relMain), resources.getString(R.string.plz_chk_internet), Snackbar.LENGTH_LONG).setAction("Action", null).show()

                        }
                    } else {
                        // Guest user: the item goes into the local cart
                        var strGroupId = globalClass?.removeLastCharacter(strOptionId)?.split(",")?.get(0)?.trim()

                        // Passes strAttributeId through removeLastCharacter, splits it on commas
                        // and takes the first entry, as is done for the option ids above. Option
                        // ids "15,22," give "15". The two first entries are stored as
                        // "groupId,customId".
                        var strCustomId = globalClass?.removeLastCharacter(strAttributeId)?.split(",")?.get(0)?.trim()

                        if (getModel()!!.product_type.equals("configurable", ignoreCase = true)) {
                            getModel()!!.entity_id = strConfigProdId
                        }
                        // The guest cart entry takes the resolved child's remaining quantity and
                        // the chosen colour's first image.
                        getModel()!!.remaining_quantity = intRmngQty
                        getModel()!!.image_url = (strConfigImage)
                        globalClass!!.insertUpdateCart(helper!!, getModel()!!, strParentId, "$strGroupId,$strCustomId") // Adds or updates to cart
                        btmSheetConfig!!.dismiss()

                        // Logs an ADD_TO_CART Branch event for one unit, with name, sku, price
                        // with tax and currency, keyed as "item/" plus the entity id.
                        val buo = BranchUniversalObject()
                        val contentMetadata = ContentMetadata()
                            .setProductName(strProductName)
                            .setSku(getModel()!!.sku)
                            .setPrice(getModel()!!.final_price_with_tax, AppController.getInstance().currencyType)
                            .setQuantity(1.0)
                        buo.setContentMetadata(contentMetadata)
                        buo.setTitle(strProductName)
                        buo.setCanonicalIdentifier("item/" + getModel()!!.entity_id)
                        BranchEvent(BRANCH_STANDARD_EVENT.ADD_TO_CART).addContentItems(buo).logEvent(this@WishlistActivity)

                        // Guests see the continue-shopping dialog, while signed-in users get the
                        // refreshed grid from handleResponse.
                        continueShopping()
                    }
                    // Shown for the local path only; the signed-in path reports through its result.
                    if (strUserId == "") {
                        Snackbar.make(findViewById(R.id.relMain), resources.getString(R.string.product_added_cart), Snackbar.LENGTH_LONG).setAction("Action", null).show()
                    }

                } else {
                    // Shown when the model is not saleable at the moment of the tap.
                    Snackbar.make(findViewById(R.id.relMain), resources.getString(R.string.out_stock), Snackbar.LENGTH_LONG).setAction("Action", null).show()
                }
            } else {
                // The model is still null when the detail response has not arrived or failed.
                Snackbar.make(findViewById(R.id.relMain), resources.getString(R.string.error_dialog), Snackbar.LENGTH_LONG).setAction("Action", null).show()
            }
        }

        // The only place boolView is cleared, so closing this sheet is what allows another product
        // sheet to open.
        btmSheetConfig?.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(dialog: DialogInterface) {
                boolView = false
            }
        })
    }

    /**
     * Reuses the custom_alert layout with its button labels swapped: btnViewCart carries the
     * continue shopping text and just closes, while btnContinue carries the view cart text and
     * opens CartActivity.
     */
    private fun continueShopping() {
        val dialogView = LayoutInflater.from(this).inflate(R.layout.custom_alert, null)
        val mBuilder = AlertDialog.Builder(this@WishlistActivity).setView(dialogView)
        val mAlertDialog = mBuilder.show()
        // The dialog cannot be dismissed by back or outside taps; one of the two buttons must be
        // chosen.
        mAlertDialog.setCancelable(false)
        mAlertDialog.findViewById<TextView>(R.id.txtAlertMsg)!!.setText(resources.getString(R.string.the_item_is_now_in_your_bag))
        mAlertDialog.findViewById<Button>(R.id.btnViewCart)!!.setText(resources.getString(R.string.continue_shopping))
        mAlertDialog.findViewById<Button>(R.id.btnContinue)!!.setText(resources.getString(R.string.view_cart))
        mAlertDialog.findViewById<TextView>(R.id.txtAlertMsg)!!.setTypeface(AppController.getInstance().normalFont)
        mAlertDialog.findViewById<TextView>(R.id.txtAlert)!!.setTypeface(AppController.getInstance().boldFont)
        mAlertDialog.findViewById<Button>(R.id.btnViewCart)!!.setTypeface(AppController.getInstance().boldFont)
        mAlertDialog.findViewById<Button>(R.id.btnContinue)!!.setTypeface(AppController.getInstance().boldFont)
        mAlertDialog.findViewById<Button>(R.id.btnViewCart)!!.setOnClickListener {
            mAlertDialog.dismiss()
        }
        mAlertDialog.findViewById<Button>(R.id.btnContinue)!!.setOnClickListener {
            val intent = Intent(this@WishlistActivity, CartActivity::class.java)
            startActivity(intent)
            mAlertDialog.dismiss()
        }
    }

    /**
     * Failure of the server add: closes the configuration sheet and the progress dialog, with no
     * message shown.
     */
    private fun handleWishlistError(throwable: Throwable) {
        if (btmSheetConfig != null)
            if (btmSheetConfig != null) btmSheetConfig!!.dismiss()

        dismissProgress()
    }

    /**
     * Handles both the wishlist load and the move-to-cart response. Both return the list, so the
     * grid is rebuilt from whatever items come back.
     */
    private fun handleResponse(homeList: WIshListtemData?) {
        if (btmSheetConfig != null) if (btmSheetConfig != null) btmSheetConfig!!.dismiss()
        // The full-screen loader exists only for non-refresh loads.
        if (loadingView != null) loadingView!!.hide()

        if (homeList != null) {

            findViewById<LinearLayout>(R.id.lnrNoItems).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rcyWishList).visibility = View.VISIBLE

            // Helper is created here, so the guest cart path and delete success rely on a load
            // having succeeded first.
            helper = Helper(this@WishlistActivity)
            // Calls deleteAll on "wishlist" and then insertProductsToWishlist for each item, so
            // the local rows match the server list.
            helper!!.deleteAll("wishlist")
            // An empty or missing item list shows the empty-state block instead of the grid.
            if (homeList.items == null || homeList.items!!.size == 0) {
                findViewById<LinearLayout>(R.id.lnrNoItems).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.rcyWishList).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.lnrNoItems).visibility = View.GONE
                findViewById<RecyclerView>(R.id.rcyWishList).visibility = View.VISIBLE
                val intMax = homeList.items!!.size
                if (intMax > 0) {
                    for (i in 0 until intMax) {
                        helper!!.insertProductsToWishlist(homeList.items!![i]?.item_id, homeList.items!![i]?.entity_id)
                    }
                }
                // A new adapter and a new two-column grid manager are set on every load, so scroll
                // position is not kept.
                adapter = WishListAdapter(this@WishlistActivity, homeList.items, this)
                val mLayoutManager = GridLayoutManager(this@WishlistActivity, 2)
                val largePadding = resources.getDimensionPixelSize(R.dimen.five_dp)
                // On normal loads the previous decoration is removed before a new one is added, so
                // offsets do not stack up. On refresh the existing decoration stays.
                if (!isFromRefresh!!) {
                    if (itemDecoration != null) {
                        findViewById<RecyclerView>(R.id.rcyWishList).removeItemDecoration(itemDecoration!!)
                    }
                    itemDecoration = ItemOffsetDecoration(this@WishlistActivity, largePadding)
                    findViewById<RecyclerView>(R.id.rcyWishList).addItemDecoration(itemDecoration!!)
                }
                findViewById<RecyclerView>(R.id.rcyWishList).setLayoutManager(mLayoutManager)
                adapter!!.notifyDataSetChanged()
                findViewById<RecyclerView>(R.id.rcyWishList).setAdapter(adapter)
                // On refresh a non-zero listPosition is moved back by one.
                if (isFromRefresh!!) {
                    if (listPosition != 0) {
                        listPosition = listPosition - 1
                    }
                }
            }
            dismissProgress()
        } else {
            dismissProgress()
            findViewById<LinearLayout>(R.id.lnrNoItems).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rcyWishList).visibility = View.GONE
        }
        // Reset here, so only the load that follows a refresh or delete is treated as a refresh.
        isFromRefresh = false
    }

    /**
     * Shared by wishlist and product detail failures. It always switches to the empty state, so a
     * failed detail request also hides the grid.
     */
    fun handleError(error: Throwable) {
        if (loadingView != null) {
            loadingView!!.hide()
        }
        dismissProgress()

        // The error snackbar appears only when the throwable carries a non-empty message.
        if (error.localizedMessage != null && error.localizedMessage!!.length != 0) {
            Global.showErrorSnackbar(findViewById(R.id.relMain))
        }
        findViewById<LinearLayout>(R.id.lnrNoItems).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.rcyWishList).visibility = View.GONE
    }
    /**
     * Deletes one entry on the server. On status "200" it removes the local wishlist row by entity
     * id and the adapter row at the bound position. A network failure reloads the whole list
     * instead.
     */
    private fun deleteFromWishList(strCustomerId: String, strItemId: String, strEntity_Id: String, position: Int) {
        // The request is sent only when NetworkUtil reports a non-zero status; otherwise the tap
        // does nothing.
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            showProgress()
            // A fresh composite replaces the field, so the earlier one is no longer referenced
            // here.
            mCompositeDisposable = CompositeDisposable()
            val requestInterface = RequestInterface.create()
            val storeCode = AppController.getInstance().storeCode!!
            // The body carries customer id, wishlist item id and store code.
            val removeFromWishList = RemoveFromWishList(strCustomerId, strItemId, storeCode)
            if (mCompositeDisposable != null) {
                mCompositeDisposable!!.add(
                    requestInterface.removeFromWishlist(globalClass!!.DOMAIN + "customer/deletewishlistproduct", removeFromWishList)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe({ responseBody: WIshListtemData ->
                            if (responseBody.status == "200") {
                                // The server message, when present, is shown for both success and
                                // failure statuses.
                                if (null != responseBody.message)
                                    Snackbar.make(findViewById<RelativeLayout>(R.id.relMain), responseBody.message!!, Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show()

                                // Removes the local wishlist row for this entity id, by the same
                                // id that insertProductsToWishlist stored.
                                Helper(this@WishlistActivity).removeProductsFromWishlist(strEntity_Id)

                                if (listPosition != 0)
                                    listPosition--
                                listPosition = position
                                // By now listPosition equals position, so removeItem's notify
                                // calls both refer to the deleted row.
                                adapter!!.removeItem(position)
                                // Marks the next handleResponse as a refresh.
                                isFromRefresh = true
                                dismissProgress()
                            } else {
                                dismissProgress()
                                if (null != responseBody.message)
                                    Snackbar.make(findViewById<RelativeLayout>(R.id.relMain), responseBody.message!!, Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show()
                            }
                            // Checked after either status, so removing the last item switches to
                            // the empty-state block.
                            if (adapter!!.itemCount == 0) {
                                findViewById<LinearLayout>(R.id.lnrNoItems).visibility = View.VISIBLE
                                findViewById<RecyclerView>(R.id.rcyWishList).visibility = View.GONE
                            }
                        }, { throwable ->
                            dismissProgress()
                            // On a failed request the list is reloaded from the server.
                            loadWishList()
                            adapter!!.notifyDataSetChanged()
                        })
                )
            }
        }
    }

    /**
     * Selects one value in a row and flags it. Other values are reset to unselected unless their
     * text colour is stroke_color, the marker setDisableState leaves on size chips. Disabled sizes
     * therefore stay disabled, while colour swatches, whose text colour never changes, are always
     * reset.
     */
    private fun setSelectedColor(parent_position: Int, position: Int) {
        val size = arrLstArrTextConfig!![parent_position].size
        if (size > 0) {
            var i = 0
            while (i < size) {
                val tvSizeTxt = arrLstArrTextConfig!![parent_position][i]
                val strType = arrLstArrTypeConfig!![parent_position][i]
                val llTxt = arrLstArrLayoutConfig!![parent_position][i]
                if (i == position) {
                    setSelectedState(tvSizeTxt, strType, llTxt)
                    arrLstArrConfigBool!![parent_position][i] = true
                } else {
                    if (tvSizeTxt.currentTextColor != resources.getColor(R.color.stroke_color)) {
                        setUnSelectedState(tvSizeTxt, strType, llTxt)
                        arrLstArrConfigBool!![parent_position][i] = false
                    }
                }
                i++
            }
        }
    }

    /**
     * A new translucent dialog on each call; callers pair it with dismissProgress.
     */
    private fun showProgress() {
        loading = Dialog(this@WishlistActivity, R.style.TranslucentDialog)
        loading!!.setContentView(R.layout.custom_loading_view)
        loading!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        loading!!.show()
        // Set after show, yet it still applies, so outside taps never close the dialog.
        loading!!.setCanceledOnTouchOutside(false)
    }

    /**
     * Closes the latest dialog only; earlier ones created by repeated showProgress calls are no
     * longer referenced.
     */
    private fun dismissProgress() {
        if (loading != null)
            loading!!.dismiss()
    }

    /**
     * Reads the response body line by line and joins the lines with no separators. A read error
     * ends the loop and returns what was read so far.
     */
    private fun convertToString(inStream: InputStream): String {
        val ins = InputStreamReader(inStream)
        val buff = BufferedReader(ins)

        var line: String? = ""
        var total = ""
        try {
            while (line != null) {
                line = buff.readLine()
                if (null != line)
                    total += line
                else
                    break
            }
        } catch (e: Exception) {
        }
        return total
    }

    /**
     * Runs on every return to this screen, so a signed-in user always gets a fresh list, for
     * example after the cart or product detail.
     */
    override fun onResume() {
        super.onResume()
        // Login state comes from the "is_user_login" flag, read separately from the user id loaded
        // in init.
        if (SharedPreferencesManager.getBoolean(this@WishlistActivity, "is_user_login", false)) {
            findViewById<TextView>(R.id.txtWishlistNote).text = resources.getString(R.string.save_wishlist_loggedin)
            // Offline, only a snackbar appears and the last shown list stays.
            if (!cd!!.isConnectingToInternet)
                Global.showSnackbar(findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout), resources.getString(R.string.noInternet))
            else
                loadWishList()
        } else {
            // Guests get the guest note and the empty state, and no request is made.
            findViewById<TextView>(R.id.txtWishlistNote).text =
                resources.getString(R.string.save_your_favourite_items_so_you_don_t_lose_right_of_them)
            findViewById<LinearLayout>(R.id.lnrNoItems).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rcyWishList).visibility = View.GONE
        }
    }

    /**
     * Resets every row after parent_position to unselected and clears its flags. With three rows
     * and parent 0, totalChilds starts at 2, so rows 1 and 2 are reset. Unlike
     * resetChildViewsToDisable, these values stay tappable.
     */
    private fun resetChildViewsToUnsel(parent_position: Int, arrLstCustomOptions: ArrayList<ProductDetailData.ConfigurableOption>) {
        var parent_position = parent_position
        var totalChilds = arrLstCustomOptions.size - 1 - parent_position
        while (totalChilds > 0) {
            parent_position++
            totalChilds--
            val size = arrLstArrTextConfig!![parent_position].size
            if (size > 0) {
                var i = 0
                while (i < size) {
                    val tvSizeTxt = arrLstArrTextConfig!![parent_position][i]
                    val strType = arrLstArrTypeConfig!![parent_position][i]
                    val llTxt = arrLstArrLayoutConfig!![parent_position][i]
                    setUnSelectedState(tvSizeTxt, strType, llTxt)
                    arrLstArrConfigBool!![parent_position][i] = false
                    i++
                }
            }
        }
    }

    /**
     * Size chips get white text on the selected border; colour swatches get the selected border on
     * their wrapper layout.
     */
    private fun setSelectedState(txt: TextView, strType: String, llAttrSelColor: LinearLayout) {
        if (strType == "Size") {
            txt.textSize = globalClass!!.dp2px(resources.getDimension(R.dimen.eleven_textsize))
            txt.setTextColor(resources.getColor(R.color.white))
            txt.setBackgroundResource(R.drawable.attributes_sel_border)
            txt.isEnabled = true
        } else {
            llAttrSelColor.setBackgroundResource(R.drawable.attribute_sel_color_border)
        }
    }

    /**
     * Draws a rounded rectangle as a mask, then draws the bitmap with SRC_IN, so only pixels
     * inside the rounded shape keep the bitmap's colours.
     */
    private fun getRoundedCornerBitmap(bitmap: Bitmap, pixels: Int): Bitmap {
        val output = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)

        // The mask colour never shows; with SRC_IN only the mask's alpha matters, and the bitmap
        // supplies the visible colours.
        val color = -0xbdbdbe
        val paint = Paint()
        val rect = Rect(0, 0, bitmap.width, bitmap.height)
        val rectF = RectF(rect)
        val roundPx = pixels.toFloat()

        paint.isAntiAlias = true
        // Starts from a fully transparent canvas, so the area outside the rounded shape stays
        // clear.
        canvas.drawARGB(0, 0, 0, 0)
        paint.color = color
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint)

        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, rect, rect, paint)

        return output
    }

    /**
     * Greys out one value. For size chips the stroke_color text is also the marker
     * setSelectedColor checks to leave disabled chips alone.
     */
    private fun setDisableState(txt: TextView, strType: String, llColor: LinearLayout) {
        if (strType == "Size") {
            txt.textSize = globalClass!!.dp2px(resources.getDimension(R.dimen.eleven_textsize))
            txt.setTextColor(resources.getColor(R.color.stroke_color))
            txt.setBackgroundResource(R.drawable.attributes_disable_border)
            // Disabled size chips are not enabled, so they do not take clicks; disabled colour
            // swatches only change their border.
            txt.isEnabled = false
        } else {
            llColor.setBackgroundResource(R.drawable.attributes_disable_color_border)
        }
    }

    /**
     * Restores the tappable look: secondary_color text on the unselected border for size chips,
     * and the unselected border for colour swatches.
     */
    private fun setUnSelectedState(txt: TextView, strType: String, llUnSelectedColor: LinearLayout) {
        if (strType == "Size") {
            txt.textSize = globalClass!!.dp2px(resources.getDimension(R.dimen.eleven_textsize))
            txt.setTextColor(resources.getColor(R.color.secondary_color))
            txt.setBackgroundResource(R.drawable.attributes_unsel_border)
            txt.isEnabled = true
        } else {
            llUnSelectedColor.setBackgroundResource(R.drawable.attributes_unsel_color_border)
        }
    }

    /**
     * Adapter callback for a saleable item's move-to-bag tap.
     */
    override fun OnWishlistClicked(item: Item) {
        moveToCart(item)
    }

    /**
     * The toolbar up arrow closes the screen; other menu items go to the default handler.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else super.onOptionsItemSelected(item)

    }

    /**
     * Quantity taps from the adapter interface have no effect on this screen.
     */
    override fun OnQuantityClicked(item: Item, position: Int) {
    }

    // Fetches the configurable options for the selected attributes and updates the add-to-cart controls.
    inner class asyncConfig : AsyncTask<Void, Void, JSONObject>() {
        /**
         * The visible spinner blocks option taps until onPostExecute hides it, and the add button
         * cannot be pressed meanwhile.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            if (progressBar != null)
                progressBar!!.visibility = View.VISIBLE
            txtAddToCart!!.isEnabled = false
            txtOverlay!!.isEnabled = true
        }

        /**
         * POSTs the parent product id, the selected attribute ids and option ids without their
         * trailing commas, and the store code as lang. Any network error, empty body, literal
         * "null" body or non-JSON body turns into a synthetic result with status "500" and the
         * something-went-wrong message.
         */
        override fun doInBackground(vararg params: Void): JSONObject? {
            var response = ""
            val jOBj = JSONObject()
            var result: JSONObject? = null
            // The options endpoint is DOMAIN + "configurable/options" + MAGENTO_TOKEN.
            val url = globalClass!!.DOMAIN + "configurable/options" + Global.MAGENTO_TOKEN
            try {
                jOBj.put("parent_product_id", strProductId)
                jOBj.put("attribute_id", globalClass!!.removeLastCharacter(strAttributeId))
                jOBj.put("option_id", globalClass!!.removeLastCharacter(strOptionId))
                jOBj.put("lang", AppController.getInstance().getStoreCode())
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            try {
                val httpClient = DefaultHttpClient()
                val httpPost = HttpPost(url)
                val payload = jOBj.toString()
                val entity = StringEntity(payload)

                httpPost.entity = entity
                httpPost.setHeader("Accept", "application/json")
                httpPost.setHeader("Content-type", "application/json")
                // Uses the Apache client's execute, which blocks, so this must stay in
                // doInBackground.
                val `in` = httpClient.execute(httpPost).entity.content

                if (`in` != null) {
                    response = convertToString(`in`)
                }
            } catch (e: Exception) {
                response = ""
            }

            // The empty-string and "null" checks send a missing body to the synthetic 500 branch
            // below.
            if (response != null && !response.equals("") && !response.equals("null")) {
                if (response.length > 0) {
                    try {
                        result = JSONObject(response)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        // An unparseable body is replaced by a synthetic 500 result, so
                        // onPostExecute shows the overlay instead of failing.
                        result = JSONObject()
                        try {
                            result.put("status", "500")
                            result.put("message", resources.getString(R.string.something_went_wrong))
                        } catch (e1: JSONException) {
                            e1.printStackTrace()
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            } else {
                try {
                    result = JSONObject()
                    try {
                        result.put("status", "500")
                        result.put("message", resources.getString(R.string.something_went_wrong))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
            // May be null only if a non-JSON exception occurred while parsing. onPostExecute
            // treats null like an unknown status.
            return result
        }

        /**
         * Status 200 reads data[0]. A "type" key means the server is still offering options to
         * choose from, while its absence means a child product resolved, with an entity_id and
         * remaining quantity. Statuses 500 and unknown reset the picks and disable later rows.
         */
        override fun onPostExecute(result: JSONObject?) {
            super.onPostExecute(result)
            // The cart button is re-enabled and shown and the sold-out label hidden, whatever the
            // result.
            txtCart!!.isEnabled = true
            txtOverlay!!.isEnabled = true
            dismissProgress()
            txtCart!!.visibility = View.VISIBLE
            txtSoldOut!!.visibility = View.GONE
            var size: Int
            try {
                // getInt reads the status, so the string "500" from the synthetic result also
                // matches the integer comparison.
                if (result != null && result.has("status") && result.getInt("status") == 200) {
                    var jOBjResponse: JSONObject
                    var colObj: ProductDetailData.ConfigurableOption
                    val arrLstCompareConfig = ArrayList<ProductDetailData.ConfigurableOption>()
                    jOBjResponse = result.getJSONArray("data").getJSONObject(0)
                    try {
                        val options = jOBjResponse.getJSONArray("attributes")
                        // Cleared before parsing, so a response without entity_id leaves the add
                        // button hidden.
                        strConfigProdId = ""
                        size = options.length()
                        if (size > 0) {
                            var iSize = 0
                            do {
                                iSize++
                                if (jOBjResponse.has("type")) {
                                    // Collects the offered values with their images and the
                                    // response's entity_id into one option carrying is_last "No",
                                    // which updateConfigOpts later applies.
                                    val colors = ArrayList<ProductDetailData.ConfigurableOption.Attribute>()
                                    val colorSize = jOBjResponse.getJSONArray("attributes").length()

                                    if (colorSize > 0) {
                                        var icolorSize = 0
                                        do {
                                            var imgSize = 0
                                            val arrImg = ArrayList<String>()
                                            // Images are optional per value; a value without them
                                            // gets an empty list.
                                            if (jOBjResponse.getJSONArray("attributes").getJSONObject(icolorSize).has("images")) {
                                                val jArrImages = jOBjResponse.getJSONArray("attributes").getJSONObject(icolorSize).getJSONArray("images")
                                                imgSize = jArrImages.length()
                                                if (imgSize > 0) {
                                                    var iImgSize = 0
                                                    do {
                                                        iImgSize++
                                                        arrImg.add(jArrImages[iImgSize - 1].toString())
                                                    } while (iImgSize < imgSize)
                                                }
                                            }
                                            colors.add(ProductDetailData.ConfigurableOption.Attribute(
                                                    jOBjResponse.getJSONArray("attributes").getJSONObject(icolorSize).getString("value"),
                                                    jOBjResponse.getJSONArray("attributes").getJSONObject(icolorSize).getString("option_id"),
                                                    false, "", jOBjResponse.getString("entity_id"), arrImg))
                                            icolorSize++
                                        } while (icolorSize < colorSize)
                                    }

                                    // An empty attribute_code is stored; updateConfigOpts matches
                                    // by attribute_id and type only.
                                    colObj = ProductDetailData.ConfigurableOption(jOBjResponse.getString("type"), jOBjResponse.getString("attribute_id"), "", colors, "No")
                                    arrLstCompareConfig.add(colObj)
                                } else {
                                    // Without a "type" key the response describes the resolved
                                    // child product, so its id and stock are stored for the add.
                                    strConfigProdId = if (jOBjResponse.has("entity_id")) jOBjResponse.getString("entity_id") else ""
                                    intRmngQty = if (jOBjResponse.has("remaining_quantity")) jOBjResponse.getInt("remaining_quantity") else 1
                                }
                            } while (iSize < size)
                        }

                        // An empty attributes array also means a resolved child, so the id and
                        // quantity are read here too.
                        if (options.length() == 0) {
                            strConfigProdId = if (jOBjResponse.has("entity_id")) jOBjResponse.getString("entity_id") else ""
                            intRmngQty = if (jOBjResponse.has("remaining_quantity")) jOBjResponse.getInt("remaining_quantity") else 1
                        }
                        // Three outcomes: no entity_id and no options hides both controls; no
                        // resolved id keeps the overlay; a resolved id shows and enables the add
                        // button and restores strConfigType.
                        if (!jOBjResponse.has("entity_id") && options.length() == 0) {
                            txtOverlay!!.visibility = View.GONE
                            txtAddToCart!!.visibility = View.GONE
                            if (progressBar != null)
                                progressBar!!.visibility = View.GONE
                            txtAddToCart!!.isEnabled = false
                            txtOverlay!!.isEnabled = false
                        } else if (strConfigProdId == "") {
                            txtOverlay!!.visibility = View.VISIBLE
                            txtAddToCart!!.visibility = View.GONE
                            if (progressBar != null)
                                progressBar!!.visibility = View.GONE
                            txtAddToCart!!.isEnabled = false
                            txtOverlay!!.isEnabled = true
                        } else {
                            // Restores the full list of pending types, so the next change of
                            // choice starts its bookkeeping from the original list again.
                            strConfigType = strConfigTypeReusable
                            txtOverlay!!.visibility = View.GONE
                            txtAddToCart!!.visibility = View.VISIBLE
                            if (progressBar != null)
                                progressBar!!.visibility = View.GONE
                            txtAddToCart!!.isEnabled = true
                            txtOverlay!!.isEnabled = false
                        }

                        // Offered options re-enable matching values through updateConfigOpts.
                        // Otherwise rows after the changed row are disabled; when the last row
                        // changed there are none after it, so nothing is greyed out.
                        if (arrLstCompareConfig.size > 0) {
                            updateConfigOpts(arrLstCompareConfig)
                        } else {
                            // With a resolved child, rows after the changed one are disabled, so a
                            // later change further up has to be picked again.
                            resetChildViewsToDisable(globalPost!!, arrListOptionsGlobal!!)
                        }
                    } catch (e: Exception) {
                        if (progressBar != null)
                            progressBar!!.visibility = View.GONE
                        e.printStackTrace()
                        resetChildViewsToDisable(globalPost!!, arrListOptionsGlobal!!)
                    }

                } else if (result != null && result.has("status") && result.getInt("status") == 500) {
                    // A 500 status shows the overlay, clears both picks, restores strConfigType
                    // and disables rows after the changed row.
                    txtOverlay!!.visibility = View.VISIBLE
                    txtAddToCart!!.visibility = View.GONE
                    colorPosition = -1
                    sizePosition = -1
                    strConfigType = strConfigTypeReusable
                    resetChildViewsToDisable(globalPost!!, arrListOptionsGlobal!!)
                    if (progressBar != null)
                        progressBar!!.visibility = View.GONE
                } else {
                    colorPosition = -1
                    sizePosition = -1
                    strConfigType = strConfigTypeReusable
                    resetChildViewsToDisable(globalPost!!, arrListOptionsGlobal!!)
                    if (progressBar != null)
                        progressBar!!.visibility = View.GONE
                }
            } catch (e: JSONException) {
                // A parsing error only hides the spinner and prints the trace; the controls keep
                // whatever state was reached.
                if (progressBar != null)
                    progressBar!!.visibility = View.GONE
                e.printStackTrace()
            } catch (e: Exception) {
                if (progressBar != null)
                    progressBar!!.visibility = View.GONE
                e.printStackTrace()
            }

        }
    }

    /**
     * Pages the given image URLs at the same size as showProduct's image box. A tap on any page
     * opens ProductDetailActivity for the parent product.
     */
    inner class ImagePagerAdapter(private val images: ArrayList<String>) : PagerAdapter() {
        private val inflater: LayoutInflater
        var imgWidth = 0
        var imgHeight = 0

        init {
            this.inflater = layoutInflater
            // Same formula as in showProduct: half the screen width plus 130, and 1.4 times that
            // for height.
            imgWidth = screenWidth / 2 + 130
            imgHeight = (imgWidth * 1.4).toInt()
        }

        override fun getCount(): Int {
            return images.size
        }

        /**
         * Removes the exact view that instantiateItem added and returned for this page.
         */
        override fun destroyItem(container: View, position: Int, `object`: Any) {
            (container as ViewPager).removeView(`object` as View)
        }

        /**
         * Each page inflates its own view, starts its spinner, loads the image at the fixed size
         * and adds itself to the pager.
         */
        override fun instantiateItem(view: View, position: Int): Any {
            val itemView = inflater.inflate(R.layout.view_detail_image, null)

            val spin = itemView.findViewById<View>(R.id.spin) as CamomileSpinner
            val imgImage = itemView.findViewById<View>(R.id.imgImage) as ImageView

            val frameParam = RelativeLayout.LayoutParams(imgWidth, imgHeight)
            frameParam.addRule(RelativeLayout.CENTER_HORIZONTAL)
            frameParam.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            imgImage.layoutParams = frameParam
            var strMainImage: String? = Global.strNoImage
            // A blank URL falls back to Global.strNoImage, so every page shows something.
            if (images[position] != null && images[position] != "") {
                strMainImage = images[position]
            }
            spin.start()
            Glide.with(this@WishlistActivity).load(strMainImage).override(imgWidth, imgHeight).into(imgImage)

            val activity = this@WishlistActivity

            // The intent carries strParentId, a fixed cat_id, the product name and an empty
            // size_guide.
            imgImage.setOnClickListener {

                val myIntent = Intent(activity, ProductDetailActivity::class.java)
                myIntent.putExtra("id", strParentId)
                myIntent.putExtra("cat_id", "765")
                myIntent.putExtra("name", strProductName)
                myIntent.putExtra("size_guide", "")
                startActivity(myIntent)

            }

            (view as ViewPager).addView(itemView)
            return itemView
        }

        /**
         * instantiateItem returns the page view itself, so comparing by identity is enough.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun restoreState(state: Parcelable?, loader: ClassLoader?) {

        }

        /**
         * No state is saved, so the pager restarts from scratch after a configuration change.
         */
        override fun saveState(): Parcelable? {
            return null
        }

        override fun startUpdate(container: View) {

        }

        override fun finishUpdate(container: View) {

        }
    }

    // <editor-fold desc="Wishlist Adapter" defaultstate="collapsed">
    inner class WishListAdapter(private val mContext: Context, private var wishListItem: ArrayList<Item>, private var inWishListClicked: OnWishlistClickListener) : RecyclerView.Adapter<WishListAdapter.MyViewHolder>() {
        /**
         * Recomputed in every bind from the display metrics and not read anywhere else.
         */
        private var productWidth = 0
        private var productheight = 0
        private var screenHeight = 0
        private var screenWidth = 0

        /**
         * Holds no view references, so every bind looks its views up again with findViewById.
         */
        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        /**
         * Called when RecyclerView needs a new [ViewHolder] of the given type to represent
         * an item.

         * This new ViewHolder should be constructed with a new View that can represent the items
         * of the given type. You can either create a new View manually or inflate it from an XML
         * layout file.

         * The new ViewHolder will be used to display items of the adapter using
         * [.onBindViewHolder]. Since it will be re-used to display
         * different items in the data set, it is a good idea to cache references to sub views of
         * the View to avoid unnecessary [findViewById] calls.

         * @param parent The ViewGroup into which the new View will be added after it is bound to
         * *               an adapter position.
         * *
         * @param viewType The view type of the new View.

         * @return A new ViewHolder that holds a View of the given view type.
         * *
         * @see .getItemViewType
         * @see .onBindViewHolder
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            /**
             * Inflated with attachToRoot false; RecyclerView attaches the view itself.
             */
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.wishlist_items, parent, false)
            return MyViewHolder(itemView)
        }

        /**
         * @param holder   The {@link MyViewHolder} to bind
         * @param position The {@link MyViewHolder} position
         */
        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val mContext = mContext

            val dm = mContext!!.resources.displayMetrics

            // The click listener captures the bound position. The size check keeps a stale
            // position from reading past the list after removals.
            holder.itemView.setOnClickListener(View.OnClickListener {
                if (wishListItem.size > position) {
                    val myIntent = Intent(mContext, ProductDetailActivity::class.java)
                    myIntent.putExtra("id", wishListItem[position]?.entity_id)
                    myIntent.putExtra("cat_id", "-1")
                    myIntent.putExtra("name", wishListItem[position]?.name)
                    mContext.startActivity(myIntent)

                }
            })

            holder.itemView.findViewById<TextView>(R.id.txtTitle).typeface = AppController.instance.getBoldFont()
            holder.itemView.findViewById<TextView>(R.id.txtDiscount).typeface = AppController.instance.getBoldFont()
            holder.itemView.findViewById<TextView>(R.id.txtFinalPrice).typeface = AppController.instance.getNormalFont()
            holder.itemView.findViewById<TextView>(R.id.txtRegularPrice).typeface = AppController.instance.getNormalFont()
            holder.itemView.findViewById<TextView>(R.id.txtQuantity).typeface = AppController.instance.getNormalFont()
            holder.itemView.findViewById<TextView>(R.id.txtMoveToBag).typeface = AppController.instance.getSemiBold()
            holder.itemView.findViewById<TextView>(R.id.txtSold).typeface = AppController.instance.getSemiBold()

            val txtFinalPrice = mContext.resources.getColor(R.color.price_black_color)
            val txtRegularPrice = mContext.resources.getColor(R.color.strike_out_text_color)

            holder.itemView.findViewById<TextView>(R.id.txtTitle).text = wishListItem[position]?.name

            try {
                if (wishListItem[position]?.final_price != null) {
                    val productPrice = wishListItem[position]?.final_price
                    if (productPrice != null && productPrice.length > 0) {
                        // Normalise the price text: Arabic decimal separator, thousands separators and currency sign
                        var strFinalPrice: String? = wishListItem[position]?.final_price?.replace("٫", ".")
                        strFinalPrice = strFinalPrice?.trim()
                        strFinalPrice = strFinalPrice?.replace(",", "")?.trim()
                        strFinalPrice = strFinalPrice?.replace("$", "")?.trim()
                        // The cleaned price is written back into the item, so later binds read it
                        // already cleaned. With "1,299٫50 $", the Arabic separator becomes "." and
                        // the comma, "$" and spaces are removed, giving "1299.50".
                        wishListItem[position]?.final_price = strFinalPrice
                    }
                }
                // Formatted by getPriceFormatted; an exception from parsing or formatting is
                // printed and the label keeps its old text.
                holder.itemView.findViewById<TextView>(R.id.txtFinalPrice).text = AppController.instance.getPriceFormatted(wishListItem[position]?.final_price)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Regular price and discount are always hidden in the grid, although the
            // strike-through flag is still set below.
            holder.itemView.findViewById<TextView>(R.id.txtRegularPrice).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.txtDiscount).visibility = View.GONE

            holder.itemView.findViewById<CamomileSpinner>(R.id.spinProgress).start()

            // A missing or empty image URL falls back to Global.strNoImage.
            var imageUrl: String? = Global.strNoImage
            if (wishListItem[position]?.image_url != null && wishListItem[position]?.image_url != "") {
                imageUrl = wishListItem[position]?.image_url
            }

            // The spinner is hidden on success and on failure; both callbacks return false so
            // Glide still sets the image or its error.
            Glide.with(mContext).load(imageUrl).listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    holder.itemView.findViewById<CamomileSpinner>(R.id.spinProgress).visibility = View.GONE
                    return false
                }

                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    holder.itemView.findViewById<CamomileSpinner>(R.id.spinProgress).visibility = View.GONE
                    return false
                }
            }).into(holder.itemView.findViewById<ProportionalImageView>(R.id.imgProduct))

            holder.itemView.findViewById<TextView>(R.id.txtRegularPrice).paintFlags = holder.itemView.findViewById<TextView>(R.id.txtRegularPrice).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

            // Integer arithmetic: a 1080 px screen gives 1080 / 320 = 3, so productheight is 3 ×
            // 510 / 2 = 765 and screenHeight is 382.
            screenWidth = dm.widthPixels
            val adjustwidth = screenWidth / 320

            productWidth = screenWidth
            productheight = adjustwidth * 510 / 2

            screenHeight = productheight / 2

            val frameParam = RelativeLayout.LayoutParams(productWidth, productheight)
            frameParam.addRule(RelativeLayout.CENTER_HORIZONTAL)

            // The sold overlay is drawn at 70 % opacity over the product image.
            holder.itemView.findViewById<RelativeLayout>(R.id.relSold).alpha = 0.7f
            holder.itemView.findViewById<ImageView>(R.id.imgDelete).setColorFilter(this@WishlistActivity.resources.getColor(R.color.black))
            val activity = this@WishlistActivity
            // Asks for confirmation in the shared custom_alert layout, with No on btnViewCart and
            // Yes on btnContinue. Yes deletes the item at the bound position.
            holder.itemView.findViewById<RelativeLayout>(R.id.relDelete).setOnClickListener { v ->

                var inflater: LayoutInflater? = null

                inflater = LayoutInflater.from(mContext)

                val view = inflater!!.inflate(R.layout.custom_alert, null)
                val alertDialog = AlertDialog.Builder(mContext!!)
                alertDialog.setView(view)

                var alert: AlertDialog? = null
                alert = alertDialog.show()
                // The dialog cannot be dismissed by back or outside taps, so one of the two
                // buttons must be chosen.
                alert!!.setCancelable(false)

                alert.findViewById<TextView>(R.id.txtAlert)!!.text = activity!!.resources.getString(R.string.are_you_sure)
                alert.findViewById<TextView>(R.id.txtAlertMsg)!!.text = activity!!.resources.getString(R.string.remove_from_wishlist)
                alert.findViewById<Button>(R.id.btnViewCart)!!.text = activity!!.resources.getString(R.string.no)
                alert.findViewById<Button>(R.id.btnContinue)!!.text = activity!!.resources.getString(R.string.yes)

                alert.findViewById<TextView>(R.id.txtAlertMsg)!!.typeface = AppController.instance.getNormalFont()
                alert.findViewById<TextView>(R.id.txtAlert)!!.typeface = AppController.instance.getBoldFont()
                alert.findViewById<Button>(R.id.btnViewCart)!!.typeface = AppController.instance.getBoldFont()
                alert.findViewById<Button>(R.id.btnContinue)!!.typeface = AppController.instance.getBoldFont()

                alert.findViewById<Button>(R.id.btnContinue)!!.setOnClickListener {
                    try {

                        strUrl = globalClass!!.DOMAIN + "customer/deletewishlistproduct" + Global.MAGENTO_TOKEN
                        // The wishlist item id sent to the delete endpoint; the entity id is used
                        // for the local row.
                        strItemId = wishListItem[position]?.item_id.toString()

                        // Set before the request, so the next list reload counts as a refresh.
                        isFromRefresh = true
                        // Items without an entity id are not deleted, but the dialog still closes.
                        if (wishListItem[position] != null && wishListItem[position]!!.entity_id != null) {
                            deleteFromWishList(strUserId, strItemId, wishListItem[position]!!.entity_id!!, position)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    alert.dismiss()
                }

                alert.findViewById<Button>(R.id.btnViewCart)!!.setOnClickListener { alert.dismiss() }
            }

            holder.itemView.findViewById<TextView>(R.id.txtMoveToBag).setOnClickListener {
                // The move-to-bag tap works only when is_saleable is the string "1"; otherwise it
                // does nothing.
                if (wishListItem[position]?.is_saleable != null && wishListItem[position]?.is_saleable == "1") {
                    if (wishListItem[position] != null) {
                        inWishListClicked.OnWishlistClicked(wishListItem[position]!!)
                    }
                }
            }
        }

        /**
         * Removes the row from the backing list, then tells the adapter it was removed and that
         * all later rows moved. Those rows rebind, so their captured positions match the shortened
         * list.
         */
        fun removeItem(position: Int) {
            wishListItem.removeAt(position)

            // Uses listPosition, which deleteFromWishList sets to the removed position just before
            // this call.
            adapter!!.notifyItemRemoved(listPosition)
            // Rebinding from position onward refreshes click and delete listeners that captured
            // old positions.
            adapter!!.notifyItemRangeChanged(position, wishListItem.size)
        }

        /**
         * Returns the total number of items in the data set held by the adapter.

         * @return The total number of items in this adapter.
         */
        override fun getItemCount(): Int {
            // The count follows removeItem at once, which deleteFromWishList checks to switch to
            // the empty state.
            return wishListItem.size
        }
    }
}
