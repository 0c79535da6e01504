/*
 * Shows the confirmation screen after an order is placed and reports the purchase to several
 * analytics, attribution and marketing SDKs. onCreate calls init, setTypeface and
 * setOnClickListener in that order: init reads the OrderResponseModel passed as the "model" extra,
 * fills the views and fires the tracking events. Unless the order status is "canceled" or
 * "closed", init also updates per-user order counts, per-day order values and per-SKU sales totals
 * in Firebase Realtime Database. Each of those writes runs once from a value listener guarded by a
 * local flag. orderModel and creditAmount, set in init, are read again later by the My Orders
 * click handler.
 */
package com.lorbelia.riva.OrderDetails

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.adjust.sdk.Adjust
import com.lorbelia.riva.Checkout.Model.OrderResponseModel
import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.OrderDetails.Service.FirstOrderService
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.SharedPreferencesManager
import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction
import com.google.firebase.database.ValueEventListener
import com.huawei.hms.analytics.HiAnalytics
import com.huawei.hms.api.ConnectionResult
import com.huawei.hms.api.HuaweiApiAvailability
import com.useinsider.insider.Insider
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.BranchEvent
import io.branch.referral.util.ContentMetadata
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Back navigation is swallowed, so the user leaves through Continue Shopping, which clears the
 * task, or opens order details or the dialer on top of this screen.
 */
class OrderSummaryActivity : BaseActivity() {
    private var globalClass: Global? = null;
    /**
     * Read from preferences in init with an empty default. It is used as the child key under
     * "Users" and is stored in the user and order records.
     */
    var strUserId: String = ""
    /**
     * Assigned in init from the "model" extra. The My Orders handler passes it on to
     * OrderDetailActivity.
     */
    var orderModel: OrderResponseModel? = null
    /**
     * Stays null unless the "credit_used" extra is present and non-empty. It is forwarded to
     * OrderDetailActivity under the same key.
     */
    var creditAmount: String? = null
    /**
     * Set in init from the application context. It supplies fonts, the store name used as a
     * database key, and the store code that picks the default contact number.
     */
    var myApp: AppController? = null

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_summary)

        // init must run first because it assigns myApp. setTypeface reads its fonts through
        // myApp?, so calling it earlier would apply null typefaces.
        init();
        setTypeface()
        setOnClickListener()
    }

    private fun init() {
        // Runs before the model extra is checked, so it happens even when no order model was
        // passed.
        Global.clearCartInsider()

        globalClass = Global(this)
        this.myApp = applicationContext as AppController
        strUserId = SharedPreferencesManager.getString(this, "user_id", "")
        // All view filling and event tagging in this block is skipped when the extra is missing.
        // The status check further down still dereferences orderModel with !!, so the screen
        // relies on the extra being present.
        if (intent.getSerializableExtra("model") != null) {
            orderModel = intent.getSerializableExtra("model") as OrderResponseModel

            (findViewById<View>(R.id.txtOrderNumber) as TextView).text = this.resources.getString(R.string.order_id_hash) + orderModel?.order_id

            // Store-pickup orders take the first name from the order itself. Other orders take it
            // from the billing address.
            if (orderModel?.is_store_pickup() == 1) {
                (findViewById<View>(R.id.txtThanks) as TextView).text = this.resources.getString(R.string.thanks) + ", " + orderModel?.firstname
            } else {
                (findViewById<View>(R.id.txtThanks) as TextView).text = this.resources.getString(R.string.thanks) + ", " + orderModel?.billing_address?.firstname
            }
            (findViewById<View>(R.id.txtNumber) as TextView).text = SharedPreferencesManager.getString(this,
                "contact_phone", if (myApp!!.getStoreCodeEng()
                        .equals("ksa_en")) resources.getString(R.string.contact_saudi_store) else resources.getString(R.string.contact_other_store)
            )

            // Kept as the raw grand total value. It is handed to FirstOrderService as "valToSum"
            // below, and is null if the order has no totals.
            val totalsale = orderModel?.total?.grandtotal
            (findViewById<View>(R.id.txtOrderSummary) as TextView).text = orderModel?.expected_delivery

            // Insider Purchase Event
            // --- Payload preparing for purchased item ---
            var currency = SharedPreferencesManager.getString(this, "currency", "KWD")
            // One tag event collects a categories parameter per item. It is only sent by build()
            // after the item loop finishes.
            val myEvent = Insider.Instance.tagEvent("last_purchased_category")
            val totalItems = orderModel!!.ordered_items.size
            if (totalItems > 0) {
                for (i in 0 until totalItems) {
                    try {
                        // Empty or null categories are replaced by a fixed placeholder array for
                        // the product record only. The tag parameter below re-checks the original
                        // field, so placeholders never reach myEvent.
                        var categories = orderModel!!.ordered_items[i].categories
                        if (categories.isNullOrEmpty())
                            categories = arrayOf("value1", "value2", "value3")
                        else
                            categories = orderModel!!.ordered_items[i].categories

                        // The product value is unit price times quantity. For example, final_price
                        // "2.5" with quantity 3 gives 7.5. A price that fails to parse throws
                        // here, and only that item is skipped.
                        val insProduct = Insider.Instance.createNewProduct(
                            orderModel!!.ordered_items[i].entity_id,
                            orderModel!!.ordered_items[i].name,
                            categories,
                            orderModel?.ordered_items?.get(i)?.image_url,
                            java.lang.Double.parseDouble(orderModel!!.ordered_items[i].final_price) * orderModel!!.ordered_items[i].quantity.toInt(),
                            currency
                        )
                        // Purchased Item
                        Insider.Instance.itemPurchased(orderModel!!.order_id, insProduct)

                        // Prepare Payload for Tag
                        if (orderModel!!.ordered_items[i].categories != null && orderModel!!.ordered_items[i].categories?.size ?: 0 > 0)
                            // Keys are numbered from 1. The item at index 0 adds "categories1",
                            // the next one "categories2", and so on.
                            myEvent.addParameterWithArray("categories" + (i + 1), orderModel!!.ordered_items[i].categories)
                    } catch (e: Exception) {
                    }
                }
            }

            // Sent even when the order has no items, in which case it carries no category
            // parameters.
            myEvent.build()

            // Both calls share one try block. If the Adjust purchase call throws, the Insider
            // purchase call is skipped too.
            try {
                Global.puchareAdjust(this, orderModel)
                Global.purchaseInsider(orderModel)
            } catch (e: Exception) {
            }

            // Hands the order id and grand total to FirstOrderService so that work continues
            // outside this activity.
            val mServiceIntent = Intent(this, FirstOrderService::class.java)
            mServiceIntent.putExtra("order_id", orderModel?.order_id)
            mServiceIntent.putExtra("valToSum", totalsale)
            this.startService(mServiceIntent)
        }
        // creditAmount is only set for a non-empty value, which matches the check the My Orders
        // handler repeats before forwarding it.
        if (intent.hasExtra("credit_used")) {
            if (!intent.getStringExtra("credit_used").isNullOrEmpty())
                creditAmount = intent.getStringExtra("credit_used")!!
        }
        (findViewById<View>(R.id.txtNumber) as TextView).paintFlags = (findViewById<View>(R.id.txtNumber) as TextView).paintFlags or Paint.UNDERLINE_TEXT_FLAG

        // Canceled or closed orders skip every purchase event and database update below. The
        // screen itself is still shown.
        if (orderModel!!.order_status.equals("canceled") || orderModel!!.order_status.equals("closed")) {
        } else {
            /**
             * Facebook event data
             */
            val currency = SharedPreferencesManager.getString(this, "currency", "KWD")
            // This three-letter ISO code, not the stored "currency" preference, is the currency
            // sent to Facebook, Firebase and HMS below.
            val iso =AppController.getInstance().getISOCode3()


            // The Facebook purchase is logged outside any try block. grandtotal must therefore
            // parse as a number for onCreate to complete.
            val params = Bundle()

            val logger = AppEventsLogger.newLogger(this)
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "Purchase")
            params.putString("COD charges", orderModel!!.total.codfees.toString())
            params.putString("Order number", orderModel!!.order_id)
            params.putString("Payment type", orderModel!!.payment_method)
            params.putString("Shipping charges", orderModel!!.total.shipping)
            params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, iso)
            logger.logEvent(AppEventsConstants.EVENT_NAME_PURCHASED, orderModel!!.total.grandtotal.toDouble(), params)

            /**
             * Firebase event tracking
             */

            try {
                val mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
                val params1 = Bundle()
                val params2 = Bundle()
                // With no item list, only order-level revenue is reported. Huawei Analytics is
                // used when HMS is available on the device, and Firebase Analytics otherwise.
                if (orderModel!!.ordered_items == null) {
                    if (HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(this) == ConnectionResult.SUCCESS) {
                        val mHiAnalytics = HiAnalytics.getInstance(this@OrderSummaryActivity)
                        val hmsParams = Bundle()
                        // The "as Double" cast throws on a null total. The catch below absorbs it,
                        // so no purchase event is sent in that case.
                        hmsParams.putDouble("\$Revenue", orderModel?.total?.grandtotal?.toDouble() as Double)
                        hmsParams.putString("\$TransactionId", orderModel?.order_id)
                        hmsParams.putString("\$CurrName", iso)
                        mHiAnalytics.onEvent("\$CompletePurchase", hmsParams)
                    } else {
                        val purchaseParams = Bundle()
                        purchaseParams.putString(FirebaseAnalytics.Param.CURRENCY, iso)
                        purchaseParams.putString(FirebaseAnalytics.Param.TRANSACTION_ID, orderModel?.order_id)
                        // No per-item price is known in this branch, so PRICE is sent as 0.0 and
                        // the order total goes in VALUE.
                        purchaseParams.putDouble(FirebaseAnalytics.Param.PRICE, 0.0)
                        purchaseParams.putDouble(FirebaseAnalytics.Param.VALUE, orderModel?.total?.grandtotal?.toDouble() as Double)
                        mFirebaseAnalytics.logEvent("ecommerce_purchase", purchaseParams)
                    }
                } else {
                    // Each item becomes its own bundle with its id, name, parsed price, currency
                    // and a quantity of 1.
                    val size = orderModel!!.ordered_items.size
                    if (size > 0) {
                        for (i in 0 until size) {
                            val singleItemBundle = Bundle()
                            singleItemBundle.putString(FirebaseAnalytics.Param.ITEM_ID, orderModel!!.ordered_items[i].entity_id)
                            singleItemBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, orderModel!!.ordered_items[i].name)
                            singleItemBundle.putDouble(FirebaseAnalytics.Param.PRICE, java.lang.Double.parseDouble(orderModel!!.ordered_items[i].final_price))
                            singleItemBundle.putString(FirebaseAnalytics.Param.CURRENCY, iso)
                            singleItemBundle.putLong(FirebaseAnalytics.Param.QUANTITY, 1)

                            val itemList = ArrayList<Bundle>()
                            itemList.add(singleItemBundle)
                            params1.putParcelableArrayList(FirebaseAnalytics.Param.ITEMS, itemList)
                            params2.putParcelableArrayList(FirebaseAnalytics.Param.ITEMS, itemList)
                        }
                    }

                    // Only one backend receives the event. params2 goes to HMS with string tax and
                    // shipping, and params1 goes to Firebase with numeric ones.
                    if (HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(this) == ConnectionResult.SUCCESS) {
                        val mHiAnalytics = HiAnalytics.getInstance(this)
                        params2.putDouble("\$Revenue", orderModel?.total?.grandtotal?.toDouble() as Double)
                        params2.putString("\$TransactionId", orderModel?.order_id)
                        params2.putString("\$CurrName", iso)
                        params2.putString("\$TaxFee", orderModel?.total?.tax)
                        params2.putString("\$Shipping", orderModel?.total?.shipping)
                        mHiAnalytics.onEvent("\$CompletePurchase", params2)
                    } else {
                        params1.putString(FirebaseAnalytics.Param.TRANSACTION_ID, orderModel?.order_id)
                        params1.putString(FirebaseAnalytics.Param.AFFILIATION, "Google Store - Online")
                        params1.putDouble(FirebaseAnalytics.Param.VALUE, orderModel?.total?.grandtotal?.toDouble() as Double)
                        // Tax and shipping must be numeric strings here. A null or non-numeric
                        // value throws, and the catch below drops the Firebase event.
                        params1.putDouble(FirebaseAnalytics.Param.TAX, orderModel?.total?.tax?.toDouble() as Double)
                        params1.putDouble(FirebaseAnalytics.Param.SHIPPING, orderModel?.total?.shipping?.toDouble() as Double)
                        params1.putString(FirebaseAnalytics.Param.CURRENCY, iso)
                        mFirebaseAnalytics.logEvent("ecommerce_purchase", params1)
                    }
                }
            } catch (e: Exception) {
            }

            /**
             * Count successful orders in the Firebase database
             */
            try {
                // Three listeners are attached below and none of them is removed. Each one keeps
                // its own flag so that only its first snapshot writes data.
                val firebaseDatabse = FirebaseDatabase.getInstance()
                val databaseReference_for_check = firebaseDatabse.getReference("Users").child(strUserId).orderByChild("total_orders")
                // addValueEventListener fires again after this listener's own write. Setting done
                // on the first call stops that write from triggering a second increment.
                var done = false

                databaseReference_for_check.addValueEventListener(object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        try {
                            if (!done) {
                                done = true
                                // The snapshot is the user's node, so child("total_orders") reads
                                // the stored counter directly.
                                if (dataSnapshot.child("total_orders").value != null) {
                                    val todaysCount = dataSnapshot.child("total_orders").value
                                    // A zero count replaces the whole user node with a fresh
                                    // record whose count is 1.
                                    if (todaysCount == 0) {
                                        val myObj = FirebaseUserModel(strUserId, myApp!!.getStoreName(), 1)
                                        val databaseReference = firebaseDatabse.getReference("Users")
                                        databaseReference.child(strUserId).setValue(myObj)

                                    } else {
                                        // The stored value is converted through its string form.
                                        // For example, 4 becomes 4, and 5 is written back.
                                        val value = todaysCount.toString().toInt()
                                        val successCount = value + 1
                                        val databaseReference = firebaseDatabse.getReference("Users")
                                        databaseReference.child(strUserId).child("total_orders").setValue(successCount)
                                    }
                                } else {
                                    // Users with no counter yet get a new record holding the store
                                    // name and a count of 1.
                                    val myObj = FirebaseUserModel(strUserId, myApp!!.getStoreName(), 1)
                                    val databaseReference = firebaseDatabse.getReference("Users")
                                    databaseReference.child(strUserId).setValue(myObj)
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    // Read failures, such as a permission denial, are ignored, so no counter
                    // update happens.
                    override fun onCancelled(p0: DatabaseError) {

                    }
                })


                /**
                 * Order As Sales
                 */
                val currentDate = Calendar.getInstance().time
                // The pattern uses the device's default locale, so the month abbreviation in the
                // date key depends on the device language.
                val dateFormat = SimpleDateFormat("dd MMM yyyy")
                val strToday = dateFormat.format(currentDate)

                val databaseReference_order = firebaseDatabse.getReference("Orders").child(myApp!!.getStoreName()).child(strToday)

                // The query only serves as a trigger. The handler writes the order record
                // regardless of what the snapshot contains.
                val adapterDatabaseReference = databaseReference_order.child(orderModel!!.order_id).child("order_value").orderByValue().limitToLast(20)


                // Same one-shot guard as above. Without it, the setValue below would re-trigger
                // this listener and write the order again.
                var isAdapterListCalled = false
                adapterDatabaseReference.addValueEventListener(object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        try {
                            if (!isAdapterListCalled) {
                                isAdapterListCalled = true

                                // Replaces the node at Orders/<store>/<today>/<order_id> with the
                                // user id and the grand total as a Double.
                                val myObj = FirebaseOrderModel(strUserId, orderModel!!.total.grandtotal.toDouble())
                                val databaseReference = firebaseDatabse.getReference("Orders").child(myApp!!.getStoreName()).child(strToday)
                                databaseReference.child(orderModel!!.order_id).setValue(myObj)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun onCancelled(p0: DatabaseError) {

                    }
                })
                // One Branch content item per ordered product. The array is filled in the loop
                // below before the purchase event is built.
                val buo = arrayOfNulls<BranchUniversalObject>(orderModel!!.ordered_items!!.size)

                for (i in 0 until orderModel!!.ordered_items.size) {
                    // Each item gets its own listener and its own guard flag. finalI fixes the
                    // index that the callback uses when it runs later.
                    val databaseReference = firebaseDatabse.getReference("Product_Sales").child(myApp!!.getStoreName())
                    // The snapshot delivered is the whole store node, so the handler looks up the
                    // item's SKU as a child of it.
                    val databaseReference_check = databaseReference.orderByChild(orderModel!!.ordered_items[i].sku)
                    var isCountEven = false
                    val finalI = i
                    databaseReference_check.addValueEventListener(object : ValueEventListener {
                        override fun onDataChange(dataSnapshot: DataSnapshot) {
                            try {
                                if (!isCountEven) {
                                    isCountEven = true
                                    if (dataSnapshot.child(orderModel!!.ordered_items[finalI].sku).value != null) {
                                        val productSold = dataSnapshot.child(orderModel!!.ordered_items[finalI].sku).child("total_count").value
                                        // A stored count of zero is overwritten with a fresh
                                        // record holding this order's quantity and line total.
                                        if (productSold == 0) {
                                            val calculatedSalesCount = orderModel!!.ordered_items[finalI].quantity.toInt()
                                            val calculatedSales = java.lang.Double.parseDouble(orderModel!!.ordered_items[finalI].final_price) * orderModel!!.ordered_items[finalI].quantity
                                            val myObj = FirebaseSalesModel(orderModel!!.ordered_items[finalI].name, calculatedSalesCount, calculatedSales)
                                            val databaseReference1 = firebaseDatabse.getReference("Product_Sales").child(myApp!!.getStoreName())
                                            databaseReference1.child(orderModel!!.ordered_items[finalI].sku).setValue(myObj)
                                        } else {
                                            // These locally computed totals are used only if the
                                            // transaction finds the fields empty. For example, old
                                            // count 10 plus quantity 2 gives 12, and old sale
                                            // 100.0 plus price 5.0 × 2 gives 110.0.
                                            val oldTotalCount = productSold.toString().toInt()
                                            val calculatedSalesCount = oldTotalCount + orderModel!!.ordered_items[finalI].quantity.toInt()

                                            val oldTotalSalesString: String = dataSnapshot.child(orderModel!!.ordered_items[finalI].sku).child("total_sale").value.toString()
                                            val oldTotalSales = java.lang.Double.parseDouble(oldTotalSalesString)

                                            val calculatedSales = java.lang.Double.parseDouble(orderModel!!.ordered_items[finalI].final_price) * orderModel!!.ordered_items[finalI].quantity
                                            val calculatedSalesSum = oldTotalSales + calculatedSales

                                            val databaseReference1 = firebaseDatabse.getReference("Product_Sales").child(myApp!!.getStoreName())
                                            // total_count and total_sale are updated together in one
                                            // transaction on the stored values.
                                            val addCount = orderModel!!.ordered_items[finalI].quantity.toInt()
                                            // The transaction may run more than once. Each run
                                            // adds addCount and calculatedSales to the values
                                            // currently stored, so updates from other orders in
                                            // between are kept rather than overwritten.
                                            databaseReference1.child(orderModel!!.ordered_items[finalI].sku).runTransaction(object : Transaction.Handler {
                                                override fun doTransaction(currentData: MutableData): Transaction.Result {
                                                    val c = currentData.child("total_count").value
                                                    val s = currentData.child("total_sale").value
                                                    currentData.child("total_count").value = if (c == null) calculatedSalesCount else c.toString().toInt() + addCount
                                                    currentData.child("total_sale").value = if (s == null) calculatedSalesSum else s.toString().toDouble() + calculatedSales
                                                    return Transaction.success(currentData)
                                                }

                                                // The commit result and any error are not acted on.
                                                override fun onComplete(error: DatabaseError?, committed: Boolean, currentData: DataSnapshot?) {
                                                }
                                            })
                                        }
                                    } else {
                                        // A SKU with no record yet gets a new one holding the
                                        // product name, this order's quantity and its line total.
                                        val calculatedSalesCount = orderModel!!.ordered_items[finalI].quantity.toInt()
                                        val calculatedSales = java.lang.Double.parseDouble(orderModel!!.ordered_items[finalI].final_price) * orderModel!!.ordered_items[finalI].quantity

                                        val myObj = FirebaseSalesModel(orderModel!!.ordered_items[finalI].name, calculatedSalesCount, calculatedSales)
                                        val databaseReference1 = firebaseDatabse.getReference("Product_Sales").child(myApp!!.getStoreName())
                                        databaseReference1.child(orderModel!!.ordered_items[finalI].sku).setValue(myObj)
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        override fun onCancelled(p0: DatabaseError) {

                        }
                    })
                    // Price and quantity come from the item, with AppController's currency type. A
                    // price that fails to parse throws to the outer catch and stops the Branch
                    // event.
                    buo[i] = BranchUniversalObject()
                        .setContentMetadata(ContentMetadata()
                            .setProductName(orderModel!!.ordered_items[i].name)
                            .setSku(orderModel!!.ordered_items[i].sku)
                            .setPrice(orderModel!!.ordered_items[i].final_price.toDouble(), AppController.getInstance().getCurrencyType())
                            .setQuantity(orderModel!!.ordered_items[i].quantity))
                        .setTitle(orderModel!!.ordered_items[i].name)

                    // Every item in the order shares the canonical identifier "Purchase/" followed
                    // by the order id.
                    buo[i]?.setCanonicalIdentifier("Purchase/" + orderModel!!.order_id)
                }


                /**
                 * Branch: Purchase event
                 */

                //Compose an event and event data and send it to the Branch server
                var revenue = orderModel?.total?.shipping.let {
                    // Shipping counts as 0.0 when it is null or empty, and is parsed otherwise.
                    if (!it.isNullOrEmpty()) orderModel?.total?.shipping?.toDouble()
                    else 0.0
                }
                // Revenue is the grand total minus shipping. For example, "25.0" and "5" give
                // 20.0. A null grand total leaves revenue null, which becomes 0.0 when the event
                // is built.
                revenue = orderModel?.total?.grandtotal?.let { orderModel?.total?.grandtotal?.toDouble()?.minus(revenue!!) }


                // Tax and shipping fall back to 0.0 when empty. Otherwise they must parse as
                // numbers, or the event is not sent.
                BranchEvent(BRANCH_STANDARD_EVENT.PURCHASE)
                    .addContentItems(buo.asList())
                    .setTransactionID(orderModel!!.order_id)
                    .setCurrency(AppController.getInstance().getCurrencyType())
                    .setRevenue(revenue ?: 0.0)
                    .setShipping(orderModel!!.total.shipping.let { if (it != null && it.isNotEmpty()) orderModel!!.total.shipping.toDouble() else 0.0 })
                    .setTax(orderModel!!.total.tax.let { if (it != null && it.isNotEmpty()) orderModel!!.total.tax.toDouble() else 0.0 })
                    .logEvent(this)

            } catch (e: Exception) {
                // An exception here also stops the remaining listeners and the Branch event from
                // being set up. Exceptions inside the listeners are caught within each callback.
                e.printStackTrace()
            }

        }
    }

    /**
     * Depends on init having set myApp. Each view gets a bold, normal or button font from the
     * application.
     */
    private fun setTypeface() {
        (findViewById<View>(R.id.txtThanks) as TextView).typeface = myApp?.getBoldFont()
        (findViewById<View>(R.id.txtOrderSummary) as TextView).typeface = myApp?.getNormalFont()
        (findViewById<View>(R.id.txtOrderNumber) as TextView).typeface = myApp?.getBoldFont()
        (findViewById<View>(R.id.txtCustomerService) as TextView).typeface = myApp?.getBoldFont()
        (findViewById<View>(R.id.txtNumber) as TextView).typeface = myApp?.getBoldFont()
        (findViewById<View>(R.id.txtContinueShopping) as TextView).typeface = myApp?.getButtonFont()
        (findViewById<View>(R.id.txtMyOrders) as TextView).typeface = myApp?.getButtonFont()
        (findViewById<View>(R.id.txtOrderPlaced) as TextView).typeface = myApp?.getBoldFont()
    }

    private fun setOnClickListener() {
        (findViewById<View>(R.id.txtContinueShopping) as TextView).setOnClickListener { sendToHome() }

        (findViewById<View>(R.id.txtMyOrders) as TextView).setOnClickListener {
            // The "normal" flag and the order model are passed on. The current screen stays in the
            // back stack under the details screen.
            val i = Intent(this@OrderSummaryActivity, OrderDetailActivity::class.java)
            i.putExtra("flag", "normal")
            i.putExtra("model", orderModel)
            if (intent.hasExtra("credit_used")) {
                if (!intent.getStringExtra("credit_used").isNullOrEmpty())
                    i.putExtra("credit_used", creditAmount)
            }
            startActivity(i)
        }

        (findViewById<View>(R.id.txtNumber) as TextView).setOnClickListener {
            // The number is re-read at click time using the same default rule as init, so a
            // changed preference is reflected in the dialog.
            val strContact_us = SharedPreferencesManager.getString(this@OrderSummaryActivity,
                "contact_phone", if (this@OrderSummaryActivity.myApp!!.getStoreCodeEng()
                        .equals("ksa_en")) this@OrderSummaryActivity.resources.getString(R.string.contact_saudi_store) else this@OrderSummaryActivity.resources.getString(R.string.contact_other_store)
            )
            // The dialog cannot be dismissed by touching outside it. Only Yes, which opens the
            // dialer, or No closes it.
            val builder: AlertDialog.Builder = AlertDialog.Builder(this@OrderSummaryActivity)
            builder.setMessage(this@OrderSummaryActivity.resources.getString(R.string.call) + " " + strContact_us)
                .setCancelable(false)
                .setPositiveButton(this@OrderSummaryActivity.resources.getString(R.string.yes_a)) { dialog, id ->
                    val callIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$strContact_us"))
                    // ACTION_DIAL needs no CALL_PHONE, so the dialer opens with or without it.
                    if (ContextCompat.checkSelfPermission(this@OrderSummaryActivity, Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED
                    ) {
                        startActivity(callIntent)
                    } else {
                        dialog.dismiss()
                        startActivity(callIntent)
                    }
                    dialog.dismiss()
                }
                .setNegativeButton(this@OrderSummaryActivity.resources.getString(R.string.no_a)) { dialog, id -> dialog.dismiss() }

            // create alert dialog
            val alertDialog = builder.create()
            alertDialog.show()
            // Fonts are applied after show(), because the dialog's message view and buttons are
            // only available once it has been shown.
            val messageText = alertDialog.findViewById<View>(android.R.id.message) as TextView
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).typeface = AppController.getInstance().getBoldFont()
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).typeface = AppController.getInstance().getBoldFont()
            messageText.typeface = AppController.getInstance().getNormalFont()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reports the resume to the Adjust SDK for session tracking.
        Adjust.onResume()
    }

    private fun sendToHome() {
        // Resets the left-menu flag before HomeActivity is opened.
        AppController.getInstance().setLeft_menu_set(false)
        val i = Intent(this@OrderSummaryActivity, HomeActivity::class.java)
        i.putExtra("FromPlaceOrder","OrdePlaced")
        // NEW_TASK together with CLEAR_TASK removes this screen and all earlier screens from the
        // task, so Home becomes the only activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK) // Force Launch HomeActivity
        startActivity(i)
    }

    /**
     * Not calling super means the system back action does nothing on this screen.
     */
    override fun onBackPressed() {
        // Back navigation is disabled on this screen
    }
}
