package com.lorbelia.riva.MyCart.fragment

import android.database.Cursor
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.viewpager.widget.ViewPager
import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.MyCart.AddToCartItemData
import com.lorbelia.riva.MyCart.CartActivity
import com.lorbelia.riva.MyCart.UpdateCartRequst
import com.lorbelia.riva.MyCart.model.ReloadCart
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.ConnectionDetector
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.Helper
import com.lorbelia.riva.Util.NetworkUtil
import com.lorbelia.riva.Util.NpaGridLayoutManager
import com.lorbelia.riva.Util.RequestInterface
import com.lorbelia.riva.Util.SharedPreferencesManager
import com.lorbelia.riva.loadingdialog.LoadingView
import com.faltenreich.skeletonlayout.Skeleton
import com.faltenreich.skeletonlayout.applySkeleton
import com.google.android.material.snackbar.Snackbar
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import kotlin.jvm.JvmStatic
import kotlinx.android.synthetic.main.fragment_cart_data.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CartDataFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null

    private var strUserId = ""
    private var strItemId = ""
    private var cd: ConnectionDetector? = null
    private var strQuantity = ""
    private var layoutManager: NpaGridLayoutManager? = null
    private var is_loggedIN: Boolean = false
    private var isFromWish: Boolean = false
    private var isFromRefresh: Boolean? = false
    private var globalClass: Global? = null
    private var relMainHolder: RelativeLayout? = null

    private var mCompositeDisposable: CompositeDisposable? = null
    private var loadingView: LoadingView? = null

    private var c: Cursor? = null
    private var helper: Helper? = null
    private var viewPagerParent: ViewPager? = null
    private var skeleton: Skeleton? = null

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String, view: ViewPager): CartDataFragment {
            val fragment = CartDataFragment()
            val args = Bundle()
            args.putString("param1", param1)
            args.putString("param2", param2)
            fragment.arguments = args
            // The ViewPager is kept as a field rather than in the arguments bundle, so only this
            // instance holds it.
            fragment.viewPagerParent = view
            return fragment
        }
    }

    private fun handleCart(cartModel: AddToCartItemData) {
        // Status "200" with at least one item and status "500" are handled the same way. A
        // logged-in user who is online gets a fresh cart load. A guest gets the product list
        // instead.
        if (cartModel.status == "200" && cartModel.items.size > 0) {
            if (strUserId != "" && cd?.isConnectingToInternet()!!) {
                // These flags are set before the reload so that the next cart load knows it came
                // after a cart change.
                isFromWish = true
                isFromRefresh = true
                asyncCart().execute()
            } else {
                dismissProgress()
                if (strUserId == "") {
                    getAllProducts()
                }
            }
        } else if (cartModel.status == "500") {
            if (strUserId != "" && cd?.isConnectingToInternet()!!) {
                isFromWish = true
                isFromRefresh = true
                asyncCart().execute()
            } else {
                dismissProgress()
                if (strUserId == "") {
                    getAllProducts()
                }
            }
        } else {

            dismissProgress()
            Global.clearCartInsider()
            lnrNoItems?.visibility = View.VISIBLE
            lnrData?.visibility = View.GONE
            linBottom?.visibility = View.GONE
        }
        // The server message is shown whatever the status was, so the user sees the result of an
        // update or a delete.
        Snackbar.make(relMainHolder!!, cartModel.message, Snackbar.LENGTH_LONG)
            .setBackgroundTint(ContextCompat.getColor(
                (activity as? HomeActivity) ?: (activity as CartActivity), R.color.brown_button_color))
            .setAction("Action", null).show()

        updateBadgeToCart()

        if (activity is HomeActivity) {
            (activity as HomeActivity).updateBadge()

        }
    }

    override fun onResume() {
        super.onResume()
        var isCartVisible = false
        // Inside CartActivity the activity's flag decides whether to load. Otherwise the parent
        // must be a CartFragment.
        if (activity is CartActivity) {
            isCartVisible = (activity as CartActivity).isCartListVisible
        } else {
            isCartVisible = (parentFragment as CartFragment).isCartListVisible
        }

        // In HomeActivity the flag is replaced by whether the parent fragment is actually on
        // screen and not hidden.
        if (activity is HomeActivity) {
            isCartVisible = requireParentFragment().isVisible && !requireParentFragment().isHidden
        }

        // Only a page the user currently sees subscribes to ReloadCart events.
        if (userVisibleHint) {
            EventBus.getDefault().register(this)
        }

        strUserId =
            SharedPreferencesManager.getString((activity as? HomeActivity)
                                                   ?: (activity as CartActivity), "user_id", "")
        is_loggedIN = SharedPreferencesManager.getBoolean((activity as? HomeActivity)
                                                              ?: (activity as CartActivity),
            "is_user_login",
            false)

        updateBadgeToCart()

        layoutManager = NpaGridLayoutManager((activity as? HomeActivity)
                                                 ?: (activity as CartActivity), 1)
        rcyCartList?.itemAnimator = DefaultItemAnimator()
        rcyCartList?.layoutManager = layoutManager

        // Placeholders are shown only for logged-in users. They get three skeleton rows with no
        // shimmer while the cart loads.
        if (is_loggedIN) {

            val layoutManager1 = NpaGridLayoutManager((activity as? HomeActivity)
                                                          ?: (activity as CartActivity), 1)
            rcyDummy.itemAnimator = DefaultItemAnimator()
            rcyDummy.layoutManager = layoutManager1
            skeleton =
                rcyDummy.applySkeleton(R.layout.lv_item_skeleton_cart, itemCount = 3)
            skeleton!!.showShimmer = false
            skeleton!!.showSkeleton()

            skeletonItems.showSkeleton()
        }

        strUserId =
            SharedPreferencesManager.getString((activity as? HomeActivity)
                                                   ?: (activity as CartActivity), "user_id", "")
        if (strUserId != "") {
            getWishListIds()
            if (cd?.isConnectingToInternet()!!) {
                if (isCartVisible) {
                    asyncCart().execute()
                }
            } else {
                Global.clearCartInsider()
                lnrNoItems.visibility = View.VISIBLE
                lnrData.visibility = View.GONE
                linBottom.visibility = View.GONE
            }
        } else {
            getAllProducts()
        }

    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun reloadCart(reloadCart: ReloadCart) {

        // Any previous overlay is hidden first, so repeated ReloadCart events never stack
        // overlays.
        if (loadingView != null) {
            loadingView!!.hide()
        }

        // Nothing happens when the connectivity status is 0.
        if (NetworkUtil.getConnectivityStatus(
                (activity as? HomeActivity)
                    ?: (activity as CartActivity)) != 0) {

            if (strUserId != "") {
                if (cd != null && cd!!.isConnectingToInternet()) {

                    loadingView =
                        LoadingView.Builder((activity as? HomeActivity)
                                                ?: (activity as CartActivity), false)
                            .setProgressColorResource(R.color.black)
                            .setBackgroundColorRes(R.color.trans_bg_color)
                            .setProgressStyle(LoadingView.ProgressStyle.CYCLIC)
                            .setCustomMargins(0, 0, 0, resources.getDimension(R.dimen.fifty_dp)
                                .toInt())
                            .attachTo((activity as? HomeActivity)
                                          ?: (activity as CartActivity))
                    loadingView!!.show()

                    asyncCart().execute()
                }
            } else {
                getAllProducts()
            }
        }

    }

    /**
     * Opens a new Helper on each call. The cursor and the helper are closed in finally even if
     * reading fails.
     */
    fun updateBadgeToCart() {

        helper = Helper((activity as? HomeActivity) ?: (activity as CartActivity))
        try {
            c = helper?.cartProductsIds
            val selectedItems = ArrayList<String>()
            c?.moveToFirst()
            // An empty cursor leaves the list empty.
            if (c!!.moveToFirst()) {
                do {
                    selectedItems.add(c!!.getString(0))
                } while (c!!.moveToNext())
            }
        } catch (ex: Exception) {
            // cursor and helper are closed in finally
        } finally {
            if (c != null) c?.close()
            if (helper != null) helper!!.close()

        }
    }

    /**
     * Any failure ends the progress display and shows the generic error snackbar. relMainHolder
     * must already be set.
     */
    private fun handleError(error: Throwable) {
        dismissProgress()
        Global.showErrorSnackbar(relMainHolder!!)
    }

    /**
     * strUserId, strItemId and strQuantity must be set before this call, because they are copied
     * into the request.
     */
    private fun updateQty() {
        showProgress()
        val ri = RequestInterface.create()
        val requst = UpdateCartRequst(strUserId,
            strItemId,
            strQuantity,
            AppController.getInstance().getStoreCode()!!)

        // The request is sent only when a disposable container exists, so it can be cleared with
        // the fragment.
        if (mCompositeDisposable != null) {
            mCompositeDisposable!!.add(
                ri.updateCart(globalClass!!.getDOMAIN() + "customer/updatecartproduct", requst)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ cartModel ->
                                   handleCart(cartModel)
                               },
                        { error ->
                            handleError(error)
                        }))
        }
    }

    /**
     * Uses the same request body as updateQty but a different endpoint. Its result goes to the
     * deleteCart(cartModel) overload.
     */
    private fun deleteCart() {
        showProgress()
        val ri = RequestInterface.create()
        val requst = UpdateCartRequst(strUserId,
            strItemId,
            strQuantity,
            AppController.getInstance().getStoreCode()!!)
        if (mCompositeDisposable != null) {
            mCompositeDisposable!!.add(
                ri.updateCart(globalClass!!.getDOMAIN() + "customer/deletecartproduct", requst)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ cartModel ->
                                   deleteCart(cartModel)
                               },
                        { error ->
                            handleError(error)
                        }))
        }
    }
}
