/*
 * Checks the story viewer reached from Home's second row: an upward swipe opens the story's
 * product sheet, and from it one product goes to the wishlist and another to the bag. swipeUp
 * builds the gesture from raw MotionEvents. Lists shown inside dialogs are measured and laid out
 * by hand so that their view holders exist.
 */
package com.lorbelia.riva.HOME

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lorbelia.riva.AppRun
import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.R
import com.lorbelia.riva.returning
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class TimeStoryFragmentActivityTest {
    /** A quick upward swipe over the story. */
    private fun swipeUp(view: View) {
        // Every event shares this down time, so together they form one gesture.
        val t = SystemClock.uptimeMillis()
        // Four points at x 500 move up by 1100 in all, from 1500 to 400, 20 apart in time.
        for ((i, y) in listOf(1500f, 1200f, 800f, 400f).withIndex()) {
            // The first point presses, the last lifts and the two between move.
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; 3 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20L, action, 500f, y, 0))
        }
    }

    @Test
    fun aStorysProductsGoToTheWishlistAndTheBag() {
        AppRun.returning(signedIn = true)
        val home = AppRun.start(HomeActivity::class.java)
        val groups = AppRun.waitForList(home, R.id.rcyMainLayout)
        // Row 1 of the main list holds the story strip.
        val stories = groups.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<RecyclerView>(R.id.rcyGroup)
        // Laying it out at 1080 by 300 creates the holder that is clicked next.
        stories.measure(0, 0); stories.layout(0, 0, 1080, 300)
        stories.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.lnrMainTimeLine).performClick()
        val story = AppRun.follow(home, TimeStoryFragmentActivity::class.java)
        AppRun.advance(100)
        // The swipe is sent to the skip view, and it opens the products dialog.
        swipeUp(story.findViewById(R.id.skip))
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rcyProduct)
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.toggWishList).performClick()
        // The wishlist toggle on the first product adds product 101 for customer 1.
        AppRun.waitFor { AppRun.backend.wishlistOf("1").contains("101") }
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val product = ShadowDialog.getLatestDialog()
        AppRun.waitFor { true }
        product.findViewById<View>(R.id.txtCart).performClick()
        // Adding to the bag asks for a size; sheet entry 1 gives variant 1022.
        AppRun.addSizeFromSheet(1)
        AppRun.waitFor { AppRun.backend.bagOf("1").contains("1022") }
    }
}
