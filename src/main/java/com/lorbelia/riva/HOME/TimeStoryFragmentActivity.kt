/*
 * Shows a full-screen pager of story groups received in the intent extra "arrList", opening at the
 * index given by "post". Each page is a StoryFragment built from one group's
 * timeline_collection_list and image. Moving between pages goes through swipeNextPage and
 * swipePreviousPage. Each move records the newly shown group's id under storyGroupId through
 * Global.insertUpdateTimeline and sets that index's flag in AppController's arrListTmLineBadge.
 * Going back also updates AppController's back flag and story_position before the page changes.
 */
package com.lorbelia.riva.HOME

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.lorbelia.riva.HOME.Model.CollectionListItemModel
import com.lorbelia.riva.HOME.Model.TimeLineModel
import com.lorbelia.riva.R
import com.lorbelia.riva.TImelineStory.LockableViewPager
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.Helper

class TimeStoryFragmentActivity : FragmentActivity() {


    private var position: Int = 0
    /**
     * Read from "group_id" (default 0) and sent with every item id to insertUpdateTimeline.
     */
    private var storyGroupId: Int = 0
    var arrList: ArrayList<CollectionListItemModel> = ArrayList()

    var pager: LockableViewPager? = null
    var fragment: Fragment? = null
    /**
     * Passed to each fragment built in getItem; nothing in this class changes it from true.
     */
    private  var keepPlaying=true

    private lateinit var helper: Helper
    private lateinit var globalClass: Global


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_timeline)

        helper = Helper(this)
        globalClass = Global(this)

        pager = findViewById<View>(R.id.pager) as LockableViewPager
        // The page count and every index used below come from this list.
        arrList = intent.getSerializableExtra("arrList") as ArrayList<CollectionListItemModel>
        position = intent.getIntExtra("post", 0)
        storyGroupId = intent.getIntExtra("group_id", 0)

        val fragmentManager = supportFragmentManager

        val pagerAdapter = ScreenSlidePagerAdapter(fragmentManager)
        pager!!.adapter = pagerAdapter

        pager!!.setSwipeLocked(true)
        pager!!.setOffscreenPageLimit(0)
        // Opens at the requested group, for example "post" = 2 shows the third group first.
        pager!!.setCurrentItem(position)
        Global.timelineViewed()

    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * On the last page (size 3, current 2, so 2 + 1 == 3) this closes the screen instead of
     * advancing. Otherwise it moves one page forward, parses the new group's id as an Int, records
     * it and sets its badge flag to 1. An exception while setting the badge is only printed, so
     * paging still goes on.
     */
    fun swipeNextPage() {

        if (pager!!.currentItem + 1 == arrList.size) {
            onBackPressed()

        } else {
            pager!!.setCurrentItem(pager!!.currentItem + 1)
            if (pager!!.currentItem < arrList.size) {
                val id = arrList[pager!!.currentItem].id
                globalClass.insertUpdateTimeline(helper, storyGroupId, Integer.parseInt(id!!))
                try {
                    AppController.instance.arrListTmLineBadge[pager!!.currentItem] = 1
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    }

    /**
     * Returns true only when an earlier page exists. On page 0 nothing changes and it returns
     * false.
     */
    fun swipePreviousPage(): Boolean {
        var b = false
        if (pager!!.currentItem - 1 >= 0) {
            AppController.instance.set_back(true)
            // start the previous group from its last story
            AppController.instance.story_position =
                arrList[pager!!.currentItem - 1].timeline_collection_list?.size?.minus(1) ?: 0
            pager!!.setCurrentItem(pager!!.currentItem - 1)

            b = true

            if (pager!!.currentItem >= 0) {
                val id = arrList[pager!!.currentItem].id
                // The group now shown is recorded the same way as in swipeNextPage.
                globalClass.insertUpdateTimeline(helper, storyGroupId, Integer.parseInt(id!!))
                try {
                    AppController.instance.arrListTmLineBadge[pager!!.currentItem] = 1
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }

        return b
    }

    inner class ScreenSlidePagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        override fun getCount(): Int {
            return arrList.size
        }

        override fun getItem(i: Int): Fragment {
            // Keeps the most recently built page in the activity's fragment field. Each page gets
            // its index, its group's story list, keepPlaying and its group's image.
            fragment = StoryFragment.newInstance(0, arrList[0].timeline_collection_list as ArrayList<TimeLineModel>, i, false, arrList[i].image!!)
            if (i < arrList.size) {
                fragment = StoryFragment.newInstance(i, arrList[i].timeline_collection_list as ArrayList<TimeLineModel>, i,keepPlaying,arrList[i].image!!)

            }
            else {
                fragment = StoryFragment.newInstance(0, arrList[0].timeline_collection_list as ArrayList<TimeLineModel>, i, false,arrList[i].image!!)
            }

            return fragment as StoryFragment

        }
    }


}
