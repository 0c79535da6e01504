package com.lorbelia.riva.OrderDetails.fragments

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.animation.TranslateAnimation
import android.widget.Button
import androidx.fragment.app.Fragment
import com.lorbelia.riva.Checkout.Model.OrderResponseModel
import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.MyAccount.fragment.AccountFragment
import com.lorbelia.riva.OrderDetails.OrderCancelRequestModel
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.RequestInterface
import com.lorbelia.riva.loadingdialog.LoadingView
import com.google.android.material.snackbar.Snackbar
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

private val ARG_PARAM1 = "param1"
private val ARG_PARAM2 = "param2"

class OrderDetailsFragment : Fragment() {
    private var mCompositeDisposable: CompositeDisposable? = null
    private var loading: Dialog? = null
    private var strOrderId: String? = null
    private var globalClass: Global? = null

    private var loadingView: LoadingView? = null
    private var isFromRefresh: Boolean? = false
    private var show_notification: Boolean = false

    var strUserId = ""

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment OrderDetailsFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            OrderDetailsFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    private fun onOrderDetailsError(fragment: OrderDetailsFragment, e: Throwable) {
        fragment.loadingView!!.hide()
    }

    //  cancel order
    private fun cancelOrder() {
        showProgress()
        val ri = RequestInterface.create()
        // strOrderId and the store code must be set before cancelling, or the !! throws.
        val canOrder = OrderCancelRequestModel(
            strUserId, strOrderId!!, AppController.getInstance().storeCode!!)

        // When mCompositeDisposable is null, the safe call skips its argument, so the request is
        // never built or sent.
        mCompositeDisposable?.add(
            ri.cancelOrder(globalClass!!.DOMAIN + "customer/cancelorder", canOrder)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ o ->
                    dismissProgress()
                    // The server reports status as a string, so success is only the exact text
                    // "200".
                    if (o.status == "200") {
                        loadingView!!.hide()
                        // A "pending" source inside an AccountFragment pops back instead of
                        // showing the server message.
                        if (getStrFrom().equals("pending", true)) {
                            val parent = parentFragment
                            if (parent is AccountFragment) {
                                parent.popBack()
                            }
                        } else {
                            Snackbar.make(
                                    view?.findViewById<View>(R.id.relMain)!!,
                                    o.message!!,
                                    Snackbar.LENGTH_LONG
                                )
                                .setAction("Action", null).show()
                        }
                    } else {
                        dismissProgress()
                        Snackbar.make(
                                view?.findViewById<View>(R.id.relMain)!!,
                                o.message!!,
                                Snackbar.LENGTH_LONG
                            )
                            .setAction("Action", null).show()
                    }
                    loadingView!!.hide()
                }) { e -> if (!isFromRefresh!!) dismissProgress() })
    }

    private fun showProgress() {
        // The host activity must be a HomeActivity, or the cast throws.
        loading = Dialog(activity!! as HomeActivity, R.style.TranslucentDialog)
        loading!!.setContentView(R.layout.custom_loading_view)
        loading!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        loading!!.show()
        loading!!.setCanceledOnTouchOutside(false)
    }

    private fun dismissProgress() {
        if (loading != null) {
            if (loading != null) loading!!.dismiss()
        }
    }

    /**
     * Each field present ends with a newline: store_name "A" and city "B" give "A\nB\n". A null
     * pickUpAddress gives "".
     */
    private fun getStores(pickUpAddress: OrderResponseModel.PickUp_Address?): String {
        var strInfo = ""
        pickUpAddress?.let {
            if (pickUpAddress.store_name != null) {
                strInfo = strInfo + pickUpAddress.store_name + "\n"
            }
            if (pickUpAddress.address != null && pickUpAddress.address!!.isNotEmpty()) {
                strInfo = strInfo + pickUpAddress.address + "\n"
            }
            if (pickUpAddress.city != null && pickUpAddress.city!!.isNotEmpty()) {
                strInfo = strInfo + pickUpAddress.city + "\n"
            }
            if (pickUpAddress.state != null && pickUpAddress.state!!.isNotEmpty()) {
                strInfo = strInfo + pickUpAddress.state + "\n"
            }
            if (pickUpAddress.store_phone != null) {
                strInfo = strInfo + pickUpAddress.store_phone + "\n"
            }
        }
        return strInfo
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared first, so the slide runs once per time it is set.
        if (show_notification) {
            show_notification = false
            view?.findViewById<View>(R.id.relNotification)!!.slideDown()
        }
    }

    private fun onInitClick(swipe_refresh_order_details: View) {
    }

    private fun onInitResult(it: String) {
    }

    fun View.slideDown(duration: Int = 800) {
        visibility = View.GONE
        // Inside this View extension, "view" is the fragment's root view, since View has no such
        // property.
        view?.findViewById<Button>(R.id.btnEnable)!!.visibility = View.GONE

        val animate = TranslateAnimation(
                0f, // fromXDelta
                0f, // toXDelta
                0f,  // fromYDelta
                height.toFloat()) // toYDelta
        animate.duration = duration.toLong()
        // fillAfter keeps the view at its final offset, one full height below where it started.
        animate.fillAfter = true
        this.startAnimation(animate)
    }

    fun getOrderId(): String {
        // An unset order id comes back as "".
        return strOrderId ?: ""
    }
}
