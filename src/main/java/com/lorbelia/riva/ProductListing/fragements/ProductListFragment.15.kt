/*
 * Shows products and promotional banners in one RecyclerView, where ProductListAdapter picks for
 * each row either a product card or a header row, based on that item's isHeader flag. Product
 * cards take their image size from the screen width and the layout mode, and they format prices
 * and a discount percentage. Clicks on a card go to HomeActivity, and wishlist toggles go to the
 * fragment's addOrRemoveToWishList. Header rows show one of four things: a homeModel banner, a
 * two-column grid through MultipleBannerAdapter, a video through the fragment's single player
 * manager, or an image above a horizontal strip of associated products. The adapter constructor
 * reads full width, a price threshold and density from the first product, so the list it gets must
 * not be empty.
 */
package com.lorbelia.riva.ProductListing.fragements

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ToggleButton
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorbelia.riva.HOME.Model.CollectionListItemModel
import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.ProductDetail.ProductDetailData
import com.lorbelia.riva.ProductListing.ProductData
import com.lorbelia.riva.ProductListing.adapter.AssociateProductsAdapter
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.manager.SingleVideoPlayerManager
import com.lorbelia.riva.Util.ui.MediaPlayerView
import com.lorbelia.riva.Util.ui.MediaPlayerWrapper
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.gmail.samehadar.iosdialog.CamomileSpinner
import com.gmail.samehadar.iosdialog.utils.DialogUtils
import java.util.Locale

/**
 * Hosts the list adapters as inner classes, so they can read homeModel, strId, banner_height and
 * the fonts, and can call back into the fragment.
 */
class ProductListFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    private var adapter: ProductListAdapter? = null
    private var model: ProductDetailData? = null
    private var mActivity: HomeActivity? = null
    /**
     * One manager for the fragment, shared by every video header row that is bound; it is created
     * with an empty callback.
     */
    private val mVideoPlayerManager: SingleVideoPlayerManager = SingleVideoPlayerManager { }
    private var banner_height = 0
    /**
     * Set to true after a product card click has called HomeActivity without throwing, and never
     * reset to false in this class.
     */
    var backNavigationClicked = false

    /**
     * typeBold is also assigned by the adapter constructor, because the adapter has no typeBold
     * field of its own and the name resolves to this one.
     */
    private var typeNormal: Typeface? = null
    private var typeBold: Typeface? = null
    private var typeSemibold: Typeface? = null

    /**
     * Read by header rows to decide whether a banner is shown, and written by
     * MultipleBannerAdapter's image callbacks through isBannerLoaded.
     */
    private var homeModel: CollectionListItemModel? = null
    /**
     * Passed unchanged to openLiveStreamData and to AssociateProductsAdapter.
     */
    private var strId = ""

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String): ProductListFragment {
            val productFragment = ProductListFragment()
            val args = Bundle()
            args.putString("param1", param1)
            args.putString("param2", param2)
            productFragment.arguments = args
            return productFragment
        }
    }

    /**
     * Binds two row types from one product list: view type 0 for product cards and view type 1 for
     * header rows, chosen from each item's isHeader flag.
     */
    inner class ProductListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private var VIEW_TYPE_ITEM: Int = 0
        private var VIEW_TYPE_HEADER: Int = 1
        private val mContext: Activity
        /**
         * Each row reads this list by position, and hasMargin and is_wishList are written back
         * into its products while rows are bound and clicked.
         */
        private var productArrList: ArrayList<ProductData.Data.Product>? = null
        private var screenWidth: Int = 0
        /**
         * Width in pixels given to header banners. It comes from the first product's
         * fullScreenWidth, or from Global.getScreenWidth when that is null.
         */
        private var fullWidth: Double = 0.0
        private var layout: String? = null
        /**
         * Multiplier that turns server sizes into pixels, used for sale badges and for
         * custom_options banner heights.
         */
        private var density: Double = 0.0
        /**
         * Final prices at or below this value are drawn in colrAmazingPrice; it stays 0.0 when the
         * first product has no usable amazingPrice.
         */
        private var amazingPrice: Double = 0.0
        private var colrAmazingPrice: Int = 0
        private var colorRegularPrice: Int = 0
        private var colorFinalPrice: Int = 0

        private val typeNormal: Typeface
        private val typeSemibold: Typeface

        /**
         * Requires a non-empty list, because it indexes element 0 directly and an empty list
         * throws IndexOutOfBoundsException. Colors are resolved once here from the application
         * instance rather than on every bind.
         */
        constructor(
            mActivity: Activity,
            productArrList: ArrayList<ProductData.Data.Product>,
            screenWidth: Int,
            layout: String?
        ) : super() {
            this.mContext = mActivity
            this.productArrList = productArrList
            this.screenWidth = screenWidth
            this.layout = layout
            this.colorRegularPrice = ContextCompat.getColor(
                AppController.instance,
                R.color.tab_unselected_color
            )
            this.colorFinalPrice = ContextCompat.getColor(AppController.instance, R.color.colorRed)
            this.colrAmazingPrice =
                ContextCompat.getColor(AppController.instance, R.color.colorAmazingTag)


            // Settings that apply to the whole list are taken only from the first product; later
            // products' values for these fields are ignored.
            if (productArrList[0].fullScreenWidth != null) {
                this.fullWidth = productArrList[0].fullScreenWidth!!
            } else {
                this.fullWidth = Global.getScreenWidth()
            }

            try {
                val str = productArrList[0].amazingPrice
                if (str?.isNotEmpty()!!) {
                    amazingPrice = str.toDouble()
                }
            } catch (e: Exception) {
            }


            // A missing density or a density of 0.0 both fall back to 6.0, so sizes multiplied by
            // it never collapse to zero.
            if (productArrList[0].density != null) {
                this.density = productArrList[0].density!!
                if (this.density == 0.0) {
                    this.density = 6.0
                }
            } else {
                this.density = 6.0
            }

            // Fonts are loaded from the activity's assets. The second and third assignments cross
            // the helper names, and typeBold here is the fragment's field.
            typeNormal = setTypeNormalFont(mContext.assets)
            typeBold = setTypeSemiBoldFont(mContext.assets)
            typeSemibold = setTypeBoldFont(mContext.assets)
        }

        /**
         * Falls back to the item type when productArrList is null; otherwise a true isHeader gives
         * the header type.
         */
        override fun getItemViewType(position: Int): Int {
            var type = VIEW_TYPE_ITEM
            productArrList?.let { arry ->

                if (arry[position].isHeader)
                    type = VIEW_TYPE_HEADER
            }
            return type
        }

        /**
         * Any view type other than 0 inflates the header layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {


            lateinit var viewHolder: RecyclerView.ViewHolder
            val inflater = LayoutInflater.from(parent.context)

            if (viewType == VIEW_TYPE_ITEM) {
                val layoutId = R.layout.horizonatal_item_product
                val view = inflater.inflate(layoutId, parent, false)

                viewHolder = ItemHolder(view)
            } else {
                val layoutId = R.layout.horizonatal_item_header
                val view = inflater.inflate(layoutId, parent, false)
                viewHolder = HeaderViewHolder(view)
            }
            return viewHolder

        }

        /**
         * The item branch sizes the card, fills prices and badges, and wires clicks. The header
         * branch picks one of four banner modes in order: a homeModel banner, a multi-banner grid,
         * a single image or video with associated products, or nothing.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
            val itemViewType = getItemViewType(i)
            if (itemViewType == VIEW_TYPE_ITEM) {
                try {
                    var itemWidth = screenWidth / 2
                    var productMargin = mContext.resources.getDimension(R.dimen.ten_dp).toInt()
                    var rltLL = screenWidth / 2
                    var productTopBottomMargin =
                        mContext.resources.getDimension(R.dimen.ten_dp).toInt()
                    // Every margin set here is overwritten by the unconditional assignments that
                    // follow, so the layout mode changes only rltLL further down.
                    if (layout.equals("List", true)) {
                        productMargin = mContext.resources.getDimension(R.dimen.ten_dp).toInt()
                        productTopBottomMargin =
                            mContext.resources.getDimension(R.dimen.ten_dp).toInt()
                    }
                    productMargin = mContext.resources.getDimension(R.dimen.ten_dp).toInt()
                    rltLL = screenWidth / 2
                    productTopBottomMargin =
                        mContext.resources.getDimension(R.dimen.ten_dp).toInt()
                    val productBottomMargin =
                        mContext.resources.getDimension(R.dimen.five_dp).toInt()
                    var productViewRadius =
                        mContext.resources.getDimension(R.dimen.seven_dp).toInt()
                    productTopBottomMargin =
                        mContext.resources.getDimension(R.dimen.ten_dp).toInt()
                    productViewRadius =
                        mContext.resources.getDimension(R.dimen.corner_radius).toInt()
                    rltLL = screenWidth / 2
                    // In "List" mode (case-insensitive) a card spans the full screen width; in any
                    // other mode it spans half. For example, a screenWidth of 1080 gives 540 in
                    // grid mode and 1080 in list mode.
                    if (layout.equals("List", true)) {
                        rltLL = screenWidth
                    }


                    val holderView = holder as ItemHolder

                    val product = productArrList!![i]
                    // The tag holds the adapter position of the row that was bound last.
                    holderView.togWishList.tag = i




                    // Image height is 1.4 times its width. A 540 px wide grid image is 756 px
                    // tall, and a 1080 px list image is 1512 px tall.
                    val imgParam =
                        RelativeLayout.LayoutParams(rltLL, (rltLL * 1.4).toInt())

                    val rltLayPar = RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    // Positions 0 and 1 get a fixed pattern. After that, each card takes the
                    // opposite of the previous product's stored hasMargin, so the result depends
                    // on what was stored for position i-1 when this row is bound.
                    if (i == 0 || i == 1) {
                        if ((i % 2) == 0) {
                            rltLayPar.marginEnd = productViewRadius
                            product.hasMargin = true
                        } else {
                            rltLayPar.marginEnd = 0
                            product.hasMargin = false
                        }
                    } else {
                        if (productArrList?.get(i - 1)?.hasMargin == true) {
                            rltLayPar.marginEnd = 0
                            product.hasMargin = false
                        } else {
                            rltLayPar.marginEnd = productViewRadius
                            product.hasMargin = true
                        }
                    }
                    // The same params object carries both the end margin and the bottom margin for
                    // the card's outer layout, and one imgParam sizes both the image and its
                    // container.
                    rltLayPar.bottomMargin = productBottomMargin
                    holderView.rltMain.layoutParams = rltLayPar
                    holderView.imgProduct.layoutParams = imgParam
                    holderView.relImage.layoutParams = imgParam


                    // Whatever visibility this sets is replaced a few lines later by the brand
                    // check.
                    if (i == 0) {
                        holderView.txtBrandName.visibility = View.GONE
                    } else {
                        holderView.txtBrandName.visibility = View.VISIBLE
                    }


                    // A null or empty image_url falls back to Global.strNoImage. The cross-fade
                    // lasts 800 ms.
                    Glide.with(mContext)
                        .load(
                            if (product.image_url != null && product.image_url != "") product.image_url else Global.strNoImage
                        )
                        .listener(object : RequestListener<Drawable> {
                            // Returning false lets Glide go on with its normal failure handling
                            // for the target.
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Drawable?>?,
                                isFirstResource: Boolean
                            ): Boolean {
                                return false
                            }

                            // Returning false lets Glide set the loaded drawable on imgProduct
                            // itself.
                            override fun onResourceReady(
                                resource: Drawable?,
                                model: Any?,
                                target: Target<Drawable?>?,
                                dataSource: DataSource?,
                                isFirstResource: Boolean
                            ): Boolean {
                                return false
                            }
                        }).transition(DrawableTransitionOptions.withCrossFade(800))
                        .into(holderView.imgProduct)

                    // The strike-through flag is ORed in on every bind, so rows that are recycled
                    // keep it without stacking anything.
                    holderView.txtRegularPrice.paintFlags =
                        holderView.txtRegularPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

                    holderView.txtProductName.setText(product.name)

                    // A null or empty brand hides the text but keeps its space (INVISIBLE), so
                    // cards with and without a brand line up.
                    if (product.brand == null || product.brand?.length == 0) {
                        holderView.txtBrandName.visibility = View.INVISIBLE
                    } else {
                        holderView.txtBrandName.visibility = View.VISIBLE
                        holderView.txtBrandName.setText(product.brand)
                    }

                    // txtProductPrice is cleared when final_price is null or empty.
                    if (product.final_price != null && product.final_price?.isNotEmpty()!!) {
                        holderView.txtProductPrice.setText(
                            AppController.instance.getPriceFormatted(
                                product.final_price
                            )
                        )
                    } else {
                        holderView.txtProductPrice.setText("")
                    }
                    // Normalizes regular_price and writes it back into the product, so later binds
                    // and the comparison below see the cleaned value. For example, "1,299.00 X"
                    // loses its comma and is cut at the first space, which leaves "1299.00".
                    try {
                        if (product.regular_price != null && product.regular_price?.isNotEmpty()!!) {
                            var regPrice = product.regular_price
                                ?.replace("\u066b", ".")
                                ?.trim()?.replace(",", "")?.trim()!!
                            // Only the part before the first space is kept.
                            if (regPrice.contains(" ")) {
                                regPrice = regPrice.split(" ")[0]
                            }
                            product.regular_price = regPrice
                            holderView.txtRegularPrice.setText(regPrice)
                        }
                    } catch (ex: Exception) {
                        // If cleaning throws, the final price stands in for the regular price,
                        // which makes the two equal for the comparison below.
                        product.regular_price = product.final_price
                    }

                    try {
                    // With either price missing, only the final price is shown, and the
                    // struck-through price and the discount labels are hidden.
                    if (product.final_price == null || product.regular_price == null) {
                        holderView.txtProductPrice.setTextColor(colorFinalPrice)
                        holderView.txtProductPrice.setTypeface(typeSemibold)
                        holderView.txtRegularPrice.setTextColor(colorRegularPrice)
                        holderView.txtRegularPrice.visibility = View.GONE
                        holderView.txtDiscounts.visibility = View.GONE
                        holderView.txtDiscountPrice.visibility = View.GONE
                    } else {
                        // Both prices are parsed as doubles. A non-numeric value throws and
                        // reaches the outer catch, which hides the regular and discount prices.
                        if (product.regular_price!!.toDouble() == product.final_price!!.toDouble()) {

                            holderView.txtProductPrice.setTypeface(typeBold)
                            holderView.txtDiscountPrice.visibility = View.GONE

                            holderView.txtProductPrice.setTextColor(colorFinalPrice)
                            holderView.txtRegularPrice.visibility = View.GONE

                        } else {
                            // A discounted item shows the struck-through regular price and the
                            // bracketed percentage next to the final price.
                            holderView.txtProductPrice.setTextColor(colorFinalPrice)
                            holderView.txtProductPrice.setTypeface(typeBold)
                            holderView.txtRegularPrice.visibility = View.VISIBLE
                            holderView.txtDiscounts.visibility = View.GONE
                            holderView.txtDiscountPrice.visibility = View.VISIBLE

                            val hundredPer: Double = 100.0

                            // Rounds the final-to-regular ratio up before subtracting it from 100.
                            // With a final of 66.5 and a regular of 100, the ratio is 66.5, it
                            // rounds up to 67, and the label reads 33 (percent). The division is
                            // done in Float.
                            val percentage = Math.ceil(
                                ((product.final_price!!.toFloat() / product.regular_price!!.toFloat()) * 100).toDouble()
                            )
                            val percent = hundredPer - percentage
                            holderView.txtDiscounts.text =
                                String.format(Locale.ENGLISH, "%.0f", percent) + "% " +
                                        mContext.resources.getString(R.string.off)

                            // Renders as, for example, "(25%)"; Locale.ENGLISH keeps the digits
                            // Western whatever the device locale is.
                            holderView.txtDiscountPrice.setText(
                                "(" + String.format(
                                    Locale.ENGLISH,
                                    "%.0f",
                                    percent
                                ) + "%" + ")"
                            )
                        }
                        // Runs after either price branch, so the amazing-price color overrides the
                        // normal final price color when the final price is at or below the
                        // threshold.
                        if (product.final_price != null && product.final_price?.isNotEmpty()!!) {
                            if (product.final_price!!.toDouble() <= amazingPrice) {
                                holderView.txtProductPrice.setTextColor(colrAmazingPrice)
                            }
                        }
                    }
                    } catch (ex: Exception) {
                        holderView.txtRegularPrice.visibility = View.GONE
                        holderView.txtDiscountPrice.visibility = View.GONE
                    }
                    // Set after the try, so the discount label stays hidden even when the discount
                    // branch made it visible.
                    holderView.txtDiscounts.visibility = View.GONE

                    // Fonts are applied after the price logic. This replaces the typeface that the
                    // price branches set on txtRegularPrice and txtDiscountPrice.
                    holderView.txtProductName.setTypeface(typeNormal)
                    holderView.txtRegularPrice.setTypeface(typeBold)
                    holderView.txtDiscountPrice.setTypeface(typeBold)
                    holderView.txtSale.setTypeface(typeSemibold)
                    holderView.txtBrandName.setTypeface(typeBold)
                    holderView.txtSold.setTypeface(typeSemibold)

                    // The discount label is drawn at 80% opacity whenever it becomes visible.
                    holderView.txtDiscounts.alpha = 0.8f

                    // Only the exact string "0" marks a product as sold out. A null value or any
                    // other value hides the overlay.
                    if (product.is_saleable != null && product.is_saleable.equals("0")) {
                        holderView.relSold.visibility = View.VISIBLE
                    } else {
                        holderView.relSold.visibility = View.GONE
                    }
                    holderView.relSold.alpha = 0.6f

                    // Every bind builds a new layout manager and swatch adapter, so a recycled row
                    // never keeps the previous product's colors.
                    if (product.arrListColors.size > 0) {
                        val layoutManager =
                            LinearLayoutManager(
                                mContext as Context?,
                                LinearLayoutManager.HORIZONTAL,
                                false
                            )
                        holderView.rcyColorSwatch.layoutManager = layoutManager
                        val swatchAdapter =
                            ColorSwatchAdapter(
                                mContext as Context,
                                product.arrListColors
                            )
                        holderView.rcyColorSwatch.adapter = swatchAdapter
                        holderView.rcyColorSwatch.visibility = View.VISIBLE
                    } else {
                        holderView.rcyColorSwatch.visibility = View.INVISIBLE
                    }


                    // The badge is shown only when show_sale_badge equals "yes", ignoring case.
                    // The badge image is loaded only when sale_img is non-empty as well.
                    if (product.show_sale_badge != null && product.show_sale_badge.equals(
                            "yes",
                            true
                        )
                    ) {

                        holderView.imgSale.visibility = View.VISIBLE

                        // A missing width or height, or a value that is not an integer after "px"
                        // is stripped, throws here. The exception is printed, and the badge stays
                        // visible without a new image.
                        try {
                            if (product.sale_img != null && product.sale_img != "") {
                                // Badge size comes in px and is scaled by the density, then halved
                                val width = (product.sale_img_w!!.replace(
                                    "px",
                                    ""
                                ).trim().toInt() * density).toInt()
                                // For example, with "60px" and a density of 3.0, the badge is 180
                                // px and then 90 px wide; with the 6.0 fallback density it is 360
                                // px and then 180 px.
                                val widthNew = width / 2
                                val height = (product.sale_img_h!!.replace(
                                    "px",
                                    ""
                                ).trim().toInt() * density).toInt()
                                val heightNew = height / 2

                                Global.loadImagesUsingCoilWithSize(
                                    mContext,
                                    product.sale_img,
                                    holderView.imgSale,
                                    widthNew,
                                    heightNew
                                )
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }


                    } else {
                        holderView.imgSale.visibility = View.GONE
                    }
                    // Each bound row gets its own flag, so a click that re-enters while the
                    // previous handler is still running is ignored for that row.
                    var firstgo = true
                    // Calls HomeActivity to open either the live stream or the product detail
                    // page, depending on the product's streamStatus. A ClassCastException from a
                    // host that is not HomeActivity is swallowed.
                    holderView.itemView.setOnClickListener {
                        if (!firstgo) return@setOnClickListener
                        firstgo = false
                        try {
                            if (product.streamStatus) {
                                (mContext as HomeActivity).openLiveStreamData(
                                    true,
                                    product,
                                    strId
                                )
                            } else {
                                (mContext as HomeActivity).openProductDetailPage(product)
                            }
                            // Reached only when the HomeActivity call returned without throwing.
                            this@ProductListFragment.backNavigationClicked = true
                        } catch (ex: Exception) {

                        }
                        // The flag is reset at the end so later clicks on the same row work again.
                        firstgo = true
                    }

                    // Restores the toggle from the product model on every bind, which is why the
                    // click handler writes is_wishList back.
                    holderView.togWishList.isChecked = product.is_wishList


                    // The toggle flips its checked state before this listener runs, so isChecked
                    // already holds the new state.
                    holderView.togWishList.setOnClickListener { v ->
                        try {
                            // Logged-out users get the toggle reverted and a login prompt instead
                            // of a wishlist change.
                            if (AppController.instance.isLoggedIn) {
                                // Acts only while the view reports itself pressed.
                                if (v!!.isPressed) {
                                    val drawable: Drawable =
                                        holderView.togWishList.background

                                    // Checked means add: the heart background is tinted with
                                    // colorPink, the model is marked, and "A" goes to the
                                    // fragment.
                                    if (holderView.togWishList.isChecked) {
                                        drawable.setColorFilter(
                                            mContext.resources.getColor(R.color.colorPink),
                                            PorterDuff.Mode.SRC_IN
                                        )
                                        holderView.togWishList.setBackgroundDrawable(
                                            drawable
                                        )


                                        product.is_wishList = true
                                        this@ProductListFragment.addOrRemoveToWishList(
                                            "A",
                                            product
                                        )
                                    } else {
                                        // Unchecked means remove: the heart background is tinted
                                        // white, the model is cleared, and "R" goes to the
                                        // fragment.
                                        drawable.setColorFilter(
                                            mContext.resources.getColor(R.color.white),
                                            PorterDuff.Mode.SRC_IN
                                        )
                                        holderView.togWishList.setBackgroundDrawable(
                                            drawable
                                        )
                                        product.is_wishList = false
                                        this@ProductListFragment.addOrRemoveToWishList(
                                            "R",
                                            product
                                        )
                                    }
                                }
                            } else {
                                // Undoes the toggle that the tap just applied, so the UI matches
                                // the unchanged wishlist.
                                holderView.togWishList.isChecked = false
                                (mContext as HomeActivity).apply {
                                    // The prompt is posted to the activity's UI thread.
                                    runOnUiThread {
                                        showForceLogin()
                                    }
                                }
                            }
                        } catch (ex: Exception) {
                            // Failures in the wishlist handler, such as a host that is not
                            // HomeActivity, are passed to Global.handleException with a fixed tag.
                            Global.handleException("Product Listing -> onClick->wishlist ", ex)

                        }
                    }

                } catch (ex: Exception) {
                }

            } else if (itemViewType == VIEW_TYPE_HEADER) {
                // The header branch has no try/catch of its own, so forced unwraps and parsing
                // here can throw out of onBindViewHolder.
                val product = productArrList?.get(i)
                val holder = holder as HeaderViewHolder

                // homeModel's banner takes priority over each item's custom options, and it
                // matches only the exact string "1".
                if (homeModel != null && homeModel?.has_banner != null && homeModel?.has_banner.equals(
                        "1",
                        ignoreCase = false
                    )
                ) {

                    // The spinner is started and rebuilt with black at size 120 while the banner
                    // loads.
                    holder.camolineBanner.start()
                    holder.camolineBanner.recreateWithParams(
                        mContext,
                        DialogUtils.getColor(mContext, R.color.black),
                        120,
                        true
                    )

                    // The banner is fullWidth wide and banner_height tall.
                    val param = RelativeLayout.LayoutParams(
                        fullWidth.toInt(),
                        banner_height
                    )
                    holder.imgBanner.layoutParams = param

                    holder.imgBanner.visibility = View.VISIBLE

                    // A banner URL containing ".gif" goes through the Coil GIF helper. Otherwise
                    // Glide loads it only when banner_height is positive, because a zero height
                    // would make the override size invalid.
                    if (homeModel?.banner != null && homeModel?.banner?.contains(".gif") == true) {
                        Global.loadGifUsingCoilWithSize(
                            mContext as Context,
                            if (homeModel?.banner != null && homeModel?.banner != "") homeModel?.banner else Global.strNoImage,
                            holder.imgBanner,
                            fullWidth.toInt(),
                            banner_height
                        )
                    } else if (banner_height > 0) {
                        Glide.with(mContext)
                            .load(
                                if (homeModel?.banner != null && homeModel?.banner != "") homeModel?.banner else Global.strNoImage
                            )
                            .override(fullWidth.toInt(), banner_height)
                            .listener(object : RequestListener<Drawable> {
                                override fun onLoadFailed(
                                    e: GlideException?,
                                    model: Any?,
                                    target: Target<Drawable?>?,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    return false
                                }

                                // Clears the current drawable first. Returning false then lets
                                // Glide put the new resource into imgBanner.
                                override fun onResourceReady(
                                    resource: Drawable?,
                                    model: Any?,
                                    target: Target<Drawable?>?,
                                    dataSource: DataSource?,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    try {
                                        holder.imgBanner.setImageDrawable(null)

                                    } catch (ex: Exception) {
                                    }
                                    return false
                                }
                            })
                            .into(holder.imgBanner)
                    }
                    // Each banner click hands the row's product to the fragment; the position is
                    // captured when the row is bound.
                    holder.itemView.setOnClickListener {
                        this@ProductListFragment.localBannerClicked(
                            productArrList?.get(i)
                        )
                    }

                } else {
                    // Custom-option headers hide the spinner for the multi-banner grid and restart
                    // it for the single-banner path.
                    if (productArrList?.get(i)?.has_custom_options == true) {
                        holder.camolineBanner.stop()
                        holder.camolineBanner.visibility = View.GONE
                        if (productArrList?.get(i)?.hasMultipleBannerInOne == true) {
                            // The grid height is custom_options times density; for example, 100
                            // with a density of 3.0 gives 300 px. A null custom_options leaves the
                            // height at 0.
                            var height = 0.0
                            if (productArrList != null) {
                                val customOptions = productArrList?.get(i)?.custom_options
                                if (customOptions != null) {
                                    height = customOptions.toInt() * density
                                }
                            }
                            // The single-banner layout is hidden and the two-column grid replaces
                            // it.
                            holder.itemView.findViewById<RelativeLayout>(R.id.relMain).visibility =
                                View.GONE
                            (holder.itemView.findViewById<RecyclerView>(R.id.rvDoubleProducts)
                                .layoutParams as RelativeLayout.LayoutParams).height = height.toInt()
                            holder.itemView.findViewById<RecyclerView>(R.id.rvDoubleProducts).visibility =
                                View.VISIBLE
                            // The grid's layout manager is built from the fragment's mActivity
                            // field, not from the adapter's context.
                            holder.itemView.findViewById<RecyclerView>(R.id.rvDoubleProducts).layoutManager =
                                GridLayoutManager(mActivity!! as Context?, 2)
                            holder.itemView.findViewById<RecyclerView>(R.id.rvDoubleProducts).adapter =
                                MultipleBannerAdapter(
                                    productArrList?.get(i)?.arrListMultipleProduct,
                                    mContext
                                )
                            // A new adapter is set on every bind, so the extra notify only redraws
                            // the same data.
                            holder.itemView.findViewById<RecyclerView>(R.id.rvDoubleProducts).adapter?.notifyDataSetChanged()
                        } else {
                            holder.camolineBanner.start()
                            holder.camolineBanner.recreateWithParams(
                                mContext,
                                DialogUtils.getColor(mContext, R.color.black),
                                120,
                                true
                            )
                            holder.itemView.findViewById<RecyclerView>(R.id.rvDoubleProducts).visibility =
                                View.GONE
                            holder.itemView.findViewById<RelativeLayout>(R.id.relMain).visibility =
                                View.VISIBLE
                            // custom_options must be present and must parse as an integer here, or
                            // the bind throws. A value of 150 with a density of 6.0 gives a 900 px
                            // tall banner.
                            val hd = productArrList!![i].custom_options
                            var height = hd!!.toInt() * density

                            val param = RelativeLayout.LayoutParams(
                                fullWidth.toInt(),
                                height.toInt()
                            )
                            holder.imgBanner.setLayoutParams(param)

                            holder.imgBanner.visibility = View.VISIBLE
                            // mediaType "V" with a non-empty mediaFile plays a video sized like
                            // the banner. Any other media type loads an image instead.
                            if (product?.mediaType == "V") {
                                if (!product.mediaFile.isNullOrEmpty()) {
                                    holder.myVideo.layoutParams = param
                                    // A new listener is added on every bind of this row; only
                                    // onVideoPreparedMainThread does anything, by calling
                                    // doOverridePause.
                                    holder.myVideo.addMediaPlayerListener(object :
                                        MediaPlayerWrapper.MainThreadMediaPlayerListener() {
                                        override fun onVideoSizeChangedMainThread(
                                            width: Int,
                                            height: Int
                                        ) {
                                        }

                                        override fun onVideoPreparedMainThread() {
                                            holder.myVideo.doOverridePause()
                                        }

                                        override fun onVideoCompletionMainThread() {

                                        }

                                        override fun onErrorMainThread(
                                            what: Int,
                                            extra: Int
                                        ) {
                                        }

                                        override fun onBufferingUpdateMainThread(percent: Int) {
                                        }

                                        override fun onVideoStoppedMainThread() {
                                        }
                                    })
                                    // The video starts through the fragment's shared manager.
                                    mVideoPlayerManager.playNewVideo(
                                        null,
                                        holder.myVideo,
                                        product!!.mediaFile
                                    )
                                }
                            } else {

                                // A GIF banner is sized with banner_height, while a still image
                                // uses the height computed from custom_options.
                                if (productArrList!![i].image_url != null && productArrList!![i].image_url?.contains(
                                        ".gif"
                                    ) == true
                                ) {
                                    Global.loadGifUsingCoilWithSize(
                                        mContext as Context,
                                        if (productArrList!![i].image_url != null && productArrList!![i].image_url != "") productArrList!![i].image_url else Global.strNoImage,
                                        holder.imgBanner,
                                        fullWidth.toInt(),
                                        banner_height
                                    )
                                } else {
                                    Global.loadImagesUsingCoilWithSize(
                                        mContext,
                                        if (productArrList!![i].image_url != null && productArrList!![i].image_url != "") productArrList!![i].image_url else Global.strNoImage,
                                        holder.imgBanner,
                                        fullWidth.toInt(),
                                        height.toInt()
                                    )
                                }
                            }
                            // Single-banner clicks go to the same fragment callback as homeModel
                            // banners.
                            holder.itemView.setOnClickListener {
                                this@ProductListFragment.localBannerClicked(
                                    productArrList?.get(i)
                                )
                            }

                            // On Lollipop and later, the progress bar's background tint is
                            // cleared, and its track and fill are tinted with tab_unselected_color
                            // and colorPrimary.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                holder.itemView.findViewById<ProgressBar>(R.id.progressAssociateRvProduct).setBackgroundTintList(
                                    null
                                )
                                holder.itemView.findViewById<ProgressBar>(R.id.progressAssociateRvProduct).progressTintList =
                                    ColorStateList.valueOf(resources.getColor(R.color.colorPrimary))
                                holder.itemView.findViewById<ProgressBar>(R.id.progressAssociateRvProduct).progressBackgroundTintList =
                                    ColorStateList.valueOf(resources.getColor(R.color.tab_unselected_color))
                            }

                            // setOnScrollListener keeps only one listener, so a rebind replaces
                            // the listener from the previous bind.
                            holder.itemView.findViewById<RecyclerView>(R.id.rvAssociateProducts)
                                .setOnScrollListener(object : RecyclerView.OnScrollListener() {
                                    override fun onScrolled(
                                        recyclerView: RecyclerView,
                                        dx: Int,
                                        dy: Int
                                    ) {
                                        // Progress follows the horizontal scroll position of the associated products
                                        val scrollRange =
                                            recyclerView.computeHorizontalScrollRange() - recyclerView.computeHorizontalScrollExtent()
                                        if (scrollRange > 0) {
                                            // Integer math: a content range of 2000 with an extent
                                            // of 1000 gives a scroll range of 1000, and an offset
                                            // of 250 gives 25 (percent).
                                            val per =
                                                (recyclerView.computeHorizontalScrollOffset() * 100) / scrollRange
                                            holder.itemView.findViewById<ProgressBar>(R.id.progressAssociateRvProduct).setProgress(
                                                per
                                            )
                                        }

                                        // A layout manager that is not a LinearLayoutManager gives
                                        // null, and the check below then takes the else branch and
                                        // shows the bar.
                                        val layoutManager =
                                            recyclerView.layoutManager as? LinearLayoutManager
                                        var handler = Handler(Looper.getMainLooper())

                                        // Runs 500 ms after each scroll event. The bar is hidden
                                        // while the first item is fully visible and shown
                                        // otherwise, and every scroll event posts its own check.
                                        handler.postDelayed({
                                            if (layoutManager?.findFirstCompletelyVisibleItemPosition() == 0) {
                                                if (holder.itemView.findViewById<ProgressBar>(R.id.progressAssociateRvProduct).visibility == View.VISIBLE) {
                                                    holder.itemView.findViewById<ProgressBar>(
                                                        R.id.progressAssociateRvProduct
                                                    ).visibility = View.GONE
                                                }
                                            } else {
                                                if (holder.itemView.findViewById<ProgressBar>(R.id.progressAssociateRvProduct).visibility == View.GONE) {
                                                    holder.itemView.findViewById<ProgressBar>(
                                                        R.id.progressAssociateRvProduct
                                                    ).visibility = View.VISIBLE
                                                }
                                            }
                                        }, 500)
                                    }
                                })

                            // The strip needs show_container_grid equal to 1 and at least one
                            // associated product. The progress bar is shown up front only when
                            // there are more than three products.
                            if (productArrList?.get(i)?.show_container_grid == 1 && productArrList?.get(
                                    i
                                )?.associated_products?.isNotEmpty() == true
                            ) {
                                holder.itemView.findViewById<RecyclerView>(R.id.rvAssociateProducts).visibility =
                                    View.VISIBLE
                                if (productArrList?.get(i)?.associated_products?.size!! > 3) {
                                    holder.itemView.findViewById<ProgressBar>(R.id.progressAssociateRvProduct).visibility =
                                        View.VISIBLE
                                }
                                val rvLinearLayManager = LinearLayoutManager(
                                    requireContext(),
                                    LinearLayoutManager.HORIZONTAL,
                                    false
                                )
                                if (productArrList?.get(i)?.container_width.isNullOrEmpty()) {
                                    productArrList?.get(i)?.container_width = "0"
                                }
                                holder.itemView.findViewById<RecyclerView>(R.id.rvAssociateProducts).layoutManager =
                                    rvLinearLayManager

                                // A new adapter is created on each bind from the row's associated
                                // products, container width, final price and strId.
                                holder.itemView.findViewById<RecyclerView>(R.id.rvAssociateProducts).adapter =
                                    AssociateProductsAdapter(
                                        productArrList?.get(i)?.associated_products,
                                        productArrList?.get(i)?.container_width?.toDouble(),
                                        productArrList?.get(i)?.final_price,
                                        strId
                                    )
                            } else {
                                // Both the strip and its progress bar are hidden, so a recycled
                                // row does not show the previous row's products.
                                holder.itemView.findViewById<RecyclerView>(R.id.rvAssociateProducts).visibility =
                                    View.GONE
                                holder.itemView.findViewById<ProgressBar>(R.id.progressAssociateRvProduct).visibility =
                                    View.GONE
                            }
                        }
                    } else {
                        // A header with neither a homeModel banner nor custom options stops the
                        // spinner and hides the banner.
                        holder.camolineBanner.stop()
                        holder.camolineBanner.visibility = View.GONE
                        holder.imgBanner.visibility = View.GONE
                    }
                }
            }
        }

        /**
         * Assumes the list was set; every constructor path stores the non-null list that was
         * passed in.
         */
        override fun getItemCount(): Int {
            return productArrList!!.size
        }


        /**
         * Looks up each card view once, when the row is inflated, so binds only set values.
         */
        inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            var txtProductName: TextView = itemView.findViewById<TextView>(R.id.txtProductName)
            var imgProduct: ImageView = itemView.findViewById<ImageView>(R.id.imgProduct)

            var txtProductPrice: TextView = itemView.findViewById<TextView>(R.id.txtProductPrice)
            var txtRegularPrice: TextView = itemView.findViewById(R.id.txtRegularPrice)
            var txtDiscounts: TextView = itemView.findViewById(R.id.txtDiscounts)

            var txtBrandName: TextView = itemView.findViewById(R.id.txtBrandName)
            val rltMain: RelativeLayout = itemView.findViewById<RelativeLayout>(R.id.rltMain)

            var relImage: RelativeLayout = itemView.findViewById<RelativeLayout>(R.id.relImage)
            /**
             * Its tag holds the row's adapter position, and its click listener is replaced on
             * every bind.
             */
            internal var togWishList: ToggleButton = itemView.findViewById<ToggleButton>(R.id.togWishList)


            var rcyColorSwatch: RecyclerView = itemView.findViewById<RecyclerView>(R.id.rcyColorSwatch)

            var relSold: RelativeLayout = itemView.findViewById<RelativeLayout>(R.id.relSold)
            var txtSold: TextView = itemView.findViewById<TextView>(R.id.txtSold)
            var txtSale: TextView = itemView.findViewById<TextView>(R.id.txtSale)

            var txtDiscountPrice: TextView = itemView.findViewById<TextView>(R.id.txtDiscountPrice)
            var imgSale: ImageView = itemView.findViewById<ImageView>(R.id.imgSale)


        }

        /**
         * One header layout serves every header mode. The bind path shows or hides the image,
         * spinner, video, grid and associated strip inside it.
         */
        inner class HeaderViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            var imgBanner: ImageView = itemView.findViewById(R.id.imgBanner)
            var camolineBanner: CamomileSpinner = itemView.findViewById(R.id.camolineBanner)
            var relMultipleBanner: RecyclerView = itemView.findViewById(R.id.rvDoubleProducts)
            var myVideo: MediaPlayerView = itemView.findViewById(R.id.myVideo)
        }
    }


    /**
     * Shows the banners of a header with hasMultipleBannerInOne in the two-column grid. Each cell
     * loads one product image, and clicks open the next banner through HomeActivity.
     */
    inner class MultipleBannerAdapter : RecyclerView.Adapter<MultipleBannerAdapter.MultipleBannerViewHolder> {
        var mContext: Activity
        var prductArrList: ArrayList<ProductData.Data.Product>

        /**
         * Both arguments must be non-null. A null activity fails the forced unwrap, and a null
         * list fails the cast to the non-null list type.
         */
        @Suppress("UNCHECKED_CAST")
        constructor(
            arrListProducts: ArrayList<*>?,
            mActivity: Activity?
        ) : super() {
            mContext = mActivity!!
            prductArrList = arrListProducts as ArrayList<ProductData.Data.Product>
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): MultipleBannerAdapter.MultipleBannerViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_multiple_banner_ll, parent, false)
            return MultipleBannerViewHolder(view)
        }

        override fun onBindViewHolder(
            holder: MultipleBannerViewHolder,
            position: Int
        ) {
            // product and model are the same list element.
            val product = prductArrList[position]
            val model: ProductData.Data.Product = prductArrList[position]
            // Cells without an image_url keep whatever the recycled image view last showed.
            if (model.image_url != null && product.image_url != "") {
                setBanner(position, holder)
            }
            holder.itemView.setOnClickListener { v: View? ->
                val clickModel: ProductData.Data.Product = prductArrList[position]
                // mActivity here is the fragment's field, not the constructor argument. The click
                // does nothing unless that field holds a HomeActivity.
                if (mActivity is HomeActivity) {
                    (mActivity as HomeActivity?)?.openNextBanner(clickModel)
                }

            }
        }

        inner class MultipleBannerViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            var imgBanner: ImageView

            init {
                imgBanner = itemView.findViewById(R.id.imgBanner)
            }
        }

        /**
         * Loads one cell image with a placeholder. Both the success and the failure callback mark
         * homeModel as having loaded its banner.
         */
        private fun setBanner(
            position: Int,
            holder: MultipleBannerViewHolder
        ) {
            try {
                // The whole request is built inside a try, so an exception thrown while building
                // it leaves only the placeholder-free view as it was.
                Glide.with(mContext)
                    .load(prductArrList[position].image_url)
                    .apply(RequestOptions().placeholder(R.drawable.ic_placeholder))
                    .listener(object : RequestListener<Drawable?> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable?>,
                            isFirstResource: Boolean
                        ): Boolean {
                            // Returning false in both callbacks lets Glide still apply its own
                            // error handling or set the resource on the target.
                            homeModel?.isBannerLoaded = true
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable?>,
                            dataSource: DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            homeModel?.isBannerLoaded = true
                            return false
                        }
                    }).into(holder.imgBanner)
            } catch (ex: Exception) {
            }
        }

        /**
         * Matches the list handed in at construction; the list is not copied.
         */
        override fun getItemCount(): Int {
            return prductArrList.size
        }
    }


    /**
     * Nested rather than inner, so it holds no reference to the fragment. It draws one dot per
     * color string, and a null list shows no dots.
     */
    class ColorSwatchAdapter(
        private val context: Context?,
        private var aryColors: ArrayList<String>?
    ) : RecyclerView.Adapter<ColorSwatchAdapter.ColorHolder>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ColorSwatchAdapter.ColorHolder {
            return ColorHolder(context, LayoutInflater.from(context).inflate(R.layout.item_art_image, parent, false))
        }

        override fun onBindViewHolder(
            holderColor: ColorSwatchAdapter.ColorHolder,
            position: Int
        ) {
            // A non-empty string must be something Color.parseColor accepts, such as "#FF0000";
            // other strings make parseColor throw during binding.
            if (!aryColors?.get(position).isNullOrEmpty()) {
                holderColor.bgColor.visibility = View.VISIBLE
                holderColor.verticalView.visibility = View.GONE
                // On Lollipop and later, the dot's frame gets the gray_border tint.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holderColor.bgColor.backgroundTintList =
                        ContextCompat.getColorStateList(context!!, R.color.gray_border)
                }
                holderColor.selectColor.setBackgroundColor(Color.parseColor(aryColors?.get(position)))
            } else {
                // An empty or null color hides the dot, its frame and the divider.
                holderColor.bgColor.visibility = View.GONE
                holderColor.selectColor.visibility = View.GONE
                holderColor.verticalView.visibility = View.GONE
            }
        }

        /**
         * A null color list gives zero rows instead of throwing.
         */
        override fun getItemCount(): Int {
            return if (aryColors == null) {
                0
            } else aryColors!!.size
        }

        /**
         * Looks up the dot, its frame and the right-hand divider once per inflated cell; the
         * context parameter is not used.
         */
        inner class ColorHolder(mContext: Context?, itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            var selectColor: ImageView
            var bgColor: RelativeLayout
            var verticalView: View

            init {
                selectColor = itemView.findViewById(R.id.img_color)
                bgColor = itemView.findViewById(R.id.bgColor)
                verticalView = itemView.findViewById(R.id.verticalViewRight)
            }
        }

    }

}
