/*
 * Binds each group to a recycled row that holds a title, a ViewPager and a horizontal
 * RecyclerView, and shows only one of the two lists. A bind copies the tiles and may reverse them,
 * then scales the sizes. It then either hands the tiles to a pager adapter and returns, or builds
 * a TimeLineAdapter with one badge flag per tile. Story groups also store their badges in
 * appController and add a HomeDataAdapter to the shared timeAdapters list.
 */
package com.lorbelia.riva.HOME.Adapter

import android.app.Activity
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.lorbelia.riva.HOME.Model.CollectionGroupsItemModel
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.Global

/**
 * The rows of a home page. A story group (is_timeline 1) and a list group show their tiles in a
 * horizontal TimeLineAdapter; a banner group (layout_type "banner") pages them with
 * HomeImageAdapter. Tile sizes are the group's sizes scaled by ratio (screen width / 320). Stories
 * already seen, the pairs in groupIds and timelineIds, lose their "new" badge.
 */
class HomeParentAdapter(
    private val groups: ArrayList<CollectionGroupsItemModel>,
    private val activity: Activity,
    private val globalClass: Global,
    private val appController: AppController,
    private val ratio: Double,
    private val groupIds: ArrayList<Int>,
    private val timelineIds: ArrayList<Int>,
    private val timeAdapters: ArrayList<HomeDataAdapter>,
    private val countDownTimer: CountDownTimer?
) : RecyclerView.Adapter<HomeParentAdapter.GroupHolder>() {

    inner class GroupHolder(view: View) : RecyclerView.ViewHolder(view) {
        val txtGroupTitle: TextView = view.findViewById(R.id.txtGroupTitle)
        val pagerGroup: ViewPager = view.findViewById(R.id.pagerGroup)
        val rcyGroup: RecyclerView = view.findViewById(R.id.rcyGroup)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        GroupHolder(LayoutInflater.from(parent.context).inflate(R.layout.lv_home_group, parent, false))

    override fun getItemCount() = groups.size

    override fun onBindViewHolder(holder: GroupHolder, position: Int) {
        val group = groups[position]
        // The copy leaves the group's own list untouched; reversing that list in place would flip
        // it again on every rebind.
        val items = ArrayList(group.collection_list ?: ArrayList())
        if (group.should_reverse == 1) items.reverse()
        // The title falls back to the sale's title, then to an empty string.
        holder.txtGroupTitle.text = group.title ?: group.sale?.sale_title ?: ""
        holder.txtGroupTitle.typeface = appController.boldFont
        // Example: on a 360-px-wide screen ratio is 1.125, so a group with no sizes gets 180 x 135
        // px tiles.
        val height = ((group.image_height ?: 160) * ratio).toInt()
        val width = ((group.image_width ?: 120) * ratio).toInt()
        val bottom = ((group.bottom_margin ?: 0) * ratio).toInt()
        if (group.layout_type == "banner") {
            // Rows are recycled, so each branch sets both visibilities; otherwise a row could keep
            // showing the other kind of list.
            holder.rcyGroup.visibility = View.GONE
            holder.pagerGroup.visibility = View.VISIBLE
            holder.pagerGroup.layoutParams.height = height
            holder.pagerGroup.adapter = HomeImageAdapter(activity, height, 0, bottom, group.title ?: "",
                group.sub_title ?: "", items, true)
            return
        }
        holder.pagerGroup.visibility = View.GONE
        holder.rcyGroup.visibility = View.VISIBLE
        val isTimeline = if (group.is_timeline == 1) "1" else "0"
        val groupId = group.group_id ?: group.id ?: 0
        val badges = ArrayList<Int>()
        for (item in items) {
            // groupIds and timelineIds are parallel lists, and timelineIds must be at least as
            // long. Ids are compared as strings; a null item id becomes "null" and never matches.
            // Example: groupIds [7, 7] with timelineIds [3, 4], for group 7 with tiles "4" and
            // "9", gives badges [1, 0].
            val seen = (groupIds.indices).any { groupIds[it] == groupId && timelineIds[it].toString() == item.id.toString() }
            badges.add(if (seen) 1 else 0)
        }
        val adapter = TimeLineAdapter(items, activity, height, width, (5 * ratio).toInt(), 0, bottom,
            group.title ?: "", group.sub_title ?: "", isTimeline, groupId, badges,
            appController.normalFont, appController.semiBold, appController.boldFont, true)
        if (isTimeline == "1") {
            appController.arrListTmLineBadge = badges
            timeAdapters.add(HomeDataAdapter(adapter))
        }
        holder.rcyGroup.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        holder.rcyGroup.adapter = adapter
    }
}
