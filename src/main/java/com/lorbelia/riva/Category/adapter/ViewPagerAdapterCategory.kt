/*
 * Each page is a new CategoryListFragment that receives the parent category id as a String and
 * puts it into its category-list request. The page title is name_en.
 */
package com.lorbelia.riva.Category.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.lorbelia.riva.Category.fragment.CategoryListFragment
import com.lorbelia.riva.HOME.Model.ParentCategoryData
import com.lorbelia.riva.HOME.activity.HomeActivity

/** One page of categories per parent category, titled with its name. */
class ViewPagerAdapterCategory(
    private val activity: HomeActivity,
    fm: FragmentManager,
    private val categories: List<ParentCategoryData>
) : FragmentPagerAdapter(fm) {
    override fun getCount() = categories.size
    /**
     * FragmentPagerAdapter calls this only when it holds no fragment yet for the position.
     */
    override fun getItem(position: Int): Fragment =
        CategoryListFragment.newInstance(categories[position].parent_category_id.toString())
    override fun getPageTitle(position: Int): CharSequence? = categories[position].name_en
}
