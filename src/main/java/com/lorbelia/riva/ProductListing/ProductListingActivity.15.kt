/*
 * Renders a list of products as two kinds of RecyclerView rows, chosen per item by
 * getItemViewType. Items whose has_custom_options flag is true become header rows: a banner taken
 * from homeModel, or the item's own image, GIF or muted looping video, with an optional horizontal
 * strip of associated products. All other items become product cards showing an image, brand,
 * prices and a computed discount, plus sold-out, sale-badge and colour-swatch elements and a
 * wishlist toggle. The adapter is an inner class, so it reads the activity's homeModel,
 * banner_height, typefaces and strId each time a row binds. Tapping a card either hands the tapped
 * position back to the calling activity through setResult or opens ProductDetailActivity, and the
 * wishlist toggle adds or removes the product online or in local storage.
 */
package com.lorbelia.riva.ProductListing

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.load
import coil.request.ImageRequest
import coil.request.ImageResult
import coil.transition.CrossfadeTransition
import com.lorbelia.riva.HOME.Model.CollectionListItemModel
import com.lorbelia.riva.ProductDetail.ProductDetailData
import com.lorbelia.riva.ProductListing.adapter.AssociateProductsAdapter
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.manager.SingleVideoPlayerManager
import com.lorbelia.riva.Util.ui.MediaPlayerWrapper
import com.gmail.samehadar.iosdialog.CamomileSpinner
import com.gmail.samehadar.iosdialog.utils.DialogUtils
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.Locale

class ProductListingActivity : BaseActivity() {

    /**
     * Holds the adapter for the product list.
     */
    private var adapter: ProductListAdapter? = null
    /**
     * Pixel height given to the homeModel banner in header rows; while it is 0, non-GIF banners
     * are not loaded at all.
     */
    private var banner_height = 0
    /**
     * Header rows use this model's banner, and send clicks to bannerClickAction, only when its
     * has_banner field is "1".
     */
    private var homeModel: CollectionListItemModel? = null
    private var model: ProductDetailData? = null
    /**
     * Font for the bold price and label text; the adapter reads this field directly at bind time
     * rather than copying it.
     */
    private var typeBold: Typeface? = null
    private var typeNormal: Typeface? = null
    private var typeSemibold: Typeface? = null
    /**
     * Passed unchanged to every AssociateProductsAdapter created for a header row.
     */
    private var strId: String? = null
    /**
     * One shared manager plays every header video; playNewVideo hands the current video to it.
     */
    private val mVideoPlayerManager = SingleVideoPlayerManager { }

    /**
     * Inner class, so binding can read the activity's homeModel, banner_height, typeBold and strId
     * and can call setResult, finish and onBackPressed directly.
     */
    inner class ProductListAdapter(
        context: Context,
        var productArrList: ArrayList<ProductData.Data.Product>?
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Returned by getItemViewType for items with has_custom_options, which get the banner
         * layout.
         */
        private var VIEW_TYPE_HEADER = 0
        private var VIEW_TYPE_ITEM = 1

        /**
         * Resolved once in init from colour resources, so binding does not look them up for every
         * row.
         */
        var colorFinalPrice = 0
        var colorRegularPrice = 0
        var colrAmazingPrice = 0
        /**
         * Window width from AppController; grid cards use half of it as the image width.
         */
        private var screenWidth = 0
        /**
         * System display density, used to turn the dp-like numbers in sale_img_w, sale_img_h and
         * custom_options into pixels.
         */
        var density: Double = 0.toDouble()
        /**
         * Price threshold from the store data; a final price at or below it is drawn in the red
         * colrAmazingPrice.
         */
        var amazingPrice: Double = 0.0
        /**
         * Width in pixels for header banners and videos: the window width, or 40 less in dark mode
         * with a "dark" toolbar theme; for example 1080 becomes 1040.
         */
        var fullWidth: Double = 0.toDouble()
        /**
         * When this equals "List", ignoring case, the card image spans the full screen width
         * instead of half.
         */
        private var layout: String? = null
        private val typeSemibold: Typeface?
        private val typeNormal: Typeface?
        private val mContext: Activity

        /**
         * Returns the list size, or 0 when isEmpty is true or the list has no items.
         */
        override fun getItemCount(): Int {
            var cnt = 0
            if (!isEmpty) {
                if (productArrList!!.size > 0)
                    cnt = productArrList!!.size
            }
            return cnt
        }

        /**
         * The context must be an Activity, and the store data must already hold amazing_price and
         * the toolbar theme; the cast and each !! throw otherwise.
         */
        init {
            this.productArrList = productArrList
            mContext = context as Activity
            screenWidth = AppController.instance.getWindowWidth()
            density = Resources.getSystem().displayMetrics.density.toDouble()
            amazingPrice = (AppController.instance.getStoreData()!!.data!!.amazing_price!!.toFloat()).toDouble()
            if (Global.isDarkMode(context)) {
                if (AppController.instance.getStoreData()!!.data!!.setting!!.app_settings!!.toolbar_theme!!.toLowerCase().equals("dark"))
                    fullWidth = ((AppController.instance!!.getWindowWidth().toDouble() - 40))
                else
                    fullWidth = ((AppController.instance!!.getWindowWidth().toDouble()))
            } else {
                fullWidth = ((AppController.instance.getWindowWidth().toDouble()))
            }


            colorFinalPrice = context.resources.getColor(R.color.price_amaz)
            colorRegularPrice = context.resources.getColor(R.color.cart_grey)
            colrAmazingPrice = context.resources.getColor(R.color.red)
            // The typefaces are copied from the activity after setTypeface() runs, so they hold
            // whatever that call leaves in those fields.
            setTypeface()
            typeSemibold = this@ProductListingActivity.typeSemibold
            typeNormal = this@ProductListingActivity.typeNormal
        }

        /**
         * Binds either a product card or a header row, choosing by the same test getItemViewType
         * uses.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val itemViewType = getItemViewType(position)

            if (itemViewType == VIEW_TYPE_ITEM) {
                val imageResized = screenWidth / 2
                val right = mContext.getResources().getDimension(R.dimen.ten_dp)
                val left = screenWidth / 2
                val paddingBottom = mContext.getResources().getDimension(R.dimen.ten_dp)

                if (layout.equals("List", ignoreCase = true)) {
                    val right1 = mContext.getResources().getDimension(R.dimen.ten_dp)
                    val paddingBottom1 =
                        mContext.getResources().getDimension(R.dimen.ten_dp)
                }

                val ten = mContext.getResources()
                    .getDimension(R.dimen.ten_dp)
                val margin = screenWidth / 2
                val paddingTop = mContext.getResources().getDimension(R.dimen.ten_dp)
                val five =
                    mContext.getResources().getDimension(R.dimen.five_dp)
            val seven =
                mContext.getResources().getDimension(R.dimen.seven_dp)
                val paddingEnd = mContext.getResources().getDimension(R.dimen.ten_dp)
            val radiousValue: Int =
                mContext.getResources().getDimension(R.dimen.corner_radius).toInt()

                // Grid cards get a half-width image with a 1.4 height ratio; with a 1080 px screen
                // that is 540 by 756 px, and in List layout 1080 by 1512.
                val twoWidth = (screenWidth / 2)
                var imageWidth = twoWidth
                if (layout.equals("List", ignoreCase = true))
                    imageWidth = screenWidth

                val imgWidth = imageWidth.toDouble()

                val itemHolder = holder as ItemHolder
                val product = productArrList!![position]
                itemHolder.togWishList!!.tag = position
                val imgParams =
                    RelativeLayout.LayoutParams(imageWidth, (imgWidth * 1.4).toInt())
                // -2 is WRAP_CONTENT for both width and height of the card's outer layout.
                val outParams = RelativeLayout.LayoutParams(-2, -2)

                // The end margin uses the corner_radius dimension, and the bottom margin uses
                // five_dp.
                outParams.marginEnd = radiousValue
                outParams.bottomMargin = (five.toInt())

                itemHolder.rltMain!!.layoutParams = outParams
                itemHolder.imgProduct!!.layoutParams = imgParams
                // The same params object sizes both the image and its container, so they always
                // match.
                itemHolder.relImage!!.layoutParams = imgParams

                // The brand check further down sets this visibility again for every row, so the
                // final state depends on whether the product has a brand.
                if (position == 0) {
                    itemHolder.txtBrandName!!.visibility = View.GONE
                } else {
                    itemHolder.txtBrandName!!.visibility = View.VISIBLE
                }

                // Falls back to Global.strNoImage when image_url is null or empty, and fades the
                // image in over 800 ms.
                itemHolder.imgProduct!!.load(if (!product.image_url.isNullOrEmpty()) product.image_url else Global.strNoImage) {
                    crossfade(true)
                    crossfade(800)
                    allowConversionToBitmap(true)
                    bitmapConfig(Bitmap.Config.ARGB_8888)
                    allowHardware(true)
                    listener(object : ImageRequest.Listener {})
                    transition(CrossfadeTransition())
                }

                // Adds the strike-through flag to the regular price while keeping the view's other
                // paint flags.
                itemHolder.txtRegularPrice!!.setPaintFlags(holder!!.itemView.findViewById<TextView>(R.id.txtRegularPrice).getPaintFlags() or Paint.STRIKE_THRU_TEXT_FLAG)
                itemHolder.txtProductName!!.text = product.name

                // Shows the brand name when present
                if (!product.brand.isNullOrEmpty()) {
                    itemHolder.txtBrandName!!.visibility = View.VISIBLE
                    itemHolder.txtBrandName!!.text = product.brand
                } else {
                    itemHolder.txtBrandName!!.visibility = View.GONE
                }


                // The formatted final price is set only when final_price has text; otherwise the
                // view keeps its previous text.
                if (!product.final_price.isNullOrEmpty())
                    itemHolder.txtProductPrice!!.text =
                        AppController.instance.getPriceFormatted(product.final_price)


                // Normalises the regular price: Arabic decimal separators become dots, grouping
                // commas are removed, and only the first space-separated token is kept, so
                // "1,299.00 SAR" becomes "1299.00". The result is written back into the product,
                // so later binds see the cleaned value.
                try {
                    if (!product.regular_price.isNullOrEmpty()) {
                        val str = product.regular_price!!.replace("٫", ".").trim()
                            .replace(",", "").trim()
                        val strRegular = if (str.contains(" ")) str.split(" ")[0] else str
                        product.regular_price = strRegular
                        itemHolder.txtRegularPrice!!.text = strRegular
                    }
                } catch (regular_price: Exception) {
                    product.regular_price = product.final_price
                }

                // The discount styling applies only when both prices parse as numbers; otherwise
                // the else branch shows the final price alone.
                if (product.final_price?.toDoubleOrNull() != null && product.regular_price?.toDoubleOrNull() != null) {
                    if (product.regular_price!!.toDouble() != product.final_price!!.toDouble()) {
                        itemHolder.txtProductPrice!!.setTextColor(colorFinalPrice)
                        itemHolder.txtProductPrice!!.setTypeface(typeBold)
                        itemHolder.txtRegularPrice!!.visibility = View.VISIBLE
                        itemHolder.txtDiscounts!!.visibility = View.GONE
                        itemHolder.txtDiscountPrice!!.visibility = View.VISIBLE
                        // The discount is 100 minus the final price as a percentage of the regular
                        // price, rounded up; for final 80 and regular 120 this gives ceil(66.67) =
                        // 67, so "(33%)" is shown.
                        val offer =
                            Math.ceil((product.final_price!!.toFloat() / product.regular_price!!.toFloat() * 100).toDouble())
                        itemHolder.txtDiscounts!!.text =
                            String.format(Locale.ENGLISH, "%.0f", (100 - offer)) + "% " + mContext.resources.getString(
                                R.string.off
                            )
                        itemHolder.txtDiscountPrice!!.text =
                            "(" + String.format(Locale.ENGLISH, "%.0f", 100 - offer) + "%)"
                    } else {
                        // Equal prices: only the final price is shown, in semibold.
                        itemHolder.txtDiscountPrice!!.visibility = View.GONE
                        itemHolder.txtProductPrice!!.setTypeface(typeSemibold)
                        itemHolder.txtProductPrice!!.setTextColor(colorFinalPrice)
                        itemHolder.txtRegularPrice!!.visibility = View.GONE
                    }
                    // Applied after the branch above, so a final price at or below amazingPrice is
                    // drawn red whether or not there is a discount.
                    if (!product.final_price.isNullOrEmpty() && product.final_price!!.toDouble() <= amazingPrice)
                        itemHolder.txtProductPrice!!.setTextColor(colrAmazingPrice)
                } else {
                    itemHolder.txtProductPrice!!.setTextColor(colorFinalPrice)
                    itemHolder.txtProductPrice!!.setTypeface(typeSemibold)
                    itemHolder.txtRegularPrice!!.setTextColor(colorRegularPrice)
                    itemHolder.txtRegularPrice!!.visibility = View.GONE
                    itemHolder.txtDiscounts!!.visibility = View.GONE
                    itemHolder.txtDiscountPrice!!.visibility = View.GONE
                }

                // txtDiscounts is hidden on every card after the branches above, so the percentage
                // appears only in txtDiscountPrice.
                itemHolder.txtDiscounts!!.visibility = View.GONE
                itemHolder.txtProductName!!.setTypeface(typeNormal)
                itemHolder.txtRegularPrice!!.setTypeface(typeBold)
                itemHolder.txtDiscountPrice!!.setTypeface(typeBold)
                itemHolder.txtSale!!.setTypeface(typeSemibold)
                itemHolder.txtBrandName!!.setTypeface(typeBold)
                itemHolder.txtSold!!.setTypeface(typeSemibold)
                itemHolder.txtDiscounts!!.alpha = 0.8f

                // An is_saleable value of exactly "0" shows the sold-out overlay; null or any
                // other value hides it.
                if (product.is_saleable != null && product.is_saleable == "0") {
                    itemHolder.relSold!!.visibility = View.VISIBLE
                } else {
                    itemHolder.relSold!!.visibility = View.GONE
                }
                itemHolder.relSold!!.alpha = 0.6f

                // Each bind creates a new layout manager and a new ColorSwatchAdapter; INVISIBLE
                // rather than GONE keeps the swatch space, so cards with and without swatches stay
                // the same height.
                if (product.arrListColors.size > 0) {
                    itemHolder.rcyColorSwatch!!.layoutManager =
                        LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
                    itemHolder.rcyColorSwatch!!.adapter =
                        ColorSwatchAdapter(mContext, product.arrListColors)
                    itemHolder.rcyColorSwatch!!.visibility = View.VISIBLE
                } else {
                    itemHolder.rcyColorSwatch!!.visibility = View.INVISIBLE
                }


                // The badge shows only when show_sale_badge is "yes", ignoring case.
                if (product.show_sale_badge != null && product.show_sale_badge.equals(
                        "yes",
                        ignoreCase = true
                    )
                ) {
                    itemHolder.imgSale!!.visibility = View.VISIBLE


                    try {
                        if (!product.sale_img.isNullOrEmpty()) {
                            // Badge size: strip "px", multiply by density, then halve; for "120px"
                            // at density 3.0 that is 360, then 180 px. A non-numeric size throws
                            // here, is logged, and leaves the badge visible but not reloaded.
                            val imgSaleW =
                                (product.sale_img_w.replace("px", "")
                                    .trim().toInt() * density).toInt() / 2
                            val imgSaleH =
                                (product.sale_img_h.replace("px", "")
                                    .trim().toInt() * density).toInt() / 2

                            Global.loadImagesUsingCoilWithSize(mContext, product.sale_img,
                                itemHolder.imgSale!!, imgSaleW, imgSaleH)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } else {
                    itemHolder.imgSale!!.visibility = View.GONE
                }
                // The listener captures the position from this bind, which is the value returned
                // to the caller or used for analytics.
                itemHolder.itemView.setOnClickListener {
                    /*App Tracker*/
                    if (AppController.instance.getStoreData()!!.data!!.setting!!.app_tracker!!.firebase_app_tracker_enable.equals("1")) {
                        try {
                            if (AppController.instance.firebaseAnalytics == null) AppController.instance.initFirebase()
                            val bundle = Bundle()
                            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Product")
                            bundle.putString(FirebaseAnalytics.Param.SUCCESS, "true")
                            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, product.name + "#" + product.entity_id)
                            bundle.putString(FirebaseAnalytics.Param.ITEM_LOCATION_ID, AppController.instance.getSelectedStore())
                            AppController.instance.firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, bundle)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }

                    // The "UPDATE" extra of the activity's own intent, equal to "YES", together
                    // with isPrivacy closes the screen through onBackPressed without returning a
                    // result.
                    val privacyBundle = mContext.intent.extras
                    var temp = ""
                    var update : Boolean = false
                    if (privacyBundle != null) {
                        temp = privacyBundle.getString("UPDATE") ?: ""
                        if (temp.equals("YES")) {
                            update = true
                        }
                    }

                    if (update && isPrivacy) {
                        onBackPressed()
                    } else {
                        // In isPrivacy mode the whole list is stored in
                        // AppController.SelectedProductList and the tapped position is returned
                        // with RESULT_OK, so the caller can look the product up by index.
                        if (isPrivacy) {
                            AppController.instance.SelectedProductList = productArrList
                            val intent = Intent()
                            intent.putExtra(Constants.STR_POSITION, position)
                            intent.putExtra("with_bottom", true)
                            setResult(RESULT_OK, intent)
                            finish()
                        } else {
                            val intent = Intent(mContext, ProductDetailActivity::class.java)
                            intent.putExtra(Constants.Product_Id, product.entity_id)
                            intent.putExtra(Constants.ProductImage, product.image_url)
                            intent.putExtra(Constants.ProductName, product.name)
                            intent.putExtra(Constants.ProductPrice, product.final_price)

                            // The analytics key uses the sku if present, otherwise the name with
                            // spaces removed, otherwise the entity_id; with none of these, nothing
                            // is sent.
                            if (!product.sku.isNullOrEmpty()) {
                                sendAnalytics("view_product_${product!!.sku}")
                            } else if (!product.name.isNullOrEmpty()) {
                                sendAnalytics("view_product_${product!!.name!!.replace(" ", "")}")
                            } else if (!product.entity_id.isNullOrEmpty()) {
                                sendAnalytics("view_product_${product.entity_id}")
                            }

                            mContext.startActivity(intent)
                        }
                    }
                }

                // The initial toggle state comes from the product; the tag set above tells the
                // listener which list index it belongs to.
                itemHolder.togWishList!!.isChecked = product.is_wishList
                itemHolder.togWishList!!.setOnClickListener {
                    // The row position is kept in the toggle's tag
                    val position = it.tag as Int

                    // A non-empty emailID counts as logged in; otherwise a tap starts a fresh
                    // login when online, or shows a no-internet toast.
                    if (!AppController.instance.emailID.isNullOrEmpty()) {
                        Global.onHeartClick(itemHolder.txtProductName!!, mContext, product.entity_id, "0")

                        // Removal needs a wishlist item id. If the product has none, the
                        // "wishlist" table is queried by sku and the found id is stored in the
                        // list item; clicking rltWishList then runs that view's own listener, and
                        // with no id found the entry is removed locally by sku.
                        if (product.is_wishList) {
                            itemHolder.togWishList!!.isChecked = false
                            if (product.wishList_item_id.isEmpty()) {
                                try {
                                    AppController.instance.get(mContext, false).getTable("wishlist").whereEqualTo("sku", product.sku!!).get()
                                        .addOnSuccessListener { querySnapshot ->
                                            querySnapshot.forEach { document -> productArrList!![position].wishList_item_id = document.optLong("id").toString() }
                                            if (productArrList!![position].wishList_item_id.isNotEmpty()) itemHolder.rltWishList!!.performClick()
                                            else AppController.instance.removeFromWishlistLocallyBySku(product.sku!!) { response ->
                                                if (response) {
                                                    // Both the captured product and the list entry at
                                                    // the tagged position are cleared, since they can be
                                                    // different objects once rows are recycled.
                                                    product.is_wishList = false
                                                    product.wishList_item_id = ""
                                                    productArrList?.get(position)?.is_wishList = false
                                                    productArrList?.get(position)?.wishList_item_id = ""
                                                    itemHolder.togWishList!!.isChecked = false
                                                }
                                            }
                                        }
                                } catch (nfe: Exception) {
                                    Global.showToast(mContext, nfe.message!!)
                                }
                            } else itemHolder.rltWishList!!.performClick()

                        } else {
                            // Adding builds a map of product fields for either the network request
                            // or the local wishlist store.
                            val fHash = HashMap<String, Any>()
                            fHash["quantity"] = "1"
                            fHash["store_id"] = AppController.instance.getSelectedStore()
                            // Simple products with a final price send special_price, or
                            // final_price if that is null, as the original string.
                            if (product.final_price != null && product.type_id == "simple") {
                                fHash["product_price"] = product.special_price ?: product.final_price
                            } else {
                                // Other products send a Float parsed from special_price or price,
                                // else regular_price, else final_price, else "0"; Float.parseFloat
                                // throws if the chosen text is not numeric.
                                fHash["product_price"] = java.lang.Float.parseFloat(
                                    if (product.price == null) {
                                        if (product.regular_price.isNullOrEmpty()) {
                                            if (product.final_price.isNullOrEmpty()) "0" else product.final_price!!
                                        } else {
                                            product.regular_price!!
                                        }
                                    } else {
                                        product.special_price ?: product.price
                                    }
                                )
                            }
                            fHash["product_id"] = product.entity_id
                            // price prefers the raw price, then final_price, and only then a Float
                            // parsed from the formatted regular price, or from "0" when that is
                            // null.
                            fHash["price"] = product.price ?: product.final_price
                                ?: java.lang.Float.parseFloat(Global.formatNumber(product.regular_price ?: "0"))
                            fHash["name"] = product.name
                            fHash["cat_id"] = ""
                            fHash["type_id"] = product.type_id
                            fHash["type"] = product.type_id
                            if (product.image_url != null) {
                                fHash["image"] = product.image_url
                            }
                            // The toggle is checked before the request finishes; the request
                            // receives the toggle, the name view and the adapter position along
                            // with the activity.
                            itemHolder.togWishList!!.isChecked = true
                            if (AppController.instance.hasNetworkConnection()) {
                                RequestManager.addProductToFavouriteList(fHash, itemHolder.togWishList!!, itemHolder.txtProductName!!, itemHolder.adapterPosition, this@ProductListingActivity)
                            } else {
                                // Offline adds go to local storage; a positive result marks the
                                // list entry as wishlisted and stores the new model's prod_id as
                                // its wishlist item id, and any other result shows a generic error
                                // toast.
                                AppController.instance.addToWishListLocal(mContext, fHash) { semaphore ->
                                    if (semaphore > 0) {
                                        val model = WishListModel(0, productArrList!![position].entity_id!!,
                                            if (productArrList!![position].sku.isNullOrEmpty()) "" else productArrList!![position].sku!!)
                                        model.parentPosition = position
                                        productArrList!![position].is_wishList = true
                                        productArrList!![position].wishList_item_id = model.prod_id
                                    } else {
                                        Global.showToast(mContext, AppController.instance.getString(R.string.msg_something_wrong))
                                    }
                                }
                            }
                        }
                    } else {
                        if (AppController.instance.hasNetworkConnection()) {
                            AppIgnition.onFreshLogin(mContext)
                        } else {
                            Global.showToast(this@ProductListingActivity, getString(R.string.alert_no_internet))
                        }
                    }
                }
            }else if (itemViewType == VIEW_TYPE_HEADER) {

                // The header item is null only when the list itself is null.
                val product = if (productArrList == null) null else  productArrList!![position]

                val headerHolder = holder as HeaderViewHolder

                // Restarts the loading spinner with a black colour; only a successful non-GIF
                // homeModel banner load hides it again.
                headerHolder.camolineBanner!!.start()
                headerHolder.camolineBanner!!.recreateWithParams(mContext, DialogUtils.getColor(mContext, R.color.black), 120, true)

                // The homeModel banner takes priority over the item's own media whenever
                // has_banner is "1".
                if (homeModel != null && homeModel!!.has_banner != null && homeModel!!.has_banner.equals("1")) {

                    val paramsRelative = RelativeLayout.LayoutParams(
                        fullWidth.toInt(),
                        banner_height
                    )
                    headerHolder.imgBanner.layoutParams = paramsRelative
                    headerHolder.imgBanner.visibility = View.VISIBLE
                    // GIF banners load at fullWidth by banner_height without a success listener,
                    // so the spinner stays visible over them.
                    if (homeModel?.banner != null && homeModel?.banner?.contains(".gif") == true) {
                        headerHolder.imgBanner.load(if (homeModel?.banner != null && !homeModel?.banner.equals("")) homeModel?.banner else Global.strNoImage) {
                            crossfade(true)
                            size(fullWidth.toInt(), banner_height)
                            listener(object : ImageRequest.Listener {})
                        }
                    } else {
                        // Static banners load only once banner_height is positive, and a
                        // successful load hides the spinner.
                        if (banner_height > 0) headerHolder.imgBanner.load(if (homeModel?.banner != null && !homeModel!!.banner.equals("")) homeModel?.banner else Global.strNoImage) {
                            crossfade(true)
                            size(fullWidth.toInt(), banner_height)
                            listener(object : ImageRequest.Listener {
                                override fun onSuccess(request: ImageRequest, metadata: ImageResult.Metadata) {
                                    headerHolder.camolineBanner.visibility = View.GONE
                                }
                            })
                        }
                    }
                    // Logs a SELECT_PROMOTION event whose LOCATION_ID joins key, id, link entity
                    // id and link name with ":", then hands the model to bannerClickAction.
                    headerHolder.itemView.setOnClickListener {
                        /*App Tracker*/
                        if (AppController.instance!!.getStoreData()!!.data!!.setting!!.app_tracker!!.firebase_app_tracker_enable.equals("1")) {
                            try {
                                if (AppController.instance!!.firebaseAnalytics == null) AppController.instance!!.initFirebase()
                                AppController.instance!!.firebaseAnalytics!!.setUserId(AppController.instance!!.getSelectedStore())
                                val bundle2 = Bundle()
                                bundle2.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Banner")
                                bundle2.putString(FirebaseAnalytics.Param.SUCCESS, "true")
                                bundle2.putString(FirebaseAnalytics.Param.ITEM_NAME, homeModel?.title)
                                bundle2.putString(FirebaseAnalytics.Param.ITEM_LOCATION_ID, AppController.instance!!.getSelectedStore())
                                bundle2.putString(FirebaseAnalytics.Param.LOCATION_ID, homeModel?.key + ":" + homeModel?.id + ":" + homeModel?.link?.entity_id + ":" + homeModel?.link?.name)
                                bundle2.putString(FirebaseAnalytics.Param.LOCATION, "Home screen")
                                AppController.instance!!.firebaseAnalytics!!.logEvent(FirebaseAnalytics.Event.SELECT_PROMOTION, bundle2)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        bannerClickAction(homeModel, mContext)
                    }

                } else {
                    // Header rows use custom_options as a height in dp; "200" at density 2.5 gives
                    // a 500 px tall banner at fullWidth. A non-numeric value throws from toInt().
                    if (productArrList!![position].has_custom_options) {
                        val bannerHeight = (productArrList!![position].custom_options.toInt() * density).toInt()
                        val paramsRelative = RelativeLayout.LayoutParams(
                            fullWidth.toInt(),
                            bannerHeight)
                        headerHolder.imgBanner.layoutParams = paramsRelative
                        headerHolder.imgBanner.visibility = View.VISIBLE

                       // A mediaType of "V" with a media file plays a video in the banner's size;
                       // otherwise the item's image is shown.
                       if(product?.mediaType == "V"){
                           if(!product?.mediaFile.isNullOrEmpty()) {
                               headerHolder.myVideo.layoutParams = paramsRelative
                               // A new listener is attached on every bind; once the player is
                               // ready the video starts muted and set to repeat.
                               headerHolder.myVideo.addMediaPlayerListener(object : MediaPlayerWrapper.MainThreadMediaPlayerListener {
                                   override fun onReady() {
                                       //Auto Played Video
                                       headerHolder.myVideo.start()
                                       headerHolder.myVideo.setVolume(0f)
                                       headerHolder.myVideo.setRepeat(true)

                                   }

                                   override fun onPlayTimeChanged(millis: Int) {}

                                   override fun onBuffering(percent: Int) {}

                                   override fun onPlayStateChanged(state: State) {}

                                   override fun onError(errorCode: Error, e: Exception) {
                                   }
                               })
                               mVideoPlayerManager.playNewVideo(null, headerHolder.myVideo, product?.mediaFile)
                           }

                       } else {
                           // URLs containing ".gif" go through the GIF loader; both loaders fall
                           // back to Global.strNoImage for a null or empty URL.
                           if (productArrList!![position].image_url != null && productArrList!![position].image_url!!.contains(".gif")) {
                               Global.loadGifUsingCoilWithSize(
                                   mContext,
                                   if (productArrList!![position].image_url != null && productArrList!![position].image_url != "") productArrList!![position].image_url else Global.strNoImage,
                                   headerHolder.imgBanner,
                                   fullWidth.toInt(),
                                   bannerHeight
                               )
                           } else {
                               Global.loadImagesUsingCoilWithSize(
                                   mContext,
                                   if (productArrList!![position].image_url != null && productArrList!![position].image_url != "") productArrList!![position].image_url else Global.strNoImage,
                                   headerHolder.imgBanner,
                                   fullWidth.toInt(),
                                   bannerHeight
                               )
                           }

                           headerHolder.itemView.findViewById<RecyclerView>(R.id.rvAssociateProducts)!!.setOnScrollListener(object :
                               RecyclerView.OnScrollListener() {
                               override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                                   super.onScrollStateChanged(recyclerView, newState)
                               }

                           })
                           // The associated-products strip shows only when show_container_grid is
                           // 1 and the list is non-empty; the progress bar appears only with more
                           // than 3 products.
                           if (productArrList?.get(position)?.show_container_grid == 1) {
                               if (!productArrList?.get(position)?.associated_products.isNullOrEmpty()) {
                                   headerHolder.itemView.findViewById<RecyclerView>(R.id.rvAssociateProducts)!!.visibility = View.VISIBLE
                                   if (productArrList?.get(position)?.associated_products?.size!! > 3) {
                                       headerHolder.itemView.findViewById<ProgressBar>(R.id.progressAssociateRvProduct)!!.visibility = View.VISIBLE
                                   }
                                   // load banner associate products here
                                   val linearLayoutManager =
                                       LinearLayoutManager(
                                           this@ProductListingActivity,
                                           LinearLayoutManager.HORIZONTAL,
                                           false
                                       )
                                   if (productArrList?.get(position)?.container_width.isNullOrEmpty()) {
                                       productArrList?.get(position)?.container_width = "0"
                                   }
                                   val associateProductsAdapter = AssociateProductsAdapter(
                                       productArrList?.get(position)?.associated_products,
                                       productArrList?.get(position)?.container_width?.toDouble(),
                                       productArrList?.get(position)?.final_price,
                                       strId)
                                   headerHolder.itemView.findViewById<RecyclerView>(R.id.rvAssociateProducts)!!.layoutManager =
                                       linearLayoutManager
                                   headerHolder.itemView.findViewById<RecyclerView>(R.id.rvAssociateProducts)!!.adapter =
                                       associateProductsAdapter
                               } else {
                                   headerHolder.itemView.findViewById<RecyclerView>(R.id.rvAssociateProducts)!!.visibility = View.GONE
                                   headerHolder.itemView.findViewById<ProgressBar>(R.id.progressAssociateRvProduct)!!.visibility = View.GONE
                               }
                           } else {
                               headerHolder.itemView.findViewById<RecyclerView>(R.id.rvAssociateProducts)!!.visibility = View.GONE
                               headerHolder.itemView.findViewById<ProgressBar>(R.id.progressAssociateRvProduct)!!.visibility = View.GONE
                           }
                       }

                        // Clicks on a custom-option header build a product-type
                        // CollectionListItemModel from the item and reuse bannerClickAction; the
                        // item's name must be non-null because of the !!.
                        headerHolder.itemView.setOnClickListener {
                            if (AppController.instance.getStoreData()!!.data!!.setting!!.app_tracker!!.firebase_app_tracker_enable.equals("1")) {
                                try {
                                    if (AppController.instance.firebaseAnalytics == null) AppController.instance.initFirebase()
                                    AppController.instance.firebaseAnalytics.setUserId(AppController.instance.getSelectedStore())
                                    val bndl2 = Bundle()
                                    bndl2.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Product")
                                    bndl2.putString(FirebaseAnalytics.Param.ITEM_NAME, productArrList!![position].name)
                                    bndl2.putString(FirebaseAnalytics.Param.ITEM_LOCATION_ID, productArrList!![position].id.toString())
                                    bndl2.putString(FirebaseAnalytics.Param.SUCCESS, "true")
                                    AppController.instance.firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_PROMOTION, bndl2)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                            bannerClickAction(
                                CollectionListItemModel(
                                    id = productArrList!![position].id,
                                    type = "product",
                                    name = productArrList!![position].name!!,
                                    banner = productArrList!![position].image_url
                                ), mContext
                            )
                        }
                    } else {
                        headerHolder.imgBanner.visibility = View.GONE
                    }

                }
            }
        }


        /**
         * A null list, or a null has_custom_options, gives a product card.
         */
        override fun getItemViewType(position: Int): Int {
            return if (productArrList?.get(position)?.has_custom_options == true) VIEW_TYPE_HEADER else VIEW_TYPE_ITEM
        }

        /**
         * Each lookup is cast with "as", so the card layout must contain every one of these ids or
         * creating the holder throws.
         */
        inner class ItemHolder(v: View) : RecyclerView.ViewHolder(v) {
            var imgProduct: ImageView? = v.findViewById<View>(R.id.imgProduct) as ImageView
            var txtProductName: TextView? = v.findViewById<View>(R.id.txtProductName) as TextView
            var txtRegularPrice: TextView? =
                v.findViewById<View>(R.id.txtRegularPrice) as TextView
            var txtProductPrice: TextView? =
                v.findViewById<View>(R.id.txtProductPrice) as TextView
            var txtSale: TextView? = v.findViewById<View>(R.id.txtSale) as TextView
            var txtDiscounts: TextView? = v.findViewById<View>(R.id.txtDiscounts) as TextView
            var txtSold: TextView? = v.findViewById<View>(R.id.txtSold) as TextView
            var txtBrandName: TextView? = v.findViewById<View>(R.id.txtBrandName) as TextView
            var txtDiscountPrice: TextView? =
                v.findViewById<View>(R.id.txtDiscountPrice) as TextView
            internal var togWishList: ToggleButton? =
                v.findViewById<View>(R.id.togWishList) as ToggleButton

            var imgSale: ImageView? =
                v.findViewById<View>(R.id.imgSale) as ImageView

            var rltMain: RelativeLayout? = v.findViewById(R.id.rltMain)
            var llt_cotainer: LinearLayout = v.findViewById(R.id.llt_cotainer)
            internal var relLayout: LinearLayout? = v.findViewById(R.id.relLayout)
            var relSold: LinearLayout? = v.findViewById(R.id.relSold)
            var relItemView: LinearLayout? = v.findViewById(R.id.relItemView)
            var relImage: RelativeLayout? = v.findViewById(R.id.relImage)
            var rltWishList: RelativeLayout? = v.findViewById(R.id.rltWishList)
            var rcyColorSwatch: RecyclerView? =
                v.findViewById(R.id.rcyColorSwatch) as RecyclerView

        }

        /**
         * The cast for view_pager_container throws if the header layout lacks that id; the other
         * fields are non-null and need their ids as well.
         */
        inner class HeaderViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            var view_pager: ViewPagerIndicator? = v.findViewById<View>(R.id.view_pager_container) as ViewPagerIndicator
            var llt_header: LinearLayout = v.findViewById(R.id.llt_header)

            var camolineBanner: CamomileSpinner = v.findViewById(R.id.camolineBanner)
            var myVideo: PlayerView = v.findViewById(R.id.myVideo)
            var imgBanner: ImageView = v.findViewById(R.id.imgBanner)
        }
    }

    /**
     * Nested rather than inner, so it uses its own context and not the activity's members; each
     * entry is an image URL for one swatch.
     */
    class ColorSwatchAdapter(internal var mContext: Context, internal var arrColorThumbnails: ArrayList<String>) :
        RecyclerView.Adapter<ColorSwatchAdapter.ColorHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorHolder {
            // Inflating with a null parent means the XML root's layout params are not applied, and
            // RecyclerView assigns default ones.
            val v = View.inflate(parent.context, R.layout.list_item_color_swatch, null)
            return ColorHolder(v)
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onBindViewHolder(holder: ColorHolder, position: Int) {
            // Empty URLs are skipped, so a recycled holder keeps the image it already had.
            if (!arrColorThumbnails[position].isNullOrEmpty()) {
                Global.loadImagesRoundedLogo(mContext, arrColorThumbnails[position], holder.imgColor, 0)
            }
        }

        /**
         * Returns the number of swatch URLs, 0 for an empty list.
         */
        override fun getItemCount(): Int {
            return if (arrColorThumbnails.isEmpty()) 0 else arrColorThumbnails.size
        }

        /**
         * Tapping a swatch shows a toast with its adapter position.
         */
        inner class ColorHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

            internal var imgColor: ImageView = itemView.findViewById(R.id.imgColor)

            init {
                imgColor.setOnClickListener {
                    Toast.makeText(mContext, "$adapterPosition", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Holder for a row with a search text, an add text and a search container, all looked up once
     * at creation.
     */
    inner class H1(v: View) : RecyclerView.ViewHolder(v) {
        var tvSearchPro: TextView = v.findViewById(R.id.tvSearchPro)
        var tvAddPro: TextView = v.findViewById(R.id.tvAddPro)
        var relSearchView: RelativeLayout = v.findViewById(R.id.relSearchView)
    }

    /**
     * Holder for a total row; the cast throws if the layout has no txtTotal view.
     */
    internal inner class TotalHolder(view: View) : RecyclerView.ViewHolder(view) {
        var txtSubtotalText: TextView? = null

        init {
            txtSubtotalText = view.findViewById<View>(R.id.txtTotal) as TextView
        }
    }
}
