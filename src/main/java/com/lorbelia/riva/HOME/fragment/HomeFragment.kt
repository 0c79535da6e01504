/*
 * HomeFragment hosts a child container, R.id.fragment_home, that first holds a HomeDataFragment
 * and then stacks detail fragments on top of it. onCreate reads "type" and "id" from its
 * arguments, and onViewCreated uses them to decide what arguments the first child gets, so
 * onCreate must run first. While resumed, it listens on the default EventBus for CollectionData,
 * SubCollectionData and EditorialModel events. For each event it adds a ProductListFragment,
 * SubCollectionFragment or EditorialFragment to the child back stack and asks HomeActivity to
 * update its header. popBack and popBackCompletely unwind that stack again.
 */
package com.lorbelia.riva.HOME.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.lorbelia.riva.Category.fragment.EditorialFragment
import com.lorbelia.riva.Category.fragment.SubCollectionFragment
import com.lorbelia.riva.HOME.Model.CollectionData
import com.lorbelia.riva.HOME.Model.EditorialModel
import com.lorbelia.riva.HOME.Model.SubCollectionData
import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.ProductListing.fragements.ProductListFragment
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController

import java.io.Serializable

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

// the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [HomeFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class HomeFragment : Fragment() {
    // TODO: Rename and change types of parameters
    private var param1: String? = null
    private var param2: String? = null
    private var homeDataFragment: HomeDataFragment = HomeDataFragment()
    private var productListFragment: ProductListFragment = ProductListFragment()
    private var editorialFragmentHome: EditorialFragment = EditorialFragment()
    private var subCollectionFragment: SubCollectionFragment = SubCollectionFragment()
    /**
     * Set in onCreate and read in onViewCreated to decide whether the home child receives a "CL"
     * type and collection id.
     */
    private var isTypeClPresent:Boolean = false
    private var collectionId:String?=""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any non-empty "type" value counts, not only "CL". Missing arguments or a missing key
        // give false.
        isTypeClPresent= !arguments?.getString("type").isNullOrEmpty()
        if(isTypeClPresent){
            collectionId=arguments?.getString("id")
            isTypeClPresent=true
        }else{
            isTypeClPresent=false
        }

        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home2, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A fresh instance is made on every view creation so the arguments below land on it. It is
        // only attached if the container has no child yet.
        homeDataFragment = HomeDataFragment()
        // If "id" was absent, toString turns the null into the text "null".
        AppController.getInstance().printResponse(collectionId.toString())
        if (isTypeClPresent){
            val bundle = Bundle()
            bundle.putString("type","CL")
            bundle.putString("id",collectionId)
            homeDataFragment.arguments=bundle
        }
        // After view recreation the child manager may already hold a restored child, and this
        // check stops a second home child being stacked over it.
        if (childFragmentManager.findFragmentById(R.id.fragment_home) == null) {
            childFragmentManager
                .beginTransaction()
                .add(R.id.fragment_home, homeDataFragment)
                .show(homeDataFragment)
                .commitAllowingStateLoss()
        }
    }

    override fun onResume() {
        super.onResume()
        // Registration is tied to onResume and onPause, so events posted while this fragment is
        // paused are not delivered to it.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    /**
     * MAIN thread mode keeps these fragment transactions on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun displayProductListInHome(collectionData: CollectionData) {
        try {
            val bundle = Bundle()
            // A null height throws here before any transaction starts, and the empty catch leaves
            // the screen unchanged.
            bundle.putInt("banner_height",collectionData.height!!)
            bundle.putSerializable("model",collectionData.collectionItemModel as Serializable?)
            productListFragment = ProductListFragment()
            productListFragment.arguments = bundle
            // The new child is added rather than replaced, so the previous child stays underneath.
            // The back-stack entry is named after the tag of the current top child.
            childFragmentManager
                .beginTransaction()
                .add(R.id.fragment_home, productListFragment)
                .addToBackStack(getFragment().tag)
                .show(productListFragment)
                .commitAllowingStateLoss()
            (getActivity() as HomeActivity?)!!.displayProductListHeaderForHomeFragment(collectionData.collectionItemModel?.title.toString())
        } catch (e: Exception) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun displaySubCollectionListInHome(collectionData: SubCollectionData) {
        try {
            val bundle = Bundle()
            // If collectionItemModel is null, both "id" and "name" are stored as null.
            bundle.putString("id", collectionData.collectionItemModel?.id)
            bundle.putString("name",collectionData.collectionItemModel?.title)
            bundle.putBoolean("from_home",true)
            subCollectionFragment = SubCollectionFragment()
            subCollectionFragment.arguments = bundle
            childFragmentManager
                .beginTransaction()
                .add(R.id.fragment_home, subCollectionFragment)
                .addToBackStack(getFragment().tag)
                .show(subCollectionFragment)
                .commitAllowingStateLoss()
            (getActivity() as HomeActivity?)!!.displaySubcollectionHeaderForHomeFragment(
                collectionData.collectionItemModel?.title.toString()
            )
        } catch (e: Exception) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun displayEditorialsInHome(editorial: EditorialModel) {
        try {
            val bundle = Bundle()
            bundle.putString("id", editorial.id)
            bundle.putString("name",editorial.name)
            editorialFragmentHome=EditorialFragment()
            editorialFragmentHome.arguments = bundle
            childFragmentManager
                .beginTransaction()
                .add(R.id.fragment_home, editorialFragmentHome)
                .addToBackStack(getFragment().tag)
                .show(editorialFragmentHome)
                .commitAllowingStateLoss()
            (getActivity() as HomeActivity?)!!.displayEditorialHeaderForHomeFragment(editorial.name.toString())
        } catch (e: Exception) {
        }
    }

    /**
     * Returns the last entry in the child fragment list. With the home child plus one product
     * list, that entry is the product list. An empty list throws, which the callers' catch blocks
     * absorb.
     */
    fun getFragment(): Fragment {
        return getChildFragmentManager().getFragments()
            .get(getChildFragmentManager().getFragments().size - 1)
    }

    /**
     * Pops at most one entry and returns true. It returns false when the stack is empty, so the
     * caller can handle back navigation itself.
     */
    fun popBack(): Boolean {
        var isPopedBack = true
        if (getChildFragmentManager().getBackStackEntryCount() >= 1) {
            getChildFragmentManager().popBackStackImmediate()
        } else {
            isPopedBack = false
        }
        return isPopedBack
    }

    fun popBackCompletely() {
        // The count is taken before popping. For example, the home child plus two stacked
        // fragments gives 3 iterations. Two of them pop an entry and the third finds no entry
        // left.
        val size = getChildFragmentManager().getFragments().size
        if (size > 0) {
            var i = 0
            do {
                i++
                if (getChildFragmentManager().getBackStackEntryCount() >= 1) {
                    getChildFragmentManager().popBackStackImmediate()
                }
            } while (i < size)
        }
        (getActivity() as HomeActivity?)!!.displayHeaderForHomeFragment("")
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment HomeFragment.
         */
        // TODO: Rename and change types and number of parameters
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            HomeFragment().apply {
                // Only param1 and param2 are stored, so an instance built here has no "type" and
                // its home child gets no arguments.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
