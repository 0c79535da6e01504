package com.lorbelia.riva.Wishlist.fragments

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorbelia.riva.MyCart.CartActivity
import com.lorbelia.riva.MyCart.fragment.CartFragment
import com.lorbelia.riva.MyCart.model.ReloadCart
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.Helper
import com.lorbelia.riva.Wishlist.Item
import com.lorbelia.riva.Wishlist.Model.ItemOffsetDecoration
import com.lorbelia.riva.Wishlist.Model.OnWishlistClickListener
import com.lorbelia.riva.Wishlist.WIshListtemData
import com.lorbelia.riva.loadingdialog.LoadingView
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.greenrobot.eventbus.EventBus

class WishListFragment : Fragment(), OnWishlistClickListener {

    private lateinit var mActivity: Activity
    private var loading: Dialog?= null
    private var isFromRefresh: Boolean? = false
    private var listPosition: Int = 0
    private var isAddToCart: Boolean = false

    private var helper: Helper?= null
    private var adapter: WishListAdapter?= null
    private var btmSheetConfig: BottomSheetDialog?= null
    private var loadingView: LoadingView?= null

    private var wishListItem: ArrayList<Item>? = null

    private var itemDecoration: ItemOffsetDecoration? = null

    /**
     * Applies a wishlist response: closes the bottom sheet and loader, mirrors the items into the
     * local "wishlist" table, updates the tab label and rebinds the list.
     */
    private fun handleResponse(homeList: WIshListtemData?) {
        btmSheetConfig?.dismiss()
        loadingView?.hide()
        if (homeList != null) {
            requireView().findViewById<LinearLayout>(R.id.lnrNoItems).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rcyWishList).visibility = View.VISIBLE

            // The cart reload event is posted only for the first response after an add-to-cart,
            // since the flag is cleared right after.
            if (isAddToCart){
                EventBus.getDefault().post(ReloadCart(0,false))
            }
            isAddToCart = false
            // Rebuild the local wishlist table from the response
            this.helper = Helper(mActivity)
            // The table is emptied before inserting so it holds exactly the items of this
            // response, with no leftovers from earlier loads.
            this.helper?.deleteAll("wishlist")
            val wishListItem = homeList.items
            if (wishListItem?.size == 0) {
                requireView().findViewById<LinearLayout>(R.id.lnrNoItems).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rcyWishList).visibility = View.GONE
                // The tab label belongs to whichever host holds this fragment: CartActivity
                // directly, otherwise the parent CartFragment.
                if(activity is CartActivity) {
                    (activity as CartActivity).setWishlistTabCout(resources.getString(R.string.wish_list_without_data))
                }
                else{
                    (parentFragment as CartFragment).setWishlistTabCout(resources.getString(R.string.wish_list_without_data))
                }
            }
            else {
                requireView().findViewById<LinearLayout>(R.id.lnrNoItems).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.rcyWishList).visibility = View.VISIBLE
                val size = wishListItem?.size as Int
                var x = 0
                if (size > 0)
                {
                    while (x < size) {
                        helper?.insertProductsToWishlist(wishListItem[x]?.item_id,wishListItem[x]?.entity_id)
                        x += 1
                    }
                }
                if(activity is CartActivity) {
                    // With 3 items the label is built from wish_list_cart with "3"; an empty list
                    // uses wish_list_without_data.
                    if (wishListItem.size > 0) {
                        (activity as CartActivity).setWishlistTabCout(
                            resources.getString(
                                R.string.wish_list_cart, wishListItem.size.toString()
                            )
                        )
                    } else {
                        (activity as CartActivity).setWishlistTabCout(resources.getString(R.string.wish_list_without_data))
                    }
                }
                else{
                    if (wishListItem.size > 0) {
                        (parentFragment as CartFragment).setWishlistTabCout(
                            resources.getString(
                                R.string.wish_list_cart,
                                wishListItem.size.toString()
                            )
                        )
                    } else {
                        (parentFragment as CartFragment).setWishlistTabCout(
                            resources.getString(
                                R.string.wish_list_without_data
                            )
                        )
                    }
                }
                // Sorting happens after the table inserts, so the table keeps response order while
                // the list shows items by descending item_id.
                if (wishListItem.size > 1) {
                    wishListItem.sortByDescending { it?.item_id }
                }

                this.wishListItem?.clear()
                this.wishListItem?.addAll(wishListItem)

                adapter = WishListAdapter(mActivity, this.wishListItem as ArrayList<Item?>, this)
                val linearLayoutManager = LinearLayoutManager(mActivity)
                val itemDecorationOffset: Int =
                    resources.getDimensionPixelSize(R.dimen.five_dp)
                // Refreshes keep the existing decoration; otherwise the old one is removed before
                // a new one is added so item offsets do not stack on each reload.
                if (!isFromRefresh!!) {
                    if (itemDecoration != null)
                        requireView().findViewById<RecyclerView>(R.id.rcyWishList).removeItemDecoration(itemDecoration!!)
                    itemDecoration = ItemOffsetDecoration(mActivity, itemDecorationOffset)
                    requireView().findViewById<RecyclerView>(R.id.rcyWishList).addItemDecoration(itemDecoration!!)
                }
                requireView().findViewById<RecyclerView>(R.id.rcyWishList).layoutManager = linearLayoutManager
                adapter?.notifyDataSetChanged()
                requireView().findViewById<RecyclerView>(R.id.rcyWishList).adapter = adapter

                // After a refresh the saved position steps back by one, but never below 0.
                if (isFromRefresh!! && listPosition != 0)
                    listPosition -= 1
            }
            dismissProgress()
        } else {
            dismissProgress()
            if(activity is CartActivity) {
                if (homeList?.items!!.size > 0)
                (activity as CartActivity).setWishlistTabCout(resources.getString(R.string.wish_list_cart,homeList.items.size.toString()))
                else
                    (activity as CartActivity).setWishlistTabCout(resources.getString(R.string.wish_list_without_data))
            }
            else{
                if (homeList?.items!!.size > 0)
                    (parentFragment as CartFragment).setWishlistTabCout(resources.getString(R.string.wish_list_cart,homeList.items.size.toString()))
                else
                    (parentFragment as CartFragment).setWishlistTabCout(resources.getString(R.string.wish_list_without_data))
            }
            requireView().findViewById<LinearLayout>(R.id.lnrNoItems).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rcyWishList).visibility = View.GONE
        }
        // Every response clears the refresh flag, so the next load re-adds the decoration unless a
        // refresh sets it again.
        isFromRefresh = false
    }

    /**
     * Any failure leaves the empty state visible; the snackbar appears only when the error carries
     * a non-empty message.
     */
    fun handleError(error: Throwable) {
        loadingView?.hide()
        dismissProgress()
        if (error.localizedMessage != null &&error.localizedMessage.isNotEmpty()) {
            Global.showErrorSnackbar(requireView().findViewById(R.id.relMain))
        }
        requireView().findViewById<LinearLayout>(R.id.lnrNoItems).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.rcyWishList).visibility = View.GONE

    }

    private fun showProgress() {
        loading = Dialog(this.mActivity, R.style.TranslucentDialog)
        loading?.setContentView(R.layout.custom_loading_view)
        loading?.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        loading?.show()
        // Touches outside the loading dialog do not close it; dismissProgress closes only the
        // dialog stored last in loading.
        loading?.setCanceledOnTouchOutside(false)
    }

    private fun dismissProgress() {
        loading?.dismiss()
    }

    /**
     * A wishlist item click hands the item to moveToCart.
     */
    override fun OnWishlistClicked(item: Item) {
        moveToCart(item)
    }
}
