package com.lorbelia.riva.MyCart.fragment

import android.content.Context
import android.graphics.Typeface
import android.os.AsyncTask
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.MyCart.AddToCartItemData
import com.lorbelia.riva.MyCart.CartActivity
import com.lorbelia.riva.R
import com.lorbelia.riva.SwipeRevealLayout.ViewBinderHelper
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.ConnectionDetector
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.Helper
import com.lorbelia.riva.Util.SharedPreferencesManager
import com.google.android.material.snackbar.Snackbar
import java.util.ArrayList

class CartDataFragment : Fragment() {
    private lateinit var globalClass: Global

    private lateinit var helper: Helper
    private var strUserId: String = ""
    private var isNavigateToLogin: Boolean = false
    private var cd: ConnectionDetector? = null
    private var arrListGlobal: ArrayList<AddToCartItemData.Item>? = null
    private var relMainHolder: RelativeLayout? = null
    private lateinit var typeBold: Typeface
    private lateinit var typeSemibold: Typeface
    private lateinit var typeNormal: Typeface
    private lateinit var typeMedium: Typeface

    inner class asyncCart : AsyncTask<String, String, ArrayList<AddToCartItemData>?>() {

        /**
         * Runs only when the flag is set.
         */
        private fun onPostExecuteDialogClick(
            alertDialog: AlertDialog, cartDataFragment: CartDataFragment,
            view: View
        ) {
            alertDialog.dismiss()
            if (cartDataFragment.isNavigateToLogin) {
                // When offline the stock check is skipped and only a snackbar is shown.
                if (cartDataFragment.cd!!.isConnectingToInternet) {
                    cartDataFragment.checkStock()
                } else {
                    // Needs relMainHolder set, and the host activity must be HomeActivity or
                    // CartActivity, or the cast throws.
                    Snackbar.make(
                        cartDataFragment.relMainHolder!!,
                        resources.getString(R.string.plz_chk_internet),
                        Snackbar.LENGTH_LONG
                    )
                        .setBackgroundTint(
                            ContextCompat.getColor(
                                if (cartDataFragment.activity !is HomeActivity) cartDataFragment.activity as CartActivity else cartDataFragment.activity as HomeActivity,
                                R.color.brown_button_color
                            )
                        )
                        .setAction("Action", null).show()
                }
            }
            // Cleared on every click, whether or not a stock check ran, so a later dialog click
            // does nothing until the flag is set again.
            cartDataFragment.isNavigateToLogin = false
        }
    }

    inner class CartListAdapter(
        private val mContext: Context,
        var cartArrayList: ArrayList<AddToCartItemData.Item>?, private val typeBold: Typeface,
        private val typeSemibold: Typeface, private val typeNormal: Typeface,
        private val typeMedium: Typeface
    ) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var strUserId = ""

        private val viewBinderHelper = ViewBinderHelper()
        private var helper = Helper(mContext)
        private val globalClass = Global(mContext)
        internal var appController: AppController
        private val layoutInflater: LayoutInflater
        var colorFinalPrice: Int
        var colorRegularPrice: Int
        var colrAmazingPrice: Int
        private val screenWidth: Int
        private val textWidth: Int
        private val margin5: Int
        private val margin7: Int
        private val margin10: Int
        private val button_width: Int

        init {
            appController = mContext.applicationContext as AppController
            layoutInflater = LayoutInflater.from(mContext)
            val displayMetrics: DisplayMetrics = mContext.resources.displayMetrics
            // Empty string when no user id is stored.
            strUserId = SharedPreferencesManager.getString(mContext, "user_id", "")
            screenWidth = displayMetrics.widthPixels
            // Half the screen width less ten_dp, truncated to whole pixels. For example, 1080 px
            // wide with ten_dp at 30 px gives 540 - 30 = 510.
            textWidth = (screenWidth / 2 - mContext.resources.getDimension(R.dimen.ten_dp)).toInt()
            // Each dimension is truncated, not rounded; seven_dp at 10.5 px becomes 10.
            margin5 = mContext.resources.getDimension(R.dimen.five_dp).toInt()
            margin7 = mContext.resources.getDimension(R.dimen.seven_dp).toInt()
            margin10 = mContext.resources.getDimension(R.dimen.ten_dp).toInt()
            button_width = mContext.resources.getDimension(R.dimen.hundred_dp).toInt()
            colorFinalPrice = mContext.resources.getColor(R.color.brown_text_color)
            colorRegularPrice = mContext.resources.getColor(R.color.regular_price)
            colrAmazingPrice = mContext.resources.getColor(R.color.final_price)
            // The fragment keeps a reference to the adapter's list
            arrListGlobal = ArrayList()
            // The fragment's field now points to the same list object the adapter was given, so
            // changes made through either are seen by both; it is null when the adapter got null.
            arrListGlobal = this.cartArrayList
        }

        /**
         * True when the adapter reports no items.
         */
        val isEmpty: Boolean
            get() = itemCount == 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            LayoutInflater.from(parent.context)
            val view = layoutInflater.inflate(R.layout.cart_list_swipe, parent, false)
            return ItemHolder(view!!)
        }

    }

}
