package com.lorbelia.riva.ProductListing.fragements

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ToggleButton
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.lorbelia.riva.HOME.Model.CollectionListItemModel
import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.ProductDetail.ProductDetailActivity
import com.lorbelia.riva.ProductDetail.ProductDetailData
import com.lorbelia.riva.ProductListing.ProductData
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.Helper
import com.lorbelia.riva.login.LoginActivity
import kotlin.jvm.JvmStatic
import kotlin.jvm.internal.Ref

class ProductListFragment() : Fragment() {

    private var mActivity: HomeActivity? = null

    private var model: ProductDetailData? = null
    var homeModel: CollectionListItemModel? = null
    var strWishItemID: String? = null
    private var strWishProductID: String? = null
    private var strWishFinalPrice: String? = null
    var strId: String? = null
    var intent: Bundle? = null
    private var strSizeGuide: String?=null

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            ProductListFragment().apply {
                // Stored under the keys "param1" and "param2".
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
    }
    inner class ProductListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var VIEW_TYPE_ITEM = 0
        private var VIEW_TYPE_FOOTER = 1
        private var VIEW_TYPE_HEADER = 2
        private var isLoadingAdded = false
        private var productArrList: java.util.ArrayList<ProductData.Data.Product>? = null
        private var mContext: Activity? = null
        private var fav_post = 0
        private var appController: AppController? = null
        private var helper: Helper? = null

        override fun getItemCount(): Int {
            return if (productArrList != null) productArrList!!.size else 0
        }

        private fun onItemClick(
            isClick: Ref.BooleanRef,
            adapter1: ProductListAdapter,
            position: Int,
            bm: ProductData.Data.Product,
            productListFragment: ProductListFragment,
            userViewHolder: ItemHolder,
            v: View,
        ) {

            isClick.element = false
            if (!isClick.element) {
                isClick.element = true
                adapter1.setFav_post(position)
                val cmp_detail = Intent(adapter1.mContext, ProductDetailActivity::class.java)
                cmp_detail.putExtra("id", bm.entity_id)
                cmp_detail.putExtra("cat_id", productListFragment.strId)
                cmp_detail.putExtra("name", bm.name)
                cmp_detail.putExtra("image", bm.image_url)
                cmp_detail.putExtra("size_guide", productListFragment.strSizeGuide)
                // Scene transitions need API 21 or later; older devices open the detail screen
                // without the shared image.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The same name is set on the view and passed as the shared element name, so
                    // the two must stay equal.
                    userViewHolder.imgProduct.transitionName = "imageproduct"
                    val options =
                        ActivityOptionsCompat.makeSceneTransitionAnimation(
                            productListFragment.mActivity!!,
                            userViewHolder.imgProduct,
                            "imageproduct"
                        )
                    adapter1.mContext!!.startActivity(cmp_detail, options.toBundle())
                } else {
                    adapter1.mContext!!.startActivity(cmp_detail)
                }
            }
            isClick.element = false

        }

        private fun onWishlistClick(
            productListFragment: ProductListFragment,
            bm: ProductData.Data.Product,
            adapter1: ProductListAdapter,
            userViewHolder: ItemHolder,
            v: View
        ) {
            // Price and product id are stored on the fragment before adddelWishlist is called.
            productListFragment.strWishFinalPrice = bm.final_price
            productListFragment.strWishProductID = bm.entity_id
            if (AppController.getInstance().isLoggedIn) {
                if (!bm.is_wishList) {

                    Global.itemAddedWishlistInsider(
                        bm.name,
                        bm.entity_id,
                        "",
                        bm.final_price
                    )
                    productListFragment.adddelWishlist("Add")
                    userViewHolder.togWishList.isChecked = true
                    bm.is_wishList = true
                    adapter1.notifyDataSetChanged()
                } else {
                    // Delete needs the wishlist item id, looked up from the product id before the
                    // request.
                    productListFragment.strWishItemID =
                        adapter1.helper!!.getItemIdFromWishList(bm.entity_id)

                    productListFragment.adddelWishlist("Delete")

                    userViewHolder.togWishList.isChecked = false
                    bm.is_wishList = false
                    adapter1.notifyDataSetChanged()
                }
            } else {

                // Without a login the toggle is put back to unchecked and is_wishList is left as
                // it was.
                userViewHolder.togWishList.isChecked = false

                val intent = Intent(adapter1.mContext, LoginActivity::class.java)
                adapter1.mContext!!.startActivity(intent)
            }
        }

        private fun onImageClick(
            adapter: ProductListAdapter,
            position: Int,
            productListFragment: ProductListFragment,
            v: View
        ) {
            adapter.setFav_post(position)
            // Products with a null, empty or literal "null" entity_id do not open the detail
            // screen.
            if (null == adapter.getProductArrList()!![position].entity_id || adapter.getProductArrList()!![position].entity_id.length == 0 || adapter.getProductArrList()!![position].entity_id == "null") {

            } else {
                val cmp_detail = Intent(adapter.mContext, ProductDetailActivity::class.java)
                cmp_detail.putExtra("id", adapter.getProductArrList()!![position].entity_id)
                cmp_detail.putExtra("cat_id", productListFragment.strId)
                cmp_detail.putExtra("name", adapter.getProductArrList()!![position].name)
                cmp_detail.putExtra("size_guide", productListFragment.strSizeGuide)
                adapter.mContext!!.startActivity(cmp_detail)
            }
        }

        private fun onTextClick(
            adapter: ProductListAdapter,
            position: Int,
            productListFragment: ProductListFragment,
            v: View
        ) {
            adapter.setFav_post(position)
            // Same id check as onImageClick; unlike onItemClick, no image extra or transition is
            // passed.
            if (adapter.getProductArrList()!![position].entity_id == null || adapter.getProductArrList()!![position].entity_id.length == 0 || adapter.getProductArrList()!![position].entity_id == "null") {

            } else {
                val cmp_detail = Intent(adapter.mContext, ProductDetailActivity::class.java)
                cmp_detail.putExtra("id", adapter.getProductArrList()!![position].entity_id)

                cmp_detail.putExtra("cat_id", productListFragment.strId)
                cmp_detail.putExtra("name", adapter.getProductArrList()!![position].name)
                cmp_detail.putExtra("size_guide", productListFragment.strSizeGuide)
                adapter.mContext!!.startActivity(cmp_detail)
            }
        }

        override fun getItemViewType(position: Int): Int {

            return try {

                // The banner header takes position 0 only when has_banner is exactly "1"
                // (case-sensitive); any other value or a null homeModel falls through to the
                // footer and item checks.
                if (homeModel != null && homeModel!!.has_banner != null && homeModel!!.has_banner.equals(
                        "1",
                        ignoreCase = false
                    ) && position == 0
                )
                    VIEW_TYPE_HEADER
                else {
                    // The footer type applies only to the last position while isLoadingAdded is
                    // set, so the placeholder from addLoadingFooter must stay at the end of the
                    // list.
                    if (position == productArrList!!.size - 1 && isLoadingAdded)
                        VIEW_TYPE_FOOTER
                    else
                        if (productArrList!![position].has_custom_options)
                            // Products with has_custom_options also use the header view type, not
                            // only the banner row.
                            VIEW_TYPE_HEADER
                        else
                            VIEW_TYPE_ITEM
                }

            } catch (e: Exception) {
                e.printStackTrace()
                VIEW_TYPE_ITEM
            }

        }

        fun getView(position: Int): ProductData.Data.Product {

            var mb: ProductData.Data.Product? = null
            if (productArrList != null) {
                mb = productArrList!![position]

            }
            // Throws when the list is null rather than returning null.
            return mb!!
        }

        fun updateFav() {
            // The flag is cleared after one toggle, so repeated calls flip the product at fav_post
            // only once per set flag.
            if (appController!!.is_favourite) {
                productArrList!![fav_post].is_wishList = !productArrList!![fav_post].is_wishList
                appController!!.is_favourite = false
            }
            notifyDataSetChanged()
        }

        /**
         * Always appends, so the inserted position is the new last index, e.g. size 5 after adding
         * means index 4.
         */
        private fun add(mc: ProductData.Data.Product) {
            productArrList!!.add(mc)
            notifyItemInserted(productArrList!!.size - 1)
        }

        fun addAll(mcList: java.util.ArrayList<ProductData.Data.Product>) {
            // Iterates over a copy, so passing this adapter's own list appends its current items
            // once instead of failing with ConcurrentModificationException while add() grows the
            // list being looped.
            for (mc in java.util.ArrayList(mcList)) {
                add(mc)
            }
        }

        fun updateList(list: java.util.ArrayList<ProductData.Data.Product>) {
            // The passed list is held by reference; later add and remove calls change the caller's
            // list too.
            productArrList = list
            notifyDataSetChanged()
        }

        private fun remove(city: ProductData.Data.Product) {
            // indexOf matches by equals and removes only the first match; an absent item changes
            // nothing.
            val position = productArrList!!.indexOf(city)
            if (position > -1) {
                productArrList!!.removeAt(position)
                notifyItemRemoved(position)
            }
        }

        fun clear() {
            // Reset first so getItemViewType stops treating the last row as a footer while items
            // are removed.
            isLoadingAdded = false
            // Removes from the front one by one so each removal sends its own notifyItemRemoved;
            // the loop ends when productArrList is empty.
            while (itemCount > 0) {
                remove(getItem(0))
            }
        }

        private fun getItem(position: Int): ProductData.Data.Product {
            return productArrList!![position]
        }

        fun addLoadingFooter() {
            // Guard keeps at most one placeholder row in the list.
            if (!isLoadingAdded) {
                isLoadingAdded = true
                // Placeholder product with empty fields; it stands only for the loading footer and
                // is never a real product.
                add(ProductData.Data.Product("","","","","","",
                    "",
                    false,"",
                    null, 0, "0", java.util.ArrayList(),
                    false, "no", "","0px","0px",""))
            }
        }

        fun removeLoadingFooter() {
            if (isLoadingAdded) {
                isLoadingAdded = false
                // Assumes the footer is still the last element, as addLoadingFooter appended it.
                val position = productArrList!!.size - 1
                val item = getItem(position)
                if (item != null) {
                    productArrList!!.removeAt(position)
                    notifyItemRemoved(position)
                }
            }
        }

        inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            val imgProduct: ImageView = itemView.findViewById(R.id.imgProduct)
            val txtProductName: TextView = itemView.findViewById(R.id.txtProductName)
            val txtSold: TextView = itemView.findViewById(R.id.txtSold)
            val txtProductPrice: TextView = itemView.findViewById(R.id.txtProductPrice)
            val txtRegularPrice: TextView = itemView.findViewById(R.id.txtRegularPrice)
            val relMain: RelativeLayout = itemView.findViewById(R.id.linMainLayout)
            val relImage: RelativeLayout = itemView.findViewById(R.id.relImage)
            val rltMain: RelativeLayout = itemView.findViewById(R.id.rltmain)
            val relText: RelativeLayout = itemView.findViewById(R.id.relText)
            val txtDiscounts: TextView = itemView.findViewById(R.id.txtDiscounts)
            val txtDiscountPrice: TextView = itemView.findViewById(R.id.txtDiscountPrice)
            internal val togWishList: ToggleButton = itemView.findViewById(R.id.togWishList)
            val relSold: RelativeLayout = itemView.findViewById(R.id.relSold)
            val txtSale: TextView = itemView.findViewById(R.id.txtSale)
            val imgSale: ImageView = itemView.findViewById(R.id.imgSale)
            val txtBrandName: TextView = itemView.findViewById(R.id.txtBrandName)
            val rcyColorSwatch: RecyclerView = itemView.findViewById(R.id.rcyColorSwatch)

        }
    }
}
