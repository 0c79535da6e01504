package com.lorbelia.riva.ProductListing

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ToggleButton
import androidx.core.app.ActivityOptionsCompat
import androidx.recyclerview.widget.RecyclerView
import com.lorbelia.riva.HOME.Model.CollectionListItemModel
import com.lorbelia.riva.ProductDetail.ProductDetailActivity
import com.lorbelia.riva.ProductDetail.ProductDetailData
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.Helper
import com.lorbelia.riva.Util.ui.VideoPlayerView
import com.lorbelia.riva.login.LoginActivity
import com.gmail.samehadar.iosdialog.CamomileSpinner

class ProductListingActivity : BaseActivity() {
    private var strId: String? = ""
    private var strSizeGuide: String? = ""
    private var homeModel: CollectionListItemModel? = null

    private var model: ProductDetailData? = null

    private var loading: Dialog? = null
    private var strWishItemID: String? = ""

    private var strWishProductID: String? = ""
    private var strWishFinalPrice: String? = ""

    /**
     * Adapter for the product grid. Every list operation below dereferences productArrList with
     * !!, so it must be set, for example through updateList, before rows are added or removed.
     */
    inner class ProductListAdapter
        (private val mContext: Activity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var productArrList: ArrayList<ProductData.Data.Product>? = null
        // Position of the product last opened from this list. updateFav flips the wish-list flag
        // of the product at this position.
        internal var fav_post: Int = 0
        private var VIEW_TYPE_ITEM: Int = 0
        private var VIEW_TYPE_FOOTER = 1
        private var VIEW_TYPE_HEADER = 2
        // While true, the last element of productArrList is the placeholder added by
        // addLoadingFooter rather than a real product.
        private var isLoadingAdded = false

        private lateinit var helper: Helper
        private lateinit var appController: AppController
        private var screenWidth: Int = 0

        init {
            appController = mContext.application as AppController
            // Each cell is half the display width, giving two columns. For example, 1080 px across
            // gives 540 px per cell.
            screenWidth = appController.displayMetrics.widthPixels / 2
            helper = Helper(mContext)
        }

        private fun openProductDetail(
            position: Int,
            bm: ProductData.Data.Product,
            userViewHolder: ItemHolder
        ) {
            fav_post = position
            val intent = Intent(mContext, ProductDetailActivity::class.java)
            intent.putExtra("id", bm.entity_id)
            intent.putExtra("cat_id", strId)
            intent.putExtra("name", bm.name)
            intent.putExtra("image", bm.image_url)
            intent.putExtra("size_guide", strSizeGuide)
            // Shared-element transitions need API 21. The transitionName must equal the name
            // passed to makeSceneTransitionAnimation, or the image will not animate.
            if (Build.VERSION.SDK_INT >= 21) {
                userViewHolder.imgProduct.transitionName = "imageproduct"
                val compat = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    this@ProductListingActivity,
                    userViewHolder.imgProduct,
                    "imageproduct"
                )
                mContext.startActivity(intent, compat.toBundle())
            } else {
                mContext.startActivity(intent)
            }
        }

        private fun toggleWishList(bm: ProductData.Data.Product, userViewHolder: ItemHolder) {
            // Recorded before the login check, so these hold the last product tapped even when a
            // guest is redirected.
            strWishFinalPrice = bm.final_price
            strWishProductID = bm.entity_id
            if (AppController.instance.isLoggedIn()) {
                if (bm.is_wishList) {
                    // The wish-list item id is looked up before the delete call, because the
                    // delete needs it rather than the product id.
                    strWishItemID = helper.getItemIdFromWishList(bm.entity_id)
                    adddelWishlist("Delete")
                    userViewHolder.togWishList.isChecked = false
                    // The model flag is updated along with the toggle so that rebinding after
                    // notifyDataSetChanged keeps the new state.
                    bm.is_wishList = false
                    notifyDataSetChanged()
                } else {
                    Global.itemAddedWishlistInsider(bm.name, bm.entity_id, "", bm.final_price)
                    adddelWishlist("Add")
                    userViewHolder.togWishList.isChecked = true
                    bm.is_wishList = true
                    notifyDataSetChanged()
                }
            } else {
                // Guests are sent to log in before using the wish list
                userViewHolder.togWishList.isChecked = false
                val intent = Intent(mContext, LoginActivity::class.java)
                mContext.startActivity(intent)
            }
        }

        private fun onProductRowClick(position: Int) {
            fav_post = position
            val intent = Intent(mContext, ProductDetailActivity::class.java)
            intent.putExtra("id", productArrList!![position].entity_id)
            intent.putExtra("cat_id", strId)
            intent.putExtra("name", productArrList!![position].name)
            intent.putExtra("size_guide", strSizeGuide)
            mContext.startActivity(intent)
        }

        private fun onProductInfoClick(position: Int) {
            fav_post = position
            val intent = Intent(mContext, ProductDetailActivity::class.java)
            intent.putExtra("id", productArrList!![position].entity_id)
            intent.putExtra("cat_id", strId)
            intent.putExtra("name", productArrList!![position].name)
            intent.putExtra("size_guide", strSizeGuide)
            mContext.startActivity(intent)
        }

        override fun getItemViewType(position: Int): Int {
            var VIEW_TYPE = this.VIEW_TYPE_ITEM
            try {
                var isBanner = false
                homeModel?.let {
                    if (it.has_banner != null) {
                        // Row 0 is the banner header only when the home model reports has_banner
                        // "1".
                        if (it.has_banner.equals("1") && position == 0
                        ) {
                            isBanner = true
                        }
                    }
                }
                // While the loading footer is shown, the last row is the footer. Any other row
                // with custom options also uses the header type.
                if (!(isBanner || position == productArrList!!.size - 1 && isLoadingAdded)) {
                    if (productArrList!![position].has_custom_options) {
                        VIEW_TYPE = VIEW_TYPE_HEADER
                    }
                } else {
                    VIEW_TYPE = if (isBanner) VIEW_TYPE_HEADER else VIEW_TYPE_FOOTER
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return VIEW_TYPE
        }

        fun getView(position: Int): ProductData.Data.Product {
            return productArrList!![position]
        }

        override fun getItemCount(): Int {
            return productArrList?.size ?: 0
        }

        fun updateFav() {
            // The flag is cleared after one flip, so repeated calls do not toggle the same product
            // back.
            if (appController.is_favourite) {
                if (productArrList!![fav_post].is_wishList) {
                    productArrList!![fav_post].is_wishList = false
                } else {
                    productArrList!![fav_post].is_wishList = true
                }
                appController.is_favourite = false
            }

            notifyDataSetChanged()
        }

        private fun add(mc: ProductData.Data.Product) {
            productArrList!!.add(mc)
            notifyItemInserted(
                productArrList!!.size - 1
            )
        }

        fun addAll(mcList: ArrayList<ProductData.Data.Product>) {
            (
                    ArrayList(mcList)
                    )
                .forEach {
                    add(it)
                }
        }

        fun updateList(list: ArrayList<ProductData.Data.Product>) {
            this.productArrList = list
            notifyDataSetChanged()
        }

        private fun remove(city: ProductData.Data.Product) {
            val position = productArrList!!.indexOf(city)
            if (position > -1) {
                productArrList!!.removeAt(position)
                notifyItemRemoved(position)
            }
        }

        fun clear() {
            // The footer flag is reset first, so getItemViewType does not treat a shrinking last
            // row as the footer. Rows are removed one at a time so each removal is notified.
            isLoadingAdded = false
            while (itemCount > 0) {
                remove(getItem(0))
            }
        }

        fun addLoadingFooter() {
            isLoadingAdded = true
            val strCities = ArrayList<ProductData.Data.Product>()
            // This placeholder has empty or zero fields and only fills the footer row. It must
            // remain the last element for removeLoadingFooter to find it.
            add(
                ProductData.Data.Product(
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    false,
                    "",
                    null,
                    0,
                    "0",
                    strCities,
                    false,
                    "no",
                    "",
                    "0px",
                    "0px",
                    ""
                )
            )
        }

        fun removeLoadingFooter() {
            isLoadingAdded = false
            // Assumes the footer is the last element. An empty list gives position -1 and getItem
            // throws.
            val position = productArrList!!.size - 1
            val item = getItem(position)
            if (item != null) {
                productArrList!!.removeAt(position)
                notifyItemRemoved(position)
            }
        }

        private fun getItem(position: Int): ProductData.Data.Product {
            return productArrList!![position]
        }

        inner class HeaderViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            val myVideo: VideoPlayerView
            val camolineBanner: CamomileSpinner
            val imgBanner: ImageView

            init {
                camolineBanner = v.findViewById(R.id.camolineBanner)
                imgBanner = v.findViewById(R.id.imgBanner)
                myVideo = v.findViewById(R.id.player)
                val param = itemView.layoutParams as RecyclerView.LayoutParams
                // Header cells take the same half-screen width as product cells.
                param.width = Math.round(screenWidth.toFloat())
            }
        }

        inner class LoadingViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            val progressBar: ProgressBar

            init {
                val space = mContext.resources.getDimension(R.dimen.ten_dp).toInt()
                progressBar = itemView.findViewById(R.id.loading)
                val param = itemView.layoutParams as RecyclerView.LayoutParams
                param.width = Math.round(screenWidth.toFloat())
                // The right margin is twice the ten_dp dimension.
                param.rightMargin = space + space
            }
        }

        inner class ItemHolder
        internal constructor(v: View) : RecyclerView.ViewHolder(v) {
            val imgProduct: ImageView = v.findViewById(R.id.imgProduct)
            val txtProductName: TextView = v.findViewById(R.id.txtProductName)
            val txtSold: TextView = v.findViewById(R.id.txtSold)
            val txtProductPrice: TextView = v.findViewById(R.id.txtProductPrice)
            val txtRegularPrice: TextView = v.findViewById(R.id.txtRegularPrice)
            val relMain: RelativeLayout = v.findViewById(R.id.linMainLayout)
            val relImage: RelativeLayout = v.findViewById(R.id.relImage)
            val rltMain: RelativeLayout = v.findViewById(R.id.rltmain)
            val relText: RelativeLayout = v.findViewById(R.id.relText)
            val txtDiscounts: TextView = v.findViewById(R.id.txtDiscounts)
            val txtDiscountPrice: TextView = v.findViewById(R.id.txtDiscountPrice)
            internal val togWishList: ToggleButton = v.findViewById(R.id.togWishList)
            val relSold: RelativeLayout = v.findViewById(R.id.relSold)
            val txtSale: TextView = v.findViewById(R.id.txtSale)
            val imgSale: ImageView = v.findViewById(R.id.imgSale)
            val txtBrandName: TextView = v.findViewById(R.id.txtBrandName)
            val rcyColorSwatch: RecyclerView = v.findViewById(R.id.rcyColorSwatch)
        }
    }
}
