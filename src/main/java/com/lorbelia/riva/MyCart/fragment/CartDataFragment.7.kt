package com.lorbelia.riva.MyCart.fragment

import android.animation.Animator
import android.graphics.Typeface
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.MyCart.AddToCartItemData
import com.lorbelia.riva.MyCart.CartActivity
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.ConnectionDetector
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.NpaGridLayoutManager
import com.lorbelia.riva.loadingdialog.LoadingView
import com.faltenreich.skeletonlayout.SkeletonLayout
import com.google.android.material.snackbar.Snackbar
import java.util.ArrayList

    /**
     * Shows the cart list. asyncCart loads it, fills the RecyclerView and passes the bag count to
     * whichever host holds this fragment.
     */
    class CartDataFragment : Fragment() {

        private var adapter: CartListAdapter? = null
        private var cd: ConnectionDetector? = null
        private var isCartApiCancelled = false
        private var isFromOutStck = false
        private var isFromWish = false
        private var layoutManager: NpaGridLayoutManager? = null
        private var list_Position = 0
        private var loadingView: LoadingView? = null
        private var relMainHolder: RelativeLayout? = null

        private var typebold: Typeface? = null
        private var typeMedium: Typeface? = null
        private var typeSemibold: Typeface? = null
        private var typeNormal: Typeface? = null
        private var mainArrListCart: ArrayList<AddToCartItemData.Item>? = null

        private var isNavigateToLogin = false
        /**
         * This is read with !! in onPostExecute and reset to false after every load.
         */
        private var isFromRefresh: Boolean? = false
        private var strParentMultiple_Out = ""
        private var strItemMultiple_Out = ""
        private var strItemId = ""
        private var strParentId = ""

        companion object {
            @JvmStatic
            fun newInstance(param1: String, param2: String, view: ViewPager): CartDataFragment {
                val fragment = CartDataFragment()
                val args = Bundle()
                args.putString("param1", param1)
                args.putString("param2", param2)
                fragment.arguments = args
                // Only the two strings go into the arguments Bundle. The ViewPager is kept as a
                // plain field, so it lasts only as long as this instance and is not restored when
                // the system recreates the fragment.
                fragment.viewPagerParent = view
                return fragment
            }
        }

        /**
         * Loads the cart details
         */

        inner class asyncCart : AsyncTask<String, String, ArrayList<AddToCartItemData>>() {

            override fun doInBackground(vararg params: String?): ArrayList<AddToCartItemData>? {
                return getCartDetails()
            }

            override fun onPostExecute(result: ArrayList<AddToCartItemData>) {
                super.onPostExecute(result)
                if (!isFromRefresh!!) {
                    loadingView?.hide()
                }
                loadingView?.hide()

                view?.findViewById<SkeletonLayout?>(R.id.skeletonItems)
                    ?.showOriginal()

                // The refresh spinner is stopped only if it is currently running.
                if (view?.findViewById<SwipeRefreshLayout?>(R.id.swipe_refresh_cart) != null) {
                    if (view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_cart)!!.isRefreshing) {
                        view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_cart)!!.setRefreshing(false)
                    }
                }
                // This is reset so that the next load is not treated as a pull-to-refresh.
                isFromRefresh = false
                // Only result[0] is read. Three outcomes follow: an empty result, a first entry
                // with no items, or a first entry with items.
                if (!result.isEmpty()) {
                    if (result[0].items != null && result[0].items!!.size > 0) {

                        // The cancel flag is checked only once items are present. When it is set,
                        // this load's data is dropped and the flag is cleared, so one cancel
                        // discards exactly one load.
                        if (isCartApiCancelled) {
                            dismissProgress()
                            isCartApiCancelled = false
                            return
                        }
                        mainArrListCart = result[0].items

                        view?.findViewById<LinearLayout?>(R.id.lnrNoItems)?.setVisibility(View.GONE)
                        view?.findViewById<LinearLayout?>(R.id.lnrData)?.setVisibility(View.VISIBLE)
                        view?.findViewById<LinearLayout?>(R.id.linBottom)?.setVisibility(View.VISIBLE)
                        view?.findViewById<RelativeLayout?>(R.id.relSkeleton)?.setVisibility(View.GONE)



                        // The list fades in over 1000 ms while the skeleton fades out over 500 ms.
                        // Both listeners are empty.
                        view?.findViewById<LinearLayout?>(R.id.lnrData)?.animate()?.alpha(1.0f)
                            ?.setDuration(1000)
                            ?.setListener(object : Animator.AnimatorListener {
                                override fun onAnimationRepeat(animation: Animator?) {
                                }

                                override fun onAnimationEnd(animation: Animator?) {
                                }

                                override fun onAnimationCancel(animation: Animator?) {
                                }

                                override fun onAnimationStart(animation: Animator?) {
                                }
                            })
                        view?.findViewById<RelativeLayout?>(R.id.relSkeleton)?.animate()?.alpha(0.0f)
                            ?.setDuration(500)
                            ?.setListener(object : Animator.AnimatorListener {
                                override fun onAnimationRepeat(animation: Animator?) {
                                }

                                override fun onAnimationEnd(animation: Animator?) {
                                }

                                override fun onAnimationCancel(animation: Animator?) {
                                }

                                override fun onAnimationStart(animation: Animator?) {
                                }
                            })


                        // The count is the sum of quantities, not the number of lines. For
                        // example, lines with quantities 2 and 3 give 5. A total of 0 falls back
                        // to the your_bag_without_data string.
                        var count = 0
                        for (item in mainArrListCart!!) {
                            count += item.getQuantity()
                        }
                        // The host is either CartActivity or a parent that is cast to
                        // CartFragment. With neither, the bag title is left unchanged.
                        if (activity is CartActivity) {
                            if (count > 0) {
                                (activity as CartActivity).setBagCount(
                                    resources.getString(
                                        R.string.your_bag,
                                        count.toString()
                                    )
                                )
                            } else {
                                (activity as CartActivity).setBagCount(resources.getString(R.string.your_bag_without_data))
                            }
                        } else {
                            if (parentFragment != null) {
                                if (count > 0) {
                                    (parentFragment as CartFragment).setBagCount(
                                        resources.getString(
                                            R.string.your_bag,
                                            count.toString()
                                        )
                                    )
                                } else {
                                    (parentFragment as CartFragment).setBagCount(resources.getString(R.string.your_bag_without_data))
                                }
                            }

                        }


                        // HomeActivity takes the numeric total rather than a formatted string, so
                        // the same sum is computed again here.
                        if (activity is HomeActivity) {
                            var count = 0
                            for (item in mainArrListCart!!) {
                                count += item.getQuantity()
                            }
                            (activity as HomeActivity).setBagCount(count)
                        }


                        // The adapter is built only while the fragment is attached. All four
                        // typefaces must be set before this point, or the !! casts throw.
                        adapter = (activity?.let { CartListAdapter(it,games = mainArrListCart,typebold = typebold!!,typeSemibold = typeSemibold!!,typeNormal = typeNormal!!,typeMedium = typeMedium!!) })
                        var listView: RecyclerView? = view?.findViewById(R.id.rcyCartList)
                        listView?.adapter = adapter

                        // Scrolls back near the row left before the wish-list action, one row
                        // above it and never below 0. For example, a list_Position of 4 scrolls to
                        // 3. The second argument is a pixel offset, and here it is given the item
                        // count.
                        if (isFromWish) {
                            if (list_Position != 0) {
                                list_Position--
                            }
                            val layoutManager = getLayoutManager()
                            layoutManager?.scrollToPositionWithOffset(list_Position, mainArrListCart!!.size)
                        }

                        setTotalAmt(mainArrListCart!!)
                        dismissProgress()
                    } else {
                        // The server returned an entry with no items, so the cart state in Global
                        // is cleared and the bag count is reset to empty and 0.
                        Global.clearCartInsider()
                        dismissProgress()
                        view?.findViewById<LinearLayout?>(R.id.lnrNoItems)?.setVisibility(View.VISIBLE)
                        if (activity is CartActivity) {
                            (activity as CartActivity).setBagCount(resources.getString(R.string.your_bag_without_data))
                        } else {
                            if (parentFragment != null) {
                                (parentFragment as CartFragment).setBagCount(resources.getString(R.string.your_bag_without_data))
                            }
                        }
                        if (activity is HomeActivity) {
                            (activity as HomeActivity).setBagCount(0)
                        }
                        view?.findViewById<LinearLayout?>(R.id.lnrData)?.setVisibility(View.GONE)
                        view?.findViewById<LinearLayout?>(R.id.linBottom)?.setVisibility(View.GONE)
                        view?.findViewById<RelativeLayout?>(R.id.relSkeleton)?.setVisibility(View.GONE)
                    }
                } else {
                    // The result was empty. The handling is the same as for an entry with no
                    // items.
                    Global.clearCartInsider()
                    dismissProgress()
                    view?.findViewById<LinearLayout?>(R.id.lnrNoItems)?.setVisibility(View.VISIBLE)
                    if (activity is CartActivity) {
                        (activity as CartActivity).setBagCount(resources.getString(R.string.your_bag_without_data))
                    } else {
                        if (parentFragment != null) {
                            (parentFragment as CartFragment).setBagCount(resources.getString(R.string.your_bag_without_data))
                        }
                    }
                    if (activity is HomeActivity) {
                        (activity as HomeActivity).setBagCount(0)
                    }
                    view?.findViewById<LinearLayout?>(R.id.lnrData)?.setVisibility(View.GONE)
                    view?.findViewById<LinearLayout?>(R.id.linBottom)?.setVisibility(View.GONE)
                    view?.findViewById<RelativeLayout?>(R.id.relSkeleton)?.setVisibility(View.GONE)
                }



                // This is reset after every load, so the scroll restore applies only to the load
                // that follows a wish-list action.
                isFromWish = false
                // When several out-of-stock ids are pending, they become the current ids. Neither
                // the single-item alert nor the stock check runs in that case.
                if (strItemMultiple_Out.length > 0) {
                    strItemId = strItemMultiple_Out
                    strParentId = strParentMultiple_Out
                } else {
                    if (isFromOutStck) {
                        try {



                            // The host is assumed to be HomeActivity or CartActivity. Any other
                            // host makes the cast throw, and the catch below only prints the
                            // exception.
                            if (!(if (activity is HomeActivity) activity as HomeActivity else activity as CartActivity).isFinishing) {
                                val view = LayoutInflater.from(if (activity is HomeActivity) activity as HomeActivity else activity as CartActivity).inflate(
                                    R.layout.custom_alert,
                                    null
                                )
                                val builder = AlertDialog.Builder(
                                    if (activity is HomeActivity) activity as HomeActivity else activity as CartActivity
                                ).setView(view)
                                // Dialog lookups come after show(), once the dialog's content view
                                // is in place.
                                val dialog: AlertDialog = builder.show()
                                // The dialog cannot be dismissed by back or an outside tap, only
                                // by the OK button.
                                dialog.setCancelable(false)
                                (dialog.findViewById(R.id.txtAlert) as TextView?)?.text =
                                    resources.getString(R.string.app_name)
                                (dialog.findViewById(R.id.txtAlertMsg) as TextView?)?.text =
                                    resources.getString(R.string.out_of_stock_alert)
                                val btnOk = dialog.findViewById(R.id.btnViewCart) as Button?
                                btnOk?.text = resources.getString(R.string.ok)
                                val btnNo = dialog.findViewById(R.id.btnContinue) as Button?
                                btnNo?.text = resources.getString(R.string.proceed)
                                (dialog.findViewById(R.id.txtAlertMsg) as TextView?)?.setTypeface(
                                    AppController.getInstance().getNormalFont()
                                )
                                (dialog.findViewById(R.id.txtAlert) as TextView?)?.setTypeface(
                                    AppController.getInstance().getBoldFont()
                                )
                                (dialog.findViewById(R.id.btnViewCart) as Button?)?.setTypeface(
                                    AppController.getInstance().getBoldFont()
                                )
                                (dialog.findViewById(R.id.btnContinue) as Button?)?.setTypeface(
                                    AppController.getInstance().getBoldFont()
                                )
                                // The alert offers a single OK button, so the second button is
                                // hidden.
                                dialog.findViewById<Button?>(R.id.btnContinue)?.setVisibility(View.GONE)
                                dialog.findViewById<Button?>(R.id.btnViewCart)
                                    ?.setOnClickListener(View.OnClickListener {
                                        dialog.cancel()
                                    })
                            }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }

                    } else {
                        // After returning from login, the stock check runs only when online.
                        // Otherwise a snackbar is shown on relMainHolder, which must already be
                        // set.
                        if (isNavigateToLogin) {
                            if (cd!!.isConnectingToInternet()) {
                                checkStock()
                            } else {
                                Snackbar.make(
                                    relMainHolder!!,
                                    resources.getString(R.string.plz_chk_internet),
                                    Snackbar.LENGTH_LONG
                                )
                                    .setBackgroundTint(
                                        ContextCompat.getColor(
                                            if (activity is HomeActivity) activity as HomeActivity else activity as CartActivity,
                                            R.color.brown_button_color
                                        )
                                    )
                                    .setAction("Action", null)
                                    .show()
                            }
                        }
                        // This is cleared whether or not the check ran, so an offline attempt is
                        // not retried on the next load.
                        isNavigateToLogin = false
                    }
                }
                // This is cleared after every load, so the out-of-stock alert appears at most once
                // per request.
                isFromOutStck = false
            }
        }

    }
