package com.lorbelia.riva.HOME

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorbelia.riva.R
import com.lorbelia.riva.HOME.Model.TimeLineModel
import com.lorbelia.riva.ProductDetail.ProductDetailData
import com.lorbelia.riva.TImelineStory.StoriesProgressView
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.ConnectionDetector
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.Helper
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.halilibo.bettervideoplayer.BetterVideoPlayer
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.BranchEvent
import io.branch.referral.util.ContentMetadata

class DummyFragment() : Fragment(), StoriesProgressView.StoriesListener {
     var storiesProgressView: StoriesProgressView? = null
    private var lnrVideos: LinearLayout? = null
    private var btmSheetList: BottomSheetDialog? = null;
    private var btmSheetConfig: BottomSheetDialog? = null;
    private var mActivity: Activity? = null
    private var helper: Helper? = null
    private var globalClass: Global? = null
    private var pressTime = 0L
    var arrListValues: ArrayList<String>? = null;
    private var arrListType: ArrayList<String>? = null;
    private var arrListWishList: ArrayList<String>? = null
    private var cd: ConnectionDetector? = null
    private var bool_view = false
    private var progressBarStatic: ProgressBar? = null
    private var linCustomOpt: LinearLayout? = null
    private var shake_anim: Animation? = null
    private var txtOverlay: TextView? = null
    private var txtAddToCart: TextView? = null
    private var strProductName = ""
    private var strProductId = "";
    private var strAttributeId = "";
    private var strOptionId = "";
    private var strConfigProdId = ""
    private var screenHeight: Int = 0
    private var relMain: RelativeLayout? = null
    private var model: ProductDetailData? = null
    private var intRmngQty = 1
    var strConfigImage = ""
    private var strParentId = ""


    private fun showProductList(timeModel: TimeLineModel) {
        // bool_view stops a second product sheet from opening while one is showing. The dismiss
        // listener clears it.
        if (!bool_view) {
            bool_view = true

            val convertView = layoutInflater.inflate(R.layout.dialog_product_list, null)
            btmSheetList = BottomSheetDialog(mActivity!!)
            btmSheetList!!.setContentView(convertView)
            btmSheetList!!.setCanceledOnTouchOutside(true)
            btmSheetList!!.setCancelable(true)
            val txtCloseProducts = convertView.findViewById(R.id.txtCloseProducts) as TextView

            // The sheet's parent view exists only after setContentView, so this must run after
            // that call. A peek height of the full screen height opens the sheet at full height.
            val mBehavior = BottomSheetBehavior.from(convertView.parent as View)
            mBehavior.peekHeight = screenHeight
            txtCloseProducts.typeface = AppController.instance?.semiBold

            // The story timer is paused while the sheet is open and resumed in the dismiss
            // listener.
            pressTime = System.currentTimeMillis();
            storiesProgressView!!.pause();

            // Every child of lnrVideos must contain a videoTimeline player, or the cast throws.
            val sizeVidForPause = lnrVideos!!.childCount
            // This guard is needed because a do-while runs once even with zero children and would
            // read child 0.
            if (sizeVidForPause > 0) {
                var j = 0
                do {
                    val relVideoPause = lnrVideos!!.getChildAt(j)
                    if (relVideoPause != null) {
                        val txtBettVideoPlayer = relVideoPause.findViewById(R.id.videoTimeline) as BetterVideoPlayer
                        txtBettVideoPlayer.pause()
                    }
                    j += 1
                } while (j < sizeVidForPause)
            }

            val rcyProduct = convertView.findViewById(R.id.rcyProduct) as RecyclerView
            rcyProduct.visibility = View.VISIBLE

            val sizeProduct = timeModel.products.size

            // Mark products that are already on the wish list
            if (sizeProduct > 0) {
                // This only sets the flag to true. Products not on the wish list keep whatever
                // flag they already had.
                var j = 0
                do {
                    // This size check keeps the inner do-while from reading index 0 of an empty
                    // wish list.
                    if (arrListWishList!!.size > 0) {
                        val wishListProdSize = arrListWishList!!.size
                        var k = 0
                        do {
                            val strWishProdId = timeModel.products!![j].product_id.toString()
                            if (strWishProdId == (arrListWishList!![k])) {
                                timeModel.products!![j]!!.set_wishList(true)
                            }
                            k += 1
                        } while (k < wishListProdSize)
                    }
                    j += 1
                } while (j < sizeProduct)
            }

            // The adapter gets the same product list, so the wish-list flags set above show up in
            // the grid.
            val duIconAdapter = ProductAdapter(mActivity!!, timeModel!!.products, AppController.instance?.normalFont!!, AppController.instance?.semiBold!!)
            rcyProduct.layoutManager = GridLayoutManager(mActivity, 2)
            rcyProduct.adapter = duIconAdapter

            txtCloseProducts.setOnClickListener {
                btmSheetList!!.dismiss()
            }

            // This listener runs for the close button, an outside tap and back alike. It resumes
            // the stories, clears the guard and restarts every video.
            btmSheetList!!.setOnDismissListener {
                storiesProgressView!!.resume();
                bool_view = false
                val size = lnrVideos!!.childCount
                if (size > 0) {
                    var j = 0
                    do {
                        val relVideoPause = lnrVideos!!.getChildAt(j)
                        if (relVideoPause != null) {
                            val txtBettVideoPlayer = relVideoPause.findViewById(R.id.videoTimeline) as BetterVideoPlayer
                            txtBettVideoPlayer.start()
                        }
                        j += 1
                    } while (j < size)
                }
            }
            btmSheetList!!.show()
        }
    }

    private fun showConfig() {
        val convertConfigView = layoutInflater.inflate(R.layout.dialog_configuration, null)
        btmSheetConfig = BottomSheetDialog(mActivity!!)
        btmSheetConfig!!.setContentView(convertConfigView)
        btmSheetConfig!!.setCanceledOnTouchOutside(true)
        btmSheetConfig!!.setCancelable(true)
        shake_anim = AnimationUtils.loadAnimation(mActivity, R.anim.shake_anim)

        linCustomOpt = convertConfigView.findViewById(R.id.linCustomOpt) as LinearLayout
        txtAddToCart = convertConfigView.findViewById(R.id.txtAddBag) as TextView
        progressBarStatic = convertConfigView.findViewById(R.id.progressBarStatic) as ProgressBar?
        txtOverlay = convertConfigView.findViewById(R.id.txtOverlay) as TextView
        txtAddToCart?.typeface = AppController.instance?.buttonFont
        txtOverlay?.typeface = AppController.instance?.buttonFont

        // Tapping the overlay shakes the options container.
        txtOverlay?.setOnClickListener(View.OnClickListener {
            linCustomOpt!!.startAnimation(shake_anim)
        })

        txtAddToCart!!.setOnClickListener(View.OnClickListener {
            if (getModel() != null) {
                if (getModel()!!.is_saleable == 1) {
                    // For a configurable product, the selected child's id replaces entity_id
                    // before the cart is updated.
                    if (getModel()!!.product_type.equals("configurable", ignoreCase = true)) {
                        getModel()!!.entity_id = strConfigProdId
                    }

                    // arrListType must be at least as long as arrListValues. For example, types
                    // [Size, Color] and values [M, Red] give "Size : M,Color : Red," with a
                    // trailing comma.
                    val sizeAttr = arrListValues!!.size
                    var strOptions = ""
                    if (sizeAttr > 0) {
                        var attr_index = 0
                        do {
                            strOptions += arrListType!![attr_index] + " : " + arrListValues!![attr_index] + ","
                            attr_index += 1
                        } while (attr_index < sizeAttr)
                    }

                    getModel()!!.dbOptions = strOptions
                    // A non-empty user id goes through addToCart and needs a connection. Otherwise
                    // the item is saved to the local cart through helper.
                    if (getStrUserId() != "") {
                        if (cd!!.isConnectingToInternet()) {
                            strProductId = if (getModel()!!.product_type.equals("configurable", ignoreCase = true)) {
                                strConfigProdId
                            } else {
                                getModel()?.entity_id ?: ""
                            }
                            addToCart()
                        } else {
                            Snackbar.make(relMain!!, resources.getString(R.string.plz_chk_internet), Snackbar.LENGTH_LONG).setAction("Action", null).show()
                        }
                    } else {
                        // Only the first comma-separated entry of each id string is kept. They are
                        // joined in attr-then-option order for insertUpdateCart.
                        val finalAttr = globalClass!!.removeLastCharacter(strOptionId).split(",")[0].trim()
                        val finalOption = globalClass!!.removeLastCharacter(strAttributeId).split(",")[0].trim()

                        if (getModel()!!.product_type.equals("configurable", ignoreCase = true)) {
                            getModel()!!.entity_id = strConfigProdId
                        }

                        // The remaining quantity and the selected configuration image are stored
                        // with the local cart row.
                        getModel()!!.remaining_quantity = intRmngQty
                        getModel()!!.image_url = strConfigImage

                        globalClass!!.insertUpdateCart(helper!!,
                                getModel()!!, strParentId, "$finalAttr,$finalOption")
                        btmSheetConfig!!.dismiss()

                        // The ADD_TO_CART event is logged on this local-cart path only, always
                        // with quantity 1.
                        val branchUniversalObject = BranchUniversalObject()
                        branchUniversalObject.setContentMetadata(ContentMetadata().setProductName(strProductName).setSku(getModel()!!.sku).setPrice(getModel()!!.final_price_with_tax, AppController.instance?.currencyType).setQuantity(1.0))
                        branchUniversalObject.setTitle(strProductName)
                        branchUniversalObject.setCanonicalIdentifier("item/" + getModel()!!.entity_id)

                        BranchEvent(BRANCH_STANDARD_EVENT.ADD_TO_CART).addContentItems(branchUniversalObject).logEvent(mActivity)
                        continueShopping()

                    }
                    Snackbar.make(relMain!!, resources.getString(R.string.product_added_cart), Snackbar.LENGTH_LONG).setAction("Action", null).show()
                } else {
                    Snackbar.make(relMain!!, resources.getString(R.string.out_stock), Snackbar.LENGTH_LONG).setAction("Action", null).show()
                }
            } else {
                Snackbar.make(relMain!!, resources.getString(R.string.error_dialog), Snackbar.LENGTH_LONG).setAction("Action", null).show()
            }
        })
    }


    companion object {
        /**
         * position is stored under "post" and post under "frag_post". Every TimeLineModel in
         * arrList must be Serializable for putSerializable.
         */
        fun newInstance(position: Int, arrList: ArrayList<TimeLineModel>, post: Int, firstPage: Boolean, img: String): DummyFragment {
            val fragment = DummyFragment()
            val args = Bundle()
            args.putInt("post", position)
            args.putSerializable("arrList", arrList)
            args.putSerializable("frag_post", post)
            args.putBoolean("first", firstPage)
            args.putString("image", img)
            fragment.arguments = args
            return fragment
        }
    }

}
