package com.lorbelia.riva.Checkout

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorbelia.riva.MyCart.StockRequestModel
import com.lorbelia.riva.MyCart.StockResponseModel
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.ContentMetadata

class CheckoutActivity : BaseActivity() {


    private var stockModel: StockResponseModel? = null
    private var modelStockRequest: StockRequestModel? = null

    private var typeBold: Typeface? = null
    private var typeSemibold: Typeface? = null
    private var typeNormal: Typeface? = null
    private var store_change = false

    private var strStoreID = ""
    private var strShpngCode = ""
    private var rdNormalshipId = 0

    /**
     * Requires stockModel to be loaded. Each call appends new buttons to radioGroupDelivery
     * without removing earlier ones.
     */
    private fun setShippingMethod() {
        // With no shipping methods, no buttons are added and the delivery option panel keeps its
        // layout visibility.
        if (!stockModel!!.shipping_method.isEmpty()) {
            for (i in stockModel!!.shipping_method.indices) {
                // Store pickup is a cart-wide flag. When it is off, no buttons are added at all
                // and the whole option panel is hidden.
                if (stockModel!!.storepickup_enabled) {
                    findViewById<LinearLayout>(R.id.lnrDeliveryOption).visibility = View.VISIBLE
                    val params = RadioGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    params.setMargins(0, resources.getDimensionPixelSize(R.dimen.five_dp), 0, 0)
                    val colorStateList = ColorStateList.valueOf(Color.parseColor("#141414"))

                    val rb = RadioButton(this)
                    rb.text = stockModel!!.shipping_method[i].title
                    rb.setTextColor(Color.parseColor("#141414"))
                    rb.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX, resources.getDimension(
                            R.dimen.SubTitleTextSize
                        )
                    )
                    rb.layoutParams = params

                    // buttonTintList needs API 21; older devices keep the default button tint.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        rb.buttonTintList = colorStateList
                    }
                    // The "tablerate_bestway" method starts selected as the default delivery
                    // choice.
                    if (stockModel!!.shipping_method[i].code == "tablerate_bestway") {
                        rb.isChecked = true
                    }
                    // The button id is the index of its shipping method
                    rb.id = i
                    rb.setOnClickListener { v ->
                        val pos = v.id
                        // Reads the clicked button's id as an index into shipping_method, so ids
                        // must stay equal to list positions.
                        strShpngCode = stockModel!!.shipping_method[pos].code
                        if (strShpngCode == "tablerate_bestway") {
                            // Delivery time slots are only toggled for the "kuwait_en" store;
                            // other stores leave lnrDelivery as it was.
                            if (AppController.instance.storeCodeEng.equals(
                                    "kuwait_en"
                                )
                            ) {
                                if (stockModel!!.delivery_time_slots.size > 0) {
                                    findViewById<LinearLayout>(R.id.lnrDelivery).visibility = View.VISIBLE
                                } else {
                                    findViewById<LinearLayout>(R.id.lnrDelivery).visibility = View.GONE
                                }
                            }
                            rdNormalshipId = pos
                            findViewById<LinearLayout>(R.id.lnrStoreLayout).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.lnrMobile).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.lnrAddLayout).visibility = View.VISIBLE
                            // Clears any chosen pickup store before re-checking stock, so the
                            // request is built for the customer's delivery address instead.
                            modelStockRequest!!.pickup_store_id = ""
                            strStoreID = ""
                            checkStock(
                                stockModel!!.shipping_address
                                    .customer_address_id
                            )
                        } else if (strShpngCode == "pickup_pickup") {
                            findViewById<LinearLayout>(R.id.lnrDelivery).visibility = View.GONE
                            // A null store list shows no stores, but the pickup selection still
                            // stands.
                            if (stockModel!!.store_list != null) showStores(stockModel!!.store_list)
                            store_change = false
                        }
                    }
                    findViewById<RadioGroup>(R.id.radioGroupDelivery).addView(rb)
                } else {
                    findViewById<LinearLayout>(R.id.lnrDeliveryOption).visibility = View.GONE
                }
            }
        }
    }

    private var adapter: ItemsAdapter? = null

    private fun setItemAdapter() {
        findViewById<RecyclerView>(R.id.rcyItemList).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.rcyItemList).layoutManager = LinearLayoutManager(this@CheckoutActivity)
        // All three typefaces must be set before this runs; a null one throws here.
        adapter = ItemsAdapter(
            this@CheckoutActivity,
            stockModel!!.items, typeBold!!, typeSemibold!!, typeNormal!!
        )
        findViewById<RecyclerView>(R.id.rcyItemList).adapter = adapter
        val buo = arrayOfNulls<BranchUniversalObject>(stockModel!!.items.size)
        for (i in 0 until stockModel!!.items.size) {
            // Builds one Branch object per cart item. All of them share the canonical identifier
            // "Checkout/" plus the quote id.
            buo[i] = BranchUniversalObject()
                .setContentMetadata(
                    ContentMetadata().setProductName(stockModel!!.items[i].name)
                        .setSku(stockModel!!.items[i].sku).setPrice(
                            stockModel!!.items[i].final_price.toDouble(),
                            AppController.instance.currencyType
                        )
                        .setQuantity(stockModel!!.items[i].quantity )
                ).setTitle(stockModel!!.items[i].name)
                .setCanonicalIdentifier("Checkout/" + stockModel!!.quote_id)
        }
    }
}
