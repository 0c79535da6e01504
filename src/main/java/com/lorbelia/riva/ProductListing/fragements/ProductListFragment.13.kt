package com.lorbelia.riva.ProductListing.fragements

import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.graphics.Typeface
import android.os.Bundle
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.ProductDetail.ProductDetailData
import com.lorbelia.riva.ProductListing.FilterActivity
import com.lorbelia.riva.ProductListing.ProductData
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.ConnectionDetector
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.Helper
import com.lorbelia.riva.Util.RequestInterface
import com.lorbelia.riva.Util.SharedPreferencesManager
import com.lorbelia.riva.Util.manager.SingleVideoPlayerManager
import com.lorbelia.riva.Wishlist.AddToWishLishModel
import com.lorbelia.riva.Wishlist.RemoveFromWishList
import com.lorbelia.riva.Wishlist.WIshListtemData
import com.google.firebase.analytics.FirebaseAnalytics
import com.huawei.hms.analytics.HiAnalytics
import com.huawei.hms.analytics.HiAnalyticsInstance
import com.huawei.hms.api.HuaweiApiAvailability
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class ProductListFragment : Fragment() {
    private var strUserId = ""
    private var strWishProductID = ""
    private var strWishItemID = ""
    private var strWishFinalPrice = ""

    // wishlist
    private var arrListWishList: ArrayList<String>? = null

    private var isExcludedChecked = false
    private var isSaleChecked = false

    private var adapter: ProductListAdapter? = null
    private var cd: ConnectionDetector? = null
    private var globalClass: Global? = null
    private var isFragmentVisible = false
    private var isFragmentVisibleNew = false
    private var isFromFilter = false
    private var mActivity: HomeActivity? = null
    private var mCompositeDisposable: CompositeDisposable? = null
    private var maxPrice = 0.0
    private var minPrice = 0.0
    private var model: ProductDetailData? = null
    private var originalMaxPrice = 0.0
    private var param1: String? = null
    private var param2: String? = null
    private var isList: Boolean? = false
    private var strProductId: String? = null
    var strSearchedWord: String? = null
    /**
     * 3 is the default sort position. onActivityResult treats it as no explicit sort.
     */
    private var sort_post = 3
    private var strProductName: String? = null
    private var arrListColor = ArrayList<ProductData.Data.FilterData.FilterAttribute>()
    private var arrListSize = ArrayList<ProductData.Data.FilterData.FilterAttribute>()
    private var arrListDiscount = ArrayList<ProductData.Data.FilterData.FilterAttribute>()
    private var arrListBrand = ArrayList<ProductData.Data.FilterData.FilterAttribute>()
    private var strCategoryIds: String? = null
    private var strSort_Order = ""
    private var strPrice_range = ""
    private val mVideoPlayerManager: SingleVideoPlayerManager? = SingleVideoPlayerManager { }

    private fun adddelWishlist(strType: String) {
        showProgress()
        val ri =
            RequestInterface.create()
        if (strType == "Add") {
            val model = AddToWishLishModel(
                strUserId,
                strWishProductID,
                "1",
                "",
                AppController
                    .instance.storeCode!!
            )
            // observeOn puts handleWish on the main thread, while the request itself runs on the
            // io scheduler.
            mCompositeDisposable?.add(
                ri.addToWishlist(
                    globalClass!!.domain + "customer/addwishlistproduct",
                    model
                )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ data: WIshListtemData ->
                        handleWish(
                            data
                        )
                    },
                        { error: Throwable -> handleWishListError(error) })
            )
        } else {
            val list = RemoveFromWishList(strUserId, strWishItemID, AppController.instance.storeCode!!)
            mCompositeDisposable?.add(
                ri
                    .removeFromWishlist(
                        globalClass!!.domain + "customer/deletewishlistproduct",
                        list
                    )
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                        { data: WIshListtemData -> handleDelWish(data) },
                        { error: Throwable -> handleWishListError(error) })
            )
        }
    }

    private fun handleWish(wishlistModel: WIshListtemData) {
        dismissProgress()
        // The status must be exactly the string "200". Any other value leaves the local wishlist
        // untouched.
        if (wishlistModel.status.equals("200", ignoreCase = false)) {
            val helper = Helper(mActivity!!)
            // The local wishlist table is wiped and rebuilt from the items the server returned, so
            // it mirrors the server after each change.
            helper.deleteAll("wishlist")
            var i = 0
            val length = wishlistModel.items!!.size
            if (length > 0) {
                // The do-while is guarded by length > 0 because its body runs before the bound is
                // checked. A null items list throws on the line above.
                do {
                    val item_id = wishlistModel.items!![i]?.item_id
                    val entity_id = wishlistModel.items!![i]?.entity_id
                    helper.insertProductsToWishlist(item_id, entity_id)
                    i++
                } while (i < length)
            }

            // Reloads the in-memory ids from the rewritten table.
            getWishListIds()

            val strCurrName = SharedPreferencesManager.getString(mActivity!!, "currency", "KWD")
            globalClass!!.Add_Fb_Event(
                mActivity!!,
                AppController.instance.isoCode3,
                strWishProductID,
                strWishItemID,
                strProductName,
                strWishFinalPrice,
                "Wishlist"
            )
            try {
                if (HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(mActivity!!) == com.huawei.hms.api.ConnectionResult.SUCCESS) {
                    val instance: HiAnalyticsInstance =
                        HiAnalytics.getInstance(
                            mActivity!!
                        )
                    val params = Bundle()
                    params.putString("\$ProductId", strProductId)
                    params.putString("\$ProductName", strProductName)
                    // An empty or non-numeric price throws NumberFormatException here. The catch
                    // below then skips the analytics event.
                    params.putDouble("\$Price", strWishFinalPrice.toDouble())
                    params.putString("\$Category", strCategoryIds)
                    params.putString("\$CurrName", AppController.instance.isoCode3)
                    instance.onEvent("\$AddProduct2WishList", params)
                } else {
                    val firebaseAnalytics =
                        FirebaseAnalytics.getInstance(mActivity!!)
                    val bundle = Bundle()
                    bundle.putString("currency", strCurrName)
                    bundle.putString("item_id", strProductId)
                    bundle.putString("item_name", strProductName)
                    bundle.putString("price", strWishFinalPrice)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns on the first character in the Arabic Unicode block. An empty string gives false.
     */
    private fun isTextContainsArabic(text: String): Boolean {
        val tempCharArray = text.toCharArray()
        for (tempChar in tempCharArray) {
            if (Character.UnicodeBlock.of(tempChar) == Character.UnicodeBlock.ARABIC) {
                return true
            }
        }
        return false
    }

    private fun handleDelWish(wishlistModel: WIshListtemData) {
        dismissProgress()
        if (wishlistModel.status.equals("200", ignoreCase = false)) {
            val helper = Helper(mActivity!!)
            // Same rebuild as in handleWish: the server's remaining items replace the whole local
            // table.
            helper.deleteAll("wishlist")
            var i = 0
            val length = wishlistModel.items!!.size
            if (length > 0) {
                do {
                    val item_id = wishlistModel.items!![i]?.item_id
                    val entity_id = wishlistModel.items!![i]?.entity_id
                    helper.insertProductsToWishlist(item_id, entity_id)
                    i++
                } while (i < length)
            }
            getWishListIds()
        }
    }

    private fun handleWishListError(error: Throwable) {
        dismissProgress()
    }

    fun getWishListIds() {
        val helper = Helper(mActivity!!)
        // A fresh list on each call, so ids removed from the table do not linger.
        arrListWishList = ArrayList()
        var connection: Cursor? = null
        try {
            // Each row's first column is taken as a product id.
            connection = helper.wishlistProductsIds
            connection!!.moveToFirst()
            if (connection.moveToFirst()) {
                do {
                    arrListWishList!!.add(connection.getString(0))
                } while (connection.moveToNext())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Cursor and helper are closed even when reading fails. The list then keeps only the
            // ids read before the failure.
            connection?.close()
            helper.close()
        }
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        isFragmentVisible = menuVisible
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        isFragmentVisibleNew = isVisibleToUser
    }

    override fun onResume() {
        super.onResume()
        // The user id and wishlist are reread on resume, so a login or wishlist change made on
        // another screen shows in the list.
        if (isAdded && getActivity() != null) {
            strUserId = SharedPreferencesManager.getString(mActivity!!, "user_id", "")
            getWishListIds()
            adapter?.updateFav()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hidden fragments do not get onResume, so unhiding repeats the same refresh.
        if (!hidden && isAdded && getActivity() != null) {
            strUserId = SharedPreferencesManager.getString(mActivity!!, "user_id", "")
            getWishListIds()
            adapter?.updateFav()
        }
    }

    fun displayFilter() {
        val i = Intent(activity, FilterActivity::class.java)
        i.putParcelableArrayListExtra("colorList", arrListColor)
        i.putParcelableArrayListExtra("sizeList", arrListSize)
        i.putParcelableArrayListExtra("discountList", arrListDiscount)
        i.putParcelableArrayListExtra("brandList", arrListBrand)
        i.putExtra("maxPrice", maxPrice)
        i.putExtra("minPrice", minPrice)
        i.putExtra("originalMaxPrice", originalMaxPrice)
        i.putExtra("sortBy", sort_post)
        i.putExtra("range", strPrice_range)
        i.putExtra("isExcludedChecked", isExcludedChecked)
        i.putExtra("isSaleChecked", isSaleChecked)
        i.putExtra("isList", isList)
        // 900 is the request code that onActivityResult matches.
        startActivityForResult(i, 900)
        activity?.overridePendingTransition(R.anim.bottom_up, R.anim.nothing)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 900 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                var count = 0
                // Reset before reading the extras, so a result without "sort_post" drops back to
                // the default sort instead of keeping the previous one.
                sort_post = 3
                if (data.hasExtra("isList")) {
                    isList = data.getBooleanExtra("isList", false)
                }
                if (data.hasExtra("colorList")) {
                    // A present key whose list reads back as null throws here.
                    arrListColor = data.getParcelableArrayListExtra("colorList")!!
                }
                if (data.hasExtra("sizeList")) {
                    arrListSize = data.getParcelableArrayListExtra("sizeList")!!
                }
                if (data.hasExtra("discountList")) {
                    arrListDiscount = data.getParcelableArrayListExtra("discountList")!!
                }
                if (data.hasExtra("brandList")) {
                    arrListBrand = data.getParcelableArrayListExtra("brandList")!!
                }
                if (data.hasExtra("filterCount")) {
                    count = data.getIntExtra("filterCount", 0)
                }
                if (data.hasExtra("sort_post")) {
                    sort_post = data.getIntExtra("sort_post", 3)
                }
                if (data.hasExtra("isExcludeChecked")) {
                    isExcludedChecked = data.getBooleanExtra("isExcludeChecked", false)
                }
                if (data.hasExtra("isSaleChecked")) {
                    isSaleChecked = data.getBooleanExtra("isSaleChecked", false)
                }

                // These are read without a hasExtra check, so a missing extra resets the bound to
                // 0.0.
                maxPrice = data.getDoubleExtra("maxPrice", 0.0)
                minPrice = data.getDoubleExtra("minPrice", 0.0)
                strPrice_range = data.getStringExtra("range").toString()

                // A price filter counts as one more active filter when the upper bound moved off
                // the original maximum or the lower bound is above zero. With originalMaxPrice
                // 500, a returned maxPrice of 300 and minPrice 0, count goes up by one.
                if (maxPrice != originalMaxPrice || minPrice > 0) {
                    count += 1
                }
                // Position 2 maps to an empty sort order, the same as the default, but still
                // counts as filtered above.
                when (sort_post) {
                    0 -> strSort_Order = "desc"
                    1 -> strSort_Order = "asc"
                    else -> strSort_Order = ""
                }
                // When offline the filter state above is still stored, but the list is not
                // reloaded.
                if (cd!!.isConnectingToInternet) {
                    // Sort positions 0, 1 and 2 mark the list as filtered even with no other
                    // filter active. Only the default position 3 with a zero count leaves
                    // isFromFilter false.
                    isFromFilter = count > 0 || sort_post == 0 || sort_post == 1 || sort_post == 2
                    // The current search word is kept across filter changes. A null or empty word
                    // reloads without a query.
                    if (strSearchedWord != null && strSearchedWord!!.isNotEmpty()) {
                        productListAlgolia(strSort_Order, strSearchedWord!!, false)
                    } else {
                        productListAlgolia(strSort_Order, "", false)
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Playback errors are swallowed so view teardown always completes.
        try {
            mVideoPlayerManager?.stopAnyPlayback()
        } catch (e: Exception) {
        }
    }

    inner class ProductListAdapter internal constructor(private val mContext: Activity) :
        RecyclerView.Adapter<RecyclerView.ViewHolder?>() {
        private var productArrList = ArrayList<ProductData.Data.Product?>()
        private var layout: String? = null

        private var VIEW_TYPE_ITEM = 0
        private var isLoadingAdded = false
        private var fav_post = 0
        private val strFrom: String?

        private val typeMedium: Typeface?
        private val typeSemibold: Typeface?
        private val typeNormal: Typeface?
        private val relData: RelativeLayout?
    }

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
        fun newInstance(param1: String, param2: String): ProductListFragment {
            val fragment = ProductListFragment()
            val args = Bundle()
            args.putString("param1", param1)
            args.putString("param2", param2)
            fragment.arguments = args
            return fragment
        }
    }
}
