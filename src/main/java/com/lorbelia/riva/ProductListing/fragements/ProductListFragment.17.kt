package com.lorbelia.riva.ProductListing.fragements

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.lorbelia.riva.ProductDetail.ProductDetailActivity
import com.lorbelia.riva.ProductListing.ProductData
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.manager.SingleVideoPlayerManager
import com.lorbelia.riva.Util.ui.MediaPlayerWrapper
import com.lorbelia.riva.Util.ui.VideoPlayerView
import com.gmail.samehadar.iosdialog.CamomileSpinner
import com.gmail.samehadar.iosdialog.utils.DialogUtils
import de.hdodenhof.circleimageview.CircleImageView
import java.util.ArrayList
import java.util.Comparator
import kotlin.jvm.JvmStatic

@Suppress("DEPRECATION", "UNUSED_VARIABLE")
class ProductListFragment : Fragment() {
    inner class GetcategoryComparatorSelandAlpha : Comparator<ProductData.Data.FilterData.FilterAttribute> {
        override fun compare(
            o1: ProductData.Data.FilterData.FilterAttribute,
            o2: ProductData.Data.FilterData.FilterAttribute
        ): Int {
            // Attributes sort first by is_checked, and ties fall back to label order.
            val compare = o1.is_checked.compareTo(o2.is_checked)
            return if (compare == 0) o1.label.compareTo(o2.label) else compare
        }
    }

    inner class ProductListAdapter(context: Activity) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val mContext = context
        private val screenWidth: Int = Global.getDeviceWidth(context)
        override fun getItemViewType(position: Int): Int {
            // View types are 0 when there is no list at all (header), 1 for a null entry (loading
            // row) and 2 for a real product. A null list also gives getItemCount 0, so type 0 is
            // only reached if the list is swapped between calls.
            return if (arrListProduct == null) 0
            else if (arrListProduct!![position] == null) 1
            else 2
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == 0) {
                HeaderViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.lv_header, parent, false)
                )
            } else if (viewType == 1) {
                LoadingViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.lv_loading,
                        parent,
                        false
                    )
                )
            } else {
                ProductListHolder(
                    mContext,
                    LayoutInflater.from(parent.context).inflate(R.layout.lv_item, parent, false),
                    intent
                )
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is ProductListHolder) {
                var indexFilter = 0
                var checkFilterGiftCard = true
                var checkDiscountPercent = true
                if (PreferenceData.getCurrencySymbol(context = mContext)
                        ?.isNotEmpty() == true
                ) {
                    // When the sale flag is on, the next block overwrites indexFilter with
                    // discount_percent, so the price tiers below use the discount. Otherwise they
                    // use this integer final price. A null final_price throws here through the !!
                    // operator.
                    indexFilter = arrListProduct!![position]?.final_price?.toInt()!!
                    checkFilterGiftCard = indexFilter > 0
                }
                // checkDiscountPercent stays true when the sale flag is off. In that case the
                // strike-through and tier branches still run, keyed on the final price.
                if (PreferenceData.isSaleOn(context = mContext)) {
                    indexFilter = arrListProduct!![position]?.discount_percent?.toInt()!!
                    checkDiscountPercent = indexFilter > 0
                }
                // With a currency symbol set, a final price of zero or less hides the row's main
                // layout and skips all remaining binding for it.
                holder.llMain.visibility = if (checkFilterGiftCard) View.VISIBLE else View.GONE
                if (checkFilterGiftCard) {
                    val arrListColors: ArrayList<String> = ArrayList()
                    holder.txtSoldOutPrice.visibility = if (checkDiscountPercent) View.VISIBLE else View.GONE
                    holder.itemColor.visibility = if (arrListProduct!![position]?.can_show_swatches == "T") View.VISIBLE else View.GONE
                    holder.imgSoldOut.visibility =
                        if (arrListProduct!![position]?.instock == "T") View.GONE else View.VISIBLE
                    holder.txtWhereToBuy.visibility =
                        if (arrListProduct!![position]?.pickup_in_store_allowed == "T") View.VISIBLE else View.GONE
                    holder.txtProductName.text =
                        if (position > 0 && arrListProduct!![position]?.name == arrListProduct!![position - 1]?.name) "" else
                            arrListProduct!![position]?.name
                    // Currency id "1" formats the raw price string through convertStringToDecimal.
                    // Other currencies show the price string unchanged.
                    holder.txtProductOldPrice.text = if (PreferenceData.GetDefaultCurrencyId(mContext) == "1")
                        Global.convertStringToDecimal(arrListProduct!![position]?.price)
                    else arrListProduct!![position]?.price
                    if (checkDiscountPercent) {
                        holder.txtProductOldPrice.setTextColor(ContextCompat.getColor(mContext, R.color.grey))
                        holder.txtProductOldPrice.paintFlags =
                            holder.txtProductOldPrice.paintFlags or Paint.STRIKE_THRU_FLAG
                        holder.txtProductPrice.text =
                            if (PreferenceData.GetDefaultCurrencyId(mContext) == "1")
                                Global.convertStringToDecimal(arrListProduct!![position]?.final_price)
                            else arrListProduct!![position]?.final_price
                        // Tiers are checked from highest to lowest. For example, a discount of 30
                        // falls in 21..50 and shows the "By" lowest_required_pay label on the
                        // no-bottom tag. Anything at 100 hides the whole row instead.
                        if (indexFilter == 100) {
                            holder.llMain.visibility = View.GONE
                        } else if (indexFilter in 51..99) {
                            holder.imgSoldOutPrice.setImageResource(R.drawable.ic_price_tag)
                            holder.txtSoldOutPrice.text = "$indexFilter%"
                            holder.txtSoldOutPrice.typeface =
                                ResourcesCompat.getFont(mContext, R.font.arbutusslab_regular)
                        } else if (indexFilter in 21..50) {
                            holder.imgSoldOutPrice.setImageResource(R.drawable.price_tag_nobottom)
                            // The digits in "%1s%2s%3s" are minimum field widths, not argument
                            // positions. For example, symbol "R" and pay "50" format as "By  R
                            // 50", because "%2s" and "%3s" left-pad shorter values.
                            holder.txtSoldOutPrice.text =
                                if (PreferenceData.getCurrencySymbol(mContext) == "R") String.format(
                                    "%1s%2s%3s",
                                    "By ",
                                    PreferenceData.getCurrencySymbol(mContext),
                                    arrListProduct!![position]?.lowest_required_pay
                                ) else if (PreferenceData.GetDefaultCurrencyId(mContext) == "1") String.format(
                                    "%1s%2s%3s",
                                    "By \$",
                                    Global.convertStringToDecimal(arrListProduct!![position]?.lowest_required_pay),
                                    ""
                                ) else String.format(
                                    "%1s%2s%3s",
                                    "By ",
                                    arrListProduct!![position]?.lowest_required_pay,
                                    PreferenceData.getCurrencySymbol(mContext)
                                )
                            holder.txtSoldOutPrice.typeface =
                                ResourcesCompat.getFont(mContext, R.font.roboto_regular)
                        } else if (indexFilter in 8..20) {
                            holder.imgSoldOutPrice.setImageResource(R.drawable.ic_price_tag)
                            holder.txtSoldOutPrice.text =
                                if (PreferenceData.GetDefaultCurrencyId(mContext) == "1") String.format(
                                    "%1s%2s%3s",
                                    "By \$",
                                    Global.convertStringToDecimal(arrListProduct!![position]?.lowest_required_pay),
                                    ""
                                ) else String.format(
                                    "%1s%2s%3s",
                                    "By ",
                                    arrListProduct!![position]?.lowest_required_pay,
                                    PreferenceData.getCurrencySymbol(mContext)
                                )
                            holder.txtSoldOutPrice.typeface =
                                ResourcesCompat.getFont(mContext, R.font.arbutusslab_regular)
                        } else if (indexFilter in 0..7) {
                            holder.imgSoldOutPrice.setImageResource(R.drawable.price_tag_notop)
                            holder.txtSoldOutPrice.text = arrListProduct!![position]?.message
                            holder.txtSoldOutPrice.typeface =
                                ResourcesCompat.getFont(mContext, R.font.roboto_regular)
                        }
                    } else {
                        holder.txtProductOldPrice.setTextColor(ContextCompat.getColor(mContext, R.color.black))
                        holder.txtProductOldPrice.paintFlags =
                            holder.txtProductOldPrice.paintFlags and Paint.STRIKE_THRU_FLAG.inv()
                        if (arrListProduct!![position]?.discount_percent === "100") {
                            holder.llMain.visibility = View.GONE
                        }
                    }
                    if (arrListProduct!![position]!!.Wishlist) {
                        holder.imgWishlist.setImageResource(R.drawable.ic_selected_wishlist)
                    } else {
                        holder.imgWishlist.setImageResource(R.drawable.ic_add_wishlist)
                    }
                    // Logged-in users toggle the wishlist through "wishlist/add/" or
                    // "wishlist/del/" plus entity_id. Guests go through the local guest helpers,
                    // which need entity_id to parse as an Int; a non-numeric id throws.
                    holder.imgWishlist.setOnClickListener {
                        if (PreferenceData.getStringValue(
                                Global.KEY_ISLOGIN,
                                mContext
                            ) == "true"
                        ) {
                            if (arrListProduct!![position]!!.Wishlist) {
                                arrListProduct!![position]?.let { product ->
                                    requestWishlist(
                                        "wishlist/del/" + product.entity_id,
                                        product,
                                        holder
                                    )
                                }
                            } else {
                                arrListProduct!![position]?.let { product1 ->
                                    requestWishlist(
                                        "wishlist/add/" + product1.entity_id,
                                        product1,
                                        holder
                                    )
                                }
                            }
                        } else {
                            if (arrListProduct!![position]!!.Wishlist) {
                                arrListProduct!![position]?.let { product2 ->
                                    deleteGuestAddToWishlist(
                                        product2.entity_id.toInt(),
                                        product2,
                                        holder
                                    )
                                }
                            } else {
                                arrListProduct!![position]?.let { product3 ->
                                    guestAddtoWishlist(
                                        product3.entity_id.toInt(),
                                        product3,
                                        holder
                                    )
                                }
                            }
                        }
                    }
                    holder.imgProduct.setOnClickListener {
                        // Tapping the image reloads a GIF when the first media_url or image_link
                        // entry contains ".gif". This restarts it in the same ImageView. The pager
                        // is then returned to its first page.
                        if (arrListProduct!![position]?.media_url?.get(0)?.contains(".gif") == true) {
                            Global.loadGifUsingCoil(
                                context,
                                arrListProduct!![position]?.media_url?.get(0)?.trim(),
                                holder.imgProduct
                            )
                        }
                        if (arrListProduct!![position]?.image_link?.get(0)?.contains(".gif") == true) {
                            Global.loadGifUsingCoil(
                                context,
                                arrListProduct!![position]?.image_link?.get(0)?.trim(),
                                holder.imgProduct
                            )
                        } else {
                            holder.myViewPager.currentItem = 0
                        }
                        holder.myViewPager.currentItem = 0
                    }
                    // Every product bind resets the shared video player, so a video started by a
                    // banner does not keep playing while product rows are rebound.
                    mVideoPlayerManager.resetMediaPlayer()
                }
            }
        }

        private fun setResize(viewPager: ViewPager2) {
            val child = viewPager.getChildAt(0)
            if (child is RecyclerView) {
                // The 50px side padding, together with disabled child clipping, lets neighbouring
                // pages show at the edges of the pager.
                child.setPadding(50, 0, 50, 0)
                child.clipChildren = false
                child.clipToPadding = false
                child.overScrollMode = View.OVER_SCROLL_NEVER
            }
            val layoutParams: ViewGroup.LayoutParams = viewPager.getLayoutParams()
            if (layoutParams is HeightAwareRecyclerView.LayoutParams) {
                // -1 is MATCH_PARENT for both dimensions. This only applies when the pager's
                // params are HeightAwareRecyclerView.LayoutParams.
                layoutParams.width = -1
                layoutParams.height = -1
            }
        }

        override fun getItemCount(): Int {
            return arrListProduct?.size ?: 0
        }

        fun refresh() {
            // Skips the range notification when there are no rows.
            if (this.itemCount > 0) {
                this.notifyItemRangeChanged(0, this.itemCount)
            }
        }

        inner class HeaderViewHolder(view: View) :
            RecyclerView.ViewHolder(view) {
            val myVideo: VideoPlayerView = view.findViewById(R.id.myVideo)
            val camolineBanner: CamomileSpinner = view.findViewById(R.id.camolineBanner)
            val imgBanner: ImageView = view.findViewById(R.id.imgBanner)

            init {
                // The header is forced to the full device width, whatever width the layout file
                // sets.
                val lp = view.layoutParams as RecyclerView.LayoutParams
                lp.width = screenWidth
            }
        }

        inner class LoadingViewHolder(view: View) :
            RecyclerView.ViewHolder(view) {
            val progressBar: ProgressBar = view.findViewById(R.id.loading)

            init {
                // The loading row gets a right margin of twice ten_dp and spans the screen width.
                val margin = mContext.resources.getDimension(R.dimen.ten_dp).toInt()
                val lp = view.layoutParams as RecyclerView.LayoutParams
                lp.width = Math.round(screenWidth.toFloat())
                lp.rightMargin = margin + margin
            }
        }
    }

}
