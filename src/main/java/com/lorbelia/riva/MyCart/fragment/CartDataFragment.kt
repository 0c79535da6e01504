/*
 * Shows the shopping bag inside HomeActivity, under a parent CartFragment, or inside CartActivity.
 * For a signed-in user asyncCart posts to customer/cart, rewrites the local cart table and parses
 * the items. For a guest, getAllProducts reads them from the Helper database. Either list goes to
 * a new CartListAdapter, and then setTotalAmt and the bag titles and badges refresh. Row actions
 * store ids in the fragment's str* fields and then call a server method that reloads through
 * asyncCart, or edit the local database and call getAllProducts; checkout runs checkStock on
 * arrListGlobal.
 */
package com.lorbelia.riva.MyCart.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.database.Cursor
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.MyCart.AddToCartItemData
import com.lorbelia.riva.MyCart.CartActivity
import com.lorbelia.riva.MyCart.StockRequestModel
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.ConnectionDetector
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.Helper
import com.lorbelia.riva.Util.NetworkUtil
import com.lorbelia.riva.Util.NpaGridLayoutManager
import com.lorbelia.riva.Util.SharedPreferencesManager
import com.lorbelia.riva.loadingdialog.LoadingView
import com.lorbelia.riva.login.LoginActivity
import com.bumptech.glide.Glide
import com.faltenreich.skeletonlayout.Skeleton
import com.google.android.material.snackbar.Snackbar
import io.reactivex.disposables.CompositeDisposable
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.util.ArrayList
import android.os.Build
import com.lorbelia.riva.Checkout.CheckoutActivity
import com.lorbelia.riva.MyCart.StockResponseModel
import com.lorbelia.riva.Util.RequestInterface
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.lorbelia.riva.Address.AddressData
import com.lorbelia.riva.MyCart.StockResponseModel_NOADD
import com.faltenreich.skeletonlayout.SkeletonLayout
import kotlin.jvm.JvmStatic
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import com.lorbelia.riva.MyCart.UpdateSizeRequest
import com.lorbelia.riva.Wishlist.Model.ReloadWishList
import com.lorbelia.riva.Wishlist.MoveTOWishlist
import com.lorbelia.riva.Wishlist.WIshListtemData
import com.google.firebase.analytics.FirebaseAnalytics
import com.huawei.hms.analytics.HiAnalytics
import com.huawei.hms.api.HuaweiApiAvailability
import org.greenrobot.eventbus.EventBus
import androidx.recyclerview.widget.DefaultItemAnimator
import com.lorbelia.riva.MyCart.UpdateCartRequst
import com.lorbelia.riva.MyCart.model.ReloadCart
import com.faltenreich.skeletonlayout.applySkeleton
import kotlinx.android.synthetic.main.fragment_cart_data.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import android.content.Context
import android.os.AsyncTask
import org.apache.http.client.methods.HttpPost
import org.apache.http.entity.StringEntity
import org.apache.http.impl.client.DefaultHttpClient
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import android.animation.Animator
import androidx.appcompat.app.AlertDialog
import android.util.DisplayMetrics
import com.lorbelia.riva.SwipeRevealLayout.ViewBinderHelper
import android.graphics.Paint
import android.view.GestureDetector
import android.view.MotionEvent
import com.lorbelia.riva.Util.ProportionalImageView
import com.gmail.samehadar.iosdialog.CamomileSpinner
import java.util.Locale
import kotlin.math.ceil
import android.annotation.SuppressLint
import android.net.Uri
import android.os.StrictMode
import androidx.core.app.ActivityOptionsCompat
import com.lorbelia.riva.ProductDetail.ProductDetailActivity
import com.lorbelia.riva.Util.PreferenceKeys
import com.lorbelia.riva.Util.WheelView
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lorbelia.riva.SwipeRevealLayout.SwipeRevealLayout
import com.lorbelia.riva.ProductDetail.ProductDetailData


/**
 * Every host lookup casts the activity to HomeActivity or else to CartActivity, so attaching this
 * fragment to any other activity makes those casts throw ClassCastException. Server work takes two
 * routes: Rx calls on RequestInterface collected in mCompositeDisposable, and the AsyncTasks
 * asyncCart and asyncConfig, which post JSON with DefaultHttpClient.
 */
class CartDataFragment : Fragment() {
    private var cartFragment: CartFragment? = null
    private var cartActivity: CartActivity? = null

    /**
     * The list on screen. Each load replaces it with a new list instead of merging, and the
     * adapter built from it is the one whose list arrListGlobal and checkout read.
     */
    private var mainArrListCart: ArrayList<AddToCartItemData.Item>? = null

    /**
     * Read from the "is_user_login" preference in init and again on every onResume. It decides
     * whether the checkout button starts the stock check or opens LoginActivity. In setTotalAmt it
     * decides between a locally computed total and the server subtotal.
     */
    var is_loggedIN = false
    private var param1: String? = null
    private var param2: String? = null
    private var cd: ConnectionDetector? = null
    private var helper: Helper? = null
    /**
     * The "user_id" preference, empty for a guest. Nearly every branch tests it to choose between
     * the server cart (asyncCart and the Rx calls) and the local database (getAllProducts and
     * Helper).
     */
    var strUserId = ""

    /**
     * Filled by setTypeFace, which onViewCreated calls last. CartListAdapter receives typebold,
     * typeSemibold, typeNormal and typeMedium through !!, so no adapter may be built before
     * setTypeFace has run. typeMedium actually holds the semi-bold font.
     */
    private var typeMedium: Typeface? = null
    private var typeNormal: Typeface? = null
    private var typeSemibold: Typeface? = null
    private var typeBold: Typeface? = null
    private var typeDarkBold: Typeface? = null
    private var typeButtonFont: Typeface? = null
    private var typebold: Typeface? = null
    private var typeButton: Typeface? = null
    private var typeBoldExtra: Typeface? = null
    private var relMainHolder: RelativeLayout? = null

    /**
     * Replaced by a new CartListAdapter on every successful load instead of being refreshed in
     * place.
     */
    private var adapter: CartListAdapter? = null
    /**
     * Points at the same list object as the newest adapter's cartArrayList, because the adapter's
     * init block assigns it. It stays null until the first adapter exists, and checkStock and
     * checkStockForNoAdd dereference it with !!.
     */
    private var arrListGlobal: ArrayList<AddToCartItemData.Item>? = null
    /**
     * Cursor field that getAllProducts fills from the local cart table and closes in its finally
     * block.
     */
    private var c: Cursor? = null
    private var globalClass: Global? = null
    /**
     * Set by asyncCart.onCancelled. The next asyncCart result that contains items sees it,
     * dismisses the progress dialog, clears it and returns without showing that result.
     */
    private var isCartApiCancelled = false
    /**
     * Set by handleWish when the pending out-of-stock ids were moved to the wishlist. The next
     * asyncCart.onPostExecute shows the out-of-stock alert once and then clears it.
     */
    private var isFromOutStck = false
    /**
     * Set before the reloads that follow a wishlist move, a quantity or size change, or a delete.
     * onPostExecute then scrolls back using list_Position and clears the flag.
     */
    private var isFromWish = false
    /**
     * Set when a guest taps checkout and is sent to LoginActivity. After the next asyncCart
     * completes with no out-of-stock ids pending, onPostExecute runs checkStock and clears it, so
     * checkout continues on return from login.
     */
    private var isNavigateToLogin = false
    /**
     * Rebuilt on every onResume and installed on rcyCartList; the scroll restore in onPostExecute
     * uses it.
     */
    var layoutManager: NpaGridLayoutManager? = null
    /**
     * Holds the tapped row's position plus one, written by the quantity picker. onPostExecute
     * subtracts one when it is not zero before scrolling. Example: changing row 4 stores 5, and
     * the reload scrolls to 4.
     */
    private var list_Position = 0
    /**
     * The translucent dialog of showProgress; dismissProgress closes whichever dialog this field
     * refers to at that moment.
     */
    private var loading: Dialog? = null
    /**
     * Overlay built by reloadCart; each asyncCart.onPostExecute hides it.
     */
    private var loadingView: LoadingView? = null
    private var mCompositeDisposable: CompositeDisposable? = null
    /**
     * The last request sent by checkStock or checkStockForNoAdd. It is handed to CheckoutActivity
     * as the "model_request" extra.
     */
    private var modelStockRequest: StockRequestModel? = null
    /**
     * Placeholder rows applied to rcyDummy in onResume for signed-in users.
     */
    var skeleton: Skeleton? = null
    /**
     * Assigned only by newInstance, outside the arguments bundle.
     */
    private var viewPagerParent: ViewPager? = null
    /**
     * Number of wishlist ids found by getWishListIds.
     */
    private var wish_count = 0
    /**
     * True while a reload was triggered by a swipe, a wishlist move, or a size or quantity change.
     * asyncCart reads it with !!, and its onPostExecute resets it to false.
     */
    private var isFromRefresh: Boolean? = false
    /**
     * Comma-joined parent ids and item ids of the items whose is_saleable is "0", appended to
     * while asyncCart parses a response. The parse does not reset them first, so they grow across
     * loads until handleWish clears them. Example: unsaleable items 11 (parent 5) and 12 (parent
     * 6) give "11,12" and "5,6".
     */
    private var strParentMultiple_Out = ""
    private var strItemMultiple_Out = ""
    /**
     * Shipping price of the last cart response: the first entry when shipping_method is an array,
     * or the single object's value.
     */
    private var shipping_price = "0"
    /**
     * Comma-joined entity ids, item ids and quantities that checkStock builds from arrListGlobal
     * for the stock request.
     */
    private var strMultiple_ItemId = ""
    private var strMultiple_ProductId = ""
    private var strMultiple_Quantity = ""
    private var strProductId = ""
    private var strFinal_Price = ""
    private var strProductName = ""
    /**
     * tax and strSubtotal change only when the cart response has totals with a tax key; otherwise
     * they keep their earlier values. setTotalAmt shows strSubtotal to signed-in users.
     */
    private var tax = "0"
    private var strStoreId = ""
    private var strSubtotal = "0"
    /**
     * The cart item that the next server call targets. Adapter handlers set it before deleteCart,
     * updateQty, moveToWishList and the size flow. onPostExecute overwrites it with
     * strItemMultiple_Out when that list is not empty.
     */
    private var strItemId = ""
    private var strEntityId = ""
    /**
     * Quantity as text, sent with updateQty, deleteCart and updateSize.
     */
    private var strQuantity = ""
    /**
     * Size label shown on the row when the size picker opens; asyncConfig preselects the matching
     * entry.
     */
    private var strSelctedSize = ""
    /**
     * Attribute and option ids posted by asyncConfig. configureCartItem sets them to the first
     * configurable option. After a size is picked, they become the color and size ids joined by a
     * comma.
     */
    private var strAttributeId = ""
    private var strOptionId = ""
    /**
     * Color pair taken from the item's first configurable option in configureCartItem.
     */
    private var strAttributeId_Color = ""
    private var strOptionId_Color = ""
    /**
     * Size pair chosen on the picker; updateSize sends it.
     */
    private var strAttributeId_Size = ""
    private var strOptionId_Size = ""
    /**
     * Posted as parent_product_id by asyncConfig. onPostExecute may overwrite it with the
     * out-of-stock parent ids.
     */
    private var strParentId = ""
    /**
     * Entity id of the configured product returned by the second guest asyncConfig call; it is
     * written to the local cart row.
     */
    private var strConfigProdId = ""
    /**
     * Value of the picked size, written into the local row's option text.
     */
    private var strSize = ""
    /**
     * The row's option text, such as "COLOR : RED,SIZE : M,". Only its first piece is kept when
     * the local row is rewritten.
     */
    private var strConfigOption = ""

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String, view: ViewPager): CartDataFragment {
            val fragment = CartDataFragment()
            val args = Bundle()
            args.putString("param1", param1)
            args.putString("param2", param2)
            fragment.arguments = args
            fragment.viewPagerParent = view
            return fragment
        }

    }

    /**
     * Restores param1 and param2 from the arguments bundle.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_cart_data, container, false)

    }

    /**
     * setEmptyPage and init run before setTypeFace, and onResume follows all of them. The loads
     * started from onResume build adapters that need the typefaces.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        relMainHolder = view.findViewById(R.id.relMainHolder)

        setEmptyPage()

        init()

        // Global's cart-visit hooks run on every view creation; the second one casts the host to
        // one of the two activity classes.
        Global.cartVisitedInsider()

        Global.cartVisitedCriteoEvent(if ((activity is HomeActivity)) activity as HomeActivity else activity as CartActivity)

        setOnClickListener()

        setTypeFace()
    }

    /**
     * Resolves the host and creates the disposables, connection detector, Global and Helper. It
     * then reads the login preferences and wires pull-to-refresh. In HomeActivity the parent
     * fragment is expected to be a CartFragment; any other host is cast to CartActivity.
     */
    private fun init() {
        try {
            if (activity is HomeActivity) {
                cartFragment = parentFragment as CartFragment
            } else {
                cartActivity = activity as CartActivity
            }
        } catch (e: ClassCastException) {
            cartActivity = activity as CartActivity
        }

        mainArrListCart = ArrayList()
        mCompositeDisposable = CompositeDisposable()
        cd = ConnectionDetector(activity)
        globalClass = activity?.let { Global(it) }
        helper = Helper(activity)
        //Get LoggedIn Details
        strUserId = activity?.let { SharedPreferencesManager.getString(it, "user_id", "") }.toString()
        // is_user_login is read separately from user_id, and the two decide different things. A
        // signed-in flow needs both to reach the server cart and checkout.
        is_loggedIN =
            activity?.let { SharedPreferencesManager.getBoolean(it, "is_user_login", false) }!!

        val mSwipeRefreshLayout =
            view?.findViewById<View>(R.id.swipe_refresh_cart) as SwipeRefreshLayout
        // A pull sets isFromRefresh and shows the spinner; asyncCart.onPostExecute turns the
        // spinner off. Signed-in users reload from the server only when the detector reports a
        // connection, and guests reload from the local database. A connectivity status of 0 from
        // NetworkUtil skips both branches.
        mSwipeRefreshLayout.setOnRefreshListener {
            isFromRefresh = true
            (view?.findViewById<View>(R.id.swipe_refresh_cart) as SwipeRefreshLayout).isRefreshing = true
            if (NetworkUtil.getConnectivityStatus(if (activity is HomeActivity) activity as HomeActivity else activity as CartActivity) != 0) {
                if (strUserId != "") {
                    if (cd!!.isConnectingToInternet()) {
                        asyncCart().execute()
                    }
                } else {
                    getAllProducts()
                }
            }

        }

        // The VAT note is visible only when the app's country code is one of the three listed; any
        // other code hides it.
        when (AppController.instance.countryCode) {

            "SA", "AE", "BH" -> view!!.findViewById<TextView>(R.id.txtVat)
                .setVisibility(View.VISIBLE)

            else -> view!!.findViewById<TextView>(R.id.txtVat)
                .setVisibility(View.GONE)
        }

    }

    /**
     * Caches the app-wide fonts and applies them to the summary views. typeMedium and typeSemibold
     * both get the semi-bold font. typeBoldExtra, typeButton and typeButtonFont all get the button
     * font.
     */
    private fun setTypeFace() {

        typeMedium = AppController.instance.semiBold
        typeNormal = AppController.instance.normalFont
        typeSemibold = AppController.instance.semiBold
        typeBold = AppController.instance.boldFont
        typeDarkBold = AppController.instance.fontBoldGotham
        typeButtonFont = AppController.instance.buttonFont
        typebold = AppController.instance.boldFont

        typeButton = AppController.instance.buttonFont
        typeBoldExtra = AppController.instance.buttonFont

        view!!.findViewById<TextView>(R.id.txtEmpty).setTypeface(typebold)
        view!!.findViewById<TextView>(R.id.txtTotal).setTypeface(typeSemibold)
        view!!.findViewById<TextView>(R.id.txtCartNote).setTypeface(typeNormal)
        view!!.findViewById<TextView>(R.id.txtCartTotalNote).setTypeface(typeBoldExtra)
        view!!.findViewById<TextView>(R.id.txtCartTotal).setTypeface(typeBoldExtra)
        view!!.findViewById<TextView>(R.id.txtVat).setTypeface(typeBoldExtra)
        view!!.findViewById<TextView>(R.id.txtContinue).setTypeface(typeSemibold)
        view!!.findViewById<TextView>(R.id.txtSubtotal).setTypeface(typeSemibold)
        view!!.findViewById<TextView>(R.id.txtSubtotalNote).setTypeface(typeNormal)
        view!!.findViewById<TextView>(R.id.txtShippingCharges).setTypeface(typeNormal)
        view!!.findViewById<TextView>(R.id.txtShippingChargesNote).setTypeface(typeNormal)
        view!!.findViewById<Button>(R.id.btnCheckout).setTypeface(typeButton)
    }

    private fun setOnClickListener() {
        view!!.findViewById<Button>(R.id.btnCheckout).setOnClickListener {

            // Signed in: the stock check runs when online, otherwise a snackbar asks for a
            // connection. Guest: LoginActivity opens, and isNavigateToLogin makes the reload after
            // returning start checkStock.
            if (is_loggedIN) {
                if (cd!!.isConnectingToInternet()) {
                    checkStock()

                } else {
                    Snackbar.make(relMainHolder!!, resources.getString(R.string.plz_chk_internet), Snackbar.LENGTH_LONG)
                        .setBackgroundTint(
                            ContextCompat.getColor(
                                if ((activity is HomeActivity)) activity as HomeActivity else activity as CartActivity,
                                R.color.brown_button_color
                            )
                        )
                        .setAction("Action", null).show()
                }

            } else {
                val mIntent = Intent(activity, LoginActivity::class.java)
                isNavigateToLogin = true
                startActivity(mIntent)
            }
        }

        // In HomeActivity the home page is shown in place. In CartActivity a HomeActivity is
        // started with NEW_TASK and CLEAR_TOP, and the cart activity finishes.
        view!!.findViewById<TextView>(R.id.txtContinue).setOnClickListener {
            if (activity != null) {
                if (activity is HomeActivity) {
                    (activity as HomeActivity).displayHomePage()
                } else if (activity is CartActivity) {
                    val mIntent_Update: Intent = Intent(activity, HomeActivity::class.java)
                    mIntent_Update.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(mIntent_Update)
                    (activity as CartActivity).finish()
                }
            }

        }

    }

    /**
     * Fills the empty-bag view from Global.emptyCartPage. The icon is loaded only when it is set.
     * The title and subtitle are hidden when null or empty instead of leaving a blank line.
     */
    private fun setEmptyPage() {
        if (!Global.emptyCartPage.icon.isNullOrEmpty()) {

            Glide.with(context as Activity)
                .load(Global.emptyCartPage.icon)
                .into(view!!.findViewById<ImageView>(R.id.imgEmptyCart))
        }
        if (!Global.emptyCartPage.title.isNullOrEmpty()) {
            view!!.findViewById<TextView>(R.id.txtEmpty).text = Global.emptyCartPage.title
            view!!.findViewById<TextView>(R.id.txtEmpty).visibility = View.VISIBLE
        } else {
            view!!.findViewById<TextView>(R.id.txtEmpty).visibility = View.GONE
        }
        if (!Global.emptyCartPage.subtitle.isNullOrEmpty()) {
            view!!.findViewById<TextView>(R.id.txtCartNote).text = Global.emptyCartPage.subtitle
            view!!.findViewById<TextView>(R.id.txtCartNote).visibility = View.VISIBLE
        } else {
            view!!.findViewById<TextView>(R.id.txtCartNote).visibility = View.GONE
        }
    }

    //get String from inputStream, lines joined without separators
    fun convertToString(inStream: InputStream): String {
        // Any read error is swallowed and the text read so far is returned, so a broken stream
        // yields a partial or empty string.
        val iReader = InputStreamReader(inStream)
        val bReader = BufferedReader(iReader)
        var data: String = ""
        try {
            var newData: String = ""
            // Kotlin assignments are not expressions, so the lambda does the readLine and returns
            // its value for the null test; the loop ends at end of stream. Example: the lines "[{"
            // and "}]" become "[{}]".
            while ({ newData = bReader.readLine(); newData }() != null) data += newData
        } catch (e: Exception) {
        }
        return data
    }

    /**
     * Starts checkout for a signed-in user. It shows Global's dialog, turns arrListGlobal into
     * three comma-joined lists and posts them to the v5 stock endpoint. stockCart handles the
     * answer and handleStockError handles any failure.
     */
    private fun checkStock() {

        Global.displayDialog(if(activity is HomeActivity) activity as HomeActivity else activity as CartActivity)

        // Cleared first, so a second checkout does not append to the lists of the previous one.
        strMultiple_ProductId = ""
        strMultiple_ItemId = ""
        strMultiple_Quantity = ""

        // Example: entities 5 and 9, items 101 and 102, and quantities 1 and 3 give "5,9",
        // "101,102" and "1,3". An empty list sends three empty strings.
        if (arrListGlobal!!.size > 0) {

            for (a in 0 until arrListGlobal!!.size) {
                if (strMultiple_ProductId.length > 0)
                    strMultiple_ProductId += ",${arrListGlobal!![a].entity_id}"
                else
                    strMultiple_ProductId = arrListGlobal!![a].entity_id

                if (strMultiple_ItemId.length > 0)
                    strMultiple_ItemId += ",${arrListGlobal!![a].item_id}"
                else
                    strMultiple_ItemId = arrListGlobal!![a].item_id

                if (strMultiple_Quantity.length > 0)
                    strMultiple_Quantity += ",${arrListGlobal!![a].quantity}"
                else
                    strMultiple_Quantity = arrListGlobal!![a].quantity.toString()

            }
        }

        val requestInterface = RequestInterface.create()
        // Arguments are positional: user id, the three lists, then the store id in the sixth slot.
        // The store code appears twice, with the device token, device type, model, API version and
        // OS release between.
        val params = StockRequestModel(strUserId, strMultiple_ProductId, strMultiple_ItemId, strMultiple_Quantity,
                "", strStoreId, "", "", AppController.getInstance().storeCode!!,
                AppController.getInstance().PARSE_DEVICE_TOKEN, globalClass!!.device_type, Build.MODEL, globalClass!!.api_version,
                Build.VERSION.RELEASE, AppController.getInstance().storeCode!!, AppController.getInstance().storeName, "" )
        // Kept so that stockCart and stockCartNOADDRESS can forward the exact request to
        // CheckoutActivity.
        modelStockRequest = params

        // Results arrive on the main thread, and the disposable is held in mCompositeDisposable.
        mCompositeDisposable?.add(requestInterface.checkCartItemStock(globalClass!!.DOMAIN + "v5/customer/cartitemstock", params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ stockModel-> stockCart(stockModel) },
                        { error -> handleStockError(error) }))
    }

    /**
     * Status "200" with at least one item opens checkout. Any other status, "355" included, hides
     * the dialog and shows the server's message on a grey snackbar. A null model throws at the
     * first !!.
     */
    private fun stockCart(stockModel: StockResponseModel?) {

        if (stockModel!!.status.equals("200") && stockModel!!.items.size > 0) {

            if (arrListGlobal!!.size > 0) {
                for (item in 0 until arrListGlobal!!.size) {
                }
            }

            // Checkout analytics go through Global before the dialog is hidden; grandtotal is
            // forced non-null.
            Global.proceedToCheckout(if(activity is HomeActivity) activity as HomeActivity else activity as CartActivity, arrListGlobal!!,stockModel!!)
            Global.beginCheckoutInsider(stockModel!!.quote_id, stockModel!!.items.size.toString(), stockModel!!.total.grandtotal!!)
            Global.hideDialog()
            var intent = Intent(activity, CheckoutActivity::class.java)
            // add_avail tells CheckoutActivity whether the customer already has a shipping
            // address: "no" when customer_address_id is null or empty, else "yes".
            if (stockModel!!.shipping_address.customer_address_id == null || stockModel!!.shipping_address.customer_address_id.isEmpty())
                intent.putExtra("add_avail", "no")
            else
                intent.putExtra("add_avail", "yes")

            // Both models travel as intent extras, so StockResponseModel and StockRequestModel
            // must be Serializable or Parcelable.
            intent.putExtra("model", stockModel)
            intent.putExtra("model_request", modelStockRequest)

            startActivity(intent)

        } else if (stockModel!!.status.equals("355")) {
            Global.hideDialog()

            Snackbar.make(relMainHolder!!, stockModel!!.message, Snackbar.LENGTH_LONG).setBackgroundTint(ContextCompat.getColor(if(activity is HomeActivity) activity as HomeActivity else activity as CartActivity, R.color.grey_200))
                    .setTextColor(ContextCompat.getColor(if(activity is HomeActivity) activity as HomeActivity else activity as CartActivity, R.color.primary_text)).setAction("Action", null).show()

        } else {
            Global.hideDialog()

            Snackbar.make(relMainHolder!!, stockModel!!.message, Snackbar.LENGTH_LONG).setBackgroundTint(ContextCompat.getColor(if(activity is HomeActivity) activity as HomeActivity else activity as CartActivity, R.color.grey_200))
                    .setTextColor(ContextCompat.getColor(if(activity is HomeActivity) activity as HomeActivity else activity as CartActivity, R.color.primary_text)).setAction("Action", null).show()

        }

    }

    /**
     * Any failure of the first stock call, network errors included, leads to a second call to the
     * same URL. Its response type does not need a shipping address. Global's dialog stays up until
     * that call's handlers hide it.
     */
    private fun handleStockError(error: Throwable) {

        // Retry with the stock check that does not expect a shipping address
        checkStockForNoAdd()

    }

    /**
     * Builds the same three lists from arrListGlobal as checkStock, and records the request in
     * modelStockRequest for checkout.
     */
    private fun checkStockForNoAdd() {

        strMultiple_ProductId = ""
        strMultiple_ItemId = ""
        strMultiple_Quantity = ""

        if (arrListGlobal!!.size > 0) {

            for (a in 0 until arrListGlobal!!.size) {
                if (strMultiple_ProductId.length > 0)
                    strMultiple_ProductId += ",${arrListGlobal!![a].entity_id}"
                else
                    strMultiple_ProductId = arrListGlobal!![a].entity_id

                if (strMultiple_ItemId.length > 0)
                    strMultiple_ItemId += ",${arrListGlobal!![a].item_id}"
                else
                    strMultiple_ItemId = arrListGlobal!![a].item_id

                if (strMultiple_Quantity.length > 0)
                    strMultiple_Quantity += ",${arrListGlobal!![a].quantity}"
                else
                    strMultiple_Quantity = arrListGlobal!![a].quantity.toString()

            }
        }

        val requestInterface = RequestInterface.create()
        val params = StockRequestModel(strUserId, strMultiple_ProductId, strMultiple_ItemId, strMultiple_Quantity,
                "", strStoreId, "", "", AppController.getInstance().storeCode!!,
                AppController.getInstance().PARSE_DEVICE_TOKEN, globalClass!!.device_type, Build.MODEL, globalClass!!.api_version,
                Build.VERSION.RELEASE, AppController.getInstance().storeCode!!, AppController.getInstance().storeName, "" )
        modelStockRequest = params

        // Same endpoint and body as checkStock. Only the interface method differs, and so does the
        // parsed type, StockResponseModel_NOADD.
        mCompositeDisposable?.add(requestInterface.checkCartItemStock_NOADDRESS(globalClass!!.DOMAIN + "v5/customer/cartitemstock", params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ noadd->stockCartNOADDRESS(noadd) },
                        { error -> handleStockErrorNOADD(error) }))

    }

    /**
     * Both progress indicators are closed first, so every branch below runs with them hidden.
     */
    private fun stockCartNOADDRESS(modelMain: StockResponseModel_NOADD) {
        dismissProgress()
        Global.hideDialog()

        if (modelMain.status == "200" && modelMain.items.size > 0) {
            // The checkout model needs a non-null option list, so a missing one becomes empty
            // before the !! below.
            if (modelMain.configurable_option == null) {
                modelMain.configurable_option = arrayListOf()
            }
            // The shipping-address slot gets the text "null" first and empty or zero values
            // elsewhere; CheckoutActivity always receives add_avail "no" on this path.
            val AddresXModel = AddressData.Data.ShippingAddressList.ShippingAddres(
                "null",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                0,
                "",
                "",
                "",
                "",
                ""
            )

            // Copies the no-address response, field by field, into the StockResponseModel that
            // CheckoutActivity expects.
            val modelValToCheckout = StockResponseModel(
                modelMain.quote_id,
                modelMain.status,
                modelMain.success,
                modelMain.message,
                modelMain.items,
                modelMain.outofstock_items,
                modelMain.zeroprice_items,
                AddresXModel,
                modelMain.shipping_method,
                modelMain.payment_methods,
                modelMain.configurable_option!!,
                modelMain.total,
                modelMain.free_shipping_above,
                modelMain.checkout_message, modelMain.storepickup_enabled, modelMain.store_list,
                modelMain.delivery_time_slots, modelMain.isCivilIdRequired, modelMain.civilid
            )
            modelValToCheckout.quote_id = modelMain.quote_id
            modelValToCheckout.items = modelMain.items
            modelValToCheckout.shipping_method = modelMain.shipping_method
            modelValToCheckout.payment_methods = modelMain.payment_methods
            val intent = Intent(activity, CheckoutActivity::class.java)
            intent.putExtra("add_avail", "no")
            intent.putExtra("model", modelValToCheckout)
            intent.putExtra("model_request", modelStockRequest)
            startActivity(intent)

        } else if (modelMain.status == "355") {

            // Status "355" and every other non-success status show the server message on the same
            // grey snackbar.
            Snackbar.make(relMainHolder!!, modelMain.message, Snackbar.LENGTH_LONG)
                .setBackgroundTint(
                    ContextCompat.getColor(
                        if (activity is HomeActivity)
                            activity as HomeActivity
                        else
                            activity as CartActivity, R.color.grey_200
                    )
                )
                .setTextColor(
                    ContextCompat.getColor(
                        if (activity is HomeActivity)
                            activity as HomeActivity
                        else
                            activity as CartActivity, R.color.primary_text
                    )
                )
                .setAction("Action", null).show()
        } else {
            Snackbar.make(relMainHolder!!, modelMain.message, Snackbar.LENGTH_LONG)
                .setAction("Action", null)
                .setBackgroundTint(
                    ContextCompat.getColor(
                        if (activity is HomeActivity)
                            activity as HomeActivity
                        else
                            activity as CartActivity, R.color.grey_200
                    )
                )
                .setTextColor(
                    ContextCompat.getColor(
                        if (activity is HomeActivity)
                            activity as HomeActivity
                        else
                            activity as CartActivity, R.color.primary_text
                    )
                )
                .show()

        }
    }

    /**
     * Reached when the no-address retry fails as well. Both indicators close and Global's generic
     * error snackbar is shown.
     */
    private fun handleStockErrorNOADD(error: Throwable?) {
        dismissProgress()
        Global.hideDialog()
        Global.showErrorSnackbar(relMainHolder!!)
    }

    /**
     * Loads a guest's bag from the local cart table. Each cursor row becomes an
     * AddToCartItemData.Item, the list replaces mainArrListCart, a new adapter is installed, and
     * totals and bag titles refresh. With no rows, the empty state and a zero badge are shown.
     */
    private fun getAllProducts() {
        val listAllproducts = arrayListOf<AddToCartItemData.Item>()
        var mArrList = arrayListOf<AddToCartItemData>()

        // A fresh Helper replaces the shared field; the finally block closes it along with the
        // cursor.
        helper = Helper(activity)

        var modelConfigurable: AddToCartItemData.Item.ConfigurableOption

        try {
            c = helper!!.cartProducts
            c?.moveToFirst()
            if (c != null && c!!.moveToFirst()) {
                do {
                    val alConfigurableItems =
                        arrayListOf<AddToCartItemData.Item.ConfigurableOption>()

                    // column 13 holds two comma-separated configurable values
                    val optionsAvail = AddToCartItemData.Item.ConfigurableOption.Attributes(
                        "",
                        c!!.getString(13).split(",")[0].trim(),
                        ""
                    )

                    // Example: "12, 34" in column 13 gives the attribute value "12" and the option
                    // value "34". Without a comma, index 1 throws IndexOutOfBoundsException. The
                    // catch then builds the option with an empty second field and keeps the first
                    // value.
                    try {
                        modelConfigurable = AddToCartItemData.Item.ConfigurableOption(
                            "",
                            c!!.getString(13).split(",")[1].trim(),
                            "",
                            optionsAvail
                        )
                        alConfigurableItems.add(modelConfigurable)
                    } catch (e: Exception) {
                        modelConfigurable = AddToCartItemData.Item.ConfigurableOption(
                            "",
                            "",
                            "",
                            optionsAvail
                        )
                        alConfigurableItems.add(modelConfigurable)
                        e.printStackTrace()
                    }

                    // Values are positional: column 0 fills the first two slots and column 5 fills
                    // two more. Columns 7 and 9 go through toInt, so a non-numeric value throws,
                    // jumps to the outer catch and ends the row loop.
                    val modelProduct = AddToCartItemData.Item(
                        c!!.getString(0),
                        c!!.getString(0),
                        c!!.getString(2),
                        c!!.getString(1),
                        c!!.getString(6),
                        c!!.getString(3),
                        c!!.getString(4),
                        c!!.getString(7)
                            .toInt(),
                        c!!.getString(9)
                            .toInt(),
                        c!!.getString(5),
                        c!!.getString(5),
                        c!!.getString(8),
                        alConfigurableItems, c!!.getString(10)
                    )
                    listAllproducts.add(modelProduct)
                } while (c!!.moveToNext())
                // The list is wrapped in an AddToCartItemData with three empty strings, so that
                // mArrList[0].items can be read below.
                val modelMain = AddToCartItemData(listAllproducts, "", "", "")
                mArrList.add(modelMain)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        } finally {
            // The cursor and the helper are closed whether or not reading failed.
            c!!.close()
            helper!!.close()

        }
        // Swaps the skeleton back to the real views before the empty and non-empty branches.
        this.view?.findViewById<SkeletonLayout>(R.id.skeletonItems)!!.showOriginal()
        if (listAllproducts.size > 0) {
            mainArrListCart = mArrList[0].items
            this.view?.findViewById<LinearLayout>(R.id.lnrNoItems)?.visibility = View.GONE
            this.view?.findViewById<LinearLayout>(R.id.lnrData)?.visibility = View.VISIBLE
            this.view?.findViewById<LinearLayout>(R.id.linBottom)?.visibility = View.VISIBLE
            this.view?.findViewById<RelativeLayout>(R.id.relSkeleton)?.visibility = View.GONE
            // The bag count is the sum of quantities, not the number of rows. Example: quantities
            // 2 and 1 give 3, shown through the your_bag string.
            val cartCount = mainArrListCart!!.sumOf { it.quantity }

            // The titled count goes to CartActivity or, in HomeActivity, to the parent
            // CartFragment. HomeActivity also gets the numeric badge below.
            if (activity is CartActivity) {
                if (cartCount > 0)
                    (activity as CartActivity).setBagCount(
                        resources.getString(
                            R.string.your_bag,
                            cartCount.toString()
                        )
                    )
                else
                    (activity as CartActivity).setBagCount(resources.getString(R.string.your_bag_without_data))
            } else if (parentFragment != null) {
                if (cartCount > 0)
                    (parentFragment as CartFragment).setBagCount(
                        resources.getString(
                            R.string.your_bag,
                            cartCount.toString()
                        )
                    )
                else
                    (parentFragment as CartFragment).setBagCount(resources.getString(R.string.your_bag_without_data))
            }

            if (activity is HomeActivity) {
                (activity as HomeActivity).setBagCount(cartCount)
            }
            // The adapter's init block also points arrListGlobal at mainArrListCart, which is the
            // list checkout reads.
            adapter = activity?.let {
                CartListAdapter(
                    it,
                    mainArrListCart,
                    typebold!!,
                    typeSemibold!!,
                    typeNormal!!,
                    typeMedium!!
                )
            }
            view?.findViewById<RecyclerView>(R.id.rcyCartList)?.adapter = adapter
            setTotalAmt(listAllproducts)
        } else {
            // No rows: clearCartInsider runs, the titles lose their count, the HomeActivity badge
            // becomes 0, and only the no-items view stays visible.
            Global.clearCartInsider()

            if (activity is CartActivity) {
                (activity as CartActivity).setBagCount(resources.getString(R.string.your_bag_without_data))
            } else if (parentFragment != null) {
                (parentFragment as CartFragment).setBagCount(resources.getString(R.string.your_bag_without_data))
            }

            if (activity is HomeActivity) {
                (activity as HomeActivity).setBagCount(0)
            }
            this.view?.findViewById<LinearLayout>(R.id.lnrNoItems)?.visibility = View.VISIBLE
            this.view?.findViewById<LinearLayout>(R.id.lnrData)?.visibility = View.GONE
            this.view?.findViewById<LinearLayout>(R.id.linBottom)?.visibility = View.GONE
            this.view?.findViewById<RelativeLayout>(R.id.relSkeleton)?.visibility = View.GONE
        }

    }

    /**
     * Shows the item count and the amounts. Guests get a total computed from final prices times
     * quantities. Signed-in users get strSubtotal from the last server cart.
     */
    private fun setTotalAmt(arrList:ArrayList<AddToCartItemData.Item>){
        var totalItemAmount = 0
        if (arrList.size>0){
            for (i in 0 until arrList.size){
                val amt = arrList.get(i).quantity
                totalItemAmount+=amt

            }
        }
        // Example: quantities 2 and 1 give "items (3)", and a single unit gives "item (1)". A
        // total of 0 leaves the label as it was.
        if (totalItemAmount == 1){
            view?.findViewById<TextView>(R.id.txtTotalItems)?.text = resources?.getString(R.string.item) + " ("+totalItemAmount+")"
        }
        else if(totalItemAmount>1) {
            view?.findViewById<TextView>(R.id.txtTotalItems)?.text = resources?.getString(R.string.items) + " ("+totalItemAmount+")"
        }

        // Guest example: two units at 12.5 and one at 5.0 give 30.0, shown in the subtotal, cart
        // total and total amount, and the shipping row is hidden. A final_price that is not a
        // number throws NumberFormatException.
        if (!is_loggedIN){
            var totalAmount = 0.0
            if (arrList.size>0){
                for (i in 0..arrList.size-1){
                    val itemPrice = arrList.get(i).final_price.toDouble()
                    val cnt = arrList.get(i).quantity.toDouble()
                    totalAmount += itemPrice*cnt
                }
            }
            view?.findViewById<TextView>(R.id.txtSubtotal)?.text = AppController.getInstance().getPriceFormatted(totalAmount.toString())
            view?.findViewById<LinearLayout>(R.id.lnrShippingCharges)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.txtCartTotal)?.text = AppController.getInstance().getPriceFormatted(totalAmount.toString())
            view?.findViewById<TextView>(R.id.txtTotalAmount)?.text = AppController.getInstance().getPriceFormatted(totalAmount.toString())

        }else {
            // Signed in: all three fields show strSubtotal, which asyncCart updates only when the
            // response has totals with a tax key. The shipping row keeps its current visibility.
            view?.findViewById<TextView>(R.id.txtSubtotal)?.text = AppController.getInstance().getPriceFormatted(strSubtotal)
            view?.findViewById<TextView>(R.id.txtCartTotal)?.text = AppController.getInstance().getPriceFormatted(strSubtotal)
            view?.findViewById<TextView>(R.id.txtTotalAmount)?.text = AppController.getInstance().getPriceFormatted(strSubtotal)

        }

    }

    /**
     * Each call builds a new dialog and overwrites loading, so dismissProgress closes only the
     * latest one. Any exception is printed, and then no dialog appears.
     */
    private fun showProgress() {
        try {
            loading = Dialog(
                    if (activity is HomeActivity) activity as HomeActivity else activity as CartActivity,
                    R.style.TranslucentDialog
            )
            loading!!.setContentView(R.layout.custom_loading_view)
            loading!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            loading!!.setCanceledOnTouchOutside(false)
            if (loading != null) {
                if (!loading!!.isShowing) {
                    loading!!.show()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Does nothing when no dialog was ever created; exceptions from dismiss are printed and
     * ignored.
     */
    private fun dismissProgress() {
        try {
            loading?.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Moves the item in strItemId to the server wishlist. The id, name and price are kept in
     * fields because handleWish needs them for analytics after the response arrives.
     */
    private fun moveToWishList(strProId: String,productNM: String,strfinalPrice:String) {
        strProductId = strProId
        strProductName = productNM
        strFinal_Price = strfinalPrice
        // The Insider event is sent before the request, whatever the request's outcome.
        Global.itemAddedWishlistInsider(productNM, strProId,"",strfinalPrice)
        showProgress()
        val ri = RequestInterface.create()
        // strItemId must already hold the cart item; onWishListClick sets it before calling here.
        val deleteInput = MoveTOWishlist(strUserId, strItemId, strProId, "0","",AppController.getInstance().getStoreCode()!!)

        mCompositeDisposable?.add(
                ri.moveToWishlist(
                        globalClass!!.DOMAIN + "customer/movetowishlist",deleteInput )
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                { addressmodel -> handleWish(addressmodel) },
                                { error -> handleError(error) }
                        )
        )
    }

    /**
     * On status "200" it posts ReloadWishList, flags the reload as a wishlist move and reloads
     * through asyncCart, whose onPostExecute closes the progress dialog. Any other status closes
     * the dialog here. The server message, when not null, is shown in both cases.
     */
    private fun handleWish(addressmodel: WIshListtemData) {
        if(addressmodel.status.equals("200")){
            EventBus.getDefault().post(ReloadWishList(0, false))
            isFromWish = true
            isFromRefresh = true
            // While out-of-stock ids are pending, the move counts as clearing them. The ids are
            // dropped and isFromOutStck brings up the alert after the reload. No local wishlist
            // row or analytics event is written.
            if (strItemMultiple_Out.length>0){
                isFromOutStck = true
                strItemMultiple_Out = ""
                strParentMultiple_Out = ""
            }else {
                // Records the move in the local wishlist table and calls Add_Fb_Event with the ISO
                // currency code from AppController.
                Helper(if (activity is HomeActivity) activity as HomeActivity else activity as CartActivity)?.insertProductsToWishlist(strItemId,strProductId)
                // The currency preference, "KWD" when unset, is used only by the Firebase event
                // below.
                val strCurrency =  SharedPreferencesManager.getString(
                        if (activity is HomeActivity) activity as HomeActivity else activity as CartActivity,
                        "currency","KWD" )
                var strSymbl = ""
                strSymbl = AppController.getInstance().getISOCode3()
                globalClass!!.Add_Fb_Event(if (activity is HomeActivity) activity as HomeActivity else activity as CartActivity,strSymbl,strProductId,strItemId,strProductName,strFinal_Price,"Wishlist")
                try {
                    // A result of 0 from HMS availability sends a HiAnalytics event; any other
                    // result sends Firebase's add_to_wishlist event. In the HMS branch, a price
                    // that does not parse as a double throws, is caught below, and no event is
                    // sent.
                    if ((HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(if (activity is HomeActivity) activity as HomeActivity else activity as CartActivity) == 0)){
                        val hiAnalytics = HiAnalytics.getInstance(if (activity is HomeActivity) activity as HomeActivity else activity as CartActivity)
                        val params = Bundle()
                        params.putString("\$ProductId", strProductId)
                        params.putString("\$ProductName", strProductName)
                        params.putDouble("\$Price", strFinal_Price.toDouble())
                        params.putString("\$CurrName", strSymbl)
                        params.putString("\$Category", "")
                        hiAnalytics.onEvent("\$AddProduct2WishList", params)

                    }else {

                        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(if (activity is HomeActivity) activity as HomeActivity else activity as CartActivity)
                        val params = Bundle()
                        params.putString(FirebaseAnalytics.Param.CURRENCY, strCurrency)
                        params.putString(FirebaseAnalytics.Param.ITEM_ID, strProductId)
                        params.putString(FirebaseAnalytics.Param.ITEM_NAME, strProductName)
                        params.putString(FirebaseAnalytics.Param.PRICE, strFinal_Price)
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_WISHLIST, params)
                    }

                }catch (e:Exception){
                    e.printStackTrace()
                }

            }

            // Recounts the local wishlist ids before the cart reload.
            getWishListIds()
            asyncCart().execute()

        }else{
            dismissProgress()
        }
        addressmodel.message?.let {
            Snackbar.make(
                    relMainHolder!!,
                    it,
                    Snackbar.LENGTH_LONG
            )
                    .setBackgroundTint( ContextCompat.getColor(if (activity is HomeActivity) activity as HomeActivity else activity as CartActivity, R.color.brown_button_color))
                    .setAction("Action", null).show()
        }
    }
    /**
     * Counts the ids in the local wishlist table into wish_count. An exception while reading keeps
     * the ids collected so far. The cursor and helper are closed in finally.
     */
    private fun getWishListIds() {
        val helper = Helper(if (activity is HomeActivity) activity as HomeActivity else activity as CartActivity)

        val listid = ArrayList<String>()

        var cursor: Cursor? = null
        try {
            cursor = helper.wishlistProductsIds
            cursor.moveToFirst()

            if (cursor!!.moveToFirst()) {
                do {
                    listid.add(cursor.getString(0))

                } while (cursor.moveToNext())
            }

        } catch (e: Exception) {
            // keep the ids read so far
        } finally {
            cursor?.close()
            helper.close()
        }
        wish_count = listid.size
    }

    /**
     * Sends the size chosen in the asyncConfig picker for the item in strItemId, with strQuantity,
     * strOptionId_Size and strAttributeId_Size. handleCart processes the result.
     */
    private fun updateSize(){
        showProgress()
        val ri = RequestInterface.create()
        val updateSizeRequest=  UpdateSizeRequest(strUserId, strItemId, strQuantity,AppController.getInstance().getStoreCode()!!,strOptionId_Size,strAttributeId_Size)

        mCompositeDisposable?.add(
                ri.updateSize(
                        globalClass!!.DOMAIN + "customer/updatecartproduct",updateSizeRequest )
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                { cartModel -> handleCart(cartModel) },
                                { error -> handleError(error) }
                        )
        )
    }

    /**
     * Shared handler for quantity and size updates. A "200" with items and a "500" both reload:
     * through asyncCart with the scroll restore when signed in and online, or from the local table
     * for guests. Signed-in users offline only lose the progress dialog. A "200" with no items, or
     * any other status, shows the empty bag.
     */
    private fun handleCart(cartModel: AddToCartItemData) {
        if (cartModel.status == "200" && cartModel.items.size > 0) {
            if (strUserId != "" && cd?.isConnectingToInternet()!!) {
                isFromWish = true
                isFromRefresh = true
                asyncCart().execute()
            } else {
                dismissProgress()
                if (strUserId == "") {
                    getAllProducts()
                }
            }
        } else if (cartModel.status == "500") {
            if (strUserId != "" && cd?.isConnectingToInternet()!!) {
                isFromWish = true
                isFromRefresh = true
                asyncCart().execute()
            } else {
                dismissProgress()
                if (strUserId == "") {
                    getAllProducts()
                }
            }
        } else {

            dismissProgress()
            Global.clearCartInsider()
            lnrNoItems?.visibility = View.VISIBLE
            lnrData?.visibility = View.GONE
            linBottom?.visibility = View.GONE
        }
        // The server message is shown for every status, and HomeActivity's badge refreshes last.
        Snackbar.make(relMainHolder!!, cartModel.message, Snackbar.LENGTH_LONG)
            .setBackgroundTint(ContextCompat.getColor(
                (activity as? HomeActivity) ?: (activity as CartActivity), R.color.brown_button_color))
            .setAction("Action", null).show()

        updateBadgeToCart()

        if (activity is HomeActivity) {
            (activity as HomeActivity).updateBadge()

        }
    }

    /**
     * Decides whether the cart is on screen, re-reads the login preferences, resets the list
     * layout and starts a load. Returning from LoginActivity passes through here, which is how a
     * new user id switches the bag from local to server data.
     */
    override fun onResume() {
        super.onResume()
        // CartActivity reports its own flag, and otherwise the parent CartFragment reports one. In
        // HomeActivity, the parent fragment's visible-and-not-hidden state overrides both.
        var isCartVisible = false
        if (activity is CartActivity) {
            isCartVisible = (activity as CartActivity).isCartListVisible
        } else {
            isCartVisible = (parentFragment as CartFragment).isCartListVisible
        }

        if (activity is HomeActivity) {
            isCartVisible = requireParentFragment().isVisible && !requireParentFragment().isHidden
        }

        // Registration here pairs with the unregister in onPause, so ReloadCart events reach
        // reloadCart only while the fragment is resumed.
        if (userVisibleHint) {
            EventBus.getDefault().register(this)
        }

        strUserId =
            SharedPreferencesManager.getString((activity as? HomeActivity)
                                                   ?: (activity as CartActivity), "user_id", "")
        is_loggedIN = SharedPreferencesManager.getBoolean((activity as? HomeActivity)
                                                              ?: (activity as CartActivity),
            "is_user_login",
            false)

        updateBadgeToCart()

        layoutManager = NpaGridLayoutManager((activity as? HomeActivity)
                                                 ?: (activity as CartActivity), 1)
        rcyCartList?.itemAnimator = DefaultItemAnimator()
        rcyCartList?.layoutManager = layoutManager

        // Signed-in users see three skeleton rows without shimmer on rcyDummy, and skeletonItems
        // switches to skeleton mode. The next asyncCart.onPostExecute restores the original views.
        if (is_loggedIN) {

            val layoutManager1 = NpaGridLayoutManager((activity as? HomeActivity)
                                                          ?: (activity as CartActivity), 1)
            rcyDummy.itemAnimator = DefaultItemAnimator()
            rcyDummy.layoutManager = layoutManager1
            skeleton =
                rcyDummy.applySkeleton(R.layout.lv_item_skeleton_cart, itemCount = 3)
            skeleton!!.showShimmer = false
            skeleton!!.showSkeleton()

            skeletonItems.showSkeleton()
        }

        strUserId =
            SharedPreferencesManager.getString((activity as? HomeActivity)
                                                   ?: (activity as CartActivity), "user_id", "")
        // Signed in and online: the server load runs only when the cart is visible; otherwise the
        // skeleton stays until a later load. Signed in and offline: the empty bag is shown. Guests
        // always load from the local table.
        if (strUserId != "") {
            getWishListIds()
            if (cd?.isConnectingToInternet()!!) {
                if (isCartVisible) {
                    asyncCart().execute()
                }
            } else {
                Global.clearCartInsider()
                lnrNoItems.visibility = View.VISIBLE
                lnrData.visibility = View.GONE
                linBottom.visibility = View.GONE
            }
        } else {
            getAllProducts()
        }

    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Handles ReloadCart on the main thread. Online signed-in users get a fresh LoadingView
     * overlay with a bottom margin of fifty_dp and a server reload, and guests reload locally.
     * When NetworkUtil reports 0, nothing reloads, though any old overlay is still hidden.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun reloadCart(reloadCart: ReloadCart) {

        if (loadingView != null) {
            loadingView!!.hide()
        }

        if (NetworkUtil.getConnectivityStatus(
                (activity as? HomeActivity)
                    ?: (activity as CartActivity)) != 0) {

            if (strUserId != "") {
                if (cd != null && cd!!.isConnectingToInternet()) {

                    // Each event builds a new overlay and replaces the old reference;
                    // asyncCart.onPostExecute hides it.
                    loadingView =
                        LoadingView.Builder((activity as? HomeActivity)
                                                ?: (activity as CartActivity), false)
                            .setProgressColorResource(R.color.black)
                            .setBackgroundColorRes(R.color.trans_bg_color)
                            .setProgressStyle(LoadingView.ProgressStyle.CYCLIC)
                            .setCustomMargins(0, 0, 0, resources.getDimension(R.dimen.fifty_dp)
                                .toInt())
                            .attachTo((activity as? HomeActivity)
                                          ?: (activity as CartActivity))
                    loadingView!!.show()

                    asyncCart().execute()
                }
            } else {
                getAllProducts()
            }
        }

    }

    fun updateBadgeToCart() {

        helper = Helper((activity as? HomeActivity) ?: (activity as CartActivity))
        try {
            c = helper?.cartProductsIds
            val selectedItems = ArrayList<String>()
            c?.moveToFirst()
            if (c!!.moveToFirst()) {
                do {
                    selectedItems.add(c!!.getString(0))
                } while (c!!.moveToNext())
            }
        } catch (ex: Exception) {
            // cursor and helper are closed in finally
        } finally {
            if (c != null) c?.close()
            if (helper != null) helper!!.close()

        }
    }

    /**
     * Failure handler for the wishlist, size, quantity and delete calls: it closes the progress
     * dialog and shows Global's error snackbar.
     */
    private fun handleError(error: Throwable) {
        dismissProgress()
        Global.showErrorSnackbar(relMainHolder!!)
    }

    /**
     * Posts the new quantity to customer/updatecartproduct. strItemId and strQuantity must be set
     * first, as onQtyClick does, and handleCart takes the response.
     */
    private fun updateQty() {
        showProgress()
        val ri = RequestInterface.create()
        val requst = UpdateCartRequst(strUserId,
            strItemId,
            strQuantity,
            AppController.getInstance().getStoreCode()!!)

        if (mCompositeDisposable != null) {
            mCompositeDisposable!!.add(
                ri.updateCart(globalClass!!.getDOMAIN() + "customer/updatecartproduct", requst)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ cartModel ->
                                   handleCart(cartModel)
                               },
                        { error ->
                            handleError(error)
                        }))
        }
    }

    /**
     * Posts strItemId and strQuantity to customer/deletecartproduct. The response goes to the
     * deleteCart overload that takes AddToCartItemData.
     */
    private fun deleteCart() {
        showProgress()
        val ri = RequestInterface.create()
        val requst = UpdateCartRequst(strUserId,
            strItemId,
            strQuantity,
            AppController.getInstance().getStoreCode()!!)
        if (mCompositeDisposable != null) {
            mCompositeDisposable!!.add(
                ri.updateCart(globalClass!!.getDOMAIN() + "customer/deletecartproduct", requst)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ cartModel ->
                                   deleteCart(cartModel)
                               },
                        { error ->
                            handleError(error)
                        }))
        }
    }
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
    }

    /**
     * Applies a delete response. The returned items replace the list, and a "200" with items left
     * reloads the bag. Any other result shows the empty bag with counts reset. The server message
     * is shown in every case.
     */
    private fun deleteCart(response: AddToCartItemData) {

        if (response.items!=null) {
            // clear() empties the old list object, which the current adapter and arrListGlobal
            // also hold, before the field is pointed at the new list.
            mainArrListCart!!.clear()
            mainArrListCart=response.items
        }

        if (response!!.status == "200"   &&  mainArrListCart!!.size>0) {

            view!!.findViewById<LinearLayout>(R.id.lnrNoItems).visibility=View.GONE

            // Signed in: reload from the server when online, otherwise only the dialog closes.
            // Guest: the local table is reloaded.
            if (strUserId != "") {
                if (cd!!.isConnectingToInternet()) {
                    isFromWish = true
                    isFromRefresh = true
                    asyncCart().execute()
                }else {
                    dismissProgress()
                } //end else
            } //end if
            else {
                dismissProgress()
                getAllProducts()
            }
        }else{
            dismissProgress()
            Global.clearCartInsider()
            view!!.findViewById<LinearLayout>(R.id.lnrNoItems).visibility=View.VISIBLE
            if (activity is CartActivity) {
                (activity as CartActivity).setBagCount(resources.getString(R.string.your_bag_without_data))
            }else if (parentFragment!=null){
                (parentFragment as CartFragment).setBagCount(resources.getString(R.string.your_bag_without_data))
            }
            if (activity is HomeActivity) {
                (activity as HomeActivity).setBagCount(0)
            }
            view!!.findViewById<LinearLayout>(R.id.lnrData).visibility=View.GONE
            view!!.findViewById<LinearLayout>(R.id.linBottom).visibility=View.GONE
        }

        Snackbar.make(relMainHolder!!, response.message, Snackbar.LENGTH_LONG)
            .setBackgroundTint(
                ContextCompat.getColor(if(activity is HomeActivity) activity as HomeActivity else activity as CartActivity,R.color.grey_200)
            )
            .setTextColor(
                ContextCompat.getColor(if(activity is HomeActivity) activity as HomeActivity else activity as CartActivity,R.color.primary_text)
            )
            .setAction("Action", null).show()
    }
    /**
     * Loads the signed-in cart from the server. doInBackground posts customer_id and device
     * details, rewrites the local cart table and returns the parsed items. onPostExecute updates
     * the list, totals, titles and badges, then handles out-of-stock alerts and a checkout resumed
     * after login. Fields written in doInBackground are read in onPostExecute.
     */
    inner class asyncCart : AsyncTask<String, String, ArrayList<AddToCartItemData>>() {
        override fun onPreExecute() {
            super.onPreExecute()
            if (isFromRefresh!!) {
            } else {
            }
        }

        /**
         * Returns an empty list when the request fails, the body is empty or parsing throws.
         * Otherwise it returns exactly one AddToCartItemData, even with zero items, and
         * onPostExecute tells a failure from an empty bag by this.
         */
        override fun doInBackground(vararg params: String?): ArrayList<AddToCartItemData> {
            var dataTemp = ArrayList<AddToCartItemData>()
            var mainArrList = ArrayList<AddToCartItemData.Item>()
            try {
                var strResult: String

                // The local "shoppingcart" table is emptied once an answer arrives, so it holds
                // only what this response supplies; a failed request leaves it as it was.
                helper = Helper(activity as Context)
                // Body: customer id, store code as language, device token, type, model, app and OS
                // versions, store code again as user language, and store name as country. A
                // JSONException while building is printed, and the body is sent with whatever was
                // put.
                var job = JSONObject()
                try {
                    job.put("customer_id", strUserId)
                    job.put("lang", AppController.getInstance().getStoreCode())
                    job.put("app_device_token", AppController.getInstance().getPARSE_DEVICE_TOKEN())
                    job.put("app_device_type", globalClass!!.device_type)
                    job.put("app_device_model", Build.MODEL)
                    job.put("app_app_version", globalClass!!.api_version)
                    job.put("app_os_version", Build.VERSION.RELEASE)
                    job.put("app_user_lang", AppController.getInstance().storeCode)
                    job.put("app_user_country", AppController.getInstance().storeName)
                } catch (e1: JSONException) {
                    e1.printStackTrace()
                }
                try {
                    // Posts the JSON with Accept and Content-type set to application/json and a
                    // bearer Authorization header from Global.MAGENTO_TOKEN_HEADER. Any exception
                    // during the call leaves strResult empty.
                    val httpClient1 = DefaultHttpClient()
                    val postRequest1 = HttpPost(globalClass!!.DOMAIN + "customer/cart")
                        val input1 = StringEntity(job.toString())
                        postRequest1.entity = input1
                        postRequest1.setHeader("Accept", "application/json")
                        postRequest1.setHeader("Content-type", "application/json")
                        postRequest1.addHeader(
                            "Authorization",
                            "bearer " + Global.MAGENTO_TOKEN_HEADER
                        )
                        val response1 = httpClient1.execute(postRequest1)
                        val instream1 = response1.entity.content
                        // A response without a content stream gives an empty string, which is
                        // handled like a failed request.
                        strResult = if (instream1 != null) {
                            convertToString(instream1)
                        } else ""
                } catch (e: Exception) {
                    strResult = ""
                }
                if (strResult != null && !strResult.isEmpty()) {
                    helper?.deleteAll("shoppingcart")

                    // The body must be a JSON array whose first element is the cart object. Any
                    // other shape throws into the outer catch after the table has already been
                    // emptied, and the result stays empty.
                    val arrResp = JSONArray(strResult)
                    val response =arrResp.get(0) as JSONObject

                    if (response.has("items")) {
                        // Items sit under items.items. A response without an items key still
                        // yields a header with an empty list, which is shown as an empty bag.
                        val getItemArray = response.getJSONObject("items").getJSONArray("items")
                        if (getItemArray.length() > 0) {
                            for (j in 0 until getItemArray.length()) {

                                val getSingleProductObject = getItemArray.getJSONObject(j)
                                var configOpt =
                                    ArrayList<AddToCartItemData.Item.ConfigurableOption>()

                                // Builds the option text the adapter reads. Example: options
                                // Color/Red and Size/M give "Color : Red,Size : M,", which is
                                // uppercased below to "COLOR : RED,SIZE : M,".
                                var key = ""
                                if (getSingleProductObject.has("configurable_option")) {
                                    if (getSingleProductObject.getJSONArray("configurable_option")
                                            .length() > 0
                                    ) {
                                        for (ii in 0 until getSingleProductObject.getJSONArray("configurable_option").length()) {
                                            key = key +
                                                getSingleProductObject.getJSONArray("configurable_option")
                                                    .getJSONObject(ii)
                                                    .getString("type") + " : " + getSingleProductObject.getJSONArray(
                                                    "configurable_option"
                                                ).getJSONObject(ii)
                                                    .getJSONObject("attributes")
                                                    .getString("value") + ","

                                            // A missing value, option_id or image_url throws and
                                            // aborts the whole parse, not just this option.
                                            var attributes =

                                                AddToCartItemData.Item.ConfigurableOption.Attributes(
                                                    getSingleProductObject.getJSONArray("configurable_option")
                                                        .getJSONObject(ii)
                                                        .getJSONObject("attributes")
                                                        .getString("value"),
                                                    getSingleProductObject.getJSONArray("configurable_option")
                                                        .getJSONObject(ii)
                                                        .getJSONObject("attributes")
                                                        .getString("option_id"),
                                                    getSingleProductObject.getJSONArray("configurable_option")
                                                        .getJSONObject(ii)
                                                        .getJSONObject("attributes")
                                                        .getString("image_url")
                                                )

                                            // Option fields in order: type, attribute_id,
                                            // attribute_code, then the attributes.
                                            configOpt.add(

                                                AddToCartItemData.Item.ConfigurableOption(
                                                    getSingleProductObject.getJSONArray("configurable_option")
                                                        .getJSONObject(ii).getString("type"),
                                                    getSingleProductObject.getJSONArray("configurable_option")
                                                        .getJSONObject(ii)
                                                        .getString("attribute_id"),
                                                    getSingleProductObject.getJSONArray("configurable_option")
                                                        .getJSONObject(ii)
                                                        .getString("attribute_code"),
                                                    attributes

                                                )

                                            )

                                        }
                                    }
                                }

                                // quantity and qty_available are read as ints. Every listed key is
                                // required, so one item that lacks a key aborts the parse.
                                val data = AddToCartItemData.Item(
                                    getSingleProductObject.getString("item_id"),
                                    getSingleProductObject.getString("entity_id"),
                                    getSingleProductObject.getString("short_description"),
                                    getSingleProductObject.getString("name"),
                                    getSingleProductObject.getString("image_url"),
                                    getSingleProductObject.getString("regular_price"),
                                    getSingleProductObject.getString("final_price"),
                                    getSingleProductObject.getInt("quantity"),
                                    getSingleProductObject.getInt("qty_available"),
                                    getSingleProductObject.getString("subtotal"),
                                    getSingleProductObject.getString("is_saleable"),
                                    key.toUpperCase(),
                                    configOpt,
                                    getSingleProductObject.getString("parent_id")
                                )

                                // Unsaleable items add their item and parent ids to the
                                // out-of-stock lists described at strItemMultiple_Out.
                                if (getSingleProductObject.getString("is_saleable") == "0") {
                                    if (strItemMultiple_Out!!.length > 0) {
                                        strItemMultiple_Out =
                                            strItemMultiple_Out + "," + getSingleProductObject.getString(
                                                "item_id"
                                            )
                                        strParentMultiple_Out =
                                            strParentMultiple_Out + "," + getSingleProductObject.getString(
                                                "parent_id"
                                            )
                                    } else {
                                        strItemMultiple_Out = getSingleProductObject
                                            .getString("item_id")

                                        strParentMultiple_Out =
                                            getSingleProductObject.getString("parent_id")

                                    }
                                }
                                //add to db
                                helper!!.open()
                                // Each item is written to the local cart table with "0" and "0"
                                // and added to the result list.
                                globalClass!!.insertUpdateCartProduct(helper!!, data, "0", "0")
                                mainArrList.add(data)
                            }
                        }
                    }

                    // shipping_method may be an array, of which the first entry is used, or a
                    // single object.
                    if(response.has("shipping_method") && response.get("shipping_method") is JSONArray){
                        shipping_price = response.getJSONArray("shipping_method").getJSONObject(0).getString("shipping_price")
                    }else if (response.has("shipping_method")){
                        shipping_price = response.getJSONObject("shipping_method").getString("shipping_price")
                    }
                    if(response.has("totals") && response.getJSONObject("totals").has("tax")){
                        tax = response.getJSONObject("totals").getString("tax")
                        strSubtotal = response.getJSONObject("totals").getString("subtotal")
                    }
                    // The wrapping happens even when the item array was empty; onPostExecute shows
                    // that as an empty bag, not as an error.
                    val headerData = AddToCartItemData(
                        mainArrList,
                        "",
                        "",
                        ""
                    )
                    dataTemp.add(headerData)
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

            return dataTemp

        }

        /**
         * Runs on the main thread with the parsed result. It first clears the loading indicators
         * and the refresh spinner. It then takes one of three paths: items present, empty bag, or
         * failed request.
         */
        override fun onPostExecute(result: ArrayList<AddToCartItemData>) {
            super.onPostExecute(result)
            if (!isFromRefresh!!) {
                loadingView?.hide()
            }
            loadingView?.hide()

            view?.findViewById<SkeletonLayout?>(R.id.skeletonItems)
                ?.showOriginal()

            if (view?.findViewById<SwipeRefreshLayout?>(R.id.swipe_refresh_cart) != null) {
                if (view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_cart)!!.isRefreshing) {
                    view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_cart)!!.setRefreshing(false)
                }
            }
            // Reset before the branches, so the next reload starts as a plain one unless a caller
            // sets the flag again.
            isFromRefresh = false
            if (!result.isEmpty()) {
                if (result[0].items != null && result[0].items!!.size > 0) {

                    // A pending cancellation flag discards this result once. Progress closes, the
                    // flag is cleared, and nothing else below runs, including the out-of-stock and
                    // login follow-ups.
                    if (isCartApiCancelled) {
                        dismissProgress()
                        isCartApiCancelled = false
                        return
                    }
                    mainArrListCart = result[0].items

                    view?.findViewById<LinearLayout?>(R.id.lnrNoItems)?.setVisibility(View.GONE)
                    view?.findViewById<LinearLayout?>(R.id.lnrData)?.setVisibility(View.VISIBLE)
                    view?.findViewById<LinearLayout?>(R.id.linBottom)?.setVisibility(View.VISIBLE)
                    view?.findViewById<RelativeLayout?>(R.id.relSkeleton)?.setVisibility(View.GONE)

                    // Fades the data in over 1000 ms and the skeleton out over 500 ms.
                    view?.findViewById<LinearLayout?>(R.id.lnrData)?.animate()?.alpha(1.0f)
                        ?.setDuration(1000)
                        ?.setListener(object : Animator.AnimatorListener {
                            override fun onAnimationRepeat(animation: Animator?) {
                            }

                            override fun onAnimationEnd(animation: Animator?) {
                            }

                            override fun onAnimationCancel(animation: Animator?) {
                            }

                            override fun onAnimationStart(animation: Animator?) {
                            }
                        })
                    view?.findViewById<RelativeLayout?>(R.id.relSkeleton)?.animate()?.alpha(0.0f)
                        ?.setDuration(500)
                        ?.setListener(object : Animator.AnimatorListener {
                            override fun onAnimationRepeat(animation: Animator?) {
                            }

                            override fun onAnimationEnd(animation: Animator?) {
                            }

                            override fun onAnimationCancel(animation: Animator?) {
                            }

                            override fun onAnimationStart(animation: Animator?) {
                            }
                        })

                    // The bag count is the sum of quantities; for example, 2 and 3 give 5.
                    var count = 0
                    for (item in mainArrListCart!!) {
                        count += item.getQuantity()
                    }
                    if (activity is CartActivity) {
                        if (count > 0) {
                            (activity as CartActivity).setBagCount(
                                resources.getString(
                                    R.string.your_bag,
                                    count.toString()
                                )
                            )
                        } else {
                            (activity as CartActivity).setBagCount(resources.getString(R.string.your_bag_without_data))
                        }
                    } else {
                        if (parentFragment != null) {
                            if (count > 0) {
                                (parentFragment as CartFragment).setBagCount(
                                    resources.getString(
                                        R.string.your_bag,
                                        count.toString()
                                    )
                                )
                            } else {
                                (parentFragment as CartFragment).setBagCount(resources.getString(R.string.your_bag_without_data))
                            }
                        }

                    }

                    if (activity is HomeActivity) {
                        var count = 0
                        for (item in mainArrListCart!!) {
                            count += item.getQuantity()
                        }
                        (activity as HomeActivity).setBagCount(count)
                    }

                    // A new adapter per load. Its init points arrListGlobal at the same list, so
                    // checkout sends what was last shown.
                    adapter = (activity?.let { CartListAdapter(it,cartArrayList = mainArrListCart,typeBold = typebold!!,typeSemibold = typeSemibold!!,typeNormal = typeNormal!!,typeMedium = typeMedium!!) })
                    var listView: RecyclerView? = view?.findViewById(R.id.rcyCartList)
                    listView?.adapter = adapter

                    // After a wishlist, quantity, size or delete reload, scrolls back near the
                    // changed row using list_Position.
                    if (isFromWish) {
                        if (list_Position != 0) {
                            list_Position--
                        }
                        val layoutManager = layoutManager
                        layoutManager?.scrollToPositionWithOffset(list_Position, mainArrListCart!!.size)
                    }

                    setTotalAmt(mainArrListCart!!)
                    dismissProgress()
                } else {
                    // The server answered with no items: clearCartInsider runs, the titles lose
                    // their count, HomeActivity's badge becomes 0 and the no-items view replaces
                    // the list.
                    Global.clearCartInsider()
                    dismissProgress()
                    view?.findViewById<LinearLayout?>(R.id.lnrNoItems)?.setVisibility(View.VISIBLE)
                    if (activity is CartActivity) {
                        (activity as CartActivity).setBagCount(resources.getString(R.string.your_bag_without_data))
                    } else {
                        if (parentFragment != null) {
                            (parentFragment as CartFragment).setBagCount(resources.getString(R.string.your_bag_without_data))
                        }
                    }
                    if (activity is HomeActivity) {
                        (activity as HomeActivity).setBagCount(0)
                    }
                    view?.findViewById<LinearLayout?>(R.id.lnrData)?.setVisibility(View.GONE)
                    view?.findViewById<LinearLayout?>(R.id.linBottom)?.setVisibility(View.GONE)
                    view?.findViewById<RelativeLayout?>(R.id.relSkeleton)?.setVisibility(View.GONE)
                }
            } else {
                // The result is empty only when the request or its answer failed, so the bag
                // isn't shown as empty and its count stays; the common error shows instead.
                dismissProgress()
                relMainHolder?.let { Global.showErrorSnackbar(it) }
                view?.findViewById<LinearLayout?>(R.id.lnrData)?.setVisibility(View.GONE)
                view?.findViewById<LinearLayout?>(R.id.linBottom)?.setVisibility(View.GONE)
                view?.findViewById<RelativeLayout?>(R.id.relSkeleton)?.setVisibility(View.GONE)
            }

            // Follow-ups for every result not discarded above, in order of priority. Pending
            // out-of-stock ids are copied into strItemId and strParentId. Otherwise, the alert
            // appears once after an out-of-stock wishlist move. Otherwise, a checkout started
            // before login continues.
            isFromWish = false
            // While unsaleable ids remain, isNavigateToLogin is neither acted on nor cleared.
            if (strItemMultiple_Out.length > 0) {
                strItemId = strItemMultiple_Out
                strParentId = strParentMultiple_Out
            } else {
                if (isFromOutStck) {
                    try {

                        // The alert is skipped when the host is finishing.
                        if (!(if (activity is HomeActivity) activity as HomeActivity else activity as CartActivity).isFinishing) {
                            val view = LayoutInflater.from(if (activity is HomeActivity) activity as HomeActivity else activity as CartActivity).inflate(
                                R.layout.custom_alert,
                                null
                            )
                            val builder = AlertDialog.Builder(
                                if (activity is HomeActivity) activity as HomeActivity else activity as CartActivity
                            ).setView(view)
                            // setCancelable(false) is applied after show. btnContinue is hidden,
                            // so only btnViewCart, relabelled OK, closes the dialog.
                            val dialog: AlertDialog = builder.show()
                            dialog.setCancelable(false)
                            (dialog.findViewById(R.id.txtAlert) as TextView?)?.text =
                                resources.getString(R.string.app_name)
                            (dialog.findViewById(R.id.txtAlertMsg) as TextView?)?.text =
                                resources.getString(R.string.out_of_stock_alert)
                            val btnOk = dialog.findViewById(R.id.btnViewCart) as Button?
                            btnOk?.text = resources.getString(R.string.ok)
                            val btnNo = dialog.findViewById(R.id.btnContinue) as Button?
                            btnNo?.text = resources.getString(R.string.proceed)
                            (dialog.findViewById(R.id.txtAlertMsg) as TextView?)?.setTypeface(
                                AppController.getInstance().getNormalFont()
                            )
                            (dialog.findViewById(R.id.txtAlert) as TextView?)?.setTypeface(
                                AppController.getInstance().getBoldFont()
                            )
                            (dialog.findViewById(R.id.btnViewCart) as Button?)?.setTypeface(
                                AppController.getInstance().getBoldFont()
                            )
                            (dialog.findViewById(R.id.btnContinue) as Button?)?.setTypeface(
                                AppController.getInstance().getBoldFont()
                            )
                            dialog.findViewById<Button?>(R.id.btnContinue)?.setVisibility(View.GONE)
                            dialog.findViewById<Button?>(R.id.btnViewCart)
                                ?.setOnClickListener(View.OnClickListener {
                                    dialog.cancel()
                                })
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }

                } else {
                    // Checkout continues only if the user went to login from the checkout button;
                    // the flag is cleared whether or not it ran.
                    if (isNavigateToLogin) {
                        if (cd!!.isConnectingToInternet()) {
                            checkStock()
                        } else {
                            Snackbar.make(
                                relMainHolder!!,
                                resources.getString(R.string.plz_chk_internet),
                                Snackbar.LENGTH_LONG
                            )
                                .setBackgroundTint(
                                    ContextCompat.getColor(
                                        if (activity is HomeActivity) activity as HomeActivity else activity as CartActivity,
                                        R.color.brown_button_color
                                    )
                                )
                                .setAction("Action", null)
                                .show()
                        }
                    }
                    isNavigateToLogin = false
                }
            }
            isFromOutStck = false
        }

        /**
         * AsyncTask calls onCancelled in place of onPostExecute, so this only sets the flag; the
         * next run's onPostExecute reads it.
         */
        override fun onCancelled() {
            super.onCancelled()
            isCartApiCancelled = true
        }
        private fun onPostExecuteDialogClick(
            alertDialog: AlertDialog, cartDataFragment: CartDataFragment,
            view: View
        ) {
            alertDialog.dismiss()
            if (cartDataFragment.isNavigateToLogin) {
                if (cartDataFragment.cd!!.isConnectingToInternet) {
                    cartDataFragment.checkStock()
                } else {
                    Snackbar.make(
                        cartDataFragment.relMainHolder!!,
                        resources.getString(R.string.plz_chk_internet),
                        Snackbar.LENGTH_LONG
                    )
                        .setBackgroundTint(
                            ContextCompat.getColor(
                                if (cartDataFragment.activity !is HomeActivity) cartDataFragment.activity as CartActivity else cartDataFragment.activity as HomeActivity,
                                R.color.brown_button_color
                            )
                        )
                        .setAction("Action", null).show()
                }
            }
            cartDataFragment.isNavigateToLogin = false
        }
    }
    /**
     * Inner adapter for the cart rows. It reads and writes the fragment's fields directly: row
     * actions set strItemId, strQuantity and the option ids. They then call the fragment's network
     * methods, or edit the local database and call getAllProducts.
     */
    inner class CartListAdapter(
        private val mContext: Context,
        var cartArrayList: ArrayList<AddToCartItemData.Item>?, private val typeBold: Typeface,
        private val typeSemibold: Typeface, private val typeNormal: Typeface,
        private val typeMedium: Typeface
    ) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            /**
             * The adapter's own copy of user_id, read when the adapter is built. Inside the
             * adapter it shadows the fragment's strUserId, so row actions use the value from
             * construction time.
             */
            var strUserId: String? = null
        /**
         * Keeps the swipe-open state per key. Rows are keyed by position, and only one may be open
         * at a time.
         */
        private val viewBinderHelper = ViewBinderHelper()
        private var helper = Helper(mContext)
        private val globalClass = Global(mContext)
        internal var appController: AppController
        private val layoutInflater: LayoutInflater
        var colorFinalPrice: Int
        var colorRegularPrice: Int
        var colrAmazingPrice: Int
        private val screenWidth: Int
        private val textWidth: Int
        private val margin5: Int
        private val margin7: Int
        private val margin10: Int
        private val button_width: Int

        init {
            // Requires the application context to be an AppController; the cast throws otherwise.
            appController = mContext.applicationContext as AppController
            layoutInflater = LayoutInflater.from(mContext)
            val displayMetrics: DisplayMetrics = mContext.resources.displayMetrics
            strUserId = SharedPreferencesManager.getString(mContext, "user_id", "")
            screenWidth = displayMetrics.widthPixels
            textWidth = (screenWidth / 2 - mContext.resources.getDimension(R.dimen.ten_dp)).toInt()
            margin5 = mContext.resources.getDimension(R.dimen.five_dp).toInt()
            margin7 = mContext.resources.getDimension(R.dimen.seven_dp).toInt()
            margin10 = mContext.resources.getDimension(R.dimen.ten_dp).toInt()
            button_width = mContext.resources.getDimension(R.dimen.hundred_dp).toInt()
            // Price colors are resolved once per adapter. They cover the normal final price, the
            // struck regular price, and prices at or below AppController's amazing-price
            // threshold.
            colorFinalPrice = mContext.resources.getColor(R.color.brown_text_color)
            colorRegularPrice = mContext.resources.getColor(R.color.regular_price)
            colrAmazingPrice = mContext.resources.getColor(R.color.final_price)
            // The fragment keeps a reference to the adapter's list
            arrListGlobal = ArrayList()
            // checkStock builds its request from this reference, so whichever adapter was built
            // last decides what checkout sends.
            arrListGlobal = this.cartArrayList
        }

        val isEmpty: Boolean
            get() = itemCount == 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            LayoutInflater.from(parent.context)
            // Every row uses the cart_list_swipe layout, inflated with the adapter's inflater.
            val view = layoutInflater.inflate(R.layout.cart_list_swipe, parent, false)
            return ItemHolder(view!!)
        }

            /**
             * Binds one cart item: swipe and tap handling, prices and discount, stock overlays,
             * click handlers, the image, and the color and size labels. The item's regular price
             * is normalized in place, so the stored model changes on its first bind.
             */
            override fun onBindViewHolder(
                viewHolderItem: RecyclerView.ViewHolder,
                position: Int
            ) {
                val productInfoData = viewHolderItem as ItemHolder
                val productInfo = cartArrayList!![position]
                viewBinderHelper.bind(productInfoData.swipe_Layout, position.toString());
                viewBinderHelper.setOpenOnlyOne(true);
                // A new detector is created on each bind. SingleTapConfirm makes it report single
                // taps, which onSwipeTouch turns into opening the product.
                val detector = GestureDetector(mContext, SingleTapConfirm())
                productInfoData.swipe_Layout.setOnTouchListener { view, event ->
                    onSwipeTouch(
                        detector,
                        this,
                        productInfo,
                        productInfoData,
                        this@CartDataFragment,
                        view,
                        event
                    )
                }
                productInfoData.txtRemove.setTag(position)
                productInfoData.lnrAttribute.setTag(position)
                productInfoData.txtProductName.setText(productInfo.getName())
                productInfoData.txtRegularPrice.setPaintFlags(productInfoData.txtRegularPrice.getPaintFlags() or Paint.STRIKE_THRU_TEXT_FLAG);
                productInfoData.txtProductPrice.setText(AppController.getInstance().getPriceFormatted(productInfo.getFinal_price()))
                productInfoData.txtQuntity.setText(productInfo.getQuantity().toString())
                try {
                    // Example: "1,250.500 KWD" becomes "1250.500 KWD" and then "1250.500" after
                    // the split on the space. An exception leaves the regular price equal to the
                    // final price, which hides the discount below.
                    if (productInfo.getRegular_price() != null && productInfo.getRegular_price()
                            .isNotEmpty()
                    ) {
                        // Normalize the Arabic decimal separator and drop thousands separators
                        productInfo.setRegular_price(
                            productInfo.getRegular_price().replace('٫', '.').trim()
                                .replace(",", "").trim()
                        )
                        if (productInfo.getRegular_price().contains(" ")) {
                            productInfo.setRegular_price(
                                productInfo.getRegular_price().split(" ")
                                    .get(0)
                            )
                        }
                        productInfoData.txtRegularPrice
                            .setText(AppController.getInstance().getPriceFormattedWithoutCurrency(productInfo.getRegular_price()))
                    }
                } catch (e: Exception) {
                    productInfo.setRegular_price(productInfo.getFinal_price())
                }
                if (productInfo.getFinal_price() != null && productInfo.getRegular_price() != null) {
                    // When the prices differ, the struck regular price and a discount appear,
                    // computed as 100 minus the ceiling of final/regular×100. Example: final 7.5
                    // and regular 10 give 75 and "(25%)"; final 6.67 and regular 10 give 66.7,
                    // ceiling 67, and "(33%)".
                    if (productInfo.getRegular_price().toDouble() != productInfo.getFinal_price()
                            .toDouble()
                    ) {
                        productInfoData.txtProductPrice.setTextColor(colorFinalPrice)
                        productInfoData.txtProductPrice.setTypeface(typeBold)
                        productInfoData.txtRegularPrice.setVisibility(View.VISIBLE)
                        productInfoData.txtDiscountPrice.setVisibility(View.VISIBLE)
                        val price = (productInfo.getFinal_price()
                            .toFloat() / productInfo.getRegular_price()
                            .toFloat()) * 100
                        productInfoData.txtDiscountPrice
                            .setText("(" + java.lang.String.format(
                                Locale.ENGLISH,
                                "%.0f",
                                100 - ceil(price.toDouble())
                            ) + "%)")
                    } else {
                        productInfoData.txtProductPrice.setTypeface(typeBold)
                        productInfoData.txtDiscountPrice.setVisibility(View.GONE)
                        productInfoData.txtProductPrice.setTextColor(colorFinalPrice)
                        productInfoData.txtRegularPrice.setVisibility(View.GONE)
                    }
                    if (productInfo.getFinal_price() != null && productInfo.getFinal_price()
                            .isNotEmpty()
                    ) {
                        val amazingPrice = productInfo.getFinal_price().toDouble()
                        // Final prices at or below AppController's amazing-price value switch to
                        // colrAmazingPrice, overriding the color set above.
                        if (amazingPrice <= AppController.getInstance().getAmazingPrice()) {
                            productInfoData.txtProductPrice
                                .setTextColor(colrAmazingPrice)
                        }
                    }

                } else {
                    // Reached when either price is null: the final price shows in semi-bold, with
                    // no regular price or discount text.
                    productInfoData.txtProductPrice.setTextColor(colorFinalPrice)
                    productInfoData.txtProductPrice.setTypeface(typeSemibold)
                    productInfoData.txtRegularPrice.setTextColor(colorRegularPrice)
                    productInfoData.txtRegularPrice.setVisibility(View.GONE)
                    productInfoData.txtDiscountPrice.setVisibility(View.GONE)
                }

                productInfoData.txtRegularPrice.setTypeface(typeBold)
                productInfoData.txtDiscountPrice.setTypeface(typeBold)
                productInfoData.txtQuntity.setTypeface(typeBold)
                productInfoData.txtQtyNote.setTypeface(typeNormal)
                productInfoData.txtRemove.setTypeface(typeBold)
                productInfoData.txtWishList.setTypeface(typeBold)

                productInfoData.itemView.findViewById<TextView>(com.lorbelia.riva.R.id.txtUnitLeft).setTypeface(
                    typeBold
                )
                productInfoData.txtProductName.setTypeface(typeBold)
                productInfoData.txtBrand.setTypeface(typeNormal)
                productInfoData.txtColorNote.setTypeface(typeMedium)
                productInfoData.txtSizeNote.setTypeface(typeBold)
                productInfoData.txtColor.setTypeface(typeNormal)
                productInfoData.txtSize.setTypeface(typeNormal)
                productInfoData.txtSold.setTypeface(typeBold)
                productInfoData.txtDelete.setTypeface(typeBold)
                productInfoData.txtOutOfStock.setTypeface(typeBold)
                productInfoData.txtOutStockNote.setTypeface(typeBold)
                productInfoData.relSold.setAlpha(0.7F)
                // is_saleable "0" shows the out-of-stock overlays and the sold layer at 70%
                // opacity; any other value hides them.
                if (productInfo.is_saleable() == "0") {
                    productInfoData.relOutOfStock.setVisibility(View.VISIBLE)
                    productInfoData.txtOutStockNote.setVisibility(View.VISIBLE)
                    productInfoData.relSold.setVisibility(View.VISIBLE)
                    productInfoData.relOutBorder.setVisibility(View.GONE)
                } else {
                    productInfoData.relOutOfStock.setVisibility(View.GONE)
                    productInfoData.txtOutStockNote.setVisibility(View.GONE)
                    productInfoData.relOutBorder.setVisibility(View.GONE)
                    productInfoData.relSold.setVisibility(View.GONE)
                }

                productInfoData.txtDelete.setPaintFlags(productInfoData.txtDelete.getPaintFlags() or  Paint.UNDERLINE_TEXT_FLAG)

                // The bin icon only opens the swipe; the delete itself runs from txtDelete in the
                // revealed area.
                viewHolderItem.itemView.findViewById<ImageView>(com.lorbelia.riva.R.id.ivDelete).setOnClickListener { view ->
                    onDeleteIconClick(
                        productInfoData,
                        view
                    )
                }

                productInfoData.linQty.setOnClickListener { view ->
                    onQtyClick(
                        productInfo, this,
                        this@CartDataFragment, productInfoData, position, view
                    )
                }

                // The spinner starts before Glide loads, and CartListImageLoadListener receives
                // the holder. A null or empty image URL loads Global.getStrNoImage() instead.
                viewHolderItem.itemView.findViewById<CamomileSpinner>(com.lorbelia.riva.R.id.spinProgress).start();
                Glide.with(mContext).load(if (productInfo.getImage_url() != null && productInfo.getImage_url() != "") productInfo.getImage_url() else Global.getStrNoImage())
                    .listener(CartListImageLoadListener(viewHolderItem))
                    .into(productInfoData.itemView.findViewById<ProportionalImageView>(com.lorbelia.riva.R.id.imgProduct))
                productInfoData.txtDelete.setOnClickListener { view ->
                    onDeleteClick(
                        productInfoData,
                        view
                    )
                }
                productInfoData.txtRemove.setOnClickListener(
                    CartListClickListener(
                        this@CartDataFragment,
                        viewHolderItem, this, productInfo, position
                    )
                )
                productInfoData.txtWishList.setOnClickListener { view ->
                    onWishListClick(this,
                        this@CartDataFragment, productInfo, position, view
                    )
                }

                // Only the first two configuration options are shown
                productInfoData.txtColor.text = ""
                productInfoData.txtSize.text = ""
                // Each piece of the option text, for example "COLOR : RED", is matched
                // case-insensitively against the English and Arabic color and size strings. The
                // part after ":" is lowercased and passed to firstLetterCaps.
                if (strUserId != "") {
                    var strConfigOptions: ArrayList<String> = ArrayList()
                    strConfigOptions = ArrayList(
                        (productInfo.getCnfgDBOPtion().split(","))
                    )

                    var i = 0
                    while (i <= strConfigOptions.size - 1) {
                        if (i == 2) {
                            break
                        }
                        if (strConfigOptions[i].contains(resources.getString(com.lorbelia.riva.R.string.color_en), true) ||
                            strConfigOptions[i].contains(resources.getString(com.lorbelia.riva.R.string.color_ar), true)) {
                            //Color
                            productInfoData.txtColor.setText(
                                globalClass!!.firstLetterCaps(
                                    if (activity is HomeActivity) activity as HomeActivity else activity as CartActivity,
                                    strConfigOptions[i].split(":")[1].lowercase(Locale.getDefault())))
                        }
                        else if (strConfigOptions[i].contains(resources.getString(com.lorbelia.riva.R.string.size_en), true) ||
                            strConfigOptions[i].contains(resources.getString(com.lorbelia.riva.R.string.size_ar), true)) {
                            //Size
                            productInfoData.txtSize.setText(
                                globalClass!!.firstLetterCaps(
                                    if (activity is HomeActivity) activity as HomeActivity else activity as CartActivity,
                                    strConfigOptions[i].split(":")[1].lowercase(Locale.getDefault())))
                        }
                        i++
                    }
                }
                else {
                    var strConfigOptions: ArrayList<String> = ArrayList()
                    strConfigOptions = ArrayList(
                        (productInfo.getCnfgDBOPtion().split(","))
                    )

                    var i = 0
                    while (i <= strConfigOptions.size - 1) {
                        if (i == 2) {
                            break
                        }
                        if (strConfigOptions[i].contains(resources.getString(com.lorbelia.riva.R.string.color_en), true) ||
                            strConfigOptions[i].contains(resources.getString(com.lorbelia.riva.R.string.color_ar), true)) {
                            //Color

                            productInfoData.txtColor.setText(
                                globalClass!!.firstLetterCaps(
                                    if (activity is HomeActivity) activity as HomeActivity else activity as CartActivity,
                                    strConfigOptions[i].split(":")[1].lowercase(Locale.getDefault())))
                        }
                        else if (strConfigOptions[i].contains(resources.getString(com.lorbelia.riva.R.string.size_en), true) ||
                            strConfigOptions[i].contains(resources.getString(com.lorbelia.riva.R.string.size_ar), true)) {
                            //Size

                            productInfoData.txtSize.setText(globalClass!!.firstLetterCaps(
                                if (activity is HomeActivity) activity as HomeActivity else activity as CartActivity,
                                strConfigOptions[i].split(":")[1].lowercase(Locale.getDefault())))
                        }

                        i++
                    }
                }
                // Tapping the size area runs configureCartItem, which acts only on saleable items.
                productInfoData.lnrSize.setOnClickListener { view->
                    onSizeClick(productInfo, this@CartDataFragment, productInfoData, view)
                }

            }

        /**
         * Looks up every row view once per holder. A missing id, or a view of another type, throws
         * while the holder is created.
         */
        inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
            val imgProduct: ImageView = view.findViewById<View>(R.id.imgProduct) as ProportionalImageView
            val txtProductName = view.findViewById<View>(R.id.txtProductName) as TextView
            val txtBrand = view.findViewById<View>(R.id.txtBrand) as TextView
            val txtProductPrice = view.findViewById<View>(R.id.txtPrice) as TextView
            val txtRegularPrice = view.findViewById<View>(R.id.txtRegularPrice) as TextView
            val txtDiscountPrice = view.findViewById<View>(R.id.txtDiscountPrice) as TextView
            val txtQuntity = view.findViewById<View>(R.id.txtQuantity) as TextView
            val txtRemove = view.findViewById<View>(R.id.txtRemove) as TextView
            val txtWishList = view.findViewById<View>(R.id.txtWishList) as TextView
            val txtQtyNote = view.findViewById<View>(R.id.txtQtyNote) as TextView
            val linQty = view.findViewById<View>(R.id.linQuantity) as LinearLayout
            val lnrAttribute = view.findViewById<View>(R.id.lnrAttribute) as LinearLayout
            val txtSold = view.findViewById<View>(R.id.txtSold) as TextView
            val relSold = view.findViewById<View>(R.id.relSold) as RelativeLayout
            val txtColor = view.findViewById<View>(R.id.txtColor) as TextView
            val txtColorNote = view.findViewById<View>(R.id.txtColorNote) as TextView
            val txtSize = view.findViewById<View>(R.id.txtSize) as TextView
            val txtSizeNote = view.findViewById<View>(R.id.txtSizeNote) as TextView
            val lnrSize = view.findViewById<View>(R.id.lnrSize) as LinearLayout
            val swipe_Layout: SwipeRevealLayout = view.findViewById<View>(R.id.swipe_layout) as SwipeRevealLayout
            val txtDelete: TextView = view.findViewById<View>(R.id.txtDelete) as TextView
            val txtOutStockNote: TextView = view.findViewById<View>(R.id.txtOutOFStockNote) as TextView
            val txtOutOfStock = view.findViewById<View>(R.id.txtOutOfStock) as TextView
            val relOutOfStock = view.findViewById<View>(R.id.relOutOfStock) as RelativeLayout
            val relOutBorder = view.findViewById<View>(R.id.relOutBorder) as RelativeLayout
            val relMainHolder = view.findViewById<View>(R.id.relMainHolder) as RelativeLayout
        }

        // Captures the item's selected options and runs asyncConfig when a connection is available.
        private fun configureCartItem(bm: AddToCartItemData.Item, userViewHolder: ItemHolder) {
            if (bm.is_saleable.equals("1")) {
                strParentId = bm.parent_id
                strItemId = bm.item_id
                strEntityId = bm.entity_id
                // The first configurable option is taken as the color and stored both as the
                // generic pair and as the color pair. An item without options throws
                // IndexOutOfBoundsException here. The size pair is appended after a pick.
                strAttributeId = bm.configurable_option[0].attribute_id
                strOptionId = bm.configurable_option[0].attributes.option_id
                strAttributeId_Color = bm.configurable_option[0].attribute_id
                strOptionId_Color = bm.configurable_option[0].attributes.option_id
                strConfigOption = bm.cnfgDBOPtion
                strQuantity = bm.quantity.toString()
                // The size currently shown on the row; the picker preselects the matching value.
                strSelctedSize = userViewHolder.txtSize.text.toString()
                if (cd!!.isConnectingToInternet()) {
                    asyncConfig().execute()
                }
            }
        }

        /** A single tap on the row opens the product; swipes are left to the row. */
        private fun onSwipeTouch(detector: GestureDetector, adapter: CartListAdapter, item: AddToCartItemData.Item,
                                 holder: ItemHolder, fragment: CartDataFragment, view: View, event: MotionEvent): Boolean {
            if (!detector.onTouchEvent(event)) return false
            // ProductDetailActivity receives the parent id as id, "-1" as cat_id, and the name and
            // image URL.
            fragment.startActivity(Intent(mContext, ProductDetailActivity::class.java)
                .putExtra("id", item.parent_id).putExtra("cat_id", "-1").putExtra("name", item.name)
                .putExtra("image", item.image_url))
            return true
        }

        /** The bin icon slides the row open on its delete action. */
        private fun onDeleteIconClick(holder: ItemHolder, view: View) {
            holder.swipe_Layout.open(true)
        }

        private fun onDeleteClick(holder: ItemHolder, view: View) {
            // adapterPosition is RecyclerView.NO_POSITION (-1) while the holder has no position,
            // and such taps are ignored.
            val position = holder.adapterPosition
            if (position >= 0) forwardBindClick(this@CartDataFragment, holder, this, cartArrayList!![position], position, view)
        }

        /** Removes the row's item: from the server's cart when signed in, else from the guest bag. */
        fun forwardBindClick(fragment: CartDataFragment, holder: RecyclerView.ViewHolder, adapter: CartListAdapter,
                             item: AddToCartItemData.Item, position: Int, view: View) {
            // deleteCart reads strItemId and strQuantity, so they are set first. The adapter's own
            // strUserId decides the path. Guests, and signed-in users without a connection, have
            // the item removed from the local table by entity id and the local list reloaded.
            strItemId = item.item_id
            strQuantity = item.quantity.toString()
            if (strUserId != "" && cd!!.isConnectingToInternet()) {
                deleteCart()
            } else {
                Helper(mContext).removeProductsFromCart(item.entity_id, "0")
                getAllProducts()
            }
        }

        /** Picks a new quantity, up to what is in stock, on a wheel. */
        private fun onQtyClick(item: AddToCartItemData.Item, adapter: CartListAdapter, fragment: CartDataFragment,
                               holder: ItemHolder, position: Int, view: View) {
            // A missing qty_available counts as 0. For unsaleable items, or none in stock, only
            // the no-more-quantity snackbar appears.
            val available = item.qty_available ?: 0
            if (item.is_saleable() != "1" || available == 0) {
                Snackbar.make(relMainHolder!!, resources.getString(R.string.no_more_qnty), Snackbar.LENGTH_LONG).show()
                return
            }
            val sheet = layoutInflater.inflate(R.layout.layout_bottom_dialog, null)
            val dialog = BottomSheetDialog(mContext)
            dialog.setContentView(sheet)
            val wheelView = sheet.findViewById<WheelView>(R.id.wheelView)
            // Wheel entries run from 1 up to the stock, capped at 35, and the current quantity is
            // preselected, clamped to the last entry. Example: stock 2 and quantity 5 give entries
            // "1" and "2" with index 1; stock 50 and quantity 3 give 35 entries with index 2.
            val data = (1..Math.min(available, 35)).map { it.toString() }
            wheelView.setItems(data)
            wheelView.seletion = if (item.quantity > 0) Math.min(item.quantity, data.size) - 1 else 0
            sheet.findViewById<TextView>(R.id.txtCancel).setOnClickListener { dialog.dismiss() }
            sheet.findViewById<TextView>(R.id.txtDone).setOnClickListener {
                dialog.dismiss()
                // The row label changes at once, before the server or local update confirms it.
                holder.txtQuntity.text = data[wheelView.seletedIndex]
                strItemId = item.item_id
                strQuantity = data[wheelView.seletedIndex]
                if (strUserId != "" && cd!!.isConnectingToInternet()) {
                    // Stores the position plus one; onPostExecute subtracts one before scrolling.
                    list_Position = position + 1
                    updateQty()
                } else {
                    // Without a user id or a connection, the local row is updated and the local
                    // list reloaded.
                    Helper(mContext).updateProductQuantityInCart(item.entity_id, Integer.parseInt(strQuantity), 0)
                    getAllProducts()
                }
            }
            dialog.show()
        }

        /** Moves the item to the wishlist: the server's when signed in, else the guest one. */
        private fun onWishListClick(adapter: CartListAdapter, fragment: CartDataFragment, item: AddToCartItemData.Item,
                                    position: Int, view: View) {
            // Signed in: moveToWishList runs with the strItemId set here. Guest: the item is added
            // to the local wishlist unless its entity id is already there, then removed from the
            // local cart, and the list reloads.
            strItemId = item.item_id
            if (strUserId != "") {
                moveToWishList(item.entity_id, item.name, item.final_price)
            } else {
                val guest = Helper(mContext)
                if (guest.getCountFromWishlist(item.entity_id) == 0)
                    guest.insertProductsToWishlist(item.parent_id, item.entity_id, item.name, item.short_description,
                        item.regular_price, item.final_price, item.is_saleable(), item.image_url, "")
                guest.removeProductsFromCart(item.entity_id, "0")
                getAllProducts()
            }
        }

        private fun onSizeClick(item: AddToCartItemData.Item, fragment: CartDataFragment, holder: ItemHolder, view: View) {
            configureCartItem(item, holder)
        }

        fun updateCartList(arrListCart: ArrayList<AddToCartItemData.Item>) {
            mainArrListCart!!.removeAt(3)
            adapter!!.notifyDataSetChanged()
        }

        /**
         * A null list counts as zero rows.
         */
        override fun getItemCount(): Int {
            return cartArrayList?.size ?: 0
        }

    }

    private class SingleTapConfirm : GestureDetector.SimpleOnGestureListener() {
        /**
         * True only for a single tap-up, so the detector's onTouchEvent reports taps and returns
         * false for drags and flings.
         */
        override fun onSingleTapUp(event: MotionEvent): Boolean {
            return true
        }
    }

    /**
     * Loads the configurable options of a product and lets the user pick a size
     */
    inner class asyncConfig : AsyncTask<Void, Void, JSONObject?>() {
        /**
         * A progress dialog covers the request; onPostExecute dismisses it.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            showProgress()
        }

        /**
         * Posts the parent product, attribute, option and store code, and returns the parsed JSON.
         * An empty, "null" or unparseable answer becomes status "500" with the
         * something_went_wrong message. Other exceptions while parsing leave the result null.
         */
        override fun doInBackground(vararg p0: Void?): JSONObject? {
            var jsonObject: JSONObject? = null
            val jsonObjectCon = JSONObject()
            var result = ""

            // Global.MAGENTO_TOKEN is appended to the URL here instead of being sent as a header.
            val urlOrder = globalClass!!.DOMAIN + "configurable/options" + Global.MAGENTO_TOKEN
            try {
                // First call: the color's attribute and option. After a guest picks a size, these
                // hold the color and size ids joined by commas.
                jsonObjectCon.put("parent_product_id", strParentId)
                jsonObjectCon.put("attribute_id", strAttributeId)
                jsonObjectCon.put("option_id", strOptionId)
                jsonObjectCon.put("lang", AppController.getInstance()!!.storeCode)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            try {
                val httpClient = DefaultHttpClient()
                val httpPost = HttpPost(urlOrder)
                httpPost.entity = StringEntity(jsonObjectCon.toString())
                httpPost.setHeader("Accept", "application/json")
                httpPost.setHeader("Content-type", "application/json")

                val httpResponse = httpClient.execute(httpPost)
                val httpEntity = httpResponse.entity
                val inputStream = httpEntity.content

                if (inputStream != null) {
                    result = convertToString(inputStream)
                }

            } catch (e: Exception) {
                // a failed request leaves the result empty and is reported as an error below
                result = ""
            }

            if (result != "" && result != "null") {
                if (result.length > 0) {
                    try {
                        jsonObject = JSONObject(result)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        jsonObject = JSONObject()
                        try {
                            jsonObject.put("status", "500")
                            jsonObject.put(
                                "message",
                                resources.getString(R.string.something_went_wrong)
                            )
                        } catch (e1: JSONException) {
                            e1.printStackTrace()
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } else {
                jsonObject = JSONObject()
                try {
                    jsonObject.put("status", "500")
                    jsonObject.put(
                        "message",
                        resources.getString(R.string.something_went_wrong)
                    )
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
            return jsonObject
        }

        /**
         * Only status 200 acts; getInt also accepts "200" as text, and the synthesized "500" does
         * nothing here. A response with a type key offers a size picker. One without it comes from
         * the second guest call and rewrites the local row.
         */
        override fun onPostExecute(jsonObject: JSONObject?) {
            super.onPostExecute(jsonObject)

            dismissProgress()

            if (jsonObject != null) {
                try {
                    if (jsonObject.has("status") && jsonObject.getInt("status") == 200) {

                        // Only the first entry of data is read.
                        val jsonObjectConfig = jsonObject.getJSONArray("data").getJSONObject(0)
                        val configOptionArray = ArrayList<ProductDetailData.ConfigurableOption>()

                        jsonObjectConfig.getJSONArray("attributes")

                        if (jsonObjectConfig.has("type")) {
                            val listAttribute = ArrayList<ProductDetailData.ConfigurableOption.Attribute>()
                            val sizes = ArrayList<String>()
                            val length = jsonObjectConfig.getJSONArray("attributes").length()
                            // Each attribute becomes a picker entry. Its value is shown and its
                            // option_id is kept at the same index, and all entries share the
                            // config's entity_id.
                            if (length > 0) {
                                for (index2 in 0 until length) {

                                    val objectAtt = jsonObjectConfig.getJSONArray("attributes").getJSONObject(index2)
                                    val value = objectAtt.getString("value")
                                    val optionId = objectAtt.getString("option_id")

                                    listAttribute.add(
                                        ProductDetailData.ConfigurableOption.Attribute(
                                            value,
                                            optionId,
                                            false,
                                            "",
                                            jsonObjectConfig.getString("entity_id"),
                                            ArrayList<String>()
                                        )
                                    )

                                    sizes.add(jsonObjectConfig.getJSONArray("attributes").getJSONObject(index2).getString("value"))
                                }
                            }

                            // Option fields: type, attribute_id, an empty code, the attribute list
                            // and "No".
                            val configSelected = ProductDetailData.ConfigurableOption(
                                jsonObjectConfig.getString("type"),
                                jsonObjectConfig.getString("attribute_id"),
                                "",
                                listAttribute,
                                "No"
                            )

                            configOptionArray.add(
                                configSelected
                            )

                            val bottomSheetView = layoutInflater.inflate(R.layout.layout_bottom_dialog, null)
                            val context = if (activity is HomeActivity)
                                activity as HomeActivity
                            else
                                activity as CartActivity
                            // Neither outside touches nor back close the sheet, so only Cancel or
                            // Done can close it.
                            val dialog = BottomSheetDialog(context)
                            dialog.setContentView(bottomSheetView)
                            dialog.setCanceledOnTouchOutside(false)
                            dialog.setCancelable(false)

                            val wheelView = bottomSheetView.findViewById<WheelView>(R.id.wheelView)
                            val txtDone = bottomSheetView.findViewById<TextView>(R.id.txtDone)
                            val txtCancel = bottomSheetView.findViewById<TextView>(R.id.txtCancel)

                            txtCancel.typeface = typebold

                            txtDone.typeface = typebold

                            wheelView.setItems(sizes)

                            // Preselects the row's current size by trimmed match. Example: sizes
                            // S, M and L with the label " M" give index 1; no match gives 0.
                            var index = 0
                            var isContain = false

                            val sizeArray = sizes
                            if (sizeArray.size > 0) {
                                for (i in sizeArray.indices) {
                                    if (strSelctedSize.trim() == sizeArray[i].trim()) {
                                        index = i
                                        isContain = true
                                        break
                                    }
                                }
                            }

                            if (!isContain) {
                                index = 0
                            }
                            if (index <= 0) {
                                wheelView.setSeletion(0)
                            } else {
                                wheelView.setSeletion(index)
                            }

                            txtCancel.setOnClickListener {
                                dialog.dismiss()
                            }

                            // Done maps the wheel index back to its option id, then joins color
                            // and size. Example: color ids 10/100 and size ids 20/200 give
                            // attribute "10,20" and option "100,200". Offline, the sheet closes
                            // and nothing is sent.
                            txtDone.setOnClickListener {
                                dialog.dismiss()
                                val selectedSize = wheelView.seletedIndex
                                strOptionId_Size = configOptionArray[0].attributes?.get(selectedSize)?.option_id ?: ""
                                strAttributeId_Size = configOptionArray[0].attribute_id ?: ""

                                strAttributeId = strAttributeId_Color + "," + strAttributeId_Size
                                strOptionId = strOptionId_Color + "," + strOptionId_Size
                                strSize = configOptionArray[0].attributes?.get(selectedSize)?.value ?: ""
                                if (cd != null && cd!!.isConnectingToInternet) {

                                    // Signed in: updateSize sends the size to the server. Guest: a
                                    // second asyncConfig call asks for the product that matches
                                    // both options.
                                    if (strUserId != "") {
                                        updateSize()

                                    } else {
                                        asyncConfig().execute()
                                    }

                                }
                            }
                            dialog.show()
                        } else {
                            // Without a type key, entity_id (or an empty string) names the
                            // configured product. The local row gets the first option piece, the
                            // size label, ": " and strSize, plus the color option and attribute
                            // ids.
                            strConfigProdId = if (jsonObjectConfig.has("entity_id"))
                                jsonObjectConfig.getString("entity_id")
                            else
                                ""
                            strConfigOption = strConfigOption.split(",")[0]
                            strConfigOption = strConfigOption.trim()

                            if (helper != null)
                                helper!!.updateSize(
                                    strConfigProdId, strEntityId, strConfigOption + "," + resources.getString(R.string.size) + ": " + strSize,
                                    strOptionId_Color + "," + strAttributeId_Color
                                )

                            // The guest list reloads from the updated table.
                            getAllProducts()

                            adapter?.notifyDataSetChanged()
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
