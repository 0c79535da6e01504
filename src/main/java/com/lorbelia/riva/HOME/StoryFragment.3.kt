package com.lorbelia.riva.HOME

import android.app.Activity
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ToggleButton
import androidx.fragment.app.Fragment
import com.lorbelia.riva.HOME.Model.TimeLineModel
import com.lorbelia.riva.HOME.Model.TimeLineProduct
import com.lorbelia.riva.R
import com.lorbelia.riva.TImelineStory.StoriesProgressView
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.Helper
import com.lorbelia.riva.Util.SharedPreferencesManager
import com.lorbelia.riva.ViewPagerIndicator.InstaDotView
import com.lorbelia.riva.Wishlist.WIshListtemData
import com.bumptech.glide.Glide
import com.github.demono.AutoScrollViewPager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.halilibo.bettervideoplayer.BetterVideoPlayer
import com.huawei.hms.analytics.HiAnalytics
import com.huawei.hms.analytics.HiAnalyticsInstance
import com.huawei.hms.api.HuaweiApiAvailability

/**
 * Shows one timeline story with its progress bar and videos, and opens a product bottom sheet over
 * it; it receives progress callbacks as a StoriesProgressView.StoriesListener.
 */
class StoryFragment : Fragment(), StoriesProgressView.StoriesListener {
    companion object {
        fun newInstance(
            position: Int,
            arrList: ArrayList<TimeLineModel>,
            post: Int,
            first: Boolean,
            img: String
        ): StoryFragment {
            // The argument keys here are the ones the fragment reads back. The "post" key holds
            // the position parameter, while the post parameter goes under "frag_post".
            val bundle = Bundle()
            bundle.putInt("post", position)
            bundle.putSerializable("arrList", arrList)
            bundle.putSerializable("frag_post", post)
            bundle.putBoolean("first", first)
            bundle.putString("image", img)
            val fragment = StoryFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    private var arrListWishList: ArrayList<String?>? = null
    private var screenHeight: Int = 0
    private var screenWidth: Int = 0
    private var pressTime = 0L
    private var globalClass: Global? = null
    private var mActivity: Activity? = null
    private var helper: Helper? = null
    private var bool_view = false
    var storiesProgressView: StoriesProgressView? = null
    var lnrVideos: LinearLayout? = null
    lateinit var listener: View.OnTouchListener
    var pager: AutoScrollViewPager? = null
    var viewPagerIndicator: InstaDotView? = null
    private var imgClose: ImageView? = null
    private var relImage: RelativeLayout? = null
    private var relLoading: RelativeLayout? = null
    private var relProduct: RelativeLayout? = null
    private var togWishListProduct: ToggleButton? = null
    private var txtCart: TextView? = null
    private var txtDiscountPrice: TextView? = null
    private var txtFinalPrice: TextView? = null
    private var txtRegularPrice: TextView? = null
    private var txtSoldOut: TextView? = null

    private var btmSheetProduct: BottomSheetDialog? = null
    private var btmSheetList: BottomSheetDialog? = null
    private var strWishFinalPrice: String = ""
    private var strWishProductID: String = ""
    private var strWishItemID: String = ""
    private var strProductName: String = ""
    private var strProductId: String = ""
    private var strParentId: String = ""
    var boolSwiped = false
    private fun handleWish(wishlistModel: WIshListtemData) {
        dismissProgress()
        // The message snackbar goes on whichever sheet is showing, with the product sheet taking
        // precedence. If neither sheet is showing, the server message is not displayed at all.
        if (btmSheetProduct != null) {
            if (btmSheetProduct!!.isShowing) {
                wishlistModel.message?.let {
                    val snackbar: Snackbar =
                        Snackbar.make(btmSheetProduct!!.window!!.decorView, it, Snackbar.LENGTH_LONG ).setAction("Action", null)
                    snackbar.show()
                }
            } else if (btmSheetList != null) {
                if (btmSheetList!!.isShowing) {
                    wishlistModel.message?.let {
                        val snackbar: Snackbar =
                            Snackbar.make(btmSheetList!!.window!!.decorView, it, Snackbar.LENGTH_LONG).setAction("Action", null)
                        snackbar.show()
                    }
                }
            }
        } else if (btmSheetList != null) {
            if (btmSheetList!!.isShowing) {
                wishlistModel.message?.let {
                    val snackbar: Snackbar =
                        Snackbar.make(btmSheetList!!.window!!.decorView, it, Snackbar.LENGTH_LONG).setAction("Action", null)
                    snackbar.show()
                }
            }
        }
        // On success the local wishlist table is wiped and refilled from the response, so it
        // mirrors the server list. An empty items list leaves the table empty.
        if (wishlistModel.status.equals("200")) {
            val helper = Helper(mActivity)
            helper.deleteAll("wishlist")
            val intWishList = wishlistModel.items?.size as Int
            if (intWishList > 0) {
                for (i in 0 until intWishList) {
                    helper.insertProductsToWishlist(
                        wishlistModel.items!![i]?.item_id,
                        wishlistModel.items!![i]?.entity_id
                    )
                }
            }
            // Runs only after the table has been rebuilt, so it reads the new rows.
            getWishlistIds()
            // Firebase gets the stored currency preference, which defaults to "KWD". HMS gets the
            // ISO code from AppController instead.
            val strCurrency = SharedPreferencesManager.getString(mActivity!!, "currency", "KWD")
            val strCurrencyCode = AppController.instance.getISOCode3()
            globalClass!!.Add_Fb_Event(
                mActivity!!,
                strCurrencyCode,
                strWishProductID,
                strWishItemID,
                strProductName,
                strWishFinalPrice,
                "Wishlist"
            )
            try {
                val flag = HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(mActivity!!)
                // A result of 0 means HMS is available on the device, so the event goes to
                // HiAnalytics. Any other result falls back to Firebase.
                if (flag == 0) {
                    val instance: HiAnalyticsInstance = HiAnalytics.getInstance(mActivity!!)
                    val parameters = Bundle().apply {
                        putString("\$ProductId", strProductId)
                        putString("\$ProductName", strProductName)
                        putDouble("\$Price", strWishFinalPrice.toDouble())
                        putString("\$CurrName", strCurrencyCode)
                    }
                    instance.onEvent("\$AddProduct2WishList", parameters)
                } else {
                    val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(mActivity!!)
                    val params = Bundle().apply {
                        putString(FirebaseAnalytics.Param.CURRENCY, strCurrency)
                        putString(FirebaseAnalytics.Param.ITEM_ID, strProductId)
                        putString(FirebaseAnalytics.Param.ITEM_NAME, strProductName)
                        putString(FirebaseAnalytics.Param.PRICE, strWishFinalPrice)
                    }
                    firebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_WISHLIST, params)
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Same snackbar and table rebuild as handleWish, but no analytics event is sent for removals.
     */
    private fun handleDelWish(wishListModel: WIshListtemData) {
        dismissProgress()
        if (btmSheetProduct != null) {
            if (btmSheetProduct!!.isShowing) {
                wishListModel.message?.let {
                    val snackbar: Snackbar =
                        Snackbar.make(btmSheetProduct!!.window!!.decorView, it, Snackbar.LENGTH_LONG).setAction("Action", null)
                    snackbar.show()
                }
            } else if (btmSheetList != null) {
                if (btmSheetList!!.isShowing) {
                    wishListModel.message?.let {
                        val snackbar: Snackbar =
                            Snackbar.make(btmSheetList!!.window!!.decorView, it, Snackbar.LENGTH_LONG).setAction("Action", null)
                        snackbar.show()
                    }
                }
            }
        } else if (btmSheetList != null) {
            if (btmSheetList!!.isShowing) {
                wishListModel.message?.let {
                    val snackbar: Snackbar =
                        Snackbar.make(btmSheetList!!.window!!.decorView, it, Snackbar.LENGTH_LONG).setAction("Action", null)
                    snackbar.show()
                }
            }
        }
        if (wishListModel.status.equals("200")) {
            val helper = Helper(mActivity)
            helper.deleteAll("wishlist")
            val intWishList = wishListModel.items?.size as Int
            if (intWishList > 0) {
                for (i in 0 until intWishList) {
                    helper.insertProductsToWishlist(
                        wishListModel.items!![i]?.item_id,
                        wishListModel.items!![i]?.entity_id
                    )
                }
            }
            getWishlistIds()
        }
    }

    /**
     * Only clears the progress indicator. No error message is shown to the user.
     */
    private fun handleWishListError(error: Throwable) {
        dismissProgress()
    }

    private fun showProduct(timeModel: TimeLineProduct, show_back: Boolean) {
        // Guards against stacking a second sheet while one is open. The dismiss listener resets
        // this flag.
        if (!bool_view) {
            boolSwiped = true
            bool_view = true

            val view: View = layoutInflater.inflate(R.layout.dialog_product, null)
            btmSheetProduct = BottomSheetDialog(mActivity!!)

            btmSheetProduct!!.setContentView(view)
            btmSheetProduct!!.setCanceledOnTouchOutside(true)
            btmSheetProduct!!.setCancelable(true)
            (view.parent as View).setBackgroundColor(Color.TRANSPARENT)
            val bottomSheetBehavior = BottomSheetBehavior.from((view.parent as View))
            // A peek height of the full screen height makes the sheet open fully expanded instead
            // of half-peeked.
            bottomSheetBehavior.setPeekHeight(screenHeight)

            // The story timer and every video are paused while the sheet is open. The dismiss
            // listener resumes them.
            pressTime = System.currentTimeMillis()
            storiesProgressView!!.pause()
            if (lnrVideos!!.childCount > 0) {
                for (i in 0 until lnrVideos!!.childCount) {
                    val relBase = lnrVideos!!.getChildAt(i)
                    if (relBase != null) {
                        val videoPlayer = relBase.findViewById<BetterVideoPlayer>(R.id.videoTimeline)
                        videoPlayer.pause()
                    }
                }
            }

            relProduct = view.findViewById(R.id.relProduct)
            relProduct!!.visibility = View.VISIBLE
            val imageView: ImageView = view.findViewById(R.id.imgProduct)
            txtFinalPrice = view.findViewById(R.id.txtFinalPrice)
            txtRegularPrice = view.findViewById(R.id.txtRegularPrice)
            txtDiscountPrice = view.findViewById(R.id.txtDiscountPrice)
            val txtProductName: TextView = view.findViewById(R.id.txtProductName)
            togWishListProduct = view.findViewById(R.id.togWishListProduct)
            val imgBack = view.findViewById<ImageView>(R.id.imgBack)
            val imgClose = view.findViewById<ImageView>(R.id.imgClose)
            val txtDetails = view.findViewById<TextView>(R.id.txtDetails)

            // Image size comes from screen width with a fixed 1.4 aspect ratio. For example, 1080
            // px gives a width of 540 + 130 = 670 and a height of 938; the loading area is then
            // 1058 tall.
            val width = screenWidth / 2 + 130
            val height = (width * 1.4).toInt()

            if (show_back) {
                imgBack.visibility = View.VISIBLE
            } else {
                imgBack.visibility = View.INVISIBLE
            }
            txtSoldOut = view.findViewById(R.id.txtSoldOut)
            txtCart = view.findViewById(R.id.txtCart)
            pager = view.findViewById(R.id.pager)
            viewPagerIndicator = view.findViewById(R.id.viewPagerIndicator)
            relImage = view.findViewById(R.id.relImage)
            relLoading = view.findViewById(R.id.relLoading)

            val relLoadingLayoutParams = RelativeLayout.LayoutParams(screenWidth, height + 120)
            relLoading!!.layoutParams = relLoadingLayoutParams

            val relImageLayoutParams = RelativeLayout.LayoutParams(screenWidth, height)
            relImage!!.layoutParams = relImageLayoutParams
            // The rule is added after assignment, but it still applies because relImage holds this
            // same params object.
            relImageLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)

            // The pager shares the relImage params object, so any later change to it affects both
            // views.
            pager!!.layoutParams = relImageLayoutParams

            val layoutParams = RelativeLayout.LayoutParams(width, height)
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
            imageView.layoutParams = layoutParams

            strProductId = timeModel.product_id.toString()
            // The parent ID is set to the product ID itself here.
            strParentId = timeModel.product_id.toString()

            loadProductDetail(timeModel.product_id.toString())
            showConfig()

            txtProductName.text = timeModel.name
            txtProductName.isAllCaps = true
            txtRegularPrice!!.paintFlags = txtRegularPrice!!.paintFlags.or(Paint.STRIKE_THRU_TEXT_FLAG)
            txtProductName.typeface = AppController.instance.getSemiBold()
            txtRegularPrice!!.typeface = AppController.instance.getBoldFont()
            txtDiscountPrice!!.typeface = AppController.instance.getBoldFont()
            txtCart!!.typeface = AppController.instance.getButtonFont()
            txtDetails.typeface = AppController.instance.getButtonFont()
            txtSoldOut!!.typeface = AppController.instance.getButtonFont()
            strWishFinalPrice = timeModel.final_price
            strWishProductID = timeModel.product_id.toString()

            // A match in the cached wishlist IDs only ever sets the flag to true; a model already
            // flagged is never cleared here.
            val intRecentProducts = arrListWishList!!.size
            if (intRecentProducts > 0) {
                for (j in 0 until intRecentProducts) {
                    if (timeModel.product_id.toString() == arrListWishList!![j]) {
                        timeModel.is_wishList = true
                        break
                    }
                }
            }

            if (togWishListProduct != null) {
                togWishListProduct!!.isChecked = timeModel.is_wishList
            }

            // Records the name and clears the item ID for the analytics call in handleWish, which
            // uses these fields once the server replies.
            togWishListProduct!!.setOnClickListener {
                strWishItemID = ""
                strProductName = timeModel.name!!
            }

            // A non-empty image path gets "http:" prepended, so it is expected to start with "//".
            // Null or empty paths use the placeholder. The override size matches the image view's
            // layout params.
            Glide.with(mActivity!!).load(if (timeModel.image != null && timeModel.image != "") "http:${timeModel.image}"
                else Global.strNoImage).override(width,height).listener(ShowProductImageListener()).into(imageView)

            txtCart!!.setOnClickListener {
                // A click can arrive after the fragment is detached, and mActivity!! and the
                // fragment transaction both need it attached.
                if (isAdded) {
                    Global.changeFragmentWithAnimation(
                        ProductDetailsFragment(timeModel.product_id.toString(), mActivity!!),
                        activity
                    )
                }
            }

            // If the fragment is not attached at this point, the sheet is built but its listeners
            // are never set and it is never shown.
            if (isAdded) {
                imageView.setOnClickListener {
                    if (isAdded) {
                        Global.changeFragmentWithAnimation(
                            ProductDetailsFragment(timeModel.product_id.toString(), mActivity!!),
                            activity
                        )
                    }
                }

                txtDetails.setOnClickListener {
                    if (isAdded) {
                        Global.changeFragmentWithAnimation(
                            ProductDetailsFragment(timeModel.product_id.toString(), mActivity!!),
                            activity
                        )
                    }
                }

                imgClose.setOnClickListener {
                    btmSheetProduct!!.dismiss()
                }

                imgBack.setOnClickListener {
                    btmSheetProduct!!.dismiss()
                }

                // Undoes the pause done on open: the guard flags are cleared, progress resumes,
                // and every video child is started again.
                btmSheetProduct!!.setOnDismissListener { di ->
                    bool_view = false
                    boolSwiped = false
                    storiesProgressView!!.resume()
                    if (lnrVideos!!.childCount > 0) {
                        for (i in 0 until lnrVideos!!.childCount) {
                            val relBase = lnrVideos!!.getChildAt(i)
                            if (relBase != null) {
                                val videoPlayer = relBase.findViewById<BetterVideoPlayer>(R.id.videoTimeline)
                                videoPlayer.start()
                            }
                        }
                    }
                }
                btmSheetProduct!!.show()
            }
        }
    }
}
