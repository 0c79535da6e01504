package com.lorbelia.riva.ProductListing

import android.animation.Animator
import android.os.Bundle
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.algolia.search.saas.Index
import com.algolia.search.saas.Query
import com.lorbelia.riva.HOME.Model.CollectionListItemModel
import com.lorbelia.riva.HOME.Model.PatternsProduct
import com.lorbelia.riva.ProductDetail.ProductDetailData
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.Helper
import com.lorbelia.riva.Util.RequestInterface
import com.lorbelia.riva.Util.SharedPreferencesManager
import com.lorbelia.riva.ViewPagerIndicator.AnimatorListener
import com.lorbelia.riva.Wishlist.AddToWishLishModel
import com.lorbelia.riva.Wishlist.RemoveFromWishList
import com.lorbelia.riva.Wishlist.WIshListtemData
import com.google.firebase.analytics.FirebaseAnalytics
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList

class ProductListingActivity : BaseActivity() {

    private var adapter: ProductListAdapter? = null
    private var layoutManager: GridLayoutManager? = null
    private var layoutManagerGlobal: GridLayoutManager? = null

    private var isLoading: Boolean = false
    var isLastPage: Boolean = false
    var totalPages: Int = 0
    var currentPage: Int = 0
    private var mCompositeDisposable: CompositeDisposable? = null

    private var scrollPost: Int = 0

    private var globalClass: Global? = null
    private var strProductName: String? = null
    private var strProductId:String? = null
    private var query: Query? = null
    private var index: Index? = null
    /**
     * Count of Algolia hits added across all pages loaded so far. Pattern items are not counted.
     */
    private var pattern_index: Int = 0
    private var homeModel: CollectionListItemModel? = null
    private var strWishProductID: String? = null
    private var strWishItemID: String? = null
    private var strUserId: String? = null
    private var strWishFinalPrice: String? = null

    private var arrListfeatureData: ArrayList<ProductData.Data.Product>? = null
    /**
     * Entity ids of wishlisted products, compared against each product's entity_id.
     */
    private var arrListWishList: ArrayList<String>? = null
    private var model:ProductDetailData? =null
    /**
     * animate() starts on its own. DecelerateInterpolator(2F) eases the toolbar back to its
     * resting position more sharply than the default factor.
     */
    private fun showViews(){

        val lnrToolbar = findViewById<LinearLayout>(R.id.lnrToolbar)
        lnrToolbar.animate().translationY(0F).setInterpolator(DecelerateInterpolator(2F))
    }
    internal fun loadmoreAlgolia(keyword: String) {

        // The query object is shared, so page and page size are set again on every call before
        // searching.
        query!!.page = (currentPage)
        query!!.hitsPerPage = 40
        // The query is only sent while currentPage has not passed totalPages. Otherwise nothing is
        // requested and no callback runs.
        if (currentPage <= totalPages) {
            index!!.searchAsync(query) { result, error ->

                // JSON key of the price used when no formatted price is available
                var currencyCode: String? = when (!AppController.getInstance().isLangArebic) {
                    true -> "default"
                    else -> "default_original_formated"
                }

                if (result != null && error == null) {
                    val englishCurrency = AppController.getInstance().englishCurrency
                    val arrlistProducts = ArrayList<ProductData.Data.Product>()

                    val arrHits = result.getJSONArray("hits")
                    var patternDataSize = 0

                    if (arrHits.length() > 0) {

                        for (productPos in 0 until arrHits.length()) {
                            var patternData: PatternsProduct? = null

                            if (homeModel != null && homeModel!!.has_pattern != null && homeModel!!.has_pattern == 1) {

                                val size = homeModel?.pattern?.size ?: 0
                                if (size > 0) {
                                    for (i in 0 until size) {
                                        patternData = homeModel?.pattern?.get(i)
                                        // A pattern item goes in just before the hit whose overall
                                        // index equals its pattern_number. Overall index is the
                                        // hits already loaded (pattern_index) plus this hit's
                                        // position on the page. With 40 hits on page 0 and
                                        // pattern_index at 40 on page 1, pattern_number 45 lands
                                        // before that page's sixth hit.
                                        val positionValueAsPerPattern = (patternData?.pattern_number == pattern_index + productPos)
                                        if (positionValueAsPerPattern) {

                                            patternDataSize += 1
                                            arrlistProducts.add(ProductData.Data.Product(
                                                    patternData?.product_id.toString(),
                                                    "",
                                                    patternData?.name.toString(),
                                                    patternData?.price.toString(),
                                                    patternData?.price.toString(),
                                                    "Yes",
                                                    patternData?.image.toString(),
                                                    true, patternData?.height.toString(),
                                                    null,
                                                    0,
                                                    "0",
                                                    ArrayList(),
                                                    false,
                                                    "No",
                                                    "",
                                                    "0px",
                                                    "0px",
                                                    ""))
                                        }
                                    }
                                }
                            }


                            val total_reveiw_id = 0
                            val review_id = "0"
                            val color_image_url = arrHits.getJSONObject(productPos)

                            val englishCurrencyPrice = color_image_url.getJSONObject("price").getJSONObject(englishCurrency)
                            val finalPrice = englishCurrencyPrice.optString("default_original_formated")
                            val finalPriceEN: String
                            // Strips the currency code from the formatted price, for example
                            // "12.500 KWD" becomes "12.500 ". Surrounding spaces are kept.
                            if (finalPrice.contains(englishCurrency)) {
                                finalPriceEN = englishCurrencyPrice.optString("default_original_formated", "000").replace(englishCurrency, "")
                            } else if (englishCurrencyPrice.optString("default_original_formated").contains("$")) {
                                finalPriceEN = englishCurrencyPrice.optString("default_original_formated", "000").replace("$", "")
                            } else {
                                // If neither the currency code nor "$" appears in the formatted
                                // price, the raw price is read from the currencyCode key when
                                // present, else from "default".
                                finalPriceEN = when (englishCurrencyPrice.has(currencyCode)) {
                                    true -> englishCurrencyPrice.getString(currencyCode)
                                    else -> englishCurrencyPrice.getString("default")
                                }
                            }

                            val filterColors = ArrayList<String>()

                            // A bad colour entry loses only the swatches from that point on. The
                            // hit itself is still added.
                            try {
                                if (color_image_url.has(("color"))) {
                                    if (color_image_url.getJSONArray("color").length() > 0) {
                                        for (i in 0 until (color_image_url.getJSONArray("color").length())) {
                                            var strColorName = color_image_url.getJSONArray("color").getString(i)
                                            // Colour names become URL slugs, for example "Navy
                                            // Blue/White" becomes "navy-blue-white". The slug is
                                            // then formatted into R.string.color_url.
                                            strColorName = strColorName.replace("/", "-")
                                            strColorName = strColorName.replace(" ", "-").toLowerCase()
                                            filterColors.add(resources.getString(R.string.color_url, strColorName))
                                        }
                                    }
                                }
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }

                            val entity_idValue = color_image_url.getString("objectID")
                            val strNameEN = color_image_url.getString("name")

                            val regularPrice = color_image_url.getJSONObject("price").getJSONObject(englishCurrency)
                                    .getString("default")
                            // A hit without in_stock gets "1". A hit without the sale fields gets
                            // "no", or "0px" for badge sizes.
                            val instock_id = color_image_url.optString("in_stock", "1")
                            // Only the scheme is prepended, so image_url is expected to start with
                            // "//".
                            val strMainImage = "http:" + color_image_url.getString("image_url")
                            val badgeValue = color_image_url.optString("show_sale_badge", "no")
                            val badge_imgValue = color_image_url.optString("sale_img", "no")

                            val badge_height = color_image_url.optString("sale_img_h", "0px")
                            val badge_width = color_image_url.optString("sale_img_w", "0px")

                            val brand = color_image_url.optString("brand", "")
                            arrlistProducts.add(ProductData.Data.Product(entity_idValue, "", strNameEN, finalPriceEN,
                                    regularPrice, instock_id, strMainImage, false,
                                    "0", null, total_reveiw_id, review_id,
                                    ArrayList(), false, badgeValue, badge_imgValue, badge_height, badge_width,
                                    brand, filterColors))
                        }

                    }

                    // Only Algolia hits advance the counter, so inserted pattern items never shift
                    // later pattern positions. For example, 40 hits plus 2 pattern items adds 40,
                    // not 42.
                    pattern_index += (arrlistProducts.size - patternDataSize)

                    val nbPages = result.getInt("nbPages")
                    val nbHits = result.getInt("nbHits")

                    val productPageInfoModel = ProductData.Data.PageInfo(
                            nbPages,
                            nbHits)
                    val productPageInfoModelArrayList = ArrayList<ProductData.Data.PageInfo>()
                    productPageInfoModelArrayList.add(productPageInfoModel)
                    val arrlistProductsFilters = ArrayList<ProductData.Data.FilterData>()
                    val productlistModel = ProductData.Data(arrlistProducts, productPageInfoModelArrayList, arrlistProductsFilters, 0.0)
                    // The Algolia page is wrapped as a successful ProductData with status "true"
                    // and code 200. handleLoadMore then treats it like any other page.
                    handleLoadMore(ProductData("true", 200, "", productlistModel))
                }

            }
        }

    }

    /**
     * Takes one loaded page: flags wishlisted products, appends them, and decides whether another
     * page may be requested.
     */
    private fun handleLoadMore(productmodel: ProductData) {
        //remove loading view
        adapter!!.removeLoadingFooter()
        isLoading = false

        val arrListProducts = productmodel.data.products
        // mark the products that are already in the wishlist
        if (arrListProducts.size > 0) {
            for (i in 0 until arrListProducts.size) {
                // arrListWishList must be non-null here. A product is flagged when its entity_id
                // matches any stored wishlist id.
                if (arrListWishList!!.size > 0) {
                    for (j in 0 until arrListWishList!!.size) {
                        if (arrListProducts[i].entity_id == arrListWishList!![j]) {
                            arrListProducts[i].is_wishList = true
                        }
                    }
                }

            }
        }

        //Add List to adapter
        adapter!!.addAll(productmodel.data.products)
        arrListfeatureData?.addAll(productmodel.data.products)
        adapter!!.notifyDataSetChanged()

        findViewById<RecyclerView>(R.id.rcyProductListing).addOnScrollListener(
                object : LoadMoreScrollListener(this, layoutManager) {

                    override val totalPageCount: Int
                        get() = totalPages

                    override val isLastPage: Boolean
                        get() = this@ProductListingActivity.isLastPage

                    override val isLoading: Boolean
                        get() = this@ProductListingActivity.isLoading

                    override fun loadMoreItems() {
                        // isLoading is set before the page number moves, so the listener does not
                        // ask for the same page twice while a search is running.
                        this@ProductListingActivity.isLoading = true
                        this@ProductListingActivity.currentPage = this@ProductListingActivity.currentPage + 1

                        loadmoreAlgolia("")
                    }
                })
        // The loading footer is shown only while more pages remain. Otherwise isLastPage stops
        // further load-more calls.
        if (currentPage < totalPages) {
            adapter!!.addLoadingFooter()
        } else {
            isLastPage = true
        }
    }

    /**
     * Any failure shows "0" results and the no-result view, and hides the footer and grid/list
     * toggles.
     */
    private fun handleError(error: Throwable) {
        dismissProgress()
        findViewById<TextView>(R.id.txtResultsFound).text = "0 ${resources.getString(R.string.result_found)}"
        findViewById<LinearLayout>(R.id.relNoResult).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.relData).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.relFooter).visibility = View.GONE
        findViewById<ImageView>(R.id.imgGridView).visibility = View.GONE
        findViewById<ImageView>(R.id.imgListView).visibility = View.GONE
        findViewById<TextView>(R.id.txtResults).visibility = View.GONE
        // INVISIBLE keeps the categories bar's space so the layout does not jump.
        findViewById<RelativeLayout>(R.id.relCategories).visibility = View.INVISIBLE
    }


    /**
     * With products, the list is shown in the given column count and scrolled back to scrollPost.
     * With a null or empty list, the no-result view is shown instead.
     */
    private fun setAdapter(arrList: ArrayList<ProductData.Data.Product>?, type: String, cat: String, column: Int) {
        if (arrList != null && arrList.size > 0) {

            // Pull-to-refresh is off while results are shown and on when the list is empty.
            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isEnabled = false

            findViewById<RecyclerView>(R.id.rcyProductListing).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.relNoResult).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.relData).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.relFooter).visibility = View.GONE
            adapter!!.changeLayout(type)
            layoutManagerGlobal = GridLayoutManager(this, column)
            findViewById<RecyclerView>(R.id.rcyProductListing).layoutManager = layoutManagerGlobal
            findViewById<RecyclerView>(R.id.rcyProductListing).adapter = adapter
            adapter!!.notifyDataSetChanged()
            findViewById<RecyclerView>(R.id.rcyProductListing).scrollToPosition(scrollPost)
        } else {
            // The skeleton fades out over 1000 ms and is only set to GONE once the fade ends.
            findViewById<LinearLayout>(R.id.lnrSkeleton).animate().alpha(0f).setDuration(1000).setListener(
                    object : AnimatorListener() {
                        override fun onAnimationEnd(animation: Animator?) {
                            findViewById<LinearLayout>(R.id.lnrSkeleton).visibility = View.GONE
                        }
                    }
            )

            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isEnabled = true

            findViewById<RecyclerView>(R.id.rcyProductListing).visibility = View.GONE
            findViewById<LinearLayout>(R.id.relNoResult).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.relData).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.relFooter).visibility = View.GONE

        }
    }

    private fun adddelWishlist(strType: String) {
        showProgress()
        val ri = RequestInterface.create()
        // The match is case-sensitive. Only "Add" adds; any other value removes using
        // strWishItemID.
        if (strType.equals("Add")) {
            // adding item to wishlist

            val model = AddToWishLishModel(strUserId, strWishProductID, "1", "", AppController.getInstance().storeCode!!)
            // Requests are only made while mCompositeDisposable is non-null.
            if (mCompositeDisposable != null)
                mCompositeDisposable?.add(ri.addToWishlist(globalClass!!.DOMAIN + "customer/addwishlistproduct", model)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe({ data -> handleWish(data) }, { e -> handleWishListError(e) }))
        } else {
            // remove item from wishlist
            val model = RemoveFromWishList(strUserId, strWishItemID, AppController.getInstance().storeCode!!)
            if (mCompositeDisposable != null)
                mCompositeDisposable?.add(ri.removeFromWishlist(globalClass!!.DOMAIN + "customer/deletewishlistproduct", model)
                        .subscribeOn(Schedulers.io())
                        .subscribe({ data -> handleDelWish(data) }, { e -> handleWishListError(e) }))

        }
    }

    private fun handleWish(wishlistModel: WIshListtemData) {
        dismissProgress()
        // The status is compared as the string "200".
        if (wishlistModel.status.equals("200")) {

            //Add Wishlist data to cache
            val helper = Helper(this)
            // The local cache is cleared and rebuilt from the server's full item list, so the
            // server copy always wins.
            helper.deleteAll("wishlist")

            val itemCount = wishlistModel.items?.size as Int
            if (itemCount > 0) {
                for (i in 0 until itemCount) {

                    helper.insertProductsToWishlist(wishlistModel.items!![i]?.item_id, wishlistModel.items!![i]?.entity_id)
                }
            }
            //Refresh wishlist array
            getWishListIds()

            // Falls back to "KWD" when no currency has been stored.
            val Ecommrency = SharedPreferencesManager.getString(this, "currency", "KWD")
            val strAction = AppController.getInstance().isoCode3
            globalClass!!.Add_Fb_Event(this, strAction, strWishProductID, strWishItemID, strProductName, strWishFinalPrice, "Wishlist")
            val firebaseAnalytics = FirebaseAnalytics.getInstance(this)

            val firebaseparam = Bundle().apply {
                this.putString(FirebaseAnalytics.Param.CURRENCY, Ecommrency)
                this.putString(FirebaseAnalytics.Param.ITEM_ID, strProductId)
                this.putString(FirebaseAnalytics.Param.ITEM_NAME, strProductName)
                this.putString(FirebaseAnalytics.Param.PRICE, strWishFinalPrice)
            }
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_WISHLIST, firebaseparam)

        }
    }

    /**
     * Only the progress indicator is closed. No message is shown and the wishlist state is left as
     * it was.
     */
    private fun handleWishListError(error: Throwable) {
        dismissProgress()
    }
}
