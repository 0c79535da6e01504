package com.lorbelia.riva.HOME

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.lorbelia.riva.HOME.Model.TimeLineModel
import com.lorbelia.riva.ProductDetail.ProductDetailData
import com.lorbelia.riva.TImelineStory.StoriesProgressView
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.Helper
import com.lorbelia.riva.Util.RequestInterface
import com.lorbelia.riva.Util.SharedPreferencesManager
import com.lorbelia.riva.Wishlist.AddToWishLishModel
import com.lorbelia.riva.Wishlist.RemoveFromWishList
import com.lorbelia.riva.Wishlist.WIshListtemData
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.huawei.hms.analytics.HiAnalytics
import com.huawei.hms.api.ConnectionResult
import com.huawei.hms.api.HuaweiApiAvailability
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Story page fragment that also adds products to and removes them from the wishlist, keeping a
 * local wishlist table in step with the server reply.
 */
class DummyFragment : Fragment(), StoriesProgressView.StoriesListener {
    private var mActivity: Activity? = null
    private var globalClass: Global? = null
    private var helper: Helper? = null
    private var model: ProductDetailData? = null
    private var strUserId: String = ""
    private var strProductName: String = ""
    private var strWishFinalPrice: String = ""
    private var mCompositeDisposable: CompositeDisposable? = null
    private var strWishProductID: String = ""
    private var strWishItemID: String = ""
    private var btmSheetProduct: BottomSheetDialog? = null
    private var btmSheetList: BottomSheetDialog? = null
    private var strProductId: String = ""

    companion object {
        /**
         * Arguments go into a Bundle so they survive the fragment being recreated. "post" holds
         * position while "frag_post" holds post.
         */
        fun newInstance(position: Int, arrList: ArrayList<TimeLineModel>, post: Int, isFirst: Boolean, img: String): DummyFragment {
            val bundle = Bundle()
            bundle.putInt("post", position)
            bundle.putSerializable("arrList", arrList)
            bundle.putSerializable("frag_post", post)
            bundle.putBoolean("first", isFirst)
            bundle.putString("image", img)
            val fragment = DummyFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Failures only hide the progress indicator. No message is shown and the local table is left
     * untouched.
     */
    fun handleWishListError(error: Throwable) {
        dismissProgress()
    }
    private fun handleWish(wishlistModel: WIshListtemData) {
        dismissProgress()
        // The snackbar is anchored to the open bottom sheet's window so it shows above the dialog.
        // The product sheet wins if both are showing.
        if (btmSheetProduct != null && btmSheetProduct!!.isShowing) {
            val snackbar = Snackbar.make(btmSheetProduct!!.window!!.decorView, wishlistModel.message.toString(), Snackbar.LENGTH_LONG)
            snackbar.setAction("Action", null).show()
        } else if (btmSheetList != null && btmSheetList!!.isShowing) {
            if (null != wishlistModel.message) {
                val snackbar = Snackbar.make(btmSheetList!!.window!!.decorView, wishlistModel.message!!, Snackbar.LENGTH_LONG)
                snackbar.setAction("Action", null).show()
            }
        }
        if (wishlistModel.status.equals("200")) {
            val helper = Helper(mActivity)
            //insert wishlist
            helper.deleteAll("wishlist")
            if (wishlistModel.items!!.size > 0)
                for (i in 0 until wishlistModel.items!!.size) {
                    helper.insertProductsToWishlist(wishlistModel.items?.get(i)?.item_id, wishlistModel.items?.get(i)?.entity_id)
                }
            // Runs only after the table has been rebuilt from this reply.
            getWishlistIds()
            val currency = SharedPreferencesManager.getString(mActivity!!, "currency", "KWD")
            val isoCode3 = AppController.getInstance().getISOCode3()
            globalClass!!.Add_Fb_Event(mActivity!!, isoCode3, strWishProductID, strWishItemID, strProductName, strWishFinalPrice, "Wishlist")
            try {
                // Exactly one analytics backend gets the event: HiAnalytics when Huawei Mobile
                // Services are available, Firebase otherwise.
                if (HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(mActivity!!) == ConnectionResult.SUCCESS) {
                    val instance = HiAnalytics.getInstance(mActivity!!)
                    val bundle = Bundle()
                    // The backslash keeps "$" literal so the keys start with a dollar sign instead
                    // of being string templates.
                    bundle.putString("\$ProductId", strProductId)
                    bundle.putString("\$ProductName", strProductName)
                    // An empty or non-numeric price throws NumberFormatException here. The catch
                    // below swallows it, so no event is logged.
                    bundle.putDouble("\$Price", strWishFinalPrice.toDouble())
                    bundle.putString("\$CurrName", isoCode3)
                    instance.onEvent("\$AddProduct2WishList", bundle)
                } else {
                    val firebaseAnalytics = FirebaseAnalytics.getInstance(mActivity!!)
                    val bundle = Bundle()
                    // Firebase gets the stored currency, defaulting to "KWD", while HiAnalytics
                    // gets the ISO code.
                    bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency)
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, strProductId)
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, strProductName)
                    bundle.putString(FirebaseAnalytics.Param.PRICE, strWishFinalPrice)
                    firebaseAnalytics.logEvent("add_to_wishlist", bundle)
                }
            } catch (e: Exception) {

            }
        }
    }
    private fun handleDelWish(wishlistModel: WIshListtemData) {
        dismissProgress()
        if (btmSheetProduct != null && btmSheetProduct!!.isShowing) {

            if (null != wishlistModel.message) {
                val snackbar = Snackbar.make(btmSheetProduct!!.window!!.decorView, wishlistModel.message!!, Snackbar.LENGTH_LONG)
                snackbar.setAction("Action", null).show()
            }
        } else if (btmSheetList != null && btmSheetList!!.isShowing) {
            if (null != wishlistModel.message) {
                val snackbar = Snackbar.make(btmSheetList!!.window!!.decorView, wishlistModel.message!!, Snackbar.LENGTH_LONG)
                snackbar.setAction("Action", null).show()
            }
        }

        if (wishlistModel.status.equals("200")) {
            val h = Helper(mActivity)
            //insert wishlist
            h.deleteAll("wishlist")
            if (wishlistModel.items!!.size > 0)
                for (i in 0 until wishlistModel.items!!.size) {
                    h.insertProductsToWishlist(wishlistModel.items?.get(i)?.item_id, wishlistModel.items?.get(i)?.entity_id)
                }
            getWishlistIds()
        }

    }
    private fun adddelWishlist(strType: String) {
        // Adds to or removes from the wishlist depending on strType
        showProgress()
        val methodService: RequestInterface =
            RequestInterface.create()
        // Any value other than "Add" takes the removal path.
        if (strType.equals("Add")) {
            val model = AddToWishLishModel(
                strUserId,
                strWishProductID,
                "1",
                "", AppController.getInstance().storeCode!!)

            // observeOn puts handleWish on the main thread, which it needs because it touches
            // dialogs and snackbars.
            mCompositeDisposable?.add(methodService.addToWishlist(globalClass!!.DOMAIN + "customer/addwishlistproduct", model)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { data -> this.handleWish(data) },
                    { error -> this.handleWishListError(error) }
                ))
        } else {
            val list =
                RemoveFromWishList(
                    strUserId,
                strWishItemID,AppController.getInstance().storeCode!!)

            mCompositeDisposable?.add(methodService.removeFromWishlist(globalClass!!.DOMAIN + "customer/deletewishlistproduct", list)
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { data -> this.handleDelWish(data) },
                    { error -> this.handleWishListError(error) }
                ))
        }
    }
}
