/*
 * Handles a tap on one value of a configurable product option, such as a color or size swatch. The
 * parent row's view id is the group index into arrListConfig, and the tapped view's id is the
 * value index within that group. The handler stores the choice in StoryFragment fields, and for a
 * color with images it swaps the image pager's adapter. It then rewrites `arrListValues` and the
 * pending `strConfigType` list, and finally asks the fragment to redraw the option views. Groups
 * whose `attribute_code` is neither color nor size are ignored.
 */
package com.lorbelia.riva.HOME

import android.view.View
import android.widget.LinearLayout
import com.lorbelia.riva.ProductDetail.ProductDetailData
import com.lorbelia.riva.ViewPagerIndicator.InstaDotView
import com.github.demono.AutoScrollViewPager

class ConfigOptionClickListener(
    private val linItem: LinearLayout,
    private val arrListConfig: ArrayList<ProductDetailData.ConfigurableOption>,
    private val fragment: StoryFragment,
    private val pager: AutoScrollViewPager,
    private val viewPagerIndicator: InstaDotView
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Precondition: the row's id must be a valid index into arrListConfig, and the tapped
        // view's id must be a valid index into that group's `attributes`.
        val groupPosition = linItem.getId()
        val childPosition = view.getId()
        if (arrListConfig[groupPosition].attribute_code.equals("color", ignoreCase = true)) {
            // Tapping the color that is already selected does nothing.
            if (childPosition != fragment.color_position) {
                fragment.color_position = childPosition
                // -1 clears the size choice, so the next size tap always counts as a change,
                // because a view index of 0 or more never equals -1.
                fragment.size_position = -1
                fragment.setSelectedColor(groupPosition, childPosition)
                if (arrListConfig[groupPosition].attribute_code.equals("color", ignoreCase = true)) {
                    if (arrListConfig[groupPosition].attributes?.get(childPosition)?.images != null) {
                        // If the chosen color has an empty image list, the pager keeps the images
                        // it was showing.
                        if (arrListConfig[groupPosition].attributes?.get(childPosition)?.images?.size ?: 0 > 0) {
                            // Old pages and all page listeners are removed before the new adapter
                            // is set, and one ConfigImagePageChangeListener is attached again at
                            // the end.
                            pager.removeAllViews()
                            pager.clearOnPageChangeListeners()
                            // The cast needs the color's images to be an ArrayList<String> at
                            // runtime.
                            pager.setAdapter(fragment.ImagePagerAdapter(
                                arrListConfig[groupPosition].attributes?.get(childPosition)?.images as ArrayList<String>))
                            pager.getAdapter()!!.notifyDataSetChanged()
                            // The first image of the new color is stored as `strConfigImage`, or
                            // "" when none can be read.
                            fragment.strConfigImage = arrListConfig[groupPosition].attributes?.get(childPosition)?.images?.get(0) ?: ""
                            pager.setCurrentItem(0)
                            // The indicator is reset and sized to the new image count before it is
                            // synced to item 0. For example, 4 images give setNoOfPages(4) and
                            // then onPageChange(0).
                            viewPagerIndicator.resetPageNo()
                            viewPagerIndicator.setVisibleDotCounts(7)
                            viewPagerIndicator.setNoOfPages(arrListConfig[groupPosition].attributes?.get(childPosition)?.images?.size ?: 0)
                            viewPagerIndicator.onPageChange(pager.getCurrentItem())
                            pager.addOnPageChangeListener(ConfigImagePageChangeListener(pager, viewPagerIndicator))
                        }
                    }
                }
                if (arrListConfig.size > 0) {
                    // Every group with the same `type` as the tapped group takes its value at the
                    // same child index, so the groups must line up index for index.
                    for (i in 0 until arrListConfig.size) {
                        if (arrListConfig[i].type.equals(arrListConfig[groupPosition].type, ignoreCase = false)) {
                            fragment.arrListValues!![i] = arrListConfig[i].attributes?.get(childPosition)?.value ?: ""
                            if (arrListConfig[i].is_last != null && !arrListConfig[i].is_last.equals("Yes", ignoreCase = false)) {
                                // `type` is removed from the comma-separated pending list and is
                                // used as a regex pattern. For example, "color,size" contains a
                                // comma, so "color," is removed and "size" is left; on the next
                                // group, "size" with no comma becomes "".
                                if (fragment.strConfigType!!.contains(",")) {
                                    fragment.strConfigType = fragment.strConfigType!!.replace(Regex("${arrListConfig[i].type}" + ","), "")
                                } else {
                                    fragment.strConfigType = fragment.strConfigType!!.replace(arrListConfig[i].type?.toRegex() as Regex, "")
                                }
                                // On the last group, any remaining spaces are stripped.
                                if (i == arrListConfig.size - 1) {
                                    fragment.strConfigType = fragment.strConfigType!!.replace(Regex(" "), "")
                                }
                            } else {
                                // When `is_last` is null or exactly "Yes", the whole pending list
                                // is cleared.
                                fragment.strConfigType = ""
                            }
                        }
                    }
                }
                // These redraw calls run only after `arrListValues` and `strConfigType` have been
                // updated.
                fragment.resetChildViewsToUnsel(groupPosition, arrListConfig)
                fragment.setAttributeOptions(groupPosition, arrListConfig, false)
            }
        } else {
            if (arrListConfig[groupPosition].attribute_code.equals("size", ignoreCase = true)) {
                if (childPosition != fragment.size_position) {
                    // A size change leaves the color and the image pager untouched; the value and
                    // type bookkeeping below is the same as in the color branch.
                    fragment.size_position = childPosition
                    fragment.setSelectedColor(groupPosition, childPosition)

                    if (arrListConfig.size > 0) {
                        for (i in 0 until arrListConfig.size) {
                            if (arrListConfig[i].type.equals(arrListConfig[groupPosition].type, ignoreCase = false)) {
                                fragment.arrListValues!![i] = arrListConfig[i].attributes?.get(childPosition)?.value ?: ""
                                if (arrListConfig[i].is_last != null && !arrListConfig[i].is_last.equals("Yes", ignoreCase = false)) {
                                    if (fragment.strConfigType!!.contains(",")) {
                                        fragment.strConfigType = fragment.strConfigType!!.replace(Regex("${arrListConfig[i].type},"), "")
                                    } else {
                                        fragment.strConfigType = fragment.strConfigType!!.replace(arrListConfig[i].type?.toRegex() as Regex, "")
                                    }
                                    if (i == arrListConfig.size - 1) {
                                        fragment.strConfigType = fragment.strConfigType!!.replace(Regex(" "), "")
                                    }
                                } else {
                                    fragment.strConfigType = ""
                                }
                            }
                        }
                    }
                    fragment.resetChildViewsToUnsel(groupPosition, arrListConfig)
                    fragment.setAttributeOptions(groupPosition, arrListConfig, false)
                }
            }
        }
    }
}
