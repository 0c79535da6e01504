/*
 * Shows the signed-in customer's wishlist in a RecyclerView and lets an item move to the cart
 * through a product bottom sheet with option chips. loadWishList fetches the list over Rx.
 * handleResponse copies the item ids into the local "wishlist" table, sets the tab title on
 * CartActivity or the parent CartFragment, and binds a new WishListAdapter. Moving an item runs
 * showProduct, which starts loadProductDetail and then calls showConfig, so the config sheet views
 * exist before onProductDetailLoaded calls setConfig. Each chip tap rewrites shared selection
 * state, and asyncConfig asks the server which variant and options remain.
 */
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
import android.graphics.drawable.ColorDrawable
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorbelia.riva.MyCart.fragment.CartFragment
import com.lorbelia.riva.MyCart.model.ReloadCart
import com.lorbelia.riva.Wishlist.WIshListtemData
import org.greenrobot.eventbus.EventBus
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.lorbelia.riva.Util.WheelView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.snackbar.Snackbar
import android.view.animation.AnimationUtils
import androidx.viewpager.widget.ViewPager
import com.lorbelia.riva.HOME.Model.ProductDetail
import com.google.gson.Gson
import org.json.JSONArray
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.util.TypedValue
import android.view.Gravity
import com.bumptech.glide.request.target.ImageViewTarget
import android.content.DialogInterface
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.NetworkUtil
import com.lorbelia.riva.Wishlist.Model.ReloadWishList
import com.lorbelia.riva.Wishlist.RemoveFromWishList
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import com.lorbelia.riva.Wishlist.Model.MoveToCartRequest
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.BranchEvent
import io.branch.referral.util.ContentMetadata
import androidx.appcompat.app.AlertDialog
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import android.content.Context
import android.os.Build
import androidx.core.app.ActivityOptionsCompat
import com.lorbelia.riva.ProductDetail.ProductDetailActivity
import com.lorbelia.riva.Util.Authenticate
import com.lorbelia.riva.Util.ProportionalImageView
import com.gmail.samehadar.iosdialog.CamomileSpinner
import java.math.BigDecimal
import java.math.RoundingMode
import android.os.AsyncTask
import org.apache.http.client.methods.HttpPost
import org.apache.http.entity.StringEntity
import org.apache.http.impl.client.DefaultHttpClient
import org.json.JSONException
import org.json.JSONObject
import android.os.Parcelable
import androidx.viewpager.widget.PagerAdapter

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * Receives the adapter's move-to-bag and quantity callbacks through OnWishlistClickListener.
 * Nearly all product-sheet state is kept in the fields below and is reassigned when a sheet opens
 * or a chip is tapped.
 */
class WishListFragment : Fragment(), OnWishlistClickListener {
    /**
     * True when a reload comes from swipe-to-refresh or follows a deletion. loadWishList then
     * skips the progress dialog, and handleResponse keeps the item decoration that is already
     * attached. handleResponse sets it back to false at its end, so the next ordinary load shows
     * the dialog again. It is read with !!, so it must never be set to null.
     */
    private var isFromRefresh: Boolean? = false

    internal var pager: AutoScrollViewPager? = null
    internal var viewPagerIndicator: InstaDotView? = null
    /**
     * Set in onCreate by casting the host activity. A host that is neither HomeActivity nor
     * CartActivity makes that cast throw ClassCastException.
     */
    private lateinit var mActivity: Activity

    private var param1: String? = null
    private var param2: String? = null

    /**
     * Application object cast to AppController in init. setTypeface reads its fonts, so init must
     * run first.
     */
    var myApp: AppController? = null
    /**
     * Customer id read from shared preferences in init and again in every onResume. An empty
     * string means no id is stored, and the add button in showConfig then takes the local-cart
     * path.
     */
    private var strUserId: String = ""
    /**
     * List of wishlist rows owned by the fragment. handleResponse refills it in place and passes
     * this same instance to WishListAdapter, so the quantity edits made here and the removals made
     * by the adapter act on one list.
     */
    private var wishListItem: ArrayList<Item>? = null

    private var progressBar: ProgressBar? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    var strUrl: String = ""
    /**
     * Set by the adapter's delete confirmation to the tapped row's item_id, then passed on to
     * deleteFromWishList.
     */
    var strItemId: String = ""

    private var adapter: WishListAdapter? = null
    private var helper: Helper?=null
    private var globalClass: com.lorbelia.riva.Util.Global?=null
    /**
     * Created in onViewCreated. The refresh handler, onResume, the add button and
     * setAttributeOptions ask it whether to attempt a request.
     */
    private var cd: ConnectionDetector?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onCreate runs before onViewCreated, so every later use of mActivity can rely on it being
        // set.
        mActivity = if (activity is HomeActivity) activity as HomeActivity else activity as CartActivity

        // Reads the same keys that newInstance writes. Both values stay null when the fragment is
        // created without arguments.
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
        // Created here so handleResponse can clear and refill it without a null check.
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
        // A new container is made for each view. loadProductDetail clears it, deleteFromWishList
        // replaces it, and onDestroy disposes whichever instance is current.
        mCompositeDisposable = CompositeDisposable()
        swipeRefreshLayout = view.findViewById(R.id.refresh)
        // Must exist before init, because the swipe-refresh handler set up there dereferences cd
        // with !!.
        cd = ConnectionDetector(mActivity)
        // setEmptyPages and init call requireView, which only works from onViewCreated onward.
        // init must come before setTypeface because setTypeface dereferences myApp, which init
        // assigns.
        setEmptyPages()
        init()
        setTypeface()

        // Visit tracking through two Global helpers runs on every view creation, including when
        // the view is recreated.
        Global.wishlistVisitedInsider()
        Global.wishlistVisitedCriteoEvent(mActivity)

    }

    /**
     * Fills the empty-state block from Global.emptyWishlistPage. The icon is loaded only when a
     * URL is present; otherwise the layout's own image stays. Title and subtitle show the server
     * text, or are hidden when null or empty.
     */
    private fun setEmptyPages() {
        if (!Global.emptyWishlistPage.icon.isNullOrEmpty()){
            // The context is cast to Activity, so the Glide request follows the host activity's
            // lifecycle.
            Glide.with(context as Activity).load(Global.emptyWishlistPage.icon).into(
                requireView().findViewById<ImageView>(
                    R.id.imgEmptyWishList
                )
            )
        }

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

    /**
     * Resolves the application object, the Global helper and the user id, then wires
     * swipe-to-refresh and the continue-shopping button.
     */
    private fun init() {

        // The application context must be an AppController, or this cast throws.
        myApp = activity?.applicationContext as AppController
        globalClass = Global(mActivity)
        // Returns an empty string when no id is stored.
        strUserId = SharedPreferencesManager.getString(mActivity, "user_id", "")

        if (swipeRefreshLayout != null) {
            // A pull marks the load as a refresh and keeps the spinner for one second, then hides
            // it and reloads without the dialog. The spinner is hidden before the request is sent,
            // so the list can change after the indicator is gone.
            swipeRefreshLayout!!.setOnRefreshListener {
                isFromRefresh = true
                swipeRefreshLayout!!.isRefreshing = true
                swipeRefreshLayout!!.postDelayed({
                    swipeRefreshLayout!!.isRefreshing = false
                    // Connectivity is checked after the one-second delay, not at the moment of the
                    // pull.
                    if (cd!!.isConnectingToInternet()) {
                        loadWishList(false)
                    } else {
                        Global.showSnackbar(swipeRefreshLayout!!,resources.getString(R.string.plz_chk_internet))
                    }
                }, 1000)
            }
        }

        // Leaves the wishlist. Inside HomeActivity it switches to the home page. Inside
        // CartActivity it starts HomeActivity with NEW_TASK and CLEAR_TOP, which brings an
        // existing HomeActivity on the stack to the front, and then finishes the cart screen. With
        // no attached activity the tap does nothing.
        requireView().findViewById<TextView>(R.id.txtContinue).setOnClickListener {
            if (activity != null) {
                if (activity is HomeActivity) {
                    (activity as HomeActivity).displayHomePage()
                } else if (activity is CartActivity) {
                    val backToHome = Intent(activity as CartActivity, HomeActivity::class.java)
                    backToHome.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(backToHome)
                    (activity as CartActivity).finish()
                }
            }
        }
    }

    /**
     * Needs myApp from init and the view from onViewCreated. The three fonts are also stored in
     * fields; the adapter uses typeSemiBold for rows without a discount.
     */
    private fun setTypeface(){
        typeMedium = myApp!!.boldFont
        typeNormal = myApp!!.normalFont
        typeSemiBold = myApp!!.semiBold

        requireView().findViewById<TextView>(R.id.txtEmpty).typeface = typeMedium
        requireView().findViewById<TextView>(R.id.txtWishlistNote).typeface = typeNormal
        requireView().findViewById<TextView>(R.id.txtContinue).typeface = typeSemiBold
    }

    /**
     * Requests the wishlist only for a logged-in user; otherwise nothing happens and the views
     * stay as they are. The dialog appears only when showLoading is true and the call is not a
     * refresh. showLoading is dereferenced with !!, so callers must pass a non-null value.
     */
    private fun loadWishList(showLoading: Boolean?) {
        if (SharedPreferencesManager.getBoolean(mActivity, "is_user_login", false)) {
            if (!isFromRefresh!!) {
                if (showLoading!!) {
                    showProgress()
                }
            }

            val ri = RequestInterface.create()

            // The URL is DOMAIN + customer/wishlist/ + user id + / + store code + token; for user
            // 42 on store en the path reads customer/wishlist/42/en followed by the token. The
            // request runs on the io scheduler, and both callbacks run on the main thread because
            // they change views.
            mCompositeDisposable?.add(ri.getWishist(globalClass?.DOMAIN + "customer/wishlist/" + strUserId + "/" + AppController.getInstance().getStoreCode() + Global.MAGENTO_TOKEN)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe({ data -> handleResponse(data) }
                ) { error -> handleError(error) })
        }
    }

    /**
     * Shared Rx container. loadProductDetail calls clear on it, which cancels any request still
     * pending, including a wishlist load. deleteFromWishList swaps in a new instance, and
     * onDestroy disposes the current one.
     */
    private var mCompositeDisposable: CompositeDisposable? = null
    /**
     * screenWidth is read when an ImagePagerAdapter is constructed. showProduct sets it before
     * starting the detail request that later builds the adapter.
     */
    private var screenWidth: Int = 0
    private var screenHeight: Int = 0

    /**
     * progressBarStatic and progressBar both come from the config sheet. While progressBar is
     * visible, an options request is in flight and chip taps are ignored.
     */
    private var progressBarStatic: ProgressBar? = null

    /**
     * Each showProgress builds a new Dialog and overwrites this reference. dismissProgress
     * dismisses only the dialog stored here.
     */
    private var loading: Dialog? = null
    /**
     * Holds the product parsed by onProductDetailLoaded. updateConfigOpts compares reply options
     * against element 0.
     */
    private var arrList: ArrayList<ProductDetailData>? = null
    var lnrMain: LinearLayout? = null
    var layoutManager: GridLayoutManager? = null
    private var isVisibleToUser: Boolean = false
    /**
     * Product sheet built by showProduct. Its imgBack button dismisses it.
     */
    private var btmSheetProduct: BottomSheetDialog? = null
    /**
     * Kept so handleResponse can remove the old decoration before adding a new one. Without the
     * removal, each ordinary load would stack another offset.
     */
    var itemDecoration: ItemOffsetDecoration? = null
    private var boolSwiped: Boolean = false

    /**
     * Option list saved by setAttributeOptions. When asyncConfig gets no usable reply, it disables
     * the groups in this list that come after globalPost.
     */
    private var arrListOptionsGlobal: ArrayList<ProductDetailData.ConfigurableOption>? = null
    /**
     * configurable_option of the loaded product. updateConfigOpts reads its second group when
     * there are exactly two groups.
     */
    private var arrListResetOption: ArrayList<ProductDetailData.ConfigurableOption>? = null
    private var arrListSingleValue: ArrayList<String>? = null
    /**
     * arrListType and arrListValues run in parallel, with one entry per option group in server
     * order. Both start with the group's type. Selection code replaces entries in arrListValues
     * with the chosen value, and the add button joins each type with its value.
     */
    private var arrListType: ArrayList<String>? = null
    private var arrListValues: ArrayList<String>? = null
    /**
     * The four arrLstArr lists are parallel and indexed [group][value], in the order setConfig
     * builds the chips. They hold the selected flag, the chip TextView, the wrapper layout, and
     * the string Color or Size. Every helper that selects, resets or disables chips indexes all
     * four together, so they must keep the same shape.
     */
    private var arrLstArrConfigBool: ArrayList<ArrayList<Boolean>>? = null
    private var arrLstArrLayoutConfig: ArrayList<ArrayList<LinearLayout>>? = null
    private var arrLstArrTextConfig: ArrayList<ArrayList<TextView>>? = null
    private var arrLstArrTypeConfig: ArrayList<ArrayList<String>>? = null
    /**
     * Stops showProduct from opening a second sheet. Only the config sheet's dismiss listener
     * clears it.
     */
    private var boolView: Boolean = false
    private var btmSheetConfig: BottomSheetDialog? = null
    /**
     * Set by addToCart. The next handleResponse posts ReloadCart so the cart refreshes, then
     * clears the flag.
     */
    private var isAddToCart: Boolean = false
    private var linCustomOpt: LinearLayout? = null
    /**
     * Position of the last removed row. deleteFromWishList sets it before calling
     * adapter.removeItem, which passes it to notifyItemRemoved.
     */
    private var listPosition: Int = 0
    private var loadingView: LoadingView? = null
    var model: ProductDetailData? = null
    var modelReset: ProductDetailData? = null
    private var pressTime: Long = 0
    private var relLoading: RelativeLayout? = null
    /**
     * Shake animation played on the options area when the overlay is tapped, which happens while
     * no variant is resolved yet.
     */
    private var shakeAnim: Animation? = null
    /**
     * txtAddToCart and txtOverlay sit in the config sheet and take turns being visible. The
     * overlay shows while choices remain; the add button shows once asyncConfig has resolved a
     * variant id.
     */
    private var txtAddToCart: TextView? = null
    private var txtCart: TextView? = null
    private var txtDiscountPrice: TextView? = null
    private var txtFinalPrice: TextView? = null
    private var txtOverlay: TextView? = null
    private var txtRegularPrice: TextView? = null
    private var txtSoldOut: TextView? = null
    /**
     * Filled by setTypeface from AppController's fonts.
     */
    private var typeMedium: Typeface? = null
    private var typeNormal: Typeface? = null
    private var typeSemiBold: Typeface? = null
    /**
     * Copy of strConfigType taken before setConfig runs. asyncConfig restores it after a failed
     * request or when a variant id arrives.
     */
    private var strConfigTypeReusable: String = ""
    /**
     * Id of the variant resolved by asyncConfig. It stays empty until the chosen options identify
     * one variant. For configurable products it replaces the entity id when the item is added.
     */
    private var strConfigProdId: String = ""
    /**
     * Image saved with a local-cart entry. It defaults to the first gallery image and switches to
     * the first image of a chosen color.
     */
    private var strConfigImage: String = ""
    /**
     * Comma-separated list of the group types still to choose, built during parsing, for example
     * Color, Size. Choosing a value removes that group's type, which is used as a regular
     * expression. Choosing in a group marked as last, or one with no mark, empties the whole
     * string.
     */
    private var strConfigType: String? = ""
    private var strProductName: String? = ""
    private var strProductId:String? =""
    private var strPrice: String = ""
    /**
     * Stock of the resolved variant from asyncConfig, or 1 when the reply lacks it. It is stored
     * with the local-cart entry.
     */
    private var intRmngQty: Int = 1
    private var strProductReusable: String = ""
    /**
     * Index of the selected chip in the color group and in the size group, -1 meaning none. A new
     * color resets sizePosition to -1. Tapping the chip that is already selected does nothing.
     */
    private var colorPosition: Int = -1
    private var sizePosition: Int = -1
    /**
     * True when no option group has more than one value. setConfig then flags every chip as chosen
     * instead of disabling the later groups.
     */
    private var boolSingleItem: Boolean = true
    /**
     * Lists with a trailing comma, rebuilt by setAttributeOptions from the flagged chips, for
     * example attribute ids 93,94, and option ids 142,77,. asyncConfig sends them through
     * Global.removeLastCharacter. The local-cart path keeps only the part before the first comma.
     */
    private var strAttributeId: String = ""
    private var strOptionId: String = ""
    /**
     * Group index of the latest tap. When no usable variant comes back, asyncConfig disables every
     * group after it.
     */
    private var globalPost: Int? = 0
    /**
     * entity_id of the wishlist product being moved. It is sent as the parent id in
     * MoveToCartRequest, stored with local-cart entries, and used as the id when a gallery image
     * opens the detail page.
     */
    private var strParentId:String? =""
    companion object {
        /**
         * Builds the fragment with its two string arguments. onCreate reads them back under the
         * same keys.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            WishListFragment().apply {
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
    }

    /**
     * Handles both the wishlist load and the move-to-cart reply, because addToCart sends its
     * result here. It closes the config sheet, rebuilds the local wishlist table, sets the tab
     * title and binds a new adapter. The title goes to CartActivity when that is the host, and
     * otherwise to the parent fragment cast to CartFragment, so any other parent throws
     * ClassCastException.
     */
    private fun handleResponse(homeList: WIshListtemData?) {
        btmSheetConfig?.dismiss()
        loadingView?.hide()
        if (homeList != null) {
            requireView().findViewById<LinearLayout>(R.id.lnrNoItems).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rcyWishList).visibility = View.VISIBLE

            // Only a reply to addToCart posts ReloadCart. The flag is cleared right after, so a
            // later plain load does not post again.
            if (isAddToCart){
                EventBus.getDefault().post(ReloadCart(0,false))
            }
            isAddToCart = false
            // Rebuild the local wishlist table from the response
            this.helper = Helper(mActivity)
            // Deleting every row before inserting makes the local table an exact copy of this
            // reply, so items removed elsewhere also disappear locally.
            this.helper?.deleteAll("wishlist")
            val wishListItem = homeList.items
            // An empty list shows the empty state and the no-data tab title; a non-empty list goes
            // to the else branch.
            if (wishListItem?.size == 0) {
                requireView().findViewById<LinearLayout>(R.id.lnrNoItems).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rcyWishList).visibility = View.GONE
                if(activity is CartActivity) {
                    (activity as CartActivity).setWishlistTabCout(resources.getString(R.string.wish_list_without_data))
                }
                else{
                    (parentFragment as CartFragment).setWishlistTabCout(resources.getString(R.string.wish_list_without_data))
                }
            }
            else {
                requireView().findViewById<LinearLayout>(R.id.lnrNoItems).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.rcyWishList).visibility = View.VISIBLE
                val size = wishListItem?.size as Int
                var x = 0
                // Stores each row's item_id and entity_id pair; with three items the loop runs for
                // x = 0, 1 and 2.
                if (size > 0)
                {
                    while (x < size) {
                        helper?.insertProductsToWishlist(wishListItem[x]?.item_id,wishListItem[x]?.entity_id)
                        x += 1
                    }
                }
                // The tab title carries the count; four items give wish_list_cart formatted with
                // 4.
                if(activity is CartActivity) {
                    if (wishListItem.size > 0) {
                        (activity as CartActivity).setWishlistTabCout(
                            resources.getString(
                                R.string.wish_list_cart, wishListItem.size.toString()
                            )
                        )
                    } else {
                        (activity as CartActivity).setWishlistTabCout(resources.getString(R.string.wish_list_without_data))
                    }
                }
                else{
                    if (wishListItem.size > 0) {
                        (parentFragment as CartFragment).setWishlistTabCout(
                            resources.getString(
                                R.string.wish_list_cart,
                                wishListItem.size.toString()
                            )
                        )
                    } else {
                        (parentFragment as CartFragment).setWishlistTabCout(
                            resources.getString(
                                R.string.wish_list_without_data
                            )
                        )
                    }
                }
                // Orders rows by item_id, highest first. A single row needs no sorting.
                if (wishListItem.size > 1) {
                    wishListItem.sortByDescending { it?.item_id }
                }

                // Refills the fragment's list in place, so the adapter and OnQuantityClicked share
                // one instance.
                this.wishListItem?.clear()
                this.wishListItem?.addAll(wishListItem)

                // A new adapter is made on every load rather than updating the old one, so the
                // rows always match this reply.
                adapter = WishListAdapter(mActivity, this.wishListItem as ArrayList<Item?>, this)
                val linearLayoutManager = LinearLayoutManager(mActivity)
                val itemDecorationOffset: Int =
                    resources.getDimensionPixelSize(R.dimen.five_dp)
                // The decoration is swapped only on ordinary loads. On a refresh the one already
                // attached stays, so the five-dp offsets do not double.
                if (!isFromRefresh!!) {
                    if (itemDecoration != null)
                        requireView().findViewById<RecyclerView>(R.id.rcyWishList).removeItemDecoration(itemDecoration!!)
                    itemDecoration = ItemOffsetDecoration(mActivity, itemDecorationOffset)
                    requireView().findViewById<RecyclerView>(R.id.rcyWishList).addItemDecoration(itemDecoration!!)
                }
                requireView().findViewById<RecyclerView>(R.id.rcyWishList).layoutManager = linearLayoutManager
                adapter?.notifyDataSetChanged()
                requireView().findViewById<RecyclerView>(R.id.rcyWishList).adapter = adapter

                // After a refresh load, the remembered position moves up by one unless it is
                // already 0.
                if (isFromRefresh!! && listPosition != 0)
                    listPosition -= 1
            }
            dismissProgress()
        } else {
            dismissProgress()
            if(activity is CartActivity) {
                if (homeList?.items!!.size > 0)
                (activity as CartActivity).setWishlistTabCout(resources.getString(R.string.wish_list_cart,homeList.items.size.toString()))
                else
                    (activity as CartActivity).setWishlistTabCout(resources.getString(R.string.wish_list_without_data))
            }
            else{
                if (homeList?.items!!.size > 0)
                    (parentFragment as CartFragment).setWishlistTabCout(resources.getString(R.string.wish_list_cart,homeList.items.size.toString()))
                else
                    (parentFragment as CartFragment).setWishlistTabCout(resources.getString(R.string.wish_list_without_data))
            }
            requireView().findViewById<LinearLayout>(R.id.lnrNoItems).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rcyWishList).visibility = View.GONE
        }
        // Cleared at the end of every path through this method, so the next load is treated as
        // ordinary.
        isFromRefresh = false
    }

    /**
     * Error path for the wishlist request. It hides both loaders and always falls back to the
     * empty state. The error snackbar appears only when the throwable has a non-empty message.
     */
    fun handleError(error: Throwable) {
        loadingView?.hide()
        dismissProgress()
        if (error.localizedMessage != null &&error.localizedMessage.isNotEmpty()) {
            Global.showErrorSnackbar(requireView().findViewById(R.id.relMain))
        }
        requireView().findViewById<LinearLayout>(R.id.lnrNoItems).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.rcyWishList).visibility = View.GONE

    }

    /**
     * Blocking loader: translucent style, a transparent window so only custom_loading_view shows,
     * and no dismissal by touching outside. Every call creates a new Dialog.
     */
    private fun showProgress() {
        loading = Dialog(this.mActivity, R.style.TranslucentDialog)
        loading?.setContentView(R.layout.custom_loading_view)
        loading?.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        loading?.show()
        loading?.setCanceledOnTouchOutside(false)
    }

    /**
     * Does nothing when showProgress has never run.
     */
    private fun dismissProgress() {
        loading?.dismiss()
    }

    /**
     * The adapter calls this only for saleable rows, from the move-to-bag button.
     */
    override fun OnWishlistClicked(item: Item) {
        moveToCart(item)
    }
    /**
     * Opens a wheel of quantities from 1 to qty_available for a saleable row with stock. For
     * qty_available 3 the wheel holds 1, 2 and 3. A current quantity of 2 preselects index 1, a
     * quantity of 0 preselects index 0, and a null quantity leaves the wheel's default. Done
     * writes the chosen number into the item and redraws only that row; nothing is sent to the
     * server.
     */
    override fun OnQuantityClicked(item: Item, position: Int) {
        if (item.is_saleable == "1" && item.qty_available != null && item.qty_available != 0) {

            val mView = layoutInflater.inflate(R.layout.layout_bottom_dialog, null)
            val mBottomSheetDialog = BottomSheetDialog(mActivity)
            mBottomSheetDialog.setContentView(mView)
            mBottomSheetDialog.setCanceledOnTouchOutside(false)
            // The sheet can only be closed with Done or Cancel.
            mBottomSheetDialog.setCancelable(false)

            val wheelView: WheelView = mView.findViewById(R.id.wheelView)
            val txtDone: TextView= mView.findViewById(R.id.txtDone)
            val txtCancel: TextView= mView.findViewById(R.id.txtCancel)
            txtCancel.typeface=AppController.getInstance().boldFont
            txtDone.typeface=AppController.getInstance().boldFont
            val items = ArrayList<String>()
            // one entry per unit that can still be ordered
            for (j in 1 until (item.qty_available!!+1)) {
                items.add("" + j)
            }
            wheelView.setItems(items)
            if (item.quantity != 0) {
                if (item.quantity != null)
                    wheelView.setSeletion(item.quantity!!.minus(1))
            } else
                wheelView.setSeletion(0)
            txtCancel.setOnClickListener { mBottomSheetDialog.dismiss() }
            txtDone.setOnClickListener {
                mBottomSheetDialog.dismiss()

                // The bounds check keeps the wheel index inside the list before the value is read.
                if (items.size != 0 && wheelView.getSeletedIndex() < items.size) {
                    val addedQty = items[wheelView.getSeletedIndex()]
                    // The item object is changed in place, then removed and put back at the same
                    // index, so the list order stays the same.
                    val it = wishListItem?.get(position); it?.quantity = addedQty.toInt()
                    wishListItem?.removeAt(position)
                    if (it != null) {
                        wishListItem?.add(position, it)
                    }

                    adapter?.notifyItemChanged(position)
                }
            }
            mBottomSheetDialog.show()
        } else {
            // Rows that are not saleable or have no stock get a long snackbar instead of the
            // wheel.
            val snackbar: Snackbar? =
                Snackbar.make(view?.findViewById(R.id.relMain), resources.getString(R.string.no_more_qnty), Snackbar.LENGTH_LONG)
                    .setBackgroundTint(ContextCompat.getColor(mActivity, R.color.grey_200))
            snackbar?.setTextColor(ContextCompat.getColor(mActivity, R.color.primary_text))
                ?.setAction("Action", null)?.show()

        }
    }

    /**
     * Remembers the parent product id, then opens the sheet with the back arrow hidden.
     */
    private fun moveToCart(item: Item) {
        strParentId = item.entity_id.toString()
        showProduct(item,false);
    }
    /**
     * Builds the product bottom sheet, one at a time because of boolView, and sizes the image and
     * pager from the screen width. It then starts the detail request and builds the config sheet.
     * productWidth = 130 + screenWidth / 4, and the height is 1.4 times that. On a 1080 px screen
     * this gives a 400 by 560 image, a 1080 by 560 pager and a 1080 by 680 loading area.
     */
    private  fun showProduct(timeModel: Item, showBack: Boolean) {
        if (!boolView) {
            var imgProductShow: ImageView

            boolSwiped=true
            boolView=true
          val  mView = layoutInflater.inflate(R.layout.dialog_product, null)
             btmSheetProduct = BottomSheetDialog(mActivity)
            btmSheetProduct?.setContentView(mView)
            btmSheetProduct?.setCanceledOnTouchOutside(true)
            btmSheetProduct?.setCancelable(true)

            (mView.parent as View).setBackgroundColor(Color.TRANSPARENT)
            // With the sheet container's background cleared, only the inflated layout's own
            // drawing is visible.
            val behavior: BottomSheetBehavior<*> =
                BottomSheetBehavior.from(mView.parent as View)
            behavior.peekHeight = screenHeight
            pressTime = System.currentTimeMillis()
            val layout: RelativeLayout = mView.findViewById(R.id.relProduct)
            layout.visibility = View.VISIBLE

            imgProductShow = mView.findViewById(R.id.imgProduct)
            txtFinalPrice = mView.findViewById(R.id.txtFinalPrice)
            txtRegularPrice = mView.findViewById(R.id.txtRegularPrice)
            txtDiscountPrice = mView.findViewById(R.id.txtDiscountRate)
            val txtName: TextView = mView.findViewById(R.id.txtName)
            val imgBack: ImageView =mView.findViewById(R.id.imgBack)
            val imgClose: ImageView =mView.findViewById(R.id.imgClose)
            val txtDetails: TextView = mView.findViewById(R.id.txtDetails)
            screenWidth = mActivity.resources.displayMetrics.widthPixels
            val productWidth=  130 + screenWidth / 4
            val finalHeight = (productWidth * 1.4).toInt()
            if (showBack) {
                imgBack.visibility = View.VISIBLE
            } else imgBack.visibility = View.INVISIBLE
            txtSoldOut =mView.findViewById(R.id.txtSoldOut)
            txtCart =mView.findViewById(R.id.txtCart)
            pager = mView.findViewById(R.id.pager)
            viewPagerIndicator =mView.findViewById(R.id.viewPagerIndicator)
            relLoading =mView.findViewById(R.id.relLoading)
            val layoutProduct: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(screenWidth, 120+finalHeight)
            relLoading!!.setLayoutParams(layoutProduct)
            val layoutProductPager: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(screenWidth, finalHeight)
            layoutProductPager.addRule(RelativeLayout.CENTER_HORIZONTAL)
            pager!!.setLayoutParams(layoutProductPager)
            val layoutImg: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(productWidth, finalHeight)
            layoutImg.addRule(RelativeLayout.CENTER_HORIZONTAL)
            imgProductShow.setLayoutParams(layoutImg)
            // Both ids take the wishlist entity id. For configurable products the add button later
            // replaces the product id with the resolved variant.
            strProductId = timeModel.entity_id.toString()
            strParentId = timeModel.entity_id.toString()
           // The detail request is asynchronous, so showConfig below runs first. It assigns the
           // config sheet views that onProductDetailLoaded and setConfig need.
           loadProductDetail(timeModel.entity_id.toString())
          showConfig(timeModel)
            txtName.text = timeModel.name
            txtName.isAllCaps = true
            // The regular price is drawn struck through.
            txtRegularPrice!!.paintFlags = txtRegularPrice!!.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            txtName.typeface = AppController.getInstance().semiBold
            txtRegularPrice!!.typeface = AppController.getInstance().semiBold
            txtDiscountPrice!!.typeface = AppController.getInstance().semiBold
            txtFinalPrice!!.typeface = AppController.getInstance().semiBold
            txtCart!!.typeface = AppController.getInstance().buttonFont
            txtDetails.typeface = AppController.getInstance().buttonFont
            txtSoldOut!!.typeface = AppController.getInstance().buttonFont
            // A non-empty image_url is prefixed with http:, so it is expected to be an address
            // starting with //. A null or empty value falls back to Global.strNoImage. Both
            // listener methods return false, so Glide still sets the image or the error drawable
            // itself.
            Glide.with(mActivity)
              .load(if (timeModel.image_url!=null && timeModel.image_url != "") "http:" + timeModel.image_url else Global.strNoImage)

                    .override(productWidth, finalHeight)
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            return false
                        }
                    })
                    .into(imgProductShow)
            // Reopens the config sheet. btmSheetConfig is set by then, because showConfig ran in
            // this same call.
            txtCart!!.setOnClickListener { view: View? ->
               btmSheetConfig!!.show()
            }
            imgProductShow.setOnClickListener { view: View? ->
                     }
            // imgBack is visible only when showBack is true. It closes the product sheet.
            imgBack.setOnClickListener { view: View? ->
                btmSheetProduct!!.dismiss()
            }
        }
    }
    /**
     * Fetches one product's details for the sheet. The URL is DOMAIN + productdetails/ + id +
     * /store/ + store code + token. Success hides the progress dialog and parses the reply;
     * failure shows a toast with the error message.
     */
    private fun loadProductDetail(strProductId: String) {
        val ri =
                RequestInterface.create()

        val str_URL = globalClass!!.DOMAIN + "productdetails/" + strProductId + "/store/" + AppController.getInstance().getStoreCode() + Global.MAGENTO_TOKEN

        // clear cancels every subscription in the shared container before this request is added,
        // including a wishlist load or delete that is still in flight.
        mCompositeDisposable?.clear()
        mCompositeDisposable?.add(
            ri.getProductDetail(str_URL)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { products ->
                        dismissProgress()
                        onProductDetailLoaded(products)
                    },
                    { throwable ->
                        AppController.getInstance().showToast("Error ${throwable.localizedMessage}")
                    }
                )

        )

    }

        /**
         * Turns the list back into JSON with Gson and reads the first element with org.json, then
         * fills prices, gallery and option chips. Status 200 goes on; status 500 shows the stock
         * note and closes the config sheet; any other status changes nothing. A missing required
         * key makes a getter throw inside the Rx success callback, which then goes to the error
         * callback and its toast.
         */
        private fun onProductDetailLoaded(list: List<ProductDetail>) {
            if (list[0].status.toString() == "200") {

                val response: String = Gson().toJson(list);
                val jsonArray = JSONArray(response).getJSONObject(0);
                val arrListOpt = ArrayList<ProductDetailData.ConfigurableOption>()
                val arrListImages = ArrayList<String>()
                arrList = ArrayList()
                arrListValues = ArrayList()
                arrListType = ArrayList()
                arrListSingleValue = ArrayList()
                // Second status check on the JSON copy. Both checks must read 200 for parsing to
                // continue.
                if (jsonArray.getString("status").equals("200")) {
                    val jsonAttribute = jsonArray.getJSONArray("gallery_images")
                    val sMax1 = jsonAttribute.length()
                    var z11 = 0
                    // Copies every gallery URL. strConfigImage ends up as the first one, the
                    // default image for a local-cart entry.
                    if (sMax1 > 0) {
                        do {
                            strConfigImage = jsonAttribute.getString(0)
                            arrListImages.add(jsonAttribute.getString(z11++))
                        } while (z11 < sMax1)
                    }

                    val jsonConfig = jsonArray.getJSONArray("configurable_option")
                    val sMax = jsonConfig.length()
                    // Builds one ConfigurableOption per group, in server order. Each value is also
                    // added to arrListSingleValue, and a value's image list stays empty when the
                    // images key is absent.
                    if (sMax > 0) {
                        var i12 = 0
                        do {
                            val jsonOptions = jsonConfig.getJSONObject(i12)

                            val listAtt = ArrayList<ProductDetailData.ConfigurableOption.Attribute>()
                            if (jsonOptions.getJSONArray("attributes").length() > 0) {
                                val nMax = jsonOptions.getJSONArray("attributes").length()
                                var n = 0
                                do {
                                    val jsonObject1 = jsonOptions.getJSONArray("attributes")
                                        .getJSONObject(n)
                                    arrListSingleValue!!.add(jsonObject1.getString("value"))
                                    var arrImges: ArrayList<String> = ArrayList()
                                    if (jsonObject1.has("images")) {
                                        val jsonArrayImages = jsonObject1.getJSONArray("images")
                                        arrImges = ArrayList()
                                        if (jsonArrayImages.length() > 0) {
                                            val iMax = jsonArrayImages.length()
                                            var i = 0
                                            do {
                                                arrImges.add(jsonArrayImages.get(i).toString())
                                            } while (++i < iMax)
                                        }
                                    }

                                    listAtt.add(
                                        ProductDetailData.ConfigurableOption.Attribute(
                                            jsonObject1.getString("value"),
                                            jsonObject1.getString("option_id"),
                                            jsonObject1.getBoolean("should_select"),
                                            jsonObject1.getString("attribut_image_url"),
                                            "",
                                            arrImges
                                        )
                                    )
                                } while (++n < nMax)

                            }
                            // Group types are joined with a comma and a space, so Color followed
                            // by Size gives Color, Size.
                            if (strConfigType == "") strConfigType =
                                jsonOptions.getString("type") else strConfigType =
                                "$strConfigType, ${jsonOptions.getString("type")}"

                            // Only the final group is marked Yes. The selection handlers empty
                            // strConfigType when the chosen group carries that mark.
                            val isSimple = if (i12 == jsonConfig.length() - 1) "Yes" else "No"
                            // The type goes into both lists. Entries in arrListValues are later
                            // overwritten with the chosen values.
                            arrListValues!!.add(jsonOptions.getString("type"))
                            arrListType!!.add(jsonOptions.getString("type"))
                            arrListOpt.add(
                                ProductDetailData.ConfigurableOption(
                                    jsonOptions.getString("type"),
                                    jsonOptions.getString("attribute_id"),
                                    jsonOptions.getString("attribute_code"),
                                    listAtt,
                                    isSimple
                                )
                            )

                        } while (++i12 < sMax)
                    }

                    // "is_saleable" may arrive either as a boolean or as an int
                    val isVisible =
                        if (jsonArray.get("is_saleable") is Boolean && jsonArray.get("is_saleable") == true) 1
                        else if (jsonArray.get("is_saleable") is Int) jsonArray.getInt("is_saleable")
                        else 0

                    // Required fields use getString, getDouble or getInt and throw when absent.
                    // The meta fields use optString with an empty default. The same option list
                    // fills three constructor slots.
                    model = ProductDetailData(
                        jsonArray.getString("entity_id"),
                        jsonArray.getString("type_id"),
                        jsonArray.getString("prod_type_id"),
                        jsonArray.getString("sku"),
                        jsonArray.getString("name"),
                        jsonArray.optString("meta_title", ""),
                        jsonArray.optString("meta_description", ""),
                        jsonArray.getString("rating"),
                        jsonArray.getString("description"),
                        jsonArray.getString("short_description"),
                        jsonArray.optString("meta_keyword", ""),
                        arrListOpt,
                        jsonArray.getDouble("regular_price_with_tax"),
                        jsonArray.getDouble("regular_price_without_tax"),
                        jsonArray.getDouble("final_price_with_tax"),
                        jsonArray.getDouble("final_price_without_tax"),
                        isVisible,
                        jsonArray.getString("image_url"),
                        jsonArray.getString("product_type"),
                        arrListOpt,
                        jsonArray.getString("total_reviews_count"),
                        arrListImages,
                        jsonArray.getString("video_url"),
                        jsonArray.getString("url"),
                        jsonArray.getString("buy_now_url"),
                        jsonArray.getString("is_in_stock"),
                        false, arrListOpt, null, null, "", false,
                        jsonArray.getInt("remaining_quantity"),
                        jsonArray.getInt("show_sale_badge"),
                    )

                    // Name, price and id are kept for the Branch metadata, the cart entries and
                    // the gallery's detail link.
                    strProductName = model?.name ?: ""
                    strPrice = model!!.final_price_with_tax.toString()
                    modelReset = model
                    strProductReusable = model?.entity_id ?: ""
                    this.arrList!!.add(model!!)
                    // The discount defaults to 0, which keeps the discount label hidden.
                    val discountPercentage = jsonArray.optString("discount_percentage", "0")
                    relLoading?.visibility = View.GONE

                    // The final price is shown only when it is above 0.
                    if ((model?.final_price_with_tax ?: 0.0) > 0.0) {
                        txtFinalPrice?.text =
                            AppController.instance.getPriceFormatted(model?.final_price_with_tax.toString())

                    } else {
                        txtFinalPrice?.visibility = View.GONE
                    }
                    // The regular price and discount show only when both prices are above 0 and
                    // differ. For example, regular 100, final 80 and discount_percentage 20 show a
                    // struck 100 and (20%). Equal prices hide both labels.
                    if ((model?.regular_price_with_tax ?: 0.0) > 0.0 && (model?.final_price_with_tax
                            ?: 0.0) > 0 && model?.final_price_with_tax != model?.regular_price_with_tax
                    ) {

                            txtRegularPrice?.text =
                                AppController.instance.getPriceFormatted(model?.regular_price_with_tax.toString())
                            txtRegularPrice?.visibility = View.VISIBLE

                            if (discountPercentage.isNotEmpty() && discountPercentage != "0") {
                                txtDiscountPrice?.visibility = View.VISIBLE
                                txtDiscountPrice?.text = "($discountPercentage%)"
                            } else {
                                txtDiscountPrice?.visibility = View.GONE
                            }
                        }else {
                            txtRegularPrice?.visibility = View.GONE
                            txtDiscountPrice?.visibility = View.GONE
                        }

                    // The gallery starts at page 0, and the indicator shows up to seven dots for
                    // the image count.
                    pager?.adapter = ImagePagerAdapter(arrListImages)
                    pager?.currentItem = 0
                    viewPagerIndicator?.noOfPages = arrListImages.size
                    viewPagerIndicator?.setVisibleDotCounts(7)
                    viewPagerIndicator?.onPageChange(pager?.currentItem ?: 0)
                    val fadeInAnim: Animation =
                        AnimationUtils.loadAnimation(mActivity, R.anim.fade_in)

                    val fadeOutAnim: Animation =
                        AnimationUtils.loadAnimation(mActivity, R.anim.fade_out)

                    pager!!.startAnimation(fadeInAnim)
                    pager!!.visibility = View.VISIBLE

                    // This listener's callbacks are empty, so swiping the gallery does not move
                    // the indicator. A later color selection removes it and adds one that calls
                    // onPageChange.
                    pager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                        override fun onPageScrolled(i: Int, v: Float, i1: Int) {
                        }

                        override fun onPageSelected(i: Int) {
                        }

                        override fun onPageScrollStateChanged(i: Int) {
                        }
                    })

                    // Saleable product with options: the type string is copied and setConfig
                    // builds chips in Config mode, so a lone color or a should_select color is
                    // preselected. Saleable without options: only the stock note appears. Not
                    // saleable: the buttons hide, Sold Out shows and the config sheet closes.
                    if (model!!.is_saleable != 0) {
                        txtAddToCart?.visibility = View.VISIBLE
                        txtOverlay?.visibility = View.GONE
                        if (model?.configurable_option?.size ?: 0 > 0) {
                            arrListResetOption =
                                model?.configurable_option as ArrayList<ProductDetailData.ConfigurableOption>
                            // Copied before setConfig, so asyncConfig can restore the full list
                            // after selections have trimmed it.
                            strConfigTypeReusable = strConfigType!!
                            setConfig(
                                model?.configurable_option as ArrayList<ProductDetailData.ConfigurableOption>,
                                model!!,
                                "Config",
                                linCustomOpt!!,
                                pager!!,
                                viewPagerIndicator!!
                            )
                        }
                        else {
                            Global.showSnackbar(
                                swipeRefreshLayout!!,
                                resources.getString(R.string.stock_note)
                            )
                        }
                    } else {
                        txtAddToCart!!.visibility = View.GONE
                        txtOverlay!!.visibility = View.GONE
                        txtCart!!.visibility = View.GONE
                        txtSoldOut!!.visibility = View.VISIBLE
                        btmSheetConfig?.dismiss()
                        Global.showSnackbar(
                            swipeRefreshLayout!!,
                            resources.getString(R.string.stock_note)
                        )
                    }
                }
            } else if (list[0].status.toString() == "500") {
                Global.showSnackbar(
                    swipeRefreshLayout!!,
                    resources.getString(R.string.stock_note)
                )
                btmSheetConfig?.dismiss()
            }
        }

    /**
     * Builds one row of chips per option group into linCustomOpt and records them in the four
     * parallel lists. Group 0 starts enabled and later groups start disabled, unless no group has
     * more than one value. In Config mode it then preselects colors. Each chip tap updates the
     * selection, trims strConfigType, resets later groups and starts asyncConfig through
     * setAttributeOptions.
     */
    fun setConfig(arrListConfig: ArrayList<ProductDetailData.ConfigurableOption>, poductModel: ProductDetailData, strFrom: String, linCustomOpt: LinearLayout, pager: AutoScrollViewPager, viewPagerIndicator: InstaDotView) {
        progressBarStatic?.visibility = View.GONE
        if (arrListConfig.size > 0) {
            txtOverlay?.visibility = View.VISIBLE
            txtAddToCart?.visibility = View.GONE
            // Old rows are removed and the four lists recreated, so their indexes always match
            // arrListConfig for the current product.
            linCustomOpt.removeAllViews()
            arrLstArrTextConfig = java.util.ArrayList()
            arrLstArrTypeConfig = java.util.ArrayList()
            arrLstArrConfigBool = java.util.ArrayList()
            arrLstArrLayoutConfig = java.util.ArrayList()
            boolSingleItem = true
            // Stays true only while no option group offers more than one value
            for (len in arrListConfig.indices) {
                if (boolSingleItem && (arrListConfig[len].attributes?.size ?: 0) > 1) {
                    boolSingleItem = false
                    break
                }
            }
            var i = 0
            while (i < arrListConfig.size) {
                // Each group's container takes the group index as its view id, and each chip takes
                // its value index, so the click handler can recover both from the ids.
                val viewConfig = LayoutInflater.from(mActivity).inflate(R.layout.item_custom_options, null)
                val txtConfigName = viewConfig.findViewById<View>(R.id.txtCustom) as TextView
                val linearLayoutConfig = viewConfig.findViewById<View>(R.id.linItems) as LinearLayout
                txtConfigName.text = arrListConfig[i].type?.trim()
                txtConfigName.setTypeface(AppController.getInstance().getSemiBold())
                linearLayoutConfig.id = i
                linearLayoutConfig.removeAllViews()
                val arrTextConfig = java.util.ArrayList<TextView>()
                val arrTypeConfig = java.util.ArrayList<String>()
                val arrLayoutConfig = java.util.ArrayList<LinearLayout>()
                val arrBoolConfig = java.util.ArrayList<Boolean>()
                var j = 0
                while (j < (arrListConfig[i].attributes?.size ?: 0)) {

                    val txtConfigTitle = TextView(mActivity)
                    var layoutParams =  LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT)
                    val layoutItem =  LinearLayout(mActivity)
                    layoutItem.layoutParams = layoutParams
                    layoutItem.removeAllViews()
                    // Groups whose attribute_code is color, in any case, become Color swatches.
                    // Every other group, not only size, is treated as Size text chips.
                    val strType = if (arrListConfig[i].attribute_code.equals("color", ignoreCase = true)) "Color" else "Size"
                    if (arrListConfig[i].attribute_code.equals("color", ignoreCase = true)) {
                        layoutParams = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT)
                        // A color chip is a 30 dp square whose background becomes a round crop of
                        // the attribute image. Its margin goes on the right in Arabic layouts and
                        // on the left otherwise.
                        val param =  LinearLayout.LayoutParams(resources.getDimension(R.dimen.thirty_dp).toInt(), resources.getDimension(R.dimen.thirty_dp).toInt())
                        if (AppController.getInstance().isLangArebic) layoutParams!!.setMargins(0, 0, resources.getDimension(R.dimen.ten_dp).toInt(), 0) else layoutParams!!.setMargins(resources.getDimension(R.dimen.ten_dp).toInt(), 0, 0, 0)
                        val imgItem =  ImageView(mActivity)
                        imgItem.layoutParams = layoutParams
                        layoutItem.setPadding(resources.getDimension(R.dimen.item_image_margin).toInt(), resources.getDimension(R.dimen.item_image_margin).toInt(), resources.getDimension(R.dimen.item_image_margin).toInt(), resources.getDimension(R.dimen.item_image_margin).toInt())
                        layoutItem.layoutParams = layoutParams
                        txtConfigTitle.layoutParams = param
                        txtConfigTitle.id = j
                        // imgItem only serves as Glide's target and is never added to the layout.
                        // The listener copies the rounded bitmap into the chip background and
                        // returns false, so Glide also finishes loading into imgItem. The load is
                        // skipped when the activity is finishing.
                        if (!mActivity.isFinishing) Glide.with(mActivity)
                                .asBitmap()
                                .load(arrListConfig[i].attributes?.get(j)?.image_url)
                                .override(resources.getDimension(R.dimen.twenty_five_dp).toInt(), resources.getDimension(R.dimen.twenty_five_dp).toInt())
                                .listener(object : RequestListener<Bitmap> {
                                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                                        return false
                                    }

                                    override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                        // A 600 px radius is far larger than the 25 dp bitmap, so
                                        // the rounded rectangle shrinks to an oval and the swatch
                                        // comes out round.
                                        val bm = getRoundedCornerBitmap(resource!!, 600)
                                        target as ImageViewTarget<*>
                                        // The rounded swatch is shown as the option's background
                                        txtConfigTitle.background = BitmapDrawable(resources, bm)
                                        return false
                                    }
                                })
                                .into(imgItem)
                    } else {
                        // Text chips get a seven dp margin on the leading side. Both branches set
                        // the same margin, on the right in Arabic layouts.
                        if (j == 0) {
                            if (AppController.getInstance().isLangArebic) layoutParams!!.setMargins(0, 0, resources.getDimension(R.dimen.seven_dp).toInt(), 0) else layoutParams!!.setMargins(resources.getDimension(R.dimen.seven_dp).toInt(), 0, 0, 0)
                        } else {
                            if (AppController.getInstance().isLangArebic) layoutParams!!.setMargins(0, 0, resources.getDimension(R.dimen.seven_dp).toInt(), 0) else layoutParams!!.setMargins(resources.getDimension(R.dimen.seven_dp).toInt(), 0, 0, 0)
                        }
                        txtConfigTitle.id = j
                        txtConfigTitle.text = arrListConfig[i].attributes?.get(j)?.value
                        txtConfigTitle.layoutParams = layoutParams
                        layoutItem.layoutParams = layoutParams
                        txtConfigTitle.gravity = Gravity.CENTER
                        txtConfigTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.eleven_textsize))
                        txtConfigTitle.maxLines = 1
                        txtConfigTitle.setPadding(resources.getDimension(R.dimen.five_dp).toInt(), resources.getDimension(R.dimen.five_dp).toInt(), resources.getDimension(R.dimen.five_dp).toInt(), resources.getDimension(R.dimen.five_dp).toInt())
                        txtConfigTitle.typeface = AppController.getInstance().getBoldFont()
                    }
                    layoutItem.addView(txtConfigTitle)
                    // For a configurable product whose groups each have one value, every group
                    // with group 0's type gets its first value in arrListValues. The chip is
                    // flagged true in arrBoolConfig but drawn unselected. Otherwise the flag
                    // starts false and the add button stays hidden behind the overlay.
                    if (boolSingleItem && poductModel.product_type.equals("configurable", ignoreCase = true)) {
                        for (j1 in arrListConfig.indices) {
                            if (arrListConfig[j1].type.equals(arrListConfig[0].type)) {
                                if (arrListValues != null) arrListValues!![j1] = arrListConfig[j1].attributes?.get(0)?.value ?: ""
                            }
                        }
                        arrBoolConfig.add(true)
                        if (!poductModel.product_type.equals("configurable", ignoreCase = true)) {
                            setSelectedState(txtConfigTitle, strType, layoutItem)
                            txtAddToCart!!.visibility = View.VISIBLE
                            txtOverlay!!.visibility = View.GONE
                        } else setUnSelectedState(txtConfigTitle, strType, layoutItem)
                    } else {
                        // Only the first option group starts enabled
                        if (i == 0) {
                            setUnSelectedState(txtConfigTitle, strType, layoutItem)
                        } else {
                            setDisableState(txtConfigTitle, strType, layoutItem)
                        }
                        arrBoolConfig.add(false)
                        txtAddToCart!!.visibility = View.GONE
                        txtOverlay!!.visibility = View.VISIBLE
                    }
                    arrTextConfig.add(txtConfigTitle)
                    arrTypeConfig.add(strType)
                    arrLayoutConfig.add(layoutItem)
                    // Chip tap. It is ignored while progressBar is visible, meaning an options
                    // request is running. The group index comes from the container id and the
                    // value index from the chip id.
                    txtConfigTitle.setOnClickListener {

                        if (progressBar != null && progressBar!!.visibility == View.VISIBLE) return@setOnClickListener
                        val post = linearLayoutConfig.id
                        val postChild = it.id
                        // Tapping a new color selects it and clears the size choice. If that color
                        // has images, the pager and indicator are rebuilt around them and
                        // strConfigImage becomes the first image.
                        if (arrListConfig[post].attribute_code.equals("color", ignoreCase = true)) {
                            if (postChild != colorPosition) {
                                colorPosition = postChild
                                sizePosition = -1
                                setSelectedColor(post, postChild)
                                if (arrListConfig[post].attribute_code.equals("color", ignoreCase = true)) {
                                    if (arrListConfig[post].attributes?.get(postChild)?.images != null) {
                                        if ((arrListConfig[post].attributes?.get(postChild)?.images?.size ?: 0) > 0) {
                                            pager.removeAllViews()
                                            pager.clearOnPageChangeListeners()
                                            pager.adapter = ImagePagerAdapter(arrListConfig[post].attributes?.get(postChild)?.images!!)
                                            pager.adapter!!.notifyDataSetChanged()
                                            strConfigImage = arrListConfig[post].attributes?.get(postChild)?.images?.get(0) ?: ""
                                            pager.currentItem = 0
                                            viewPagerIndicator.resetPageNo()
                                            viewPagerIndicator.visibleDotCounts = 7
                                            viewPagerIndicator.noOfPages = arrListConfig[post].attributes?.get(postChild)?.images?.size ?: 0
                                            viewPagerIndicator.onPageChange(pager.currentItem)
                                            pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                                                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                                                override fun onPageSelected(position: Int) {
                                                    viewPagerIndicator.onPageChange(pager.currentItem)
                                                }

                                                override fun onPageScrollStateChanged(state: Int) {}
                                            })
                                        }
                                    }
                                }
                                // For each group of the same type, the chosen value replaces the
                                // type in arrListValues. strConfigType loses that type: from
                                // Color, Size, a tap in a Color group not marked last removes
                                // Color, and leaves Size with a leading space. A group marked Yes,
                                // or one with no mark, empties the string.
                                for (index in arrListConfig.indices) {
                                    if (arrListConfig[index].type == arrListConfig[post].type) {
                                        arrListValues!![index] = arrListConfig[index].attributes?.get(postChild)?.value ?: ""
                                        if (arrListConfig[index].is_last == null || arrListConfig[index].is_last == "Yes") strConfigType = ""
                                        else {
                                            if (strConfigType!!.contains(",")) strConfigType = strConfigType?.replace((arrListConfig[index].type + ",").toRegex(), "") else strConfigType = strConfigType?.replace(arrListConfig[index].type!!.toRegex(), "")
                                            if (index == arrListConfig.size - 1) strConfigType = strConfigType!!.replace(" ".toRegex(), "")
                                        }
                                    }
                                }
                                // Later groups are reset to selectable before the request, so the
                                // reply decides which of their values stay enabled.
                                resetChildViewsToUnsel(post, arrListConfig)
                                setAttributeOptions(post, arrListConfig, false)
                            }
                        } else if (arrListConfig[post].attribute_code.equals("size", ignoreCase = true)) {
                            // Size taps follow the same steps without changing the gallery.
                            // Tapping the selected size again does nothing.
                            if (postChild != sizePosition) {
                                sizePosition = postChild
                                setSelectedColor(post, postChild)
                                for (index in arrListConfig.indices) {
                                    if (arrListConfig[index].type == arrListConfig[post].type) {
                                        if (arrListValues != null) arrListValues!![index] = arrListConfig[index].attributes?.get(postChild)?.value ?: ""
                                        if (arrListConfig[index].is_last == null || arrListConfig[index].is_last == "Yes") strConfigType = ""
                                        else {
                                            if (strConfigType!!.contains(",")) strConfigType = strConfigType?.replace((arrListConfig[index].type + ",").toRegex(), "") else strConfigType = strConfigType?.replace(arrListConfig[index].type!!.toRegex(), "")
                                            if (index == arrListConfig.size - 1) strConfigType = strConfigType?.replace(" ".toRegex(), "")
                                        }
                                    }
                                }
                                resetChildViewsToUnsel(post, arrListConfig)
                                setAttributeOptions(post, arrListConfig, false)
                            }
                        }
                    }
                    linearLayoutConfig.addView(layoutItem)
                    j++
                }
                // Lists are appended group by group, so index i in each list matches
                // arrListConfig[i].
                arrLstArrTextConfig!!.add(arrTextConfig)
                arrLstArrTypeConfig!!.add(arrTypeConfig)
                arrLstArrLayoutConfig!!.add(arrLayoutConfig)
                arrLstArrConfigBool!!.add(arrBoolConfig)
                linCustomOpt.addView(viewConfig)
                i++
            }
        } else {
            // With no option groups, the add button can be used at once.
            txtOverlay!!.visibility = View.GONE
            txtAddToCart!!.visibility = View.VISIBLE
        }
        // Preselection in Config mode. A color group with a single value gets that value chosen.
        // For a color group with several values, each should_select value is chosen in turn, so
        // the last one flagged stays selected; that choice is applied to group 0 and its images.
        // Both paths then request the remaining options.
        if (arrListConfig.size > 0 && strFrom == "Config") {
            for (i in arrListConfig.indices) {
                if (arrListConfig[i].attribute_code.equals("color", ignoreCase = true) && arrListConfig[i].attributes?.size == 1) {
                    colorPosition = 0
                    sizePosition = -1
                    setSelectedColor(i, 0)
                    if (arrListConfig[0].type.equals("color", ignoreCase = true)) {
                        if (arrListConfig[0].attributes?.get(i)?.images != null) {
                            if ((arrListConfig[0].attributes?.get(i)?.images?.size ?: 0) > 0) {
                                pager.removeAllViews()
                                pager.clearOnPageChangeListeners()
                                pager.adapter = ImagePagerAdapter(arrListConfig[0].attributes?.get(i)?.images!!)
                                pager.adapter!!.notifyDataSetChanged()
                                pager.currentItem = 0
                                viewPagerIndicator.resetPageNo()
                                viewPagerIndicator.noOfPages = arrListConfig[0].attributes?.get(i)?.images?.size ?: 0
                                viewPagerIndicator.visibleDotCounts = 7
                                viewPagerIndicator.onPageChange(pager.currentItem)
                                pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                                    override fun onPageSelected(position: Int) {
                                        viewPagerIndicator.onPageChange(pager.currentItem)
                                    }

                                    override fun onPageScrollStateChanged(state: Int) {}
                                })
                            }
                        }
                    }
                    for (j in arrListConfig.indices) {
                        if (arrListConfig[j].type.equals(arrListConfig[i].type)) {
                            if (arrListValues != null) arrListValues!![j] = arrListConfig[j].attributes?.get(0)?.value ?: ""
                            if (arrListConfig[j].is_last == null || arrListConfig[j].is_last == "Yes") strConfigType = ""
                            else {
                                if (strConfigType?.contains(",") == true) strConfigType = strConfigType?.replace((arrListConfig[j].type + ",").toRegex(), "") else strConfigType = strConfigType?.replace(arrListConfig[j].type!!.toRegex(), "")
                                if (j == arrListConfig.size - 1) strConfigType = strConfigType?.replace(" ".toRegex(), "")
                            }
                        }
                    }
                    resetChildViewsToUnsel(i, arrListConfig)
                    setAttributeOptions(i, arrListConfig, false)
                } else if (arrListConfig[i].attribute_code.equals("color", ignoreCase = true) && (arrListConfig[i].attributes?.size ?: 0) > 1) {
                    // Any exception in this pass is printed and ends the pass for this group; the
                    // loop goes on with the next group.
                    try {
                        for (index in 0 until (arrListConfig[i].attributes?.size ?: 0)) {
                            if (arrListConfig[i].attribute_code.equals("color", ignoreCase = true) && arrListConfig[i].attributes?.get(index)?.should_select == true) {
                                if (index != colorPosition) {
                                    colorPosition = index
                                    sizePosition = -1
                                    setSelectedColor(0, index)
                                    if (arrListConfig[0].attributes?.get(index)?.images != null) {
                                        if ((arrListConfig[0].attributes?.get(index)?.images?.size ?: 0) > 0) {
                                            pager.removeAllViews()
                                            pager.clearOnPageChangeListeners()
                                            pager.adapter = ImagePagerAdapter(arrListConfig[0].attributes?.get(index)?.images!!)
                                            pager.adapter!!.notifyDataSetChanged()
                                            strConfigImage = arrListConfig[0].attributes?.get(index)?.images?.get(0) ?: ""
                                            pager.currentItem = 0
                                            viewPagerIndicator.resetPageNo()
                                            viewPagerIndicator.noOfPages = arrListConfig[0].attributes?.get(index)?.images?.size ?: 0
                                            viewPagerIndicator.visibleDotCounts = 7
                                            viewPagerIndicator.onPageChange(pager.currentItem)
                                            pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                                                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                                                override fun onPageSelected(position: Int) {
                                                    viewPagerIndicator.onPageChange(pager.currentItem)
                                                }

                                                override fun onPageScrollStateChanged(state: Int) {}
                                            })
                                        }
                                    }
                                    for (j in arrListConfig.indices) {
                                        if (arrListConfig[j].type.equals(arrListConfig[0].type)) {
                                            if (arrListValues != null) arrListValues!![j] = arrListConfig[j].attributes?.get(index)?.value ?: ""
                                            if (arrListConfig[j].is_last != null) {
                                                if (arrListConfig[j].is_last == "Yes") strConfigType = "" else {
                                                    if (strConfigType?.contains(",") == true) strConfigType = strConfigType?.replace((arrListConfig[j].type + ",").toRegex(), "") else strConfigType = strConfigType?.replace(arrListConfig[j].type!!.toRegex(), "")
                                                    if (j == arrListConfig.size - 1) strConfigType = strConfigType?.replace(" ".toRegex(), "")
                                                }
                                            } else strConfigType = ""
                                        }
                                    }
                                    resetChildViewsToUnsel(0, arrListConfig)
                                    setAttributeOptions(0, arrListConfig, false)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Removes the item on the server, then from the local wishlist, and updates the wishlist tab title.
     */
    private fun deleteFromWishList(strCustomerId: String, strItemId: String, strEntity_Id: String, position: Int) {
        // Runs only when NetworkUtil reports a connection. It shows the dialog, swaps in a new Rx
        // container and posts RemoveFromWishList with the customer id, item id and store code. Any
        // status other than 200 only shows the server message. A failed request reloads the whole
        // list with the dialog.
        if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
            showProgress()
            mCompositeDisposable = CompositeDisposable()
            val requestInterface = RequestInterface.create()
            val removeFromWishList = RemoveFromWishList(strCustomerId, strItemId, AppController.getInstance().storeCode!!)
            mCompositeDisposable?.add(
                    requestInterface.removeFromWishlist(globalClass!!.DOMAIN + "customer/deletewishlistproduct", removeFromWishList)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe({ data: WIshListtemData ->
                                if (data.status == "200") {
                                    data.message?.let { message ->
                                        Snackbar.make(getView()?.findViewById<View>(R.id.relMain)!!, message, Snackbar.LENGTH_LONG)
                                                .setBackgroundTint(ContextCompat.getColor(mActivity, R.color.grey_200))
                                                .setTextColor(ContextCompat.getColor(mActivity, R.color.primary_text))
                                                .setAction("Action", null)
                                                .show()
                                    }
                                    // The local row is removed by entity id, matching how
                                    // handleResponse inserted it.
                                    Helper(mActivity).removeProductsFromWishlist(strEntity_Id)
                                    if (listPosition != 0) {
                                        listPosition -= 1
                                    }
                                    // listPosition ends up as the removed position, which
                                    // removeItem uses for notifyItemRemoved.
                                    listPosition = position
                                    adapter?.removeItem(position)
                                    if (activity is CartActivity) {
                                        if (adapter?.getWishList()?.size!! > 0) {
                                            (activity as CartActivity).setWishlistTabCout(resources.getString(R.string.wish_list_cart, adapter?.getWishList()!!.size.toString()))
                                        } else {
                                            (activity as CartActivity).setWishlistTabCout(resources.getString(R.string.wish_list_without_data))
                                        }
                                    } else {
                                        if (adapter?.getWishList()?.size!! > 0) {
                                            (parentFragment as CartFragment).setWishlistTabCout(resources.getString(R.string.wish_list_cart, adapter?.getWishList()!!.size.toString()))
                                        } else {
                                            (parentFragment as CartFragment).setWishlistTabCout(resources.getString(R.string.wish_list_without_data))
                                        }
                                    }
                                    // Marks the next wishlist load as a refresh, so it skips the
                                    // dialog and keeps the existing decoration.
                                    isFromRefresh = true
                                    dismissProgress()
                                } else {
                                    dismissProgress()
                                    data.message?.let { message ->
                                        Snackbar.make(getView()?.findViewById<View>(R.id.relMain)!!, message, Snackbar.LENGTH_LONG)
                                                .setBackgroundTint(ContextCompat.getColor(mActivity, R.color.grey_200))
                                                .setTextColor(ContextCompat.getColor(mActivity, R.color.primary_text))
                                                .setAction("Action", null)
                                                .show()
                                    }
                                }
                                // Shows the empty state once the last row is gone, whatever status
                                // came back.
                                if (adapter?.itemCount == 0) {
                                    getView()?.findViewById<LinearLayout>(R.id.lnrNoItems)!!.visibility = View.VISIBLE
                                    getView()?.findViewById<RecyclerView>(R.id.rcyWishList)!!.visibility = View.GONE
                                }
                            }, { _ ->
                                dismissProgress()
                                // On a request error the list is fetched again with the dialog, so
                                // it matches the server again.
                                loadWishList(true)
                                adapter?.notifyDataSetChanged()
                            })
            )
        }
    }

    /**
     * Decides whether this tab is on screen: the flag from CartActivity, or from the parent
     * CartFragment otherwise. Inside HomeActivity, the parent's visible and not-hidden state
     * overrides that flag; the cast to CartFragment still runs first, so the parent must be a
     * CartFragment there too. It loads only for a logged-in, connected user with the tab visible.
     * A logged-out user sees the empty state.
     */
    override fun onResume() {
        super.onResume()
        var isTabVisible = false
        if (activity is CartActivity) {
            isTabVisible = (activity as CartActivity).isWishListVisible
        } else {
            isTabVisible = (parentFragment as CartFragment).isWishListVisible
        }
        if (activity is HomeActivity) {
            isTabVisible = requireParentFragment().isVisible && !this.requireParentFragment().isHidden
        }

        // Paired with unregister in onPause. EventBus throws if the same subscriber registers
        // twice, so the two calls must stay paired.
        EventBus.getDefault().register(this)
        strUserId = SharedPreferencesManager.getString(mActivity, "user_id", "")
        if (SharedPreferencesManager.getBoolean(mActivity, "is_user_login", false)) {
            if (cd?.isConnectingToInternet == true) {
                if (isTabVisible) {
                    loadWishList( true)
                }
            } else {
                Global.showSnackbar(swipeRefreshLayout!!, resources.getString(R.string.noInternet))
            }
        } else {
            getView()?.findViewById<LinearLayout>(R.id.lnrNoItems)!!.visibility = View.VISIBLE
            getView()?.findViewById<RecyclerView>(R.id.rcyWishList)!!.visibility = View.GONE
        }
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Reload request from other screens through EventBus. It is delivered on the main thread and
     * only while registered, between onResume and onPause. It is skipped without a connection, and
     * showLoading is passed straight to loadWishList.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun reloadWishlist(reloadWishlist: ReloadWishList) {

        val baseAct: BaseActivity = if (activity is HomeActivity) {
            activity as HomeActivity
        } else {
            activity as CartActivity
        }
        if (NetworkUtil.getConnectivityStatus(baseAct) != 0) {
            loadWishList(reloadWishlist.showLoading)
        }
    }

    /**
     * Show configuration layout
     */
    private fun showConfig(item: Item) {
        // Builds and shows the options sheet at once, storing its views in fields that setConfig
        // and asyncConfig change. The add button either moves the item to the server cart, when a
        // user id is present and there is a connection, or writes a local-cart entry when there is
        // no user id. Dismissing the sheet clears boolView so another product can be opened.
        val dialogView = layoutInflater.inflate(R.layout.dialog_configuration, null)
        btmSheetConfig = BottomSheetDialog(mActivity)
        btmSheetConfig?.setContentView(dialogView)
        btmSheetConfig?.setCanceledOnTouchOutside(true)
        btmSheetConfig?.setCancelable(true)
        btmSheetConfig?.show()
        shakeAnim = AnimationUtils.loadAnimation(
                mActivity, R.anim.shake_anim
        )
        linCustomOpt = dialogView.findViewById(R.id.linCustomOpt) as LinearLayout
        txtAddToCart = dialogView.findViewById(R.id.txtAddBag) as TextView
        progressBarStatic = dialogView.findViewById(R.id.progressBarStatic)
        txtOverlay = dialogView.findViewById(R.id.txtOverlay) as TextView
        progressBar = dialogView.findViewById(R.id.progressBar)
        txtAddToCart?.typeface = AppController.getInstance().buttonFont
        txtOverlay?.typeface = AppController.getInstance().buttonFont
        // A tap on the overlay means options are still missing, so the options area shakes as a
        // prompt.
        txtOverlay?.setOnClickListener { linCustomOpt?.startAnimation(shakeAnim) }
        txtAddToCart?.visibility = View.GONE
        txtOverlay?.visibility = View.VISIBLE
        txtAddToCart?.setOnClickListener {
            if (model != null) {
                if (model?.is_saleable == 1) {
                    // For configurable products the model's entity id becomes the resolved variant
                    // id, which is empty until asyncConfig returns one.
                    if (model?.getProduct_type().equals("configurable", ignoreCase = true)) {
                        model?.setEntity_id(strConfigProdId)
                    }

                    // Summary of the chosen options as "type : value,"
                    val arrListValues = this.arrListValues!!
                    var strOptions = ""
                    // With types Color and Size and chosen values Red and M, this gives Color :
                    // Red,Size : M, with a trailing comma.
                    for (i in 0 until arrListValues.size) {
                        strOptions = strOptions + arrListType!![i] + " : " + arrListValues[i] + ","
                    }
                    model?.setDbOptions(strOptions)

                    // A non-empty user id takes the server path. An offline user only gets the
                    // connection snackbar.
                    if (!strUserId.equals("")) {
                        if (cd?.isConnectingToInternet() == true) {
                            if (model!!.getProduct_type().equals("configurable", ignoreCase = true)) {
                                strProductId = strConfigProdId
                            } else {
                                strProductId = model?.getEntity_id() ?: ""
                            }
                            addToCart(item)
                        } else {
                            val snackBar = Snackbar.make(this.view?.findViewById<View>(R.id.relMain)!!, resources.getString(R.string.plz_chk_internet), Snackbar.LENGTH_LONG)
                            snackBar.setBackgroundTint(ContextCompat.getColor(mActivity, R.color.grey_200))
                            snackBar.setTextColor(ContextCompat.getColor(mActivity, R.color.primary_text))
                            snackBar.setAction("Action", null).show()
                        }
                    } else {
                        // Keeps the part before the first comma of each id list, so option ids
                        // 142,77, give 142. Only the first group's option and attribute are stored
                        // with the local entry.
                        val strOptionId = globalClass!!.removeLastCharacter(strOptionId).split(",")[0].trim()
                        val strAttributeId = globalClass!!.removeLastCharacter(strAttributeId).split(",")[0].trim()
                        if (model?.getProduct_type().equals("configurable", ignoreCase = true)) {
                            model?.setEntity_id(strConfigProdId)
                        }
                        // Remaining stock and image come from the resolved variant, defaulting to
                        // 1 and the first gallery image.
                        model?.setRemaining_quantity(intRmngQty)
                        model?.setImage_url(strConfigImage)
                        if (globalClass != null)
                            // insertUpdateCart dereferences helper, which handleResponse creates
                            // on a successful wishlist load.
                            globalClass!!.insertUpdateCart(
                                    helper!!, model!!, strParentId, "$strOptionId,$strAttributeId"
                            )

                        btmSheetConfig?.dismiss()

                        //The metadata API
                        val branchUniversalObject = BranchUniversalObject()
                                .setContentMetadata(
                                        ContentMetadata()
                                                .setProductName(strProductName)
                                                .setSku(model?.getSku())
                                                .setPrice(model!!.getFinal_price_with_tax(), AppController.getInstance().getCurrencyType())
                                                .setQuantity(1.0)
                                )
                        // The canonical id is item/ followed by the entity id, which for
                        // configurable products is now the variant id. The add-to-cart event is
                        // then logged and the continue dialog shown.
                        branchUniversalObject.setTitle(strProductName)
                        branchUniversalObject.setCanonicalIdentifier("item/" + model!!.getEntity_id())

                        // Log the add-to-cart event
                        BranchEvent(BRANCH_STANDARD_EVENT.ADD_TO_CART).addContentItems(branchUniversalObject).logEvent(mActivity)
                        continueShopping()
                    }
                    // The confirmation snackbar is shown on the local path only; the signed-in
                    // path reports through its result.
                    if (strUserId.equals("")) {
                        val snackBar = Snackbar.make(this.view?.findViewById<View>(R.id.relMain)!!, resources.getString(R.string.product_added_cart), Snackbar.LENGTH_LONG)
                        snackBar.setBackgroundTint(ContextCompat.getColor(mActivity, R.color.brown_button_color))
                        snackBar.setAction("Action", null).show()
                    }
                } else {
                    // The product was loaded but is not saleable.
                    val snackBar = Snackbar.make(this.view?.findViewById<View>(R.id.relMain)!!, resources.getString(R.string.out_stock), Snackbar.LENGTH_LONG)
                    snackBar.setBackgroundTint(ContextCompat.getColor(mActivity, R.color.grey_200))
                    snackBar.setTextColor(ContextCompat.getColor(mActivity, R.color.primary_text))
                    snackBar.setAction("Action", null).show()
                }
            } else {
                // No product has been parsed yet, for example because the detail request failed or
                // has not returned.
                val snackBar = Snackbar.make(this.view?.findViewById<View>(R.id.relMain)!!, resources.getString(R.string.error_dialog), Snackbar.LENGTH_LONG)
                snackBar.setBackgroundTint(ContextCompat.getColor(mActivity, R.color.grey_200))
                snackBar.setTextColor(ContextCompat.getColor(mActivity, R.color.primary_text))
                snackBar.setAction("Action", null).show()
            }
        }
        // The listener is set after the sheet is shown, and clearing boolView here is what allows
        // showProduct to run again.
        btmSheetConfig!!.setOnDismissListener { boolView = false }
    }

    /**
     * Returns a copy of bitmap clipped to a rounded rectangle with corner radius pixels, always
     * ARGB_8888 at the source size. The rectangle is drawn first as a mask; SRC_IN then keeps the
     * bitmap's pixels only where the mask is, and everything outside stays transparent from the
     * initial clear.
     */
    private fun getRoundedCornerBitmap(bitmap: Bitmap, pixels: Int): Bitmap {
        val output = Bitmap.createBitmap(
                bitmap.width, bitmap
                .height, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(output)

        val color = -0xbdbdbe
        val paint = Paint()
        val rect = Rect(0, 0, bitmap.width, bitmap.height)
        val rectF = RectF(rect)
        val roundPx = pixels.toFloat()

        paint.isAntiAlias = true
        canvas.drawARGB(0, 0, 0, 0)
        paint.color = color
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint)

        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, rect, rect, paint)

        return output
    }

    /**
     * Disabled look. Size chips get the stroke color and a disabled border, and stop reacting to
     * taps. Color chips only change the wrapper border and stay clickable. setSelectedColor
     * recognizes disabled Size chips by their stroke-color text.
     */
    private fun setDisableState(textView: TextView, strType: String, layout: LinearLayout) {
        if (strType.equals("Size")) {
            textView.textSize = globalClass!!.dp2px(resources.getDimension(R.dimen.eleven_textsize))
            textView.setTextColor(resources.getColor(R.color.stroke_color))
            textView.setBackgroundResource(R.drawable.attributes_disable_border)
            textView.isEnabled = false
        } else
            layout.setBackgroundResource(R.drawable.attributes_disable_color_border)
    }

    /**
     * Selectable look. Size chips are enabled again with the secondary color; Color chips get the
     * unselected ring.
     */
    private fun setUnSelectedState(textView: TextView, strType: String, layout: LinearLayout) {
        if (strType.equals("Size")) {
            textView.textSize = globalClass!!.dp2px(resources.getDimension(R.dimen.eleven_textsize))
            textView.setTextColor(resources.getColor(R.color.secondary_color))
            textView.setBackgroundResource(R.drawable.attributes_unsel_border)
            textView.isEnabled = true
        } else
            layout.setBackgroundResource(R.drawable.attributes_unsel_color_border)
    }

    /**
     * Selected look. Size chips get white text on the selected border; Color chips get the
     * selected ring on their wrapper.
     */
    private fun setSelectedState(textView: TextView, strType: String, layout: LinearLayout) {
        if (strType.equals("Size")) {
            textView.textSize = globalClass!!.dp2px(resources.getDimension(R.dimen.eleven_textsize))
            textView.setTextColor(resources.getColor(R.color.white))
            textView.setBackgroundResource(R.drawable.attributes_sel_border)
            textView.isEnabled = true
        } else
            layout.setBackgroundResource(R.drawable.attribute_sel_color_border)
    }

    /**
     * Moves the wishlist item to the server cart. It sends the user id, the resolved product id,
     * the wishlist item id, the parent id, a literal 1 and the store code. handleResponse handles
     * the reply; because isAddToCart is set, it also posts ReloadCart. Errors go to
     * handleWishlistError, and nothing is sent when no Rx container exists.
     */
    private fun addToCart(item: Item) {
        isAddToCart = true
        showProgress()
        val request = RequestInterface.create()
        val addToCartRequest = MoveToCartRequest(strUserId, strProductId ?: "", item.item_id.toString(), strParentId ?: "", "1", AppController.getInstance().getStoreCode().toString())
        if (mCompositeDisposable != null) mCompositeDisposable!!.add(
                request.moveWishlistToCart(globalClass!!.DOMAIN +"customer/wishtocart", addToCartRequest)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                { homeList -> handleResponse(homeList) },
                                { error -> handleWishlistError(error) }
                        )
        )
    }

    /**
     * Collects attribute and option ids from every flagged chip. Normally each flagged chip j in
     * group i adds group i's attribute_id and value j's option_id; chip 1 of group 0 might give
     * 93, and 142,. With is_size true, value 0's option id is used for any flagged chip. Without a
     * connection the ids are built but no request runs.
     */
    private fun setAttributeOptions(post: Int, arrLstCustomOptions: ArrayList<ProductDetailData.ConfigurableOption>, is_size: Boolean) {

        if (!is_size) {
            strAttributeId = ""
            strOptionId = ""

            var iSize = arrLstArrConfigBool?.size ?: 0

            if (iSize > 0) {
                for (i in 0 until iSize) {

                    var iOptionSize = arrLstArrConfigBool?.get(i)?.size ?: 0

                    if (iOptionSize > 0) {

                        for (j in 0 until iOptionSize) {

                            if (arrLstArrConfigBool!![i][j]) {

                                strAttributeId = strAttributeId + arrLstCustomOptions[i].attribute_id + ","

                                strOptionId = strOptionId + arrLstCustomOptions[i].attributes?.get(j)?.option_id + ","
                            }
                        }
                    }
                }
            }
        } else {
            strAttributeId = ""
            strOptionId = ""
            var iSize = arrLstArrConfigBool?.size ?: 0

            if (iSize > 0) {
                for (i in 0 until iSize) {

                    var iOptionSize = arrLstArrConfigBool?.get(i)?.size ?: 0

                    if (iOptionSize > 0) {

                        for (j in 0 until iOptionSize) {

                            if (arrLstArrConfigBool?.get(i)?.get(j) == true) {

                                strAttributeId = strAttributeId + arrLstCustomOptions[i].attribute_id + ","

                                strOptionId = strOptionId + arrLstCustomOptions[i].attributes?.get(0)?.option_id + ","
                            }
                        }
                    }
                }
            }
        }

        // The group index and option list are saved for asyncConfig's failure handling before the
        // task starts.
        if (cd!!.isConnectingToInternet) {
            globalPost = post
            arrListOptionsGlobal = arrLstCustomOptions
            asyncConfig().execute()
        }
    }

    /**
     * Reads the whole stream into one string. Line breaks are dropped, which JSON parsing does not
     * need. A read error returns whatever was read so far.
     */
    private fun convertToString(inStream: InputStream): String {

        var inputReader = InputStreamReader(inStream);
        var bufferedReader = BufferedReader(inputReader);
        var linearString = "";

        try {
            var inputString = "";
            while ((bufferedReader.readLine())?.also({ inputString = it }) != null) {

                linearString += inputString;
            }

            return linearString;

        } catch (exp: Exception) {
            return linearString;
        }
    }

    /**
     * Marks the chip at position in group parent_position as selected. Every other chip in that
     * group becomes unselected, except those whose text already has the stroke color, which keep
     * their state and flag. setDisableState never changes a Color chip's text, so the check only
     * protects disabled Size chips.
     */
    private fun setSelectedColor(parent_position: Int, position: Int) {

        val iSize = arrLstArrTextConfig!![parent_position].size

        if (iSize > 0) {

            for (i in 0 until iSize) {

                var txtOption: TextView = arrLstArrTextConfig!![parent_position][i]
                var strOption = arrLstArrTypeConfig!![parent_position][i]
                var layoutOption = arrLstArrLayoutConfig!![parent_position][i]

                if (i == position) {

                    setSelectedState(txtOption, strOption, layoutOption)
                    arrLstArrConfigBool!![parent_position][i] = true
                } else {

                    if (txtOption.currentTextColor != resources.getColor(R.color.stroke_color)) {

                        setUnSelectedState(txtOption, strOption, layoutOption)
                        arrLstArrConfigBool!![parent_position][i] = false
                    }
                }
            }
        }
    }

    /**
     * Makes every chip in the groups after parent_position selectable and unflagged. With three
     * groups and parent_position 0, groups 1 and 2 are reset; with the last group, nothing
     * changes.
     */
    private fun resetChildViewsToUnsel(parent_position: Int, arrLstCustomOptions: ArrayList<ProductDetailData.ConfigurableOption>) {

        for (i in parent_position + 1 until arrLstCustomOptions.size) {

            val iSize = arrLstArrTextConfig!![i].size

            if (iSize > 0) {

                for (j in 0 until iSize) {

                    val txtOption: TextView = arrLstArrTextConfig!![i][j]
                    val strOption = arrLstArrTypeConfig!![i][j]
                    val layoutOption = arrLstArrLayoutConfig!![i][j]

                    setUnSelectedState(txtOption, strOption, layoutOption)
                    arrLstArrConfigBool!![i][j] = false
                }
            }
        }
    }

    /**
     * Failure of the move-to-cart request. It closes the sheet and the dialog without showing a
     * message.
     */
    private fun handleWishlistError(error: Throwable) {

        if (btmSheetConfig != null) {
            if (btmSheetConfig != null) {
                btmSheetConfig!!.dismiss()
            }
        }
        dismissProgress()
    }

    /**
     * Confirmation after a local-cart add. The ids and labels are crossed: btnViewCart reads
     * continue shopping and only closes, while btnContinue reads view cart and opens CartActivity.
     */
    private fun continueShopping() {
        val viewAlert: View = LayoutInflater.from(mActivity).inflate(R.layout.custom_alert, null)
        val alert = AlertDialog.Builder(mActivity).setView(viewAlert).show()
        alert.setCancelable(false)

        alert.findViewById<TextView>(R.id.txtAlertMsg)!!.text = resources.getString(R.string.the_item_is_now_in_your_bag)
        alert.findViewById<Button>(R.id.btnViewCart)!!.text = resources.getString(R.string.continue_shopping)
        alert.findViewById<Button>(R.id.btnContinue)!!.text = resources.getString(R.string.view_cart)

        alert.findViewById<TextView>(R.id.txtAlertMsg)!!.typeface = AppController.instance.normalFont
        alert.findViewById<TextView>(R.id.txtAlert)!!.typeface = AppController.instance.boldFont
        alert.findViewById<Button>(R.id.btnViewCart)!!.typeface = AppController.instance.boldFont
        alert.findViewById<Button>(R.id.btnContinue)!!.typeface = AppController.instance.boldFont

        alert.findViewById<Button>(R.id.btnViewCart)!!.setOnClickListener(View.OnClickListener {

            alert.dismiss()
        })

        alert.findViewById<Button>(R.id.btnContinue)!!.setOnClickListener(View.OnClickListener {

            startActivity(Intent(activity, CartActivity::class.java))
            alert.dismiss()
        })
    }

    /**
     * This method updates all the configurable options for latest updated product
     *
     * @param arrLstCompareConfig - Contains all the configurable options for latest updated product
     */
    private fun updateConfigOpts(arrLstCompareConfig: ArrayList<ProductDetailData.ConfigurableOption>) {
        // Matches each reply group to a loaded group by attribute_id. It disables every chip of
        // that loaded group, then enables those whose option_id appears in the reply. A second
        // pass handles reply groups with exactly one value: it fixes arrListValues and trims
        // strConfigType. For two-group products it also selects the matching value in group 1 and
        // requests options again.
        val arrLstGet = ArrayList<ProductDetailData.ConfigurableOption>()
        if (arrLstCompareConfig.size > 0) {
            for (i in 0 until arrLstCompareConfig.size) {
                for (j in 0 until (arrList?.get(0)?.configurable_option?.size ?: 0)) {
                    if (arrLstCompareConfig[i].attribute_id == arrList?.get(0)?.configurable_option?.get(j)?.attribute_id) {

                        val arrLstAttributes: ArrayList<ProductDetailData.ConfigurableOption.Attribute>? =
                            arrList?.get(0)?.configurable_option?.get(j)?.attributes

                        // The chip lists are taken at the loaded group's index j, not at the
                        // reply's index i.
                        val arrLstTextConfig = arrLstArrTextConfig!![j]
                        val arrLstTypeConfig = arrLstArrTypeConfig!![j]
                        val arrLstLayoutConfig = arrLstArrLayoutConfig!![j]

                        resetToDisableConfigViews(
                            arrLstTextConfig, arrLstTypeConfig, arrLstLayoutConfig)

                        if ((arrLstCompareConfig[i].attributes?.size ?: 0) > 0) {

                            for (k in 0 until (arrLstCompareConfig[i].attributes?.size ?: 0)) {
                                for (l in 0 until (arrLstAttributes?.size ?: 0)) {
                                    if (arrLstCompareConfig[i].attributes?.get(k)?.option_id == arrLstAttributes?.get(l)?.option_id) {

                                        if (arrLstCompareConfig[i].attributes?.size == 1) {
                                            arrLstGet.add(arrList!![0].configurable_option!![j])
                                        }

                                        setUnSelectedState(
                                            arrLstArrTextConfig!![j][l],
                                            arrLstArrTypeConfig!![j][l],
                                            arrLstArrLayoutConfig!![j][l]
                                        )
                                        // Each reply value matches at most one loaded value. The
                                        // outer break ends the search once the matching group has
                                        // been handled.
                                        break
                                    }
                                }
                            }
                        }
                        break
                    }
                }
            }
        }

        if (arrLstCompareConfig.size > 0) {

            for (i in 0 until arrLstCompareConfig.size) {

                if (arrLstCompareConfig[i].attributes?.size == 1) {

                    for (j in 0 until arrLstCompareConfig.size) {
                        if (arrLstCompareConfig[j].type.equals(
                                arrLstCompareConfig[i].type)) {
                            if (arrLstCompareConfig[j].type.equals("size", ignoreCase = true)) {
                                // Fixed slots: a size group's value is written to index 1, and any
                                // other group's value to index 0.
                                arrListValues?.set(1,
                                    arrLstCompareConfig[j].attributes?.get(0)?.value
                                        ?: "")

                            } else {
                                arrListValues?.set(0,
                                    arrLstCompareConfig[j].attributes?.get(0)?.value
                                        ?: "")
                            }

                            if (arrLstCompareConfig[j].is_last != null
                                && !arrLstCompareConfig[j].is_last.equals("Yes")) {
                                if (strConfigType!!.contains(",")) {
                                    strConfigType = strConfigType!!.replace(
                                        (arrLstCompareConfig[j].type + ",").toRegex(), "")
                                } else {
                                    strConfigType = strConfigType!!.replace(
                                        arrLstCompareConfig[j].type!!.toRegex(), "")
                                }

                                if (j == arrLstCompareConfig.size - 1) {
                                    strConfigType = strConfigType!!.replace(" ".toRegex(), "")
                                }
                            } else {
                                strConfigType = ""
                            }

                            // Only for products with two groups: the group 1 value that matches a
                            // single-value reply group, ignoring case, becomes sizePosition. Later
                            // groups are reset, a new options request runs with is_size true, and
                            // that chip is selected.
                            if (arrListResetOption?.size == 2) {
                                for (k in 0 until (arrListResetOption?.get(1)?.attributes?.size ?: 0)) {
                                    for (l in 0 until arrLstCompareConfig.size) {
                                        if (arrListResetOption?.get(1)?.attributes?.get(k)
                                                ?.value.equals(
                                                arrLstCompareConfig[l].attributes?.get(0)
                                                    ?.value,
                                                ignoreCase = true)) {
                                            sizePosition = k
                                            resetChildViewsToUnsel(i, arrLstCompareConfig)
                                            setAttributeOptions(1,
                                                arrLstCompareConfig, true)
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

    /**
     * This method resets the view with disable text configurable options
     *
     * @param arrLstTextConfig - Contains the textviews
     * @param arrLstTypeConfig - Contains the types of configurable option respectively
     * @param arrLstLayoutConfig - Contains the layout of option
     */
    private fun resetToDisableConfigViews(arrLstTextConfig: ArrayList<TextView>,
                                          arrLstTypeConfig: ArrayList<String>,
                                          arrLstLayoutConfig: ArrayList<LinearLayout>)
    {
        // Disables every chip in one group; the selected flags are left unchanged.
        for (iA in 0 until arrLstTextConfig.size) {
            setDisableState(arrLstTextConfig[iA],
                arrLstTypeConfig[iA],
                arrLstLayoutConfig[iA])
        }
    }

    /**
     * This method resets the view with disable text configurable options
     *
     * @param i - index of config type in loop
     * @param arrLstCustomOptions - Contains the type of configurable option respectively
     */
    private fun resetChildViewsToDisable(i: Int,
                                         arrLstCustomOptions: ArrayList<ProductDetailData.ConfigurableOption>)
    {
        // nextCount counts the groups still to handle. With four groups and i = 1 it starts at 2
        // and covers groups 2 and 3; for the last group it starts at 0 and nothing changes. Flags
        // of the covered groups are cleared.
        var count = i
        var nextCount = arrLstCustomOptions.size - 1 - count
        while (nextCount > 0) {
            count += 1
            nextCount--
            for (iA in 0 until arrLstArrTextConfig!![count].size) {
                setDisableState(arrLstArrTextConfig!![count][iA],
                    arrLstArrTypeConfig!![count][iA],
                    arrLstArrLayoutConfig!![count][iA])
                arrLstArrConfigBool!![count][iA] = false

            }
        }
    }

    private fun parsePrice(price: String): Double {
        return price.replace("\u066B", ".").replace(",", "").replace("$", "").trim().toDouble()
    }

    /** Disposes pending subscriptions when the fragment is destroyed */
    override fun onDestroy() {
        // Disposes the current container, cancelling pending subscriptions so their callbacks
        // never reach the destroyed view.
        super.onDestroy()
        if (mCompositeDisposable != null) {
            if (mCompositeDisposable != null) {
                mCompositeDisposable!!.dispose()
            }
        }
    }

    /**
     * Inner class, so rows can reach the fragment's activity, fonts, parsePrice, resources and
     * deleteFromWishList. It keeps the list it is given; the fragment passes its own list, so both
     * see the same rows.
     */
    inner class WishListAdapter(
        private val mContext: Context,
        private var wishListItem: ArrayList<Item?>,
        private var inWishListClicked: OnWishlistClickListener
    ) : RecyclerView.Adapter<WishListAdapter.MyViewHolder>() {
        private var screenHeight = 0
        private var screenWidth = 0
        private var productheight = 0
        private var productWidth = 0

        /**
         * This class is used to map layout element with global element
         *
         * @param itemView - layout of view item
         */
        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        }
        override fun getItemCount(): Int = wishListItem.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WishListAdapter.MyViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.wishlist_items, parent, false)
            return MyViewHolder(v)
        }

        /**
         * Binds one row. The listeners capture position at bind time; removeItem rebinds the rows
         * that follow, so these captured indexes stay current.
         */
        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

            val displayMetrics = mContext.resources.displayMetrics
            holder.itemView.setOnClickListener{
                // Guards against a captured position past the end after removals. It opens the
                // detail screen with the entity id, cat_id -1, name and image, using a
                // shared-element transition named imageproduct on API 21 and later.
                if (wishListItem.size > position){
                    val i = Intent(mContext, ProductDetailActivity::class.java)
                    i.putExtra("id",wishListItem[position]?.entity_id)
                    i.putExtra("cat_id", "-1")
                    i.putExtra("name",wishListItem[position]?.name)
                    i.putExtra("image",wishListItem[position]?.image_url)

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        holder.itemView.findViewById<ProportionalImageView>(R.id.imgProduct).setTransitionName("imageproduct")
                        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(mActivity, holder.itemView.findViewById<ProportionalImageView>(R.id.imgProduct), "imageproduct")
                        mContext.startActivity(i, options.toBundle())

                    } else {
                        mContext.startActivity(i)
                    }
                }
            }
            holder.itemView.findViewById<RelativeLayout>(R.id.relQuantity).setOnClickListener {
                inWishListClicked.OnQuantityClicked(wishListItem[position] as Item, position)
            }
            holder.itemView.findViewById<TextView>(R.id.txtTitle).typeface = AppController.instance.boldFont
            holder.itemView.findViewById<TextView>(R.id.txtDiscount).typeface = AppController.instance.boldFont
            holder.itemView.findViewById<TextView>(R.id.txtFinalPrice).typeface = AppController.instance.normalFont
            holder.itemView.findViewById<TextView>(R.id.txtRegularPrice).typeface = AppController.instance.boldFont
            holder.itemView.findViewById<TextView>(R.id.txtMoveToBag).typeface = AppController.instance.semiBold
            holder.itemView.findViewById<TextView>(R.id.txtSold).typeface = AppController.instance.semiBold
            holder.itemView.findViewById<TextView>(R.id.txtSelectedQty).typeface = AppController.instance.semiBold
            holder.itemView.findViewById<TextView>(R.id.txtQuantity).typeface = AppController.instance.semiBold
            holder.itemView.findViewById<TextView>(R.id.txtOutOFStock).typeface = AppController.instance.semiBold

            val colorBlack = mContext.resources.getColor(R.color.brown_text_color)
            val colorGray = mContext.resources.getColor(R.color.regular_price)
            val colorAccent = mContext.resources.getColor(R.color.final_price)

            holder.itemView.findViewById<TextView>(R.id.txtTitle).text = wishListItem[position]?.name

            // Cleans final_price in the item itself, so 1,299.00 becomes 1299.00. The discount is
            // (regular - final) / regular, rounded to two decimals half-up, times 100, then
            // truncated: regular 150 and final 100 give 0.33 and (33%). A null, empty, zero or
            // non-numeric price throws; the exception is only printed, and the discount text is
            // not set in this bind.
            try {
                if (wishListItem[position]?.final_price != null && (wishListItem[position]?.final_price?.isNotEmpty() == true)) {
                    wishListItem[position]?.final_price = wishListItem[position]?.final_price?.replace("\u066B", ".")?.trim()
                    wishListItem[position]?.final_price = wishListItem[position]?.final_price?.replace(",", "")?.trim()
                    wishListItem[position]?.final_price = wishListItem[position]?.final_price?.replace("$", "")?.trim()
                }

                holder.itemView.findViewById<TextView>(R.id.txtSelectedQty).text = "${wishListItem[position]?.quantity}"
                holder.itemView.findViewById<TextView>(R.id.txtFinalPrice).text = AppController.instance.getPriceFormatted(wishListItem[position]?.final_price)
                holder.itemView.findViewById<TextView>(R.id.txtRegularPrice).text = AppController.instance.getPriceFormatted(wishListItem[position]?.regular_price)

                val val_on = BigDecimal(wishListItem[position]?.regular_price).subtract(BigDecimal(wishListItem[position]?.final_price)).divide(BigDecimal(wishListItem[position]?.regular_price), 2, RoundingMode.HALF_UP).multiply(BigDecimal(100))
                holder.itemView.findViewById<TextView>(R.id.txtDiscount).text = "(" + val_on.toInt() + "%)"

                //calculate percent

            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                // log the exception
            }

            // When both prices are present, the struck regular price and the discount show only if
            // regular is above final by parsePrice. Otherwise they are hidden and the final price
            // uses typeSemiBold.
            if (wishListItem[position]?.regular_price != null && wishListItem[position]?.final_price != null) {
                if (wishListItem[position]?.regular_price?.isEmpty() == false && wishListItem[position]?.final_price?.isEmpty() == false) {
                    if (parsePrice(wishListItem[position]?.regular_price!!) > parsePrice(wishListItem[position]?.final_price!!)) {
                        holder.itemView.findViewById<TextView>(R.id.txtRegularPrice).visibility = View.VISIBLE
                        holder.itemView.findViewById<TextView>(R.id.txtFinalPrice).typeface = AppController.instance.boldFont
                        holder.itemView.findViewById<TextView>(R.id.txtFinalPrice).setTextColor(colorBlack)
                        holder.itemView.findViewById<TextView>(R.id.txtRegularPrice).setTextColor(colorGray)
                        holder.itemView.findViewById<TextView>(R.id.txtDiscount).visibility = View.VISIBLE
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.txtRegularPrice).visibility = View.GONE
                        holder.itemView.findViewById<TextView>(R.id.txtDiscount).visibility = View.GONE
                        holder.itemView.findViewById<TextView>(R.id.txtFinalPrice).setTextColor(colorBlack)
                        holder.itemView.findViewById<TextView>(R.id.txtFinalPrice).typeface = typeSemiBold
                    }
                }
            }

            // A final price at or below AppController's amazingPrice gets the accent color, which
            // overrides the color set above.
            if (wishListItem[position]!!.final_price?.isNotEmpty() == true) {
                if (parsePrice(wishListItem[position]!!.final_price!!) <= AppController.instance.amazingPrice) {
                    holder.itemView.findViewById<TextView>(R.id.txtFinalPrice).setTextColor(colorAccent)
                }
            }

            // The spinner runs until Glide reports either outcome. Both listener methods return
            // false, so Glide still sets the image or the error drawable.
            holder.itemView.findViewById<CamomileSpinner>(R.id.spinProgress).start()
            Glide.with(mContext)
                .load(
                    if (wishListItem[position]?.image_url != null)
                        if (wishListItem[position]?.image_url != "") wishListItem[position]?.image_url else Global.strNoImage
                    else
                        Global.strNoImage
                )
                .listener(object : RequestListener<Drawable> {
                    // hide the progress spinner once the image request finishes
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        holder.itemView.findViewById<CamomileSpinner>(R.id.spinProgress).visibility = View.GONE
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        holder.itemView.findViewById<CamomileSpinner>(R.id.spinProgress).visibility = View.GONE
                        return false
                    }
                })
                .into(holder.itemView.findViewById<ProportionalImageView>(R.id.imgProduct))

            holder.itemView.findViewById<TextView>(R.id.txtRegularPrice).paintFlags = holder.itemView.findViewById<TextView>(R.id.txtRegularPrice).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

            // The scale factor is screenWidth / 320 in integer division: 1080 px gives 3, so
            // productheight is 765 and screenHeight is 382.
            screenWidth = displayMetrics.widthPixels
            val deviated_times = screenWidth / 320
            productWidth = screenWidth
            productheight = (510 * deviated_times) / 2
            screenHeight = productheight / 2

            var relativeSpinner = RelativeLayout.LayoutParams(productWidth, productheight)
            relativeSpinner.addRule(RelativeLayout.CENTER_HORIZONTAL)

            holder.itemView.findViewById<RelativeLayout>(R.id.relSold).alpha = 0.7f

            holder.itemView.findViewById<ImageView>(R.id.imgDelete).setColorFilter(resources.getColor(R.color.black))

            // Saleable rows, with is_saleable 1, get the active move-to-bag style and no sold-out
            // overlay. Other rows get the disabled style and the overlay at 0.7 alpha. The
            // quantity controls are hidden in both cases.
            if (wishListItem[position]?.is_saleable != null && (wishListItem[position]?.is_saleable ?: "") == "1") {
                holder.itemView.findViewById<TextView>(R.id.txtMoveToBag).background = ContextCompat.getDrawable(mContext,R.drawable.bg_button_wishlist)
                holder.itemView.findViewById<TextView>(R.id.txtOutOFStock).visibility = View.GONE
                holder.itemView.findViewById<RelativeLayout>(R.id.relSold).visibility = View.GONE
                holder.itemView.findViewById<TextView>(R.id.txtQuantity).visibility = View.GONE
                holder.itemView.findViewById<RelativeLayout>(R.id.relQuantity).visibility = View.GONE
            } else {
                holder.itemView.findViewById<TextView>(R.id.txtMoveToBag).background = ContextCompat.getDrawable(mContext,R.drawable.bg_wishlist_btn_disabled)
                holder.itemView.findViewById<TextView>(R.id.txtOutOFStock).visibility = View.VISIBLE
                holder.itemView.findViewById<RelativeLayout>(R.id.relSold).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.txtQuantity).visibility = View.GONE
                holder.itemView.findViewById<RelativeLayout>(R.id.relQuantity).visibility = View.GONE
            }

            // Delete asks for confirmation in the shared custom_alert layout. btnViewCart is
            // relabeled No and only closes; btnContinue is relabeled Yes and removes the row.
            holder.itemView.findViewById<RelativeLayout>(R.id.relDelete).setOnClickListener{
                val view = LayoutInflater.from(mContext).inflate(R.layout.custom_alert, null)
                val builder = AlertDialog.Builder(mContext).setView(view)
                val dialog = builder.show()
                dialog.setCancelable(false)

                (dialog.findViewById(R.id.txtAlert) as TextView).text = resources.getString(R.string.are_you_sure)
                (dialog.findViewById(R.id.txtAlertMsg) as TextView).text = resources.getString(R.string.remove_from_wishlist)
                (dialog.findViewById(R.id.btnViewCart) as Button).text = resources.getString(R.string.no)
                (dialog.findViewById(R.id.btnContinue) as Button).text = resources.getString(R.string.yes)

                (dialog.findViewById(R.id.txtAlertMsg) as TextView).typeface = AppController.instance.normalFont
                (dialog.findViewById(R.id.txtAlert) as TextView).typeface = AppController.instance.boldFont
                (dialog.findViewById(R.id.btnViewCart) as Button).typeface = AppController.instance.boldFont
                (dialog.findViewById(R.id.btnContinue) as Button).typeface = AppController.instance.boldFont

                (dialog.findViewById(R.id.btnContinue) as Button).setOnClickListener { view ->
                    onBindViewHolderDeleteClick(this@WishListFragment, this, position, dialog, view)
                }

                (dialog.findViewById(R.id.btnViewCart) as Button).setOnClickListener { view ->
                    onBindViewHolderDismissClick(dialog, view)
                }

            }

            holder.itemView.findViewById<TextView>(R.id.txtMoveToBag).setOnClickListener { view ->
                onBindViewHolderItemClick(this, position, view)
            }
        }

      /**
       * Sets the fragment's strUrl and strItemId, marks the next load as a refresh and deletes the
       * row on the server. Rows without an entity_id are skipped. Exceptions are printed, and the
       * dialog closes in every case.
       */
      private fun onBindViewHolderDeleteClick(fragment: WishListFragment, wishListAdapter: WishListAdapter, i: Int, dialog: AlertDialog, view: View) {
         try {
            fragment.strUrl = StringBuilder().append(fragment.globalClass?.DOMAIN).append("customer/deletewishlistproduct").append(Global.MAGENTO_TOKEN).toString()
            fragment.strItemId = wishListAdapter.wishListItem[i]?.item_id.toString()
            fragment.isFromRefresh = true
            wishListAdapter.wishListItem[i]?.entity_id?.let {
               fragment.deleteFromWishList(fragment.strUserId,
                       fragment.strItemId,
                       it, i)
            }
         }catch (e:Exception){
            e.printStackTrace()
         }
         dialog.dismiss()
      }
      private fun onBindViewHolderDismissClick(dialog: AlertDialog, view: View) {
         dialog.dismiss()
      }
      /**
       * Forwards only saleable rows. Taps on other rows do nothing, which matches their disabled
       * style.
       */
      private fun onBindViewHolderItemClick(wishListAdapter: WishListAdapter, i: Int, view: View) {
         if (wishListAdapter.wishListItem[i]?.is_saleable!=null && wishListAdapter.wishListItem[i]?.is_saleable == "1"){
            wishListAdapter.wishListItem[i]?.let { wishListAdapter.inWishListClicked.OnWishlistClicked(it) }
         }
      }

      /**
       * Removes the row locally. notifyItemRemoved uses listPosition, which deleteFromWishList
       * sets to this same position just before the call. notifyItemRangeChanged then rebinds the
       * rows from position onward, so their captured positions move down by one.
       */
      fun removeItem(position: Int){
         wishListItem.removeAt(position)
         adapter?.notifyItemRemoved(listPosition)
         adapter?.notifyItemRangeChanged(position, wishListItem.size)
      }

      /**
       * Returns the live list, not a copy. deleteFromWishList reads its size for the tab title.
       */
      fun getWishList(): ArrayList<Item?> {
         return wishListItem
      }

    }
   /**
    * Asks the server which options and variant remain for the chosen ids. onPreExecute shows
    * progressBar, which also blocks chip taps. doInBackground posts the JSON, and onPostExecute
    * updates the buttons and chips.
    */
   inner class asyncConfig : AsyncTask<Void, Void, JSONObject?>() {

      override fun onPreExecute() {
         super.onPreExecute()
         progressBar?.visibility = View.VISIBLE
         txtAddToCart!!.isEnabled = false
         txtOverlay!!.isEnabled = true
      }

      override fun doInBackground(vararg p0: Void?): JSONObject? {

         // The body holds parent_product_id, attribute_id and option_id, the last two passed
         // through removeLastCharacter, plus lang set to the store code.
         var jsonConfig = JSONObject()
         var response = ""
         var data: JSONObject? = null
         val targetURL = globalClass!!.DOMAIN +"configurable/options"+Global.MAGENTO_TOKEN
         try{
            jsonConfig.put("parent_product_id", strProductId)
            jsonConfig.put("attribute_id", globalClass!!.removeLastCharacter(strAttributeId))
            jsonConfig.put("option_id", globalClass!!.removeLastCharacter(strOptionId))
            jsonConfig.put("lang", AppController.getInstance().storeCode)
         }catch (e:JSONException){
            e.printStackTrace()
         }

         // A blocking POST with the Apache client that sends and accepts JSON. Any network or read
         // error leaves the response empty.
         try {
            val client = DefaultHttpClient()
            val post = HttpPost(targetURL)
            post.setEntity(StringEntity(jsonConfig.toString()))
            post.setHeader("Accept", "application/json")
            post.setHeader("Content-type", "application/json")
            val responsePost = client.execute(post)
            val inStream = responsePost.getEntity().getContent()
            if (inStream != null)
               response = convertToString(inStream)
         } catch (e: Exception) {
            response = ""
         }

         // An empty reply is turned into a generic error response
         if (response == "" || response == "null") {
            // The made-up status is the string 500. onPostExecute reads it with getInt, which
            // parses numeric strings, so it lands in the 500 branch.
            val dataJsonObj = JSONObject()
            try {
               dataJsonObj.put("status", "500")
               dataJsonObj.put("message", resources.getString(R.string.something_went_wrong))
            } catch (e: JSONException) {
               e.printStackTrace()
            }

            data = dataJsonObj
         }
         else if (response.length > 0) {
            // A body that is not a JSON object gets the same made-up 500 reply. Any other
            // exception leaves data null, which onPostExecute treats like a reply without a
            // status.
            try {
               data = JSONObject(response)
            } catch (e: JSONException) {
               e.printStackTrace()
               val dataJsonObj = JSONObject()
               try {
                  dataJsonObj.put("status", "500")
                  dataJsonObj.put("message", resources.getString(R.string.something_went_wrong))
               } catch (e: JSONException) {
                  e.printStackTrace()
               }

               data = dataJsonObj
            } catch (e: Exception) {
               e.printStackTrace()
            }
         }
         return data
      }

      /**
       * Enables the cart button and the overlay, hides the dialog and Sold Out, then branches on
       * status. For 200, data[0] either lists option values, when it has a type, or names the
       * variant through entity_id and remaining_quantity. Status 500, any other status and a
       * missing status all clear both positions, restore strConfigType and disable the groups
       * after globalPost.
       */
      override fun onPostExecute(result: JSONObject?) {
         super.onPostExecute(result)
         txtCart!!.isEnabled = true
         txtOverlay!!.isEnabled = true
         dismissProgress()
         txtCart!!.visibility = View.VISIBLE
         txtSoldOut!!.visibility = View.GONE
         try {

            if (result != null && result.has("status")) {
               if (result.getInt("status") == 200) {
                  val data = result.getJSONArray("data").getJSONObject(0)
                  try {
                     val arrListConfigOptions = java.util.ArrayList<ProductDetailData.ConfigurableOption>()
                     val arrOption = data.getJSONArray("attributes")
                     // Cleared so that a reply without entity_id leaves no old variant id behind.
                     strConfigProdId = ""
                     val n = arrOption.length()
                     if (n > 0) {
                        for (i in 0 until n) {
                           // A reply with a type lists the values still available for another
                           // group. Each value becomes an Attribute that carries the reply's
                           // entity_id.
                           if (data.has("type")) {
                              val arrListAttrDetail = java.util.ArrayList<ProductDetailData.ConfigurableOption.Attribute>()
                              val jsonIn =  (data.getJSONArray("attributes").length())
                              if (jsonIn > 0) {
                                 for (j in 0 until jsonIn) {

                                    var arrImages: java.util.ArrayList<String>?= ArrayList()
                                    var json:JSONArray? = null
                                    if (data.getJSONArray("attributes").getJSONObject(j).has("images")){
                                       json = data.getJSONArray("attributes").getJSONObject(j).getJSONArray("images")
                                       arrImages = java.util.ArrayList<String>()
                                       val size = json.length()
                                       if (size > 0) {
                                          for (k in 0 until size) {
                                             arrImages.add(json.get(k).toString())
                                          }
                                       }
                                    }
                                    arrListAttrDetail.add(ProductDetailData.ConfigurableOption.Attribute(
                                            data.getJSONArray("attributes").getJSONObject(j).getString("value"),
                                            data.getJSONArray("attributes").getJSONObject(j).getString("option_id"),
                                            false,"",data.getString("entity_id"),arrImages))
                                 }
                              }

                              arrListConfigOptions.add(ProductDetailData.ConfigurableOption(data.getString("type"),
                                      data.getString("attribute_id"),
                                      "",
                                      arrListAttrDetail, "No"))
                           } else {
                              // A reply without a type names the variant. remaining_quantity
                              // defaults to 1 when absent.
                              if (data.has("entity_id")){
                                 strConfigProdId = data.getString("entity_id")
                              }else{
                                 strConfigProdId = ""
                              }

                              if (data.has("remaining_quantity")){
                                 intRmngQty = data.getInt("remaining_quantity")
                              }else{
                                 intRmngQty = 1
                              }
                           }
                        }
                     }

                     if (arrOption.length() == 0){
                        if (data.has("entity_id")){
                           strConfigProdId = data.getString("entity_id")
                        }else{
                           strConfigProdId = ""
                        }

                        if (data.has("remaining_quantity")){
                           intRmngQty = data.getInt("remaining_quantity")
                        }else{
                           intRmngQty = 1
                        }
                     }

                     // Three outcomes. No entity and no attributes hides both buttons. An empty
                     // variant id keeps the overlay, since more choices are needed. A variant id
                     // restores strConfigType and shows an enabled add button.
                     if (!data.has("entity_id") && arrOption.length() == 0){
                        txtOverlay!!.visibility = View.GONE
                        txtAddToCart!!.visibility = View.GONE
                        progressBar?.visibility = View.GONE
                        txtAddToCart!!.isEnabled = false
                        txtOverlay!!.isEnabled = false
                     }else if (strConfigProdId == ""){
                        txtOverlay!!.visibility = View.VISIBLE
                        txtAddToCart!!.visibility = View.GONE
                        progressBar?.visibility = View.GONE
                        txtAddToCart!!.isEnabled = false
                        txtOverlay!!.isEnabled = true
                     }else{
                        strConfigType = strConfigTypeReusable
                        txtOverlay!!.visibility = View.GONE
                        txtAddToCart!!.visibility = View.VISIBLE
                        progressBar?.visibility = View.GONE
                        txtAddToCart!!.isEnabled = true
                        txtOverlay!!.isEnabled = false
                     }

                     // Option groups in the reply refresh the chips; otherwise every group after
                     // the tapped one is disabled.
                     if (arrListConfigOptions.size > 0) {
                        updateConfigOpts(arrListConfigOptions)
                     } else{
                        resetChildViewsToDisable(globalPost!!,arrListOptionsGlobal!!)
                     }
                  } catch (e: Exception) {
                     // Any parsing error here hides the progress bar and disables the later
                     // groups.
                     progressBar?.visibility = View.GONE
                     e.printStackTrace()
                     resetChildViewsToDisable(globalPost!!,arrListOptionsGlobal!!)
                  }
               } else if (result.getInt("status") == 500) {
                  txtOverlay!!.visibility = View.VISIBLE
                  txtAddToCart!!.visibility = View.GONE
                  colorPosition = -1
                  sizePosition = -1
                  strConfigType = strConfigTypeReusable
                  resetChildViewsToDisable(globalPost!!,arrListOptionsGlobal!!)
                  progressBar?.visibility = View.GONE
               }else {
                  colorPosition = -1
                  sizePosition = -1
                  strConfigType = strConfigTypeReusable
                  resetChildViewsToDisable(globalPost!!,arrListOptionsGlobal!!)
                  progressBar?.visibility = View.GONE
               }
            }else{
               colorPosition = -1
               sizePosition = -1
               strConfigType = strConfigTypeReusable
               resetChildViewsToDisable(globalPost!!,arrListOptionsGlobal!!)
               progressBar?.visibility = View.GONE
            }
         } catch (e: JSONException) {
            progressBar?.visibility = View.GONE
            e.printStackTrace()
         }catch (e:Exception){
            progressBar?.visibility = View.GONE
            e.printStackTrace()
         }

      }

   }

    /**
     * Gallery pages for the product sheet. Each image is screenWidth / 4 + 130 wide and 1.4 times
     * as tall, matching showProduct's sizes. The size is fixed when the adapter is built.
     */
    inner class ImagePagerAdapter(private val images: ArrayList<String>) : PagerAdapter() {
        private val inflater =layoutInflater
        var imgWidth = screenWidth / 4 + 130
        var imgHeight = (1.4 * imgWidth.toDouble()).toInt()

        /**
         * instantiateItem returns the page view itself, so the key and the view are the same
         * object.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun getCount(): Int {
            return images.size
        }

        /**
         * Removes a page from the pager when it is destroyed.
         */
        override fun destroyItem(container: View, position: Int, `object`: Any) {
            (container as ViewPager).removeView(`object` as View)
        }

        /**
         * Inflates a page and loads its URL at the fixed size, falling back to Global.strNoImage
         * when empty. A tap opens the detail screen for strParentId with all gallery URLs.
         */
        override fun instantiateItem(view: View, position: Int): Any {
            val imageLayout = inflater.inflate(R.layout.view_detail_image, null)
            val pDialog: CamomileSpinner = imageLayout.findViewById(R.id.spin)
            val imgImage: ImageView = imageLayout.findViewById(R.id.imgImage)

            val layoutParams = RelativeLayout.LayoutParams(imgWidth, imgHeight)
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            imgImage.layoutParams = layoutParams
            pDialog.start()
            Glide.with(mActivity).load(if (images[position] != null && images[position] != "") images[position] else Global.strNoImage).override(imgWidth, imgHeight).into(imgImage)
            imgImage.setOnClickListener {
                val mIntent = Intent(activity, ProductDetailActivity::class.java)
                mIntent.putExtra("id", strParentId)
                mIntent.putExtra("cat_id", "765")
                mIntent.putExtra("name", strProductName)
                mIntent.putExtra("size_guide", "")
                mIntent.putExtra("image", images)

                if (Build.VERSION.SDK_INT >= 21) {
                    imgImage.transitionName = "imageproduct"
                    val options = ActivityOptionsCompat.makeSceneTransitionAnimation(mActivity, imgImage, "imageproduct")
                    startActivity(mIntent, options.toBundle())
                } else {
                    startActivity(mIntent)
                }
            }

            (view as ViewPager).addView(imageLayout)
            return imageLayout
        }

        /**
         * No state is saved or restored, so after recreation the pager rebuilds its pages from the
         * adapter.
         */
        override fun restoreState(state: Parcelable?, loader: ClassLoader?) {

        }

        override fun saveState(): Parcelable? {
            return null
        }

        /**
         * Empty overrides of the View-based update hooks.
         */
        override fun startUpdate(container: View) {

        }

        override fun finishUpdate(container: View) {

        }

    }
}
