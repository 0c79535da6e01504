package com.lorbelia.riva.MyCart.fragment

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.lorbelia.riva.Checkout.CheckoutActivity
import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.MyCart.AddToCartItemData
import com.lorbelia.riva.MyCart.CartActivity
import com.lorbelia.riva.MyCart.StockRequestModel
import com.lorbelia.riva.MyCart.StockResponseModel
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.RequestInterface
import com.google.android.material.snackbar.Snackbar
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class CartDataFragment : Fragment() {

    private var globalClass: Global? = null
    private var mCompositeDisposable: CompositeDisposable? = null
    private var arrListGlobal: ArrayList<AddToCartItemData.Item>? = null
    private var relMainHolder: RelativeLayout? = null
    private var strUserId = ""
    private var strMultiple_ProductId = ""
    private var strMultiple_ItemId = ""
    private var strMultiple_Quantity = ""
    private var strStoreId = ""
    private var modelStockRequest: StockRequestModel? = null

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String, view: ViewPager): CartDataFragment {
            val fragment = CartDataFragment()
            val args = Bundle()
            args.putString("param1", param1)
            args.putString("param2", param2)
            fragment.arguments = args
            // The ViewPager is kept in a field rather than in the Bundle, so only instances
            // created here have it set.
            fragment.viewPagerParent = view
            return fragment
        }
    }

    private fun checkStock() {

        // The host must be a HomeActivity or a CartActivity. Any other host fails this cast.
        Global.displayDialog(if(activity is HomeActivity) activity as HomeActivity else activity as CartActivity)

        // These are fields, so they are cleared first. Otherwise a second check would append to
        // the lists from the previous call.
        strMultiple_ProductId = ""
        strMultiple_ItemId = ""
        strMultiple_Quantity = ""

        if (arrListGlobal!!.size > 0) {

            // Each item adds one entry to all three lists at the same position, so the lists stay
            // aligned by index. For example, items 12 (quantity 1) and 40 (quantity 3) give
            // "12,40" and "1,3". The first entry has no leading comma. An empty cart sends empty
            // strings.
            for (a in 0 until arrListGlobal!!.size) {
                if (strMultiple_ProductId.length > 0)
                    strMultiple_ProductId += ",${arrListGlobal!![a].entity_id}"
                else
                    strMultiple_ProductId = arrListGlobal!![a].entity_id

                if (strMultiple_ItemId.length > 0)
                    strMultiple_ItemId += ",${arrListGlobal!![a].item_id}"
                else
                    strMultiple_ItemId = arrListGlobal!![a].item_id

                if (strMultiple_Quantity.length > 0)
                    strMultiple_Quantity += ",${arrListGlobal!![a].quantity}"
                else
                    strMultiple_Quantity = arrListGlobal!![a].quantity.toString()


            }
        }

        val requestInterface = RequestInterface.create()
        val params = StockRequestModel(strUserId, strMultiple_ProductId, strMultiple_ItemId, strMultiple_Quantity,
                "", strStoreId, "", "", AppController.getInstance().storeCode!!,
                AppController.getInstance().PARSE_DEVICE_TOKEN, globalClass!!.device_type, Build.MODEL, globalClass!!.api_version,
                Build.VERSION.RELEASE, AppController.getInstance().storeCode!!, AppController.getInstance().storeName, "" )
        // The same request is passed to CheckoutActivity as "model_request", so it must be kept
        // after building it.
        modelStockRequest = params

        // With a null mCompositeDisposable the safe call skips its argument, so no request is made
        // at all.
        mCompositeDisposable?.add(requestInterface.checkCartItemStock(globalClass!!.DOMAIN + "v5/customer/cartitemstock", params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ stockModel-> stockCart(stockModel) },
                        { error -> handleStockError(error) }))
    }


    private fun stockCart(stockModel: StockResponseModel?) {

        // Only status "200" with at least one item proceeds to checkout. A "200" with no items
        // falls through to the message branch.
        if (stockModel!!.status.equals("200") && stockModel!!.items.size > 0) {

            if (arrListGlobal!!.size > 0) {
                for (item in 0 until arrListGlobal!!.size) {
                }
            }


            Global.proceedToCheckout(if(activity is HomeActivity) activity as HomeActivity else activity as CartActivity, arrListGlobal!!,stockModel!!)
            Global.beginCheckoutInsider(stockModel!!.quote_id, stockModel!!.items.size.toString(), stockModel!!.total.grandtotal!!)
            // The progress dialog is hidden before CheckoutActivity is launched.
            Global.hideDialog()
            var intent = Intent(activity, CheckoutActivity::class.java)
            // A null or empty customer_address_id marks the checkout as having no saved address.
            if (stockModel!!.shipping_address.customer_address_id == null || stockModel!!.shipping_address.customer_address_id.isEmpty())
                intent.putExtra("add_avail", "no")
            else
                intent.putExtra("add_avail", "yes")

            intent.putExtra("model", stockModel)
            intent.putExtra("model_request", modelStockRequest)

            startActivity(intent)

        } else if (stockModel!!.status.equals("355")) {
            Global.hideDialog()

            Snackbar.make(relMainHolder!!, stockModel!!.message, Snackbar.LENGTH_LONG).setBackgroundTint(ContextCompat.getColor(if(activity is HomeActivity) activity as HomeActivity else activity as CartActivity, R.color.grey_200))
                    .setTextColor(ContextCompat.getColor(if(activity is HomeActivity) activity as HomeActivity else activity as CartActivity, R.color.primary_text)).setAction("Action", null).show()

        } else {
            Global.hideDialog()

            Snackbar.make(relMainHolder!!, stockModel!!.message, Snackbar.LENGTH_LONG).setBackgroundTint(ContextCompat.getColor(if(activity is HomeActivity) activity as HomeActivity else activity as CartActivity, R.color.grey_200))
                    .setTextColor(ContextCompat.getColor(if(activity is HomeActivity) activity as HomeActivity else activity as CartActivity, R.color.primary_text)).setAction("Action", null).show()

        }

    }

    /**
     * Any failure of the first request, whatever its cause, leads to one request of the other
     * kind.
     */
    private fun handleStockError(error: Throwable) {

        // Retry with the stock check that does not expect a shipping address
        checkStockForNoAdd()

    }

    /**
     * The dialog shown by checkStock is still open here, so it is not shown again. The lists are
     * rebuilt the same way before the request.
     */
    private fun checkStockForNoAdd() {

        strMultiple_ProductId = ""
        strMultiple_ItemId = ""
        strMultiple_Quantity = ""

        if (arrListGlobal!!.size > 0) {

            for (a in 0 until arrListGlobal!!.size) {
                if (strMultiple_ProductId.length > 0)
                    strMultiple_ProductId += ",${arrListGlobal!![a].entity_id}"
                else
                    strMultiple_ProductId = arrListGlobal!![a].entity_id

                if (strMultiple_ItemId.length > 0)
                    strMultiple_ItemId += ",${arrListGlobal!![a].item_id}"
                else
                    strMultiple_ItemId = arrListGlobal!![a].item_id

                if (strMultiple_Quantity.length > 0)
                    strMultiple_Quantity += ",${arrListGlobal!![a].quantity}"
                else
                    strMultiple_Quantity = arrListGlobal!![a].quantity.toString()


            }
        }

        val requestInterface = RequestInterface.create()
        val params = StockRequestModel(strUserId, strMultiple_ProductId, strMultiple_ItemId, strMultiple_Quantity,
                "", strStoreId, "", "", AppController.getInstance().storeCode!!,
                AppController.getInstance().PARSE_DEVICE_TOKEN, globalClass!!.device_type, Build.MODEL, globalClass!!.api_version,
                Build.VERSION.RELEASE, AppController.getInstance().storeCode!!, AppController.getInstance().storeName, "" )
        modelStockRequest = params

        // This uses the same path as checkStock through a different call. Its result goes to
        // stockCartNOADDRESS.
        mCompositeDisposable?.add(requestInterface.checkCartItemStock_NOADDRESS(globalClass!!.DOMAIN + "v5/customer/cartitemstock", params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ noadd->stockCartNOADDRESS(noadd) },
                        { error -> handleStockErrorNOADD(error) }))

    }

}
