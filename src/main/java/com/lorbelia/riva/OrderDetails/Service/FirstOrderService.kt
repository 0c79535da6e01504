/*
 * Reports a customer's first purchase to analytics after an order is placed. onCreate builds the
 * Global helper and a disposable container. onHandleIntent reads the total and order id from the
 * intent extras and, when an order id is present, calls callFirstOrderApi synchronously. That
 * method posts the stored user id, store code and order id to the customer info endpoint. Only
 * when the reply has status 200 and is_new true does it send an Adjust event with matching
 * callback and partner parameters and log a Facebook App Events event valued at the total. A
 * network failure, an unsuccessful response or an empty body ends the work without reporting
 * anything.
 */
package com.lorbelia.riva.OrderDetails.Service

import android.app.IntentService
import android.content.Intent
import android.os.Bundle

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.lorbelia.riva.OrderDetails.model.FirstOrderRequestModel
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.RequestInterface
import com.lorbelia.riva.Util.SharedPreferencesManager
import com.facebook.appevents.AppEventsLogger

import io.reactivex.disposables.CompositeDisposable
import java.io.IOException

class FirstOrderService : IntentService("FirstOrderService") {
    private var order_id: String? = null
    private var globalClass: Global? = null
    private var grandTotal: String? = null
    private var subTotal: String? = null
    private var mCompositeDisposable: CompositeDisposable? = null


    override fun onCreate() {
        super.onCreate()
        globalClass = Global(this)
        mCompositeDisposable = CompositeDisposable()
    }

    /**
     * IntentService runs this on a worker thread, one intent at a time, so the blocking execute()
     * below stays off the main thread. valToSum is read before order_id because callFirstOrderApi
     * uses grandTotal.
     */
    override fun onHandleIntent(intent: Intent?) {
        if (intent != null && intent.hasExtra("valToSum")) {
            grandTotal = intent.getStringExtra("valToSum")
        }
        if (intent != null && intent.hasExtra("order_id")) {
            order_id = intent.getStringExtra("order_id")
            callFirstOrderApi()
        }
    }

    private fun callFirstOrderApi() {
        val ri = RequestInterface.Companion.create()
        // Falls back to an empty string when no user id is stored, and the request is still sent.
        val user_id = SharedPreferencesManager.getString(this, "user_id", "")
        val requestClass =
            FirstOrderRequestModel(user_id, AppController.instance.getStoreCode(), order_id.toString())


        val response = try {
            ri!!.firstOrder(globalClass!!.DOMAIN + "customer/customerinfo", requestClass).execute()
        } catch (e: IOException) {
            // A network error ends the call quietly, and no event is tracked.
            return
        }

        if (!response.isSuccessful || response.body() == null) return

        val responseModel = response.body()

        // Both checks are needed: a 200 reply for a returning customer, with is_new false or null,
        // tracks nothing.
        if (responseModel?.status == 200 && responseModel.is_new == true) {

            val userId = SharedPreferencesManager.getString(this, "user_id", "")

            //adjust tracker token for first purchase
            val adjtoken = "s452l4"
            val firstPurchase = AdjustEvent(adjtoken)
            firstPurchase.addCallbackParameter("User ID", userId)
            firstPurchase.addCallbackParameter("email", responseModel.email)
            firstPurchase.addCallbackParameter("Currency", AppController.instance.ISOCode3)
            // The total is attached only when the intent carried valToSum.
            if (grandTotal != null) {
                firstPurchase.addCallbackParameter("total_value", grandTotal)
            }
            firstPurchase.addCallbackParameter("order_id", order_id.toString())

            firstPurchase.addPartnerParameter("User ID", userId)
            firstPurchase.addPartnerParameter("email", responseModel.email)
            firstPurchase.addPartnerParameter("Currency", AppController.instance.ISOCode3)
            if (grandTotal != null) {
                firstPurchase.addPartnerParameter("total_value", grandTotal)
            }
            firstPurchase.addPartnerParameter("order_id", order_id.toString())
            Adjust.trackEvent(firstPurchase)

            val bundle = Bundle()
            val logger = AppEventsLogger.newLogger(this)
            bundle.putString("UserID", userId)
            bundle.putString("email", responseModel.email)
            bundle.putString("currency", AppController.instance.ISOCode3)
            bundle.putString("total_value", grandTotal)
            bundle.putString("order_id", order_id.toString())
            if (grandTotal != null) {
                // The literal "error" marks a total that cannot be valued, so the Facebook event
                // is skipped. For example, "125.50" is logged with value 125.5.
                if (!grandTotal.equals("error", ignoreCase = true)) {
                    val ttV = grandTotal!!.toDouble()
                    logger.logEvent("First Purchase", ttV, bundle)
                }
            }
        }
    }

    /**
     * Disposes the container only if it exists and is not already disposed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mCompositeDisposable != null && !mCompositeDisposable!!.isDisposed) {
            mCompositeDisposable!!.dispose()
        }
    }
}
