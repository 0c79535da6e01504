/*
 * Shows the stock items of an order as a list, through a RecyclerView adapter nested in the
 * fragment. The adapter reads rows by position straight from the list it was given at
 * construction. For each position it inflates one product row. It then fills the row's title with
 * the item's category and its detail line with the item's name.
 */
package com.lorbelia.riva.OrderDetails.fragments

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorbelia.riva.Checkout.Model.OrderResponseModel
import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.MyCart.StockResponseModel
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.SharedPreferencesManager
import com.lorbelia.riva.loadingdialog.LoadingView
import com.google.firebase.analytics.FirebaseAnalytics
import net.cachapa.expandablelayout.ExpandableLayout

class OrderDetailsFragment : Fragment() {
    /**
     * Rows come from this list as it is, so changes to it appear only after the usual RecyclerView
     * notify calls.
     */
    inner class ItemsAdapter(
        private val context: Context,
        private val arrayListBodyData: ArrayList<StockResponseModel.Item>,
        internal var typeBold: Typeface,
        internal var typeSemibold: Typeface,
        internal var typeNormal: Typeface
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        internal var strSize: String = ""
        inner class MyItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            internal var itemTitle: TextView
            internal var txtDetail:TextView

            init {

                itemTitle = itemView.findViewById(R.id.txtItemTitle)
                txtDetail = itemView.findViewById(R.id.txtDetail)

            }

        }

        /**
         * Returning the position makes each row its own view type, so RecyclerView reuses a holder
         * only for a row at that same position.
         */
        public override fun getItemViewType(position: Int): Int {
            return position
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            var itemView: View? = null
                // viewType is not used here: every row, whatever its type, gets the same product
                // layout.
                itemView = LayoutInflater.from(context).inflate(R.layout.my_order_product, parent, false)
            return MyItemViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, positionHead: Int) {
            //Category -> Item
            val model = arrayListBodyData[positionHead]
            // The cast holds because onCreateViewHolder only ever creates MyItemViewHolder.
            val holderHeader = holder as MyItemViewHolder
            if (model != null) {

                // When category is null, the title keeps whatever text the view already held,
                // since text is set only inside let.
                holderHeader.itemTitle!!.run {
                    model!!.category?.let {
                        text = it
                    }
                }

                // item_name is handled the same way: null leaves the detail text unchanged.
                holderHeader.txtDetail.run {
                    model!!.item_name?.let {
                        text = it
                    }
                }

            }
        }

        override fun getItemCount(): Int {
            // The count is the list size, falling back to 0 through the elvis operator.
            return arrayListBodyData?.size ?: 0
        }

        fun getItem(position: Int): StockResponseModel.Item {
            // A position outside 0 until the list size makes get throw.
            return arrayListBodyData?.get(position)!!
        }
    }

}
