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
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.lorbelia.riva.R
import com.lorbelia.riva.HOME.Model.TimeLineModel
import com.lorbelia.riva.Login.Model.AddCartResponseModel
import com.lorbelia.riva.MyCart.CartActivity
import com.lorbelia.riva.ProductDetail.ProductDetailData
import com.lorbelia.riva.TImelineStory.StoriesProgressView
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.Helper
import com.lorbelia.riva.Util.SharedPreferencesManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar

import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.BranchEvent
import io.branch.referral.util.ContentMetadata
import org.json.JSONException
import kotlin.math.abs

class DummyFragment : Fragment(), StoriesProgressView.StoriesListener {

    private var mActivity: Activity? = null
    private var position: Int = 0
    private var arrList: ArrayList<ProductDetailData>? = null
    private var relMain: RelativeLayout? = null
    private var reverse: View? = null
    private var skip: View? = null
    var storiesProgressView: StoriesProgressView? = null
    private var model: ProductDetailData? = null
    private var btmSheetConfig: BottomSheetDialog? = null
    private var globalClass: Global? = null
    private var helper: Helper? = null
    private var intRmngQty: Int = 1
    private var strProductId_Reusable = ""
    private var strConfigProdId = ""
    private var strProductId = ""
    private var strProductName = ""
    private var strUserId = ""
    private var strParentId = ""
    private var arrListWishList: ArrayList<String>? = null

    /**
     * Copies the id back from strProductId_Reusable first, so strProductId is reset even when the
     * request failed.
     */
    private fun handleReponse(cartModel: AddCartResponseModel) {
        strProductId = strProductId_Reusable
        // The progress view and the bottom sheet are closed before the status check, so both the
        // success and the failure path leave the screen unblocked.
        dismissProgress()
        btmSheetConfig!!.dismiss()
        try {
            // Only the exact string "200" counts as success; any other status shows the server
            // message in a Snackbar.
            if (cartModel.status.equals("200")) {
                // For a configurable product the chosen child id replaces entity_id, so the local
                // cart row stores the picked variant, not the parent.
                if (model!!.product_type.equals("configurable", true))
                    model!!.entity_id = strConfigProdId
                // intRmngQty starts at 1 and is stored on the model before it goes into the local
                // cart.
                model!!.remaining_quantity = intRmngQty
                globalClass!!.insertUpdateCart(helper!!, model!!, "0", "0")
                // The cart row is already written at this point, so a throw from here on leaves
                // the item in the cart with no event and no dialog.
                val buo = BranchUniversalObject()
                        .setContentMetadata(
                                ContentMetadata()
                                        .setProductName(strProductName)
                                        .setSku(model!!.sku)
                                        .setPrice(
                                                model!!.final_price_with_tax,
                                                AppController.getInstance().currencyType
                                        )
                                        .setQuantity(1.0)
                        )
                buo.title = strProductName
                // Keyed by the parent id, e.g. strParentId "123" gives "item/123", so every
                // variant logs under one item; the quantity is always 1.0.
                buo.canonicalIdentifier = "item/$strParentId"
                BranchEvent(BRANCH_STANDARD_EVENT.ADD_TO_CART)
                        .addContentItems(buo)
                        .logEvent(mActivity)
                continueShopping()
            } else {
                Snackbar.make(relMain!!, cartModel.message, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()

        }
    }

    fun handleError(error: Throwable) {
        dismissProgress()
        Global.showErrorSnackbar(relMain!!)

    }

    private fun continueShopping() {
        val mAlertDialogView = LayoutInflater.from(mActivity).inflate(R.layout.custom_alert, null)
        //AlertDialogBuilder
        val mBuilder = AlertDialog.Builder(mActivity!!)
                .setView(mAlertDialogView)
        //show dialog
        val mAlertDialog = mBuilder.show()
        // Always false: the dialog cannot be cancelled, so the user has to press one of its
        // buttons.
        mAlertDialog.setCancelable(0 > 1)
        mAlertDialog.findViewById<TextView>(R.id.txtAlertMsg)!!.text = resources.getString(R.string.the_item_is_now_in_your_bag)
        // The ids and labels are crossed: btnViewCart shows "continue shopping" and only closes
        // the dialog, while btnContinue shows "view cart" and opens CartActivity.
        mAlertDialog.findViewById<Button>(R.id.btnViewCart)!!.text = resources.getString(R.string.continue_shopping)
        mAlertDialog.findViewById<Button>(R.id.btnContinue)!!.text = resources.getString(R.string.view_cart)

        mAlertDialog.findViewById<TextView>(R.id.txtAlertMsg)!!.typeface = AppController.getInstance().normalFont
        mAlertDialog.findViewById<TextView>(R.id.txtAlert)!!.typeface = AppController.getInstance().boldFont
        mAlertDialog.findViewById<Button>(R.id.btnViewCart)!!.typeface = AppController.getInstance().boldFont
        mAlertDialog.findViewById<Button>(R.id.btnContinue)!!.typeface = AppController.getInstance().boldFont
        mAlertDialog.findViewById<Button>(R.id.btnViewCart)!!.setOnClickListener {
            mAlertDialog.dismiss()
        }
        mAlertDialog.findViewById<Button>(R.id.btnContinue)!!.setOnClickListener {
            startActivity(Intent(mActivity, CartActivity::class.java))
            mAlertDialog.dismiss()
        }
    }

    /**
     * Tapping this area skips to the next story; OnSwipeTouchListenerReverse below is the same
     * except that a tap goes back one story.
     */
    open inner class OnSwipeTouchListenerSkip(c: Activity) : GestureDetector.SimpleOnGestureListener(), View.OnTouchListener {
        val gestureDetector: GestureDetector
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    pressTime = System.currentTimeMillis()
                    // Holding a finger down pauses the story timer, and lifting it resumes the
                    // timer.
                    storiesProgressView!!.pause()
                }
                MotionEvent.ACTION_UP -> {
                    pressTime = System.currentTimeMillis()
                    storiesProgressView!!.pause()
                    val now = System.currentTimeMillis()
                    storiesProgressView!!.resume()
                    limit < now - pressTime
                }
            }
            // Every event is passed to the detector, so taps and flings still fire after the pause
            // and resume above.
            return gestureDetector.onTouchEvent(event)
        }

        private val SWIPE_THRESHOLD = 100

        private val SWIPE_VELOCITY_THRESHOLD = 100
        fun onSwipeRight() {}
        fun onSwipeLeft() {}
        open fun onSwipeUp() {}
        fun onSwipeDown() {}
        open inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
            /**
             * Must return true: GestureDetector returns this for ACTION_DOWN, and with false the
             * view gets no later events, so taps and flings never arrive.
             */
            override fun onDown(e: MotionEvent): Boolean {
                return true
            }


            override fun onSingleTapUp(e: MotionEvent): Boolean {
                storiesProgressView!!.skip()
                return false
            }

            override fun onLongPress(e: MotionEvent) {}

            override fun onScroll(e: MotionEvent, e1: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                return true
            }

            /**
             * The larger axis decides the direction, and both distance and speed must exceed 100;
             * e.g. diffX 150, diffY 40, velocityX 300 counts as a right swipe, while diffX 90
             * counts as nothing.
             */
            override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                try {
                    val diffY = e2.y - e1.y
                    val diffX = e2.x - e1.x
                    if (abs(diffX) > abs(diffY)) {
                        if (abs(diffX) > SWIPE_THRESHOLD && abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                            if (diffX > 0) {
                                this@OnSwipeTouchListenerSkip.onSwipeRight()
                            } else {
                                this@OnSwipeTouchListenerSkip.onSwipeLeft()
                            }
                        }
                    } else {
                        if (abs(diffY) > SWIPE_THRESHOLD && abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                            if (diffY > 0) {
                                this@OnSwipeTouchListenerSkip.onSwipeDown()
                            } else {
                                this@OnSwipeTouchListenerSkip.onSwipeUp()
                            }
                        }
                    }
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
                return false
            }

            override fun onShowPress(e: MotionEvent) {

            }
        }

        init {
            gestureDetector = GestureDetector(c, GestureListener())
        }
    }

    open inner class OnSwipeTouchListenerReverse(c: Activity) : GestureDetector.SimpleOnGestureListener(), View.OnTouchListener {
        val gestureDetector: GestureDetector
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    pressTime = System.currentTimeMillis()
                    storiesProgressView!!.pause()
                }
                MotionEvent.ACTION_UP -> {
                    pressTime = System.currentTimeMillis()
                    storiesProgressView!!.pause()
                    val now = System.currentTimeMillis()
                    storiesProgressView!!.resume()
                    limit < now - pressTime
                }
            }
            return gestureDetector.onTouchEvent(event)
        }

        private val SWIPE_THRESHOLD = 100

        private val SWIPE_VELOCITY_THRESHOLD = 100
        fun onSwipeRight() {}
        fun onSwipeLeft() {}
        open fun onSwipeUp() {}
        fun onSwipeDown() {}
        open inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
            override fun onDown(e: MotionEvent): Boolean {
                return true
            }

            override fun onSingleTapUp(e: MotionEvent): Boolean {
                storiesProgressView!!.reverse()
                return false
            }

            override fun onLongPress(e: MotionEvent) {}

            override fun onScroll(e: MotionEvent, e1: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                return true
            }

            override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                try {
                    val diffY = e2.y - e1.y
                    val diffX = e2.x - e1.x
                    if (abs(diffX) > abs(diffY)) {
                        if (abs(diffX) > SWIPE_THRESHOLD && abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                            if (diffX > 0) {
                                this@OnSwipeTouchListenerReverse.onSwipeRight()
                            } else {
                                this@OnSwipeTouchListenerReverse.onSwipeLeft()
                            }
                        }
                    } else {
                        if (abs(diffY) > SWIPE_THRESHOLD && abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                            if (diffY > 0) {
                                this@OnSwipeTouchListenerReverse.onSwipeDown()
                            } else {
                                this@OnSwipeTouchListenerReverse.onSwipeUp()
                            }
                        }
                    }
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
                return false
            }

            override fun onShowPress(e: MotionEvent) {

            }
        }

        init {
            gestureDetector = GestureDetector(c, GestureListener())
        }
    }

    override fun onResume() {
        super.onResume()
        // Read again on every resume, so a login or logout done on another screen is picked up.
        strUserId = SharedPreferencesManager.getString(mActivity!!, "user_id", "")
        getWishlistIds()
    }

    fun getWishlistIds() {
        val helper = Helper(mActivity)
        // The list is rebuilt from scratch each time; if reading fails part way it keeps only the
        // ids read so far.
        arrListWishList = ArrayList()
        var cursor: Cursor? = null
        try {
            cursor = helper.wishlistProductsIds
            cursor!!.moveToFirst()
            if (cursor.moveToFirst())

                do {
                    // Column 0 of each row holds the product id.
                    arrListWishList!!.add(cursor.getString(0))
                } while (cursor.moveToNext())
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // The cursor and the local Helper are both closed on every path, including after an
            // exception.
            cursor?.close()
            helper.close()
        }
    }

    companion object {
        fun newInstance(position: Int, arrList: ArrayList<TimeLineModel>, post: Int, isFirst: Boolean, img: String): DummyFragment {
            val bundle = Bundle()
            // The position argument is stored under "post", and post under "frag_post"; readers
            // must use these keys.
            bundle.putInt("post", position)
            bundle.putSerializable("arrList", arrList)
            bundle.putSerializable("frag_post", post)
            bundle.putBoolean("first", isFirst)
            bundle.putString("image", img)
            val fragment = DummyFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
