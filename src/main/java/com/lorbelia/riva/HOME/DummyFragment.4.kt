package com.lorbelia.riva.HOME

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ToggleButton
import androidx.fragment.app.Fragment
import coil.imageLoader
import coil.request.ImageRequest
import coil.request.ImageResult
import coil.transition.CrossfadeTransition
import com.lorbelia.riva.HOME.Model.TimeLineModel
import com.lorbelia.riva.HOME.Model.TimeLineProduct
import com.lorbelia.riva.ProductDetail.ProductDetailActivity
import com.lorbelia.riva.R
import com.lorbelia.riva.TImelineStory.StoriesProgressView
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.Helper
import com.lorbelia.riva.ViewPagerIndicator.InstaDotView
import com.lorbelia.riva.login.LoginActivity
import com.github.demono.AutoScrollViewPager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.halilibo.bettervideoplayer.BetterVideoPlayer
import java.util.ArrayList

class DummyFragment : Fragment(), StoriesProgressView.StoriesListener {

    /**
     * Pending requests tagged Global.REQ_TAG are cancelled so their responses do not arrive after
     * this post is destroyed.
     */
    override fun onDestroy() {
        AppController.getInstance().logD("TIMELINE", "POST $position DESTROYED")
        AppController.getInstance().cancelPendingRequests(Global.REQ_TAG)
        super.onDestroy()
    }

    private var position: Int = 0
    private var helper: Helper? = null
    private var screenWidth: Int = 0
    private var screenHeight: Int = 0


    private var isTouching = false

    private var started = false

    private var lnrVideos: LinearLayout? = null

    private var mActivity: Activity? = null

    var storiesProgressView: StoriesProgressView? = null

    lateinit var listener: View.OnTouchListener


    private var arrListWishList: ArrayList<String>? = null

    private var strWishProductID = ""


    private var strWishItemID = ""
    private var strProductName = ""
    private var strProductId = ""
    private var strWishFinalPrice: String? = ""
    private var strParentId = ""
    private var txtCart: TextView? = null
    private var btmSheetProduct: BottomSheetDialog? = null
    private var btmSheetConfig: BottomSheetDialog? = null
    private var btmSheetList: BottomSheetDialog? = null
    private var pager: AutoScrollViewPager? = null
    var viewPagerIndicator: InstaDotView? = null
    private var relImage: RelativeLayout? = null
    private var timeStoryFragment: TimeStoryFragment? = null

    private var relProduct: RelativeLayout? = null
    private var imgClose: ImageView? = null
    private var pressTime: Long = 0
    private var length=0f

    private var bool_view = false

    /**
     * Image callbacks for the product sheet: a cancelled or failed load shows the no-product
     * drawable instead of leaving the view empty.
     */
    inner class ShowProductListener constructor(): ImageRequest.Listener{

        override fun onCancel(request: ImageRequest) {
            val imgProduct = request.target as ImageView
            imgProduct.setImageResource(R.drawable.ic_no_product)
        }

        override fun onError(request: ImageRequest, throwable: Throwable) {
            val imgProduct = request.target as ImageView
            imgProduct.setImageResource(R.drawable.ic_no_product)
        }

        override fun onSuccess(request: ImageRequest, metadata: ImageResult.Metadata) {
            val mPosition: Int = pager!!.currentItem
            val arrImages = arrSelectedReviews!![mPosition].product_list[0].product_attachments
            // Auto-scroll starts only when the current item's first product has more than two
            // attachments, so a pager with one or two images stays still.
            if(arrImages.size>2) {
                pager!!.startAutoScroll()
            }
        }
    }

    private fun showProduct(
        timeModel: TimeLineProduct,
        show_back: Boolean
    ) {
        // Guards against opening a second product sheet while one is showing; the dismiss listener
        // clears it again.
        if (!bool_view) {
            bool_view = true
            val view = layoutInflater.inflate(R.layout.dialog_product, null)
            btmSheetProduct = BottomSheetDialog(mActivity!!)
            btmSheetProduct!!.setContentView(view)
            btmSheetProduct!!.setCanceledOnTouchOutside(true)
            btmSheetProduct!!.isCancelable = true
            pressTime = System.currentTimeMillis()
            // The story timer stays paused for as long as the sheet is open; the dismiss listener
            // resumes it.
            storiesProgressView!!.pause()
            // Pause every story video while the product sheet is open
            val no_videos = lnrVideos!!.childCount
            if (no_videos > 0) {
                for (i1 in 0 until no_videos) {
                    val cl_video = lnrVideos!!.getChildAt(i1)
                    if (cl_video != null) {
                        (cl_video.findViewById(R.id.videoTimeline) as BetterVideoPlayer).pause()
                    }
                }
            }


            relProduct = view.findViewById(R.id.relProduct)
            relProduct!!.visibility = View.VISIBLE

            val imgProduct = view.findViewById<ImageView>(R.id.imgProduct)
            val txtOffer = view.findViewById<TextView>(R.id.txtOffer)
            val txtPrice = view.findViewById<TextView>(R.id.txtPrice)
            val txtProduct = view.findViewById<TextView>(R.id.txtProduct)
            val btnAdd = view.findViewById<ToggleButton>(R.id.btnAdd)
            val imgBack = view.findViewById<ImageView>(R.id.imgBack)

            val imgClose = view.findViewById<ImageView>(R.id.imgClose)
            if (show_back) {
                imgBack.visibility = View.VISIBLE
            } else {
                imgBack.visibility = View.INVISIBLE
            }
            txtCart = view.findViewById(R.id.txtCart)
            pager= view.findViewById(R.id.pager)
            viewPagerIndicator = view.findViewById(R.id.insta_indicator)
            relImage= view.findViewById(R.id.relImage)
            // The same params instance is given to relImage and pager, so the CENTER_HORIZONTAL
            // rule added afterwards applies to both. With a 1080x1920 screen both get 1080x1010.
            val params = RelativeLayout.LayoutParams(screenWidth, screenHeight / 2+50)
            relImage!!.layoutParams = params
            params.addRule(RelativeLayout.CENTER_HORIZONTAL)
            pager!!.layoutParams=params
            // With a 1080x1920 screen the product image is 670x1010, the same size passed to the
            // image request below.
            val param = RelativeLayout.LayoutParams(screenWidth / 2 + 130, screenHeight / 2+50)
            param.addRule(RelativeLayout.CENTER_HORIZONTAL)
            imgProduct.layoutParams = param
            strProductId = timeModel.product_id.toString()
            strParentId = timeModel.product_id.toString()
            loadProductDetail(timeModel.product_id.toString())
            showConfig()
            // A null or empty final price hides the offer text entirely.
            if (timeModel.final_price != null && !timeModel.final_price!!.isEmpty()) {
                txtOffer.text = AppController.getInstance().getPriceFormatted(timeModel.final_price)
            } else {
                txtOffer.visibility = View.GONE
            }
            if (timeModel.regular_price == null || timeModel.regular_price!!.isEmpty()) {
                txtPrice.visibility = View.GONE
            } else {
                // The regular price is shown, struck through, only when a final price exists and
                // differs from it, e.g. final "80" against regular "100".
                if (timeModel.final_price == null || timeModel.final_price!!.isEmpty() || timeModel.final_price == timeModel.regular_price) {
                    txtPrice.visibility = View.GONE
                } else {
                    txtPrice.text = timeModel.regular_price
                }
            }
            txtProduct.text = timeModel.name
            txtPrice.paintFlags = txtPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            txtProduct.typeface = AppController.getInstance().semiBold
            txtPrice.typeface = AppController.getInstance().semiBold
            txtOffer.typeface = AppController.getInstance().semiBold
            txtCart!!.typeface = AppController.getInstance().buttonFont

            strWishFinalPrice = timeModel.final_price
            strWishProductID = timeModel.product_id.toString()

            // This only ever sets is_wishList to true; a product missing from arrListWishList
            // keeps whatever flag it already had.
            val arrSize: Int = arrListWishList!!.size
            if (arrSize > 0) {
                for (i in 0 until arrSize) {
                    if (timeModel.product_id.toString() == arrListWishList!![i]) {
                        timeModel.is_wishList = true
                        break
                    }
                }
            }

            btnAdd.setChecked(timeModel.is_wishList)

            btnAdd.setOnClickListener {
                // Logged-out users never get a checked toggle: it is reset and the login screen
                // opens instead.
                if (AppController.getInstance().isLoggedIn()) {
                    if (timeModel.is_wishList) {

                        // The wishlist item id is stored in strWishItemID before the delete
                        // request is sent.
                        strWishItemID = helper!!.getItemIdFromWishList(timeModel.product_id.toString())
                            adddelWishlist("Delete")
                        btnAdd.isChecked = false
                        timeModel.is_wishList= false
                    } else {

                            adddelWishlist("Add")
                        btnAdd.isChecked = true
                            timeModel.is_wishList =true
                    }
                } else {
                    btnAdd.isChecked = false
                    startActivity(Intent(mActivity, LoginActivity::class.java))
                }
            }
            val url: String
            url =
                if (timeModel.image != null && timeModel.image != "") "http:" + timeModel.image else Global.strNoImage

            val request: ImageRequest = ImageRequest.Builder(imgProduct.context)
                    .data(url)
                    .target(imgProduct)
                    .apply {
                        crossfade(true)
                        size(screenWidth / 2 + 130, screenHeight / 2+50)
                        allowConversionToBitmap(true)
                        bitmapConfig(Bitmap.Config.ARGB_8888)
                        allowHardware(true)
                        listener(ShowProductListener())
                        transition(CrossfadeTransition())
                    }.build()
            imgProduct.context.imageLoader.enqueue(request)

            txtCart!!.setOnClickListener {
                btmSheetConfig!!.show()
            }

            // The host must be a TimeStoryFragmentActivity, or this cast throws. The story is
            // closed before the detail screen opens.
            imgProduct.setOnClickListener {
                (mActivity as TimeStoryFragmentActivity).onBackPressed()
                val intent = Intent(mActivity!!, ProductDetailActivity::class.java)
                intent.putExtra("id", strParentId)
                intent.putExtra("cat_id","765")
                intent.putExtra("name", strProductName)
                intent.putExtra("size_guide", "")
                startActivity(intent)
            }

            // Closing also dismisses the list sheet if it is showing, unlike the back button.
            imgClose.setOnClickListener {
                btmSheetProduct!!.dismiss()
                if(btmSheetList!=null && btmSheetList!!.isShowing){
                    btmSheetList!!.dismiss()
                }
            }

            imgBack.setOnClickListener {
                btmSheetProduct!!.dismiss()
            }

            btmSheetProduct!!.setOnDismissListener(DialogInterface.OnDismissListener {
                // Progress resumes only if the list sheet is absent or not showing, so an open
                // list sheet keeps the story paused.
                if (btmSheetList != null) {
                    if (!btmSheetList!!.isShowing) {
                        storiesProgressView!!.resume()
                    }
                }
                if(btmSheetList==null){
                    storiesProgressView!!.resume()
                }
                // Cleared here rather than in the close handlers so every way of dismissing,
                // including outside taps, allows the sheet to open again.
                bool_view = false
                // Resume every story video once the product sheet is closed
                val no_videos = lnrVideos!!.childCount
                if (no_videos > 0) {
                    for (i1 in 0 until no_videos) {
                        val cl_video = lnrVideos!!.getChildAt(i1)
                        if (cl_video != null) {
                            (cl_video.findViewById(R.id.videoTimeline) as BetterVideoPlayer).start()
                        }
                    }
                }
            })
            btmSheetProduct!!.show()

        }

    }

    interface TimeLineListener{
        fun onSelected()
        fun closeStory()
        fun categorySelectedFromTimeline(item: ArrayList<TimeLineModel>)
        fun productSelectedFromTimeline(title:String)
    }


    companion object {
        fun newInstance(
            position: Int,
            arrList: ArrayList<TimeLineModel>,
            post: Int,
            isFirst: Boolean,
            img: String
        ): DummyFragment {
            val args = Bundle()
            // Key "post" holds position, while "frag_post" holds the post argument.
            args.putInt("post", position)
            args.putSerializable("arrList", arrList)
            args.putSerializable("frag_post", post)
            args.putBoolean("first", isFirst)
            args.putString("image", img)
            val fragment = DummyFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
