/*
 * A product-listing screen as a Fragment, with the RecyclerView adapters it drives.
 * ProductListAdapter reads the fragment's arrListProduct and turns each entry into a header,
 * loading or product row; product rows get price badges, wishlist toggling and GIF loading.
 * MultipleBannerAdapter lays out half-width banner tiles showing an image, GIF or video, and opens
 * ProductDetailActivity with the fragment's strId and strSizeGuide. The fragment and its adapters
 * share one SingleVideoPlayerManager: banner binding plays videos through it, and product binding
 * resets it. ColorSwatchAdapter shows at most four swatch images, and a comparator orders filter
 * attributes by checked state, then label.
 */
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
    private var catId: String? = ""
    private lateinit var adapter: ProductListAdapter
    private lateinit var productList: RecyclerView
    /**
     * Bundle handed unchanged to every ProductListHolder that onCreateViewHolder creates.
     */
    private var intent: Bundle? = null
    private var loading: Dialog? = null
    /**
     * Sent as the "cat_id" extra when a banner tile opens the product detail screen.
     */
    private var strId: String? = null
    private var position: String? = null
    /**
     * Sent as the "size_guide" extra together with strId when a banner tile is tapped.
     */
    private var strSizeGuide: String? = null
    private lateinit var app: AppApplication
    private var layoutManager: LinearLayoutManager? = null
    private var checkAdd: Boolean = true
    private var categoryId: String? = null
    private var selectedAttribute: String? = null
    /**
     * One manager for the whole fragment: MultipleBannerAdapter starts videos through it, and
     * every product-row bind calls resetMediaPlayer on it.
     */
    private val mVideoPlayerManager: SingleVideoPlayerManager = SingleVideoPlayerManager(this)
    private lateinit var bottomSheetDialog: CusCategoryBottomSheetDailog
    private lateinit var bottomSheetDialogSort: CusCategoryBottomSheetDailog
    private lateinit var filterList: List<ProductData.Data.FilterData>
    /**
     * Starts empty rather than lateinit, so it can be read or added to before any filter data
     * arrives; its element type is the one GetcategoryComparatorSelandAlpha sorts.
     */
    private var sortList: ArrayList<ProductData.Data.FilterData.FilterAttribute> = ArrayList()


    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) : ProductListFragment{
            val fragment = ProductListFragment()
            // The two strings go into the arguments Bundle under "param1" and "param2"; Android
            // restores fragment arguments when it recreates the fragment, unlike constructor
            // parameters.
            fragment.arguments = Bundle().apply {
                putString("param1", param1)
                putString("param2", param2)
            }
            return fragment
        }
    }

    /**
     * Inner class, so it reads the fragment's arrListProduct, intent and mVideoPlayerManager
     * directly instead of holding its own copies.
     */
    inner class ProductListAdapter(context: Activity) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val mContext = context
        /**
         * Measured once when the adapter is built; the header and loading holders use it to force
         * their rows to full screen width.
         */
        private val screenWidth: Int = Global.getDeviceWidth(context)
        /**
         * A null entry in the list marks a loading placeholder (type 1), and any real product is
         * type 2. For example, [p1, p2, null] yields 2, 2, 1, so a trailing null renders as a
         * spinner row.
         */
        override fun getItemViewType(position: Int): Int {
            return if (arrListProduct == null) 0
            else if (arrListProduct!![position] == null) 1
            else 2
        }

        /**
         * Type 0 inflates the header layout and type 1 the loading layout; any other value becomes
         * a product row that also receives the fragment's intent bundle.
         */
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

        /**
         * Only product rows are filled here; header and loading rows keep what their layouts and
         * holder init blocks set.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is ProductListHolder) {
                // indexFilter first holds the truncated price and is then replaced by the discount
                // when a sale is on. Both flags start true, so a row stays visible and
                // discounted-looking when neither preference applies.
                var indexFilter = 0
                var checkFilterGiftCard = true
                var checkDiscountPercent = true
                // With a currency symbol set, final_price is parsed as a double and truncated, so
                // "49.99" gives 49 and shows the row, while "0.00" gives 0 and hides it. Entries
                // reaching this line must be non-null with a numeric final_price, or the !! /
                // parse throws.
                if (PreferenceData.getCurrencySymbol(context = mContext)
                        ?.isNotEmpty() == true
                ) {
                    indexFilter = arrListProduct!![position]?.final_price?.toDouble()?.toInt()!!
                    checkFilterGiftCard = indexFilter > 0
                }
                // When a sale is on, discount_percent replaces the price in indexFilter and must
                // be an integer string. With the sale off, indexFilter keeps the truncated price
                // and checkDiscountPercent stays true, so a price of "15.00" lands in the 8..20
                // badge tier.
                if (PreferenceData.isSaleOn(context = mContext)) {
                    indexFilter = arrListProduct!![position]?.discount_percent?.toInt()!!
                    checkDiscountPercent = indexFilter > 0
                }
                holder.llMain.visibility = if (checkFilterGiftCard) View.VISIBLE else View.GONE
                if (checkFilterGiftCard) {
                    val arrListColors: ArrayList<String> = ArrayList()
                    holder.txtSoldOutPrice.visibility = if (checkDiscountPercent) View.VISIBLE else View.GONE
                    holder.itemColor.visibility = if (arrListProduct!![position]?.can_show_swatches == "T") View.VISIBLE else View.GONE
                    holder.imgSoldOut.visibility =
                        if (arrListProduct!![position]?.instock == "T") View.GONE else View.VISIBLE
                    holder.txtWhereToBuy.visibility =
                        if (arrListProduct!![position]?.pickup_in_store_allowed == "T") View.VISIBLE else View.GONE
                    // The name is blanked when it equals the previous row's name, so consecutive
                    // variants show it once. If rows 3 and 4 are both "Tee", row 4 shows an empty
                    // name.
                    holder.txtProductName.text =
                        if (position > 0 && arrListProduct!![position]?.name == arrListProduct!![position - 1]?.name) "" else
                            arrListProduct!![position]?.name
                    // Currency id "1" formats the raw price string through
                    // Global.convertStringToDecimal; every other currency shows the string exactly
                    // as received.
                    holder.txtProductOldPrice.text = if (PreferenceData.GetDefaultCurrencyId(mContext) == "1")
                        Global.convertStringToDecimal(arrListProduct!![position]?.price)
                    else arrListProduct!![position]?.price
                    // Discounted rows strike through the old price in grey, show final_price, and
                    // pick a badge image, text and font from the tier that indexFilter falls in.
                    if (checkDiscountPercent) {
                        holder.txtProductOldPrice.setTextColor(ContextCompat.getColor(mContext, R.color.grey))
                        holder.txtProductOldPrice.paintFlags =
                            holder.txtProductOldPrice.paintFlags or Paint.STRIKE_THRU_FLAG
                        holder.txtProductPrice.text =
                            if (PreferenceData.GetDefaultCurrencyId(mContext) == "1")
                                Global.convertStringToDecimal(arrListProduct!![position]?.final_price)
                            else arrListProduct!![position]?.final_price
                        // Tiers: exactly 100 hides the row; 51..99 shows the percent, so 60
                        // becomes "60%"; 21..50 and 8..20 show a "By" amount; 0..7 shows the
                        // server message. A negative value matches no tier and leaves the recycled
                        // badge as it was.
                        if (indexFilter == 100) {
                            holder.llMain.visibility = View.GONE
                        } else if (indexFilter in 51..99) {
                            holder.imgSoldOutPrice.setImageResource(R.drawable.ic_price_tag)
                            holder.txtSoldOutPrice.text = "$indexFilter%"
                            holder.txtSoldOutPrice.typeface =
                                ResourcesCompat.getFont(mContext, R.font.arbutusslab_regular)
                        } else if (indexFilter in 21..50) {
                            holder.imgSoldOutPrice.setImageResource(R.drawable.price_tag_nobottom)
                            // In "%1s%2s%3s" the digits are minimum widths, so shorter pieces are
                            // left-padded with spaces: a symbol "R" becomes " R", and an empty
                            // third piece becomes three spaces. Symbol "R" puts the symbol before
                            // the amount, currency id "1" prefixes "$" to the converted amount,
                            // and any other currency puts the symbol after.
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
                            // Same "By" text as the tier above, but without the special case for
                            // the "R" symbol, and in the serif font.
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
                            // Small or zero discounts show the product's own message text instead
                            // of an amount.
                            holder.txtSoldOutPrice.text = arrListProduct!![position]?.message
                            holder.txtSoldOutPrice.typeface =
                                ResourcesCompat.getFont(mContext, R.font.roboto_regular)
                        }
                    } else {
                        // Holders are recycled, so a non-discounted row must undo the grey colour
                        // and clear the strike-through flag that an earlier discounted bind may
                        // have left.
                        holder.txtProductOldPrice.setTextColor(ContextCompat.getColor(mContext, R.color.black))
                        holder.txtProductOldPrice.paintFlags =
                            holder.txtProductOldPrice.paintFlags and Paint.STRIKE_THRU_FLAG.inv()
                        if (arrListProduct!![position]?.discount_percent === "100") {
                            holder.llMain.visibility = View.GONE
                        }
                    }
                    // The heart icon mirrors the product's current Wishlist flag each time the row
                    // binds.
                    if (arrListProduct!![position]!!.Wishlist) {
                        holder.imgWishlist.setImageResource(R.drawable.ic_selected_wishlist)
                    } else {
                        holder.imgWishlist.setImageResource(R.drawable.ic_add_wishlist)
                    }
                    // A logged-in user (login preference is the string "true") toggles through a
                    // server path, "wishlist/add/<id>" or "wishlist/del/<id>". A guest goes
                    // through the local helpers with entity_id converted by toInt, which throws on
                    // non-numeric ids. The current Wishlist flag decides between add and delete.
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
                    // Tapping the image animates it through Coil when the first media_url or first
                    // image_link contains ".gif", then returns the image pager to its first page.
                    holder.imgProduct.setOnClickListener {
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
                    // Runs after every visible product bind, so binding product rows resets
                    // whatever the shared manager is playing.
                    mVideoPlayerManager.resetMediaPlayer()
                }
            }
        }

        /**
         * A 50 px side padding with child clipping turned off lets neighbouring pages show at the
         * edges, and overscroll glow is disabled. The -1 width and height equal MATCH_PARENT and
         * apply only when the pager's params are HeightAwareRecyclerView.LayoutParams.
         */
        private fun setResize(viewPager: ViewPager2) {
            val child = viewPager.getChildAt(0)
            if (child is RecyclerView) {
                child.setPadding(50, 0, 50, 0)
                child.clipChildren = false
                child.clipToPadding = false
                child.overScrollMode = View.OVER_SCROLL_NEVER
            }
            val layoutParams: ViewGroup.LayoutParams = viewPager.getLayoutParams()
            if (layoutParams is HeightAwareRecyclerView.LayoutParams) {
                layoutParams.width = -1
                layoutParams.height = -1
            }
        }

        /**
         * Null loading placeholders count as items, so a trailing spinner row is included in the
         * total.
         */
        override fun getItemCount(): Int {
            return arrListProduct?.size ?: 0
        }

        /**
         * Rebinds every row in place without signalling inserts or removals, for changes to
         * existing entries only; on an empty list it does nothing.
         */
        fun refresh() {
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
                // The cast assumes the row's parent is a RecyclerView; width is then forced to the
                // screen width measured when the adapter was built.
                val lp = view.layoutParams as RecyclerView.LayoutParams
                lp.width = screenWidth
            }
        }

        inner class LoadingViewHolder(view: View) :
            RecyclerView.ViewHolder(view) {
            val progressBar: ProgressBar = view.findViewById(R.id.loading)

            init {
                // The loading row spans the screen width with a right margin of twice ten_dp;
                // rounding the float of an int returns the same int.
                val margin = mContext.resources.getDimension(R.dimen.ten_dp).toInt()
                val lp = view.layoutParams as RecyclerView.LayoutParams
                lp.width = Math.round(screenWidth.toFloat())
                lp.rightMargin = margin + margin
            }
        }
    }

    /**
     * Orders filter attributes first by the natural order of is_checked, then by label. For
     * example, two attributes with equal is_checked, "Red" and "Blue", end up as "Blue", "Red".
     */
    inner class GetcategoryComparatorSelandAlpha : Comparator<ProductData.Data.FilterData.FilterAttribute> {
        override fun compare(
            o1: ProductData.Data.FilterData.FilterAttribute,
            o2: ProductData.Data.FilterData.FilterAttribute
        ): Int {
            val compare = o1.is_checked.compareTo(o2.is_checked)
            return if (compare == 0) o1.label.compareTo(o2.label) else compare
        }
    }

    inner class MultipleBannerAdapter(
        private val arrListMultipleProduct: ArrayList<ProductData.Data.Product>?,
        private val mContext: Activity
    ) : RecyclerView.Adapter<MultipleBannerAdapter.MultipleBannerViewHolder>() {
        // Scale factor of the screen width relative to a 320px reference width
        private var density: Double = mContext.resources.displayMetrics.widthPixels.toDouble() / 320.0

        inner class MultipleBannerViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {}

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MultipleBannerViewHolder {
            val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.lv_multiple_header_item, parent, false)
            return MultipleBannerViewHolder(view)
        }

        override fun onBindViewHolder(holder: MultipleBannerViewHolder, position: Int) {
            // A null backing list gives a null product here; the rest of the bind handles that
            // through safe calls and falls back to Global.strNoImage.
            val resultProduct = arrListMultipleProduct?.get(position)
            val img: String?
            val imgVdo: String?
            val spinner = holder.itemView.findViewById<CamomileSpinner>(R.id.camolineBannerMultiple)
            // The spinner is started and then recreated in black at size 120 on every bind, so
            // recycled tiles get a fresh spinner.
            spinner.start()
            spinner.recreateWithParams(
                mContext,
                DialogUtils.getColor(mContext, R.color.black),
                120,
                true
            )
            holder.itemView.findViewById<RelativeLayout>(R.id.relMainMultiple).visibility = View.VISIBLE
            // Scales the custom_options number by the screen density factor to get the image's
            // second size argument. For example, "200" on a 720 px wide screen gives 200 × 2.25 =
            // 450; without custom_options the value is 0.
            val w = if (resultProduct != null && resultProduct.custom_options != null)
                resultProduct.custom_options!!.toInt() * density else 0.0
            // Each tile is half of the screen width minus corner_radius, so two tiles fit side by
            // side; for example, (1080 − 16) / 2 = 532.
            var width = Global.getDeviceWidth(mContext) - mContext.resources.getDimension(R.dimen.corner_radius).toDouble()
            width /= 2
            holder.itemView.findViewById<ImageView>(R.id.imgBannerMultiple).visibility = View.VISIBLE
            (holder.itemView.findViewById<RelativeLayout>(R.id.relMainMultiple).layoutParams as RecyclerView.LayoutParams).width =
                width.toInt()
            // Only the first tile gets an end margin, which forms the gap between the two tiles.
            // Every other position resets it to 0 because holders are recycled.
            if (position == 0) {
                (holder.itemView.findViewById<RelativeLayout>(R.id.relMainMultiple).layoutParams as RecyclerView.LayoutParams).marginEnd =
                    mContext.resources.getDimension(R.dimen.corner_radius).toInt()
            } else {
                (holder.itemView.findViewById<RelativeLayout>(R.id.relMainMultiple).layoutParams as RecyclerView.LayoutParams).marginEnd =
                    0
            }
            // A mediaType of "V" plays mediaFile through the shared manager with a listener whose
            // callbacks do nothing. Any other type loads image_url as a picture.
            if (resultProduct?.mediaType == "V") {
                imgVdo = resultProduct.mediaFile
                if (imgVdo?.isNotEmpty() == true) {
                    holder.itemView.findViewById<VideoPlayerView>(R.id.myVideoMultiple)
                        .addMediaPlayerListener(object : MediaPlayerWrapper.MainThreadMediaPlayerListener {
                            override fun onVideoSizeChangedMainThread(width: Int, height: Int) {}
                            override fun onVideoPreparedMainThread() {}
                            override fun onVideoCompletionMainThread() {}
                            override fun onErrorMainThread(what: Int, extra: Int) {}
                            override fun onBufferingUpdateMainThread(percent: Int) {}
                            override fun onVideoStoppedMainThread() {}
                        })
                    mVideoPlayerManager.playNewVideo(
                        null,
                        holder.itemView.findViewById<VideoPlayerView>(R.id.myVideoMultiple),
                        resultProduct.mediaFile
                    )
                }
            } else {
                img = resultProduct?.image_url
                // A null image_url fails the ".gif" test and goes to the static loader. Both
                // loaders receive the tile width and the scaled size, and fall back to
                // Global.strNoImage when the url is null or empty.
                if (img?.contains(".gif") == true) {
                    Global.loadGifUsingCoilWithSize(
                        mContext,
                        if (resultProduct?.image_url != null && resultProduct.image_url != "")
                            resultProduct.image_url
                        else Global.strNoImage,
                        holder.itemView.findViewById(R.id.imgBannerMultiple),
                        width.toInt(),
                        w.toInt()
                    )
                } else {
                    Global.loadImagesUsingCoilWithSize(
                        mContext,
                        if (resultProduct?.image_url != null && resultProduct.image_url != "")
                            resultProduct.image_url
                        else Global.strNoImage,
                        holder.itemView.findViewById(R.id.imgBannerMultiple),
                        width.toInt(),
                        w.toInt()
                    )
                }
            }
            // Opens ProductDetailActivity only when entity_id is non-empty and not the literal
            // text "null". It also passes the product name plus the fragment's strId and
            // strSizeGuide.
            holder.itemView.setOnClickListener {
                if (resultProduct?.entity_id?.isNotEmpty() == true &&
                    resultProduct.entity_id != "null"
                ) {
                    val intent = Intent(mContext, ProductDetailActivity::class.java)
                    intent.putExtra("id", resultProduct.entity_id)
                    intent.putExtra("cat_id", strId)
                    intent.putExtra("name", resultProduct.name)
                    intent.putExtra("size_guide", strSizeGuide)
                    mContext.startActivity(intent)
                }
            }
        }

        override fun getItemCount(): Int {
            return arrListMultipleProduct?.size ?: 0
        }
    }

    /**
     * Nested without inner, so it holds no fragment reference; each string is loaded as an image
     * into a round swatch view.
     */
    class ColorSwatchAdapter(var context: Context, var arrListColors: ArrayList<String>) :
        RecyclerView.Adapter<ColorSwatchAdapter.ColorHolder>() {

        class ColorHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorHolder {
            val holder = ColorHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.lv_item_color,
                    parent,
                    false
                )
            )
            return holder
        }

        override fun onBindViewHolder(holder: ColorHolder, position: Int) {
            val img = arrListColors[position]
            Global.loadImagesUsingCoil(context, img, holder.itemView.findViewById<CircleImageView>(R.id.imgColor))
        }

        override fun getItemCount(): Int {
            // Shows at most four swatches, so 3 colours give 3 items and 7 colours give 4.
            return if (arrListColors.size > 3) 4 else arrListColors.size
        }

    }
}
