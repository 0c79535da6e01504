package com.lorbelia.riva.ProductListing.fragements

import android.app.Activity
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.lorbelia.riva.ProductListing.ProductData
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.Helper
import com.lorbelia.riva.Util.SharedPreferencesManager
import java.util.ArrayList
import kotlin.jvm.JvmStatic

class ProductListFragment() : Fragment() {
    private lateinit var typeMedium: Typeface
    private lateinit var typeSemibold: Typeface
    private lateinit var typeNormal: Typeface
    private lateinit var globalClass: Global
    private lateinit var strUserId: String
    private lateinit var relData: RelativeLayout

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment ProductListFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                ProductListFragment().apply {
                    // The keys "param1" and "param2" must match whatever reads these arguments
                    // back.
                    arguments = Bundle().apply {
                        putString("param1", param1)
                        putString("param2", param2)
                    }
                }
    }

    /**
     * This is an inner class, so each adapter keeps a reference to its fragment. The typefaces and
     * relData come in as arguments instead of being read from the fragment's lateinit fields.
     */
    inner class ProductListAdapter(
            private val mContext: Activity,
            var productArrList: ArrayList<ProductData.Data.Product>?,
            private var layout: String?, private val strFrom: String,
            private val typeMedium: Typeface, private val typeSemibold: Typeface,
            private val typeNormal: Typeface,
            private val relData: RelativeLayout
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        internal var appController: AppController
        private var screenWidth: Int = 0
        private var helper: Helper
        private var layoutInflater: LayoutInflater
        internal var fav_post: Int = 0
        private var fullWidth: Double = 0.toDouble()
        private var density: Double = 0.toDouble()
        private var globalClass: Global
        var colorFinalPrice: Int = 0
        var colorRegularPrice: Int = 0
        var colrAmazingPrice: Int = 0
        private var amazingPrice: Double = 0.toDouble()
        private var strUserId: String = ""
        /**
         * These three values must stay distinct, because onCreateViewHolder picks the row layout
         * by comparing against them.
         */
        var VIEW_TYPE_ITEM: Int = 0
        var VIEW_TYPE_FOOTER = 1
        var VIEW_TYPE_HEADER = 2

        /**
         * This is true only when itemCount is exactly 0.
         */
        val isEmpty: Boolean
            get() = itemCount == 0

        init {
            helper = Helper(mContext)
            globalClass = Global(mContext)
            // This cast throws ClassCastException unless the application object is an
            // AppController.
            appController = mContext.applicationContext as AppController
            layoutInflater = LayoutInflater.from(mContext)
            val metrics = mContext.resources.displayMetrics
            // The !! makes a null result throw here, at construction, instead of later when
            // strUserId is read.
            strUserId = SharedPreferencesManager.getString(mContext, "user_id", "")!!
            screenWidth = metrics.widthPixels
            fullWidth = (metrics.widthPixels).toDouble()
            // scale factor relative to a 320px-wide baseline screen
            density = fullWidth / 320.0
            amazingPrice = AppController.getInstance().getAmazingPrice()
            colorFinalPrice = mContext.resources.getColor(R.color.brown_text_color)
            colorRegularPrice = mContext.resources.getColor(R.color.regular_price)
            colrAmazingPrice = mContext.resources.getColor(R.color.final_price)
        }

        fun changeLayout(type: String) {
            // Only the stored value changes here, so rows already bound keep their layout until
            // they are bound again.
            layout = type
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            var viewHolder: RecyclerView.ViewHolder? = null
            val context = parent.context
            val inflater = LayoutInflater.from(context)
            if (viewType == VIEW_TYPE_ITEM) {
                //inflate your layout and pass it to view holder
                val view = layoutInflater.inflate(R.layout.fetured_item, parent, false)
                viewHolder = ItemHolder(view)
            } else if (viewType == VIEW_TYPE_FOOTER) {
                //inflate your layout and pass it to view holder
                val view = inflater.inflate(R.layout.footer_item, parent, false)
                viewHolder = LoadingViewHolder(view)
            } else if (viewType == VIEW_TYPE_HEADER) {
                //inflate your layout and pass it to view holder
                val view = inflater.inflate(R.layout.header_item, parent, false)
                viewHolder = HeaderViewHolder(view)
            }
            // Any viewType other than VIEW_TYPE_ITEM, VIEW_TYPE_FOOTER or VIEW_TYPE_HEADER leaves
            // viewHolder null, so this !! throws a NullPointerException.
            return viewHolder!!
        }


    }


}
