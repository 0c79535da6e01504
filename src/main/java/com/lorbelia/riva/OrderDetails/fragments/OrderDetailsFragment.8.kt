package com.lorbelia.riva.OrderDetails.fragments

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.lorbelia.riva.MyCart.StockResponseModel
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.Helper
import com.gmail.samehadar.iosdialog.CamomileSpinner
import java.util.ArrayList
import java.util.Locale

class OrderDetailsFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null


    private lateinit var typeBold: Typeface
    private lateinit var typeNormal: Typeface
    private lateinit var typeSemibold: Typeface

    companion object {

        @JvmStatic
        fun newInstance(param1: String, param2: String): OrderDetailsFragment {
            val fragment = OrderDetailsFragment()
            val args = Bundle().apply {
                putString("param1", param1)
                putString("param2", param2)
            }
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Binds order line items into order_detail_item rows. All positions share the single view type
     * VIEW_TYPE_ITEM.
     */
    inner class ItemsAdapter(mContext: Context, itemList: ArrayList<StockResponseModel.Item>?, typeBold: Typeface, typeSemibold: Typeface, typeNormal: Typeface) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val mContext: Context
        var itemList: ArrayList<StockResponseModel.Item>? = null
        private val typeBold: Typeface
        private val typeSemibold: Typeface
        private val typeNormal: Typeface
        private var helper: Helper
        private val globalClass: Global
        internal var appController: AppController
        private val layoutInflater: LayoutInflater
        private val screenWidth: Int
        private val productWidth: Int
        private val productGrid: Int
        private val productheight: Int
        private val listItemW: Int
        private val listItemH: Int
        private val textWidth: Int
        private val margin5: Int
        private val margin7: Int
        private val margin10: Int
        var VIEW_TYPE_ITEM = 0
            private set
        /**
         * Returns true both for a null list and for an empty one.
         */
        fun isEmpty(): Boolean {
            return getItemCount() == 0
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            var viewHolder: RecyclerView.ViewHolder? = null
            if (viewType == VIEW_TYPE_ITEM) {
                val v = layoutInflater.inflate(
                   R.layout.order_detail_item,
                    parent, false
                )
                viewHolder = ItemHolder(v)
            }
            // getItemViewType always returns VIEW_TYPE_ITEM, so a holder is always created and the
            // non-null assertion holds.
            return viewHolder!!
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
            if (getItemViewType(i) == VIEW_TYPE_ITEM) {

                // The cast holds because onCreateViewHolder only creates ItemHolder instances.
                val ItemHolder: OrderDetailsFragment.ItemsAdapter.ItemHolder = holder as OrderDetailsFragment.ItemsAdapter.ItemHolder

                // This bind only runs for positions below getItemCount. That count is zero when
                // itemList is null, so the assertion does not fail.
                val item: StockResponseModel.Item = itemList!!.get(i)

                ItemHolder.spinProgress.start()

                ItemHolder.txtProductName.setText(item.name)

                if (!item.final_price.isNullOrEmpty()) {
                    ItemHolder.txtProductPrice.setText(AppController.getInstance().getPriceFormatted(item.final_price))
                }
                // Price is applied after final_price, so when both are non-empty the plain price
                // is the one shown. When neither is set, the view keeps whatever text it already
                // had.
                if (!item.price.isNullOrEmpty()) {
                    ItemHolder.txtProductPrice.setText(AppController.getInstance().getPriceFormatted(item.price))
                }


                // Quantity goes through its string form to a double, then prints with no decimals.
                // For example, "2.0" shows as "2" and 2.5 rounds half-up to "3". Non-numeric text
                // throws NumberFormatException. Locale.ENGLISH keeps the digits ASCII whatever the
                // device locale.
                ItemHolder.txtQuntity.setText(String.format(Locale.ENGLISH, "%.0f", item.quantity.toString().toDouble()))

                //set font
                ItemHolder.txtProductPrice.typeface = typeNormal
                ItemHolder.txtQuntity.typeface = typeNormal
                ItemHolder.txtProductName.typeface = typeNormal
                ItemHolder.txtQtyNote.typeface = typeNormal


                ItemHolder.txtColorNote.typeface = typeNormal
                ItemHolder.txtColor.typeface = typeNormal
                ItemHolder.txtSizeNote.typeface = typeNormal
                ItemHolder.txtSize.typeface = typeNormal

                if (item.configurable_option != null) {
                    ItemHolder.itemView.findViewById<LinearLayout>(R.id.lnrAttributes).visibility = View.VISIBLE
                    val size = (item.configurable_option)?.size
                    // With a single option, the row for the other attribute is hidden. Any
                    // attribute_code other than "color" is treated as a size.
                    if (size == 1) {
                        if ((item.configurable_option)?.get(0)?.attribute_code.equals("color")) {
                            ItemHolder.txtColor.text =
                                (item.configurable_option)?.get(0)?.attributes?.get(0)?.value
                                ?: ""
                            ItemHolder.lnrColor.visibility = View.VISIBLE
                            ItemHolder.lnrSize.visibility = View.GONE
                        } else {
                            ItemHolder.txtSize.text =
                                (item.configurable_option)?.get(0)?.attributes?.get(0)?.value
                                ?: ""
                            ItemHolder.lnrColor.visibility = View.GONE
                            ItemHolder.lnrSize.visibility = View.VISIBLE
                        }
                    } else if (size!! > 0) {
                        // If several options share a kind, each one overwrites the text of the
                        // previous one. Only the first value of each option is shown.
                        for (index in 0 until size) {
                            if ((item.configurable_option)?.get(index)?.attribute_code.equals("color")) {
                                ItemHolder.txtColor.text =
                                    (item.configurable_option)?.get(index)?.attributes?.get(0)?.value
                                    ?: ""
                                ItemHolder.lnrColor.visibility = View.VISIBLE
                            } else {
                                ItemHolder.txtSize.text =
                                    (item.configurable_option)?.get(index)?.attributes?.get(0)?.value
                                    ?: ""
                                ItemHolder.lnrSize.visibility = View.VISIBLE
                            }
                        }
                    }
                } else {
                    ItemHolder.itemView.findViewById<LinearLayout>(R.id.lnrAttributes).visibility = View.GONE
                }


                // A null or empty image URL falls back to Global.strNoImage.
                Global.loadImagesUsingCoil(
                    mContext,if (item.image_url.isNullOrEmpty()) Global.strNoImage else item.image_url, ItemHolder.imgProduct)
            }
        }

        override fun getItemViewType(position: Int): Int {
            return VIEW_TYPE_ITEM
        }

        override fun getItemCount(): Int {
            // A null list counts as zero items.
            return if (itemList == null) 0 else (itemList as ArrayList<StockResponseModel.Item>).size
        }

        private fun getItem(position: Int): StockResponseModel.Item {
            return (itemList as ArrayList<StockResponseModel.Item>).get(position)
        }

        init {
            this.mContext = mContext
            this.itemList = itemList
            this.typeBold = typeBold
            this.typeSemibold = typeSemibold
            this.typeNormal = typeNormal
            helper = Helper(mContext)
            globalClass = Global(mContext)
            // This requires the application class to be AppController. Any other class throws
            // ClassCastException here.
            appController = mContext.applicationContext as AppController
            layoutInflater = LayoutInflater.from(mContext)

            screenWidth = mContext.resources.displayMetrics.widthPixels
            // The dimension is truncated before subtracting. With a 1080 px screen and ten_dp at
            // 27.5 px, this gives 540 - 27 = 513.
            productWidth = screenWidth / 2 - mContext.resources.getDimension(R.dimen.ten_dp).toInt()
            // Here the float is subtracted first and then truncated, so the same inputs give 540 -
            // 27.5 = 512.5, which becomes 512.
            productGrid = (screenWidth / 2 - mContext.resources.getDimension(R.dimen.ten_dp)).toInt()
            // Height is 1.3 times the width. For example, 513 * 1.3 = 666.9, truncated to 666.
            productheight = (productWidth * 1.3).toInt()

            // Full width minus ten_dp on each side. For example, 1080 - 55 = 1025.
            listItemW = screenWidth - (mContext.resources.getDimension(R.dimen.ten_dp) * 2).toInt()
            listItemH = listItemW
            textWidth = (screenWidth / 2 - mContext.resources.getDimension(R.dimen.ten_dp)).toInt()

            margin5 = mContext.resources.getDimension(R.dimen.five_dp).toInt()
            margin7 = mContext.resources.getDimension(R.dimen.seven_dp).toInt()
            margin10 = mContext.resources.getDimension(R.dimen.ten_dp).toInt()
        }

        inner class ItemHolder(v: View) : RecyclerView.ViewHolder(v) {
            val imgProduct: ImageView
            val txtProductName: TextView
            val txtProductPrice: TextView
            val txtQuntity: TextView
            val txtQtyNote: TextView

            val txtColorNote: TextView

            val txtColor: TextView
            val txtSize: TextView
            val txtSizeNote: TextView

            val lnrAttribute: LinearLayout
            val lnrColor: LinearLayout
            val lnrSize: LinearLayout
            val spinProgress: CamomileSpinner

            init {
                imgProduct = v.findViewById(R.id.imgProduct)
                txtProductName = v.findViewById(R.id.txtProductName)
                txtProductPrice = v.findViewById(R.id.txtProductPrice)
                txtQuntity = v.findViewById(R.id.txtQuntity)
                txtQtyNote = v.findViewById(R.id.txtQtyNote)
                spinProgress = v.findViewById(R.id.spinProgress)
                lnrAttribute = v.findViewById(R.id.lnrAttributes)
                txtColorNote = v.findViewById(R.id.txtColorNote)
                txtColor = v.findViewById(R.id.txtColor)
                lnrColor = v.findViewById(R.id.lnrColor)
                lnrSize = v.findViewById(R.id.lnrSize)
                txtSizeNote = v.findViewById(R.id.txtSizeNote)
                txtSize = v.findViewById(R.id.txtSize)

            }
        }


    }
}
