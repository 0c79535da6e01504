package com.lorbelia.riva.MyCart.fragment

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.lorbelia.riva.MyCart.AddToCartItemData
import com.lorbelia.riva.R
import com.lorbelia.riva.SwipeRevealLayout.SwipeRevealLayout
import com.lorbelia.riva.Util.ConnectionDetector
import com.lorbelia.riva.Util.ProportionalImageView
import java.util.ArrayList

class CartDataFragment : Fragment() {

    /**
     * These fields hold one item's selection at a time. Each configured row overwrites them, so
     * only the most recent item's values remain.
     */
    private var mainArrListCart : ArrayList<AddToCartItemData.Item>? = null
    private var strItemId = ""
    private var strEntityId = ""
    private var strQuantity = ""
    private var strSelctedSize = ""
    private var strAttributeId = ""
    private var strOptionId = ""
    private var strAttributeId_Color = ""
    private var strOptionId_Color = ""
    private var strParentId = ""
    private var strConfigOption = ""
    private var cd: ConnectionDetector?=null

    private var adapter: CartListAdapter? = null

    /**
     * This is an inner class so the adapter can write the fragment's selection fields.
     */
    inner class CartListAdapter(private var cartArrayList: ArrayList<AddToCartItemData.Item>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
            /**
             * The layout view must be a ProportionalImageView, or this cast throws when the holder
             * is created.
             */
            val imgProduct: ImageView = view.findViewById<View>(R.id.imgProduct) as ProportionalImageView
            val txtProductName = view.findViewById<View>(R.id.txtProductName) as TextView
            val txtBrand = view.findViewById<View>(R.id.txtBrand) as TextView
            val txtProductPrice = view.findViewById<View>(R.id.txtPrice) as TextView
            val txtRegularPrice = view.findViewById<View>(R.id.txtRegularPrice) as TextView
            val txtDiscountPrice = view.findViewById<View>(R.id.txtDiscountPrice) as TextView
            val txtQuntity = view.findViewById<View>(R.id.txtQuantity) as TextView
            val txtRemove = view.findViewById<View>(R.id.txtRemove) as TextView
            val txtWishList = view.findViewById<View>(R.id.txtWishList) as TextView
            val txtQtyNote = view.findViewById<View>(R.id.txtQtyNote) as TextView
            val linQty = view.findViewById<View>(R.id.linQuantity) as LinearLayout
            val lnrAttribute = view.findViewById<View>(R.id.lnrAttribute) as LinearLayout
            val txtSold = view.findViewById<View>(R.id.txtSold) as TextView
            val relSold = view.findViewById<View>(R.id.relSold) as RelativeLayout
            val txtColor = view.findViewById<View>(R.id.txtColor) as TextView
            val txtColorNote = view.findViewById<View>(R.id.txtColorNote) as TextView
            val txtSize = view.findViewById<View>(R.id.txtSize) as TextView
            val txtSizeNote = view.findViewById<View>(R.id.txtSizeNote) as TextView
            val lnrSize = view.findViewById<View>(R.id.lnrSize) as LinearLayout
            val swipe_Layout: SwipeRevealLayout = view.findViewById<View>(R.id.swipe_layout) as SwipeRevealLayout
            val txtDelete: TextView = view.findViewById<View>(R.id.txtDelete) as TextView
            val txtOutStockNote: TextView = view.findViewById<View>(R.id.txtOutOFStockNote) as TextView
            val txtOutOfStock = view.findViewById<View>(R.id.txtOutOfStock) as TextView
            val relOutOfStock = view.findViewById<View>(R.id.relOutOfStock) as RelativeLayout
            val relOutBorder = view.findViewById<View>(R.id.relOutBorder) as RelativeLayout
            val relMainHolder = view.findViewById<View>(R.id.relMainHolder) as RelativeLayout
        }

        // Captures the item's selected options and runs asyncConfig when a connection is available.
        private fun configureCartItem(bm: AddToCartItemData.Item, userViewHolder: ItemHolder) {
            // The flag is compared as text. Items that are not "1" leave every field unchanged.
            if (bm.is_saleable.equals("1")) {
                strParentId = bm.parent_id
                strItemId = bm.item_id
                strEntityId = bm.entity_id
                // Both the size and color ids come from the first configurable option, so an item
                // with an empty configurable_option list throws here.
                strAttributeId = bm.configurable_option[0].attribute_id
                strOptionId = bm.configurable_option[0].attributes.option_id
                strAttributeId_Color = bm.configurable_option[0].attribute_id
                strOptionId_Color = bm.configurable_option[0].attributes.option_id
                strConfigOption = bm.cnfgDBOPtion
                strQuantity = bm.quantity.toString()
                // The size is read from the row's displayed text, so the holder must already be
                // bound to this item.
                strSelctedSize = userViewHolder.txtSize.text.toString()
                // cd must be set before any row is configured, or the !! throws. When offline, the
                // fields are still overwritten, but no request starts.
                if (cd!!.isConnectingToInternet()) {
                    asyncConfig().execute()
                }
            }
        }

        fun updateCartList(arrListCart: ArrayList<AddToCartItemData.Item>) {
            mainArrListCart!!.removeAt(3)
            adapter!!.notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            // A null list shows zero rows instead of failing.
            return cartArrayList?.size ?: 0
        }

    }

    private class SingleTapConfirm : GestureDetector.SimpleOnGestureListener() {
        /**
         * Returning true makes the GestureDetector report a single tap as consumed.
         */
        override fun onSingleTapUp(event: MotionEvent): Boolean {
            return true
        }
    }
}
