/*
 * Shows one order's summary screen, filling it either from an order model passed in the intent or
 * from a server fetch by order id. onCreate calls init, setTypeface and setOnclick in that order.
 * init reads the intent extras, renders any payment result, the totals, the address, the status
 * tracker and the item list, and starts getOrderDetails when no model is present. Network calls go
 * through RequestInterface on RxJava, are observed on the main thread and are collected in one
 * CompositeDisposable. The nested ItemsAdapter draws the ordered items, and the back and up
 * actions both return home whenever a "model" extra was supplied.
 */
package com.lorbelia.riva.OrderDetails

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorbelia.riva.CMS.CMSActivity
import com.lorbelia.riva.Checkout.Model.OrderResponseModel
import com.lorbelia.riva.FAQ.FAQActivity
import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.MyCart.StockResponseModel
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.Helper
import com.lorbelia.riva.Util.RequestInterface
import com.lorbelia.riva.Util.SharedPreferencesManager
import com.lorbelia.riva.Util.SimpleViewAnimator
import com.lorbelia.riva.loadingdialog.LoadingView
import com.codemybrainsout.ratingdialog.RatingDialog
import com.gmail.samehadar.iosdialog.CamomileSpinner
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.Locale

import net.cachapa.expandablelayout.ExpandableLayout

import org.json.JSONObject

/**
 * Holds the screen state that init, the click handlers and the two network calls share. Most
 * fields are nullable and are filled in init, so any method that reads them with !! has to run
 * after init.
 */
class OrderDetailActivity : BaseActivity() {
    var myApp: AppController? = null
    var globalClass: Global? = null
    private var mToolbar: Toolbar? = null
    /**
     * Set to true just before the system notification settings open. onResume reads it once on
     * return, clears it and slides the notification banner away.
     */
    private var show_notification = false
    /**
     * Created in init, so getOrderDetails and cancelOrder must run after it. Their subscriptions
     * are added here through a safe call, which means a null container would skip adding the
     * subscription.
     */
    private var mCompositeDisposable: CompositeDisposable? = null
    /**
     * Read in init from the "user_id" preference, with an empty string as the default. It becomes
     * a path segment of the order-details URL and the first field of the cancel request.
     */
    private var strUserId: String = ""
    private var typeMedium: Typeface? = null
    private var typeNormal: Typeface? = null
    private var typeSemibold: Typeface? = null
    private var typeBold: Typeface? = null
    private var typeButton: Typeface? = null

    private var loading: Dialog? = null
    /**
     * Only read in the shown code. While it is false, getOrderDetails shows a LoadingView and the
     * error handler of cancelOrder dismisses the progress dialog.
     */
    private var isFromRefresh: Boolean? = false
    var layoutManager: GridLayoutManager? = null
    /**
     * Filled only when the intent carries a serializable "model" extra. Its presence selects the
     * local-render path in init, and it makes back and up go to sendToHome.
     */
    var orderModel: OrderResponseModel? = null
    var strjsonobj: String = ""
    /**
     * Taken from the model's order_id or from the "order_id" extra. It is used in the details URL,
     * the cancel request, the support email body and the chat message text.
     */
    var strOrderId: String? = null
    var strPaymentType: String? = null
    /**
     * Starts as "Add" and is replaced by the "status" extra. After a successful cancel, a value
     * equal to "pending" (case ignored) returns a result and finishes; any other value shows a
     * snackbar.
     */
    var strFrom: String = "Add"
    var lnrMain: LinearLayout? = null
    var strIsCancelable: String? = null
    private var isFromCheckout: Boolean = false
    private var alertDialogBuilder: AlertDialog.Builder? = null
    /**
     * Created only in getOrderDetails, and only while isFromRefresh is false. The subscribe
     * callbacks hide it through !!, so it must have been created before they run.
     */
    private var loadingView: LoadingView? = null
    /**
     * Holds the string placed in the tel: URI when the order phone is tapped. It can differ from
     * the displayed text: with code "1" and mobile "5550100", Arabic shows "5550100 1+" but this
     * field holds "+1 5550100".
     */
    private var strPhoneNumer: String? = ""
    /**
     * The order here is required. init loads the typefaces that setTypeface applies, and init also
     * finds the views that setOnclick attaches listeners to.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_order_detail)
        init()
        setTypeface()
        setOnclick()

    }

    /**
     * Builds the whole screen from the intent. It sets up the toolbar and fonts, reads the
     * "status", "isFromCheckout", "flag" and "json" extras for a gateway result, and then either
     * renders the "model" extra or calls getOrderDetails. The flag fromNotification collects
     * whether a failure was seen, and it decides whether the rating dialog is built. Each click
     * listener that depends on intent state is attached at the end.
     */
    private fun init() {
        mCompositeDisposable = CompositeDisposable()
        // Casting the application context needs the manifest's application class to be
        // AppController. Any other class makes this line throw ClassCastException.
        myApp = applicationContext as AppController
        globalClass = Global(this)
        mToolbar = this.findViewById(R.id.toolbar_actionbar)
        setSupportActionBar(mToolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        var upArrow: Drawable? = null
        // The back arrow follows reading direction: Arabic gets the right-pointing drawable and
        // every other language gets the left-pointing one.
        if (AppController.getInstance().isLangArebic()) {
            upArrow = resources.getDrawable(R.drawable.ic_arrow_right)
        } else {
            upArrow = resources.getDrawable(R.drawable.ic_arrow_left)
        }
        // SRC_ATOP keeps the drawable's own alpha, so only its opaque pixels take the black tint.
        // setVisible(true, true) then restarts the drawable's state so it displays.
        upArrow!!.setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
        upArrow!!.setVisible(true, true)
        supportActionBar!!.setHomeAsUpIndicator(upArrow)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        strUserId = SharedPreferencesManager.getString(this, "user_id", "")
        findViewById<TextView>(R.id.txtContactNote).setText(SharedPreferencesManager.getString(this, "available_time", ""))

        // typeMedium and typeSemibold both come from getSemiBold, so the two fields hold the same
        // typeface.
        typeMedium = myApp!!.getSemiBold()
        typeNormal = myApp!!.getNormalFont()
        typeSemibold = myApp!!.getSemiBold()
        typeBold = myApp!!.getBoldFont()
        typeButton = myApp!!.getButtonFont()
        // Underline is added by OR-ing UNDERLINE_TEXT_FLAG into the existing paint flags. This
        // keeps any flags already set, such as anti-aliasing.
        findViewById<TextView>(R.id.txtPhoneNumber).setPaintFlags(findViewById<TextView>(R.id.txtPhoneNumber).getPaintFlags() or android.graphics.Paint.UNDERLINE_TEXT_FLAG)

        val slideDown = AnimationUtils.loadAnimation(applicationContext, R.anim.slide_down)
        findViewById<ImageView>(R.id.imgHelp).setVisibility(VISIBLE)

        // The banner plays its slide-up animation on every start. Whether it actually shows is
        // decided later in the model path, where it becomes VISIBLE only when notifications are
        // disabled.
        findViewById<RelativeLayout>(R.id.relNotification).startAnimation(AnimationUtils.loadAnimation(applicationContext, R.anim.slide_up))
        findViewById<TextView>(R.id.txtContinue).setOnClickListener {

            finish()
        }
        // Kotlin's toString on a null extra gives the text "null". So a "status" extra that is
        // present but not a String makes strFrom "null", which does not match "pending" in
        // cancelOrder.
        if (intent.hasExtra("status")) {
            if (intent.hasExtra("status")) {
                strFrom = intent.getStringExtra("status").toString()
            }
        }
        if (intent.hasExtra("isFromCheckout")) {
            isFromCheckout = intent.getBooleanExtra("isFromCheckout", false)
        }
        // Asks for confirmation before cancelling. The yes branch runs cancelOrder inside a try so
        // that a synchronous exception (for example a null strOrderId hitting !!) is only printed,
        // and the dialog is then dismissed.
        findViewById<Button>(R.id.btnCancel).setOnClickListener {
            alertDialogBuilder = AlertDialog.Builder(this@OrderDetailActivity)
            alertDialogBuilder!!.setMessage(resources.getString(R.string.cancel_order_alert))
                    .setCancelable(false)
                    .setPositiveButton(resources.getString(R.string.yes)) { dialog, id ->
                        try {
                            cancelOrder()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        dialog.dismiss()
                    }
                    .setNegativeButton(resources.getString(R.string.no)) { dialog, id -> dialog.dismiss() }

            // show must come before the lookups below, because AlertDialog only builds its message
            // view and buttons during show; before that, getButton and findViewById return null.
            val alert = alertDialogBuilder!!.create()
            alert.show()
            val tv = alert.findViewById<TextView>(android.R.id.message)!!
            val buttonYes = alert.getButton(DialogInterface.BUTTON_POSITIVE)
            buttonYes.setTypeface(AppController.getInstance().getBoldFont())
            val buttonNo = alert.getButton(DialogInterface.BUTTON_NEGATIVE)
            buttonNo.setTypeface(AppController.getInstance().getBoldFont())
            tv.setTypeface(AppController.getInstance().getNormalFont())

        }
        // Stays true unless a payment result reports a failure; only then is the rating dialog skipped
        var fromNotification = true
        // A gateway result arrives as a JSON string under "json" when "flag" equals "web" exactly;
        // the comparison is case-sensitive. An empty string leaves the response panel hidden and
        // keeps fromNotification true.
        if (intent.hasExtra("flag")) {
            if (intent.getStringExtra("flag").equals("web", ignoreCase = false)) {
                strjsonobj = intent.getStringExtra("json").toString()
                if (strjsonobj == "") {
                    fromNotification = true
                } else {
                    try {
                        findViewById<LinearLayout>(R.id.lnrResponse).setVisibility(VISIBLE)

                        // A malformed string makes the JSONObject constructor throw JSONException.
                        // The empty catch below absorbs it, so the screen keeps only lnrResponse
                        // visible and whatever texts were set before the throw.
                        val objResult = JSONObject(strjsonobj)

                        findViewById<TextView>(R.id.txtPaymentId).setText(if (objResult.has("payment_id")) objResult.getString("payment_id") else "")

                        findViewById<TextView>(R.id.txtPaymentId).setText(if (objResult.has("payid")) objResult.getString("payid") else "")
                        if (objResult.has("result")) {
                            // A result counts as success only for "SUCCESS" or "CAPTURED",
                            // ignoring case. For example "captured" passes, while "NOT CAPTURED"
                            // or any other value takes the failure branch.
                            if (objResult.getString("result").equals("SUCCESS", ignoreCase = true) || objResult.getString("result").equals("CAPTURED", ignoreCase = true)) {
                                // Gateway values can arrive with "%20" in place of spaces, and the
                                // code restores them. For example "A%20B" is shown as "A B"; no
                                // other percent escapes are decoded.
                                findViewById<TextView>(R.id.txtResult).setText(objResult.getString("result").replace("%20", " "))
                                findViewById<TextView>(R.id.txtTransId).setText(if (objResult.has("TranID")) objResult.getString("TranID") else "")
                                findViewById<TextView>(R.id.txtTrackId).setText(if (objResult.has("TrackID")) objResult.getString("TrackID") else "")
                                findViewById<TextView>(R.id.txtRefId).setText(if (objResult.has("Ref")) objResult.getString("Ref") else "")
                                findViewById<TextView>(R.id.txtRefId).setText(if (objResult.has("ref")) objResult.getString("ref") else "")
                                findViewById<TextView>(R.id.txtTrackId).setText(if (objResult.has("trackid")) objResult.getString("trackid") else "")
                                // The transaction row depends on whether the "TranID" key exists,
                                // not on its value. A present but empty TranID still shows the row
                                // with blank text.
                                if (objResult.has("TranID")) {
                                    findViewById<LinearLayout>(R.id.lnrtxtTrans).setVisibility(VISIBLE)
                                } else {
                                    findViewById<LinearLayout>(R.id.lnrtxtTrans).setVisibility(GONE)
                                }
                            } else {
                                // On failure, fromNotification becomes false, which stops the
                                // rating dialog from being built. The order, payment and charge
                                // panels, the continue-to-home button and the "failed" message all
                                // become visible.
                                fromNotification = false
                                findViewById<LinearLayout>(R.id.lnrOrders).setVisibility(VISIBLE)
                                findViewById<RelativeLayout>(R.id.relPayment).setVisibility(VISIBLE)
                                findViewById<Button>(R.id.btnContinueOrder).setVisibility(VISIBLE)
                                findViewById<LinearLayout>(R.id.lnrResponse).setVisibility(VISIBLE)
                                findViewById<LinearLayout>(R.id.lnrChargeDetail).setVisibility(VISIBLE)
                                findViewById<TextView>(R.id.txtMsg).setVisibility(VISIBLE)
                                findViewById<TextView>(R.id.txtMsg).setText(resources.getString(R.string.failed))
                                findViewById<TextView>(R.id.txtResult).setText(if (objResult.has("result")) objResult.getString("result").replace("%20", " ") else "")
                                findViewById<TextView>(R.id.txtTransId).setText(if (objResult.has("TranID")) objResult.getString("TranID") else "")
                                findViewById<TextView>(R.id.txtTrackId).setText(if (objResult.has("TrackID")) objResult.getString("TrackID") else "")
                                findViewById<TextView>(R.id.txtRefId).setText(if (objResult.has("Ref")) objResult.getString("Ref") else "")
                                findViewById<TextView>(R.id.txtRefId).setText(if (objResult.has("ref")) objResult.getString("ref") else "")
                                findViewById<TextView>(R.id.txtTrackId).setText(if (objResult.has("trackid")) objResult.getString("trackid") else "")
                                if (objResult.has("TranID")) {
                                    findViewById<LinearLayout>(R.id.lnrtxtTrans).setVisibility(VISIBLE)
                                } else {
                                    findViewById<LinearLayout>(R.id.lnrtxtTrans).setVisibility(GONE)
                                }
                            }
                        } else {
                            // A JSON object with no "result" key takes the same failure layout as
                            // an unrecognised result. That layout also fills the transaction,
                            // track and reference rows from whichever keys are present.
                            fromNotification = false
                            findViewById<LinearLayout>(R.id.lnrOrders).setVisibility(VISIBLE)
                            findViewById<RelativeLayout>(R.id.relPayment).setVisibility(VISIBLE)
                            findViewById<Button>(R.id.btnContinueOrder).setVisibility(VISIBLE)
                            findViewById<LinearLayout>(R.id.lnrResponse).setVisibility(VISIBLE)
                            findViewById<LinearLayout>(R.id.lnrChargeDetail).setVisibility(VISIBLE)
                            findViewById<TextView>(R.id.txtMsg).setVisibility(VISIBLE)
                            findViewById<TextView>(R.id.txtMsg).setText(resources.getString(R.string.failed))
                            findViewById<TextView>(R.id.txtResult).setText(if (objResult.has("result")) objResult.getString("result").replace("%20", " ") else "")
                            findViewById<TextView>(R.id.txtTransId).setText(if (objResult.has("TranID")) objResult.getString("TranID") else "")
                            findViewById<TextView>(R.id.txtTrackId).setText(if (objResult.has("TrackID")) objResult.getString("TrackID") else "")
                            findViewById<TextView>(R.id.txtRefId).setText(if (objResult.has("Ref")) objResult.getString("Ref") else "")
                            findViewById<TextView>(R.id.txtRefId).setText(if (objResult.has("ref")) objResult.getString("ref") else "")
                            findViewById<TextView>(R.id.txtTrackId).setText(if (objResult.has("trackid")) objResult.getString("trackid") else "")
                            if (objResult.has("TranID")) {
                                findViewById<LinearLayout>(R.id.lnrtxtTrans).setVisibility(VISIBLE)
                            } else {
                                findViewById<LinearLayout>(R.id.lnrtxtTrans).setVisibility(GONE)
                            }
                        }

                    } catch (ex: Exception) {

                    }

                }
            }
        }

        // This is the local-render path used after checkout. The cast throws ClassCastException if
        // the "model" extra is a Serializable of another type. The same extra is what makes
        // onBackPressed and the up button go home.
        if (intent.getSerializableExtra("model") != null) {

            findViewById<TextView>(R.id.txtHead).setText(resources.getString(R.string.order_summry))
            orderModel = intent.getSerializableExtra("model") as OrderResponseModel
            strOrderId = orderModel!!.order_id
            // The run block exists so that return@run on success leaves only this block. It skips
            // the failure layout while the rest of init goes on rendering the totals, address and
            // tracker.
            run {
                // The key is spelled "is_suceess" and must match the sender exactly. Without it,
                // no payment fields are shown in this path and fromNotification keeps whatever
                // value the JSON branch left.
                if (intent.hasExtra("is_suceess")) {
                    try {
                        findViewById<LinearLayout>(R.id.lnrResponse).setVisibility(VISIBLE)
                        findViewById<TextView>(R.id.txtPaymentId).setText(orderModel!!.payid)
                        findViewById<TextView>(R.id.txtResult).setText(orderModel!!.result)
                        findViewById<TextView>(R.id.txtTrackId).setText(orderModel!!.trackid)
                        findViewById<TextView>(R.id.txtRefId).setText(orderModel!!.ref)
                        findViewById<LinearLayout>(R.id.lnrtxtTrans).setVisibility(GONE)
                        // getBooleanExtra falls back to false. An extra stored under this key with
                        // a non-boolean type therefore takes the failure branch.
                        if (intent.getBooleanExtra("is_suceess", false)) {
                            return@run
                        } else {
                            fromNotification = false
                            findViewById<LinearLayout>(R.id.lnrOrders).setVisibility(VISIBLE)
                            findViewById<RelativeLayout>(R.id.relPayment).setVisibility(VISIBLE)
                            findViewById<Button>(R.id.btnContinueOrder).setVisibility(VISIBLE)
                            findViewById<LinearLayout>(R.id.lnrResponse).setVisibility(VISIBLE)
                            findViewById<LinearLayout>(R.id.lnrChargeDetail).setVisibility(VISIBLE)

                            findViewById<TextView>(R.id.txtMsg).setVisibility(VISIBLE)
                            findViewById<TextView>(R.id.txtMsg).setText(resources.getString(R.string.failed))
                        }
                    } catch (ex: Exception) {

                    }
                }
            }

            // Checked only in the model path. With notifications off, the toolbar is hidden and
            // the banner with btnEnable is shown; slideDown later restores the toolbar.
            if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                mToolbar!!.setVisibility(GONE)
                findViewById<RelativeLayout>(R.id.relNotification).setVisibility(VISIBLE)
            }
            // The rating dialog is built only when no failure was recorded by the JSON or
            // "is_suceess" checks above. Its submit callback is empty.
            if (fromNotification) {
                val ratingDialog = RatingDialog.Builder(this@OrderDetailActivity)
                        .icon(resources.getDrawable(R.mipmap.ic_launcher))
                        .title(resources.getString(R.string.rate_us_on_play_store))
                        .titleTextColor(R.color.black)
                        .playstoreUrl("https://play.google.com/store/apps/details?id=com.lorbelia.riva")
                        .positiveButtonText(resources.getString(R.string.not_now))
                        .positiveButtonTextColor(R.color.dialog_btn)
                        .onRatingBarFormSumbit {  }.build()
            }

            findViewById<TextView>(R.id.txtOrderNo).setText(orderModel!!.order_id)
            findViewById<TextView>(R.id.txtPaymentMethod).setText(orderModel!!.payment_method)
            findViewById<TextView>(R.id.txtShippingMethod).setText(orderModel!!.shipping_method)

            // The label is picked by a substring check on the lowercased method name, and the
            // first match wins. Cash on delivery (in English or in the Arabic label) gives cash,
            // then "card", then "knet"; for example "Credit Card" becomes card. A method matching
            // none leaves both texts as laid out, and a null payment_method throws at the !!.
            if (orderModel?.payment_method?.toLowerCase()!!.contains("cash on delivery") || orderModel?.payment_method!!.toLowerCase().contains("الدفع عن الاستلام")) {

                findViewById<TextView>(R.id.txtPayment)!!.setText(resources.getString(R.string.cash))
                findViewById<TextView>(R.id.txtPaidWith)!!.setText(resources.getString(R.string.paid_with_1_s, orderModel?.payment_method))
            } else if (orderModel?.payment_method!!.toLowerCase().contains("card")) {
                findViewById<TextView>(R.id.txtPayment)!!.setText(resources.getString(R.string.card))
                findViewById<TextView>(R.id.txtPaidWith)!!.setText(resources.getString(R.string.paid_with_1_s, orderModel?.payment_method))
            } else if (orderModel?.payment_method!!.toLowerCase().contains("knet")) {
                findViewById<TextView>(R.id.txtPayment)!!.setText(resources.getString(R.string.knet))
                findViewById<TextView>(R.id.txtPaidWith)!!.setText(resources.getString(R.string.paid_with_1_s, orderModel?.payment_method))
            }
            // The subtotal sits outside the try below. Everything from shipping to store credit is
            // inside it, so the first parse error skips every row after it.
            findViewById<TextView>(R.id.txtSubtotal).setText(AppController.getInstance().getPriceFormatted(orderModel!!.total.subtotal))
            try {
                // Shipping shows " + price" only when the value parses above zero. "0", "0.000",
                // null or an empty string show the "free" text, but the row stays visible in every
                // case. An unparsable value such as "abc" throws NumberFormatException, which is
                // caught below.
                if ((orderModel!!.total.shipping != null) && (orderModel!!.total.shipping.length != 0)) {
                    if (orderModel!!.total.shipping.toDouble() > 0) {
                        findViewById<TextView>(R.id.txtShippingCharges).setText(" + " + AppController.getInstance().getPriceFormatted(orderModel!!.total.shipping))
                        findViewById<LinearLayout>(R.id.lnrShippingcharges).setVisibility(VISIBLE)

                    } else {
                        findViewById<TextView>(R.id.txtShippingCharges).setText(resources.getString(R.string.free))
                        findViewById<LinearLayout>(R.id.lnrShippingcharges).setVisibility(VISIBLE)
                    }
                } else {
                    findViewById<TextView>(R.id.txtShippingCharges).setText(resources.getString(R.string.free))
                    findViewById<LinearLayout>(R.id.lnrShippingcharges).setVisibility(VISIBLE)
                }

                // codfees is compared as a number, and its text form is checked against "null" and
                // empty. A fee above zero shows the formatted amount; zero or missing sets "free"
                // and hides the row.
                if ((orderModel!!.total.codfees.toString() != "null") && (orderModel!!.total.codfees.toString().length != 0)) {

                    if (orderModel!!.total.codfees > 0) {
                        findViewById<TextView>(R.id.txtCodCharges).setText(AppController.getInstance().getPriceFormatted(orderModel!!.total.codfees.toString()))
                        findViewById<LinearLayout>(R.id.lnrCodcharges).setVisibility(VISIBLE)

                    } else {
                        findViewById<TextView>(R.id.txtCodCharges).setText(resources.getString(R.string.free))
                        findViewById<LinearLayout>(R.id.lnrCodcharges).setVisibility(GONE)
                    }
                } else {
                    findViewById<TextView>(R.id.txtCodCharges).setText(resources.getString(R.string.free))
                    findViewById<LinearLayout>(R.id.lnrCodcharges).setVisibility(GONE)
                }

                // The order date passes through Global's GMT-to-local formatter, with input
                // pattern "yyyy-MM-dd HH:mm:ss" and output pattern "dd MMM yyyy". The fetch path
                // uses the plain formatter with the same patterns.
                findViewById<TextView>(R.id.txtPlacedOn).setText(globalClass!!.getFormattedGMTToLocalDateTime("yyyy-MM-dd HH:mm:ss", "dd MMM yyyy", orderModel!!.order_date))

                // Only a size of exactly 1 uses the singular string. Both 0 and 2 or more use the
                // plural, giving for example "3 " followed by items_in_this_order.
                if (orderModel!!.ordered_items.size == 1) {
                    findViewById<TextView>(R.id.txtItems).setText(orderModel!!.ordered_items.size.toString() + " " + resources.getString(R.string.item_in_this_order))
                } else {
                    findViewById<TextView>(R.id.txtItems).setText(orderModel!!.ordered_items.size.toString() + " " + resources.getString(R.string.items_in_this_order))
                }


                // A missing grand total is shown as the formatted "0.00" instead of blank text.
                if ((orderModel!!.total.grandtotal != null) && (orderModel!!.total.grandtotal.length != 0)) {
                    findViewById<TextView>(R.id.txtGrandTotalBottom).setText(AppController.getInstance().getPriceFormatted(orderModel!!.total.grandtotal))
                } else {
                    findViewById<TextView>(R.id.txtGrandTotalBottom).setText(AppController.getInstance().getPriceFormatted("0.00"))
                }
                // Tax is shown only when it parses above zero. Zero or missing sets "free" and
                // hides the row.
                if ((orderModel!!.total.tax != null) && (orderModel!!.total.tax.length != 0)) {
                    if (orderModel!!.total.tax.toDouble() > 0) {
                        findViewById<TextView>(R.id.txtTax).setText(AppController.getInstance().getPriceFormatted(orderModel!!.total.tax))
                        findViewById<LinearLayout>(R.id.lnrTax).setVisibility(VISIBLE)
                    } else {
                        findViewById<TextView>(R.id.txtTax).setText(resources.getString(R.string.free))
                        findViewById<LinearLayout>(R.id.lnrTax).setVisibility(GONE)
                    }
                } else {
                    findViewById<TextView>(R.id.txtTax).setText(resources.getString(R.string.free))
                    findViewById<LinearLayout>(R.id.lnrTax).setVisibility(GONE)
                }

                // Discount values above zero get a leading minus, for example "-" plus the
                // formatted "2.000". Otherwise the row is hidden and holds the formatted "0.00".
                if ((orderModel!!.total.discount != null) && (orderModel!!.total.discount.length != 0)) {
                    if (orderModel!!.total.discount.toDouble() > 0) {
                        findViewById<TextView>(R.id.txtDiscount).setText("-" + AppController.getInstance().getPriceFormatted(orderModel!!.total.discount))
                        findViewById<LinearLayout>(R.id.lnrDiscount).setVisibility(VISIBLE)

                    } else {
                        findViewById<TextView>(R.id.txtDiscount).setText(AppController.getInstance().getPriceFormatted("0.00"))
                        findViewById<LinearLayout>(R.id.lnrDiscount).setVisibility(GONE)
                    }
                } else {
                    findViewById<TextView>(R.id.txtDiscount).setText(AppController.getInstance().getPriceFormatted("0.00"))
                    findViewById<LinearLayout>(R.id.lnrDiscount).setVisibility(GONE)
                }
                // In this path the store credit comes from the "credit_used" intent extra rather
                // than the model. Any non-empty value is shown with a leading minus and makes the
                // row visible, with no numeric check.
                if (intent.hasExtra("credit_used")) {
                    if ((intent.getStringExtra("credit_used") != null) && (intent.getStringExtra("credit_used")!!.length != 0)) {
                        findViewById<TextView>(R.id.txtStoreCredit).setText("-" + AppController.getInstance().getPriceFormatted(intent.getStringExtra("credit_used")))
                        findViewById<LinearLayout>(R.id.lnrStoreCredit).setVisibility(VISIBLE)
                    } else {
                        findViewById<TextView>(R.id.txtStoreCredit).setText(resources.getString(R.string.free))
                        findViewById<LinearLayout>(R.id.lnrStoreCredit).setVisibility(GONE)
                    }

                } else {
                    findViewById<TextView>(R.id.txtStoreCredit).setText(resources.getString(R.string.free))
                    findViewById<LinearLayout>(R.id.lnrStoreCredit).setVisibility(GONE)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }


            // When is_store_pickup returns 0, the order is delivered: the address and the shipping
            // phone are shown. Any other value hides the address and uses customer_phone both for
            // display and for dialing.
            if (orderModel!!.is_store_pickup() == 0) {
                findViewById<TextView>(R.id.txtAddress).setVisibility(VISIBLE)
                findViewById<TextView>(R.id.txtAddress).setText(globalClass!!.getDeliveryAddress(orderModel!!.shipping_address))
                var phoneNumber: String? = ""
                val mobile_number = orderModel!!.shipping_address.mobile_number
                val phoneCode = orderModel!!.shipping_address.phone_code
                // Display order depends on language. With code "1" and mobile "5550100", English
                // shows "+1 5550100" and Arabic shows "5550100 1+". A missing code shows the bare
                // mobile, and a missing mobile leaves an empty string.
                if (mobile_number != null && mobile_number != "") {
                    if (phoneCode != null && phoneCode != "") {
                        if (!AppController.getInstance().isLangArebic()) {
                            phoneNumber = "+" + phoneCode + " " + mobile_number
                        } else {
                            phoneNumber = mobile_number + " " + phoneCode + "+"
                        }
                    } else {
                        phoneNumber = mobile_number
                    }
                }

                findViewById<TextView>(R.id.txtPhoneNumber).setText(phoneNumber)
                // The dial string always uses the "+code mobile" order, whatever the language.
                // When either part is missing it falls back to the displayed value, which may be
                // the bare mobile or an empty string.
                strPhoneNumer = if (!mobile_number.isNullOrEmpty() && !phoneCode.isNullOrEmpty()) "+" + phoneCode + " " + mobile_number else phoneNumber
            } else {
                findViewById<TextView>(R.id.txtAddress).setVisibility(GONE)
                findViewById<TextView>(R.id.txtPhoneNumber).setText(orderModel!!.customer_phone)
                strPhoneNumer = orderModel!!.customer_phone
            }

            findViewById<TextView>(R.id.txtName).setText(orderModel?.shipping_address?.firstname + " " + orderModel?.shipping_address?.lastname)
            // The email shown comes from the stored "email_id" preference, not from the order.
            findViewById<TextView>(R.id.txtEmail).setText(SharedPreferencesManager.getString(this, "email_id", ""))

            if (orderModel!!.delivery_time != null && !orderModel!!.delivery_time.equals("")) {

            }

            // The item list is a one-column grid. The !! on the font fields requires init to have
            // loaded them from AppController a few steps earlier.
            val manager = GridLayoutManager(this, 1)
            findViewById<RecyclerView>(R.id.rcyOrdered).setItemAnimator(DefaultItemAnimator())
            findViewById<RecyclerView>(R.id.rcyOrdered).setLayoutManager(manager)
            val adapter = ItemsAdapter(this, orderModel!!.ordered_items, typeBold!!, typeSemibold!!, typeNormal!!)
            findViewById<RecyclerView>(R.id.rcyOrdered).setAdapter(adapter)

            val widthPixels = resources.getDisplayMetrics().widthPixels

            // The tracker has three stages: ordered, shipped and delivered/cancelled. Each stage
            // has two connector views coloured brown_button_color when reached or grey_500 when
            // not, plus an enabled icon and a disabled icon shown in turn. Matching is
            // case-sensitive: pending, in progress, processing, picking_packing and holded light
            // the first stage only; complete and shipped light two; delivered lights all three.
            if (orderModel?.order_status.equals("pending", ignoreCase = false)) {
                findViewById<View>(R.id.viewBeginOrdered).setBackgroundColor(ContextCompat.getColor(this, R.color.brown_button_color))
                findViewById<ImageView>(R.id.ivOrderedDisable).setVisibility(View.INVISIBLE)
                findViewById<ImageView>(R.id.ivOrdered).setVisibility(VISIBLE)
                findViewById<View>(R.id.viewBeginEnd).setBackgroundColor(ContextCompat.getColor(this, R.color.brown_button_color))

                findViewById<View>(R.id.viewShippedOrdered).setBackgroundColor(ContextCompat.getColor(this, R.color.grey_500))
                findViewById<ImageView>(R.id.ivShippedDisable).setVisibility(VISIBLE)
                findViewById<ImageView>(R.id.ivShipped).setVisibility(View.INVISIBLE)
                findViewById<View>(R.id.viewShippedEnd).setBackgroundColor(ContextCompat.getColor(this, R.color.grey_500))
                findViewById<View>(R.id.viewDeliveredOrdered).setBackgroundColor(ContextCompat.getColor(this, R.color.grey_500))
                findViewById<ImageView>(R.id.ivDeliveredDisable).setVisibility(VISIBLE)
                findViewById<ImageView>(R.id.ivDelivered).setVisibility(View.INVISIBLE)
                findViewById<View>(R.id.viewDeliveredEnd).setBackgroundColor(ContextCompat.getColor(this, R.color.grey_500))
            } else if (orderModel?.order_status.equals("in progress", ignoreCase = false) || orderModel?.order_status.equals("processing", ignoreCase = false) || orderModel?.order_status.equals("picking_packing", ignoreCase = false)) {

                findViewById<View>(R.id.viewBeginOrdered).setBackgroundColor(ContextCompat.getColor(this, R.color.brown_button_color))
                findViewById<ImageView>(R.id.ivOrderedDisable).setVisibility(View.INVISIBLE)
                findViewById<ImageView>(R.id.ivOrdered).setVisibility(VISIBLE)
                findViewById<View>(R.id.viewBeginEnd).setBackgroundColor(ContextCompat.getColor(this, R.color.brown_button_color))

                findViewById<View>(R.id.viewShippedOrdered).setBackgroundColor(ContextCompat.getColor(this, R.color.grey_500))
                findViewById<ImageView>(R.id.ivShippedDisable).setVisibility(VISIBLE)
                findViewById<ImageView>(R.id.ivShipped).setVisibility(View.INVISIBLE)
                findViewById<View>(R.id.viewShippedEnd).setBackgroundColor(ContextCompat.getColor(this, R.color.grey_500))
                findViewById<View>(R.id.viewDeliveredOrdered).setBackgroundColor(ContextCompat.getColor(this, R.color.grey_500))
                findViewById<ImageView>(R.id.ivDeliveredDisable).setVisibility(VISIBLE)
                findViewById<ImageView>(R.id.ivDelivered).setVisibility(View.INVISIBLE)
                findViewById<View>(R.id.viewDeliveredEnd).setBackgroundColor(ContextCompat.getColor(this, R.color.grey_500))

            } else if (orderModel?.order_status.equals("delivered", ignoreCase = false)) {
                findViewById<View>(R.id.viewBeginOrdered).setBackgroundColor(ContextCompat.getColor(this, R.color.brown_button_color))
                findViewById<ImageView>(R.id.ivOrderedDisable).setVisibility(View.INVISIBLE)
                findViewById<ImageView>(R.id.ivOrdered).setVisibility(VISIBLE)
                findViewById<View>(R.id.viewBeginEnd).setBackgroundColor(ContextCompat.getColor(this, R.color.brown_button_color))

                findViewById<View>(R.id.viewShippedOrdered).setBackgroundColor(ContextCompat.getColor(this, R.color.brown_button_color))
                findViewById<ImageView>(R.id.ivShippedDisable).setVisibility(View.INVISIBLE)
                findViewById<ImageView>(R.id.ivShipped).setVisibility(VISIBLE)
                findViewById<View>(R.id.viewShippedEnd).setBackgroundColor(ContextCompat.getColor(this, R.color.brown_button_color))
                findViewById<View>(R.id.viewDeliveredOrdered).setBackgroundColor(ContextCompat.getColor(this, R.color.brown_button_color))
                findViewById<ImageView>(R.id.ivDeliveredDisable).setVisibility(View.INVISIBLE)
                findViewById<ImageView>(R.id.ivDelivered).setVisibility(VISIBLE)
                findViewById<View>(R.id.viewDeliveredEnd).setBackgroundColor(ContextCompat.getColor(this, R.color.brown_button_color))
            } else if (orderModel?.order_status.equals("complete", ignoreCase = false) || orderModel?.order_status.equals("shipped", ignoreCase = false)) {

                findViewById<View>(R.id.viewBeginOrdered).setBackgroundColor(ContextCompat.getColor(this, R.color.brown_button_color))
                findViewById<ImageView>(R.id.ivOrderedDisable).setVisibility(View.INVISIBLE)
                findViewById<ImageView>(R.id.ivOrdered).setVisibility(VISIBLE)
                findViewById<View>(R.id.viewBeginEnd).setBackgroundColor(ContextCompat.getColor(this, R.color.brown_button_color))

                findViewById<View>(R.id.viewShippedOrdered).setBackgroundColor(ContextCompat.getColor(this, R.color.brown_button_color))
                findViewById<ImageView>(R.id.ivShippedDisable).setVisibility(View.INVISIBLE)
                findViewById<ImageView>(R.id.ivShipped).setVisibility(VISIBLE)
                findViewById<View>(R.id.viewShippedEnd).setBackgroundColor(ContextCompat.getColor(this, R.color.brown_button_color))
                findViewById<View>(R.id.viewDeliveredOrdered).setBackgroundColor(ContextCompat.getColor(this, R.color.grey_500))
                findViewById<ImageView>(R.id.ivDeliveredDisable).setVisibility(VISIBLE)
                findViewById<ImageView>(R.id.ivDelivered).setVisibility(View.INVISIBLE)
                findViewById<View>(R.id.viewDeliveredEnd).setBackgroundColor(ContextCompat.getColor(this, R.color.grey_500))
            } else if (orderModel?.order_status.equals("canceled", ignoreCase = false) || orderModel?.order_status.equals("closed", ignoreCase = false)) {

                findViewById<View>(R.id.viewBeginOrdered).setBackgroundColor(ContextCompat.getColor(this, R.color.grey_500))
                findViewById<ImageView>(R.id.ivOrderedDisable).setVisibility(VISIBLE)
                findViewById<ImageView>(R.id.ivOrdered).setVisibility(View.INVISIBLE)
                findViewById<View>(R.id.viewBeginEnd).setBackgroundColor(ContextCompat.getColor(this, R.color.grey_500))

                findViewById<View>(R.id.viewShippedOrdered).setBackgroundColor(ContextCompat.getColor(this, R.color.grey_500))
                findViewById<ImageView>(R.id.ivShippedDisable).setVisibility(VISIBLE)
                findViewById<ImageView>(R.id.ivShipped).setVisibility(View.INVISIBLE)
                findViewById<View>(R.id.viewShippedEnd).setBackgroundColor(ContextCompat.getColor(this, R.color.grey_500))
                findViewById<View>(R.id.viewDeliveredOrdered).setBackgroundColor(ContextCompat.getColor(this, R.color.brown_button_color))
                findViewById<ImageView>(R.id.ivDeliveredDisable).setVisibility(View.INVISIBLE)
                findViewById<TextView>(R.id.txtDelivered).setText(resources.getString(R.string.cancelled))
                findViewById<TextView>(R.id.txtDeliverTime).setText("")
                findViewById<ImageView>(R.id.ivDelivered).setVisibility(VISIBLE)
                findViewById<View>(R.id.viewDeliveredEnd).setBackgroundColor(ContextCompat.getColor(this, R.color.brown_button_color))

                findViewById<Button>(R.id.btnCancel).setVisibility(View.GONE)
            } else if (orderModel?.order_status.equals("holded", ignoreCase = false)) {
                findViewById<View>(R.id.viewBeginOrdered).setBackgroundColor(ContextCompat.getColor(this, R.color.brown_button_color))
                findViewById<ImageView>(R.id.ivOrderedDisable).setVisibility(View.INVISIBLE)
                findViewById<ImageView>(R.id.ivOrdered).setVisibility(VISIBLE)
                findViewById<View>(R.id.viewBeginEnd).setBackgroundColor(ContextCompat.getColor(this, R.color.brown_button_color))

                findViewById<View>(R.id.viewShippedOrdered).setBackgroundColor(ContextCompat.getColor(this, R.color.grey_500))
                findViewById<ImageView>(R.id.ivShippedDisable).setVisibility(VISIBLE)
                findViewById<ImageView>(R.id.ivShipped).setVisibility(View.INVISIBLE)
                findViewById<View>(R.id.viewShippedEnd).setBackgroundColor(ContextCompat.getColor(this, R.color.grey_500))
                findViewById<View>(R.id.viewDeliveredOrdered).setBackgroundColor(ContextCompat.getColor(this, R.color.grey_500))
                findViewById<ImageView>(R.id.ivDeliveredDisable).setVisibility(VISIBLE)
                findViewById<ImageView>(R.id.ivDelivered).setVisibility(View.INVISIBLE)
                findViewById<View>(R.id.viewDeliveredEnd).setBackgroundColor(ContextCompat.getColor(this, R.color.grey_500))
            } else {
                // Any status not listed above hides the whole tracker. Because matching is
                // case-sensitive, "Pending" ends up here.
                findViewById<ExpandableLayout>(R.id.expandable_layout_status).setVisibility(GONE)
            }
            // The label text comes from Global.getDynamicStringFromApi for the raw status,
            // separately from the stage colouring.
            findViewById<TextView>(R.id.txtStatusLabel).setText(Global.getDynamicStringFromApi(this, orderModel?.order_status))
            findViewById<Button>(R.id.btnCancel).setVisibility(View.GONE)
        } else {
            // This is the fetch path: the screen starts with the order-detail heading and no
            // cancel button, and everything else waits for getOrderDetails.
            findViewById<Button>(R.id.btnCancel).setVisibility(View.GONE)
            findViewById<TextView>(R.id.txtHead).setText(resources.getString(R.string.order_detail))
            // A String extra is Serializable, so this non-null check passes for a string order id,
            // which is then read with getStringExtra. An id stored as another type passes the
            // check but reads back as null.
            if (intent.getSerializableExtra("order_id") != null) {

                strOrderId = intent.getStringExtra("order_id")
                strPaymentType = intent.getStringExtra("payment_type")
                strIsCancelable = intent.getStringExtra("is_cancelable")
                if (strIsCancelable.equals("1", ignoreCase = false)) {
                    findViewById<Button>(R.id.btnCancel).setVisibility(View.GONE)
                } else {
                    findViewById<Button>(R.id.btnCancel).setVisibility(View.GONE)
                }
            }
            findViewById<Button>(R.id.btnContinueOrder).setVisibility(GONE)
            getOrderDetails()
        }

        findViewById<Button>(R.id.btnContinueOrder).setOnClickListener {
            sendToHome()
        }


        // Closing the banner runs slideDown, which also brings the toolbar back and hides
        // btnEnable.
        findViewById<ImageView>(R.id.imgFinish).setOnClickListener {
            findViewById<RelativeLayout>(R.id.relNotification).slideDown()
        }
        // The settings target depends on API level. Above N_MR1 (API 26 and up) it uses the
        // notification settings action with the package extra. API 21 to 25 use the same action
        // with the "app_package" and "app_uid" extras. Older versions open the app details page
        // through a package: URI. The flag set first lets onResume hide the banner when the user
        // returns.
        findViewById<Button>(R.id.btnEnable).setOnClickListener {

            show_notification = true
            val intentSetting = Intent()
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                intentSetting.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intentSetting.putExtra("android.provider.extra.APP_PACKAGE", packageName)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intentSetting.action = "android.settings.APP_NOTIFICATION_SETTINGS";

                //for Android 5-7
                intentSetting.putExtra("app_package", packageName)
                intentSetting.putExtra("app_uid", applicationInfo.uid)

            } else {
                intentSetting.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                intentSetting.addCategory(Intent.CATEGORY_DEFAULT)
                intentSetting.data = Uri.parse("package:" + packageName)
            }
            startActivity(intentSetting)
        }
        // Toggles the help panel. txtClose in setOnclick can hide the panel as well.
        findViewById<ImageView>(R.id.imgHelp).setOnClickListener {
            if (findViewById<SimpleViewAnimator>(R.id.simpleViewCart).getVisibility() == View.VISIBLE) {
                findViewById<SimpleViewAnimator>(R.id.simpleViewCart).setVisibility(GONE)
            } else {
                findViewById<SimpleViewAnimator>(R.id.simpleViewCart).setVisibility(VISIBLE)
            }
        }
    }

    /**
     * Wires the help panel's actions: close, copy the order id, call the order phone, email
     * support, call the store contact, open a chat, and open the FAQ and content pages. The
     * handlers read strOrderId and strPhoneNumer, so their values are those set by init or by a
     * finished getOrderDetails at the moment of the tap.
     */
    private fun setOnclick() {
        findViewById<TextView>(R.id.txtClose).setOnClickListener {
            findViewById<SimpleViewAnimator>(R.id.simpleViewCart).setVisibility(GONE)
        }

        // Copies whatever txtOrderNo currently shows, using an empty clip label. A confirmation is
        // then shown by reusing the custom_alert layout with its title and second button hidden.
        findViewById<TextView>(R.id.txtCopyOrderId).setOnClickListener {
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("", findViewById<TextView>(R.id.txtOrderNo).getText())
            clipboard.setPrimaryClip(clip)
            try {
                val view: View = LayoutInflater.from(this).inflate(R.layout.custom_alert, null)
                val alertDialog = androidx.appcompat.app.AlertDialog.Builder(this)
                val alertDialogIOS = alertDialog
                        .setView(view).show()
                // Non-cancelable, so back and outside taps do not close it; only the OK button's
                // dismiss does.
                alertDialogIOS!!.setCancelable(false)
                alertDialogIOS.findViewById<TextView>(R.id.txtAlert)!!.visibility = View.GONE
                alertDialogIOS.findViewById<TextView>(R.id.txtAlertMsg)!!.text = resources.getString(R.string.text_copied)
                alertDialogIOS.findViewById<Button>(R.id.btnViewCart)!!.visibility = View.GONE
                alertDialogIOS.findViewById<Button>(R.id.btnContinue)!!.text = resources.getString(R.string.ok)
                alertDialogIOS.findViewById<TextView>(R.id.txtAlertMsg)!!.setTypeface(AppController.getInstance().getNormalFont())
                alertDialogIOS.findViewById<Button>(R.id.btnContinue)!!.setTypeface(AppController.getInstance().getBoldFont())
                alertDialogIOS.findViewById<Button>(R.id.btnContinue)!!.setOnClickListener {
                    alertDialogIOS.dismiss()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        // The confirmation message uses the displayed phone text, while the dial intent uses
        // strPhoneNumer. In Arabic the two can show the parts in different orders.
        findViewById<TextView>(R.id.txtPhoneNumber).setOnClickListener {
            val alertDialogBuilder = androidx.appcompat.app.AlertDialog.Builder(this@OrderDetailActivity)
            alertDialogBuilder.setMessage(resources.getString(R.string.call) + " " + findViewById<TextView>(R.id.txtPhoneNumber).text)
                    .setCancelable(false)
                    .setPositiveButton(
                            resources.getString(R.string.yes_a)
                    ) { dialog, id ->
                        val call = Uri.parse("tel:$strPhoneNumer")
                        val intent = Intent(Intent.ACTION_DIAL, call)
                        // ACTION_DIAL needs no CALL_PHONE, so the dialer opens with or without it.
                        if (ContextCompat.checkSelfPermission(this,
                                        Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            startActivity(intent)
                        } else {
                            dialog.dismiss()
                            startActivity(intent)
                        }
                        dialog.dismiss()
                    }
                    .setNegativeButton(
                            resources.getString(R.string.no_a)
                    ) { dialog, id -> dialog.dismiss() }
            // The dialog is shown first so that its message view and buttons exist before they get
            // their fonts.
            val alert = alertDialogBuilder.create()
            alert.show()
            val tv = alert.findViewById<TextView>(android.R.id.message)!!
            val buttonYes = alert.getButton(DialogInterface.BUTTON_POSITIVE)
            buttonYes.setTypeface(AppController.getInstance().getBoldFont())
            val buttonNo = alert.getButton(DialogInterface.BUTTON_NEGATIVE)
            buttonNo.setTypeface(AppController.getInstance().getBoldFont())
            tv.setTypeface(AppController.getInstance().getNormalFont())
        }
        // The support address is the "support_email" preference when it is non-empty, otherwise
        // the riva_mail string resource. The body carries the order id plus the OS release, device
        // model, a stored country value and the store code.
        findViewById<RelativeLayout>(R.id.relEmail).setOnClickListener {

            var emailsupport = getString(R.string.riva_mail)
            if (!SharedPreferencesManager.getString(this, "support_email", "").isNullOrEmpty()) {
                emailsupport = SharedPreferencesManager.getString(this, "support_email", "")!!
            }
            val context: Context = this@OrderDetailActivity
            var shareMessage = "Hello Acme! I have some\nquestions about my order.\nOrder ID: " + strOrderId

            shareMessage = shareMessage + "\n\n\n\n\nApp version: 5.5(1471)\nAndroid version: " + Build.VERSION.RELEASE +
                    "\nDevice: " + Build.MODEL +
                    "\nCountry: " + SharedPreferencesManager.getString(context, "KUWAIT", "") +
                    "\nStore: " + AppController.getInstance().storeCode +
                    "\n\n\n\nSent from Android"

            // The ACTION_SENDTO intent with a bare mailto: URI serves as the selector, so the
            // chooser lists only email handlers. The ACTION_SEND intent still carries the
            // recipient, subject and body extras.
            val emailIntent1 = Intent(Intent.ACTION_SENDTO)
            emailIntent1.data = Uri.parse("mailto:")
            val emailIntent = Intent(android.content.Intent.ACTION_SEND)
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, arrayOf(emailsupport))
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Acme Mobile App Support")
            emailIntent.putExtra(Intent.EXTRA_TEXT, shareMessage)
            emailIntent.selector = emailIntent1
            startActivity(Intent.createChooser(emailIntent, "Send email..."))
        }
        // The number is the "contact_phone" preference. Its default resource depends on whether
        // storeCodeEng equals "ksa_en" exactly.
        findViewById<RelativeLayout>(R.id.relContact).setOnClickListener {
            val context: Context = this@OrderDetailActivity
            val contentphone =
                    if (AppController.getInstance().storeCodeEng.equals("ksa_en", ignoreCase = false)) {
                        SharedPreferencesManager.getString(context, "contact_phone", resources.getString(R.string.contact_saudi_store))
                    } else {
                        SharedPreferencesManager.getString(context, "contact_phone", resources.getString(R.string.contact_other_store))
                    }
            val alertDialogBuilder = androidx.appcompat.app.AlertDialog.Builder(context)
            alertDialogBuilder.setMessage(resources.getString(R.string.call) + " " + contentphone)
                    .setCancelable(false)
                    .setPositiveButton(
                            resources.getString(R.string.yes_a)
                    ) { dialog, id ->
                        val call = Uri.parse("tel:$contentphone")
                        val intent = Intent(Intent.ACTION_DIAL, call)
                        // This uses the same rule as the order phone dialog: the dialer opens with
                        // or without CALL_PHONE.
                        if (ContextCompat.checkSelfPermission(context,
                                        Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            startActivity(intent)
                        } else {
                            dialog.dismiss()
                            startActivity(intent)
                        }
                        dialog.dismiss()
                    }
                    .setNegativeButton(
                            resources.getString(R.string.no_a)
                    ) { dialog, id -> dialog.dismiss() }
            val alert = alertDialogBuilder.create()
            alert.show()
            val tv = alert.findViewById<TextView>(android.R.id.message)!!
            val buttonYes = alert.getButton(DialogInterface.BUTTON_POSITIVE)
            buttonYes.setTypeface(AppController.getInstance().getBoldFont())
            val buttonNo = alert.getButton(DialogInterface.BUTTON_NEGATIVE)
            buttonNo.setTypeface(AppController.getInstance().getBoldFont())
            tv.setTypeface(AppController.getInstance().getNormalFont())
        }
        // Opens a chat URL built from the "support_phone" preference and the order message,
        // restricted by setPackage to a single app. When that app is absent, startActivity throws
        // ActivityNotFoundException and the store listing URL is opened instead.
        findViewById<RelativeLayout>(R.id.relWhatsapp).setOnClickListener {
            supportFragmentManager.findFragmentById(R.id.activity_main_nav_host_fragment)
            try {
                if (false) throw PackageManager.NameNotFoundException()
                var whatappmessage = "Hello Acme! I have some\nquestions about my order.\nOrder ID: " + strOrderId

                val toNumber = SharedPreferencesManager.getString(this, "support_phone", "")
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("http://api.whatsapp.com/send?phone=$toNumber&text=$whatappmessage")

                intent.setPackage("com.whatsapp")
                startActivity(intent)
            } catch (e: PackageManager.NameNotFoundException) {
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp")))
                } catch (anfe: ActivityNotFoundException) {

                }
            } catch (anfe: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp")))
            }
        }
        findViewById<RelativeLayout>(R.id.relFaq).setOnClickListener {
            startActivity(Intent(this@OrderDetailActivity, FAQActivity::class.java))
        }

        // The content screen picks its page from the "cms" extra. This tile sends "4" and the
        // shipping help tile sends "5".
        findViewById<RelativeLayout>(R.id.relReturnExchange).setOnClickListener {
            val intentCMS = Intent(this@OrderDetailActivity, CMSActivity::class.java)
            intentCMS.putExtra("cms", "4")
            startActivity(intentCMS)
        }
        findViewById<RelativeLayout>(R.id.relShippingHelp).setOnClickListener {
            val intentCMS = Intent(this@OrderDetailActivity, CMSActivity::class.java)
            intentCMS.putExtra("cms", "5")
            startActivity(intentCMS)
        }
    }

    /**
     * Declared inside the activity so it can reach mToolbar. It hides the toolbar, makes the view
     * visible and slides it from one view height below up to its place. fillAfter keeps the final
     * frame. A view not yet laid out has height 0, so it appears without movement.
     */
    fun View.slideUp(duration: Int = 600) {
        mToolbar!!.setVisibility(GONE)
        visibility = VISIBLE

        val animate = TranslateAnimation(0f, 0f, height.toFloat(), 0f)
        animate.duration = duration.toLong()
        animate.fillAfter = true
        startAnimation(animate)
    }

    /**
     * Reverses slideUp: it restores the toolbar, sets the view GONE, hides btnEnable and starts a
     * translation of one view height downward.
     */
    fun View.slideDown(duration: Int = 800) {
        mToolbar!!.setVisibility(VISIBLE)
        visibility = GONE
        this@OrderDetailActivity.findViewById<Button>(R.id.btnEnable).setVisibility(GONE)
        val animate = TranslateAnimation(0f, 0f, 0f, height.toFloat())
        animate.duration = duration.toLong()
        animate.fillAfter = true
        startAnimation(animate)
    }

    /**
     * Relies on init having set the typeface fields; txtCopyOrderId reads getSemiBold again
     * through a safe call on myApp.
     */
    private fun setTypeface() {
        findViewById<TextView>(R.id.txtHead).setTypeface(typeBold)
        findViewById<Button>(R.id.btnContinueOrder).setTypeface(typeButton)
        findViewById<TextView>(R.id.txtCopyOrderId).setTypeface(myApp?.getSemiBold())
        findViewById<TextView>(R.id.txtOrderNote).setTypeface(typeBold)
        findViewById<TextView>(R.id.txtOrderNo).setTypeface(typeNormal)
        findViewById<TextView>(R.id.txtAddress).setTypeface(typeNormal)
        findViewById<TextView>(R.id.txtPhoneNumber).setTypeface(typeSemibold)
        findViewById<TextView>(R.id.txtShipped).setTypeface(typeBold)
        findViewById<TextView>(R.id.txtDelivered).setTypeface(typeBold)
        findViewById<TextView>(R.id.txtItems).setTypeface(typeBold)
        findViewById<TextView>(R.id.txtCancelOrder).setTypeface(typeBold)
        findViewById<TextView>(R.id.txtPaymentDetails).setTypeface(typeBold)
        findViewById<TextView>(R.id.txtContinue).setTypeface(typeSemibold)
        findViewById<TextView>(R.id.txtPaymentMethod).setTypeface(typeBold)
        findViewById<TextView>(R.id.txtPaymentMethodNote).setTypeface(typeNormal)
        findViewById<TextView>(R.id.txtShippingMethod).setTypeface(typeBold)
        findViewById<TextView>(R.id.txtShippingMethodNote).setTypeface(typeNormal)
        findViewById<TextView>(R.id.txtSubtotalNote).setTypeface(typeNormal)
        findViewById<TextView>(R.id.txtCodChargesNote).setTypeface(typeNormal)
        findViewById<TextView>(R.id.txtDiscountNote).setTypeface(typeNormal)
        findViewById<TextView>(R.id.txtStoreCreditNote).setTypeface(typeNormal)
        findViewById<TextView>(R.id.txtDiscount).setTypeface(typeBold)
        findViewById<TextView>(R.id.txtStoreCredit).setTypeface(typeBold)
        findViewById<TextView>(R.id.txtCodCharges).setTypeface(typeBold)
        findViewById<TextView>(R.id.txtSubtotal).setTypeface(typeBold)
        findViewById<TextView>(R.id.txtShippingChargesNote).setTypeface(typeNormal)
        findViewById<TextView>(R.id.txtShippingCharges).setTypeface(typeBold)
        findViewById<TextView>(R.id.txtPlacedOnNote).setTypeface(typeNormal)
        findViewById<TextView>(R.id.txtPlacedOn).setTypeface(typeBold)
        findViewById<TextView>(R.id.txtError).setTypeface(typeBold)
        findViewById<TextView>(R.id.txtGrandTotalNoteBottom).setTypeface(typeBold)
        findViewById<TextView>(R.id.txtGrandTotalBottom).setTypeface(typeBold)

        findViewById<TextView>(R.id.txtResult).setTypeface(typeBold)
        findViewById<TextView>(R.id.txtResultNote).setTypeface(typeNormal)
        findViewById<TextView>(R.id.txtMsg).setTypeface(typeBold)
        findViewById<TextView>(R.id.txtTransId).setTypeface(typeBold)
        findViewById<TextView>(R.id.txtTrackId).setTypeface(typeBold)
        findViewById<TextView>(R.id.txtRefId).setTypeface(typeBold)
        findViewById<TextView>(R.id.txtTransNote).setTypeface(typeNormal)
        findViewById<TextView>(R.id.txtTrackNote).setTypeface(typeNormal)
        findViewById<TextView>(R.id.txtRefNote).setTypeface(typeNormal)
        findViewById<TextView>(R.id.txtAuthNote).setTypeface(typeNormal)
        findViewById<TextView>(R.id.txtTaxNote).setTypeface(typeNormal)
        findViewById<TextView>(R.id.txtTax).setTypeface(typeBold)
        findViewById<TextView>(R.id.txtPaymentId).setTypeface(typeBold)
        findViewById<TextView>(R.id.txtPaymentNote).setTypeface(typeNormal)
        findViewById<Button>(R.id.btnCancel).setTypeface(typeButton)
        findViewById<TextView>(R.id.txtEnable).setTypeface(typeSemibold)
        findViewById<TextView>(R.id.txtStatus).setTypeface(typeNormal)
        findViewById<TextView>(R.id.txtStock).setTypeface(typeNormal)
        findViewById<TextView>(R.id.txtEvents).setTypeface(typeNormal)
        findViewById<Button>(R.id.btnEnable).setTypeface(typeButton)
    }

    /**
     * Fetches the order from DOMAIN plus "v2/customer/orderdetails/{userId}/{orderId}/{storeCode}"
     * followed by Global's token constant. The response is a list and only its first element is
     * used. A status string of "200" fills the same rows as the model path, logs two analytics
     * events and colours the tracker; any other status swaps the main holder for the empty view.
     * subscribeOn places the request on the io scheduler wherever it appears in the chain, and
     * observeOn delivers results on the main thread.
     */
    private fun getOrderDetails() {
        if (!isFromRefresh!!) {
            loadingView = LoadingView.Builder(this, false)
                    .setProgressColorResource(R.color.black)
                    .setBackgroundColorRes(R.color.bg_color)
                    .setProgressStyle(LoadingView.ProgressStyle.CYCLIC)
                    .setCustomMargins(0, 0, 0, 0)
                    .attachTo(this)
            loadingView!!.show()
        }


        val requestInterface = RequestInterface.create()
        mCompositeDisposable?.add(requestInterface.getOrderDetails(globalClass!!.DOMAIN + "v2/customer/orderdetails/" + strUserId + "/" + strOrderId + "/" + AppController.getInstance().getStoreCode() + Global.MAGENTO_TOKEN)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ orderDetail: List<OrderResponseModel> ->
                    if (orderDetail[0].status.toString().equals("200")) {
                        findViewById<RelativeLayout>(R.id.relMainHolder).setVisibility(VISIBLE)
                        findViewById<LinearLayout>(R.id.lnrNoItems).setVisibility(GONE)
                        findViewById<TextView>(R.id.txtOrderNo).setText(orderDetail[0].order_id)
                        findViewById<TextView>(R.id.txtPaymentMethod).setText(orderDetail[0].payment_method)
                        findViewById<TextView>(R.id.txtShippingMethod).setText(orderDetail[0].shipping_method)
                        findViewById<TextView>(R.id.txtSubtotal).setText(AppController.getInstance().getPriceFormatted(orderDetail[0].total.subtotal))
                        findViewById<TextView>(R.id.txtGrandTotalBottom).setText(AppController.getInstance().getPriceFormatted(orderDetail[0].total.grandtotal))
                        // Unlike the model path, the date goes through the plain formatter without
                        // the GMT-to-local conversion.
                        findViewById<TextView>(R.id.txtPlacedOn).setText(globalClass!!.getFormattedDateTime("yyyy-MM-dd HH:mm:ss", "dd MMM yyyy", orderDetail[0].order_date))
                        if (orderDetail[0].is_store_pickup() == 0) {
                            findViewById<TextView>(R.id.txtAddress).setVisibility(VISIBLE)
                            findViewById<TextView>(R.id.txtAddress).setText(globalClass!!.getDeliveryAddress(orderDetail[0].shipping_address))

                            var phoneNumber: String? = ""
                            val mobile_number = orderDetail[0].shipping_address.mobile_number
                            val phoneCode = orderDetail[0].shipping_address.phone_code
                            if (mobile_number != null && mobile_number != "") {
                                if (phoneCode != null && phoneCode != "") {
                                    if (!AppController.getInstance().isLangArebic()) {
                                        phoneNumber = "+" + phoneCode + " " + mobile_number
                                    } else {
                                        phoneNumber = mobile_number + " " + phoneCode + "+"
                                    }
                                } else {
                                    phoneNumber = mobile_number
                                }
                            }

                            findViewById<TextView>(R.id.txtPhoneNumber).setText(phoneNumber)
                            // Same phone rule as the model path: the display order follows the
                            // language, and the dial string is "+code mobile" when both parts
                            // exist.
                            strPhoneNumer = if (!mobile_number.isNullOrEmpty() && !phoneCode.isNullOrEmpty()) "+" + phoneCode + " " + mobile_number else phoneNumber
                        } else {
                            findViewById<TextView>(R.id.txtAddress).setVisibility(GONE)
                            findViewById<TextView>(R.id.txtPhoneNumber).setText(orderDetail[0].customer_phone)
                            strPhoneNumer = orderDetail[0].customer_phone
                        }

                        findViewById<TextView>(R.id.txtName).setText(orderDetail[0].shipping_address.firstname + " " + orderDetail[0].shipping_address.lastname)
                        if (orderDetail[0].delivery_time != null && !orderDetail[0].delivery_time.equals("")) {
                        }

                        if (orderDetail[0].ordered_items.size == 1) {
                            findViewById<TextView>(R.id.txtItems).setText(orderDetail[0].ordered_items.size.toString() + " " + resources.getString(R.string.item_in_this_order))
                        } else {
                            findViewById<TextView>(R.id.txtItems).setText(orderDetail[0].ordered_items.size.toString() + " " + resources.getString(R.string.items_in_this_order))
                        }

                        try {

                            // Shipping is tested through its text form against "null" and empty
                            // before parsing. The row stays visible for both the paid and the
                            // "free" outcome.
                            if ((orderDetail[0].total.shipping.toString() != "null") && (orderDetail[0].total.shipping.toString().length != 0)) {
                                if (orderDetail[0].total.shipping.toDouble() > 0) {
                                    findViewById<TextView>(R.id.txtShippingCharges).setText(" + " + AppController.getInstance().getPriceFormatted(orderDetail[0].total.shipping))
                                    findViewById<LinearLayout>(R.id.lnrShippingcharges).setVisibility(VISIBLE)

                                } else {
                                    findViewById<TextView>(R.id.txtShippingCharges).setText(resources.getString(R.string.free))
                                    findViewById<LinearLayout>(R.id.lnrShippingcharges).setVisibility(VISIBLE)

                                }
                            } else {
                                findViewById<TextView>(R.id.txtShippingCharges).setText(resources.getString(R.string.free))
                                findViewById<LinearLayout>(R.id.lnrShippingcharges).setVisibility(VISIBLE)
                            }

                            // A COD fee above zero is shown; otherwise the row is hidden and its
                            // text left unchanged.
                            if ((orderDetail[0].total.codfees.toString() != "null") && (orderDetail[0].total.codfees.toString().length != 0)) {

                                if (orderDetail[0].total.codfees > 0) {
                                    findViewById<TextView>(R.id.txtCodCharges).setText(AppController.getInstance().getPriceFormatted(orderDetail[0].total.codfees.toString()))
                                    findViewById<LinearLayout>(R.id.lnrCodcharges).setVisibility(VISIBLE)

                                } else {
                                    findViewById<LinearLayout>(R.id.lnrCodcharges).setVisibility(GONE)
                                }
                            } else {

                                findViewById<LinearLayout>(R.id.lnrCodcharges).setVisibility(GONE)
                            }
                            if ((orderDetail[0].total.discount != null) && (orderDetail[0].total.discount.length != 0)) {
                                if (orderDetail[0].total.discount.toDouble() > 0) {
                                    findViewById<TextView>(R.id.txtDiscount).setText("-" + AppController.getInstance().getPriceFormatted(orderDetail[0].total.discount.toString()))
                                    findViewById<LinearLayout>(R.id.lnrDiscount).setVisibility(VISIBLE)

                                } else {
                                    findViewById<TextView>(R.id.txtDiscount).setText(AppController.getInstance().getPriceFormatted("0.00"))
                                    findViewById<LinearLayout>(R.id.lnrDiscount).setVisibility(GONE)
                                }
                            } else {
                                findViewById<TextView>(R.id.txtDiscount).setText(AppController.getInstance().getPriceFormatted("0.00"))
                                findViewById<LinearLayout>(R.id.lnrDiscount).setVisibility(GONE)
                            }
                            // Here store credit comes from the response, not from an intent extra.
                            // It is shown with a minus only when it parses above zero; otherwise
                            // it is hidden with the formatted "0.00".
                            if ((orderDetail[0].total.store_credit != null) && (orderDetail[0].total.store_credit.length != 0)) {
                                if (orderDetail[0].total.store_credit.toDouble() > 0) {
                                    findViewById<TextView>(R.id.txtStoreCredit).setText("-" + AppController.getInstance().getPriceFormatted(orderDetail[0].total.store_credit))
                                    findViewById<LinearLayout>(R.id.lnrStoreCredit).setVisibility(VISIBLE)

                                } else {
                                    findViewById<TextView>(R.id.txtStoreCredit).setText(AppController.getInstance().getPriceFormatted("0.00"))
                                    findViewById<LinearLayout>(R.id.lnrStoreCredit).setVisibility(GONE)
                                }
                            } else {
                                findViewById<TextView>(R.id.txtStoreCredit).setText(AppController.getInstance().getPriceFormatted("0.00"))
                                findViewById<LinearLayout>(R.id.lnrStoreCredit).setVisibility(GONE)
                            }

                            if ((orderDetail[0].total.tax != null) && (orderDetail[0].total.tax.toString().length != 0)) {
                                if (orderDetail[0].total.tax.toDouble() > 0) {
                                    findViewById<TextView>(R.id.txtTax).setText(AppController.getInstance().getPriceFormatted(orderDetail[0].total.tax.toString()))
                                    findViewById<LinearLayout>(R.id.lnrTax).setVisibility(VISIBLE)
                                } else {
                                    findViewById<TextView>(R.id.txtTax).setText(AppController.getInstance().getPriceFormatted("0.00"))
                                    findViewById<LinearLayout>(R.id.lnrTax).setVisibility(GONE)
                                }
                            } else {
                                findViewById<TextView>(R.id.txtTax).setText(AppController.getInstance().getPriceFormatted("0.00"))
                                findViewById<LinearLayout>(R.id.lnrTax).setVisibility(GONE)
                            }

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        if (orderDetail[0].tracking_name != null && orderDetail[0].tracking_number != null) {
                            if (orderDetail[0].tracking_name.length != 0 && orderDetail[0].tracking_number.length != 0) {
                            }
                        }
                        if (orderDetail[0].tracking_url != null && orderDetail[0].tracking_url.length != 0 && !orderDetail[0].tracking_url.equals("")) {

                        }
                        // The item list uses the same one-column setup as the model path, with the
                        // response's ordered_items.
                        val manager = GridLayoutManager(this, 1)
                        findViewById<RecyclerView>(R.id.rcyOrdered).setItemAnimator(DefaultItemAnimator())
                        findViewById<RecyclerView>(R.id.rcyOrdered).setLayoutManager(manager)
                        val adapter = ItemsAdapter(this, orderDetail[0].ordered_items, typeBold!!, typeSemibold!!, typeNormal!!)
                        findViewById<RecyclerView>(R.id.rcyOrdered).setAdapter(adapter)
                        val widthPixels = resources.getDisplayMetrics().widthPixels

                        // The currency for the analytics event is the stored preference, with
                        // "KWD" as the default.
                        val currencyPreference = SharedPreferencesManager.getString(this, "currency", "KWD")
                        // Global's event helper receives the three-letter ISO code, user id, item
                        // count, order id and grand total, under the event name "viewedContent".
                        globalClass!!.Add_Fb_Event(
                                this@OrderDetailActivity,
                                AppController.getInstance().getISOCode3(),
                                strUserId,
                                orderDetail[0].ordered_items.size.toString(),
                                orderDetail[0].order_id,
                                orderDetail[0].total.grandtotal, "viewedContent")

                        // A Firebase VIEW_ITEM event is logged with the currency, order id as
                        // transaction_id, a fixed content type, the stored email and the grand
                        // total as price.
                        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
                        val bundle = Bundle()
                        bundle.putString("currency", currencyPreference)
                        bundle.putString("transaction_id", orderDetail[0].order_id)
                        bundle.putString("content_type", "Order Details")
                        bundle.putString("Email", SharedPreferencesManager.getString(this, "email_id", ""))
                        bundle.putString("price", orderDetail[0].total.grandtotal)
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle)

                        // The stage colouring follows the same scheme as init, with case-sensitive
                        // comparisons on the response status.
                        if (orderDetail[0].order_status == "pending") {
                            findViewById<View>(R.id.viewBeginOrdered).setBackgroundColor(ContextCompat.getColor(this, R.color.brown_button_color))
                            findViewById<ImageView>(R.id.ivOrderedDisable).setVisibility(View.INVISIBLE)
                            findViewById<ImageView>(R.id.ivOrdered).setVisibility(VISIBLE)
                            findViewById<View>(R.id.viewBeginEnd).setBackgroundColor(ContextCompat.getColor(this, R.color.brown_button_color))

                            findViewById<View>(R.id.viewShippedOrdered).setBackgroundColor(ContextCompat.getColor(this, R.color.grey_500))
                            findViewById<ImageView>(R.id.ivShippedDisable).setVisibility(VISIBLE)
                            findViewById<ImageView>(R.id.ivShipped).setVisibility(View.INVISIBLE)
                            findViewById<View>(R.id.viewShippedEnd).setBackgroundColor(ContextCompat.getColor(this, R.color.grey_500))
                            findViewById<View>(R.id.viewDeliveredOrdered).setBackgroundColor(ContextCompat.getColor(this, R.color.grey_500))
                            findViewById<ImageView>(R.id.ivDeliveredDisable).setVisibility(VISIBLE)
                            findViewById<ImageView>(R.id.ivDelivered).setVisibility(View.INVISIBLE)
                            findViewById<View>(R.id.viewDeliveredEnd).setBackgroundColor(ContextCompat.getColor(this, R.color.grey_500))
                        } else if (orderDetail[0].order_status.equals("in progress") || orderDetail[0].order_status.equals("processing") || orderDetail[0].order_status.equals("picking_packing")) {
                            findViewById<View>(R.id.viewBeginOrdered).setBackgroundColor(ContextCompat.getColor(this, R.color.brown_button_color))
                            findViewById<ImageView>(R.id.ivOrderedDisable).setVisibility(View.INVISIBLE)
                            findViewById<ImageView>(R.id.ivOrdered).setVisibility(VISIBLE)
                            findViewById<View>(R.id.viewBeginEnd).setBackgroundColor(ContextCompat.getColor(this, R.color.brown_button_color))
                            findViewById<View>(R.id.viewShippedOrdered).setBackgroundColor(ContextCompat.getColor(this, R.color.grey_500))
                            findViewById<ImageView>(R.id.ivShippedDisable).setVisibility(VISIBLE)
                            findViewById<ImageView>(R.id.ivShipped).setVisibility(View.INVISIBLE)
                            findViewById<View>(R.id.viewShippedEnd).setBackgroundColor(ContextCompat.getColor(this, R.color.grey_500))
                            findViewById<View>(R.id.viewDeliveredOrdered).setBackgroundColor(ContextCompat.getColor(this, R.color.grey_500))
                            findViewById<ImageView>(R.id.ivDeliveredDisable).setVisibility(VISIBLE)
                            findViewById<ImageView>(R.id.ivDelivered).setVisibility(View.INVISIBLE)
                            findViewById<View>(R.id.viewDeliveredEnd).setBackgroundColor(ContextCompat.getColor(this, R.color.grey_500))
                        } else if (orderDetail[0].order_status.equals("delivered")) {
                            findViewById<View>(R.id.viewBeginOrdered).setBackgroundColor(ContextCompat.getColor(this, R.color.brown_button_color))
                            findViewById<ImageView>(R.id.ivOrderedDisable).setVisibility(View.INVISIBLE)
                            findViewById<ImageView>(R.id.ivOrdered).setVisibility(VISIBLE)
                            findViewById<View>(R.id.viewBeginEnd).setBackgroundColor(ContextCompat.getColor(this, R.color.brown_button_color))
                            findViewById<View>(R.id.viewShippedOrdered).setBackgroundColor(ContextCompat.getColor(this, R.color.brown_button_color))
                            findViewById<ImageView>(R.id.ivShippedDisable).setVisibility(View.INVISIBLE)
                            findViewById<ImageView>(R.id.ivShipped).setVisibility(VISIBLE)
                            findViewById<View>(R.id.viewShippedEnd).setBackgroundColor(ContextCompat.getColor(this, R.color.brown_button_color))
                            findViewById<View>(R.id.viewDeliveredOrdered).setBackgroundColor(ContextCompat.getColor(this, R.color.brown_button_color))
                            findViewById<ImageView>(R.id.ivDeliveredDisable).setVisibility(View.INVISIBLE)
                            findViewById<ImageView>(R.id.ivDelivered).setVisibility(VISIBLE)
                            findViewById<View>(R.id.viewDeliveredEnd).setBackgroundColor(ContextCompat.getColor(this, R.color.brown_button_color))

                        } else if (orderDetail[0].order_status.equals("complete") || orderDetail[0].order_status.equals("shipped")) {

                            findViewById<View>(R.id.viewBeginOrdered).setBackgroundColor(ContextCompat.getColor(this, R.color.brown_button_color))
                            findViewById<ImageView>(R.id.ivOrderedDisable).setVisibility(View.INVISIBLE)
                            findViewById<ImageView>(R.id.ivOrdered).setVisibility(VISIBLE)
                            findViewById<View>(R.id.viewBeginEnd).setBackgroundColor(ContextCompat.getColor(this, R.color.brown_button_color))

                            findViewById<View>(R.id.viewShippedOrdered).setBackgroundColor(ContextCompat.getColor(this, R.color.brown_button_color))
                            findViewById<ImageView>(R.id.ivShippedDisable).setVisibility(View.INVISIBLE)
                            findViewById<ImageView>(R.id.ivShipped).setVisibility(VISIBLE)
                            findViewById<View>(R.id.viewShippedEnd).setBackgroundColor(ContextCompat.getColor(this, R.color.brown_button_color))
                            findViewById<View>(R.id.viewDeliveredOrdered).setBackgroundColor(ContextCompat.getColor(this, R.color.grey_500))
                            findViewById<ImageView>(R.id.ivDeliveredDisable).setVisibility(VISIBLE)
                            findViewById<ImageView>(R.id.ivDelivered).setVisibility(View.INVISIBLE)
                            findViewById<View>(R.id.viewDeliveredEnd).setBackgroundColor(ContextCompat.getColor(this, R.color.grey_500))
                        } else if (orderDetail[0].order_status.equals("canceled")) {
                            findViewById<View>(R.id.viewBeginOrdered).setBackgroundColor(ContextCompat.getColor(this, R.color.grey_500))
                            findViewById<ImageView>(R.id.ivOrderedDisable).setVisibility(VISIBLE)
                            findViewById<ImageView>(R.id.ivOrdered).setVisibility(View.INVISIBLE)
                            findViewById<View>(R.id.viewBeginEnd).setBackgroundColor(ContextCompat.getColor(this, R.color.grey_500))

                            findViewById<View>(R.id.viewShippedOrdered).setBackgroundColor(ContextCompat.getColor(this, R.color.grey_500))
                            findViewById<ImageView>(R.id.ivShippedDisable).setVisibility(VISIBLE)
                            findViewById<ImageView>(R.id.ivShipped).setVisibility(View.INVISIBLE)
                            findViewById<View>(R.id.viewShippedEnd).setBackgroundColor(ContextCompat.getColor(this, R.color.grey_500))
                            findViewById<View>(R.id.viewDeliveredOrdered).setBackgroundColor(ContextCompat.getColor(this, R.color.brown_button_color))
                            findViewById<ImageView>(R.id.ivDeliveredDisable).setVisibility(View.INVISIBLE)
                            findViewById<TextView>(R.id.txtDelivered).setText(resources.getString(R.string.cancelled))
                            findViewById<TextView>(R.id.txtDeliverTime).setText("")
                            findViewById<ImageView>(R.id.ivDelivered).setVisibility(VISIBLE)
                            findViewById<View>(R.id.viewDeliveredEnd).setBackgroundColor(ContextCompat.getColor(this, R.color.brown_button_color))

                            findViewById<Button>(R.id.btnCancel).setVisibility(View.GONE)
                        } else if (orderDetail[0].order_status.equals("holded")) {

                            findViewById<View>(R.id.viewBeginOrdered).setBackgroundColor(ContextCompat.getColor(this, R.color.brown_button_color))
                            findViewById<ImageView>(R.id.ivOrderedDisable).setVisibility(View.INVISIBLE)
                            findViewById<ImageView>(R.id.ivOrdered).setVisibility(VISIBLE)
                            findViewById<View>(R.id.viewBeginEnd).setBackgroundColor(ContextCompat.getColor(this, R.color.brown_button_color))

                            findViewById<View>(R.id.viewShippedOrdered).setBackgroundColor(ContextCompat.getColor(this, R.color.grey_500))
                            findViewById<ImageView>(R.id.ivShippedDisable).setVisibility(VISIBLE)
                            findViewById<ImageView>(R.id.ivShipped).setVisibility(View.INVISIBLE)
                            findViewById<View>(R.id.viewShippedEnd).setBackgroundColor(ContextCompat.getColor(this, R.color.grey_500))
                            findViewById<View>(R.id.viewDeliveredOrdered).setBackgroundColor(ContextCompat.getColor(this, R.color.grey_500))
                            findViewById<ImageView>(R.id.ivDeliveredDisable).setVisibility(VISIBLE)
                            findViewById<ImageView>(R.id.ivDelivered).setVisibility(View.INVISIBLE)
                            findViewById<View>(R.id.viewDeliveredEnd).setBackgroundColor(ContextCompat.getColor(this, R.color.grey_500))

                        } else {
                            findViewById<ExpandableLayout>(R.id.expandable_layout_status).setVisibility(GONE)
                        }
                        findViewById<Button>(R.id.btnCancel).setVisibility(View.GONE)
                        loadingView!!.hide()
                    } else {
                        // A non-200 status hides the order content and shows the empty-state
                        // layout.
                        findViewById<RelativeLayout>(R.id.relMainHolder).setVisibility(GONE)
                        findViewById<LinearLayout>(R.id.lnrNoItems).setVisibility(VISIBLE)
                    }
                    loadingView!!.hide()
                }) { throwable: Throwable ->

                    loadingView!!.hide()
                })
    }

    /**
     * Shows the progress dialog and posts the user id, order id and store code to DOMAIN plus
     * "customer/cancelorder". The !! on strOrderId and the store code throws before any request
     * when either is null; the btnCancel handler catches that. On "200", a strFrom of "pending"
     * returns RESULT_OK with "status_changed"="1" and the server message, then finishes; otherwise
     * the message goes to a snackbar.
     */
    private fun cancelOrder() {
        showProgress()
        val requestInterface = RequestInterface.create()
        val objCancelOrder = OrderCancelRequestModel(strUserId, strOrderId!!, AppController.getInstance().getStoreCode()!!)
        mCompositeDisposable?.add(requestInterface.cancelOrder(globalClass!!.DOMAIN + "customer/cancelorder", objCancelOrder)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ cancelOrderResponse: CancelOrderResponseModel ->
                    dismissProgress()
                    if (cancelOrderResponse.status.equals("200")) {
                        loadingView!!.hide()
                        if (strFrom.equals("pending", ignoreCase = true)) {
                            val intent = Intent()
                            // The extras set here are what a caller that started this screen for a
                            // result reads in its onActivityResult.
                            intent.putExtra("status_changed", "1")
                            intent.putExtra("message", cancelOrderResponse.message)
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        } else {
                            Snackbar.make(findViewById<RelativeLayout>(R.id.relMain), cancelOrderResponse.message, Snackbar.LENGTH_LONG).setAction("Action", null).show()
                        }
                    } else {
                        dismissProgress()
                        Snackbar.make(findViewById<RelativeLayout>(R.id.relMain), cancelOrderResponse.message, Snackbar.LENGTH_LONG).setAction("Action", null).show()
                    }
                    loadingView!!.hide()
                }) { throwable: Throwable ->

                    if (!isFromRefresh!!) {
                        dismissProgress()
                    }
                })
    }

    /**
     * Joins the pickup store fields into lines. store_name starts the string, and address, city
     * and state are added only when non-empty. The phone is added whenever it is non-null, even if
     * empty. For example name "Main", city "North", phone "123" gives "Main\nNorth\n123\n", with a
     * trailing newline.
     */
    private fun getStores(pickUpAddress: OrderResponseModel.PickUp_Address?): String {
        var stores = ""
        if (pickUpAddress != null) {
            if (pickUpAddress.store_name != null) stores = pickUpAddress.store_name + "\n"
            if (pickUpAddress.address != null && pickUpAddress.address.isNotEmpty()) stores += pickUpAddress.address + "\n"
            if (pickUpAddress.city != null && pickUpAddress.city.isNotEmpty()) stores += pickUpAddress.city + "\n"
            if (pickUpAddress.state != null && pickUpAddress.state.isNotEmpty()) stores += pickUpAddress.state + "\n"
            if (pickUpAddress.store_phone != null) stores += pickUpAddress.store_phone + "\n"
        }
        return stores
    }

    /**
     * Resets the left-menu flag and opens home with CLEAR_TASK and NEW_TASK, which removes every
     * activity in the current task, this one included. The "FromPlaceOrder" extra carries the
     * exact value "OrdePlaced".
     */
    private fun sendToHome() {
        AppController.getInstance().setLeft_menu_set(false)
        val homeScreenIntent = Intent(this@OrderDetailActivity, HomeActivity::class.java).putExtra("FromPlaceOrder", "OrdePlaced").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(homeScreenIntent)
    }

    /**
     * Back follows the same rule as the toolbar's up button: with a "model" extra it goes home
     * through sendToHome, otherwise it only finishes.
     */
    override fun onBackPressed() {
        if (intent.getSerializableExtra("model") != null) {
            sendToHome()
        } else {
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Returns true to mark the up action as handled after going home or finishing. Other
            // items go to the superclass.
            android.R.id.home -> {
                if (intent.getSerializableExtra("model") != null) {
                    sendToHome()
                } else {
                    finish()
                }
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * One-shot check: the flag is cleared before sliding the banner down, so later resumes leave
     * the banner alone.
     */
    override fun onResume() {
        super.onResume()
        if (show_notification) {
            show_notification = false
            findViewById<RelativeLayout>(R.id.relNotification).slideDown()
        }
    }

    /**
     * An inner class, so it can use the activity's resources and AppController directly. It takes
     * the item list and three typefaces, and uses a single view type. Rows show the name, price,
     * quantity, option lines and an image.
     */
    inner class ItemsAdapter(private val mContext: Context, itemlist: ArrayList<StockResponseModel.Item>?,
                             private val typeBold: Typeface, private val typeSemibold: Typeface,
                             private val typeNormal: Typeface) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * May be null. getItemCount then reports 0, while onBindViewHolder and getItem read it
         * with !!.
         */
        var itemList: ArrayList<StockResponseModel.Item>?
        val VIEW_TYPE_ITEM = 0
        private val layoutInflater: LayoutInflater
        private val screenWidth: Int
        private val productWidth: Int
        private val productGrid: Int
        private val productheight: Int
        private val textWidth: Int
        private val listItemW: Int
        private val listItemH: Int
        private val margin5: Int
        private val margin7: Int
        private val margin10: Int
        internal var appController: AppController
        private var helper: Helper? = null
        private val globalClass: Global

        init {
            layoutInflater = LayoutInflater.from(mContext)
            screenWidth = mContext.resources.displayMetrics.widthPixels
            // Worked through for a 1080 px screen with ten_dp at 27.5 px. productWidth truncates
            // the dimension first, 540 - 27 = 513. productGrid and textWidth subtract in float,
            // 540 - 27.5 = 512.5, then truncate to 512. productheight is 513 × 1.3 = 666.9,
            // truncated to 666.
            productWidth = screenWidth / 2 - mContext.resources.getDimension(R.dimen.ten_dp).toInt()
            productGrid = (screenWidth / 2 - mContext.resources.getDimension(R.dimen.ten_dp)).toInt()
            productheight = (productWidth * 1.3).toInt()
            textWidth = (screenWidth / 2 - mContext.resources.getDimension(R.dimen.ten_dp)).toInt()
            margin5 = mContext.resources.getDimension(R.dimen.five_dp).toInt()
            margin7 = mContext.resources.getDimension(R.dimen.seven_dp).toInt()
            margin10 = mContext.resources.getDimension(R.dimen.ten_dp).toInt()
            // With the same numbers, 2 × 27.5 = 55, so the width is 1080 - 55 = 1025. The height
            // copies the width, which makes the cell square.
            listItemW = screenWidth - (2 * mContext.resources.getDimension(R.dimen.ten_dp)).toInt()
            listItemH = listItemW
            this.itemList = itemlist
            helper = Helper(mContext)
            globalClass = Global(mContext)
            appController = mContext.applicationContext as AppController
        }

        val isEmpty: Boolean
            get() = itemCount == 0

        /**
         * getItemViewType returns VIEW_TYPE_ITEM for every position, so this always inflates
         * order_detail_item into an ItemHolder. The holder!! would only throw for some other view
         * type.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            var holder: RecyclerView.ViewHolder? = null
            if (viewType == VIEW_TYPE_ITEM) {
                val v = layoutInflater.inflate(R.layout.order_detail_item, parent, false)
                holder = ItemHolder(v)
            }

            return holder!!
        }

        /**
         * Fills one row. The color and size rows are hidden because options are drawn as generated
         * text views in lnrAttribute instead.
         */
        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            val viewType = getItemViewType(position)
            if (viewType == VIEW_TYPE_ITEM) {
                val holder = viewHolder as ItemHolder
                val stockModel = itemList!![position]
                holder.lnrColor.visibility = View.GONE
                holder.lnrSize.visibility = View.GONE
                holder.spinProgress.start()

                holder.txtProductName.text = stockModel.name
                // When both values are non-empty, price overwrites final_price, so price is the
                // one shown.
                if (stockModel.final_price != null && stockModel.final_price.isNotEmpty()) {
                    holder.txtProductPrice.text = AppController.getInstance().getPriceFormatted(stockModel.final_price)
                }
                if (stockModel.price != null && stockModel.price.isNotEmpty()) {
                    holder.txtProductPrice.text = AppController.getInstance().getPriceFormatted(stockModel.price)
                }
                // The quantity goes through its text form to a Double and is printed with no
                // decimals, using HALF_UP rounding. For example "2.0000" prints as "2" and 1.5
                // prints as "2". Locale.ENGLISH keeps Western digits in the Arabic UI.
                holder.txtQuntity.text = String.format(Locale.ENGLISH, "%.0f", stockModel.quantity.toString().toDouble())
                holder.txtProductPrice.typeface = typeNormal
                holder.txtQuntity.typeface = typeNormal
                holder.txtProductName.typeface = typeNormal
                // Holders are recycled, so the option rows of the previous item are removed first;
                // otherwise they would pile up under the new item.
                holder.lnrAttribute.removeAllViews()
                if (stockModel.configurable_option != null) {
                    val optionSize = stockModel.configurable_option.size
                    if (optionSize > 0) {
                        for (l in 0 until optionSize) {
                            val textView = TextView(mContext)

                            // The option type is compared, ignoring case, with both the English
                            // and Arabic resource names for color and size, and the label is
                            // replaced with the localized string. Any other type keeps its raw
                            // name. The value shown is that of the first attribute, or an empty
                            // string when it is null.
                            if (stockModel.configurable_option[l].type.equals(resources.getString(R.string.color_en), ignoreCase = true) || stockModel.configurable_option[l].type.equals(resources.getString(R.string.color_ar), ignoreCase = true)) {
                                textView.text = resources.getString(R.string.color) + " : " + if (stockModel.configurable_option[l].attributes?.get(0)?.value == null) "" else stockModel.configurable_option[l].attributes?.get(0)?.value
                            } else if (stockModel.configurable_option[l].type.equals(resources.getString(R.string.size_en), ignoreCase = true) || stockModel.configurable_option[l].type.equals(resources.getString(R.string.size_ar), ignoreCase = true)) {
                                textView.text = resources.getString(R.string.size) + " : " + if (stockModel.configurable_option[l].attributes?.get(0)?.value == null) "" else stockModel.configurable_option[l].attributes?.get(0)?.value
                            } else {
                                textView.text = stockModel.configurable_option[l].type + " : " + if (stockModel.configurable_option[l].attributes?.get(0)?.value == null) "" else stockModel.configurable_option[l].attributes?.get(0)?.value
                            }
                            textView.isAllCaps = true
                            val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                            // Inside the loop, this local margin5 reads item_image_margin and
                            // hides the adapter field of the same name.
                            val margin5 = mContext.resources.getDimension(R.dimen.item_image_margin).toInt()
                            // Arabic rows get no top margin; all other languages get
                            // item_image_margin above each option line.
                            if(AppController.getInstance().isLangArebic()){
                                lp.setMargins(0, 0, 0, 0)
                            } else{
                                lp.setMargins(0, margin5, 0, 0)
                            }
                            textView.layoutParams = lp
                            textView.setTextColor(resources.getColor(R.color.primary_text))
                            // getDimension already returns pixels, so the size is applied in
                            // COMPLEX_UNIT_PX; a unit of SP here would scale it a second time.
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.SubTitleTextSize))
                            textView.typeface = typeNormal
                            // This check uses getLang() equal to "ar", while the margin above uses
                            // isLangArebic. Only this check decides the right gravity.
                            if (AppController.getInstance().getLang() == "ar") {
                                textView.gravity = Gravity.RIGHT
                            }
                            holder.lnrAttribute.addView(textView)
                        }
                    }
                }

                // Loads the image through Global's Coil helper. A null or empty URL falls back to
                // Global.strNoImage.
                Global.loadImagesUsingCoil(mContext, if (stockModel.image_url != null && stockModel.image_url != "") stockModel.image_url else Global.strNoImage, holder.imgProduct)
            }
        }

        override fun getItemViewType(position: Int): Int {
            return VIEW_TYPE_ITEM
        }

        override fun getItemCount(): Int {
            return itemList?.size ?: 0
        }

        private fun getItem(position: Int): StockResponseModel.Item {
            return itemList!![position]
        }

        /**
         * Looks up its child views once per holder, so binding only sets their contents.
         */
        inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
            val spinProgress: CamomileSpinner
            val imgProduct: ImageView
            val txtQuntity: TextView
            val txtProductName: TextView
            val txtProductPrice: TextView
            val lnrColor: LinearLayout
            val lnrSize: LinearLayout
            val lnrAttribute: LinearLayout

            init {
                spinProgress = view.findViewById(R.id.spinProgress)
                imgProduct = view.findViewById(R.id.imgProduct)
                txtProductName = view.findViewById(R.id.txtProductName)
                txtProductPrice = view.findViewById(R.id.txtProductPrice)
                txtQuntity = view.findViewById(R.id.txtQuntity)
                lnrColor = view.findViewById(R.id.lnrColor)
                lnrSize = view.findViewById(R.id.lnrSize)
                lnrAttribute = view.findViewById(R.id.lnrAttribute)
            }
        }

    }

    /**
     * Creates a new Dialog on every call and keeps only the latest in loading. The transparent
     * window background leaves just the custom_loading_view content visible, and outside touches
     * do not close it.
     */
    private fun showProgress() {
        loading = Dialog(this, R.style.TranslucentDialog)
        loading!!.setContentView(R.layout.custom_loading_view)
        loading!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        loading!!.show()
        loading!!.setCanceledOnTouchOutside(false)
    }

    /**
     * Dismisses only the dialog stored by the last showProgress call, and does nothing when none
     * was ever created.
     */
    private fun dismissProgress() {
        if (loading != null) loading!!.dismiss()
    }

}
