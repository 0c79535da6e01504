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

/**
 * Hosts this fragment either inside a CartFragment (when the activity is HomeActivity) or directly
 * in CartActivity. Several calls cast the activity to one of these two, so any other host throws
 * ClassCastException.
 */
class CartDataFragment : Fragment() {
    private var cartFragment: CartFragment? = null
    private var cartActivity: CartActivity? = null

    private var mainArrListCart: ArrayList<AddToCartItemData.Item>? = null

    var is_loggedIN = false
    private var param1: String? = null
    private var param2: String? = null
    private var cd: ConnectionDetector? = null
    private var helper: Helper? = null
    var strUserId = ""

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

    private var adapter: CartListAdapter? = null
    private var arrListGlobal: ArrayList<AddToCartItemData.Item>? = null
    private var c: Cursor? = null
    private var globalClass: Global? = null
    private var isCartApiCancelled = false
    private var isFromOutStck = false
    private var isFromWish = false
    private var isNavigateToLogin = false
    var layoutManager: NpaGridLayoutManager? = null
    private var list_Position = 0
    private var loading: Dialog? = null
    private var loadingView: LoadingView? = null
    private var mCompositeDisposable: CompositeDisposable? = null
    private var modelStockRequest: StockRequestModel? = null
    var skeleton: Skeleton? = null
    private var viewPagerParent: ViewPager? = null
    private var wish_count = 0
    private var isFromRefresh: Boolean? = false
    private var strParentMultiple_Out = ""
    private var strItemMultiple_Out = ""
    private var shipping_price = "0"
    private var strMultiple_ItemId = ""
    private var strMultiple_ProductId = ""
    private var strMultiple_Quantity = ""
    private var strProductId = ""
    private var strFinal_Price = ""
    private var strProductName = ""
    private var tax = "0"
    private var strStoreId = ""
    private var strSubtotal = "0"
    private var strItemId = ""
    private var strEntityId = ""
    private var strQuantity = ""
    private var strSelctedSize = ""
    private var strAttributeId = ""
    private var strOptionId = ""
    private var strAttributeId_Color = ""
    private var strOptionId_Color = ""
    private var strAttributeId_Size = ""
    private var strOptionId_Size = ""
    private var strParentId = ""
    private var strConfigProdId = ""
    private var strSize = ""
    private var strConfigOption = ""


    /**
     * The two strings go into the arguments Bundle so onCreate can read them back. The ViewPager
     * is only assigned as a field.
     */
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

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        relMainHolder = view.findViewById(R.id.relMainHolder)

        // Every helper below reaches views through view!!, so they may run only from onViewCreated
        // on, once the layout from onCreateView is attached.
        setEmptyPage()

        init()

        Global.cartVisitedInsider()

        Global.cartVisitedCriteoEvent(if ((activity is HomeActivity)) activity as HomeActivity else activity as CartActivity)

        setOnClickListener()

        setTypeFace()
    }


    private fun init() {
        // If the parent is not a CartFragment, the ClassCastException falls back to treating the
        // host as CartActivity.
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
        is_loggedIN =
            activity?.let { SharedPreferencesManager.getBoolean(it, "is_user_login", false) }!!

        val mSwipeRefreshLayout =
            view?.findViewById<View>(R.id.swipe_refresh_cart) as SwipeRefreshLayout
        // Users with a non-empty stored user id reload through asyncCart, and only when connected.
        // Users without an id go through getAllProducts. Both paths are skipped when the
        // connectivity status is 0.
        mSwipeRefreshLayout.setOnRefreshListener {
            // Marks this load as coming from pull-to-refresh rather than the first display.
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


        // The VAT note is shown only for SA, AE and BH. Every other country code, including an
        // unset one, hides it.
        when (AppController.instance.countryCode) {

            "SA", "AE", "BH" -> view!!.findViewById<TextView>(R.id.txtVat)
                .setVisibility(View.VISIBLE)

            else -> view!!.findViewById<TextView>(R.id.txtVat)
                .setVisibility(View.GONE)
        }


    }

    private fun setTypeFace() {

        // Field names do not match every font they hold. typeMedium holds the semi-bold font, and
        // typeBoldExtra holds the button font used for the total and VAT labels.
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
        // Only logged-in users reach the stock check before checkout. Guests are sent to login
        // instead.
        view!!.findViewById<Button>(R.id.btnCheckout).setOnClickListener {

            if (is_loggedIN) {
                if (cd!!.isConnectingToInternet()) {
                    checkStock()

                } else {
                    // Offline checkout stops here with a snackbar, and checkStock is not called.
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
                // Records that login was opened from this screen before the new activity starts.
                isNavigateToLogin = true
                startActivity(mIntent)
            }
        }

        view!!.findViewById<TextView>(R.id.txtContinue).setOnClickListener {
            if (activity != null) {
                // Inside HomeActivity the home page is shown in place. From CartActivity, a
                // HomeActivity is started with CLEAR_TOP, which removes activities above an
                // existing instance. The cart activity then finishes so Back does not return to
                // it.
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

    private fun setEmptyPage() {
        // Each part of the empty-cart page is applied only when its configured value is non-empty.
        // An empty icon leaves the layout's own image, while an empty title or subtitle hides that
        // text.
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
        // readLine drops line terminators, so the stream "a\nb" gives "ab".
        val iReader = InputStreamReader(inStream)
        val bReader = BufferedReader(iReader)
        var data: String = ""
        try {
            var newData: String = ""
            // The lambda assigns the next line and returns it, so the loop ends when readLine
            // reports end of stream.
            while ({ newData = bReader.readLine(); newData }() != null) data += newData
        } catch (e: Exception) {
        }
        // Any exception while reading is swallowed, and the text collected up to that point is
        // returned, possibly empty.
        return data
    }

}
