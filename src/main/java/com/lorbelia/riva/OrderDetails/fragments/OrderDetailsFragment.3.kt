package com.lorbelia.riva.OrderDetails.fragments

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorbelia.riva.Checkout.Model.OrderResponseModel
import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.Global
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
import io.reactivex.disposables.CompositeDisposable
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import net.cachapa.expandablelayout.ExpandableLayout
import org.json.JSONObject

class OrderDetailsFragment : Fragment() {

    private var isFromCheckout = false
    private var strFrom = "Add"
    private var strPhoneNumer = ""

    private var globalClass: Global? = null
    private var typeMedium: Typeface? = null
    private var typeNormal: Typeface? = null
    private var typeSemibold: Typeface? = null
    private var typeBold: Typeface? = null
    private var typeButton: Typeface? = null
    private var myApp: AppController? = null
    private var orderModel: OrderResponseModel? = null
    /**
     * This Bundle holds the screen inputs: "status", "isFromCheckout", "flag", "json", "model",
     * "is_suceess", "credit_used", "order_id", "payment_type" and "is_cancelable".
     */
    private var intent: Bundle? = null
    private var strjsonobj = ""
    private var strOrderId: String? = null
    private var strIsCancelable: String? = null
    private var strPaymentType: String? = null
    var strUserId = ""

    private var mCompositeDisposable: CompositeDisposable? = null

    /**
     * This needs a created view and a HomeActivity host. Each view!! and `as HomeActivity` throws
     * otherwise.
     */
    private fun init() {
        globalClass = Global(activity as HomeActivity)
        myApp = (activity as HomeActivity).applicationContext as AppController
        mCompositeDisposable = CompositeDisposable()
        // This is empty when the preference is missing. The value is used as the child key under
        // "Users".
        strUserId =
            SharedPreferencesManager.getString(activity as HomeActivity, "user_id", "")
        typeMedium = myApp?.semiBold
        typeNormal = myApp?.normalFont
        typeSemibold = myApp?.semiBold
        typeBold = myApp?.boldFont
        typeButton = myApp?.buttonFont
        AnimationUtils.loadAnimation(activity?.applicationContext, R.anim.slide_down)
        val slideUp = AnimationUtils.loadAnimation(activity?.applicationContext, R.anim.slide_up)
        view!!.findViewById<RelativeLayout>(R.id.relNotification).startAnimation(slideUp)
        view!!.findViewById<TextView>(R.id.txtContinue).setOnClickListener { }
        if (intent?.getString("status") != null) {
            strFrom = intent?.getString("status").toString()
        }
        // getBoolean on a non-null Bundle never returns null. This condition is false only when
        // the Bundle is null, and a missing key yields false.
        if (intent?.getBoolean("isFromCheckout") != null) {
            isFromCheckout = intent?.getBoolean("isFromCheckout", false)!!
        }
        view!!.findViewById<Button>(R.id.btnCancel).setOnClickListener {
            // This removes every OrderDetailsFragment in the activity's fragment manager, not only
            // this instance. commit() is asynchronous, so the indices stay valid during the loop.
            for (i in activity!!.supportFragmentManager.fragments.indices.reversed()) {
                if (activity!!.supportFragmentManager.fragments[i] is OrderDetailsFragment) {
                    activity!!.supportFragmentManager.beginTransaction()
                        .remove(activity!!.supportFragmentManager.fragments[i]).commit()
                }
            }
        }
        // Stays true unless the payment response reports a failure
        var isSuccess = true
        // Under the "web" flag, the gateway response arrives as a JSON string under "json". An
        // empty string skips the whole block.
        if (intent?.getString("flag") != null) {
            if (intent?.getString("flag").equals("web")) {
                strjsonobj = intent?.getString("json").toString()
                if (strjsonobj != "") {
                    try {
                        view!!.findViewById<LinearLayout>(R.id.lnrResponse).visibility =
                            View.VISIBLE
                        // Malformed JSON throws here and is swallowed by the empty catch below.
                        // isSuccess then keeps its earlier value of true.
                        var jsonObject = JSONObject(strjsonobj)
                        view!!.findViewById<TextView>(R.id.txtPaymentId).text =
                            if (jsonObject.has("payment_id")) jsonObject.getString("payment_id") else ""
                        view!!.findViewById<TextView>(R.id.txtPaymentId).text =
                            if (jsonObject.has("payid")) jsonObject.getString("payid") else ""
                        // Payment counts as successful only when "result" is present and equals
                        // SUCCESS or CAPTURED, ignoring case. For example, "captured" succeeds,
                        // while "NOT CAPTURED" or a missing key fails.
                        if (!jsonObject.has("result") ||
                            !(jsonObject.getString("result").equals("SUCCESS", ignoreCase = true) ||
                                    jsonObject.getString("result").equals(
                                        "CAPTURED",
                                        ignoreCase = true
                                    ))
                        ) {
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
                            // Only "%20" is turned into a space, so "NOT%20CAPTURED" shows as "NOT
                            // CAPTURED". Other percent escapes are shown as received.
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
                            // The transaction-id row is shown only when the response has a
                            // "TranID" key.
                            if (jsonObject.has("TranID")) {
                                view!!.findViewById<LinearLayout>(R.id.lnrtxtTrans).visibility =
                                    View.VISIBLE
                            } else {
                                view!!.findViewById<LinearLayout>(R.id.lnrtxtTrans).visibility =
                                    View.GONE
                            }
                        } else {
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
        // A serialized model drives the full render. Without one, the order is fetched through
        // getOrderDetails in the else branch.
        if (intent?.getSerializable("model") != null) {
            // The cast throws ClassCastException if "model" holds another Serializable type.
            orderModel = intent?.getSerializable("model") as OrderResponseModel
            // Bundle.getBoolean never returns null, so this test fails only when the Bundle itself
            // is null. Any model therefore reaches this block.
            if (intent?.getBoolean("is_suceess") != null) {
                try {
                    view!!.findViewById<LinearLayout>(R.id.lnrResponse).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.txtPaymentId).text = orderModel!!.payid
                    view!!.findViewById<TextView>(R.id.txtResult).text = orderModel!!.result
                    view!!.findViewById<TextView>(R.id.txtTrackId).text = orderModel!!.trackid
                    view!!.findViewById<TextView>(R.id.txtRefId).text = orderModel!!.ref
                    view!!.findViewById<LinearLayout>(R.id.lnrtxtTrans).visibility = View.GONE
                    // A missing "is_suceess" key reads as false, so the screen switches to the
                    // failed layout. The key must match the sender's spelling exactly.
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
            // The notification banner appears only when notifications are off for this app.
            // btnEnable then leads to the app's settings.
            val isNotificationEnabled = NotificationManagerCompat
                .from((activity as HomeActivity))
                .areNotificationsEnabled()
            if (!isNotificationEnabled) {
                view!!.findViewById<RelativeLayout>(R.id.relNotification).visibility = View.VISIBLE
            }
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
            view!!.findViewById<TextView>(R.id.txtOrderNo).text = orderModel?.order_id
            view!!.findViewById<TextView>(R.id.txtPaymentMethod).text =
                orderModel?.payment_method
            // The first matching label wins. Both the English and the Arabic cash-on-delivery
            // labels map to the cash text. If nothing matches, txtPayment keeps its layout text.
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
            view!!.findViewById<TextView>(R.id.txtSubtotal).text =
                AppController.getInstance()?.getPriceFormatted(orderModel!!.total.subtotal)
            try {
                // The shipping row is always visible. Zero, empty or null shipping shows the
                // "free" text, and "1.5" shows " + " followed by the formatted price.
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
                // codfees is numeric, so its string form is never empty and only the "> 0" test
                // decides. The row is hidden when the fee is zero.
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
                // Only exactly one item uses the singular text. Zero items use the plural, for
                // example "0 items".
                if (orderModel!!.ordered_items.size == 1) {
                    view!!.findViewById<TextView>(R.id.txtItems).text =
                        orderModel!!.ordered_items.size.toString() + " " + resources.getString(R.string.item_in_this_order)
                } else {
                    view!!.findViewById<TextView>(R.id.txtItems).text =
                        orderModel!!.ordered_items.size.toString() + " " + resources.getString(R.string.items_in_this_order)
                }
                // A missing or empty grand total is shown as a formatted "0.00" rather than
                // hidden.
                if (orderModel!!.total.grandtotal != null && orderModel!!.total.grandtotal.isNotEmpty()) {
                    view!!.findViewById<TextView>(R.id.txtGrandTotalBottom).text =
                        AppController.getInstance()?.getPriceFormatted(orderModel!!.total.grandtotal)
                } else {
                    view!!.findViewById<TextView>(R.id.txtGrandTotalBottom).text =
                        AppController.getInstance()?.getPriceFormatted("0.00")
                }
                // The tax row is hidden unless tax parses to a value above zero.
                if (orderModel!!.total.tax != null && orderModel!!.total.tax.isNotEmpty() && orderModel!!.total.tax.toDouble() > 0) {
                    view!!.findViewById<TextView>(R.id.txtTax).text =
                        AppController.getInstance()?.getPriceFormatted(orderModel!!.total.tax)
                    view!!.findViewById<LinearLayout>(R.id.lnrTax).visibility = View.VISIBLE
                } else {
                    view!!.findViewById<TextView>(R.id.txtTax).text =
                        resources.getString(R.string.free)
                    view!!.findViewById<LinearLayout>(R.id.lnrTax).visibility = View.GONE
                }
                // The discount is shown with a leading "-" and hidden when it is zero or empty.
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
                // Store credit comes from the "credit_used" argument, not from the model. Any
                // non-empty string shows the row, including "0".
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
            // Pickup flag 0 means delivery, so the address and the shipping phone are shown. A
            // flag of 1 or null falls through to customer_phone.
            if (orderModel?.is_store_pickup() != null && orderModel?.is_store_pickup() == 0) {
                view!!.findViewById<LinearLayout>(R.id.linAddress).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.txtAddress).text =
                    globalClass!!.getDeliveryAddress(orderModel!!.shipping_address)
                // The phone reads "+" code, space, number, for example "+12 3456". With Arabic it
                // is written as "3456 12+". Without a code, only the number is shown, and without
                // a number the text is empty.
                view!!.findViewById<TextView>(R.id.txtPhoneNumber).text =
                    if (orderModel!!.shipping_address.mobile_number != null && orderModel!!.shipping_address.mobile_number != "") (if (orderModel!!.shipping_address.phone_code != null && orderModel!!.shipping_address.phone_code != "") {
                        // isLangArebic()!! throws if AppController.getInstance() returns null.
                        if (!AppController.getInstance()?.isLangArebic()!!) "+" + orderModel!!.shipping_address.phone_code + " " + orderModel!!.shipping_address.mobile_number else orderModel!!.shipping_address.mobile_number + " " + orderModel!!.shipping_address.phone_code + "+"
                    } else {
                        orderModel!!.shipping_address.mobile_number
                    }) else ""
                // strPhoneNumer holds the same string that is displayed above.
                strPhoneNumer = (if (orderModel!!.shipping_address.mobile_number != null &&
                    orderModel!!.shipping_address.mobile_number != ""
                ) (if (orderModel!!.shipping_address.phone_code != null && orderModel!!.shipping_address.phone_code != "") {
                    if (!AppController.getInstance()?.isLangArebic()!!) "+" + orderModel!!.shipping_address.phone_code + " " + orderModel!!.shipping_address.mobile_number else orderModel!!.shipping_address.mobile_number + " " + orderModel!!.shipping_address.phone_code + "+"
                } else {
                    orderModel!!.shipping_address.mobile_number
                }) else ""
                        ) as String
            } else {
                view!!.findViewById<LinearLayout>(R.id.linAddress).visibility = View.GONE
                view!!.findViewById<TextView>(R.id.txtPhoneNumber).text =
                    orderModel?.customer_phone
                // A null customer_phone becomes the text "null" through toString().
                strPhoneNumer = orderModel?.customer_phone.toString()
            }
            if (orderModel!!.delivery_time != null && !orderModel!!.delivery_time.equals("")) {
            }
            if (orderModel!!.is_store_pickup() == 1) {
            }
            // A single-column grid lays the ordered items out as a vertical list.
            val manager = GridLayoutManager((activity as HomeActivity), 1)
            view!!.findViewById<RecyclerView>(R.id.rcyOrdered).itemAnimator = DefaultItemAnimator()
            view!!.findViewById<RecyclerView>(R.id.rcyOrdered).layoutManager = manager
            // Each typeface !! throws if AppController did not provide that font.
            val adapter = ItemsAdapter(
                (activity as HomeActivity?)!!, orderModel!!.ordered_items,
                typeBold!!, typeSemibold!!, typeNormal!!
            )
            view!!.findViewById<RecyclerView>(R.id.rcyOrdered).adapter = adapter
            val width = resources.displayMetrics.widthPixels
            // Purchase events and the database counter updates run only for orders whose status is
            // neither "canceled" nor "closed".
            if (!orderModel!!.order_status.equals("canceled") && !orderModel!!.order_status.equals("closed")) {
                //Facebook Event
                SharedPreferencesManager.getString((activity as HomeActivity), "currency", "KWD")
                // This ISO currency code is shared by the Facebook, Firebase and HiAnalytics
                // events below.
                val cc = AppController.getInstance()?.getISOCode3()
                val params = Bundle()
                val logger = AppEventsLogger.newLogger((activity as HomeActivity))
                params.putString("fb_content_type", "Purchase")
                params.putString("COD charges", orderModel!!.total.codfees.toString())
                params.putString("Order number", orderModel!!.order_id)
                params.putString("Payment type", orderModel!!.payment_method)
                params.putString("Shipping charges", orderModel!!.total.shipping)
                params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, cc)
                // grandtotal must parse as a number here. This call is not inside a try, so an
                // empty or non-numeric value throws from init.
                logger.logEvent(
                    AppEventsConstants.EVENT_NAME_PURCHASE, orderModel!!.total.grandtotal.toDouble(),
                    params
                )
                // Purchase analytics: HiAnalytics on Huawei devices, Firebase otherwise
                try {
                    val firebaseAnalytics =
                        FirebaseAnalytics.getInstance(activity as HomeActivity)
                    val bundle = Bundle()
                    val huaweiParams = Bundle()
                    // With a null item list, a totals-only purchase event is sent. HiAnalytics is
                    // used when Huawei Mobile Services report SUCCESS, and Firebase otherwise.
                    if (orderModel!!.ordered_items == null) {
                        if (HuaweiApiAvailability.getInstance()
                                .isHuaweiMobileServicesAvailable(activity as HomeActivity) == ConnectionResult.SUCCESS
                        ) {
                            val instance: HiAnalyticsInstance =
                                HiAnalytics.getInstance(activity as HomeActivity)
                            val purchaseParams = Bundle()
                            // The backslash keeps Kotlin from reading $ as a string template, so
                            // the key literally starts with "$". A null grandtotal makes the `as
                            // Double` cast throw, which is caught below.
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
                            bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, orderModel?.order_id)
                            bundle.putString(FirebaseAnalytics.Param.AFFILIATION, "Google Store - Online")
                            bundle.putDouble(
                                FirebaseAnalytics.Param.VALUE,
                                orderModel?.total?.grandtotal?.toDouble() as Double
                            )
                            // A null or non-numeric tax or shipping throws before logEvent. When
                            // that happens, the whole Firebase purchase event is dropped by the
                            // catch.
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
                    val databaseReference = FirebaseDatabase.getInstance()
                    val query =
                        databaseReference.getReference("Users").child(strUserId).orderByChild("total_orders")
                    // addValueEventListener stays attached and fires again on every change under
                    // this query, including the change made by the setValue calls below.
                    // isDifferenceCreated limits the adjusting write to the first callback of this
                    // listener; every later callback writes back the value it just read.
                    query.addValueEventListener(object : ValueEventListener {
                        private var isDifferenceCreated = false
                        override fun onDataChange(dataSnapshot: DataSnapshot) {
                            for (dt in dataSnapshot.children) {
                                val temp = databaseReference.getReference("Users").child(strUserId)
                                    .child("total_orders")
                                if (dt.key == "total_orders") {
                                    // onDataChange runs later on the main thread, outside the try
                                    // that registered it. A non-integer "total_orders" value or a
                                    // null from getValue throws here and is not caught by that
                                    // try.
                                    if (dt.getValue(Int::class.java)!! > 0) {
                                        if (dt.value.toString().toInt() == 1) {
                                            if (!isDifferenceCreated) {
                                                isDifferenceCreated = true
                                                // An Int plus a Double is a Double, so the node is
                                                // written as a floating value. For example, 1 plus a
                                                // grandtotal of "12.5" stores 13.5.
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

                    // SimpleDateFormat with no Locale uses the device's default locale and time
                    // zone. The "dd MMM yyyy" key therefore follows the device's language and
                    // clock.
                    val currentDate =
                        SimpleDateFormat("dd MMM yyyy").format(time)

                    // The path key holds the store name, the date, the order id and "order_value".
                    // orderByValue().limitToLast(20) returns up to the 20 highest-valued children,
                    // in ascending value order.
                    var query2 = databaseReference.getReference("Orders")
                        .child(myApp!!.getStoreName()).child(currentDate)
                        .child(orderModel!!.order_id).child("order_value").orderByValue()
                        .limitToLast(20)
                    query2.addValueEventListener(object : ValueEventListener {
                        // Each listener has its own isDifferenceCreated flag. The adjusting write
                        // therefore happens once per listener, not once per fragment or per order.
                        private var isDifferenceCreated = false
                        override fun onDataChange(dataSnapshot: DataSnapshot) {
                            for (dt in dataSnapshot.children) {
                                val temp2 = databaseReference.getReference("Orders")
                                    .child(myApp!!.getStoreName()).child(currentDate)
                                    .child(orderModel!!.order_id)
                                    .child("order_value").child(dt.key!!)
                                // toString().toInt() throws NumberFormatException when the stored
                                // value is not an integer string. For example, a stored 13.5 reads
                                // as "13.5" and fails here.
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
                                // The loop always stops after the first child returned, so only
                                // the lowest-valued of those children is read or written.
                                break
                            }
                        }

                        override fun onCancelled(databaseError: DatabaseError) {
                        }
                    })
                    val buo = arrayOfNulls<BranchUniversalObject>(orderModel!!.ordered_items.size)
                    val size = orderModel!!.ordered_items.size
                    for (i in 0 until size) {
                        val query3 = databaseReference.getReference("Product_Sales")
                            .child(myApp!!.getStoreName())
                            .orderByChild(orderModel!!.ordered_items[i].sku)

                        query3.addValueEventListener(object : ValueEventListener {
                            private var isDifferenceCreated = false
                            override fun onDataChange(dataSnapshot: DataSnapshot) {
                                for (dt in dataSnapshot.children) {
                                    // A child is matched only when its key equals the item's sku.
                                    // Other children under the store node are skipped.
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
                                            // The loop stops only after a positive quantity has
                                            // been handled. A zero or negative match writes its
                                            // value back and keeps scanning.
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

                        // Every item of one order gets the same canonical identifier, for example
                        // "Purchase/1001".
                        object1.setCanonicalIdentifier("Purchase/" + orderModel!!.order_id)
                    }

                    // Revenue excludes shipping. For example, grandtotal "12.5" with shipping
                    // "2.0" gives 10.5. An empty or null shipping leaves the full grandtotal, and
                    // a null grandtotal gives 0.0. A non-numeric string throws, and the catch
                    // below swallows it.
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
            // The tracker has three stages, each drawn brown when reached and grey otherwise.
            // Statuses that match no branch, including a null status, hide the whole tracker.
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
                // For canceled or closed orders the first two stages are greyed. The last stage
                // turns brown and is relabelled as cancelled, with its time cleared.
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
                // An unknown status hides the tracker, but the status label below is still set.
                view!!.findViewById<ExpandableLayout>(R.id.expandable_layout_status).visibility =
                    View.GONE
            }
            (view!!.findViewById<TextView>(R.id.txtStatusLabel)).text =
                Global.getDynamicStringFromApi(activity as HomeActivity, orderModel?.order_status)
            // The cancel button is always hidden once a model is shown, whatever the status.
            view!!.findViewById<Button>(R.id.btnCancel).visibility = View.GONE
        } else {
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
            getOrderDetails()
        }
        // Coming from checkout, this opens AccountActivity at "HOME" and finishes the current
        // activity. Otherwise it opens checkout again inside the fragmentCoupon child container.
        view!!.findViewById<Button>(R.id.btnContinueOrder).setOnClickListener {
            if (isFromCheckout) {
                val i = Intent((activity as HomeActivity?), AccountActivity::class.java)
                i.putExtra("NAV", "HOME")
                startActivity(i)
                (activity as HomeActivity).amimationForrightTransition()
                activity!!.finish()
            } else {
                val fragment: Fragment? = CheckoutActivity()
                val bundle = Bundle()
                bundle.putString("strcheckout", "order")
                // Only a "cod" payment type passes the order id along, with the payment status
                // marked "failed".
                if (strPaymentType == "cod") {
                    bundle.putString("order_id", strOrderId)
                    bundle.putString("payment_Status", "failed")
                }
                fragment?.arguments = bundle
                val transaction = childFragmentManager.beginTransaction()

                // Replace the container's content with this fragment
                // and add the transaction to the back stack
                transaction.replace(R.id.fragmentCoupon, fragment!!)
                transaction.addToBackStack(null)

                // Commit the transaction
                transaction.commit()
            }
        }
        // The close action depends on how the screen was opened. Coming from checkout, it opens
        // HomeActivity with "openhome" set to "1". With an empty back stack, it finishes the
        // activity, and otherwise it pops the whole back stack.
        view!!.findViewById<ImageView>(R.id.imgFinish).setOnClickListener {
            if (isFromCheckout) {
                startActivity(
                    Intent((activity as HomeActivity?), HomeActivity::class.java)
                        .putExtra("openhome", "1")
                )
            } else if (activity?.supportFragmentManager?.backStackEntryCount == 0) {
                activity?.finish()
            } else {
                // downTo(0) includes 0, so the loop pops count + 1 times. For example, 3 entries
                // give 4 pops, and a pop on an empty stack returns false.
                for (i in (activity?.supportFragmentManager?.backStackEntryCount
                    ?: 0).downTo(0)) {
                    activity?.supportFragmentManager!!.popBackStackImmediate()
                }
            }
        }
        // The "package:" URI opens this app's own details page in system settings.
        view?.findViewById<Button>(R.id.btnEnable)!!.setOnClickListener {
            startActivity(
                Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + requireContext().packageName)
                )
            )
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String): OrderDetailsFragment =
            OrderDetailsFragment().apply {
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
    }
}
