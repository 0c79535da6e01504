package com.lorbelia.riva.Checkout

import com.lorbelia.riva.Checkout.Model.UpdatePayReqModel
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.Global
import com.google.gson.GsonBuilder
import com.mastercard.gateway.android.sdk.Gateway3DSecureCallback
import org.json.JSONObject

class CheckoutActivity : BaseActivity() {

private var globalClass: Global? = null
private var jsonPayment: JSONObject? = null
private var threeDSecureId: String? = null
private var strOrderId = ""

private var apiController: ApiController = ApiController.getInstance()


inner class ThreeDSecureCallback : Gateway3DSecureCallback {
    public override fun on3DSecureCancel() {
        showError()
    }

    public override fun on3DSecureComplete(summaryStatus: String, threeDSecureId: String) {
        val globalClass: Global? = getGlobalClass()
        // Throws NumberFormatException if GATEWAY_API_VERSION is not an integer, and a null global
        // class fails on the non-null assertion.
        val apiVersionInt = Integer.valueOf(globalClass!!.GATEWAY_API_VERSION)
        // Stored before branching, so the ID is kept even when authentication fails.
        this@CheckoutActivity.threeDSecureId = threeDSecureId

        // For gateway API versions up to 46, an AUTHENTICATION_FAILED status is treated as a failure.
        if (apiVersionInt <= 46 && "AUTHENTICATION_FAILED".equals(summaryStatus, ignoreCase = true)) {
            showError()
        } else {
            processPayment()
        }
    }

    fun showError() {
        dismissProgress()
        cancelOrder()
    }
}

inner class CompleteSessionCallback : ApiController.CompleteSessionCallback {
    override fun onSuccess(result: String) {
        dismissProgress()



        val paymentJSON = apiController.paymentJSON

        if (paymentJSON.has("gatewayResponse")) {
            jsonPayment = paymentJSON.getJSONObject("gatewayResponse")
            jsonPayment!!.put("apiVersion", paymentJSON.getString("apiVersion"))
        }


        // Without a "gatewayResponse" key, jsonPayment keeps its earlier value, and this throws if
        // that is still null.
        jsonPayment!!.put("customer_id", getStrUserId())
        jsonPayment!!.put("lang", AppController.getInstance().lang)
        jsonPayment!!.put("order_id", strOrderId)
        jsonPayment!!.put("token", getGlobalClass()!!.PAYMENT_TOKEN)

        val gson = GsonBuilder().create()
        val jobj = gson.fromJson<UpdatePayReqModel>(jsonPayment.toString(), UpdatePayReqModel::class.java)
        // Only a result equal to "SUCCESS", in any case, counts as success. A null or any other
        // value is passed as failure.
        updatePayment(jobj, "SUCCESS".equals(jobj.result, ignoreCase = true))
    }

    override fun onError(throwable: Throwable) {
        dismissLoadingShowPaymentError()
        cancelOrder()
    }
}
}
