package com.lorbelia.riva.Wishlist.fragments

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.MyCart.CartActivity
import com.lorbelia.riva.MyCart.fragment.CartFragment
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.ConnectionDetector
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.Helper
import com.lorbelia.riva.Util.NetworkUtil
import com.lorbelia.riva.Util.RequestInterface
import com.lorbelia.riva.Util.SharedPreferencesManager
import com.lorbelia.riva.Wishlist.Item
import com.lorbelia.riva.Wishlist.Model.OnWishlistClickListener
import com.lorbelia.riva.Wishlist.Model.ReloadWishList
import com.lorbelia.riva.Wishlist.RemoveFromWishList
import com.lorbelia.riva.Wishlist.WIshListtemData
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.JvmStatic
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Wishlist tab that lives either directly in CartActivity or inside a CartFragment parent. Several
 * paths cast to one of these two hosts, so any other host throws ClassCastException.
 */
class WishListFragment : Fragment(), OnWishlistClickListener {

    private var mCompositeDisposable: CompositeDisposable? = null
    private var globalClass: Global? = null
    private lateinit var mActivity: Activity
    private var progressBarStatic: ProgressBar? = null
    private var btmSheetConfig: BottomSheetDialog? = null
    private var linCustomOpt: LinearLayout? = null
    private var txtAddToCart: TextView? = null
    private var txtOverlay: TextView? = null
    private var progressBar: ProgressBar? = null
    private var shakeAnim: Animation? = null
    private var listPosition = 0
    private var cd: ConnectionDetector? = null
    private var strUserId = ""
    private var isFromRefresh: Boolean? = false
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var adapter: WishListAdapter? = null

    /**
     * Removes the item on the server, then from the local wishlist, and updates the wishlist tab title.
     */
    private fun deleteFromWishList(strCustomerId: String, strItemId: String, strEntity_Id: String, position: Int) {
        // A status of 0 means no connection. In that case nothing is sent and no progress or
        // message is shown.
        if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
            showProgress()
            // Each delete replaces this field with a fresh container.
            mCompositeDisposable = CompositeDisposable()
            val requestInterface = RequestInterface.create()
            val removeFromWishList = RemoveFromWishList(strCustomerId, strItemId, AppController.getInstance().storeCode!!)
            // The request runs on the IO scheduler and results are delivered on the main thread,
            // because both handlers touch views.
            mCompositeDisposable?.add(
                    requestInterface.removeFromWishlist(globalClass!!.DOMAIN + "customer/deletewishlistproduct", removeFromWishList)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe({ data: WIshListtemData ->
                                if (data.status == "200") {
                                    data.message?.let { message ->
                                        Snackbar.make(getView()?.findViewById<View>(R.id.relMain)!!, message, Snackbar.LENGTH_LONG)
                                                .setBackgroundTint(ContextCompat.getColor(mActivity, R.color.grey_200))
                                                .setTextColor(ContextCompat.getColor(mActivity, R.color.primary_text))
                                                .setAction("Action", null)
                                                .show()
                                    }
                                    // The local copy changes only after the server answers with
                                    // status "200". Any other status leaves the list untouched.
                                    Helper(mActivity).removeProductsFromWishlist(strEntity_Id)
                                    if (listPosition != 0) {
                                        listPosition -= 1
                                    }
                                    listPosition = position
                                    // The row is removed before the size is read below, so the tab
                                    // title counts only the items that remain.
                                    adapter?.removeItem(position)
                                    // The tab title belongs to the host: CartActivity directly,
                                    // otherwise the parent CartFragment.
                                    if (activity is CartActivity) {
                                        if (adapter?.getWishList()?.size!! > 0) {
                                            (activity as CartActivity).setWishlistTabCout(resources.getString(R.string.wish_list_cart, adapter?.getWishList()!!.size.toString()))
                                        } else {
                                            (activity as CartActivity).setWishlistTabCout(resources.getString(R.string.wish_list_without_data))
                                        }
                                    } else {
                                        if (adapter?.getWishList()?.size!! > 0) {
                                            (parentFragment as CartFragment).setWishlistTabCout(resources.getString(R.string.wish_list_cart, adapter?.getWishList()!!.size.toString()))
                                        } else {
                                            (parentFragment as CartFragment).setWishlistTabCout(resources.getString(R.string.wish_list_without_data))
                                        }
                                    }
                                    isFromRefresh = true
                                    dismissProgress()
                                } else {
                                    dismissProgress()
                                    data.message?.let { message ->
                                        Snackbar.make(getView()?.findViewById<View>(R.id.relMain)!!, message, Snackbar.LENGTH_LONG)
                                                .setBackgroundTint(ContextCompat.getColor(mActivity, R.color.grey_200))
                                                .setTextColor(ContextCompat.getColor(mActivity, R.color.primary_text))
                                                .setAction("Action", null)
                                                .show()
                                    }
                                }
                                // This check runs after both success and failure. An empty adapter
                                // swaps the list for the no-items layout.
                                if (adapter?.itemCount == 0) {
                                    getView()?.findViewById<LinearLayout>(R.id.lnrNoItems)!!.visibility = View.VISIBLE
                                    getView()?.findViewById<RecyclerView>(R.id.rcyWishList)!!.visibility = View.GONE
                                }
                            }, { _ ->
                                dismissProgress()
                                // On any request error the whole list is reloaded from the server
                                // with the loader shown, so rows and the tab count match the
                                // server again.
                                loadWishList(true)
                                adapter?.notifyDataSetChanged()
                            })
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // When the host is not a CartActivity, the parent must be a CartFragment even under
        // HomeActivity. That branch runs before the HomeActivity check below replaces its result.
        var isTabVisible = false
        if (activity is CartActivity) {
            isTabVisible = (activity as CartActivity).isWishListVisible
        } else {
            isTabVisible = (parentFragment as CartFragment).isWishListVisible
        }
        // Under HomeActivity, visibility comes from the parent fragment being both visible and not
        // hidden, not from the host's tab flag.
        if (activity is HomeActivity) {
            isTabVisible = requireParentFragment().isVisible && !this.requireParentFragment().isHidden
        }

        // Registration here is paired with unregistering in onPause. EventBus throws if the same
        // subscriber registers twice, so the pair must stay balanced.
        EventBus.getDefault().register(this)
        strUserId = SharedPreferencesManager.getString(mActivity, "user_id", "")
        if (SharedPreferencesManager.getBoolean(mActivity, "is_user_login", false)) {
            if (cd?.isConnectingToInternet == true) {
                // The list loads only while the wishlist tab is showing, so a hidden tab makes no
                // request.
                if (isTabVisible) {
                    loadWishList( true)
                }
            } else {
                Global.showSnackbar(swipeRefreshLayout!!, resources.getString(R.string.noInternet))
            }
        } else {
            // Logged-out users get the empty state and no request.
            getView()?.findViewById<LinearLayout>(R.id.lnrNoItems)!!.visibility = View.VISIBLE
            getView()?.findViewById<RecyclerView>(R.id.rcyWishList)!!.visibility = View.GONE
        }
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread because loading updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun reloadWishlist(reloadWishlist: ReloadWishList) {

        // The host is treated as HomeActivity or CartActivity only. Any other host fails the cast.
        val baseAct: BaseActivity = if (activity is HomeActivity) {
            activity as HomeActivity
        } else {
            activity as CartActivity
        }
        if (NetworkUtil.getConnectivityStatus(baseAct) != 0) {
            loadWishList(reloadWishlist.showLoading)
        }
    }


    /**
     * Show configuration layout
     */
    private fun showConfig(item: Item) {
        // Inflated without a parent; the bottom sheet supplies the container.
        val dialogView = layoutInflater.inflate(R.layout.dialog_configuration, null)
        btmSheetConfig = BottomSheetDialog(mActivity)
        btmSheetConfig?.setContentView(dialogView)
        btmSheetConfig?.setCanceledOnTouchOutside(true)
        btmSheetConfig?.setCancelable(true)
        btmSheetConfig?.show()
        shakeAnim = AnimationUtils.loadAnimation(
                mActivity, R.anim.shake_anim
        )
        linCustomOpt = dialogView.findViewById(R.id.linCustomOpt) as LinearLayout
        txtAddToCart = dialogView.findViewById(R.id.txtAddBag) as TextView
        progressBarStatic = dialogView.findViewById(R.id.progressBarStatic)
        txtOverlay = dialogView.findViewById(R.id.txtOverlay) as TextView
        progressBar = dialogView.findViewById(R.id.progressBar)
        txtAddToCart?.typeface = AppController.getInstance().buttonFont
        txtOverlay?.typeface = AppController.getInstance().buttonFont
        txtOverlay?.setOnClickListener { linCustomOpt?.startAnimation(shakeAnim) }
        // Add-to-cart starts hidden behind the overlay. Tapping the overlay shakes the option list
        // instead.
        txtAddToCart?.visibility = View.GONE
        txtOverlay?.visibility = View.VISIBLE
        txtAddToCart?.setOnClickListener {

        }

        btmSheetConfig?.setOnDismissListener { dialog: DialogInterface ->

        }
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                WishListFragment().apply {
                    // Values go into the arguments bundle under "param1" and "param2" so they
                    // survive fragment recreation.
                    arguments = Bundle().apply {
                        putString("param1", param1)
                        putString("param2", param2)
                    }
                }
    }
}
