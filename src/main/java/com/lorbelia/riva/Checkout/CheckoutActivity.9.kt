package com.lorbelia.riva.Checkout

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.NonNull
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lorbelia.riva.MapLocationActivity
import com.lorbelia.riva.MyCart.StockRequestModel
import com.lorbelia.riva.MyCart.StockResponseModel
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.GPSTracker
import com.lorbelia.riva.Util.Global
import com.devmarvel.creditcardentry.library.CreditCardForm
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.mastercard.gateway.android.sdk.Gateway
import com.mastercard.gateway.android.sdk.GatewayCallback
import com.mastercard.gateway.android.sdk.GatewayMap
import java.util.UUID

class CheckoutActivity : BaseActivity() {

    private var globalClass: Global? = null
    private var strOrderId = ""
    private var strStoreID = ""
    private var strShpngCode = ""
    private var adapter: ItemsAdapter? = null
    private var modelStockRequest: StockRequestModel? = null
    private var stockModel: StockResponseModel? = null
    private var threeDSecureId: String? = null
    private var dialog: AlertDialog? = null
    private var myApp: AppController? = null
    private var store_change = false
    private var gps: GPSTracker? = null
    private var is_from_system = false
    private var ADDRESS_REQUEST_CODE = 9000
    private var gateway = Gateway()
    private var apiController = ApiController.getInstance()
    private var strGrandTotal = ""
    private var sessionId = ""

    private fun checkLocationPermission(): Boolean {
        // This branch runs only when both coarse and fine location are denied. If either one is
        // granted, the code goes on to the GPS check.
        if (ContextCompat.checkSelfPermission(
                this@CheckoutActivity,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                this@CheckoutActivity,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this@CheckoutActivity,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            ) {
                ActivityCompat.requestPermissions(
                    this@CheckoutActivity, arrayOf(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ), ADDRESS_REQUEST_CODE
                )
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(
                    this@CheckoutActivity,
                    arrayOf(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ), ADDRESS_REQUEST_CODE
                )
            }
            // False means a permission request is pending and the outcome arrives in
            // onRequestPermissionsResult. True covers both the GPS dialog and the direct map
            // launch.
            return false
        } else if (!gps!!.canGetLocation()) {
            val builder = android.app.AlertDialog.Builder(this@CheckoutActivity)
            builder.setMessage("Your GPS seems to be disabled, please enable it.")
                .setCancelable(false)
                .setPositiveButton("Yes") { dialog, id ->
                    is_from_system = true
                    // Code 4000 keeps the return from system settings separate from the map
                    // result, which uses ADDRESS_REQUEST_CODE (9000).
                    startActivityForResult(
                        Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                        4000
                    )
                }
                .setNegativeButton("No") { dialog, id ->
                    dialog.dismiss()
                    val mIntent = Intent(this@CheckoutActivity, MapLocationActivity::class.java)
                    mIntent.putExtra("isFromPermissionDenied", "yes")
                    mIntent.putExtra("isFromCheckout", "yes")
                    startActivityForResult(mIntent, ADDRESS_REQUEST_CODE)
                }
            val alert = builder.create()
            alert.show()
            // The message view exists only after show() has built the dialog, so this lookup must
            // come after alert.show().
            val textView = alert.findViewById<View>(android.R.id.message) as TextView
            textView.typeface = myApp!!.normalFont
        } else {
            val mIntent = Intent(this@CheckoutActivity, MapLocationActivity::class.java)
            mIntent.putExtra("isFromCheckout", "yes")
            startActivityForResult(mIntent, ADDRESS_REQUEST_CODE)
        }
        return true
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // ADDRESS_REQUEST_CODE serves as both the permission request code and the map screen's
        // result code.
        if (requestCode == ADDRESS_REQUEST_CODE) {

            // If request is cancelled, the result arrays are empty.
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // grantResults[0] belongs to ACCESS_COARSE_LOCATION, the first entry requested, so
                // this recheck uses that same permission.
                if (ContextCompat.checkSelfPermission(
                        this@CheckoutActivity,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    if (!gps!!.canGetLocation()) {
                        val builder = android.app.AlertDialog.Builder(this@CheckoutActivity)
                        builder.setMessage("Your GPS seems to be disabled, please enable it.")
                            .setCancelable(false)
                            .setPositiveButton("Yes") { dialog, id ->
                                is_from_system = true
                                // Unlike the matching path in checkLocationPermission, this opens
                                // settings without a result code, so no result comes back from it.
                                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                            }
                            .setNegativeButton("No") { dialog, id ->
                                dialog.dismiss()
                                val mIntent = Intent(
                                    this@CheckoutActivity,
                                    MapLocationActivity::class.java
                                )
                                mIntent.putExtra("isFromPermissionDenied", "yes")
                                mIntent.putExtra("isFromCheckout", "yes")
                                startActivityForResult(mIntent, ADDRESS_REQUEST_CODE)
                            }
                        val alert = builder.create()
                        alert.show()
                        val textView = alert.findViewById<View>(android.R.id.message) as TextView
                        textView.typeface = myApp!!.normalFont
                    } else {
                        val mIntent = Intent(this@CheckoutActivity, MapLocationActivity::class.java)
                        mIntent.putExtra("isFromCheckout", "yes")
                        startActivityForResult(mIntent, ADDRESS_REQUEST_CODE)
                    }
                }
            } else {
                // A denial, or a cancelled request with empty results, still opens the map screen,
                // flagged with isFromPermissionDenied.
                val mIntent = Intent(this@CheckoutActivity, MapLocationActivity::class.java)
                mIntent.putExtra("isFromPermissionDenied", "yes")
                mIntent.putExtra("isFromCheckout", "yes")
                startActivityForResult(mIntent, ADDRESS_REQUEST_CODE)
            }
        }
    }

    /**
     * Checks run in order: card form, then holder name. Only when both pass is progress shown and
     * the gateway configured. Merchant id and region must be set before createSession, because
     * every later gateway call depends on them.
     */
    private fun masterCardConfiguration() {
        var is_valid: Boolean = findViewById<CreditCardForm>(R.id.formCreditCard).isCreditCardValid
        if (is_valid) {
            findViewById<TextView>(R.id.txtCreditCardInvalid).visibility = View.GONE
            if (findViewById<TextInputEditText>(R.id.edtCardHolderName).text!!.isNotEmpty()) {

                showProgress()
                ApiController.getInstance().setMerchantServerUrl(globalClass!!.MERCHANT_SERVER_URL)


                gateway.setMerchantId(globalClass!!.GATEWAY_MERCHANT_ID)
                gateway.setRegion(globalClass!!.GATEWAY_REGION)

                apiController.createSession(CreateSessionCallback())
            } else {
                findViewById<TextInputLayout>(R.id.ilCardHolderName).isErrorEnabled = true
                findViewById<TextInputLayout>(R.id.ilCardHolderName).error =
                    resources.getString(R.string.value_is_required)
            }
        } else {
            findViewById<TextView>(R.id.txtCreditCardInvalid).visibility = View.VISIBLE
        }

    }


    /**
     * Update the session
     */
    inner class UpdateSessionCallback : GatewayCallback {

        /**
         * Success here moves straight on to the 3DS enrollment check with the same sessionId.
         */
        override fun onSuccess(response: GatewayMap) {

            check3dsEnrollment()
        }

        /**
         * Any update failure dismisses progress and shows one generic payment error. The throwable
         * is not shown to the user.
         */
        override fun onError(throwable: Throwable) {
            dismissLoadingShowPaymentError()
        }
    }

    private fun dismissLoadingShowPaymentError() {
        dismissProgress()

        Toast.makeText(
            this,
            resources.getString(R.string.payment_error),
            Toast.LENGTH_LONG
        ).show()
    }

    /**
     * Update the session with new card details
     */
    internal fun updateSession(
        name: String,
        number: String,
        expiryMonth: String,
        expiryYear: String,
        cvv: String
    ) {
        // The keys are dotted field paths in the gateway's session format. The month and year
        // strings are passed through without validation.
        val request = GatewayMap()
            .set("sourceOfFunds.provided.card.nameOnCard", name)
            .set("sourceOfFunds.provided.card.number", number)
            .set("sourceOfFunds.provided.card.securityCode", cvv)
            .set("sourceOfFunds.provided.card.expiry.month", expiryMonth)
            .set("sourceOfFunds.provided.card.expiry.year", expiryYear)

        // sessionId starts as "" and must already hold the id from session creation. Otherwise the
        // update targets an empty session id.
        gateway.updateSession(
            this.sessionId,
            globalClass!!.GATEWAY_API_VERSION,
            request,
            UpdateSessionCallback()
        )
    }


    /**
     * Check 3DS enrollment
     */

    internal fun check3dsEnrollment() {
        // The order id is the part of a random UUID string before the first hyphen. For example,
        // "3f2a9c1e-..." gives "3f2a9c1e". This id is never compared with strOrderId.
        val orderId = UUID.randomUUID().toString()
        // The enrollment check always sends the literal amount "1" and currency "KWD", whatever
        // strGrandTotal holds.
        apiController.check3DSecureEnrollment(
            this.sessionId,
            "1",
            "KWD",
            orderId.substring(0, orderId.indexOf('-')),
            Check3DSecureEnrollmentCallback()
        )
    }

    /**
     * Process the payment
     */

    internal fun processPayment() {
        // Math.random() returns a double in [0, 1), so the transaction id is a string like
        // "0.7281934402". Two calls can produce the same value.
        val transactionId = Math.random().toString()

        // threeDSecureId starts as null and is passed through as it stands, so it must be set
        // before this call if the gateway needs it. strOrderId and strGrandTotal start as "" and
        // are sent unchanged.
        apiController.completeSession(
            this.sessionId,
            strOrderId,
            transactionId,
            strGrandTotal,
            "KWD",
            this.threeDSecureId,
            CompleteSessionCallback()
        )
    }

    inner class StoreListAdapter(
        private val mContext: Context,
        private val storeList: ArrayList<StockResponseModel.Stores>,
        var lati: Double,
        var longi: Double
    ) :
        RecyclerView.Adapter<StoreListAdapter.MyViewHolder>() {

        private var screenWidth: Int = 0
        private var screenHeight: Int = 0
        private var productheight: Int = 0
        private var productWidth: Int = 0


        @NonNull
        override fun onCreateViewHolder(@NonNull parent: ViewGroup, viewType: Int): MyViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_store_popup, parent, false)

            return MyViewHolder(itemView)
        }

        /**
         * Sizes are recalculated on every bind from the screen width. For example, a width of 1080
         * gives productheight 617 (1080 / 1.75, truncated) and screenHeight 308.
         */
        override fun onBindViewHolder(@NonNull holder: MyViewHolder, position: Int) {
            var displayMetrics = mContext.getResources().getDisplayMetrics()
            screenWidth = displayMetrics.widthPixels

            productWidth = screenWidth

            productheight = (screenWidth / 1.75).toInt()

            screenHeight = (productheight / 2)

            var lLayoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                productheight

            )

            lLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)

            holder.itemView.findViewById<TextView>(R.id.txtStoreName).text =
                storeList.get(position).store_name

            holder.itemView.findViewById<TextView>(R.id.txtStoreName).typeface =
                AppController.getInstance().boldFont

            holder.itemView.findViewById<TextView>(R.id.txtLocation).typeface =
                AppController.getInstance().normalFont

            holder.itemView.findViewById<TextView>(R.id.txtLocation).text =
                storeList.get(position).address

            holder.itemView.findViewById<TextView>(R.id.txtDistance).typeface =
                AppController.getInstance().boldFont

            holder.itemView.findViewById<ImageView>(R.id.imgLocateStore).setColorFilter(
                mContext.getResources().getColor(
                    R.color.secondary_text
                )
            )

            // Picking a store switches the screen to the pickup layout, records the store on both
            // the request model and strStoreID, and then rechecks stock.
            holder.itemView.setOnClickListener {
                dialog!!.dismiss()
                store_change = false

                findViewById<LinearLayout>(R.id.lnrMobile).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.lnrStoreLayout).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.lnrAddLayout).visibility = View.GONE

                modelStockRequest!!.pickup_store_id = storeList.get(position).store_id
                // The !! throws if the chosen store has a null store_id. By then pickup_store_id
                // has already been assigned.
                strStoreID = storeList.get(position).store_id!!

                findViewById<TextView>(R.id.txtStoreAddress).text =
                    getAddressFormatted(storeList.get(position))

                // Index 1 is taken as the pickup shipping method, so shipping_method must hold at
                // least two entries.
                strShpngCode = stockModel!!.shipping_method.get(1).code!!
                checkStock(stockModel!!.shipping_address.customer_address_id)

            }
        }

        /**
         * Name and phone are added whenever non-null, even if empty. Address, city and state are
         * added only when non-empty. Every part except the phone ends with '\n'. For example, name
         * "A", city "B" and phone "1" give "A\nB\n1".
         */
        fun getAddressFormatted(model: StockResponseModel.Stores): String {
            var address: String = ""

            if (model.store_name != null) address = (model.store_name + '\n')
            if (model.address != null && model.address!!.length > 0) address =
                (address + model.address + '\n')
            if (model.city != null && model.city!!.length > 0) address =
                (address + model.city + '\n')
            if (model.state != null && model.state!!.length > 0) address =
                (address + model.state + '\n')
            if (model.store_phone != null) address = (address + model.store_phone)
            return address
        }


        override fun getItemCount(): Int {
            return storeList.size
        }


        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        }
    }
}
