package com.lorbelia.riva.Checkout

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ImageRequest
import coil.request.ImageResult
import coil.transition.CrossfadeTransition
import com.lorbelia.riva.MyCart.StockResponseModel
import com.lorbelia.riva.ProductDetail.ProductDetailData
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.Helper
import com.lorbelia.riva.Util.ProportionalImageView
import com.lorbelia.riva.Util.SharedPreferencesManager
import com.devmarvel.creditcardentry.library.CreditCardForm
import com.gmail.samehadar.iosdialog.CamomileSpinner
import com.google.android.material.textfield.TextInputEditText
import com.mastercard.gateway.android.sdk.Gateway
import com.mastercard.gateway.android.sdk.GatewayCallback
import com.mastercard.gateway.android.sdk.GatewayMap

class CheckoutActivity : BaseActivity() {

    var globalClass: Global? = null

    /* Typefaces */
    private var typeBold: Typeface? = null
    private var typeNormal: Typeface? = null
    private var typeSemibold: Typeface? = null
    private var threeDSecureId: String? = null
    private var sessionId = ""

    inner class CreateSessionCallback : ApiController.CreateSessionCallback {
        override fun onSuccess(sessionId: String, apiVersion: String) {
            // Store the session id before updateSession runs, so later gateway steps read the
            // current session rather than the empty default.
            this@CheckoutActivity.sessionId = sessionId

            val strCardHolderName = findViewById<TextInputEditText>(R.id.edtCardHolderName).text.toString()
            // Spaces are stripped from the number the form shows, so "1234 5678" becomes
            // "12345678".
            val strCardNum = findViewById<CreditCardForm>(R.id.formCreditCard).creditCard.cardNumber.toString().replace(" ", "")
            val strCVV = findViewById<CreditCardForm>(R.id.formCreditCard).creditCard.securityCode.toString()
            val strMonth = findViewById<CreditCardForm>(R.id.formCreditCard).creditCard.expMonth.toString()
            val strYear = findViewById<CreditCardForm>(R.id.formCreditCard).creditCard.expYear.toString()

            // update session with payment details, then check 3DS enrollment
            updateSession(
                strCardHolderName,
                strCardNum,
                strMonth,
                strYear,
                strCVV
            )
        }

        override fun onError(throwable: Throwable) {
            dismissLoadingShowPaymentError()
        }
    }

    inner class UpdateSessionCallback : GatewayCallback {
        override fun onSuccess(response: GatewayMap) {
            check3dsEnrollment()
        }

        override fun onError(throwable: Throwable) {
            dismissLoadingShowPaymentError()
        }
    }

    inner class Check3DSecureEnrollmentCallback : ApiController.Check3DSecureEnrollmentCallback {

        override fun onSuccess(response: GatewayMap) {
            // Reading the version string with Integer.valueOf throws NumberFormatException if
            // GATEWAY_API_VERSION is not a plain integer, and the !! throws if globalClass was
            // never set.
            val apiVersionInt = Integer.valueOf(globalClass!!.GATEWAY_API_VERSION)

            // The cast throws if the response has no 3DSecureId entry, because a null value cannot
            // be cast to a non-null String.
            val threeDSecureId = response["gatewayResponse.3DSecureId"] as String
            // The redirect HTML is optional and stays null when the gateway sends no
            // authentication redirect body.
            val redirectHtml: String? = if (response.containsKey("gatewayResponse.3DSecure.authenticationRedirect.simple.htmlBodyContent")) {
                response["gatewayResponse.3DSecure.authenticationRedirect.simple.htmlBodyContent"] as String
            } else {
                null
            }

            // Only gateway API versions up to 46 are handled here, and those versions report
            // enrollment through summaryStatus.
            if (apiVersionInt <= 46) {
                val summaryStatus = response["gatewayResponse.3DSecure.summaryStatus"] as String

                // check the card enrollment status
                if (CARD_ENROLLED.equals(summaryStatus, ignoreCase = true)) {
                    // show 3D Secure webview
                    Gateway.start3DSecureActivity(
                        this@CheckoutActivity,
                        redirectHtml
                    )
                } else {
                    // Clear any id left from an earlier attempt first. Only a card that is not
                    // enrolled, or a card where authentication is not available, carries the id
                    // into processPayment. Any other status pays with a null id.
                    this@CheckoutActivity.threeDSecureId = null

                    if (CARD_NOT_ENROLLED.equals(summaryStatus, ignoreCase = true)
                        || AUTHENTICATION_NOT_AVAILABLE.equals(summaryStatus, ignoreCase = true)
                    ) {
                        this@CheckoutActivity.threeDSecureId = threeDSecureId
                    }

                    processPayment()
                }
            }
        }

        override fun onError(throwable: Throwable) {
            dismissLoadingShowPaymentError()
        }
    }

    /**
     * Binds checkout line items: image, name, formatted final price, quantity and option labels.
     * Layout sizes are computed once from the screen width in init.
     */
    inner class ItemsAdapter(
        private val mContext: Context,
        var itemList: ArrayList<StockResponseModel.Item>?,
        private val typeBold: Typeface,
        private val typeSemibold: Typeface,
        private val typeNormal: Typeface
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        val VIEW_TYPE_ITEM = 0
        private var strUserId = ""
        private var strProductId = ""
        private var helper: Helper = Helper(mContext)
        private val layoutInflater: LayoutInflater
        private val globalClass: Global = Global(mContext)
        internal var appController: AppController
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
        val isEmpty: Boolean
            get() = itemCount == 0

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            // Only VIEW_TYPE_ITEM creates a holder. Any other view type leaves it null, and the !!
            // below throws.
            var holder: RecyclerView.ViewHolder? = null
            LayoutInflater.from(parent.context)
            if (viewType == VIEW_TYPE_ITEM) {
                val v =
                    layoutInflater.inflate(
                        R.layout.item_checkout,
                        parent, false
                    )
                holder = ItemHolder(
                    v!!
                )
            }
            return holder!!
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
            if (getItemViewType(i) == VIEW_TYPE_ITEM) {
                val porductHolder = holder as ItemHolder
                val objModel =
                    itemList!![i]
                // The spinner runs until Coil reports success or error. Both listeners stop it and
                // hide it.
                porductHolder.spinProgress.start()
                porductHolder.txtProductName.text = objModel.name
                porductHolder.txtProductPrice.text =
                    AppController.instance.getPriceFormatted(objModel.final_price)
                // The quantity is shown as an integer after "x", so 3 becomes "x3".
                porductHolder.txtQuntity.text =
                    "x" + objModel.quantity.toInt()
                porductHolder.txtProductPrice.typeface = typeNormal
                porductHolder.txtQuntity.typeface = typeNormal
                porductHolder.txtProductName.typeface = typeNormal
                // The last row hides its divider. The else branch matters because recycled holders
                // may have hidden it earlier.
                if (i == itemList!!.size - 1) {
                    porductHolder.itemView.findViewById<LinearLayout>(R.id.lnrDiv).visibility =
                        View.GONE
                } else {
                    porductHolder.itemView.findViewById<LinearLayout>(R.id.lnrDiv).visibility =
                        View.VISIBLE
                }
                // This adds one label per configurable option. Color and Size are matched ignoring
                // case and use localized captions. Any other type shows its raw type text.
                if (objModel.configurable_option != null) {
                    val optionsSize =
                        objModel.configurable_option!!.size
                    if (optionsSize > 0) {
                        for (j in 0 until optionsSize) {
                            val tv = TextView(mContext)
                            if ((objModel.configurable_option!![j] as ProductDetailData.ConfigurableOption)
                                    .type.equals("Color", true)
                            ) {
                                // Only the first attribute value is shown. A null attribute list
                                // gives an empty value.
                                tv.text = resources.getString(R.string.color) + ": " + ((objModel
                                    .configurable_option!![j] as ProductDetailData.ConfigurableOption)
                                    .attributes?.get(0)?.value ?: "")
                            } else if ((objModel.configurable_option!![j] as ProductDetailData.ConfigurableOption)
                                    .type.equals("Size", true)
                            ) {
                                tv.text = resources.getString(R.string.size) + ": " + ((objModel
                                    .configurable_option!![j] as ProductDetailData.ConfigurableOption).attributes?.get(0)?.value ?: "")
                            } else {
                                tv.text = (objModel.configurable_option!!.get(j) as ProductDetailData.ConfigurableOption).type.toString() + ": " + ((objModel.configurable_option!!.get(j) as ProductDetailData.ConfigurableOption).attributes?.get(
                                    0
                                )?.value ?: "")
                            }
                            tv.isAllCaps = true
                            val layoutParams = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            )
                            layoutParams.setMargins(
                                0,
                                resources.getDimension(R.dimen.subtitle_desc_margin).toInt(),
                                0,
                                0
                            )
                            tv.layoutParams = layoutParams
                            tv.setTextColor(resources.getColor(R.color.primary_text))
                            tv.setTextSize(
                                TypedValue.COMPLEX_UNIT_PX,
                                resources.getDimension(R.dimen.eleven_textsize)
                            )
                            tv.typeface = typeBold
                            // For Arabic, the labels are right-aligned to match right-to-left
                            // reading.
                            if (AppController.instance.lang == "ar") {
                                tv.gravity = Gravity.RIGHT
                            }
                            porductHolder.lnrAttribute.addView(tv)
                        }
                    }
                }
                val image = porductHolder.imgProduct
                // A null or empty image URL falls back to the shared no-image placeholder.
                val uri =
                    if (objModel.image_url != null && objModel.image_url != "") objModel.image_url else Global.strNoImage
                val imageLoader = Coil.imageLoader(image.context)
                val request = ImageRequest.Builder(image.context)
                    .data(uri)
                    .target(image)
                    .apply {
                        crossfade(true)
                        crossfade(800)
                        allowConversionToBitmap(true)
                        bitmapConfig(Bitmap.Config.ARGB_8888)
                        allowHardware(true)
                        listener(object : ImageRequest.Listener {
                            override fun onSuccess(request: ImageRequest, metadata: ImageResult.Metadata) {
                                porductHolder.spinProgress.stop()
                                porductHolder.spinProgress.visibility = View.GONE
                            }

                            override fun onError(request: ImageRequest, throwable: Throwable) {
                                porductHolder.spinProgress.stop()
                                porductHolder.spinProgress.visibility = View.GONE
                            }
                        })
                    }
                    .transition(CrossfadeTransition())
                    .build()

                imageLoader.enqueue(request)
            }
        }

        override fun getItemViewType(position: Int): Int {
            return VIEW_TYPE_ITEM
        }

        override fun getItemCount(): Int {
            // A null list counts as zero items, so isEmpty is true and no binding happens.
            return if (itemList == null) 0 else itemList!!.size
        }

        private fun getItem(position: Int): StockResponseModel.Item {
            return itemList!![position]
        }

        inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
            val imgProduct: ImageView
            val txtProductName: TextView
            val txtProductPrice: TextView
            val txtQuntity: TextView
            val spinProgress: CamomileSpinner
            val lnrAttribute: LinearLayout

            init {
                imgProduct = view.findViewById<View>(R.id.imgProduct) as ProportionalImageView
                txtProductName = view.findViewById<View>(R.id.txtProductName) as TextView
                txtProductPrice = view.findViewById<View>(R.id.txtProductPrice) as TextView
                txtQuntity = view.findViewById<View>(R.id.txtQuntity) as TextView
                spinProgress = view.findViewById<View>(R.id.spinProgress) as CamomileSpinner
                lnrAttribute = view.findViewById<View>(R.id.lnrAttribute) as LinearLayout
            }
        }

        init {
            val displayMetrics = mContext.resources.displayMetrics
            appController =
                mContext.applicationContext as AppController
            layoutInflater = LayoutInflater.from(mContext)
            strUserId = SharedPreferencesManager.getString(mContext, "user_id", "")
            screenWidth = displayMetrics.widthPixels
            // The dimension is truncated before the subtraction. With a width of 1081 and ten_dp
            // of 27.5px, integer division gives 540, and 540 - 27 = 513.
            productWidth = screenWidth / 2 - mContext.resources.getDimension(R.dimen.ten_dp)
                .toInt()
            // Here the float is subtracted before truncating, so the same numbers give 540 - 27.5
            // = 512.5, which becomes 512. This can end up one pixel smaller than productWidth.
            productGrid = (screenWidth / 2 - mContext.resources.getDimension(R.dimen.ten_dp)).toInt()
            // Calculate the product-list_new item height
            productheight = (productWidth * 1.3).toInt()
            // The full width loses ten_dp on each side. A width of 1080 with 30px gives 1020, and
            // the height copies it, so the item is square.
            listItemW = screenWidth - (2 * mContext.resources
                .getDimension(R.dimen.ten_dp)).toInt()
            listItemH = listItemW
            textWidth =
                (screenWidth / 2 - mContext.resources.getDimension(R.dimen.ten_dp)).toInt()
            margin5 = mContext.resources.getDimension(R.dimen.five_dp).toInt()
            margin7 = mContext.resources.getDimension(R.dimen.seven_dp).toInt()
            margin10 = mContext.resources.getDimension(R.dimen.ten_dp).toInt()
        }
    }

    /**
     * These are gateway summaryStatus values. They are compared case-insensitively in the
     * enrollment callback.
     */
    companion object {
        private const val CARD_ENROLLED = "CARD_ENROLLED"
        private const val CARD_NOT_ENROLLED = "CARD_NOT_ENROLLED"
        private const val AUTHENTICATION_NOT_AVAILABLE = "AUTHENTICATION_NOT_AVAILABLE"
    }
}
