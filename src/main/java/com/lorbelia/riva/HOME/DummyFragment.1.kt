/*
 * Turns touches on the story screen into two outcomes: a press, which calls performClick, and an
 * upward fling, which calls onSwipeUp. Each listener owns a GestureDetector built in init, feeds
 * it every event in onTouch and answers ACTION_DOWN itself. performClick reaches into the
 * enclosing fragment: it hides the swipe hint views, resumes storiesProgressView and sets limit.
 * Those fragment properties must therefore be set before touches arrive, or the !! calls throw.
 * The skip and reverse listeners are identical and differ only in the view they are attached to.
 */
package com.lorbelia.riva.HOME

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lorbelia.riva.HOME.Model.TimeLineModel
import com.lorbelia.riva.HOME.Model.TimeLineProduct
import com.lorbelia.riva.ProductDetail.ProductDetailData
import com.lorbelia.riva.R
import com.lorbelia.riva.TImelineStory.StoriesProgressView
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.ConnectionDetector
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.Helper
import com.lorbelia.riva.ViewPagerIndicator.InstaDotView
import com.github.demono.AutoScrollViewPager
import com.google.android.material.bottomsheet.BottomSheetDialog
import io.reactivex.disposables.CompositeDisposable

/**
 * The listeners are inner classes so they can read and write this fragment's views and limit.
 */
class DummyFragment : Fragment, StoriesProgressView.StoriesListener {
    /**
     * The class is open, and so is onSwipeUp, so that a subclass at the attach site supplies the
     * swipe-up action.
     */
    open inner class OnSwipeTouchListenerSkip(ctx: Activity) : GestureDetector.SimpleOnGestureListener(), View.OnTouchListener {
        /**
         * This shadows the fragment's pressTime, so ACTION_DOWN stamps only this copy.
         */
        internal var pressTime: Long = 0

        /**
         * Set in init before any touch can arrive, which is what lets the !! in onTouch hold.
         */
        internal var gestureDetector: GestureDetector? = null
        internal var ctx: Activity? = null

        /**
         * The detector is built with this object, so its onDown and onFling are the callbacks that
         * run, not the ones this class inherits from SimpleOnGestureListener.
         */
        internal var listener: GestureDetector.OnGestureListener = object : GestureDetector.SimpleOnGestureListener() {
            private val SWIPE_THRESHOLD = 100
            private val SWIPE_VELOCITY_THRESHOLD = 100

            override fun onDown(e: MotionEvent): Boolean {
                return true
            }

            override fun onFling(
                    e1: MotionEvent?, e2: MotionEvent, velocityX: Float,
                    velocityY: Float
            ): Boolean {
                var result = false
                try {
                    // e1 can be null when the detector never saw the matching down event. The
                    // exception is caught and the fling is reported as unhandled.
                    val diffY = e2.y - e1!!.y
                    // Example: a down at y 800 and an up at y 600, with x moved by 30, give diffY
                    // -200. Vertical movement dominates and 200 exceeds 100, so with velocityY
                    // -1500 the swipe counts and onSwipeUp runs.
                    val diffX = e2.x - e1.x
                    // Vertical movement must dominate, and it must exceed both 100 px and 100 px/s
                    // before it counts as a swipe.
                    if (Math.abs(diffY) > Math.abs(diffX)) {
                        if (Math.abs(diffY) > SWIPE_THRESHOLD
                                && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD
                        ) {
                            // Screen y grows downward, so a negative diffY is an upward fling. A
                            // downward fling still returns true but triggers nothing.
                            if (diffY < 0) {
                                onSwipeUp()
                            }
                            result = true
                        }
                    }
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }

                return result
            }
        }

        init {
            gestureDetector = GestureDetector(listener)
            this.ctx = ctx
        }

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            // The detector gets every event, including the ACTION_DOWN the switch answers, and its
            // own return value is ignored.
            gestureDetector!!.onTouchEvent(event)
            when (event.action) {
                // Returning true on ACTION_DOWN keeps the move and up events coming to this view,
                // which the detector needs in order to see the fling.
                MotionEvent.ACTION_DOWN -> {
                    pressTime = System.currentTimeMillis()
                    performClick()
                    return true
                }

            }

            // Move and up events are reported as unhandled here, even though the detector has
            // already processed them.
            return false
        }

        /**
         * Compares the current time with this listener's last ACTION_DOWN stamp. Example: a stamp
         * at 10000 ms and a current time of 10200 ms give 200, which is above 150, so the hint is
         * hidden. It returns true whatever the outcome.
         */
        fun performClick(): Boolean {
            // A press longer than 150 ms hides the swipe hint and resumes the stories
            if (System.currentTimeMillis() - pressTime > 150) {

                // These are the fragment's properties; the !! throws if any of them is still null.
                swipeUp!!.setVisibility(View.GONE)
                lnrSwipe!!.setVisibility(View.GONE)
                storiesProgressView!!.resume()

                // This writes the fragment's limit, not a field of this listener.
                limit = 500

            }

            return true
        }

        /**
         * Empty by default, so without an override an upward fling is detected and reported as
         * handled but changes nothing.
         */
        open fun onSwipeUp() {}

    }

    /**
     * Same gesture handling as OnSwipeTouchListenerSkip, attached to the reverse view instead.
     */
    open inner class OnSwipeTouchListenerReverse(ctx: Activity) : GestureDetector.SimpleOnGestureListener(), View.OnTouchListener {
        /**
         * A stamp of its own, separate from the skip listener's, so presses on one view never
         * affect the other's timing.
         */
        internal var pressTime: Long = 0

        internal var gestureDetector: GestureDetector? = null
        internal var ctx: Activity? = null

        /**
         * The same thresholds as the skip listener: 100 px of travel and 100 px/s of vertical
         * speed.
         */
        internal var listener: GestureDetector.OnGestureListener = object : GestureDetector.SimpleOnGestureListener() {
            private val SWIPE_THRESHOLD = 100
            private val SWIPE_VELOCITY_THRESHOLD = 100

            override fun onDown(e: MotionEvent): Boolean {
                return true
            }

            override fun onFling(
                    e1: MotionEvent?, e2: MotionEvent, velocityX: Float,
                    velocityY: Float
            ): Boolean {
                var result = false
                try {
                    val diffY = e2.y - e1!!.y
                    val diffX = e2.x - e1.x
                    if (Math.abs(diffY) > Math.abs(diffX)) {
                        if (Math.abs(diffY) > SWIPE_THRESHOLD
                                && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD
                        ) {
                            if (diffY < 0) {
                                onSwipeUp()
                            }
                            result = true
                        }
                    }
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }

                return result
            }
        }

        init {
            gestureDetector = GestureDetector(listener)
            this.ctx = ctx
        }

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            gestureDetector!!.onTouchEvent(event)
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    pressTime = System.currentTimeMillis()
                    performClick()
                    return true
                }

            }

            return false
        }

        fun performClick(): Boolean {
            // A press longer than 150 ms hides the swipe hint and resumes the stories
            if (System.currentTimeMillis() - pressTime > 150) {

                swipeUp!!.setVisibility(View.GONE)
                lnrSwipe!!.setVisibility(View.GONE)
                storiesProgressView!!.resume()

                // Writes the same fragment limit that the skip listener writes, so a long press on
                // either view leaves it at 500.
                limit = 500

            }

            return true
        }

        /**
         * Override it at the attach site; the gesture code calls it only on an upward fling.
         */
        open fun onSwipeUp() {}

    }

}
