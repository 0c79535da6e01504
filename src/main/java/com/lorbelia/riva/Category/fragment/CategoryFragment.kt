/*
 * Keeps a child back stack inside fragment_home. CategoryDataFragment is added once at the bottom,
 * and each product list is pushed on top when an EventBus event arrives while the tab is shown.
 * popBack and popBackCompletely unwind that stack. Pushing a list and popBackCompletely both call
 * HomeActivity.displayCategoryHeader so the header matches the new top; popBack leaves the header
 * to its caller.
 */
package com.lorbelia.riva.Category.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.lorbelia.riva.Category.model.CategoryCollectionData
import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.ProductListing.fragements.ProductListFragment
import com.lorbelia.riva.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.Serializable

/**
 * The categories tab: CategoryDataFragment at the bottom of its own stack, and the product lists
 * that a category tap (CategoryCollectionData on EventBus) pushes on top of it.
 */
class CategoryFragment : Fragment() {

    /** The child on top of the stack, or null before the first is added. */
    val fragment: Fragment?
        get() = if (isAdded) childFragmentManager.fragments.lastOrNull() else null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_home2, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Adds the child only on first creation. After recreation the child fragment manager
        // restores the existing child, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction().add(R.id.fragment_home, CategoryDataFragment()).commitAllowingStateLoss()
        }
    }

    override fun onResume() {
        super.onResume()
        // Subscribed only while resumed, like ExtendedCategoryActivity, so a paused screen never
        // pushes a list.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun displayProductList(collectionData: CategoryCollectionData) {
        // A hidden tab ignores the event, so only the tab on show pushes a list.
        if (isHidden) return
        val productListFragment = ProductListFragment()
        productListFragment.arguments = Bundle().apply {
            putInt("banner_height", collectionData.height ?: 0)
            putSerializable("model", collectionData.collectionItemModel as Serializable?)
        }
        // add rather than replace leaves the child below in place, so popping shows it again as it
        // was. The back stack entry is named with the current top child's tag, which is null on
        // the first push because CategoryDataFragment was added without a tag.
        childFragmentManager.beginTransaction().add(R.id.fragment_home, productListFragment)
            .addToBackStack(fragment?.tag).commitAllowingStateLoss()
        // The list is on top once added: the header then shows its title, back arrow and filter.
        childFragmentManager.executePendingTransactions()
        (activity as HomeActivity?)?.displayCategoryHeader()
    }

    /** Pops the top child; false when only the category pages are left. */
    fun popBack(): Boolean {
        // Each pushed list is one back stack entry. CategoryDataFragment was added outside the
        // back stack, so it is never popped.
        if (childFragmentManager.backStackEntryCount < 1) return false
        // Runs immediately so the caller sees the new top child as soon as this returns.
        childFragmentManager.popBackStackImmediate()
        return true
    }

    fun popBackCompletely() {
        // Pops entries one by one until only CategoryDataFragment remains, then refreshes the
        // header once.
        while (childFragmentManager.backStackEntryCount > 0) childFragmentManager.popBackStackImmediate()
        (activity as HomeActivity?)?.displayCategoryHeader()
    }
}
