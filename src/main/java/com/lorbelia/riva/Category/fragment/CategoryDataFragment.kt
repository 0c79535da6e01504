/*
 * Shows a static skeleton grid, fetches the parent-category list with RxJava, and on a 200
 * response with data builds a pager of category pages linked to a tab layout. The selected tab is
 * saved in AppController.instance.currentTab and posted on the default EventBus as an Integer.
 * While resumed, the fragment subscribes to those Integer events and moves its own pager. The
 * request lives in a CompositeDisposable created per view and disposed with it. removeSkeleton is
 * public and fades the placeholders out once per view.
 */
package com.lorbelia.riva.Category.fragment

import android.animation.Animator
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorbelia.riva.Category.adapter.ViewPagerAdapterCategory
import com.lorbelia.riva.HOME.Model.ParentCategoryData
import com.lorbelia.riva.HOME.Model.ParentCategoryResponseModel
import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.CustomViewPager
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.RequestInterfaceForCollections
import com.lorbelia.riva.Util.ScalableTabLayout
import com.lorbelia.riva.ViewPagerIndicator.AnimatorListener
import com.faltenreich.skeletonlayout.SkeletonLayout
import com.faltenreich.skeletonlayout.applySkeleton
import com.google.android.material.tabs.TabLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Bundle keys that newInstance uses to write the arguments and onCreate uses to read them back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [CategoryDataFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class CategoryDataFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Recreated in each onViewCreated and disposed in onDestroyView, so a late response never
     * reaches requireView() on a destroyed view.
     */
    private var mCompositeDisposable: CompositeDisposable? = null
    private var globalClass: Global? = null
    /**
     * Makes removeSkeleton run its animations once. It is reset in onViewCreated because each new
     * view shows the skeleton again.
     */
    private var isSkeletonRemoved = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the fragment was created without newInstance, arguments is null and both params stay
        // null.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(
            R.layout.fragment_category_data,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new instance is needed because a disposed CompositeDisposable immediately disposes
        // anything added to it later.
        mCompositeDisposable = CompositeDisposable()
        isSkeletonRemoved = false
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        globalClass = Global(activity as HomeActivity)

        // Three columns, so the 12 placeholder cells below fill four rows.
        val gridLayoutManager = GridLayoutManager(activity as HomeActivity, 3)
        requireView().findViewById<RecyclerView>(R.id.rcyDummy)?.layoutManager = gridLayoutManager

        // applySkeleton returns a Skeleton that shows 12 cells of lv_skeleton_categories over this
        // RecyclerView.
        val skeletonScreen = requireView().findViewById<RecyclerView>(R.id.rcyDummy)?.applySkeleton(
            R.layout.lv_skeleton_categories,
            12
        )
        // The !! throws NullPointerException if the fragment has no activity at this point.
        skeletonScreen?.maskColor = activity?.resources?.getColor(R.color.shimmer_color)!!
        skeletonScreen?.maskCornerRadius = 0f
        // Shimmer is turned off on both skeletons, so the placeholders stay as plain static masks.
        skeletonScreen?.showShimmer = false
        requireView().findViewById<SkeletonLayout>(R.id.skeletonCategories)?.showShimmer = false
        skeletonScreen?.showSkeleton()
        requireView().findViewById<SkeletonLayout>(R.id.skeletonCategories)?.showSkeleton()

        // The request starts only after the placeholders are showing, so they cover the whole
        // load.
        loadParentCategory()
    }

    private fun loadParentCategory() {
        // The URL is SECONDARY_DOMAIN followed by "parent-category-list?lang=" and the current
        // language, e.g. lang "en" gives a path ending "parent-category-list?lang=en". If
        // globalClass is null, the prefix becomes the text "null".
        val request = RequestInterfaceForCollections.create()
        mCompositeDisposable?.add(
            request.getParentCollection(
                Global.MOB_TOKEN,
                globalClass?.SECONDARY_DOMAIN.toString() + "${"parent-category-list?lang=" + AppController.instance.lang}"
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { model -> handleResponse(model) },
                    { error -> handleError(error) })
        )
    }

    /**
     * Only status 200 with a non-empty list builds the pager. Any other status or an empty list
     * leaves the skeleton showing, with no error shown.
     */
    private fun handleResponse(parentCat: ParentCategoryResponseModel) {
        if (parentCat.status != null && parentCat.status == 200) {
            if (parentCat.data != null && !parentCat.data.isEmpty()) {
                setData(parentCat.data)
            }
        }
    }

    private fun setData(data: List<ParentCategoryData>?) {
        if (data != null && activity!=null) {
            val viewPagerAdapter = ViewPagerAdapterCategory(activity as HomeActivity,
                childFragmentManager, data
            )
            requireView().findViewById<CustomViewPager>(R.id.viewPagerCategory)
                .adapter = viewPagerAdapter
            requireView().findViewById<CustomViewPager>(R.id.viewPagerCategory)
                .setSaveFromParentEnabled(false)
            // With the limit set to the page count, e.g. 5 pages on each side for 5 categories, no
            // created category page is ever torn down.
            requireView().findViewById<CustomViewPager>(R.id.viewPagerCategory)
                .offscreenPageLimit = data.size
            // Creates one tab per adapter page, using the adapter's page titles.
            requireView().findViewById<ScalableTabLayout>(R.id.tabLayoutCategory)
                .setupWithViewPager(requireView().findViewById<CustomViewPager>(R.id.viewPagerCategory))
            if (activity != null) {
                Global.setTabFont(
                    requireView().findViewById<TabLayout>(R.id.tabLayoutCategory),
                    activity as Context
                )
            }
            requireView().findViewById<CustomViewPager>(R.id.viewPagerCategory)
                .setPagingEnabled(true)
            // Reopens the last selected category; ViewPager clamps an out-of-range index to the
            // last page.
            requireView().findViewById<CustomViewPager>(R.id.viewPagerCategory)
                .setCurrentItem(AppController.instance.currentTab)
            // The listener is added after setCurrentItem, so that restore posts no event.
            requireView().findViewById<ScalableTabLayout>(R.id.tabLayoutCategory)
                .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                    override fun onTabSelected(tab: TabLayout.Tab?) {
                        // Stores the position and posts it as an Integer, which changeTab also
                        // receives while this fragment is resumed.
                        AppController.instance.currentTab = tab?.position!!
                        EventBus.getDefault()
                            .post(tab.position)
                    }

                    override fun onTabUnselected(tab: TabLayout.Tab?) {}
                    override fun onTabReselected(tab: TabLayout.Tab?) {}
                })
        }
    }

    /**
     * Every error only shows a snackbar, and only while a view exists; the skeleton stays in
     * place.
     */
    private fun handleError(error: Throwable) {
        view?.let { Global.showErrorSnackbar(it) }
    }

    override fun onResume() {
        super.onResume()
        // Registration must stay paired with the unregister in onPause, because EventBus throws if
        // the same subscriber registers twice.
        EventBus.getDefault().register(this)
    }

    // Boxed type so EventBus matches the posted Integer events
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeTab(position: Integer) {
       view?.findViewById<CustomViewPager>(R.id.viewPagerCategory)?.setCurrentItem(position.toInt())
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Over 1000 ms it fades the tab layout up to full alpha and lnrSkeleton down to zero, then
     * sets skeletonCategories and lnrSkeleton to GONE and makes the tabs visible.
     */
    fun removeSkeleton() {
        if (!isSkeletonRemoved) {
            isSkeletonRemoved = true
            view?.findViewById<ScalableTabLayout>(R.id.tabLayoutCategory)?.animate()
                ?.alpha(1f)
                ?.setDuration(1000)
                ?.setListener(object : AnimatorListener() {
                    // view is read with a safe call because the view may be destroyed before the
                    // animation ends.
                    override fun onAnimationEnd(animation: Animator) {
                        view?.findViewById<SkeletonLayout>(R.id.skeletonCategories)?.visibility =
                            View.GONE
                        view?.findViewById<ScalableTabLayout>(R.id.tabLayoutCategory)?.visibility =
                            View.VISIBLE
                    }
                })
            view?.findViewById<LinearLayout>(R.id.lnrSkeleton)?.animate()
                ?.alpha(0f)
                ?.setDuration(1000)
                ?.setListener(object : AnimatorListener() {
                    override fun onAnimationEnd(animation: Animator) {
                        view?.findViewById<LinearLayout>(R.id.lnrSkeleton)?.visibility =
                            View.GONE
                    }
                })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing cancels an in-flight request, so handleResponse and handleError never run
        // after the view is gone.
        if (mCompositeDisposable != null) {
            mCompositeDisposable?.dispose()
        }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment CategoryDataFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            CategoryDataFragment().apply {
                // Fragment arguments are restored by the framework when it recreates the fragment,
                // so onCreate reads the same values again.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
