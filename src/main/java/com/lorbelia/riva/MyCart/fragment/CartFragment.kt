/*
 * Hosts a two-page pager with the bag on page 0 and the wish list on page 1, and links a tab
 * layout to it. onViewCreated builds the adapter and wires the tabs. Each page change, and each
 * reshowing of the fragment, posts a ReloadCart or ReloadWishList event on the default EventBus
 * for whichever page is current. The visibility flags and selectedPosition record the current
 * page; the tab-title setters read selectedPosition. The public setters use tabLayoutCart with !!,
 * so they must only run while the view exists.
 */
package com.lorbelia.riva.MyCart.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.MyCart.adapter.ViewPagerCartAdapter
import com.lorbelia.riva.MyCart.model.ReloadCart
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Wishlist.Model.ReloadWishList

import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.fragment_cart.*

import org.greenrobot.eventbus.EventBus

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [CartFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class CartFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    private lateinit var globalClass: Global
    private var mCompositeDisposable: CompositeDisposable? = null
    /**
     * True while page 0 is shown; starts true because a ViewPager opens on page 0.
     */
    var isCartListVisible: Boolean = true
    /**
     * True while page 1 is shown; onPageSelected keeps it the opposite of isCartListVisible.
     */
    var isWishListVisible:Boolean = false
    private lateinit var adapter: ViewPagerCartAdapter
    /**
     * Last index passed to onPageSelected, 0 until the user changes page; the tab-title setters
     * use it to restore the tab font.
     */
    private var selectedPosition: Int = 0
    private val arrlist = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null arguments Bundle leaves param1 and param2 null; the keys match those written in
        // newInstance.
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
        return inflater.inflate(R.layout.fragment_cart, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mCompositeDisposable = CompositeDisposable()
        // The host activity must be a HomeActivity, or this cast throws ClassCastException.
        globalClass = Global(activity as HomeActivity)

        loadCartWishList()


    }

    private fun loadCartWishList() {
        // Index 0 holds the bag title and index 1 the wish list title, matching the positions
        // tested in onPageSelected and passed to getTabAt.
        arrlist.add(resources.getString(R.string.your_bag_without_data))
        arrlist.add(resources.getString(R.string.wish_list_without_data))
        adapter = ViewPagerCartAdapter(
                activity as HomeActivity,
                childFragmentManager,
                arrlist,
                viewPagerCart
        )
        viewPagerCart.setAdapter(adapter)
        tabLayoutCart.setupWithViewPager(viewPagerCart)
        // The font is first applied for tab 0 because the pager starts on page 0.
        Global.setTabFontCart(tabLayoutCart, activity as Context,0)
        viewPagerCart.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                    position: Int, positionOffset: Float,
                    positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                selectedPosition = position
                Global.setTabFontCart(tabLayoutCart, activity as Context, position)
                // Example: selecting page 1 sets isWishListVisible to true and isCartListVisible
                // to false; any index other than 0 or 1 would clear both.
                isWishListVisible = position == 1
                isCartListVisible = position == 0

                // Every page change posts a reload event with 0 and true for the page just shown.
                if (position == 0) {
                    EventBus.getDefault().post(ReloadCart(0, true))
                } else {
                    EventBus.getDefault().post(ReloadWishList(0, true))
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        // Indicator width is set to the thirty_dp dimension in pixels once the tabs exist.
        Global.setIndicatorWidth(tabLayoutCart,resources.getDimensionPixelSize(R.dimen.thirty_dp))
    }

    fun setBagCount(string: String?){
        var str=string

        // When isLangArebic() is true, the text is passed through Global.arabicToEnglish before it
        // becomes the title of tab 0.
        if (AppController.getInstance().isLangArebic())
            str=Global.arabicToEnglish(str)
        tabLayoutCart!!.getTabAt(0)?.setText(str)

        // The font is reapplied for the selected tab after the title change; any selectedPosition
        // other than 0 is treated as 1.
        if(selectedPosition == 0){
            Global.setTabFontCart(tabLayoutCart, activity as Context,0)
        }
        else{
            Global.setTabFontCart(tabLayoutCart, activity as Context,1)
        }
    }

    /**
     * Same flow as setBagCount, but it writes tab 1 and takes a non-null string.
     */
    fun setWishlistTabCout(string: String){
        var str=string

        if (AppController.getInstance().isLangArebic())
            str=Global.arabicToEnglish(str)
        tabLayoutCart!!.getTabAt(1)?.setText(str)

        if(selectedPosition == 0){
            Global.setTabFontCart(tabLayoutCart, activity as Context,0)
        }
        else{
            Global.setTabFontCart(tabLayoutCart, activity as Context,1)
        }

    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // When the fragment is shown again, a reload is posted only for the page flagged visible;
        // hiding it posts nothing.
        if(!hidden && isCartListVisible){
            EventBus.getDefault().post(ReloadCart(0, true))
        }
        if(!hidden && isWishListVisible){
            EventBus.getDefault().post(ReloadWishList(0, true))
        }
    }
    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment CartFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            CartFragment().apply {
                // Writes both parameters under the same keys that onCreate reads back.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
