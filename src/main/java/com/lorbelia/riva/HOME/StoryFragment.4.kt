package com.lorbelia.riva.HOME

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.ToggleButton
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorbelia.riva.HOME.Model.TimeLineModel
import com.lorbelia.riva.HOME.Model.TimeLineProduct
import com.lorbelia.riva.ProductDetail.ProductDetailActivity
import com.lorbelia.riva.R
import com.lorbelia.riva.TImelineStory.StoriesProgressView
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.Helper
import com.lorbelia.riva.login.LoginActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.halilibo.bettervideoplayer.BetterVideoPlayer

/**
 * One story page. Opening a product sheet pauses the story progress and every timeline video, and
 * closing it resumes both.
 */
internal class StoryFragment : Fragment(), StoriesProgressView.StoriesListener {
    private var mActivity: Activity? = null
    private var helper: Helper? = null
    internal var storiesProgressView: StoriesProgressView? = null
    internal var lnrVideos: LinearLayout? = null
    internal var pressTime = 0L
    private var progressBar: ProgressBar? = null
    private var txtAddToCart: TextView? = null
    private var linCustomOpt: LinearLayout? = null
    private var togWishListProduct: ToggleButton? = null
    private var progressBarStatic: ProgressBar? = null
    private var txtOverlay: TextView? = null
    private var bool_view = false
    private var shake_anim: Animation? = null
    internal var boolSwiped = false
    private var screenHeight = 0
    private var strWishProductID = ""
    private var arrListWishList: ArrayList<String>? = null
    private var strWishItemID = ""
    private var strProductName = ""
    private var strParentId = ""


    private var btmSheetList: BottomSheetDialog? = null
    private var btmSheetConfig: BottomSheetDialog? = null
    private var btmSheetProduct: BottomSheetDialog? = null


    /**
     * Adds or removes the product from the wish list, keeping the toggle and timeModel.is_wishList
     * in step so the next tap takes the other branch.
     */
    private fun showProductWishClick(timeModel: TimeLineProduct,storyFragment: StoryFragment,view: View){
        if (AppController.getInstance().isLoggedIn) {

             if(timeModel.is_wishList){

                 val helper = storyFragment.helper
                 // A delete needs the wish list item id, looked up from the product id and kept on
                 // the fragment.
                 val itemIdFromWishList = helper!!.getItemIdFromWishList(timeModel.product_id.toString())
                 storyFragment.strWishItemID = itemIdFromWishList

                 storyFragment.adddelWishlist(
                     "Delete",
                     storyFragment.strWishProductID,
                     timeModel.name,
                     timeModel.final_price
                 )
                 storyFragment.togWishListProduct?.isChecked =false
                 timeModel.is_wishList=false
             }
            else{
                 storyFragment.adddelWishlist(
                     "Add",
                     storyFragment.strWishProductID,
                     timeModel.name,
                     timeModel.final_price
                 )
                 storyFragment.togWishListProduct?.isChecked=true
                 timeModel.is_wishList=true
             }
        } else {
            // The tap has already checked the toggle, so it is unchecked before sending a
            // logged-out user to login.
            storyFragment.togWishListProduct?.isChecked=false
            val intent = Intent(storyFragment.mActivity, LoginActivity::class.java)
            storyFragment.startActivity(intent)
        }
    }

    private fun showProductConfigClick(storyFragment: StoryFragment, view: View){
        storyFragment.btmSheetConfig!!.show()

    }

    private fun showProductDetailClick(storyFragment: StoryFragment, view: View){
        (storyFragment.mActivity as TimeStoryFragmentActivity).onBackPressed()
        val intent = Intent(storyFragment.mActivity!!, ProductDetailActivity::class.java)
        intent.putExtra("id", storyFragment.strParentId)
        intent.putExtra("cat_id", "765")
        intent.putExtra("name", storyFragment.strProductName)
        intent.putExtra("size_guide", "")
        storyFragment.startActivity(intent)
    }

    private fun showProductDetailFromSheet(storyFragment: StoryFragment, view: View){
        (storyFragment.mActivity as TimeStoryFragmentActivity).onBackPressed()
        val intent = Intent(storyFragment.mActivity!!, ProductDetailActivity::class.java)
        intent.putExtra("id", storyFragment.strParentId)
        intent.putExtra("cat_id", "765")
        intent.putExtra("name", storyFragment.strProductName)
        intent.putExtra("size_guide", "")
        storyFragment.startActivity(intent)
    }

    private fun dismissProductSheets(storyFragment: StoryFragment, view: View){
        // btmSheetProduct must already exist. The list sheet is closed too, if it is showing.
        storyFragment.btmSheetProduct!!.dismiss()
        if (storyFragment.btmSheetList != null) {
            if (storyFragment.btmSheetList!!.isShowing) storyFragment.btmSheetList!!.dismiss()
        }

    }

    private fun dismissProductSheet(storyFragment: StoryFragment, view: View){
        storyFragment.btmSheetProduct!!.dismiss()
    }

    private fun onProductSheetDismiss(storyFragment: StoryFragment,di: DialogInterface){
        // boolSwiped stays true while the product list sheet is still showing and is cleared only
        // once the story resumes.
        storyFragment.boolSwiped = true

        // Resume the story only when the product list sheet is not open
        if (storyFragment.btmSheetList != null) {
            if (!storyFragment.btmSheetList!!.isShowing) {
                // resumeView only continues a started progress; otherwise the story starts again
                // from segment 0.
                if (storyFragment.storiesProgressView!!.isStarted) {
                    // pressTime was stamped when the story paused, so resume - pressTime is the
                    // paused span; paused at 10000 ms and resumed at 13500 ms gives 3500.
                    val resume = System.currentTimeMillis()
                    storyFragment.storiesProgressView!!.resumeView()

                    limit.plus(resume - pressTime)
                } else storyFragment.storiesProgressView!!.startStories(0)

                storyFragment.boolSwiped = false
            }
        }
        // With no list sheet ever created, the story always resumes here.
        if (storyFragment.btmSheetList == null) {
            if (storyFragment.storiesProgressView!!.isStarted) {
                val resume = System.currentTimeMillis()
                storyFragment.storiesProgressView!!.resumeView()

                limit.plus(resume - pressTime)
            } else storyFragment.storiesProgressView!!.startStories(0)

            storyFragment.boolSwiped = false
        }
        // Clearing bool_view lets showProductList open a list sheet again.
        storyFragment.bool_view = false

        val count = storyFragment.lnrVideos!!.childCount
        if (count > 0) for (i in 0 until count) {
            val vi = storyFragment.lnrVideos!!.getChildAt(i)
            if (vi != null) {
                val videoPlayer = vi.findViewById<View>(R.id.videoTimeline) as BetterVideoPlayer
                videoPlayer.start()
            }
        }

    }



    private fun showProductList(timeModel:TimeLineModel) {


        // bool_view blocks a second list sheet while one is open; the dismiss listeners reset it.
        if (!bool_view) {
            boolSwiped = true
            bool_view = true
            val inflater1 = layoutInflater
            val sheetView = inflater1.inflate(R.layout.dialog_product_list, null)
            btmSheetList = BottomSheetDialog(mActivity!!)
            btmSheetList!!.setContentView(sheetView)
            btmSheetList!!.setCanceledOnTouchOutside(true)
            btmSheetList!!.setCancelable(true)
            val root = sheetView.findViewById<View>(R.id.txtProductName) as TextView
            val parent = sheetView.parent as View
            val behavior = BottomSheetBehavior.from(parent)
            // A peek height equal to the screen height opens the sheet at full height rather than
            // partly collapsed.
            behavior.peekHeight = screenHeight
            root.typeface = AppController.getInstance().semiBold
            // The pause time is stamped before pausing so the dismiss listener can measure how
            // long the story was stopped.
            pressTime = System.currentTimeMillis()
            storiesProgressView!!.pause()
            // Every child of lnrVideos must hold a BetterVideoPlayer with id videoTimeline, or the
            // cast throws; the same loop restarts them on dismiss.
            val count = lnrVideos!!.childCount
            if (count > 0) for (i in 0 until count) {
                val vi = lnrVideos!!.getChildAt(i)
                if (vi != null) {
                    val videoPlayer = vi.findViewById<View>(R.id.videoTimeline) as BetterVideoPlayer
                    videoPlayer.pause()
                }
            }
            val list = sheetView.findViewById<View>(R.id.rcyProduct) as RecyclerView
            list.visibility = View.VISIBLE
            val productList = timeModel.products
            val size = productList.size
            // Marks each product whose id is in the wish list ids. Flags are only set to true
            // here, never cleared, and arrListWishList must be non-null.
            if (size > 0) {
                for (j in 0 until size) {
                    val sizeWish = arrListWishList!!.size
                    if (sizeWish > 0) {
                        for (k in 0 until sizeWish) {
                            if (productList[j].product_id.toString() == arrListWishList!![k]) productList[j].is_wishList = true
                        }
                    }
                }
            }
            val productAdapter = ProductAdapter(
                mActivity!!,
                productList
                    ,AppController.getInstance().normalFont!!, AppController.getInstance().semiBold!!
            )

            // Products are shown in a two-column grid.
            list.layoutManager = GridLayoutManager(mActivity, 2)
            list.adapter = productAdapter
            root.setOnClickListener {btmSheetList!!.dismiss()}

            btmSheetList!!.setOnDismissListener {
                if (storiesProgressView!!.isStarted) {
                    val resume = System.currentTimeMillis()
                    storiesProgressView!!.resumeView()

                    limit.plus(resume - pressTime)
                } else storiesProgressView!!.startStories(0)

                bool_view = false
                boolSwiped = false
                val count1 = lnrVideos!!.childCount
                if (count1 > 0) for (i in 0 until count1) {
                    val vi = lnrVideos!!.getChildAt(i)
                    if (vi != null) {
                        val videoPlayer = vi.findViewById<View>(R.id.videoTimeline) as BetterVideoPlayer
                        videoPlayer.start()
                    }
                }
            }
            btmSheetList!!.show()
        }
    }

    /**
     * Add to bag starts hidden behind the overlay. A tap on either one shakes the options layout
     * instead of acting.
     */
    private fun showConfig() {
        val inflater1 = layoutInflater
        val sheetView = inflater1.inflate(R.layout.dialog_configuration, null)
        btmSheetConfig = BottomSheetDialog(mActivity!!)
        btmSheetConfig!!.setContentView(sheetView)
        btmSheetConfig!!.setCanceledOnTouchOutside(true)
        btmSheetConfig!!.setCancelable(true)

        shake_anim = AnimationUtils.loadAnimation(mActivity, R.anim.shake_anim)
        linCustomOpt = sheetView.findViewById<View>(R.id.linCustomOpt) as LinearLayout

        txtAddToCart = sheetView.findViewById<View>(R.id.txtAddBag) as TextView
        progressBarStatic = sheetView.findViewById(R.id.progressBarStatic)
        txtOverlay = sheetView.findViewById<View>(R.id.txtOverlay) as TextView
        progressBar = sheetView.findViewById(R.id.progressBar)
        txtAddToCart!!.typeface = AppController.getInstance().buttonFont
        txtOverlay!!.typeface = AppController.getInstance().buttonFont

        txtOverlay!!.setOnClickListener { linCustomOpt!!.startAnimation(shake_anim) }

        txtAddToCart!!.visibility = View.GONE
        txtOverlay!!.visibility = View.VISIBLE

        txtAddToCart!!.setOnClickListener { linCustomOpt!!.startAnimation(shake_anim) }


    }



    companion object {
        // Creates the fragment with its arguments
        fun newInstance(
            position: Int,
            arrList: ArrayList<TimeLineModel>,
            post: Int,
            first: Boolean,
            img: String
        ): StoryFragment {
            val fragmentFirst = StoryFragment()
            val args = Bundle()
            // position is stored under "post" and post under "frag_post", so readers must use
            // these keys.
            args.putInt("post", position)
            args.putSerializable("arrList", arrList)
            args.putSerializable("frag_post", post)
            args.putBoolean("first", first)
            args.putString("image", img)
            fragmentFirst.arguments = args
            return fragmentFirst
        }
    }
}
