package com.lorbelia.riva.Wishlist.fragments

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.lorbelia.riva.ProductDetail.ProductDetailData
import com.lorbelia.riva.Wishlist.Item
import com.lorbelia.riva.Wishlist.Model.OnWishlistClickListener
import io.reactivex.disposables.CompositeDisposable
import java.util.ArrayList

class WishListFragment : Fragment(), OnWishlistClickListener {

    private var arrList: ArrayList<ProductDetailData>? = null
    private var wishListItem: ArrayList<Item>? = null

    private var arrListValues: ArrayList<String>? = null

    private var arrLstArrTextConfig: ArrayList<ArrayList<TextView>>? = null
    private var arrLstArrTypeConfig: ArrayList<ArrayList<String>>? = null
    private var arrLstArrLayoutConfig: ArrayList<ArrayList<LinearLayout>>? = null
    private var arrLstArrConfigBool: ArrayList<ArrayList<Boolean>>? = null
    private var arrListResetOption: ArrayList<ProductDetailData.ConfigurableOption>? = null
    private var strConfigType = ""
    private var sizePosition = -1

    private var mCompositeDisposable: CompositeDisposable? = null


    /**
     * This method updates all the configurable options for latest updated product
     *
     * @param arrLstCompareConfig - Contains all the configurable options for latest updated product
     */
    private fun updateConfigOpts(arrLstCompareConfig: ArrayList<ProductDetailData.ConfigurableOption>) {
        val arrLstGet = ArrayList<ProductDetailData.ConfigurableOption>()
        if (arrLstCompareConfig.size > 0) {
            for (i in 0 until arrLstCompareConfig.size) {
                // Only the first product's options are matched. A null arrList or null option list
                // gives zero iterations.
                for (j in 0 until (arrList?.get(0)?.configurable_option?.size ?: 0)) {
                    if (arrLstCompareConfig[i].attribute_id == arrList?.get(0)?.configurable_option?.get(j)?.attribute_id) {

                        val arrLstAttributes: ArrayList<ProductDetailData.ConfigurableOption.Attribute>? =
                            arrList?.get(0)?.configurable_option?.get(j)?.attributes

                        // The view rows are indexed by the option's position j in the product
                        // list, so the rows must stay aligned with configurable_option.
                        val arrLstTextConfig = arrLstArrTextConfig!![j]
                        val arrLstTypeConfig = arrLstArrTypeConfig!![j]
                        val arrLstLayoutConfig = arrLstArrLayoutConfig!![j]

                        // The whole row is disabled first, then only the attributes present in the
                        // incoming option are re-enabled below.
                        resetToDisableConfigViews(
                            arrLstTextConfig, arrLstTypeConfig, arrLstLayoutConfig)

                        if ((arrLstCompareConfig[i].attributes?.size ?: 0) > 0) {

                            for (k in 0 until (arrLstCompareConfig[i].attributes?.size ?: 0)) {
                                for (l in 0 until (arrLstAttributes?.size ?: 0)) {
                                    if (arrLstCompareConfig[i].attributes?.get(k)?.option_id == arrLstAttributes?.get(l)?.option_id) {

                                        if (arrLstCompareConfig[i].attributes?.size == 1) {
                                            arrLstGet.add(arrList!![0].configurable_option!![j])
                                        }

                                        // Column l must line up with attribute index l of the same
                                        // option.
                                        setUnSelectedState(
                                            arrLstArrTextConfig!![j][l],
                                            arrLstArrTypeConfig!![j][l],
                                            arrLstArrLayoutConfig!![j][l]
                                        )
                                        break
                                    }
                                }
                            }
                        }
                        // Only the first product option with a matching attribute_id is updated.
                        break
                    }
                }
            }
        }

        if (arrLstCompareConfig.size > 0) {

            for (i in 0 until arrLstCompareConfig.size) {

                if (arrLstCompareConfig[i].attributes?.size == 1) {

                    // This loop also visits i itself, since an option's type always equals its
                    // own.
                    for (j in 0 until arrLstCompareConfig.size) {
                        if (arrLstCompareConfig[j].type.equals(
                                arrLstCompareConfig[i].type)) {
                            // A "size" type (any case) writes slot 1 and every other type writes
                            // slot 0, so arrListValues needs at least two entries; when it is null
                            // the write is skipped.
                            if (arrLstCompareConfig[j].type.equals("size", ignoreCase = true)) {
                                arrListValues?.set(1,
                                    arrLstCompareConfig[j].attributes?.get(i)?.value
                                        ?: "")

                            } else {
                                arrListValues?.set(0,
                                    arrLstCompareConfig[j].attributes?.get(i)?.value
                                        ?: "")
                            }

                            // The "Yes" check is case-sensitive. A null is_last or "Yes" clears
                            // strConfigType instead of removing one type.
                            if (arrLstCompareConfig[j].is_last != null
                                && !arrLstCompareConfig[j].is_last.equals("Yes")) {
                                if (strConfigType.contains(",")) {
                                    // The type is compiled as a regex, so its characters act as
                                    // pattern syntax. For example, "color,size" with type "color"
                                    // becomes "size".
                                    strConfigType = strConfigType.replace(
                                        (arrLstCompareConfig[j].type + ",").toRegex(), "")
                                } else {
                                    strConfigType = strConfigType.replace(
                                        arrLstCompareConfig[j].type!!.toRegex(), "")
                                }

                                // Spaces are stripped only when the matching entry is the last
                                // incoming option.
                                if (j == arrLstCompareConfig.size - 1) {
                                    strConfigType = strConfigType.replace(" ".toRegex(), "")
                                }
                            } else {
                                strConfigType = ""
                            }

                            // This runs only with exactly two reset options; index 1 is compared
                            // against the first attribute value of every incoming option, ignoring
                            // case.
                            if (arrListResetOption?.size == 2) {
                                for (k in 0 until (arrListResetOption?.get(1)?.attributes?.size ?: 0)) {
                                    for (l in 0 until arrLstCompareConfig.size) {
                                        if (arrListResetOption?.get(1)?.attributes?.get(k)
                                                ?.value.equals(
                                                arrLstCompareConfig[l].attributes?.get(0)
                                                    ?.value,
                                                ignoreCase = true)) {
                                            // On a match, sizePosition keeps the attribute index k
                                            // from reset option 1 before the views are reselected.
                                            sizePosition = k
                                            resetChildViewsToUnsel(i, arrLstCompareConfig)
                                            setAttributeOptions(1,
                                                arrLstCompareConfig, true)
                                            setSelectedColor(1, k)

                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * This method resets the view with disable text configurable options
     *
     * @param arrLstTextConfig - Contains the textviews
     * @param arrLstTypeConfig - Contains the types of configurable option respectively
     * @param arrLstLayoutConfig - Contains the layout of option
     */
    private fun resetToDisableConfigViews(arrLstTextConfig: ArrayList<TextView>,
                                          arrLstTypeConfig: ArrayList<String>,
                                          arrLstLayoutConfig: ArrayList<LinearLayout>)
    {
        // The type and layout lists are read at the text list's indices, so they must be at least
        // as long.
        for (iA in 0 until arrLstTextConfig.size) {
            setDisableState(arrLstTextConfig[iA],
                arrLstTypeConfig[iA],
                arrLstLayoutConfig[iA])
        }
    }

    /**
     * This method resets the view with disable text configurable options
     *
     * @param i - index of config type in loop
     * @param arrLstCustomOptions - Contains the type of configurable option respectively
     */
    private fun resetChildViewsToDisable(i: Int,
                                         arrLstCustomOptions: ArrayList<ProductDetailData.ConfigurableOption>)
    {
        // Every row after i is disabled and its flags are cleared. For example, with 4 options and
        // i = 1, rows 2 and 3 are reset and rows 0 to 1 are left as they are.
        var count = i
        var nextCount = arrLstCustomOptions.size - 1 - count
        while (nextCount > 0) {
            count += 1
            nextCount--
            for (iA in 0 until arrLstArrTextConfig!![count].size) {
                setDisableState(arrLstArrTextConfig!![count][iA],
                    arrLstArrTypeConfig!![count][iA],
                    arrLstArrLayoutConfig!![count][iA])
                arrLstArrConfigBool!![count][iA] = false

            }
        }
    }


    /** Disposes pending subscriptions when the fragment is destroyed */
    override fun onDestroy() {
        super.onDestroy()
        if (mCompositeDisposable != null) {
            if (mCompositeDisposable != null) {
                // After dispose, the CompositeDisposable disposes anything added to it later
                // instead of keeping it.
                mCompositeDisposable!!.dispose()
            }
        }
    }

    /**
     * Wishlist adapter to set data to wishlist recycler view
     */
    inner class WishListAdapter(
        private val mContext: Context,
        private var wishListItem: ArrayList<Item>,
        private var inWishListClicked: OnWishlistClickListener
    ) : RecyclerView.Adapter<WishListAdapter.MyViewHolder>() {

        private var screenHeight = 0
        private var screenWidth = 0
        private var productheight = 0
        private var productWidth = 0

        /**
         * This class is used to map layout element with global element
         *
         * @param itemView - layout of view item
         */
        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        }
    }


    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment WishListFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            WishListFragment().apply {
                // Values go in the arguments Bundle rather than constructor fields, so the
                // framework restores them when it recreates the fragment.
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
    }

}
