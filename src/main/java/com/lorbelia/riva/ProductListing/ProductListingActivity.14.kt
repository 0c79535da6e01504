package com.lorbelia.riva.ProductListing

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.adjust.sdk.Adjust
import com.lorbelia.riva.ProductListing.ProductData.Data.FilterData.FilterAttribute
import com.lorbelia.riva.ProductListing.ProductData.Data.Product
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.Helper
import com.lorbelia.riva.Util.SharedPreferencesManager
import com.lorbelia.riva.Util.SimpleViewAnimator
import com.lorbelia.riva.Util.manager.SingleVideoPlayerManager
import java.util.ArrayList
import java.util.Comparator

class ProductListingActivity : BaseActivity() {

    private var mVideoPlayerManager: SingleVideoPlayerManager? = null
    private var loading: Dialog? = null
    private var globalClass: Global? = null
    private var adapter: ProductListAdapter? = null
    private var simpleViewConfig: SimpleViewAnimator? = null
    private var typeMedium: Typeface? = null
    private var typeSemibold: Typeface? = null
    private var typeNormal: Typeface? = null
    private var strUserId: String? = ""

    private fun showProgress() {
        // Any previous dialog is dismissed first, so repeated calls never leave an earlier one on
        // screen with no reference to it.
        loading?.dismiss()
        // A dialog cannot be shown on an activity that is finishing, so no new one is created
        // then.
        if (!isFinishing) {
            loading = Dialog(this, R.style.TranslucentDialog)
            loading!!.setContentView(R.layout.custom_loading_view)
            loading!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            loading!!.show()
            loading!!.setCanceledOnTouchOutside(false)
        }
    }

    private fun dismissProgress() {
        loading?.dismiss()
    }

    override fun onPause() {
        super.onPause()
        Adjust.onPause()
    }

    override fun onStop() {
        super.onStop()
        // mVideoPlayerManager must be assigned before the first onStop, or this throws.
        mVideoPlayerManager!!.stopAnyPlayback()
    }


    override fun onResume() {
        super.onResume()
        // Reloaded on every resume, so a sign-in or sign-out made while this screen was in the
        // background is picked up before wishlist ids and favourites refresh.
        strUserId = SharedPreferencesManager.getString(this@ProductListingActivity, "user_id","")
        getWishListIds()
        adapter?.updateFav()
        Adjust.onResume()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {

        // Back first closes the open animator panel and only leaves the screen when it is already
        // hidden.
        if (simpleViewConfig!!.visibility == View.VISIBLE) {
            simpleViewConfig!!.visibility = View.GONE
        } else {
            super.onBackPressed()
        }
    }


    // Sorts filter attributes by checked state, then alphabetically by label
    inner class GetcategoryComparatorSelandAlpha : Comparator<FilterAttribute> {
        override fun compare(o1: FilterAttribute, o2: FilterAttribute): Int {
            // A tie on is_checked falls back to label order, so attributes in the same checked
            // state appear alphabetically.
            val result = (o1.is_checked).compareTo(o2.is_checked)
            return  if (result == 0){
                o1.label.compareTo(o2.label)
            } else{
                result
            }
        }
    }


    inner class ProductListAdapter(private val mContext: Activity, var productArrList: ArrayList<Product>?, private var layout: String?, private val strFrom: String, private val typeMedium: Typeface, private val typeSemibold: Typeface, private val typeNormal: Typeface, private val relData: RelativeLayout) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        internal lateinit var appController: AppController
        private lateinit var globalClass: Global

        private var screenWidth: Int = 0
        private var fullWidth: Double = 0.0
        private var density: Double = 0.0
        var VIEW_TYPE_ITEM = 0
        var VIEW_TYPE_FOOTER = 1
        var VIEW_TYPE_HEADER = 2
        internal var fav_post = 0
        private var isLoadingAdded = false
        private var amazingPrice: Double = 0.toDouble()
        var colorFinalPrice: Int = 0
        var colorRegularPrice: Int = 0
        var colrAmazingPrice: Int = 0
        private lateinit var helper: Helper
        private lateinit var layoutInflater: LayoutInflater
        /**
         * Read once at construction and kept apart from the activity's own strUserId, which is
         * refreshed in onResume.
         */
        private var strUserId = ""

        val isEmpty: Boolean
            get() {
                val count = itemCount
                return count == 0
            }

        init {
            helper = Helper(this.mContext as Context)
            globalClass = Global(this.mContext as Context)
            // The application object must be an AppController, or construction throws
            // ClassCastException.
            this.appController = this.mContext.getApplicationContext() as AppController
            layoutInflater = LayoutInflater.from(this.mContext as Context)
            val displayMetrics = mContext.resources.displayMetrics
            strUserId = SharedPreferencesManager.getString(mContext, "user_id", "")
            this.screenWidth = displayMetrics.widthPixels
            this.fullWidth = displayMetrics.widthPixels.toDouble()
            // Scale factor relative to a 320-pixel-wide screen, e.g. 1080 px wide gives 3.375.
            this.density = displayMetrics.widthPixels / 320.0
            // Captured once here; later changes to the shared value are not seen by this adapter.
            this.amazingPrice = AppController.getInstance().amazingPrice
            this.colorFinalPrice = mContext.resources.getColor(R.color.brown_text_color)
            this.colorRegularPrice = mContext.resources.getColor(R.color.regular_price)
            this.colrAmazingPrice = mContext.resources.getColor(R.color.final_price)
        }

        fun changeLayout(type: String) {
            this.layout = type
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val viewHolder: RecyclerView.ViewHolder?

            when {
                viewType == VIEW_TYPE_ITEM -> {
                    val view = layoutInflater.inflate(R.layout.fetured_item, parent, false)
                    viewHolder = ItemHolder(view)
                }
                viewType == VIEW_TYPE_FOOTER -> {
                    val v = inflater.inflate(R.layout.footer_item, parent, false)
                    viewHolder = LoadingViewHolder(v)
                }
                viewType == VIEW_TYPE_HEADER -> {
                    val hview = inflater.inflate(R.layout.header_item, parent, false)
                    viewHolder = HeaderViewHolder(hview)
                }
                else -> throw NullPointerException()
            }
            return viewHolder
        }
    }
}
