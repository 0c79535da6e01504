package com.lorbelia.riva.HOME

import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.lorbelia.riva.HOME.Model.TimeLineModel
import com.lorbelia.riva.Login.Model.AddCartResponseModel
import com.lorbelia.riva.MyCart.CartActivity
import com.lorbelia.riva.ProductDetail.ProductDetailData
import com.lorbelia.riva.R
import com.lorbelia.riva.TImelineStory.StoriesProgressView
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.Helper
import com.lorbelia.riva.Util.SharedPreferencesManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.halilibo.bettervideoplayer.BetterVideoPlayer

import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.BranchEvent
import io.branch.referral.util.ContentMetadata
import org.json.JSONException

class StoryFragment : Fragment(), StoriesProgressView.StoriesListener {
    private var relMain: RelativeLayout? = null
    var storiesProgressView: StoriesProgressView? = null
    var lnrVideos: LinearLayout? = null
    private var reverse: View? = null
    private var skip: View? = null
    private var position = 0
    private var mActivity: Activity? = null
    private var globalClass: Global? = null
    private var arrList: ArrayList<ProductDetailData>? = null
    private var model: ProductDetailData? = null
    private var btmSheetConfig: BottomSheetDialog? = null
    private var helper: Helper? = null
    private var arrListWishList: ArrayList<String>? = null
    private var strUserId: String = ""
    private var strProductName = ""
    private var strProductId = ""
    private var strConfigProdId = ""
    /**
     * The quantity copied into remaining_quantity on success, 1 unless changed.
     */
    private var intRmngQty = 1
    private var strProductId_Reusable = ""
    private var strParentId: String = ""

    private fun handleResponse(cartModel: AddCartResponseModel) {
        // This runs before the status check, so strProductId is restored from
        // strProductId_Reusable on every response, success or failure.
        strProductId = strProductId_Reusable;

        // These run outside the try, so the progress and the bottom sheet close whatever the
        // status. A null btmSheetConfig throws here, before the try can catch it.
        dismissProgress()
        btmSheetConfig!!.dismiss()

        try {
            if (cartModel.status == "200") {
                // A configurable product is saved under the chosen child id, strConfigProdId,
                // instead of its own entity_id.
                if (model!!.product_type.equals("configurable", ignoreCase = true)) {
                    model!!.entity_id = strConfigProdId
                }
                model!!.remaining_quantity = intRmngQty
                // The local cart row is written before the analytics. If a later step throws, the
                // row stays and the error is only printed.
                globalClass!!.insertUpdateCart(helper!!, model!!, "0", "0")
                val buo = BranchUniversalObject()
                buo.setContentMetadata(
                    ContentMetadata()
                        .setProductName(strProductName)
                        .setSku(model!!.sku)
                        .setPrice(
                            model!!.final_price_with_tax,
                            AppController.getInstance().currencyType
                        )
                        .setQuantity(1.0)
                )
                    .setTitle(strProductName)
                // Keyed by strParentId, not the child id, so every variant of one product logs the
                // same identifier. For example, strParentId "42" gives "item/42".
                buo.setCanonicalIdentifier("item/" + strParentId)
                BranchEvent(BRANCH_STANDARD_EVENT.ADD_TO_CART).addContentItems(buo)
                    .logEvent(mActivity!!)
                // The confirmation dialog appears only when the status is "200".
                continueShopping()
            } else {
                // Any other status shows the server's message, and the local cart stays unchanged.
                Snackbar.make(relMain!!, cartModel.message, Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Unlike a response, an error leaves the bottom sheet open.
     */
    fun handleError(error: Throwable) {
        dismissProgress()
        Global.showErrorSnackbar(relMain!!)
    }

    private fun loadProductDetailLambda(error: Throwable) {}

    private fun continueShopping() {
        val view: View = LayoutInflater.from(mActivity).inflate(R.layout.custom_alert, null)
        val dialog: AlertDialog = AlertDialog.Builder(
            mActivity!!
        )
            .setView(view)
            .show()
        // Not cancelable, so only the two buttons close it. The ids and labels are crossed:
        // btnViewCart reads "continue shopping" and only dismisses, while btnContinue reads "view
        // cart" and opens CartActivity.
        dialog.setCancelable(false)
        (dialog.findViewById(R.id.txtAlertMsg) as TextView?)!!.text =
            resources.getString(R.string.the_item_is_now_in_your_bag)
        (dialog.findViewById(R.id.btnViewCart) as Button?)!!.text =
            resources.getString(R.string.continue_shopping)
        (dialog.findViewById(R.id.btnContinue) as Button?)!!.text =
            resources.getString(R.string.view_cart)
        (dialog.findViewById(R.id.txtAlertMsg) as TextView?)!!.typeface =
            AppController.getInstance().normalFont
        (dialog.findViewById(R.id.txtAlert) as TextView?)!!.typeface =
            AppController.getInstance().boldFont
        (dialog.findViewById(R.id.btnViewCart) as Button?)!!.typeface =
            AppController.getInstance().boldFont
        (dialog.findViewById(R.id.btnContinue) as Button?)!!.typeface =
            AppController.getInstance().boldFont
        (dialog.findViewById(R.id.btnViewCart) as Button?)!!.setOnClickListener { dialog.dismiss() }
        (dialog.findViewById(R.id.btnContinue) as Button?)!!.setOnClickListener {
            // The cart is opened before the dialog is dismissed.
            startActivity(
                Intent(
                    mActivity,
                    CartActivity::class.java
                )
            )
            dialog.dismiss()
        }
    }

    /**
     * Both are re-read on every resume, so a login or a wishlist change made elsewhere shows up on
     * return.
     */
    override fun onResume() {
        super.onResume()

        // Falls back to "" when no user id is stored.
        strUserId = SharedPreferencesManager.getString(mActivity!!, "user_id", "")
        getWishlistIds()
    }

    /**
     * Rebuilds the list from scratch. An empty cursor leaves it empty. On an error, it keeps only
     * the ids read so far.
     */
    private fun getWishlistIds() {
        // This is a local Helper, separate from the helper field, and it is closed in the finally
        // block.
        val helper = Helper(mActivity!!)
        arrListWishList = ArrayList()
        var cursor: Cursor? = null
        try {
            cursor = helper.wishlistProductsIds
            cursor.moveToFirst()
            if (cursor.moveToFirst()) {
                do {
                    // Column 0 holds the product id.
                    arrListWishList!!.add(cursor.getString(0))
                } while (cursor.moveToNext())
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            // The cursor is closed before the helper that produced it.
            cursor?.close()
            helper.close()
        }
    }

    companion object {
        /**
         * position is stored under "post" and post under "frag_post", so readers must use those
         * keys. The TimeLineModel items must be Serializable for the bundle to be saved.
         */
        fun newInstance(
            position: Int,
            arrList: ArrayList<TimeLineModel>,
            post: Int,
            first: Boolean,
            img: String
        ): StoryFragment {
            val b = Bundle()
            b.putInt("post", position)
            b.putSerializable("arrList", arrList)
            b.putSerializable("frag_post", post)
            b.putBoolean("first", first)
            b.putString("image", img)
            val f: StoryFragment = StoryFragment()
            f.setArguments(b)
            return f
        }
    }

    // Holding down pauses the story and its videos; releasing resumes them. A tap skips forward.
    open inner class OnSwipeTouchListenerSkip(c: Activity) :
        GestureDetector.SimpleOnGestureListener(), View.OnTouchListener {
        private val gestureDetector: GestureDetector
        /**
         * A swipe must move more than 100 px along its axis, faster than 100 px per second.
         */
        private val swipeThreshold = 100
        private val swipeVelocityThreshold = 100

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_UP) {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // The press time is recorded on both down and up.
                        pressTime = System.currentTimeMillis()
                        storiesProgressView!!.pause()
                        // Visits children 0 to childCount - 1. With childCount 3, i runs 0, 1, 2
                        // and stops when next reaches 3. Each child must hold a BetterVideoPlayer
                        // with id videoTimeline, or the cast throws.
                        val childCount = lnrVideos!!.childCount
                        if (childCount > 0) {
                            var i = 0
                            while (true) {
                                val next = i + 1
                                val linearLayoutChild = lnrVideos!!.getChildAt(i)

                                if (linearLayoutChild != null) {
                                    val betterVideoPlayer =
                                        linearLayoutChild.findViewById<View>(R.id.videoTimeline) as BetterVideoPlayer
                                    betterVideoPlayer.pause()
                                }
                                if (next >= childCount) {
                                    break
                                }
                                i = next
                            }
                        }
                    }

                    MotionEvent.ACTION_UP -> {
                        pressTime = System.currentTimeMillis()
                        // Progress stays paused while the players restart. It is resumed only
                        // after every video has been started.
                        storiesProgressView!!.pause()
                        val childCount = lnrVideos!!.childCount
                        if (childCount > 0) {
                            var i = 0
                            while (true) {
                                val next = i + 1
                                val linearLayoutChild = lnrVideos!!.getChildAt(i)

                                if (linearLayoutChild != null) {
                                    val betterVideoPlayer =
                                        linearLayoutChild.findViewById<View>(R.id.videoTimeline) as BetterVideoPlayer
                                    betterVideoPlayer.start()
                                }
                                if (next >= childCount) {
                                    break
                                }
                                i = next
                            }
                        }
                        val now = System.currentTimeMillis()
                        storiesProgressView!!.resume()
                        if (limit + pressTime < now) {
                        } else {
                        }
                    }
                }
                // Every action goes to the detector, not just down and up, so taps and flings are
                // still recognised.
                return gestureDetector.onTouchEvent(event)
            } else {
                return gestureDetector.onTouchEvent(event)
            }
        }

        fun onSwipeLeft() {}
        fun onSwipeRight() {}
        fun onSwipeDown() {}
        open fun onSwipeUp() {}

        init {
            gestureDetector = GestureDetector(c, GestureListener())
        }

        open inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
            /**
             * Returning true on down is required. Otherwise the gesture is not tracked, and
             * onSingleTapUp and onFling never fire.
             */
            override fun onDown(e: MotionEvent): Boolean {
                return true
            }

            /**
             * A single tap moves to the next story.
             */
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                storiesProgressView!!.skip()
                return false
            }

            override fun onShowPress(event: MotionEvent) {}
            override fun onLongPress(e: MotionEvent) {}
            override fun onScroll(
                e1: MotionEvent,
                e2: MotionEvent,
                distanceX: Float,
                distanceY: Float
            ): Boolean {
                return true
            }

            override fun onFling(
                e1: MotionEvent,
                e2: MotionEvent,
                velocityX: Float,
                velocityY: Float
            ): Boolean {
                var result = false
                try {
                    val diffY = e2.y - e1.y
                    val diffX = e2.x - e1.x
                    // The larger displacement picks the axis, and a tie counts as vertical. For
                    // example, diffX 150, diffY 40 and velocityX 300 make a right swipe.
                    if (Math.abs(diffX) > Math.abs(diffY)) {
                        if (Math.abs(diffX) > swipeThreshold && Math.abs(velocityX) > swipeVelocityThreshold) {
                            if (diffX > 0) {
                                onSwipeRight()
                            } else {
                                onSwipeLeft()
                            }
                        }
                    } else {
                        if (Math.abs(diffY) > swipeThreshold && Math.abs(velocityY) > swipeVelocityThreshold) {
                            if (diffY > 0) {
                                onSwipeDown()
                            } else {
                                onSwipeUp()
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return result
            }
        }
    }

    // Same press handling as OnSwipeTouchListenerSkip, but a tap goes back to the previous story.
    open inner class OnSwipeTouchListenerReverse(c: Activity) :
        GestureDetector.SimpleOnGestureListener(), View.OnTouchListener {
        private val gestureDetector: GestureDetector
        private val swipeThreshold = 100
        private val swipeVelocityThreshold = 100

        /**
         * Handles presses the same way as OnSwipeTouchListenerSkip. Only the tap action differs.
         */
        override fun onTouch(v: View, event: MotionEvent): Boolean {

            if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_UP) {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        pressTime = System.currentTimeMillis()
                        storiesProgressView!!.pause()
                        val childCount = lnrVideos!!.childCount
                        if (childCount > 0) {
                            var i = 0
                            while (true) {
                                val next = i + 1
                                val linearLayoutChild = lnrVideos!!.getChildAt(i)

                                if (linearLayoutChild != null) {
                                    val betterVideoPlayer =
                                        linearLayoutChild.findViewById<View>(R.id.videoTimeline) as BetterVideoPlayer
                                    betterVideoPlayer.pause()
                                }
                                if (next >= childCount) {
                                    break
                                }
                                i = next
                            }
                        }
                    }

                    MotionEvent.ACTION_UP -> {
                        pressTime = System.currentTimeMillis()
                        storiesProgressView!!.pause()
                        val childCount = lnrVideos!!.childCount
                        if (childCount > 0) {
                            var i = 0
                            while (true) {
                                val next = i + 1
                                val linearLayoutChild = lnrVideos!!.getChildAt(i)

                                if (linearLayoutChild != null) {
                                    val betterVideoPlayer =
                                        linearLayoutChild.findViewById<View>(R.id.videoTimeline) as BetterVideoPlayer
                                    betterVideoPlayer.start()
                                }
                                if (next >= childCount) {
                                    break
                                }
                                i = next
                            }
                        }
                        val now = System.currentTimeMillis()
                        storiesProgressView!!.resume()
                        if (limit + pressTime < now) {
                        } else {
                        }
                    }
                }
                return gestureDetector.onTouchEvent(event)
            } else {
                return gestureDetector.onTouchEvent(event)
            }

        }

        fun onSwipeLeft() {}
        fun onSwipeRight() {}
        fun onSwipeDown() {}
        open fun onSwipeUp() {}

        init {
            gestureDetector = GestureDetector(c, GestureListener())
        }

        open inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
            override fun onDown(e: MotionEvent): Boolean {
                return true
            }

            /**
             * A single tap goes back to the previous story.
             */
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                storiesProgressView!!.reverse()
                return false
            }

            override fun onShowPress(event: MotionEvent) {}
            override fun onLongPress(e: MotionEvent) {}
            override fun onScroll(
                e1: MotionEvent,
                e2: MotionEvent,
                distanceX: Float,
                distanceY: Float
            ): Boolean {
                return true
            }

            override fun onFling(
                e1: MotionEvent,
                e2: MotionEvent,
                velocityX: Float,
                velocityY: Float
            ): Boolean {
                var result = false
                try {
                    val diffY = e2.y - e1.y
                    val diffX = e2.x - e1.x
                    if (Math.abs(diffX) > Math.abs(diffY)) {
                        if (Math.abs(diffX) > swipeThreshold && Math.abs(velocityX) > swipeVelocityThreshold) {
                            if (diffX > 0) {
                                onSwipeRight()
                            } else {
                                onSwipeLeft()
                            }
                        }
                    } else {
                        if (Math.abs(diffY) > swipeThreshold && Math.abs(velocityY) > swipeVelocityThreshold) {
                            if (diffY > 0) {
                                onSwipeDown()
                            } else {
                                onSwipeUp()
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return result
            }
        }
    }
}
