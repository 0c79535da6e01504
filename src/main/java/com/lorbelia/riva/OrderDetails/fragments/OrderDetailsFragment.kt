/*
 * Shows one order's details inside HomeActivity and picks one of two paths from the fragment
 * arguments. With a serialized OrderResponseModel under "model", init() fills the views straight
 * from it, shows a payment-result panel and sends purchase data to Facebook, Firebase or
 * HiAnalytics, Branch and Firebase Realtime Database. Otherwise init() keeps "order_id" and the
 * related keys, and getOrderDetails() fetches the order on an io thread and hands the list to the
 * companion's getOrderDetailsResponse on the main thread. Both paths fill the same price rows,
 * address block and three-step status timeline, and bind ItemsAdapter to rcyOrdered. init() must
 * run before setTypeFace(), setOnclick() and the adapter, because they read the fonts and helpers
 * it sets.
 */
package com.lorbelia.riva.OrderDetails.fragments

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import com.lorbelia.riva.Checkout.CheckoutActivity
import com.lorbelia.riva.Checkout.Model.OrderResponseModel
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.loadingdialog.LoadingView
import io.reactivex.disposables.CompositeDisposable
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.Util.SharedPreferencesManager
import com.codemybrainsout.ratingdialog.RatingDialog
import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.huawei.hms.analytics.HiAnalytics
import com.huawei.hms.analytics.HiAnalyticsInstance
import com.huawei.hms.api.ConnectionResult
import com.huawei.hms.api.HuaweiApiAvailability
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.BranchEvent
import io.branch.referral.util.ContentMetadata
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import net.cachapa.expandablelayout.ExpandableLayout
import org.json.JSONObject
import android.content.DialogInterface
import android.os.Build
import com.lorbelia.riva.MyAccount.fragment.AccountFragment
import android.content.ClipData
import android.content.ClipboardManager
import android.content.pm.PackageManager
import com.lorbelia.riva.Util.RequestInterface
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.lorbelia.riva.MyCart.StockResponseModel
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.animation.TranslateAnimation
import com.lorbelia.riva.OrderDetails.OrderCancelRequestModel
import com.google.android.material.snackbar.Snackbar
import com.lorbelia.riva.Util.Helper
import com.gmail.samehadar.iosdialog.CamomileSpinner
import java.util.Locale

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * State lives in nullable fields that init() fills rather than in constructor arguments, and much
 * of the later code reads them with !!, so the call order in onViewCreated is what keeps them
 * non-null.
 */
class OrderDetailsFragment : Fragment(){
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Holds the fragment's arguments Bundle, not an Android Intent. onCreate copies it from
     * arguments and init() reads every entry key from here. A null value makes each intent?.
     * lookup yield null, which sends init() down the fetch path with no order id.
     */
    private var intent: Bundle? = null
    /**
     * Checked and cleared in onResume; while it is true, the next resume slides the notification
     * banner away once.
     */
    private var show_notification: Boolean = false
    private var typeBold: Typeface? = null
    private var typeNormal: Typeface? = null
    private var typeMedium: Typeface? = null
    private var typeSemibold: Typeface? = null
    private var globalClass: Global? = null
    private var loadingView: LoadingView? = null
    /**
     * Comes from the "isFromCheckout" argument. When it is true, btnContinueOrder and imgFinish
     * both start a new HomeActivity instead of opening checkout or popping the back stack.
     */
    private var isFromCheckout: Boolean = false

    private var mCompositeDisposable: CompositeDisposable? = null
    private var typeButton: Typeface? = null

    /**
     * Customer id read from the shared-preferences key "user_id" in init(), or "" if that key is
     * absent. It is a path segment in the order-details URL and in the Firebase "Users" node, and
     * it is sent in the cancel request and the Facebook view event.
     */
    var strUserId = ""
    /**
     * Set only on the fetch path, from the "order_id" argument. It becomes a path segment of the
     * order-details URL, and cancelOrder() needs it non-null because it passes the value with !!.
     */
    private var strOrderId: String? = null
    /**
     * Set on the fetch path from "payment_type". btnContinueOrder compares it with "cod" to decide
     * whether the checkout screen gets the order id and a failed payment status; on the model path
     * it stays null, so those extras are never added.
     */
    private var strPaymentType: String? = null
    private var strIsCancelable: String? = null

    /**
     * Raw JSON text of a web payment result, taken from the "json" argument only when "flag" is
     * "web". init() parses it to fill the payment-result panel and to decide isSuccess.
     */
    private var strjsonobj: String = ""
    /**
     * Starts as "Add" and is replaced by the "status" argument when one is present. After a
     * successful cancel, cancelOrder() pops back through the parent AccountFragment only when this
     * value equals "pending" ignoring case; otherwise it shows a snackbar.
     */
    private var strFrom: String = "Add"

    /**
     * Starts empty and is filled by whichever path renders the order. onCallClick reads it only
     * when the user confirms, so a tap before rendering dials an empty "tel:" number.
     */
    private var strPhoneNumer: String? = ""

    /**
     * The JvmName on both accessors renames the property's generated JVM getter and setter to
     * orderModelValue. This avoids a platform declaration clash with the explicit getOrderModel()
     * and setOrderModel() below, which have the same JVM signatures.
     */
    @get:JvmName("orderModelValue") @set:JvmName("orderModelValue") var orderModel: OrderResponseModel? = null
    private var layoutManager: GridLayoutManager? = null
    private var lnrMain: LinearLayout? = null

    private var loading: Dialog? = null
    private var myApp: AppController? = null
    private var alertDialogBuilder: AlertDialog.Builder? = null
    /**
     * Read with !!. While it is false, getOrderDetails() builds and shows a LoadingView, and the
     * error handler of the cancel request dismisses the progress dialog.
     */
    private var isFromRefresh:Boolean? = false

    /**
     * Java-style accessors over private fields. Private Kotlin properties generate no JVM getters
     * or setters, so these methods cause no name clash; only the public orderModel needs its
     * JvmName rename.
     */
    fun getLayoutManager(): GridLayoutManager? {
        return layoutManager
    }

    fun setLayoutManager(layoutManager: GridLayoutManager?) {
        this.layoutManager = layoutManager
    }

    fun getLnrMain(): LinearLayout? {
        return lnrMain
    }

    fun setLnrMain(lnrMain: LinearLayout?) {
        this.lnrMain = lnrMain
    }

    fun getMyApp(): AppController? {
        return myApp
    }

    fun setMyApp(myApp: AppController?) {
        this.myApp = myApp
    }

    /**
     * Returns the same field as the orderModel property. The matching setter only assigns it and
     * repaints nothing, so the screen keeps what init() painted.
     */
    fun getOrderModel(): OrderResponseModel? {
        return orderModel
    }

    fun setOrderModel(orderModel: OrderResponseModel?) {
        this.orderModel = orderModel
    }

    fun getGlobalClass(): Global? {
        return globalClass
    }

    fun setGlobalClass(globalClass: Global?) {
        this.globalClass = globalClass
    }

    /**
     * Returns strOrderId, which only the fetch path fills. This getter can return null, whereas
     * getOrderId() at the end of the class returns "" in that case.
     */
    fun getStrOrderId(): String? {
        return strOrderId
    }

    fun setStrOrderId(strOrderId: String?) {
        this.strOrderId = strOrderId
    }

    fun getStrjsonobj(): String? {
        return strjsonobj
    }

    fun setStrjsonobj(strjsonobj: String) {
        this.strjsonobj = strjsonobj
    }

    /**
     * cancelOrder() reads strFrom through this getter when it chooses between popping back and
     * showing a snackbar.
     */
    fun getStrFrom(): String? {
        return strFrom
    }

    fun setStrFrom(strFrom: String) {
        this.strFrom = strFrom
    }

    fun getStrPaymentType(): String? {
        return strPaymentType
    }

    fun setStrPaymentType(strPaymentType: String?) {
        this.strPaymentType = strPaymentType
    }

    fun getStrIsCancelable(): String? {
        return strIsCancelable
    }

    fun setStrIsCancelable(strIsCancelable: String?) {
        this.strIsCancelable = strIsCancelable
    }

    /**
     * Copies the two optional string arguments and keeps the whole Bundle in intent. No views are
     * touched here, since they do not exist until onCreateView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
        intent = arguments
    }

    /**
     * Inflates without attaching to container, because the fragment manager attaches the returned
     * view itself. Every later lookup uses findViewById on this view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_order_details, container, false)
    }

    /**
     * Order matters: init() creates globalClass, myApp and the typefaces, setTypeFace() then
     * applies them, and setOnclick() wires the phone, status and copy listeners. requireView()
     * works in all three because the view exists by this callback.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
        setTypeFace()
        setOnclick()
    }

    companion object {
        /**
         * Stores both strings under "param1" and "param2", the same keys onCreate reads back.
         * JvmStatic lets Java callers write OrderDetailsFragment.newInstance without the Companion
         * qualifier.
         */
        @JvmStatic fun newInstance(param1: String, param2: String) =
                OrderDetailsFragment().apply {
                    arguments = Bundle().apply {
                        putString("param1", param1)
                        putString("param2", param2)
                    }
                }

        // Fills the order details screen from the order response.
        private fun getOrderDetailsResponse(
            fragment: OrderDetailsFragment,
            arrayList: List<OrderResponseModel>
        ) {

            // Only the first list element is read, and an empty list throws
            // IndexOutOfBoundsException at this first get(0). The status is compared as text, so a
            // numeric 200 also matches after toString(). Any other status shows lnrNoItems instead
            // of the order, but the status label and the loading-view hide after this if-else
            // still run in both cases. The function sits in the companion and takes the fragment
            // explicitly, so every view lookup goes through fragment.requireView().
            if (arrayList.get(0).getStatus().toString().equals("200")) {
                fragment.requireView().findViewById<RelativeLayout>(R.id.relMainHolder).setVisibility(View.VISIBLE)
                fragment.requireView().findViewById<LinearLayout>(R.id.lnrNoItems).setVisibility(View.GONE)
                fragment.requireView().findViewById<TextView>(R.id.txtOrderNo).setText(arrayList.get(0).getOrder_id())
                // Maps the payment method by lowercased substring, and the first match wins: the
                // English or the Arabic cash phrase gives the cash label, then "card", then
                // "knet". For example, "KNET" lowercases to "knet" and shows R.string.knet, while
                // txtPaidWith formats the unchanged "KNET". If nothing matches, txtPayment and
                // txtPaidWith keep their layout text.
                if (arrayList.get(0).getPayment_method().toLowerCase()
                        .contains("cash on delivery") || arrayList.get(0).getPayment_method().toLowerCase()
                        .contains("الدفع عن الاستلام")
                ) {
                    fragment.requireView().findViewById<TextView>(R.id.txtPayment).setText(fragment.resources.getString(R.string.cash))
                    fragment.requireView().findViewById<TextView>(R.id.txtPaidWith)
                        .setText(
                            fragment.resources.getString(
                                R.string.paid_with_1_s,
                                arrayList.get(0).getPayment_method()
                            )
                        )
                } else if (arrayList.get(0).getPayment_method().toLowerCase().contains("card")) {
                    fragment.requireView().findViewById<TextView>(R.id.txtPayment).setText(fragment.resources.getString(R.string.card))
                    fragment.requireView().findViewById<TextView>(R.id.txtPaidWith)
                        .setText(
                            fragment.resources.getString(
                                R.string.paid_with_1_s,
                                arrayList.get(0).getPayment_method()
                            )
                        )
                } else if (arrayList.get(0).getPayment_method().toLowerCase().contains("knet")) {
                    fragment.requireView().findViewById<TextView>(R.id.txtPayment).setText(fragment.resources.getString(R.string.knet))
                    fragment.requireView().findViewById<TextView>(R.id.txtPaidWith)
                        .setText(
                            fragment.resources.getString(
                                R.string.paid_with_1_s,
                                arrayList.get(0).getPayment_method()
                            )
                        )
                }

                // Unlike the mapped label above, this row always shows the raw method text from
                // the response.
                fragment.requireView().findViewById<TextView>(R.id.txtPaymentMethod).setText(arrayList.get(0).getPayment_method())
                fragment.requireView().findViewById<TextView>(R.id.txtShippingMethod).setText(arrayList.get(0).getShipping_method())

                // Totals arrive as strings and go to AppController.getPriceFormatted unparsed;
                // only the optional charge rows below parse them into numbers.
                fragment.requireView().findViewById<TextView>(R.id.txtSubtotal).setText(AppController.getInstance().getPriceFormatted(arrayList.get(0).getTotal().getSubtotal()))
                fragment.requireView().findViewById<TextView>(R.id.txtGrandTotalBottom)
                    .setText(
                        AppController.getInstance().getPriceFormatted(
                            arrayList.get(0).getTotal().getGrandtotal()
                        )
                    )
                // Both date rows read the same order_date with the input pattern "yyyy-MM-dd
                // HH:mm:ss". This row calls getFormattedDateTime through globalClass!!, so it
                // throws if init() has not set globalClass. The ordered-time row below calls
                // getFormattedGMTToLocalDateTime through ?., which sets null text in that case.
                fragment.requireView().findViewById<TextView>(R.id.txtPlacedOn).setText(
                    fragment.globalClass!!.getFormattedDateTime(
                        "yyyy-MM-dd HH:mm:ss",
                        "dd MMM yyyy",
                        arrayList[0].getOrder_date()
                    )
                )
                fragment.requireView().findViewById<TextView>(R.id.txtOrderedTime)
                    .setText(
                        fragment.globalClass?.getFormattedGMTToLocalDateTime(
                            "yyyy-MM-dd HH:mm:ss",
                            "hh:mm, MMMM dd, yyyy",
                            arrayList.get(0).getOrder_date()
                        )
                    )

                // An is_store_pickup() value of 0 marks a delivery order, and the address block,
                // name, stored e-mail and shipping phone are filled. Any other value hides the
                // address block and shows the customer phone instead.
                if (arrayList.get(0).is_store_pickup() == 0) {



                    fragment.requireView().findViewById<LinearLayout>(R.id.linAddress).setVisibility(View.VISIBLE)
                    fragment.requireView().findViewById<TextView>(R.id.txtAddress).setText(
                        fragment.globalClass!!.getDeliveryAddress(
                            arrayList.get(0).getShipping_address()
                        )
                    )



                    // Builds the shown number. It is empty when the mobile number is null or
                    // empty, and the bare mobile when the phone code is missing. Otherwise code
                    // and number are joined, with "+" on the side that suits the language: code
                    // "12" and mobile "3456" read "+12 3456", and "3456 12+" when isLangArebic()
                    // is true.
                    var strPhone = ""
                    if (arrayList.get(0).getShipping_address().getMobile_number() != null &&
                        !arrayList.get(0).getShipping_address().getMobile_number().equals("")) {
                        if (arrayList.get(0).getShipping_address().getPhone_code() == null || arrayList.get(0).getShipping_address().getPhone_code().equals(""))
                            strPhone = arrayList.get(0).getShipping_address().getMobile_number()
                        else{
                                strPhone = if(!AppController.getInstance().isLangArebic()){
                                    "+" + arrayList.get(0).getShipping_address().getPhone_code() + " " + arrayList.get(0).getShipping_address().getMobile_number()
                                }
                                else{
                                    arrayList.get(0).getShipping_address().getMobile_number() + " " + arrayList.get(0).getShipping_address().getPhone_code() + "+"
                                }
                        }
                    }

                    fragment.requireView().findViewById<TextView>(R.id.txtName)
                        .setText(
                            arrayList.get(0).getShipping_address().getFirstname() + " " + arrayList.get(
                                0
                            ).getShipping_address().getLastname()
                        )
                    // The e-mail comes from the shared-preferences key "email_id", not from the
                    // order response.
                    fragment.requireView().findViewById<TextView>(R.id.txtEmail)
                        .setText(
                            SharedPreferencesManager.getString(
                                fragment.activity as HomeActivity,
                                "email_id",
                                ""
                            )
                        )
                    fragment.requireView().findViewById<TextView>(R.id.txtPhoneNumber).setText(strPhone)
                    // Keeps the number to dial: "+" code, space, number in both languages.
                    val phoneCode = arrayList.get(0).getShipping_address().getPhone_code()
                    // If strPhone is empty, the dial number stays empty even when a phone code
                    // exists. If the code is missing, the dial number is the bare mobile.
                    fragment.strPhoneNumer = if (strPhone.isEmpty() || phoneCode.isNullOrEmpty()) strPhone
                        else "+" + phoneCode + " " + arrayList.get(0).getShipping_address().getMobile_number()
                } else {
                    fragment.requireView().findViewById<LinearLayout>(R.id.linAddress).setVisibility(View.GONE)
                    // For pickup orders, the shown number and the dialed number are both the
                    // customer phone exactly as received, with no code handling.
                    fragment.requireView().findViewById<TextView>(R.id.txtPhoneNumber).setText(arrayList[0].getCustomer_phone())
                    fragment.strPhoneNumer = arrayList[0].getCustomer_phone()
                }
                // The delivery time is written only when it is present; otherwise txtDeliverTime
                // keeps its previous text. The canceled branch of the status timeline below clears
                // it afterwards.
                if (arrayList[0].getDelivery_time() != null && !arrayList[0].getDelivery_time().equals("")) {
                    fragment.requireView().findViewById<TextView>(R.id.txtDeliverTime).setText(arrayList[0].getDelivery_time())
                }
                // Shows the summary label followed by the item count in parentheses, such as "(3)"
                // for three items. The model path in init() uses singular or plural phrases
                // instead.
                fragment.requireView().findViewById<TextView>(R.id.txtItems).setText(fragment.resources.getString(R.string.order_summry) + "("+ arrayList[0].getOrdered_items().size +")")
                try {
                    // Shipping is the only charge row that stays visible either way: a positive
                    // amount shows " + " and the formatted price, while an empty or zero amount
                    // shows R.string.free.
                    if (arrayList.get(0).getTotal().getShipping().toString().isNotEmpty() && arrayList.get(
                            0
                        ).getTotal().getShipping().toDouble() > 0.0
                    ) {
                        fragment.requireView().findViewById<TextView>(R.id.txtShippingCharges)
                            .setText(
                                " + " + AppController.getInstance()
                                    .getPriceFormatted(arrayList.get(0).getTotal().getShipping())
                            )
                        fragment.requireView().findViewById<LinearLayout>(R.id.lnrShippingcharges)
                            .setVisibility(View.VISIBLE)
                    } else {
                        fragment.requireView().findViewById<TextView>(R.id.txtShippingCharges)
                            .setText(fragment.resources.getString(R.string.free))
                        fragment.requireView().findViewById<LinearLayout>(R.id.lnrShippingcharges)
                            .setVisibility(View.VISIBLE)
                    }
                    // codfees is compared directly with 0.0, so it is numeric here. Its row is
                    // shown only for a positive fee; otherwise the row is hidden and its text is
                    // left unchanged.
                    if (arrayList.get(0).getTotal().getCodfees().toString().isNotEmpty() && arrayList.get(
                            0
                        ).getTotal().getCodfees() > 0.0
                    ) {
                        fragment.requireView().findViewById<TextView>(R.id.txtCodCharges)
                            .setText(
                                AppController.getInstance().getPriceFormatted(
                                    arrayList.get(0).getTotal().getCodfees().toString()
                                )
                            )
                        fragment.requireView().findViewById<LinearLayout>(R.id.lnrCodcharges)
                            .setVisibility(View.VISIBLE)
                    } else {
                        fragment.requireView().findViewById<LinearLayout>(R.id.lnrCodcharges)
                            .setVisibility(View.GONE)
                    }
                    if (arrayList.get(0).getTotal().getDiscount() != null && arrayList.get(
                            0
                        ).getTotal().getDiscount().isNotEmpty() && arrayList.get(0).getTotal()
                            .getDiscount().toDouble() > 0.0
                    ) {
                        fragment.requireView().findViewById<TextView>(R.id.txtDiscount).setText(
                            "-" +
                                    AppController.getInstance()
                                        .getPriceFormatted(arrayList.get(0).getTotal()
                                            .getDiscount().toString())
                        )
                        fragment.requireView().findViewById<LinearLayout>(R.id.lnrDiscount)
                            .setVisibility(View.VISIBLE)
                    } else {
                        fragment.requireView().findViewById<TextView>(R.id.txtDiscount)
                            .setText(
                                AppController.getInstance().getPriceFormatted("0.00")
                            )
                        fragment.requireView().findViewById<LinearLayout>(R.id.lnrDiscount)
                            .setVisibility(View.GONE)
                    }


                    // Here store credit comes from the order total, whereas the model path in
                    // init() reads it from the "credit_used" argument.
                    if (arrayList[0].getTotal().getStore_credit() != null &&
                        arrayList[0].getTotal().getStore_credit().isNotEmpty() &&
                        arrayList[0].getTotal().getStore_credit().toDouble() > 0.0
                    ) {
                        fragment.requireView().findViewById<TextView>(R.id.txtStoreCredit)
                            .setText(
                                "-" + AppController.getInstance().getPriceFormatted(
                                    arrayList[0].getTotal().getStore_credit()
                                )
                            )
                        fragment.requireView().findViewById<LinearLayout>(R.id.lnrStoreCredit)
                            .setVisibility(View.VISIBLE)
                    } else {
                        fragment.requireView().findViewById<TextView>(R.id.txtStoreCredit)
                            .setText(AppController.getInstance().getPriceFormatted("0.00"))
                        fragment.requireView().findViewById<LinearLayout>(R.id.lnrStoreCredit)
                            .setVisibility(View.GONE)
                    }

                    // Tax shows without a sign when it is positive; zero, empty or null sets
                    // "0.00" and hides the row.
                    if (arrayList.get(0).getTotal().getTax() != null && arrayList.get(0)
                            .getTotal().getTax().toString().isNotEmpty() && arrayList.get(0)
                            .getTotal().getTax().toDouble() > 0.0
                    ) {
                        fragment.requireView().findViewById<TextView>(R.id.txtTax).setText(
                            AppController.getInstance()
                                .getPriceFormatted(arrayList.get(0).getTotal().getTax().toString())
                        )
                        fragment.requireView().findViewById<LinearLayout>(R.id.lnrTax)
                            .setVisibility(View.VISIBLE)
                    } else {
                        fragment.requireView().findViewById<TextView>(R.id.txtTax)
                            .setText(
                                AppController.getInstance().getPriceFormatted("0.00")
                            )
                        fragment.requireView().findViewById<LinearLayout>(R.id.lnrTax)
                            .setVisibility(View.GONE)
                    }


                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (arrayList[0].getTracking_name() != null && arrayList[0].getTracking_number() != null && arrayList[0].getTracking_name().isNotEmpty() && arrayList[0].getTracking_number().length > 0) {
                }
                if (arrayList[0].getTracking_url() != null && arrayList[0].getTracking_url()
                        .isNotEmpty() && arrayList[0].getTracking_url() != ""
                ) {
                }
                // A GridLayoutManager with one span lays the items out as a single vertical
                // column, the same setup the model path uses in init().
                var mLayoutManager = GridLayoutManager(fragment.activity as HomeActivity, 1)
                fragment.requireView().findViewById<RecyclerView>(R.id.rcyOrdered)
                    .setItemAnimator(DefaultItemAnimator())
                fragment.requireView().findViewById<RecyclerView>(R.id.rcyOrdered)
                    .setLayoutManager(mLayoutManager)
                // ItemsAdapter is an inner class, so the companion has to create it through the
                // fragment instance. The three typefaces are passed with !!, so init() must
                // already have loaded them from AppController.
                var listItemsAdapter = fragment.ItemsAdapter(
                    fragment.activity as HomeActivity,
                    arrayList[0].getOrdered_items(),
                    fragment.typeBold!!,
                    fragment.typeSemibold!!,
                    fragment.typeNormal!!
                )
                fragment.requireView().findViewById<RecyclerView>(R.id.rcyOrdered)
                    .setAdapter(listItemsAdapter)

                val display = fragment.resources.displayMetrics
                val width = display.widthPixels

                //FBEvents
                val strCurrency =
                    SharedPreferencesManager.getString(
                        fragment.activity as HomeActivity,
                        "currency",
                        "KWD"
                    )
                // Passes the getISOCode3() value, the user id, the item count as text, the order
                // id, the grand total and the name "viewedContent" to globalClass.Add_Fb_Event.
                val isoCode = AppController.getInstance().getISOCode3()
                fragment.globalClass!!.Add_Fb_Event(
                    fragment.activity as HomeActivity,
                    isoCode,
                    fragment.strUserId,
                    arrayList[0].getOrdered_items().size.toString(),
                    arrayList[0].getOrder_id(), arrayList[0].getTotal().getGrandtotal(), "viewedContent"
                )


                //Firebase Events
                val mFireBase = FirebaseAnalytics.getInstance(fragment.activity as HomeActivity)
                // The Firebase "view_item" event carries the stored currency (with the default
                // above), the order id as transaction id, a fixed content type, the stored e-mail
                // and the grand-total string as price.
                val bundle = Bundle()
                bundle.putString(FirebaseAnalytics.Param.CURRENCY, strCurrency)
                bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, arrayList[0].getOrder_id())
                bundle.putString(
                    FirebaseAnalytics.Param.CONTENT_TYPE,
                    "Order Details"
                )
                bundle.putString(
                    "Email",
                    SharedPreferencesManager.getString(
                        fragment.activity as HomeActivity,
                        "email_id",
                        ""
                    )
                )
                bundle.putString(
                    FirebaseAnalytics.Param.PRICE,
                    arrayList[0].getTotal().getGrandtotal()
                )
                mFireBase.logEvent("view_item", bundle)


                //PENDING scenario
                if (arrayList[0].order_status.equals("pending")) {
                    // The timeline has three steps: ordered, shipped and delivered. Each step has
                    // connector views coloured brown_button_color when reached and grey_500 when
                    // not, plus an active and a disabled icon, only one of which is VISIBLE.
                    // INVISIBLE rather than GONE keeps the hidden icon's space, so the row does
                    // not shift. Pending marks only the ordered step as reached.
                    fragment.requireView().findViewById<View>(R.id.viewBeginOrdered)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                fragment.activity as HomeActivity,
                                R.color.brown_button_color
                            )
                        )
                    fragment.requireView().findViewById<ImageView>(R.id.ivOrderedDisable)
                        .setVisibility(View.INVISIBLE)
                    fragment.requireView().findViewById<ImageView>(R.id.ivOrdered)
                        .setVisibility(View.VISIBLE)

                    fragment.requireView().findViewById<View>(R.id.viewBeginEnd)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                fragment.activity as HomeActivity,
                                R.color.brown_button_color
                            )
                        )

                    fragment.requireView().findViewById<View>(R.id.viewShippedOrdered)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                fragment.activity as HomeActivity,
                                R.color.grey_500
                            )
                        )
                    fragment.requireView().findViewById<ImageView>(R.id.ivShippedDisable)
                        .setVisibility(View.VISIBLE)
                    fragment.requireView().findViewById<ImageView>(R.id.ivShipped)
                        .setVisibility(View.INVISIBLE)
                    fragment.requireView().findViewById<View>(R.id.viewShippedEnd)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                fragment.activity as HomeActivity,
                                R.color.grey_500
                            )
                        )

                    fragment.requireView().findViewById<View>(R.id.viewDeliveredOrdered)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                fragment.activity as HomeActivity,
                                R.color.grey_500
                            )
                        )
                    fragment.requireView().findViewById<ImageView>(R.id.ivDeliveredDisable)
                        .setVisibility(View.VISIBLE)
                    fragment.requireView().findViewById<ImageView>(R.id.ivDelivered)
                        .setVisibility(View.INVISIBLE)

                    fragment.requireView().findViewById<View>(R.id.viewDeliveredEnd)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                fragment.activity as HomeActivity,
                                R.color.grey_500
                            )
                        )


                } else if (arrayList[0].order_status.equals("in progress") || arrayList[0].order_status.equals("processing")  || arrayList[0].order_status.equals("picking_packing")) {
                    // "in progress", "processing" and "picking_packing" are painted exactly like
                    // pending: the ordered step is reached, while shipped and delivered are not.
                    fragment.requireView().findViewById<View>(R.id.viewBeginOrdered)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                fragment.activity as HomeActivity,
                                R.color.brown_button_color
                            )
                        )
                    fragment.requireView().findViewById<ImageView>(R.id.ivOrderedDisable)
                        .setVisibility(View.INVISIBLE)
                    fragment.requireView().findViewById<ImageView>(R.id.ivOrdered)
                        .setVisibility(View.VISIBLE)

                    fragment.requireView().findViewById<View>(R.id.viewBeginEnd)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                fragment.activity as HomeActivity,
                                R.color.brown_button_color
                            )
                        )

                    fragment.requireView().findViewById<View>(R.id.viewShippedOrdered)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                fragment.activity as HomeActivity,
                                R.color.grey_500
                            )
                        )
                    fragment.requireView().findViewById<ImageView>(R.id.ivShippedDisable)
                        .setVisibility(View.VISIBLE)
                    fragment.requireView().findViewById<ImageView>(R.id.ivShipped)
                        .setVisibility(View.INVISIBLE)
                    fragment.requireView().findViewById<View>(R.id.viewShippedEnd)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                fragment.activity as HomeActivity,
                                R.color.grey_500
                            )
                        )

                    fragment.requireView().findViewById<View>(R.id.viewDeliveredOrdered)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                fragment.activity as HomeActivity,
                                R.color.grey_500
                            )
                        )
                    fragment.requireView().findViewById<ImageView>(R.id.ivDeliveredDisable)
                        .setVisibility(View.VISIBLE)
                    fragment.requireView().findViewById<ImageView>(R.id.ivDelivered)
                        .setVisibility(View.INVISIBLE)

                    fragment.requireView().findViewById<View>(R.id.viewDeliveredEnd)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                fragment.activity as HomeActivity,
                                R.color.grey_500
                            )
                        )


                } else if (arrayList[0].order_status.equals("delivered")) {

                    // Delivered marks all three steps brown and shows every active icon.
                    fragment.requireView().findViewById<View>(R.id.viewBeginOrdered)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                fragment.activity as HomeActivity,
                                R.color.brown_button_color
                            )
                        )
                    fragment.requireView().findViewById<ImageView>(R.id.ivOrderedDisable)
                        .setVisibility(View.INVISIBLE)
                    fragment.requireView().findViewById<ImageView>(R.id.ivOrdered)
                        .setVisibility(View.VISIBLE)

                    fragment.requireView().findViewById<View>(R.id.viewBeginEnd)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                fragment.activity as HomeActivity,
                                R.color.brown_button_color
                            )
                        )

                    fragment.requireView().findViewById<View>(R.id.viewShippedOrdered)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                fragment.activity as HomeActivity,
                                R.color.brown_button_color
                            )
                        )
                    fragment.requireView().findViewById<ImageView>(R.id.ivShippedDisable)
                        .setVisibility(View.INVISIBLE)
                    fragment.requireView().findViewById<ImageView>(R.id.ivShipped)
                        .setVisibility(View.VISIBLE)
                    fragment.requireView().findViewById<View>(R.id.viewShippedEnd)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                fragment.activity as HomeActivity,
                                R.color.brown_button_color
                            )
                        )

                    fragment.requireView().findViewById<View>(R.id.viewDeliveredOrdered)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                fragment.activity as HomeActivity,
                                R.color.brown_button_color
                            )
                        )
                    fragment.requireView().findViewById<ImageView>(R.id.ivDeliveredDisable)
                        .setVisibility(View.INVISIBLE)
                    fragment.requireView().findViewById<ImageView>(R.id.ivDelivered)
                        .setVisibility(View.VISIBLE)

                    fragment.requireView().findViewById<View>(R.id.viewDeliveredEnd)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                fragment.activity as HomeActivity,
                                R.color.brown_button_color
                            )
                        )


                } else if (!arrayList[0].order_status.equals("complete") && !arrayList[0].order_status.equals("shipped")) {

                    // Reached only for statuses other than complete, shipped and those handled
                    // above. "canceled" greys the ordered and shipped steps but paints the
                    // delivered slot brown, relabels it R.string.cancelled and clears the delivery
                    // time. "holded" is painted like pending. Any other value, "closed" included,
                    // hides the whole expandable status layout.
                    if (arrayList[0].order_status.equals("canceled")) {
                        fragment.requireView().findViewById<View>(R.id.viewBeginOrdered)
                            .setBackgroundColor(
                                ContextCompat.getColor(
                                    fragment.activity as HomeActivity,
                                    R.color.grey_500
                                )
                            )
                        fragment.requireView().findViewById<ImageView>(R.id.ivOrderedDisable)
                            .setVisibility(View.VISIBLE)
                        fragment.requireView().findViewById<ImageView>(R.id.ivOrdered)
                            .setVisibility(View.INVISIBLE)

                        fragment.requireView().findViewById<View>(R.id.viewBeginEnd)
                            .setBackgroundColor(
                                ContextCompat.getColor(
                                    fragment.activity as HomeActivity,
                                    R.color.grey_500
                                )
                            )

                        fragment.requireView().findViewById<View>(R.id.viewShippedOrdered)
                            .setBackgroundColor(
                                ContextCompat.getColor(
                                    fragment.activity as HomeActivity,
                                    R.color.grey_500
                                )
                            )
                        fragment.requireView().findViewById<ImageView>(R.id.ivShippedDisable)
                            .setVisibility(View.VISIBLE)
                        fragment.requireView().findViewById<ImageView>(R.id.ivShipped)
                            .setVisibility(View.INVISIBLE)
                        fragment.requireView().findViewById<View>(R.id.viewShippedEnd)
                            .setBackgroundColor(
                                ContextCompat.getColor(
                                    fragment.activity as HomeActivity,
                                    R.color.grey_500
                                )
                            )

                        fragment.requireView().findViewById<View>(R.id.viewDeliveredOrdered)
                            .setBackgroundColor(
                                ContextCompat.getColor(
                                    fragment.activity as HomeActivity,
                                    R.color.brown_button_color
                                )
                            )
                        fragment.requireView().findViewById<ImageView>(R.id.ivDeliveredDisable)
                            .setVisibility(View.INVISIBLE)
                        fragment.requireView().findViewById<TextView>(R.id.txtDelivered).text =
                            fragment.resources.getString(R.string.cancelled)
                        fragment.requireView().findViewById<TextView>(R.id.txtDeliverTime).text = ""
                        fragment.requireView().findViewById<ImageView>(R.id.ivDelivered)
                            .setVisibility(View.VISIBLE)

                        fragment.requireView().findViewById<View>(R.id.viewDeliveredEnd)
                            .setBackgroundColor(
                                ContextCompat.getColor(
                                    fragment.activity as HomeActivity,
                                    R.color.brown_button_color
                                )
                            )

                        fragment.requireView().findViewById<Button>(R.id.btnCancel).visibility = View.GONE

                    } else if (arrayList[0].order_status.equals("holded")) {
                        fragment.requireView().findViewById<View>(R.id.viewBeginOrdered)
                            .setBackgroundColor(
                                ContextCompat.getColor(
                                    fragment.activity as HomeActivity,
                                    R.color.brown_button_color
                                )
                            )
                        fragment.requireView().findViewById<ImageView>(R.id.ivOrderedDisable)
                            .setVisibility(View.INVISIBLE)
                        fragment.requireView().findViewById<ImageView>(R.id.ivOrdered)
                            .setVisibility(View.VISIBLE)

                        fragment.requireView().findViewById<View>(R.id.viewBeginEnd)
                            .setBackgroundColor(
                                ContextCompat.getColor(
                                    fragment.activity as HomeActivity,
                                    R.color.brown_button_color
                                )
                            )

                        fragment.requireView().findViewById<View>(R.id.viewShippedOrdered)
                            .setBackgroundColor(
                                ContextCompat.getColor(
                                    fragment.activity as HomeActivity,
                                    R.color.grey_500
                                )
                            )
                        fragment.requireView().findViewById<ImageView>(R.id.ivShippedDisable)
                            .setVisibility(View.VISIBLE)
                        fragment.requireView().findViewById<ImageView>(R.id.ivShipped)
                            .setVisibility(View.INVISIBLE)
                        fragment.requireView().findViewById<View>(R.id.viewShippedEnd)
                            .setBackgroundColor(
                                ContextCompat.getColor(
                                    fragment.activity as HomeActivity,
                                    R.color.grey_500
                                )
                            )

                        fragment.requireView().findViewById<View>(R.id.viewDeliveredOrdered)
                            .setBackgroundColor(
                                ContextCompat.getColor(
                                    fragment.activity as HomeActivity,
                                    R.color.grey_500
                                )
                            )
                        fragment.requireView().findViewById<ImageView>(R.id.ivDeliveredDisable)
                            .setVisibility(View.VISIBLE)
                        fragment.requireView().findViewById<ImageView>(R.id.ivDelivered)
                            .setVisibility(View.INVISIBLE)

                        fragment.requireView().findViewById<View>(R.id.viewDeliveredEnd)
                            .setBackgroundColor(
                                ContextCompat.getColor(
                                    fragment.activity as HomeActivity,
                                    R.color.grey_500
                                )
                            )

                    } else {
                        fragment.requireView().findViewById<ExpandableLayout>(R.id.expandable_layout_status).visibility = View.GONE
                    }

                } else {
                    // complete and shipped land here: the ordered and shipped steps are reached,
                    // and delivered is not.
                    fragment.requireView().findViewById<View>(R.id.viewBeginOrdered)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                fragment.activity as HomeActivity,
                                R.color.brown_button_color
                            )
                        )
                    fragment.requireView().findViewById<ImageView>(R.id.ivOrderedDisable)
                        .setVisibility(View.INVISIBLE)
                    fragment.requireView().findViewById<ImageView>(R.id.ivOrdered)
                        .setVisibility(View.VISIBLE)

                    fragment.requireView().findViewById<View>(R.id.viewBeginEnd)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                fragment.activity as HomeActivity,
                                R.color.brown_button_color
                            )
                        )

                    fragment.requireView().findViewById<View>(R.id.viewShippedOrdered)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                fragment.activity as HomeActivity,
                                R.color.brown_button_color
                            )
                        )
                    fragment.requireView().findViewById<ImageView>(R.id.ivShippedDisable)
                        .setVisibility(View.INVISIBLE)
                    fragment.requireView().findViewById<ImageView>(R.id.ivShipped)
                        .setVisibility(View.VISIBLE)
                    fragment.requireView().findViewById<View>(R.id.viewShippedEnd)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                fragment.activity as HomeActivity,
                                R.color.brown_button_color
                            )
                        )

                    fragment.requireView().findViewById<View>(R.id.viewDeliveredOrdered)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                fragment.activity as HomeActivity,
                                R.color.grey_500
                            )
                        )
                    fragment.requireView().findViewById<ImageView>(R.id.ivDeliveredDisable)
                        .setVisibility(View.VISIBLE)
                    fragment.requireView().findViewById<ImageView>(R.id.ivDelivered)
                        .setVisibility(View.INVISIBLE)

                    fragment.requireView().findViewById<View>(R.id.viewDeliveredEnd)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                fragment.activity as HomeActivity,
                                R.color.grey_500
                            )
                        )

                }
                // btnCancel is hidden for every successful response, after the canceled branch may
                // already have hidden it.
                fragment.requireView().findViewById<Button>(R.id.btnCancel).visibility = View.GONE
                // getOrderDetails() builds loadingView only while isFromRefresh is false, and the
                // !! here and at the end of this function needs that instance.
                fragment.loadingView!!.hide()
            } else {
                fragment.requireView().findViewById<RelativeLayout>(R.id.relMainHolder).visibility = View.GONE
                fragment.requireView().findViewById<LinearLayout>(R.id.lnrNoItems).visibility = View.VISIBLE
            }
            // The status label is set in both the success case and the no-items case, from
            // order_status through Global.getDynamicStringFromApi.
            fragment.requireView().findViewById<TextView>(R.id.txtStatusLabel)
                .setText(Global.getDynamicStringFromApi(fragment.activity as HomeActivity, arrayList[0].order_status))
            fragment.loadingView!!.hide()
        }


    }

    /**
     * Sets up the helpers and reads the arguments, then takes the model path when "model" is
     * present and the fetch path otherwise, and finally wires btnContinueOrder, imgFinish and
     * btnEnable. It runs from onViewCreated, so view!! is non-null throughout.
     */
    private fun init() {
        globalClass = Global(activity as HomeActivity)
        // The cast requires the application class to be AppController; any other Application type
        // throws ClassCastException here.
        myApp = (activity as HomeActivity).applicationContext as AppController
        mCompositeDisposable = CompositeDisposable()
        strUserId =
            SharedPreferencesManager.getString(activity as HomeActivity, "user_id", "")
        // typeMedium and typeSemibold both take the semiBold font. setTypeFace() and ItemsAdapter
        // read these fields later.
        typeMedium = myApp?.semiBold
        typeNormal = myApp?.normalFont
        typeSemibold = myApp?.semiBold
        typeBold = myApp?.boldFont
        typeButton = myApp?.buttonFont
        AnimationUtils.loadAnimation(activity?.applicationContext, R.anim.slide_down)
        val slideUp = AnimationUtils.loadAnimation(activity?.applicationContext, R.anim.slide_up)
        // Starts the slide_up animation on the notification banner every time init runs. Whether
        // the banner becomes VISIBLE is decided later, and only on the model path, from the
        // notification setting.
        view!!.findViewById<RelativeLayout>(R.id.relNotification).startAnimation(slideUp)
        view!!.findViewById<TextView>(R.id.txtContinue).setOnClickListener { }
        // strFrom keeps "Add" unless a "status" argument exists.
        if (intent?.getString("status") != null) {
            strFrom = intent?.getString("status").toString()
        }
        // Bundle.getBoolean returns a plain false for a missing key, never null, so this test is
        // false only when intent itself is null. A missing "isFromCheckout" key leaves the flag
        // false.
        if (intent?.getBoolean("isFromCheckout") != null) {
            isFromCheckout = intent?.getBoolean("isFromCheckout", false)!!
        }
        // Removes every OrderDetailsFragment attached to the activity, this one included, scanning
        // the indices from last to first; each removal is committed as its own transaction.
        view!!.findViewById<Button>(R.id.btnCancel).setOnClickListener {
            for (i in activity!!.supportFragmentManager.fragments.indices.reversed()) {
                if (activity!!.supportFragmentManager.fragments[i] is OrderDetailsFragment) {
                    activity!!.supportFragmentManager.beginTransaction()
                        .remove(activity!!.supportFragmentManager.fragments[i]).commit()
                }
            }
        }
        // Stays true unless the payment response reports a failure
        var isSuccess = true
        // A web payment result is parsed only when "flag" equals "web" and the "json" text is not
        // empty. lnrResponse is made visible before parsing, so text that is not a JSON object
        // still leaves the panel shown, and the swallowed exception keeps isSuccess true.
        if (intent?.getString("flag") != null) {
            if (intent?.getString("flag").equals("web")) {
                strjsonobj = intent?.getString("json").toString()
                if (strjsonobj != "") {
                    try {
                        view!!.findViewById<LinearLayout>(R.id.lnrResponse).visibility =
                            View.VISIBLE
                        var jsonObject = JSONObject(strjsonobj)
                        view!!.findViewById<TextView>(R.id.txtPaymentId).text =
                            if (jsonObject.has("payment_id")) jsonObject.getString("payment_id") else ""
                        view!!.findViewById<TextView>(R.id.txtPaymentId).text =
                            if (jsonObject.has("payid")) jsonObject.getString("payid") else ""
                        // Success needs a "result" entry equal to SUCCESS or CAPTURED, ignoring
                        // case. "captured" passes, while "NOT CAPTURED" or a missing key takes the
                        // failure branch.
                        if (!jsonObject.has("result") ||
                            !(jsonObject.getString("result").equals("SUCCESS", ignoreCase = true) ||
                                    jsonObject.getString("result").equals(
                                        "CAPTURED",
                                        ignoreCase = true
                                    ))
                        ) {
                            // Failure sets isSuccess to false and reveals the retry controls: the
                            // order and payment sections, btnContinueOrder, the charge details and
                            // the failed message.
                            isSuccess = false
                            view!!.findViewById<LinearLayout>(R.id.lnrOrders).visibility =
                                View.VISIBLE
                            view!!.findViewById<RelativeLayout>(R.id.relPayment).visibility =
                                View.VISIBLE
                            view!!.findViewById<Button>(R.id.btnContinueOrder).visibility =
                                View.VISIBLE
                            view!!.findViewById<LinearLayout>(R.id.lnrResponse).visibility =
                                View.VISIBLE
                            view!!.findViewById<LinearLayout>(R.id.lnrChargeDetail).visibility =
                                View.VISIBLE
                            view!!.findViewById<TextView>(R.id.txtMsg).visibility = View.VISIBLE
                            view!!.findViewById<TextView>(R.id.txtMsg).text =
                                resources.getString(R.string.failed)
                            // "%20" sequences become spaces, so "NOT%20CAPTURED" shows as "NOT
                            // CAPTURED".
                            view!!.findViewById<TextView>(R.id.txtResult).text =
                                if (jsonObject.has("result")) jsonObject.getString("result")
                                    .replace("%20", " ") else ""
                            view!!.findViewById<TextView>(R.id.txtTransId).text =
                                if (jsonObject.has("TranID")) jsonObject.getString("TranID") else ""
                            view!!.findViewById<TextView>(R.id.txtTrackId).text =
                                if (jsonObject.has("TrackID")) jsonObject.getString("TrackID") else ""
                            view!!.findViewById<TextView>(R.id.txtRefId).text =
                                if (jsonObject.has("Ref")) jsonObject.getString("Ref") else ""
                            view!!.findViewById<TextView>(R.id.txtRefId).text =
                                if (jsonObject.has("ref")) jsonObject.getString("ref") else ""
                            view!!.findViewById<TextView>(R.id.txtTrackId).text =
                                if (jsonObject.has("trackid")) jsonObject.getString("trackid") else ""
                            // The transaction row is shown only when a "TranID" key exists,
                            // whatever its value.
                            if (jsonObject.has("TranID")) {
                                view!!.findViewById<LinearLayout>(R.id.lnrtxtTrans).visibility =
                                    View.VISIBLE
                            } else {
                                view!!.findViewById<LinearLayout>(R.id.lnrtxtTrans).visibility =
                                    View.GONE
                            }
                        } else {
                            // The success branch fills the same fields but leaves the retry
                            // controls in their layout state.
                            view!!.findViewById<TextView>(R.id.txtResult).text =
                                if (jsonObject.has("result")) jsonObject.getString("result")
                                    .replace("%20", " ") else ""
                            view!!.findViewById<TextView>(R.id.txtTransId).text =
                                if (jsonObject.has("TranID")) jsonObject.getString("TranID") else ""
                            view!!.findViewById<TextView>(R.id.txtTrackId).text =
                                if (jsonObject.has("TrackID")) jsonObject.getString("TrackID") else ""
                            view!!.findViewById<TextView>(R.id.txtRefId).text =
                                if (jsonObject.has("Ref")) jsonObject.getString("Ref") else ""
                            view!!.findViewById<TextView>(R.id.txtRefId).text =
                                if (jsonObject.has("ref")) jsonObject.getString("ref") else ""
                            view!!.findViewById<TextView>(R.id.txtTrackId).text =
                                if (jsonObject.has("trackid")) jsonObject.getString("trackid") else ""
                            if (jsonObject.has("TranID")) {
                                view!!.findViewById<LinearLayout>(R.id.lnrtxtTrans).visibility =
                                    View.VISIBLE
                            } else {
                                view!!.findViewById<LinearLayout>(R.id.lnrtxtTrans).visibility =
                                    View.GONE
                            }
                            isSuccess = true
                        }
                    } catch (ignored: Throwable) {
                    }
                }
            }
        }
        // Model path. The argument must be an OrderResponseModel, because the unchecked cast
        // throws ClassCastException for any other serializable type.
        if (intent?.getSerializable("model") != null) {
            orderModel = intent?.getSerializable("model") as OrderResponseModel
            // As with isFromCheckout, getBoolean never returns null, so this block runs whenever
            // arguments exist. A missing "is_suceess" key then reads as false in the inner check
            // and shows the failed state.
            if (intent?.getBoolean("is_suceess") != null) {
                try {
                    // The panel is filled from the model's payid, result, trackid and ref fields;
                    // the transaction row is always hidden on this path.
                    view!!.findViewById<LinearLayout>(R.id.lnrResponse).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.txtPaymentId).text = orderModel!!.payid
                    view!!.findViewById<TextView>(R.id.txtResult).text = orderModel!!.result
                    view!!.findViewById<TextView>(R.id.txtTrackId).text = orderModel!!.trackid
                    view!!.findViewById<TextView>(R.id.txtRefId).text = orderModel!!.ref
                    view!!.findViewById<LinearLayout>(R.id.lnrtxtTrans).visibility = View.GONE
                    if (intent?.getBoolean("is_suceess", false) == false) {
                        isSuccess = false
                        view!!.findViewById<LinearLayout>(R.id.lnrOrders).visibility = View.VISIBLE
                        view!!.findViewById<RelativeLayout>(R.id.relPayment).visibility =
                            View.VISIBLE
                        view!!.findViewById<Button>(R.id.btnContinueOrder).visibility = View.VISIBLE
                        view!!.findViewById<LinearLayout>(R.id.lnrResponse).visibility = View.VISIBLE
                        view!!.findViewById<LinearLayout>(R.id.lnrChargeDetail).visibility =
                            View.VISIBLE
                        view!!.findViewById<TextView>(R.id.txtMsg).visibility = View.VISIBLE
                        view!!.findViewById<TextView>(R.id.txtMsg).text =
                            resources.getString(R.string.failed)
                    }
                } catch (ignored: Throwable) {
                }
            }
            // The banner with btnEnable appears only when notifications are disabled for the app;
            // otherwise it keeps its layout visibility.
            val isNotificationEnabled = NotificationManagerCompat
                .from((activity as HomeActivity))
                .areNotificationsEnabled()
            if (!isNotificationEnabled) {
                view!!.findViewById<RelativeLayout>(R.id.relNotification).visibility = View.VISIBLE
            }
            // The rating dialog is built only while isSuccess is still true, so a failed web
            // result or a false "is_suceess" skips it. Its submit callback ignores the feedback.
            if (isSuccess) {
                RatingDialog.Builder(activity as Context?)
                    .icon(resources.getDrawable(R.mipmap.ic_launcher))
                    .title(resources.getString(R.string.rate_us_on_play_store))
                    .titleTextColor(R.color.black)
                    .playstoreUrl("https://play.google.com/store/apps/details?id=com.lorbelia.riva")
                    .positiveButtonText(resources.getString(R.string.not_now))
                    .positiveButtonTextColor(R.color.dialog_btn)
                    .onRatingBarFormSumbit { feedback -> }
                    .build()
            }
            // The header is filled from the model directly; txtOrderNo is also what
            // onCopyOrderNoClick later copies to the clipboard.
            view!!.findViewById<TextView>(R.id.txtOrderNo).text = orderModel?.order_id
            view!!.findViewById<TextView>(R.id.txtPaymentMethod).text =
                orderModel?.payment_method
            // Uses the same lowercase substring mapping as the fetch path, with the English and
            // Arabic cash phrases checked as separate branches. Here txtPaidWith is written even
            // when no branch matches.
            if (orderModel?.payment_method?.toLowerCase()
                    ?.contains("cash on delivery") ?: false
            ) {
                view!!.findViewById<TextView>(R.id.txtPayment).text =
                    resources.getString(R.string.cash)
            } else if ((orderModel?.payment_method?.toLowerCase()
                    ?.contains("الدفع عن الاستلام")) == true) {
                view!!.findViewById<TextView>(R.id.txtPayment).text =
                    resources.getString(R.string.cash)
            } else if ((orderModel?.payment_method?.toLowerCase()?.contains("card")) == true) {
                view!!.findViewById<TextView>(R.id.txtPayment).text =
                    resources.getString(R.string.card)
            } else if ((orderModel?.payment_method?.toLowerCase()?.contains("knet")) == true) {
                view!!.findViewById<TextView>(R.id.txtPayment).text =
                    resources.getString(R.string.knet)
            }
            view!!.findViewById<TextView>(R.id.txtPaidWith).text =
                resources.getString(R.string.paid_with_1_s, orderModel?.payment_method)
            view!!.findViewById<TextView>(R.id.txtShippingMethod).text = orderModel?.shipping_method
            // AppController.getInstance() is called with ?., so a null instance leaves the text
            // null instead of throwing.
            view!!.findViewById<TextView>(R.id.txtSubtotal).text =
                AppController.getInstance()?.getPriceFormatted(orderModel!!.total.subtotal)
            // This try differs from the fetch path in a few rows: a zero COD fee or tax sets
            // R.string.free before the row is hidden, both date rows use
            // getFormattedGMTToLocalDateTime, and store credit comes from the "credit_used"
            // argument. A parse failure skips the remaining rows, as on the fetch path.
            try {
                if (orderModel!!.total.shipping != null && orderModel!!.total.shipping.isNotEmpty() && orderModel!!.total.shipping.toDouble() > 0) {
                    view!!.findViewById<TextView>(R.id.txtShippingCharges).text =
                        " + " + AppController.getInstance()
                        ?.getPriceFormatted(orderModel!!.total.shipping)
                    view!!.findViewById<LinearLayout>(R.id.lnrShippingcharges).visibility =
                        View.VISIBLE
                } else {
                    view!!.findViewById<TextView>(R.id.txtShippingCharges).text =
                        resources.getString(R.string.free)
                    view!!.findViewById<LinearLayout>(R.id.lnrShippingcharges).visibility =
                        View.VISIBLE
                }
                if (orderModel!!.total.codfees.toString().isNotEmpty() && orderModel!!.total.codfees > 0) {
                    view!!.findViewById<TextView>(R.id.txtCodCharges).text =
                        AppController.getInstance()
                            ?.getPriceFormatted(orderModel!!.total.codfees.toString())
                    view!!.findViewById<LinearLayout>(R.id.lnrCodcharges).visibility = View.VISIBLE
                } else {
                    view!!.findViewById<TextView>(R.id.txtCodCharges).text =
                        resources.getString(R.string.free)
                    view!!.findViewById<LinearLayout>(R.id.lnrCodcharges).visibility = View.GONE
                }
                view!!.findViewById<TextView>(R.id.txtPlacedOn).text =
                    globalClass?.getFormattedGMTToLocalDateTime(
                        "yyyy-MM-dd HH:mm:ss",
                        "dd MMM yyyy",
                        orderModel!!.order_date
                    )
                view!!.findViewById<TextView>(R.id.txtOrderedTime).text =
                    globalClass?.getFormattedGMTToLocalDateTime(
                        "yyyy-MM-dd HH:mm:ss",
                        "hh:mm, MMMM dd, yyyy",
                        orderModel!!.order_date
                    )
                // Exactly one item uses the singular phrase. Any other count, zero included, uses
                // the plural, for example "3 " followed by items_in_this_order.
                if (orderModel!!.ordered_items.size == 1) {
                    view!!.findViewById<TextView>(R.id.txtItems).text =
                        orderModel!!.ordered_items.size.toString() + " " + resources.getString(R.string.item_in_this_order)
                } else {
                    view!!.findViewById<TextView>(R.id.txtItems).text =
                        orderModel!!.ordered_items.size.toString() + " " + resources.getString(R.string.items_in_this_order)
                }
                // A null or empty grand total shows the formatted "0.00".
                if (orderModel!!.total.grandtotal != null && orderModel!!.total.grandtotal.isNotEmpty()) {
                    view!!.findViewById<TextView>(R.id.txtGrandTotalBottom).text =
                        AppController.getInstance()?.getPriceFormatted(orderModel!!.total.grandtotal)
                } else {
                    view!!.findViewById<TextView>(R.id.txtGrandTotalBottom).text =
                        AppController.getInstance()?.getPriceFormatted("0.00")
                }
                if (orderModel!!.total.tax != null && orderModel!!.total.tax.isNotEmpty() && orderModel!!.total.tax.toDouble() > 0) {
                    view!!.findViewById<TextView>(R.id.txtTax).text =
                        AppController.getInstance()?.getPriceFormatted(orderModel!!.total.tax)
                    view!!.findViewById<LinearLayout>(R.id.lnrTax).visibility = View.VISIBLE
                } else {
                    view!!.findViewById<TextView>(R.id.txtTax).text =
                        resources.getString(R.string.free)
                    view!!.findViewById<LinearLayout>(R.id.lnrTax).visibility = View.GONE
                }
                if (orderModel!!.total.discount != null && orderModel!!.total.discount.isNotEmpty() && orderModel!!.total.discount.toDouble() > 0) {
                    view!!.findViewById<TextView>(R.id.txtDiscount).text =
                        "-" + AppController.getInstance()
                            ?.getPriceFormatted(orderModel!!.total.discount)
                    view!!.findViewById<LinearLayout>(R.id.lnrDiscount).visibility = View.VISIBLE
                } else {
                    view!!.findViewById<TextView>(R.id.txtDiscount).text =
                        AppController.getInstance()?.getPriceFormatted("0.00")
                    view!!.findViewById<LinearLayout>(R.id.lnrDiscount).visibility = View.GONE
                }
                // This row depends only on "credit_used" being non-empty text; the value is not
                // compared with zero before it is shown with a leading "-".
                if (intent?.getString("credit_used") != null && intent?.getString("credit_used")
                        ?.isNotEmpty() == true
                ) {
                    view!!.findViewById<TextView>(R.id.txtStoreCredit).text =
                        "-" + AppController.getInstance()
                            ?.getPriceFormatted(intent?.getString("credit_used"))
                    view!!.findViewById<LinearLayout>(R.id.lnrStoreCredit).visibility = View.VISIBLE
                } else {
                    view!!.findViewById<TextView>(R.id.txtStoreCredit).text =
                        resources.getString(R.string.free)
                    view!!.findViewById<LinearLayout>(R.id.lnrStoreCredit).visibility = View.GONE
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Same delivery rule as the fetch path. The null check covers a null model or a null
            // pickup value, and either one falls to the pickup branch.
            if (orderModel?.is_store_pickup() != null && orderModel?.is_store_pickup() == 0) {
                view!!.findViewById<LinearLayout>(R.id.linAddress).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.txtAddress).text =
                    globalClass!!.getDeliveryAddress(orderModel!!.shipping_address)
                // The shown number follows the same rules as the fetch path: empty without a
                // mobile number, the bare mobile without a code, and otherwise the code placed
                // according to the language.
                view!!.findViewById<TextView>(R.id.txtPhoneNumber).text =
                    if (orderModel!!.shipping_address.mobile_number != null && orderModel!!.shipping_address.mobile_number != "") (if (orderModel!!.shipping_address.phone_code != null && orderModel!!.shipping_address.phone_code != "") {
                        if (!AppController.getInstance()?.isLangArebic()!!) "+" + orderModel!!.shipping_address.phone_code + " " + orderModel!!.shipping_address.mobile_number else orderModel!!.shipping_address.mobile_number + " " + orderModel!!.shipping_address.phone_code + "+"
                    } else {
                        orderModel!!.shipping_address.mobile_number
                    }) else ""
                // strPhoneNumer holds the number to dial: "+" code, space, number in both languages.
                strPhoneNumer = (if (orderModel!!.shipping_address.mobile_number != null &&
                    orderModel!!.shipping_address.mobile_number != ""
                ) (if (orderModel!!.shipping_address.phone_code != null && orderModel!!.shipping_address.phone_code != "") {
                    "+" + orderModel!!.shipping_address.phone_code + " " + orderModel!!.shipping_address.mobile_number
                } else {
                    orderModel!!.shipping_address.mobile_number
                }) else ""
                        ) as String
            } else {
                view!!.findViewById<LinearLayout>(R.id.linAddress).visibility = View.GONE
                view!!.findViewById<TextView>(R.id.txtPhoneNumber).text =
                    orderModel?.customer_phone
                strPhoneNumer = orderModel?.customer_phone.toString()
            }
            if (orderModel!!.delivery_time != null && !orderModel!!.delivery_time.equals("")) {
            }
            if (orderModel!!.is_store_pickup() == 1) {
            }
            val manager = GridLayoutManager((activity as HomeActivity), 1)
            view!!.findViewById<RecyclerView>(R.id.rcyOrdered).itemAnimator = DefaultItemAnimator()
            view!!.findViewById<RecyclerView>(R.id.rcyOrdered).layoutManager = manager
            val adapter = ItemsAdapter(
                (activity as HomeActivity?)!!, orderModel!!.ordered_items,
                typeBold!!, typeSemibold!!, typeNormal!!
            )
            view!!.findViewById<RecyclerView>(R.id.rcyOrdered).adapter = adapter
            val width = resources.displayMetrics.widthPixels
            // Purchase reporting runs only for orders whose status is neither "canceled" nor
            // "closed".
            if (!orderModel!!.order_status.equals("canceled") && !orderModel!!.order_status.equals("closed")) {
                //Facebook Event
                SharedPreferencesManager.getString((activity as HomeActivity), "currency", "KWD")
                // The getISOCode3() value is the currency for the Facebook, Firebase and
                // HiAnalytics events below.
                val cc = AppController.getInstance()?.getISOCode3()
                val params = Bundle()
                // Facebook purchase event. The grand total is the value to sum, and the bundle
                // adds the content type, COD fee, order number, payment type, shipping and
                // currency. This call sits outside the try blocks, so grandtotal must parse as a
                // number here.
                val logger = AppEventsLogger.newLogger((activity as HomeActivity))
                params.putString("fb_content_type", "Purchase")
                params.putString("COD charges", orderModel!!.total.codfees.toString())
                params.putString("Order number", orderModel!!.order_id)
                params.putString("Payment type", orderModel!!.payment_method)
                params.putString("Shipping charges", orderModel!!.total.shipping)
                params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, cc)
                logger.logEvent(
                    AppEventsConstants.EVENT_NAME_PURCHASED, orderModel!!.total.grandtotal.toDouble(),
                    params
                )
                // Purchase analytics: HiAnalytics on Huawei devices, Firebase otherwise
                try {
                    // Firebase and HiAnalytics reporting share one try. A null total cast with "as
                    // Double", or a number that cannot be parsed, throws and is printed, and then
                    // no purchase event of either kind is sent.
                    val firebaseAnalytics =
                        FirebaseAnalytics.getInstance(activity as HomeActivity)
                    val bundle = Bundle()
                    val huaweiParams = Bundle()
                    // Without an ordered_items list, only order-level values are sent. HiAnalytics
                    // gets revenue, transaction id and currency name; Firebase gets currency,
                    // transaction id, a price of 0.0 and the grand total as value.
                    if (orderModel!!.ordered_items == null) {
                        if (HuaweiApiAvailability.getInstance()
                                .isHuaweiMobileServicesAvailable(activity as HomeActivity) == ConnectionResult.SUCCESS
                        ) {
                            val instance: HiAnalyticsInstance =
                                HiAnalytics.getInstance(activity as HomeActivity)
                            val purchaseParams = Bundle()
                            purchaseParams.putDouble(
                                "\$Revenue",
                                orderModel?.total?.grandtotal?.toDouble() as Double
                            )
                            purchaseParams.putString("\$TransactionId", orderModel?.order_id)
                            purchaseParams.putString("\$CurrName", cc)
                            instance.onEvent("\$CompletePurchase", purchaseParams)
                        } else {
                            val purchaseParams = Bundle()
                            purchaseParams.putString(FirebaseAnalytics.Param.CURRENCY, cc)
                            purchaseParams.putString(FirebaseAnalytics.Param.TRANSACTION_ID, orderModel?.order_id)
                            purchaseParams.putDouble(FirebaseAnalytics.Param.PRICE, 0.0)
                            purchaseParams.putDouble(
                                FirebaseAnalytics.Param.VALUE,
                                orderModel?.total?.grandtotal?.toDouble() as Double
                            )
                            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, purchaseParams)
                        }
                    } else {
                        // Each ordered item becomes a Firebase item bundle with entity_id, name,
                        // the final price parsed to a double, the currency and a fixed quantity of
                        // 1, stored under ITEMS in the purchase bundle.
                        val size = orderModel!!.ordered_items.size
                        for (i in 0 until size) {
                            val params1 = Bundle()
                            params1.putString(FirebaseAnalytics.Param.ITEM_ID, orderModel!!.ordered_items[i].entity_id)
                            params1.putString(
                                FirebaseAnalytics.Param.ITEM_NAME, orderModel!!
                                    .ordered_items[i].name
                            )
                            params1.putDouble(
                                FirebaseAnalytics.Param.PRICE,
                                orderModel!!.ordered_items[i].final_price.toDouble()
                            )
                            params1.putString(FirebaseAnalytics.Param.CURRENCY, cc)
                            params1.putLong(FirebaseAnalytics.Param.QUANTITY, 1)
                            bundle.putParcelableArrayList(
                                FirebaseAnalytics.Param.ITEMS,
                                ArrayList<Bundle>().apply { add(params1) }
                            )
                        }
                        if (HuaweiApiAvailability.getInstance()
                                .isHuaweiMobileServicesAvailable(activity as HomeActivity) == ConnectionResult.SUCCESS
                        ) {
                            val instance: HiAnalyticsInstance =
                                HiAnalytics.getInstance(activity as HomeActivity)
                            // Tax and shipping go to HiAnalytics as strings, while revenue is
                            // converted to a double.
                            huaweiParams.putDouble(
                                "\$Revenue",
                                orderModel?.total?.grandtotal?.toDouble() as Double
                            )
                            huaweiParams.putString("\$TransactionId", orderModel?.order_id)
                            huaweiParams.putString("\$CurrName", cc)
                            huaweiParams.putString("\$TaxFee", orderModel?.total?.tax)
                            huaweiParams.putString("\$Shipping", orderModel?.total?.shipping)
                            instance.onEvent("\$CompletePurchase", huaweiParams)
                        } else {
                            // The Firebase purchase bundle parses tax and shipping to doubles. A
                            // null or empty value throws before logEvent, so that purchase event
                            // is not sent.
                            bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, orderModel?.order_id)
                            bundle.putString(FirebaseAnalytics.Param.AFFILIATION, "Google Store - Online")
                            bundle.putDouble(
                                FirebaseAnalytics.Param.VALUE,
                                orderModel?.total?.grandtotal?.toDouble() as Double
                            )
                            bundle.putDouble(
                                FirebaseAnalytics.Param.TAX,
                                orderModel?.total?.tax?.toDouble() as Double
                            )
                            bundle.putDouble(
                                FirebaseAnalytics.Param.SHIPPING,
                                orderModel?.total?.shipping?.toDouble() as Double
                            )
                            bundle.putString(FirebaseAnalytics.Param.CURRENCY, cc)
                            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, bundle)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    // Firebase Realtime Database updates. Each query gets a persistent value
                    // listener, so onDataChange runs on the first read and again on later changes,
                    // including changes caused by the listener's own writes. The per-listener
                    // isDifferenceCreated flag applies the grand total only once; later runs write
                    // back the value they read.
                    val databaseReference = FirebaseDatabase.getInstance()
                    val query =
                        databaseReference.getReference("Users").child(strUserId).orderByChild("total_orders")
                    query.addValueEventListener(object : ValueEventListener {
                        private var isDifferenceCreated = false
                        override fun onDataChange(dataSnapshot: DataSnapshot) {
                            for (dt in dataSnapshot.children) {
                                val temp = databaseReference.getReference("Users").child(strUserId)
                                    .child("total_orders")
                                // Only the "total_orders" child is used. A value of exactly 1 gets
                                // the grand total added, any other positive value gets it
                                // subtracted, and zero or less is written back as read. For
                                // example, a value of 1 with a total of "12.5" writes 13.5.
                                if (dt.key == "total_orders") {
                                    if (dt.getValue(Int::class.java)!! > 0) {
                                        if (dt.value.toString().toInt() == 1) {
                                            if (!isDifferenceCreated) {
                                                isDifferenceCreated = true
                                                temp.setValue(
                                                    dt.getValue(Int::class.java)!! + orderModel!!.total.grandtotal.toDouble()
                                                )
                                            } else {
                                                temp.setValue(dt.value)
                                            }
                                        } else {
                                            if (!isDifferenceCreated) {
                                                isDifferenceCreated = true
                                                temp.setValue(
                                                    dt.getValue(Int::class.java)!! - orderModel!!.total.grandtotal.toDouble()
                                                )
                                            } else {
                                                temp.setValue(dt.value)
                                            }
                                        }
                                    } else {
                                        temp.setValue(dt.value)
                                    }
                                    break
                                }
                            }
                        }

                        override fun onCancelled(databaseError: DatabaseError) {
                        }
                    })
                    val time = Calendar.getInstance().time

                    // The day key uses the pattern "dd MMM yyyy" in the default locale, so the
                    // node is Orders, then the store name, that day, the order id and order_value.
                    val currentDate =
                        SimpleDateFormat("dd MMM yyyy").format(time)

                    var query2 = databaseReference.getReference("Orders")
                        .child(myApp!!.getStoreName()).child(currentDate)
                        .child(orderModel!!.order_id).child("order_value").orderByValue()
                        .limitToLast(20)
                    // The children of order_value are read ordered by value, at most the last 20.
                    // The loop ends with a break, so only the first child returned is checked,
                    // using the same rule as total_orders: add when the value is 1, subtract when
                    // it is any other positive value.
                    query2.addValueEventListener(object : ValueEventListener {
                        private var isDifferenceCreated = false
                        override fun onDataChange(dataSnapshot: DataSnapshot) {
                            for (dt in dataSnapshot.children) {
                                val temp2 = databaseReference.getReference("Orders")
                                    .child(myApp!!.getStoreName()).child(currentDate)
                                    .child(orderModel!!.order_id)
                                    .child("order_value").child(dt.key!!)
                                if (dt.value.toString().toInt() > 0) {
                                    if (dt.value.toString().toInt() == 1) {
                                        if (!isDifferenceCreated) {
                                            isDifferenceCreated = true
                                            temp2.setValue(
                                                dt.getValue(Int::class.java)!! + orderModel!!.total.grandtotal.toDouble()
                                            )
                                        } else {
                                            temp2.setValue(dt.value)
                                        }
                                    } else {
                                        if (!isDifferenceCreated) {
                                            isDifferenceCreated = true
                                            temp2.setValue(
                                                dt.getValue(Int::class.java)!! - orderModel!!.total.grandtotal.toDouble()
                                            )
                                        } else {
                                            temp2.setValue(dt.value)
                                        }
                                    }
                                } else {
                                    temp2.setValue(dt.value)
                                }
                                break
                            }
                        }

                        override fun onCancelled(databaseError: DatabaseError) {
                        }
                    })
                    // One BranchUniversalObject slot per ordered item, filled in the same loop
                    // that attaches a Product_Sales listener for that item's SKU.
                    val buo = arrayOfNulls<BranchUniversalObject>(orderModel!!.ordered_items.size)
                    val size = orderModel!!.ordered_items.size
                    for (i in 0 until size) {
                        val query3 = databaseReference.getReference("Product_Sales")
                            .child(myApp!!.getStoreName())
                            .orderByChild(orderModel!!.ordered_items[i].sku)

                        // For the child whose key equals the SKU, a positive value has the item
                        // quantity added once and written to that SKU's quantity field; later runs
                        // write back the value they read.
                        query3.addValueEventListener(object : ValueEventListener {
                            private var isDifferenceCreated = false
                            override fun onDataChange(dataSnapshot: DataSnapshot) {
                                for (dt in dataSnapshot.children) {
                                    if (dt.key == orderModel!!.ordered_items[i].sku) {
                                        val temp3 = databaseReference.getReference("Product_Sales")
                                            .child(myApp!!.getStoreName())
                                            .child(dt.key!!).child("quantity")
                                        if (dt.getValue(Int::class.java)!! > 0) {
                                            if (!isDifferenceCreated) {
                                                isDifferenceCreated = true
                                                temp3.setValue(
                                                    dt.getValue(Int::class.java)!! + orderModel!!.ordered_items[i].quantity
                                                        .toInt()
                                                )
                                            } else {
                                                temp3.setValue(dt.value)
                                            }
                                            break
                                        } else {
                                            temp3.setValue(dt.value)
                                        }
                                    }
                                }
                            }

                            override fun onCancelled(databaseError: DatabaseError) {
                            }
                        })

                        // Each object carries the name, SKU, final price with the currency type,
                        // and quantity, and every object shares the canonical identifier
                        // "Purchase/" plus the order id.
                        val object1 = BranchUniversalObject()

                        buo[i] =
                            object1.setContentMetadata(
                                ContentMetadata().setProductName(
                                        orderModel!!.ordered_items[i].name
                                    )
                                    .setSku(orderModel!!.ordered_items[i].sku)
                                    .setPrice(
                                        orderModel!!.ordered_items[i].final_price.toDouble(),
                                        AppController.getInstance()?.getCurrencyType()
                                    )
                                    .setQuantity(orderModel!!.ordered_items[i].quantity)
                            )
                                .setTitle(orderModel!!.ordered_items[i].name)

                        object1.setCanonicalIdentifier("Purchase/" + orderModel!!.order_id)
                    }

                    // Revenue is the grand total minus shipping, with shipping taken as 0.0 when
                    // it is null or empty; a total of "25.5" and shipping of "1.5" give 24.0.
                    // Shipping and tax are sent as doubles with the same 0.0 fallback.
                    val event = BranchEvent(BRANCH_STANDARD_EVENT.PURCHASE)
                            .addContentItems(buo.asList())
                            .setTransactionID(orderModel!!.order_id)
                            .setCurrency(AppController.getInstance()?.getCurrencyType())
                            .setRevenue(orderModel?.total?.grandtotal?.toDouble()?.minus(if (orderModel?.total?.shipping != null && orderModel?.total?.shipping!!.isNotEmpty()) orderModel?.total?.shipping!!.toDouble() else 0.0)?:0.0)
                            .setShipping(if (orderModel!!.total.shipping != null && orderModel!!.total.shipping.isNotEmpty()) orderModel!!.total.shipping.toDouble() else 0.0)
                            .setTax(if (orderModel!!.total.tax != null && orderModel!!.total.tax.isNotEmpty()) orderModel!!.total.tax.toDouble() else 0.0)
                    event.logEvent((activity as HomeActivity?)!!)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // The timeline repeats the fetch path's colouring with two differences: complete and
            // shipped have their own branches here, and "closed" is drawn like "canceled" instead
            // of hiding the status layout.
            if (orderModel?.order_status.equals("pending")) {
                view!!.findViewById<View>(R.id.viewBeginOrdered).setBackgroundColor(
                    ContextCompat.getColor(
                        activity as HomeActivity,
                        R.color.brown_button_color
                    )
                )
                view!!.findViewById<ImageView>(R.id.ivOrderedDisable).visibility = View.INVISIBLE
                view!!.findViewById<ImageView>(R.id.ivOrdered).visibility = View.VISIBLE
                view!!.findViewById<View>(R.id.viewBeginEnd).setBackgroundColor(
                    ContextCompat.getColor(
                        activity as HomeActivity,
                        R.color.brown_button_color
                    )
                )
                view!!.findViewById<View>(R.id.viewShippedOrdered)
                    .setBackgroundColor(
                        ContextCompat.getColor(
                            activity as HomeActivity,
                            R.color.grey_500
                        )
                    )
                view!!.findViewById<ImageView>(R.id.ivShippedDisable).visibility = View.VISIBLE
                view!!.findViewById<ImageView>(R.id.ivShipped).visibility = View.INVISIBLE
                view!!.findViewById<View>(R.id.viewShippedEnd).setBackgroundColor(
                    ContextCompat.getColor(
                        activity as HomeActivity,
                        R.color.grey_500
                    )
                )
                view!!.findViewById<View>(R.id.viewDeliveredOrdered)
                    .setBackgroundColor(
                        ContextCompat.getColor(
                            activity as HomeActivity,
                            R.color.grey_500
                        )
                    )
                view!!.findViewById<ImageView>(R.id.ivDeliveredDisable).visibility = View.VISIBLE
                view!!.findViewById<ImageView>(R.id.ivDelivered).visibility = View.INVISIBLE
                view!!.findViewById<View>(R.id.viewDeliveredEnd).setBackgroundColor(
                    ContextCompat.getColor(
                        activity as HomeActivity,
                        R.color.grey_500
                    )
                )
            } else if (orderModel?.order_status.equals("in progress") ||
                orderModel?.order_status.equals(
                    "processing"
                ) ||
                orderModel?.order_status.equals("picking_packing")
            ) {
                view!!.findViewById<View>(R.id.viewBeginOrdered).setBackgroundColor(
                    ContextCompat.getColor(
                        activity as HomeActivity,
                        R.color.brown_button_color
                    )
                )
                view!!.findViewById<ImageView>(R.id.ivOrderedDisable).visibility = View.INVISIBLE
                view!!.findViewById<ImageView>(R.id.ivOrdered).visibility = View.VISIBLE
                view!!.findViewById<View>(R.id.viewBeginEnd).setBackgroundColor(
                    ContextCompat.getColor(
                        activity as HomeActivity,
                        R.color.brown_button_color
                    )
                )
                view!!.findViewById<View>(R.id.viewShippedOrdered)
                    .setBackgroundColor(
                        ContextCompat.getColor(
                            activity as HomeActivity,
                            R.color.grey_500
                        )
                    )
                view!!.findViewById<ImageView>(R.id.ivShippedDisable).visibility = View.VISIBLE
                view!!.findViewById<ImageView>(R.id.ivShipped).visibility = View.INVISIBLE
                view!!.findViewById<View>(R.id.viewShippedEnd).setBackgroundColor(
                    ContextCompat.getColor(
                        activity as HomeActivity,
                        R.color.grey_500
                    )
                )
                view!!.findViewById<View>(R.id.viewDeliveredOrdered)
                    .setBackgroundColor(
                        ContextCompat.getColor(
                            activity as HomeActivity,
                            R.color.grey_500
                        )
                    )
                view!!.findViewById<ImageView>(R.id.ivDeliveredDisable).visibility = View.VISIBLE
                view!!.findViewById<ImageView>(R.id.ivDelivered).visibility = View.INVISIBLE
                view!!.findViewById<View>(R.id.viewDeliveredEnd).setBackgroundColor(
                    ContextCompat.getColor(
                        activity as HomeActivity,
                        R.color.grey_500
                    )
                )
            } else if (orderModel?.order_status.equals("delivered")) {
                view!!.findViewById<View>(R.id.viewBeginOrdered).setBackgroundColor(
                    ContextCompat.getColor(
                        activity as HomeActivity,
                        R.color.brown_button_color
                    )
                )
                view!!.findViewById<ImageView>(R.id.ivOrderedDisable).visibility = View.INVISIBLE
                view!!.findViewById<ImageView>(R.id.ivOrdered).visibility = View.VISIBLE
                view!!.findViewById<View>(R.id.viewBeginEnd).setBackgroundColor(
                    ContextCompat.getColor(
                        activity as HomeActivity,
                        R.color.brown_button_color
                    )
                )
                view!!.findViewById<View>(R.id.viewShippedOrdered)
                    .setBackgroundColor(
                        ContextCompat.getColor(
                            activity as HomeActivity,
                            R.color.brown_button_color
                        )
                    )
                view!!.findViewById<ImageView>(R.id.ivShippedDisable).visibility = View.INVISIBLE
                view!!.findViewById<ImageView>(R.id.ivShipped).visibility = View.VISIBLE
                view!!.findViewById<View>(R.id.viewShippedEnd).setBackgroundColor(
                    ContextCompat.getColor(
                        activity as HomeActivity,
                        R.color.brown_button_color
                    )
                )
                view!!.findViewById<View>(R.id.viewDeliveredOrdered)
                    .setBackgroundColor(
                        ContextCompat.getColor(
                            activity as HomeActivity,
                            R.color.brown_button_color
                        )
                    )
                view!!.findViewById<ImageView>(R.id.ivDeliveredDisable).visibility = View.INVISIBLE
                view!!.findViewById<ImageView>(R.id.ivDelivered).visibility = View.VISIBLE
                view!!.findViewById<View>(R.id.viewDeliveredEnd).setBackgroundColor(
                    ContextCompat.getColor(
                        activity as HomeActivity,
                        R.color.brown_button_color
                    )
                )
            } else if (orderModel?.order_status.equals("complete")) {
                view!!.findViewById<View>(R.id.viewBeginOrdered).setBackgroundColor(
                    ContextCompat.getColor
                        (activity as HomeActivity, R.color.brown_button_color)
                )
                view!!.findViewById<ImageView>(R.id.ivOrderedDisable).visibility = View.INVISIBLE
                view!!.findViewById<ImageView>(R.id.ivOrdered).visibility = View.VISIBLE
                view!!.findViewById<View>(R.id.viewBeginEnd).setBackgroundColor(
                    ContextCompat.getColor
                        (activity as HomeActivity, R.color.brown_button_color)
                )
                view!!.findViewById<View>(R.id.viewShippedOrdered)
                    .setBackgroundColor(
                        ContextCompat.getColor
                            (activity as HomeActivity, R.color.brown_button_color)
                    )
                view!!.findViewById<ImageView>(R.id.ivShippedDisable).visibility = View.INVISIBLE
                view!!.findViewById<ImageView>(R.id.ivShipped).visibility = View.VISIBLE
                view!!.findViewById<View>(R.id.viewShippedEnd).setBackgroundColor(
                    ContextCompat.getColor
                        (activity as HomeActivity, R.color.brown_button_color)
                )
                view!!.findViewById<View>(R.id.viewDeliveredOrdered)
                    .setBackgroundColor(
                        ContextCompat.getColor
                            (activity as HomeActivity, R.color.grey_500)
                    )
                view!!.findViewById<ImageView>(R.id.ivDeliveredDisable).visibility = View.VISIBLE
                view!!.findViewById<ImageView>(R.id.ivDelivered).visibility = View.INVISIBLE
                view!!.findViewById<View>(R.id.viewDeliveredEnd).setBackgroundColor(
                    ContextCompat.getColor
                        (activity as HomeActivity, R.color.grey_500)
                )
            } else if (orderModel?.order_status.equals("shipped")) {
                view!!.findViewById<View>(R.id.viewBeginOrdered).setBackgroundColor(
                    ContextCompat.getColor
                        (activity as HomeActivity, R.color.brown_button_color)
                )
                view!!.findViewById<ImageView>(R.id.ivOrderedDisable).visibility = View.INVISIBLE
                view!!.findViewById<ImageView>(R.id.ivOrdered).visibility = View.VISIBLE
                view!!.findViewById<View>(R.id.viewBeginEnd).setBackgroundColor(
                    ContextCompat.getColor
                        (activity as HomeActivity, R.color.brown_button_color)
                )
                view!!.findViewById<View>(R.id.viewShippedOrdered)
                    .setBackgroundColor(
                        ContextCompat.getColor
                            (activity as HomeActivity, R.color.brown_button_color)
                    )
                view!!.findViewById<ImageView>(R.id.ivShippedDisable).visibility = View.INVISIBLE
                view!!.findViewById<ImageView>(R.id.ivShipped).visibility = View.VISIBLE
                view!!.findViewById<View>(R.id.viewShippedEnd).setBackgroundColor(
                    ContextCompat.getColor
                        (activity as HomeActivity, R.color.brown_button_color)
                )
                view!!.findViewById<View>(R.id.viewDeliveredOrdered)
                    .setBackgroundColor(
                        ContextCompat.getColor
                            (activity as HomeActivity, R.color.grey_500)
                    )
                view!!.findViewById<ImageView>(R.id.ivDeliveredDisable).visibility = View.VISIBLE
                view!!.findViewById<ImageView>(R.id.ivDelivered).visibility = View.INVISIBLE
                view!!.findViewById<View>(R.id.viewDeliveredEnd).setBackgroundColor(
                    ContextCompat.getColor
                        (activity as HomeActivity, R.color.grey_500)
                )
            } else if (orderModel?.order_status.equals("canceled") ||
                orderModel?.order_status.equals("closed")
            ) {
                view!!.findViewById<View>(R.id.viewBeginOrdered)
                    .setBackgroundColor(ContextCompat.getColor((activity as HomeActivity), R.color.grey_500))
                view!!.findViewById<ImageView>(R.id.ivOrderedDisable).visibility = View.VISIBLE
                view!!.findViewById<ImageView>(R.id.ivOrdered).visibility = View.INVISIBLE
                view!!.findViewById<View>(R.id.viewBeginEnd)
                    .setBackgroundColor(ContextCompat.getColor((activity as HomeActivity), R.color.grey_500))
                view!!.findViewById<View>(R.id.viewShippedOrdered)
                    .setBackgroundColor(ContextCompat.getColor((activity as HomeActivity), R.color.grey_500))
                view!!.findViewById<ImageView>(R.id.ivShippedDisable).visibility = View.VISIBLE
                view!!.findViewById<ImageView>(R.id.ivShipped).visibility = View.INVISIBLE
                view!!.findViewById<View>(R.id.viewShippedEnd)
                    .setBackgroundColor(ContextCompat.getColor((activity as HomeActivity), R.color.grey_500))
                view!!.findViewById<View>(R.id.viewDeliveredOrdered).setBackgroundColor(
                    ContextCompat.getColor
                        (activity as HomeActivity, R.color.brown_button_color)
                )
                view!!.findViewById<ImageView>(R.id.ivDeliveredDisable).visibility = View.INVISIBLE
                view!!.findViewById<TextView>(R.id.txtDelivered).text =
                    resources.getString(R.string.cancelled)
                view!!.findViewById<TextView>(R.id.txtDeliverTime).text = ""
                view!!.findViewById<ImageView>(R.id.ivDelivered).visibility = View.VISIBLE
                view!!.findViewById<View>(R.id.viewDeliveredEnd).setBackgroundColor(
                    ContextCompat.getColor
                        (activity as HomeActivity, R.color.brown_button_color)
                )
                view!!.findViewById<Button>(R.id.btnCancel).visibility = View.GONE
            } else if (orderModel?.order_status.equals("holded")) {
                view!!.findViewById<View>(R.id.viewBeginOrdered).setBackgroundColor(
                    ContextCompat.getColor
                        (activity as HomeActivity, R.color.brown_button_color)
                )
                view!!.findViewById<ImageView>(R.id.ivOrderedDisable).visibility = View.INVISIBLE
                view!!.findViewById<ImageView>(R.id.ivOrdered).visibility = View.VISIBLE
                view!!.findViewById<View>(R.id.viewBeginEnd).setBackgroundColor(
                    ContextCompat.getColor
                        (activity as HomeActivity, R.color.brown_button_color)
                )
                view!!.findViewById<View>(R.id.viewShippedOrdered)
                    .setBackgroundColor(
                        ContextCompat.getColor
                            (activity as HomeActivity, R.color.grey_500)
                    )
                view!!.findViewById<ImageView>(R.id.ivShippedDisable).visibility = View.VISIBLE
                view!!.findViewById<ImageView>(R.id.ivShipped).visibility = View.INVISIBLE
                view!!.findViewById<View>(R.id.viewShippedEnd).setBackgroundColor(
                    ContextCompat.getColor
                        (activity as HomeActivity, R.color.grey_500)
                )
                view!!.findViewById<View>(R.id.viewDeliveredOrdered)
                    .setBackgroundColor(
                        ContextCompat.getColor
                            (activity as HomeActivity, R.color.grey_500)
                    )
                view!!.findViewById<ImageView>(R.id.ivDeliveredDisable).visibility = View.VISIBLE
                view!!.findViewById<ImageView>(R.id.ivDelivered).visibility = View.INVISIBLE
                view!!.findViewById<View>(R.id.viewDeliveredEnd).setBackgroundColor(
                    ContextCompat.getColor
                        (activity as HomeActivity, R.color.grey_500)
                )
            } else {
                view!!.findViewById<ExpandableLayout>(R.id.expandable_layout_status).visibility =
                    View.GONE
            }
            (view!!.findViewById<TextView>(R.id.txtStatusLabel)).text =
                Global.getDynamicStringFromApi(activity as HomeActivity, orderModel?.order_status)
            // btnCancel ends hidden on the model path, whatever the status branch did.
            view!!.findViewById<Button>(R.id.btnCancel).visibility = View.GONE
        } else {
            // Fetch path. The order is identified by the "order_id", "payment_type" and
            // "is_cancelable" arguments, and the continue button is hidden before the request
            // starts.
            view!!.findViewById<Button>(R.id.btnCancel).visibility = View.GONE
            if (intent?.getString("order_id") != null) {
                strOrderId = intent?.getString("order_id")
                strPaymentType = intent?.getString("payment_type")
                strIsCancelable = intent?.getString("is_cancelable")
                if (strIsCancelable.equals("1")) {
                    view!!.findViewById<Button>(R.id.btnCancel).visibility = View.GONE
                } else {
                    view!!.findViewById<Button>(R.id.btnCancel).visibility = View.GONE
                }
            }
            view!!.findViewById<Button>(R.id.btnContinueOrder).visibility = View.GONE
            // getOrderDetails() returns at once; the rows and the timeline are painted later by
            // getOrderDetailsResponse on the main thread.
            getOrderDetails()
        }
        // From checkout, a new HomeActivity opens with NAV set to HOME and this activity finishes.
        // Otherwise CheckoutActivity starts with strcheckout set to "order", and the order id and
        // a payment_Status of "failed" are added only when strPaymentType is exactly "cod".
        view!!.findViewById<Button>(R.id.btnContinueOrder).setOnClickListener {
            if (isFromCheckout) {
                val i = Intent((activity as HomeActivity?), HomeActivity::class.java)
                i.putExtra("NAV", "HOME")
                startActivity(i)
                activity!!.finish()
            } else {
                val intent = Intent(activity, CheckoutActivity::class.java)
                val bundle = Bundle()
                bundle.putString("strcheckout", "order")
                if (strPaymentType == "cod") {
                    bundle.putString("order_id", strOrderId)
                    bundle.putString("payment_Status", "failed")
                }
                intent.putExtras(bundle)
                startActivity(intent)
            }
        }
        // From checkout, a new HomeActivity starts with openhome "1" and this activity stays. With
        // an empty back stack the activity finishes. Otherwise the loop calls
        // popBackStackImmediate once more than the entry count, for example three calls for two
        // entries; a call with nothing left to pop returns false.
        view!!.findViewById<ImageView>(R.id.imgFinish).setOnClickListener {
            if (isFromCheckout) {
                startActivity(
                    Intent((activity as HomeActivity?), HomeActivity::class.java)
                        .putExtra("openhome", "1")
                )
            } else if (activity?.supportFragmentManager?.backStackEntryCount == 0) {
                activity?.finish()
            } else {
                for (i in (activity?.supportFragmentManager?.backStackEntryCount
                    ?: 0).downTo(0)) {
                    activity?.supportFragmentManager!!.popBackStackImmediate()
                }
            }
        }
        // Opens the system app-details screen for this package through a "package:" URI.
        view?.findViewById<Button>(R.id.btnEnable)!!.setOnClickListener {
            startActivity(
                Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + requireContext().packageName)
                )
            )
        }
    }

    /**
     * Set to true when the user is sent to the notification settings.
     */
    private var showNotification = false

    /**
     * Confirmation dialog for cancelling the order; it cannot be closed with the back key. Yes
     * runs cancelOrder() inside a try, so an exception raised while starting the request is
     * printed rather than thrown.
     */
    private fun showCancelDialog(view: View) {

        alertDialogBuilder= AlertDialog.Builder(this.activity as Context?)

        // set message of alert dialog
        alertDialogBuilder!!.setMessage(resources.getString(R.string.cancel_order_alert))
            .setCancelable(false)
            .setPositiveButton(resources.getString(R.string.yes))
            { dialog, id ->
                try {
                    cancelOrder()
                }
                catch (e:Exception){
                    e.printStackTrace()
                }
                dialog.dismiss()}
            .setNegativeButton(resources.getString(R.string.no))
            { dialog, id ->
                dialog.dismiss()}

        // create alert dialog
        val alertDialog = alertDialogBuilder!!.create()

        // show alert dialog
        alertDialog.show()

        // The buttons and the message view exist only after show(), and getButton returns null
        // before that, so the fonts are applied afterwards.
        val messageText = alertDialog.findViewById(android.R.id.message) as TextView

        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(AppController.instance.boldFont)
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(AppController.instance.boldFont)
        messageText.typeface = AppController.instance.normalFont

    }

    private fun goHome(view: View){
        sendToHome()
    }

    /**
     * slideDown sets the banner and btnEnable GONE at once, then runs the slide animation on the
     * banner.
     */
    private fun hideNotification(view:View){

        requireView().findViewById<View>(R.id.relNotification).slideDown()
    }

    /**
     * Sets showNotification before leaving the app. API 26 and later use
     * Settings.EXTRA_APP_PACKAGE; API 21 to 25 pass the package name and uid as "app_package" and
     * "app_uid"; older versions fall back to the app-details screen with a "package:" URI.
     */
    private fun openNotificationSettings(view:View) {

        showNotification = true

        val intent = Intent()

        // The notification settings screen takes different extras depending on the Android version
        if (Build.VERSION.SDK_INT > 25) {
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity?.packageName)
        } else if (Build.VERSION.SDK_INT >= 21) {
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("app_package", activity?.packageName)
            intent.putExtra("app_uid", activity?.applicationInfo?.uid)
        } else {
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.data = Uri.parse("package:" +(activity?.packageName?:null))

        }

        startActivity(intent)

    }

    /**
     * Applies the AppController fonts to the static labels. The later lines read typeBold and
     * typeNormal, so init() must have run first.
     */
    private fun setTypeFace(){

        requireView().findViewById<TextView>(R.id.txtOrderNote).typeface = myApp?.semiBold
        requireView().findViewById<TextView>(R.id.txtOrderNo).typeface = myApp?.normalFont
        requireView().findViewById<TextView>(R.id.txtCopyOrderId).typeface = myApp?.semiBold
        requireView().findViewById<TextView>(R.id.txtShippingDetails).typeface = myApp?.boldFont
        requireView().findViewById<TextView>(R.id.txtStatusLabel).typeface = myApp?.semiBold
        requireView().findViewById<TextView>(R.id.txtOrdered).typeface = myApp?.semiBold
        requireView().findViewById<TextView>(R.id.txtOrderedTime).typeface = myApp?.normalFont
        requireView().findViewById<TextView>(R.id.txtShipped).typeface = myApp?.semiBold
        requireView().findViewById<TextView>(R.id.txtShippedTime).typeface = myApp?.normalFont
        requireView().findViewById<TextView>(R.id.txtDelivered).typeface = myApp?.semiBold
        requireView().findViewById<TextView>(R.id.txtDeliverTime).typeface = myApp?.normalFont
        requireView().findViewById<TextView>(R.id.txtItems).typeface = myApp?.normalFont
        requireView().findViewById<TextView>(R.id.txtDeliveryAddress).typeface = myApp?.normalFont
        requireView().findViewById<TextView>(R.id.txtPaymentType).typeface = myApp?.normalFont
        requireView().findViewById<TextView>(R.id.txtNameNote).typeface = myApp?.semiBold
        requireView().findViewById<TextView>(R.id.txtName).typeface = myApp?.normalFont
        requireView().findViewById<TextView>(R.id.txtEmailNote).typeface = myApp?.semiBold
        requireView().findViewById<TextView>(R.id.txtEmail).typeface = myApp?.normalFont
        requireView().findViewById<TextView>(R.id.txtAddressNote).typeface = myApp?.semiBold
        requireView().findViewById<TextView>(R.id.txtAddress).typeface = myApp?.normalFont
        requireView().findViewById<TextView>(R.id.txtPhoneNumberNote).typeface = myApp?.semiBold
        requireView().findViewById<TextView>(R.id.txtPhoneNumber).typeface = myApp?.normalFont
        requireView().findViewById<TextView>(R.id.txtPayment).typeface = myApp?.semiBold
        requireView().findViewById<TextView>(R.id.txtPaidWith).typeface = myApp?.normalFont
        requireView().findViewById<TextView>(R.id.txtShippingMethod).typeface = typeBold
        requireView().findViewById<TextView>(R.id.txtShippingMethodNote).typeface = typeNormal
        requireView().findViewById<TextView>(R.id.txtSubtotalNote).typeface = typeNormal
        requireView().findViewById<TextView>(R.id.txtCodChargesNote).typeface = typeNormal
        requireView().findViewById<TextView>(R.id.txtDiscountNote).typeface = typeNormal
        requireView().findViewById<TextView>(R.id.txtStoreCreditNote).typeface = typeNormal
        requireView().findViewById<TextView>(R.id.txtDiscount).typeface = typeBold
        requireView().findViewById<TextView>(R.id.txtStoreCredit).typeface = typeBold
        requireView().findViewById<TextView>(R.id.txtCodCharges).typeface = typeBold
        requireView().findViewById<TextView>(R.id.txtSubtotal).typeface = typeBold
        requireView().findViewById<TextView>(R.id.txtShippingChargesNote).typeface = typeNormal
        requireView().findViewById<TextView>(R.id.txtShippingCharges).typeface = typeBold
        requireView().findViewById<TextView>(R.id.txtPlacedOnNote).typeface = typeNormal
        requireView().findViewById<TextView>(R.id.txtPlacedOn).typeface = typeBold
        requireView().findViewById<TextView>(R.id.txtError).typeface = typeBold
        requireView().findViewById<TextView>(R.id.txtGrandTotalNoteBottom).typeface = typeBold
        requireView().findViewById<TextView>(R.id.txtGrandTotalBottom).typeface = typeBold

    }

    /**
     * Acts only when this fragment sits inside an AccountFragment, and then calls that parent's
     * popBack().
     */
    private fun sendToHome(){
        if (parentFragment is AccountFragment) {
            (parentFragment as AccountFragment).popBack()
        }
    }

    /**
     * Wires the phone number to the call dialog, relShipping to the status expand toggle, and
     * txtCopyOrderId to copying the order number.
     */
    private fun setOnclick() {
        requireView().findViewById<TextView>(R.id.txtPhoneNumber).setOnClickListener{view-> onCallClick(view)}
        requireView().findViewById<RelativeLayout>(R.id.relShipping).setOnClickListener{view-> onStatusToggleClick(view)}
        requireView().findViewById<TextView>(R.id.txtCopyOrderId).setOnClickListener{view-> onCopyOrderNoClick(view)}
    }

    private fun onCallClick(view: View) {

        // The question shows txtPhoneNumber's text, which may be in Arabic order, while the dial
        // intent uses strPhoneNumer.
        var call_builder = androidx.appcompat.app.AlertDialog.Builder(activity as HomeActivity)
            .setMessage(resources.getString(R.string.call)+" "+requireView().findViewById<TextView>(R.id.txtPhoneNumber).text)
            .setCancelable(false)
            .setPositiveButton(
                resources.getString(R.string.yes_a)
            ) { dialog, _ ->

                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+strPhoneNumer))
                // ACTION_DIAL needs no CALL_PHONE, so the dialer opens with or without it.
                if (ContextCompat.checkSelfPermission((activity as HomeActivity), android.Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED
                ) {
                    startActivity(intent)
                } else {
                    dialog.dismiss()
                    startActivity(intent)
                }

                // This runs after both branches, so the dialog closes either way.
                dialog.dismiss()
            }
            .setNegativeButton(
                resources.getString(R.string.no_a)
            ) { dialog, _ ->
                dialog.dismiss()
            }

        // As in showCancelDialog, the fonts are set after show(), once the buttons and the message
        // view exist.
        var alert_call = call_builder.create()
        alert_call.show()

        val txt_message = alert_call.findViewById<TextView>(android.R.id.message) as TextView
        alert_call.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(AppController.getInstance().getBoldFont())
        alert_call.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(AppController.getInstance().getBoldFont())
        txt_message.setTypeface(AppController.getInstance().getNormalFont())
    }

    private fun onStatusToggleClick(view: View) {

        // Collapsing flips the arrow with rotationX 180 and expanding resets it to 0, so the arrow
        // follows the state the layout is switching to.
        if (requireView().findViewById<ExpandableLayout>(R.id.expandable_layout_status).isExpanded) {

            requireView().findViewById<ImageView>(R.id.ivArrowOrderStatus).rotationX = 180f
            requireView().findViewById<ExpandableLayout>(R.id.expandable_layout_status).collapse()
        } else {

            requireView().findViewById<ImageView>(R.id.ivArrowOrderStatus).rotationX = 0f
            requireView().findViewById<ExpandableLayout>(R.id.expandable_layout_status).expand()
        }

    }
    /**
     * The order number is copied before the try, so the clipboard is updated even if the
     * confirmation dialog fails to build.
     */
    private fun onCopyOrderNoClick(view: View) {
        val clipboard = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("", requireView().findViewById<TextView>(R.id.txtOrderNo).text
        )
        clipboard.setPrimaryClip(clip)

        try {
            val inflater = LayoutInflater.from(activity as HomeActivity)
            // Reuses the custom_alert layout: it hides the title and the second button and
            // relabels btnContinue as OK, which only dismisses the dialog. setCancelable(false)
            // means the back key cannot close it.
            val dialog_view = inflater.inflate(R.layout.custom_alert, null)

            val alertDialog =
                androidx.appcompat.app.AlertDialog.Builder(activity as HomeActivity).setView(dialog_view)
                    .show()
            alertDialog.setCancelable(false)
            alertDialog.findViewById<TextView>(R.id.txtAlert)!!.visibility = View.GONE
            alertDialog.findViewById<TextView>(R.id.txtAlertMsg)!!.text =
                resources.getString(R.string.text_copied)
            alertDialog.findViewById<Button>(R.id.btnViewCart)!!.visibility = View.GONE
            alertDialog.findViewById<Button>(R.id.btnContinue)!!.text =
                resources.getString(R.string.ok)

            alertDialog.findViewById<TextView>(R.id.txtAlertMsg).setTypeface(
                AppController.getInstance().getNormalFont()
            )
            alertDialog.findViewById<Button>(R.id.btnContinue)
                .setTypeface(AppController.getInstance().getBoldFont())

            alertDialog.findViewById<Button>(R.id.btnContinue).setOnClickListener { alertDialog.dismiss() }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun getOrderDetails(){

        // On a non-refresh load, a LoadingView with a fifty_dp bottom margin is attached to the
        // activity. getOrderDetailsResponse and onOrderDetailsError later hide it through !!.
        if (!isFromRefresh!!){
            loadingView = LoadingView.Builder(
                activity as HomeActivity,
                false
            )
                .setProgressColorResource(R.color.black)
                .setBackgroundColorRes(R.color.bg_color)
                .setProgressStyle(LoadingView.ProgressStyle.CYCLIC)
                .setCustomMargins(
                    0,
                    0,
                    0,
                    activity?.resources?.getDimension(R.dimen.fifty_dp)!!.toInt()
                )
                .attachTo(activity as HomeActivity)
            loadingView?.show()
        }

        // The URL is DOMAIN, then "v2/customer/orderdetails/", then the user id, order id and
        // store code separated by "/", then Global's token suffix. The request runs on an io
        // thread and both callbacks on the main thread, and the subscription is kept in
        // mCompositeDisposable. If the success callback throws, RxJava's lambda subscriber passes
        // the exception to the error callback.
        val requestInterface = RequestInterface.create()
        mCompositeDisposable?.add(
            requestInterface.getOrderDetails(
                globalClass!!.DOMAIN + "v2/customer/orderdetails/" + strUserId + "/" + strOrderId + "/" + AppController.getInstance().storeCode + Global.MAGENTO_TOKEN
            ).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { response ->
                        getOrderDetailsResponse(this, response)
                    },
                    { error -> onOrderDetailsError(this, error) }

                )
        )
    }

    /**
     * Lists the ordered items in rcyOrdered with a single view type. Because it is an inner class,
     * it can only be created through a fragment instance, and its init precomputes several sizes
     * from the screen width.
     */
    inner class ItemsAdapter(mContext: Context, itemList: ArrayList<StockResponseModel.Item>?, typeBold: Typeface, typeSemibold: Typeface, typeNormal: Typeface) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val mContext: Context
        var itemList: ArrayList<StockResponseModel.Item>? = null
        private val typeBold: Typeface
        private val typeSemibold: Typeface
        private val typeNormal: Typeface
        private var helper: Helper
        private val globalClass: Global
        internal var appController: AppController
        private val layoutInflater: LayoutInflater
        private val screenWidth: Int
        private val productWidth: Int
        private val productGrid: Int
        private val productheight: Int
        private val listItemW: Int
        private val listItemH: Int
        private val textWidth: Int
        private val margin5: Int
        private val margin7: Int
        private val margin10: Int
        /**
         * getItemViewType always returns this value, so onCreateViewHolder always builds an
         * ItemHolder; its !! would throw for any other view type.
         */
        var VIEW_TYPE_ITEM = 0
            private set
        fun isEmpty(): Boolean {
            return getItemCount() == 0
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            var viewHolder: RecyclerView.ViewHolder? = null
            if (viewType == VIEW_TYPE_ITEM) {
                // Inflates with the adapter's own LayoutInflater from mContext and does not attach
                // to parent, because RecyclerView adds the view itself.
                val v = layoutInflater.inflate(
                   R.layout.order_detail_item,
                    parent, false
                )
                viewHolder = ItemHolder(v)
            }
            return viewHolder!!
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
            if (getItemViewType(i) == VIEW_TYPE_ITEM) {

                val ItemHolder: OrderDetailsFragment.ItemsAdapter.ItemHolder = holder as OrderDetailsFragment.ItemsAdapter.ItemHolder

                // Reads the item with !!. getItemCount reports items only for a non-null list, so
                // binding happens only when itemList is set.
                val item: StockResponseModel.Item = itemList!!.get(i)

                // Starts the row's CamomileSpinner on every bind.
                ItemHolder.spinProgress.start()

                ItemHolder.txtProductName.setText(item.name)

                // When both final_price and price are non-empty, price is written last and is the
                // value that stays on screen.
                if (!item.final_price.isNullOrEmpty()) {
                    ItemHolder.txtProductPrice.setText(AppController.getInstance().getPriceFormatted(item.final_price))
                }
                if (!item.price.isNullOrEmpty()) {
                    ItemHolder.txtProductPrice.setText(AppController.getInstance().getPriceFormatted(item.price))
                }

                // The quantity goes through its text form to a double and is printed with no
                // decimals in Locale.ENGLISH, so "2.0000" shows as "2" in Latin digits even when
                // the app runs in Arabic.
                ItemHolder.txtQuntity.setText(String.format(Locale.ENGLISH, "%.0f", item.quantity.toString().toDouble()))

                //set font
                ItemHolder.txtProductPrice.typeface = typeNormal
                ItemHolder.txtQuntity.typeface = typeNormal
                ItemHolder.txtProductName.typeface = typeNormal
                ItemHolder.txtQtyNote.typeface = typeNormal

                ItemHolder.txtColorNote.typeface = typeNormal
                ItemHolder.txtColor.typeface = typeNormal
                ItemHolder.txtSizeNote.typeface = typeNormal
                ItemHolder.txtSize.typeface = typeNormal

                // With one option, the code fills either the color row or the size row and hides
                // the other, treating any attribute_code other than "color" as a size. With
                // several options, each fills its own row, and a later option of the same kind
                // replaces an earlier one. An empty list leaves lnrAttributes visible and changes
                // no row; a null list hides lnrAttributes.
                if (item.configurable_option != null) {
                    ItemHolder.itemView.findViewById<LinearLayout>(R.id.lnrAttributes).visibility = View.VISIBLE
                    val size = (item.configurable_option)?.size
                    if (size == 1) {
                        if ((item.configurable_option)?.get(0)?.attribute_code.equals("color")) {
                            ItemHolder.txtColor.text =
                                (item.configurable_option)?.get(0)?.attributes?.get(0)?.value
                                ?: ""
                            ItemHolder.lnrColor.visibility = View.VISIBLE
                            ItemHolder.lnrSize.visibility = View.GONE
                        } else {
                            ItemHolder.txtSize.text =
                                (item.configurable_option)?.get(0)?.attributes?.get(0)?.value
                                ?: ""
                            ItemHolder.lnrColor.visibility = View.GONE
                            ItemHolder.lnrSize.visibility = View.VISIBLE
                        }
                    } else if (size!! > 0) {
                        for (index in 0 until size) {
                            if ((item.configurable_option)?.get(index)?.attribute_code.equals("color")) {
                                ItemHolder.txtColor.text =
                                    (item.configurable_option)?.get(index)?.attributes?.get(0)?.value
                                    ?: ""
                                ItemHolder.lnrColor.visibility = View.VISIBLE
                            } else {
                                ItemHolder.txtSize.text =
                                    (item.configurable_option)?.get(index)?.attributes?.get(0)?.value
                                    ?: ""
                                ItemHolder.lnrSize.visibility = View.VISIBLE
                            }
                        }
                    }
                } else {
                    ItemHolder.itemView.findViewById<LinearLayout>(R.id.lnrAttributes).visibility = View.GONE
                }

                // A null or empty image URL is replaced by Global.strNoImage before the Coil
                // helper loads the image into imgProduct.
                Global.loadImagesUsingCoil(
                    mContext,if (item.image_url.isNullOrEmpty()) Global.strNoImage else item.image_url, ItemHolder.imgProduct)
            }
        }

        override fun getItemViewType(position: Int): Int {
            return VIEW_TYPE_ITEM
        }

        /**
         * A null list counts as empty, which also makes isEmpty() return true.
         */
        override fun getItemCount(): Int {
            return if (itemList == null) 0 else (itemList as ArrayList<StockResponseModel.Item>).size
        }

        private fun getItem(position: Int): StockResponseModel.Item {
            return (itemList as ArrayList<StockResponseModel.Item>).get(position)
        }

        /**
         * The sizes derive from the screen width in pixels. With 1080 px and ten_dp at 27.5 px,
         * productWidth truncates ten_dp first (540 − 27 = 513), while productGrid subtracts the
         * float and then truncates (512.5 becomes 512). productheight is 1.3 × 513 = 666, and
         * listItemW is 1080 − 55 = 1025, which is reused as listItemH.
         */
        init {
            this.mContext = mContext
            this.itemList = itemList
            this.typeBold = typeBold
            this.typeSemibold = typeSemibold
            this.typeNormal = typeNormal
            helper = Helper(mContext)
            globalClass = Global(mContext)
            appController = mContext.applicationContext as AppController
            layoutInflater = LayoutInflater.from(mContext)

            screenWidth = mContext.resources.displayMetrics.widthPixels
            productWidth = screenWidth / 2 - mContext.resources.getDimension(R.dimen.ten_dp).toInt()
            productGrid = (screenWidth / 2 - mContext.resources.getDimension(R.dimen.ten_dp)).toInt()
            productheight = (productWidth * 1.3).toInt()

            listItemW = screenWidth - (mContext.resources.getDimension(R.dimen.ten_dp) * 2).toInt()
            listItemH = listItemW
            textWidth = (screenWidth / 2 - mContext.resources.getDimension(R.dimen.ten_dp)).toInt()

            margin5 = mContext.resources.getDimension(R.dimen.five_dp).toInt()
            margin7 = mContext.resources.getDimension(R.dimen.seven_dp).toInt()
            margin10 = mContext.resources.getDimension(R.dimen.ten_dp).toInt()
        }

        /**
         * Looks up every row view once per holder, so onBindViewHolder only sets text, fonts and
         * visibility.
         */
        inner class ItemHolder(v: View) : RecyclerView.ViewHolder(v) {
            val imgProduct: ImageView
            val txtProductName: TextView
            val txtProductPrice: TextView
            val txtQuntity: TextView
            val txtQtyNote: TextView

            val txtColorNote: TextView

            val txtColor: TextView
            val txtSize: TextView
            val txtSizeNote: TextView

            val lnrAttribute: LinearLayout
            val lnrColor: LinearLayout
            val lnrSize: LinearLayout
            val spinProgress: CamomileSpinner

            init {
                imgProduct = v.findViewById(R.id.imgProduct)
                txtProductName = v.findViewById(R.id.txtProductName)
                txtProductPrice = v.findViewById(R.id.txtProductPrice)
                txtQuntity = v.findViewById(R.id.txtQuntity)
                txtQtyNote = v.findViewById(R.id.txtQtyNote)
                spinProgress = v.findViewById(R.id.spinProgress)
                lnrAttribute = v.findViewById(R.id.lnrAttributes)
                txtColorNote = v.findViewById(R.id.txtColorNote)
                txtColor = v.findViewById(R.id.txtColor)
                lnrColor = v.findViewById(R.id.lnrColor)
                lnrSize = v.findViewById(R.id.lnrSize)
                txtSizeNote = v.findViewById(R.id.txtSizeNote)
                txtSize = v.findViewById(R.id.txtSize)

            }
        }

    }
    /**
     * Only hides the loading view, through !!, so it needs the instance that getOrderDetails()
     * builds on a non-refresh load.
     */
    private fun onOrderDetailsError(fragment: OrderDetailsFragment, e: Throwable) {
        fragment.loadingView!!.hide()
    }

    //  cancel order
    private fun cancelOrder() {
        // Shows a modal progress dialog, then posts the user id, order id and store code to DOMAIN
        // plus "customer/cancelorder". The !! on strOrderId and storeCode throws before the
        // request when either value is null, and showCancelDialog's try catches that exception.
        showProgress()
        val ri = RequestInterface.create()
        val canOrder = OrderCancelRequestModel(
            strUserId, strOrderId!!, AppController.getInstance().storeCode!!)

        mCompositeDisposable?.add(
            ri.cancelOrder(globalClass!!.DOMAIN + "customer/cancelorder", canOrder)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ o ->
                    dismissProgress()
                    // The status is compared as the text "200". On success, a "pending" strFrom
                    // pops back through the parent AccountFragment, and any other value shows the
                    // server message in a snackbar on relMain. A non-200 status always shows the
                    // message. loadingView!! needs the instance built by a non-refresh
                    // getOrderDetails().
                    if (o.status == "200") {
                        loadingView!!.hide()
                        if (getStrFrom().equals("pending", true)) {
                            val parent = parentFragment
                            if (parent is AccountFragment) {
                                parent.popBack()
                            }
                        } else {
                            Snackbar.make(
                                    view?.findViewById<View>(R.id.relMain)!!,
                                    o.message!!,
                                    Snackbar.LENGTH_LONG
                                )
                                .setAction("Action", null).show()
                        }
                    } else {
                        dismissProgress()
                        Snackbar.make(
                                view?.findViewById<View>(R.id.relMain)!!,
                                o.message!!,
                                Snackbar.LENGTH_LONG
                            )
                            .setAction("Action", null).show()
                    }
                    loadingView!!.hide()
                }) { e -> if (!isFromRefresh!!) dismissProgress() })
    }

    /**
     * Each call builds a new translucent Dialog with a transparent window and stores it in
     * loading, replacing the previous reference, so dismissProgress() closes only the latest
     * dialog.
     */
    private fun showProgress() {
        loading = Dialog(activity!! as HomeActivity, R.style.TranslucentDialog)
        loading!!.setContentView(R.layout.custom_loading_view)
        loading!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        loading!!.show()
        loading!!.setCanceledOnTouchOutside(false)
    }

    private fun dismissProgress() {
        if (loading != null) {
            if (loading != null) loading!!.dismiss()
        }
    }

    /**
     * Joins the pickup store fields into lines, each ending in "\n". The store name and phone are
     * added whenever they are non-null, even if empty, while address, city and state need
     * non-empty text, and a null address gives "". For example, name "A", city "B" and nothing
     * else give "A\nB\n".
     */
    private fun getStores(pickUpAddress: OrderResponseModel.PickUp_Address?): String {
        var strInfo = ""
        pickUpAddress?.let {
            if (pickUpAddress.store_name != null) {
                strInfo = strInfo + pickUpAddress.store_name + "\n"
            }
            if (pickUpAddress.address != null && pickUpAddress.address!!.isNotEmpty()) {
                strInfo = strInfo + pickUpAddress.address + "\n"
            }
            if (pickUpAddress.city != null && pickUpAddress.city!!.isNotEmpty()) {
                strInfo = strInfo + pickUpAddress.city + "\n"
            }
            if (pickUpAddress.state != null && pickUpAddress.state!!.isNotEmpty()) {
                strInfo = strInfo + pickUpAddress.state + "\n"
            }
            if (pickUpAddress.store_phone != null) {
                strInfo = strInfo + pickUpAddress.store_phone + "\n"
            }
        }
        return strInfo
    }

    /**
     * show_notification is cleared before sliding, so one true value slides the banner away only
     * on the next resume.
     */
    override fun onResume() {
        super.onResume()
        if (show_notification) {
            show_notification = false
            view?.findViewById<View>(R.id.relNotification)!!.slideDown()
        }
    }

    private fun onInitClick(swipe_refresh_order_details: View) {
    }

    private fun onInitResult(it: String) {
    }

    /**
     * Extension on any View. The receiver is set GONE at once, and the unqualified view inside it
     * refers to the fragment's root view, whose btnEnable is hidden too. The receiver then gets a
     * downward translate by its own height over duration milliseconds (800 by default), with
     * fillAfter keeping the end position.
     */
    fun View.slideDown(duration: Int = 800) {
        visibility = View.GONE
        view?.findViewById<Button>(R.id.btnEnable)!!.visibility = View.GONE

        val animate = TranslateAnimation(
                0f, // fromXDelta
                0f, // toXDelta
                0f,  // fromYDelta
                height.toFloat()) // toYDelta
        animate.duration = duration.toLong()
        animate.fillAfter = true
        this.startAnimation(animate)
    }

    /**
     * Returns "" instead of null when no order id was given.
     */
    fun getOrderId(): String {
        return strOrderId ?: ""
    }
}
