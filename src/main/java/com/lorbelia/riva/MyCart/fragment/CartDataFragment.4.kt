package com.lorbelia.riva.MyCart.fragment

import android.app.Dialog
import android.database.Cursor
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.MyCart.AddToCartItemData
import com.lorbelia.riva.MyCart.CartActivity
import com.lorbelia.riva.MyCart.UpdateSizeRequest
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.Helper
import com.lorbelia.riva.Util.RequestInterface
import com.lorbelia.riva.Util.SharedPreferencesManager
import com.lorbelia.riva.Wishlist.Model.ReloadWishList
import com.lorbelia.riva.Wishlist.MoveTOWishlist
import com.lorbelia.riva.Wishlist.WIshListtemData
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.huawei.hms.analytics.HiAnalytics
import com.huawei.hms.api.HuaweiApiAvailability
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.JvmStatic
import org.greenrobot.eventbus.EventBus

/**
 * Every context lookup here casts activity to HomeActivity or CartActivity, so this fragment must
 * be hosted by one of those two; any other host throws ClassCastException.
 */
class CartDataFragment : Fragment() {
    private var isFromOutStck:Boolean = false
    private var isFromWish:Boolean = false

    private var is_loggedIN: Boolean = false
    private var relMainHolder:RelativeLayout? = null
    private var globalClass: Global? = null
    private var mCompositeDisposable: CompositeDisposable? = null
    private var wish_count: Int = 0
    private var loading: Dialog? = null

    private var strUserId:String = ""
    private var isFromRefresh: Boolean? = false

    private var strParentMultiple_Out: String = ""
    private var strItemMultiple_Out: String = ""

    // Move to WishList
    private var strProductId:String = ""
    private var strFinal_Price:String = ""
    private var strProductName:String = ""

    private var strSubtotal = "0"
    private var strItemId = ""
    private var strQuantity = ""
    private var strAttributeId_Size = ""
    private var strOptionId_Size = ""




    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment CartDataFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String,view: ViewPager) =
                CartDataFragment().apply {
                    arguments = Bundle().apply {
                        putString("param1", param1)
                        putString("param2", param2)

                    }
                    // The pager is kept as a field. Only param1 and param2 go into the arguments
                    // Bundle.
                    viewPagerParent = view
                }

    }

    private fun setTotalAmt(arrList:ArrayList<AddToCartItemData.Item>){
        var totalItemAmount = 0
        if (arrList.size>0){
            for (i in 0 until arrList.size){
                val amt = arrList.get(i).quantity
                totalItemAmount+=amt

            }
        }
        // A total of 0 matches neither branch, so the item label keeps whatever text it had
        // before.
        if (totalItemAmount == 1){
            view?.findViewById<TextView>(R.id.txtTotalItems)?.text = resources?.getString(R.string.item) + " ("+totalItemAmount+")"
        }
        else if(totalItemAmount>1) {
            view?.findViewById<TextView>(R.id.txtTotalItems)?.text = resources?.getString(R.string.items) + " ("+totalItemAmount+")"
        }


        // Guests get totals computed locally from final_price times quantity; for example 3.5 x 2
        // plus 1.0 x 1 gives 8.0. Logged-in users get the server subtotal held in strSubtotal. A
        // non-numeric final_price throws NumberFormatException here.
        if (!is_loggedIN){
            var totalAmount = 0.0
            if (arrList.size>0){
                for (i in 0..arrList.size-1){
                    val itemPrice = arrList.get(i).final_price.toDouble()
                    val cnt = arrList.get(i).quantity.toDouble()
                    totalAmount += itemPrice*cnt
                }
            }
            view?.findViewById<TextView>(R.id.txtSubtotal)?.text = AppController.getInstance().getPriceFormatted(totalAmount.toString())
            // The shipping row is hidden only for guests; the logged-in branch leaves it as it is.
            view?.findViewById<LinearLayout>(R.id.lnrShippingCharges)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.txtCartTotal)?.text = AppController.getInstance().getPriceFormatted(totalAmount.toString())
            view?.findViewById<TextView>(R.id.txtTotalAmount)?.text = AppController.getInstance().getPriceFormatted(totalAmount.toString())

        }else {
            view?.findViewById<TextView>(R.id.txtCartTotal)?.text = AppController.getInstance().getPriceFormatted(strSubtotal)
            view?.findViewById<TextView>(R.id.txtTotalAmount)?.text = AppController.getInstance().getPriceFormatted(strSubtotal)

        }



    }


    private fun showProgress() {
        try {
            // If the host is neither activity, the cast throws inside the try, the trace is
            // printed and no dialog is shown.
            loading = Dialog(
                    if (activity is HomeActivity) activity as HomeActivity else activity as CartActivity,
                    R.style.TranslucentDialog
            )
            loading!!.setContentView(R.layout.custom_loading_view)
            loading!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            loading!!.setCanceledOnTouchOutside(false)
            if (loading != null) {
                if (!loading!!.isShowing) {
                    loading!!.show()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun dismissProgress() {
        try {
            loading?.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * The cart row is taken from strItemId, not from a parameter, so that field must be set before
     * calling.
     */
    private fun moveToWishList(strProId: String,productNM: String,strfinalPrice:String) {
        Global.itemAddedWishlistInsider(productNM, strProId,"",strfinalPrice)
        showProgress()
        val ri = RequestInterface.create()
        // getStoreCode() must not be null here, or the !! throws before the request is sent.
        val deleteInput = MoveTOWishlist(strUserId, strItemId, strProId, "0","",AppController.getInstance().getStoreCode()!!)

        // The safe call skips its argument too, so while mCompositeDisposable is null the request
        // is never built or sent.
        mCompositeDisposable?.add(
                ri.moveToWishlist(
                        globalClass!!.DOMAIN + "customer/movetowishlist",deleteInput )
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                { addressmodel -> handleWish(addressmodel) },
                                { error -> handleError(error) }
                        )
        )
    }

    private fun handleWish(addressmodel: WIshListtemData) {
        // The status is compared as the string "200". On any other value only the progress dialog
        // is dismissed, but the server message is still shown below.
        if(addressmodel.status.equals("200")){
            EventBus.getDefault().post(ReloadWishList(0, false))
            isFromWish = true
            isFromRefresh = true
            // A pending multiple out-of-stock move clears its stored ids and skips the local
            // wishlist insert and analytics. Only a single-item move records them.
            if (strItemMultiple_Out.length>0){
                isFromOutStck = true
                strItemMultiple_Out = ""
                strParentMultiple_Out = ""
            }else {
                Helper(if (activity is HomeActivity) activity as HomeActivity else activity as CartActivity)?.insertProductsToWishlist(strItemId,strProductId)
                val strCurrency =  SharedPreferencesManager.getString(
                        if (activity is HomeActivity) activity as HomeActivity else activity as CartActivity,
                        "currency","KWD" )
                var strSymbl = ""
                strSymbl = AppController.getInstance().getISOCode3()
                globalClass!!.Add_Fb_Event(if (activity is HomeActivity) activity as HomeActivity else activity as CartActivity,strSymbl,strProductId,strItemId,strProductName,strFinal_Price,"Wishlist")
                try {
                    // A result of 0 means Huawei Mobile Services are available, so the event goes
                    // to HiAnalytics. Otherwise it goes to Firebase.
                    if ((HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(if (activity is HomeActivity) activity as HomeActivity else activity as CartActivity) == 0)){
                        val hiAnalytics = HiAnalytics.getInstance(if (activity is HomeActivity) activity as HomeActivity else activity as CartActivity)
                        val params = Bundle()
                        params.putString("\$ProductId", strProductId)
                        params.putString("\$ProductName", strProductName)
                        // HiAnalytics gets the price as a double and the ISO code as currency.
                        // Firebase gets the raw price string and the stored "currency" preference,
                        // which defaults to "KWD". A non-numeric price throws here and is caught
                        // below.
                        params.putDouble("\$Price", strFinal_Price.toDouble())
                        params.putString("\$CurrName", strSymbl)
                        params.putString("\$Category", "")
                        hiAnalytics.onEvent("\$AddProduct2WishList", params)

                    }else {

                        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(if (activity is HomeActivity) activity as HomeActivity else activity as CartActivity)
                        val params = Bundle()
                        params.putString(FirebaseAnalytics.Param.CURRENCY, strCurrency)
                        params.putString(FirebaseAnalytics.Param.ITEM_ID, strProductId)
                        params.putString(FirebaseAnalytics.Param.ITEM_NAME, strProductName)
                        params.putString(FirebaseAnalytics.Param.PRICE, strFinal_Price)
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_WISHLIST, params)
                    }

                }catch (e:Exception){
                    e.printStackTrace()
                }

            }


            // The wishlist ids are recounted from the local store before the cart is reloaded.
            getWishListIds()
            asyncCart().execute()

        }else{
            dismissProgress()
        }
        // relMainHolder must already be set, or the !! throws when a message arrives.
        addressmodel.message?.let {
            Snackbar.make(
                    relMainHolder!!,
                    it,
                    Snackbar.LENGTH_LONG
            )
                    .setBackgroundTint( ContextCompat.getColor(if (activity is HomeActivity) activity as HomeActivity else activity as CartActivity, R.color.brown_button_color))
                    .setAction("Action", null).show()
        }
    }
    private fun getWishListIds() {
        val helper = Helper(if (activity is HomeActivity) activity as HomeActivity else activity as CartActivity)

        val listid = ArrayList<String>()

        var cursor: Cursor? = null
        try {
            cursor = helper.wishlistProductsIds
            // This result is ignored. The check on the next line decides whether there are rows.
            cursor.moveToFirst()

            if (cursor!!.moveToFirst()) {
                do {
                    listid.add(cursor.getString(0))

                } while (cursor.moveToNext())
            }

        } catch (e: Exception) {
            // keep the ids read so far
        } finally {
            cursor?.close()
            helper.close()
        }
        // If reading fails partway, wish_count is the number of ids read before the failure.
        wish_count = listid.size
    }




    private fun updateSize(){
        showProgress()
        val ri = RequestInterface.create()
        // strItemId, strQuantity, strOptionId_Size and strAttributeId_Size must all be set before
        // this call.
        val updateSizeRequest=  UpdateSizeRequest(strUserId, strItemId, strQuantity,AppController.getInstance().getStoreCode()!!,strOptionId_Size,strAttributeId_Size)



        mCompositeDisposable?.add(
                ri.updateSize(
                        globalClass!!.DOMAIN + "customer/updatecartproduct",updateSizeRequest )
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                { cartModel -> handleCart(cartModel) },
                                { error -> handleError(error) }
                        )
        )
    }



}
