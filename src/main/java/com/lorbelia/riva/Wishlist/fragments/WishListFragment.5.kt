package com.lorbelia.riva.Wishlist.fragments

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.lorbelia.riva.ProductDetail.ProductDetailData
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.ViewPagerIndicator.InstaDotView
import com.lorbelia.riva.Wishlist.Model.OnWishlistClickListener
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.ImageViewTarget
import com.bumptech.glide.request.target.Target
import com.github.demono.AutoScrollViewPager
import java.util.ArrayList

/**
 * Builds and tracks color and size option selectors for a product, and switches the image pager to
 * the selected color's gallery.
 */
class WishListFragment : Fragment(), OnWishlistClickListener {
    private var adapter: WishListAdapter? = null
    private var arrListValues: java.util.ArrayList<String>? = null
    private lateinit var mActivity: Activity
    var pager: AutoScrollViewPager? = null
    private var progressBar: ProgressBar? = null
    private var progressBarStatic: ProgressBar? = null
    private var arrLstArrTextConfig: java.util.ArrayList<java.util.ArrayList<TextView>>? = null
    private var arrLstArrTypeConfig: java.util.ArrayList<java.util.ArrayList<String>>? = null
    private var arrLstArrLayoutConfig: java.util.ArrayList<java.util.ArrayList<LinearLayout>>? = null
    private var arrLstArrConfigBool: java.util.ArrayList<java.util.ArrayList<Boolean>>? = null
    private var strConfigImage = ""
    private var strConfigType: String? = ""
    /**
     * -1 means no color is selected yet.
     */
    private var colorPosition = -1
    /**
     * -1 means no size is selected. Choosing a new color sets it back to -1.
     */
    private var sizePosition = -1
    /**
     * True while no option group has more than one value.
     */
    private var boolSingleItem = true
    private var txtOverlay: TextView? = null
    private var txtAddToCart: TextView? = null
    /**
     * Rebuilds the option picker inside linCustomOpt and applies any preselection. mActivity must
     * be set before this call, since it is lateinit. txtOverlay and txtAddToCart must be non-null
     * wherever they are force-unwrapped.
     */
    fun setConfig(arrListConfig: ArrayList<ProductDetailData.ConfigurableOption>, poductModel: ProductDetailData, strFrom: String, linCustomOpt: LinearLayout, pager: AutoScrollViewPager, viewPagerIndicator: InstaDotView) {
        // The static progress bar is hidden before any option views are built.
        progressBarStatic?.visibility = View.GONE
        if (arrListConfig.size > 0) {
            txtOverlay?.visibility = View.VISIBLE
            txtAddToCart?.visibility = View.GONE
            // Earlier option views and the per-group lists are dropped, so a repeat call starts
            // from scratch.
            linCustomOpt.removeAllViews()
            arrLstArrTextConfig = java.util.ArrayList()
            arrLstArrTypeConfig = java.util.ArrayList()
            arrLstArrConfigBool = java.util.ArrayList()
            arrLstArrLayoutConfig = java.util.ArrayList()
            // Reset before each build so a previous product's result does not carry over.
            boolSingleItem = true
            // Stays true only while no option group offers more than one value
            for (len in arrListConfig.indices) {
                if (boolSingleItem && (arrListConfig[len].attributes?.size ?: 0) > 1) {
                    boolSingleItem = false
                    break
                }
            }
            var i = 0
            while (i < arrListConfig.size) {
                // Inflated without a parent, so layout params on the XML root are not applied.
                val viewConfig = LayoutInflater.from(mActivity).inflate(R.layout.item_custom_options, null)
                val txtConfigName = viewConfig.findViewById<View>(R.id.txtCustom) as TextView
                val linearLayoutConfig = viewConfig.findViewById<View>(R.id.linItems) as LinearLayout
                txtConfigName.text = arrListConfig[i].type?.trim()
                txtConfigName.setTypeface(AppController.getInstance().getSemiBold())
                // This id is read back in the click handler as the group index.
                linearLayoutConfig.id = i
                linearLayoutConfig.removeAllViews()
                val arrTextConfig = java.util.ArrayList<TextView>()
                val arrTypeConfig = java.util.ArrayList<String>()
                val arrLayoutConfig = java.util.ArrayList<LinearLayout>()
                val arrBoolConfig = java.util.ArrayList<Boolean>()
                var j = 0
                while (j < (arrListConfig[i].attributes?.size ?: 0)) {


                    val txtConfigTitle = TextView(mActivity)
                    var layoutParams =  LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT)
                    val layoutItem =  LinearLayout(mActivity)
                    layoutItem.layoutParams = layoutParams
                    layoutItem.removeAllViews()
                    // Any attribute_code other than "color" is styled as "Size".
                    val strType = if (arrListConfig[i].attribute_code.equals("color", ignoreCase = true)) "Color" else "Size"
                    if (arrListConfig[i].attribute_code.equals("color", ignoreCase = true)) {
                        layoutParams = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT)
                        // The color swatch is a fixed 30dp square. The surrounding item gets a
                        // 10dp margin on the leading side.
                        val param =  LinearLayout.LayoutParams(resources.getDimension(R.dimen.thirty_dp).toInt(), resources.getDimension(R.dimen.thirty_dp).toInt())
                        // In Arabic the margin moves to the right so spacing follows right-to-left
                        // layout.
                        if (AppController.getInstance().isLangArebic) layoutParams!!.setMargins(0, 0, resources.getDimension(R.dimen.ten_dp).toInt(), 0) else layoutParams!!.setMargins(resources.getDimension(R.dimen.ten_dp).toInt(), 0, 0, 0)
                        val imgItem =  ImageView(mActivity)
                        imgItem.layoutParams = layoutParams
                        layoutItem.setPadding(resources.getDimension(R.dimen.item_image_margin).toInt(), resources.getDimension(R.dimen.item_image_margin).toInt(), resources.getDimension(R.dimen.item_image_margin).toInt(), resources.getDimension(R.dimen.item_image_margin).toInt())
                        layoutItem.layoutParams = layoutParams
                        txtConfigTitle.layoutParams = param
                        txtConfigTitle.id = j
                        // No load is started once the Activity is finishing, since Glide rejects
                        // loads tied to a destroyed Activity.
                        if (!mActivity.isFinishing) Glide.with(mActivity)
                                .asBitmap()
                                .load(arrListConfig[i].attributes?.get(j)?.image_url)
                                .override(resources.getDimension(R.dimen.twenty_five_dp).toInt(), resources.getDimension(R.dimen.twenty_five_dp).toInt())
                                .listener(object : RequestListener<Bitmap> {
                                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                                        return false
                                    }

                                    override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                        // Assumes Glide delivers a non-null bitmap on success; a
                                        // null would throw here.
                                        val bm = getRoundedCornerBitmap(resource!!, 600)
                                        target as ImageViewTarget<*>
                                        // The rounded swatch is shown as the option's background
                                        txtConfigTitle.background = BitmapDrawable(resources, bm)
                                        // Returning false lets Glide still deliver the bitmap to
                                        // imgItem after the background is set.
                                        return false
                                    }
                                })
                                .into(imgItem)
                    } else {
                        if (j == 0) {
                            // The 7dp leading margin is mirrored to the right side in Arabic.
                            if (AppController.getInstance().isLangArebic) layoutParams!!.setMargins(0, 0, resources.getDimension(R.dimen.seven_dp).toInt(), 0) else layoutParams!!.setMargins(resources.getDimension(R.dimen.seven_dp).toInt(), 0, 0, 0)
                        } else {
                            if (AppController.getInstance().isLangArebic) layoutParams!!.setMargins(0, 0, resources.getDimension(R.dimen.seven_dp).toInt(), 0) else layoutParams!!.setMargins(resources.getDimension(R.dimen.seven_dp).toInt(), 0, 0, 0)
                        }
                        txtConfigTitle.id = j
                        txtConfigTitle.text = arrListConfig[i].attributes?.get(j)?.value
                        txtConfigTitle.layoutParams = layoutParams
                        layoutItem.layoutParams = layoutParams
                        txtConfigTitle.gravity = Gravity.CENTER
                        txtConfigTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.eleven_textsize))
                        txtConfigTitle.maxLines = 1
                        txtConfigTitle.setPadding(resources.getDimension(R.dimen.five_dp).toInt(), resources.getDimension(R.dimen.five_dp).toInt(), resources.getDimension(R.dimen.five_dp).toInt(), resources.getDimension(R.dimen.five_dp).toInt())
                        txtConfigTitle.typeface = AppController.getInstance().getBoldFont()
                    }
                    layoutItem.addView(txtConfigTitle)
                    // For a configurable product where no group has more than one value,
                    // arrListValues is pre-filled with each matching group's first value. Each
                    // option is marked true in arrBoolConfig.
                    if (boolSingleItem && poductModel.product_type.equals("configurable", ignoreCase = true)) {
                        for (j1 in arrListConfig.indices) {
                            if (arrListConfig[j1].type.equals(arrListConfig[0].type)) {
                                if (arrListValues != null) arrListValues!![j1] = arrListConfig[j1].attributes?.get(0)?.value ?: ""
                            }
                        }
                        arrBoolConfig.add(true)
                        if (!poductModel.product_type.equals("configurable", ignoreCase = true)) {
                            setSelectedState(txtConfigTitle, strType, layoutItem)
                            txtAddToCart!!.visibility = View.VISIBLE
                            txtOverlay!!.visibility = View.GONE
                        } else setUnSelectedState(txtConfigTitle, strType, layoutItem)
                    } else {
                        // Only the first option group starts enabled
                        if (i == 0) {
                            setUnSelectedState(txtConfigTitle, strType, layoutItem)
                        } else {
                            setDisableState(txtConfigTitle, strType, layoutItem)
                        }
                        // Otherwise options start unselected and marked false. The overlay
                        // replaces add-to-cart until a choice is made.
                        arrBoolConfig.add(false)
                        txtAddToCart!!.visibility = View.GONE
                        txtOverlay!!.visibility = View.VISIBLE
                    }
                    arrTextConfig.add(txtConfigTitle)
                    arrTypeConfig.add(strType)
                    arrLayoutConfig.add(layoutItem)
                    txtConfigTitle.setOnClickListener {

                        // Taps are ignored while the progress bar is visible, so a second
                        // selection can't start while one is still being handled.
                        if (progressBar != null && progressBar!!.visibility == View.VISIBLE) return@setOnClickListener
                        // The group index comes from the container id (set to i when built) and
                        // the option index from the view id (set to j). Changing either id breaks
                        // this lookup.
                        val post = linearLayoutConfig.id
                        val postChild = it.id
                        if (arrListConfig[post].attribute_code.equals("color", ignoreCase = true)) {
                            // Tapping the color that is already selected does nothing. A new color
                            // resets sizePosition to -1, so any earlier size choice no longer
                            // counts.
                            if (postChild != colorPosition) {
                                colorPosition = postChild
                                sizePosition = -1
                                setSelectedColor(post, postChild)
                                if (arrListConfig[post].attribute_code.equals("color", ignoreCase = true)) {
                                    if (arrListConfig[post].attributes?.get(postChild)?.images != null) {
                                        if ((arrListConfig[post].attributes?.get(postChild)?.images?.size ?: 0) > 0) {
                                            // The pager is rebuilt with the chosen color's
                                            // gallery. Old page listeners are cleared first so
                                            // each tap does not add another indicator listener.
                                            pager.removeAllViews()
                                            pager.clearOnPageChangeListeners()
                                            pager.adapter = ImagePagerAdapter(arrListConfig[post].attributes?.get(postChild)?.images!!)
                                            pager.adapter!!.notifyDataSetChanged()
                                            // Stores the first image of the chosen color as that
                                            // selection's image.
                                            strConfigImage = arrListConfig[post].attributes?.get(postChild)?.images?.get(0) ?: ""
                                            pager.currentItem = 0
                                            viewPagerIndicator.resetPageNo()
                                            // The indicator shows at most 7 dots, however many
                                            // images the color has.
                                            viewPagerIndicator.visibleDotCounts = 7
                                            viewPagerIndicator.noOfPages = arrListConfig[post].attributes?.get(postChild)?.images?.size ?: 0
                                            viewPagerIndicator.onPageChange(pager.currentItem)
                                            pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                                                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                                                override fun onPageSelected(position: Int) {
                                                    viewPagerIndicator.onPageChange(pager.currentItem)
                                                }

                                                override fun onPageScrollStateChanged(state: Int) {}
                                            })
                                        }
                                    }
                                }
                                // Every group with the same type as the tapped one records the
                                // tapped option's value at its own index. arrListValues must
                                // therefore hold at least arrListConfig.size entries, or the
                                // indexed set throws.
                                for (index in arrListConfig.indices) {
                                    if (arrListConfig[index].type == arrListConfig[post].type) {
                                        arrListValues!![index] = arrListConfig[index].attributes?.get(postChild)?.value ?: ""
                                        // A null or "Yes" is_last clears strConfigType. Otherwise
                                        // this type is cut from the list: "Color, Size" minus
                                        // "Color," gives " Size", and on the last group the spaces
                                        // are removed, giving "Size".
                                        if (arrListConfig[index].is_last == null || arrListConfig[index].is_last == "Yes") strConfigType = ""
                                        else {
                                            // The type is used as a regex pattern, so characters
                                            // such as '.' or '(' in it act as regex syntax, not as
                                            // plain text.
                                            if (strConfigType!!.contains(",")) strConfigType = strConfigType?.replace((arrListConfig[index].type + ",").toRegex(), "") else strConfigType = strConfigType?.replace(arrListConfig[index].type!!.toRegex(), "")
                                            if (index == arrListConfig.size - 1) strConfigType = strConfigType!!.replace(" ".toRegex(), "")
                                        }
                                    }
                                }
                                // Resetting the other groups' views must come before
                                // setAttributeOptions, which then sets which options stay
                                // available after this choice.
                                resetChildViewsToUnsel(post, arrListConfig)
                                setAttributeOptions(post, arrListConfig, false)
                            }
                        } else if (arrListConfig[post].attribute_code.equals("size", ignoreCase = true)) {
                            // Re-tapping the selected size does nothing. Unlike a color change, a
                            // new size does not touch colorPosition.
                            if (postChild != sizePosition) {
                                sizePosition = postChild
                                setSelectedColor(post, postChild)
                                for (index in arrListConfig.indices) {
                                    if (arrListConfig[index].type == arrListConfig[post].type) {
                                        if (arrListValues != null) arrListValues!![index] = arrListConfig[index].attributes?.get(postChild)?.value ?: ""
                                        if (arrListConfig[index].is_last == null || arrListConfig[index].is_last == "Yes") strConfigType = ""
                                        else {
                                            if (strConfigType!!.contains(",")) strConfigType = strConfigType?.replace((arrListConfig[index].type + ",").toRegex(), "") else strConfigType = strConfigType?.replace(arrListConfig[index].type!!.toRegex(), "")
                                            if (index == arrListConfig.size - 1) strConfigType = strConfigType?.replace(" ".toRegex(), "")
                                        }
                                    }
                                }
                                resetChildViewsToUnsel(post, arrListConfig)
                                setAttributeOptions(post, arrListConfig, false)
                            }
                        }
                    }
                    linearLayoutConfig.addView(layoutItem)
                    j++
                }
                // These four lists run in parallel, indexed [group][option]. They must gain
                // entries together or index lookups between them go out of step.
                arrLstArrTextConfig!!.add(arrTextConfig)
                arrLstArrTypeConfig!!.add(arrTypeConfig)
                arrLstArrLayoutConfig!!.add(arrLayoutConfig)
                arrLstArrConfigBool!!.add(arrBoolConfig)
                linCustomOpt.addView(viewConfig)
                i++
            }
        } else {
            // With no configurable options the product can go straight to cart, so add-to-cart
            // shows and the overlay hides.
            txtOverlay!!.visibility = View.GONE
            txtAddToCart!!.visibility = View.VISIBLE
        }
        // When opened from "Config", a color group with one value is chosen at once. A color group
        // with several values picks the option flagged should_select.
        if (arrListConfig.size > 0 && strFrom == "Config") {
            for (i in arrListConfig.indices) {
                // Auto-selects index 0 and clears sizePosition, the same as a user tap on the only
                // color.
                if (arrListConfig[i].attribute_code.equals("color", ignoreCase = true) && arrListConfig[i].attributes?.size == 1) {
                    colorPosition = 0
                    sizePosition = -1
                    setSelectedColor(i, 0)
                    if (arrListConfig[0].type.equals("color", ignoreCase = true)) {
                        if (arrListConfig[0].attributes?.get(i)?.images != null) {
                            if ((arrListConfig[0].attributes?.get(i)?.images?.size ?: 0) > 0) {
                                pager.removeAllViews()
                                pager.clearOnPageChangeListeners()
                                pager.adapter = ImagePagerAdapter(arrListConfig[0].attributes?.get(i)?.images!!)
                                pager.adapter!!.notifyDataSetChanged()
                                pager.currentItem = 0
                                viewPagerIndicator.resetPageNo()
                                viewPagerIndicator.noOfPages = arrListConfig[0].attributes?.get(i)?.images?.size ?: 0
                                viewPagerIndicator.visibleDotCounts = 7
                                viewPagerIndicator.onPageChange(pager.currentItem)
                                pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                                    override fun onPageSelected(position: Int) {
                                        viewPagerIndicator.onPageChange(pager.currentItem)
                                    }

                                    override fun onPageScrollStateChanged(state: Int) {}
                                })
                            }
                        }
                    }
                    for (j in arrListConfig.indices) {
                        if (arrListConfig[j].type.equals(arrListConfig[i].type)) {
                            // Groups matching this type take their first value, matching the
                            // auto-selected index 0.
                            if (arrListValues != null) arrListValues!![j] = arrListConfig[j].attributes?.get(0)?.value ?: ""
                            if (arrListConfig[j].is_last == null || arrListConfig[j].is_last == "Yes") strConfigType = ""
                            else {
                                if (strConfigType?.contains(",") == true) strConfigType = strConfigType?.replace((arrListConfig[j].type + ",").toRegex(), "") else strConfigType = strConfigType?.replace(arrListConfig[j].type!!.toRegex(), "")
                                if (j == arrListConfig.size - 1) strConfigType = strConfigType?.replace(" ".toRegex(), "")
                            }
                        }
                    }
                    resetChildViewsToUnsel(i, arrListConfig)
                    setAttributeOptions(i, arrListConfig, false)
                } else if (arrListConfig[i].attribute_code.equals("color", ignoreCase = true) && (arrListConfig[i].attributes?.size ?: 0) > 1) {
                    // An exception here only ends preselection for this group. It is printed, and
                    // the outer loop goes on to the next group.
                    try {
                        for (index in 0 until (arrListConfig[i].attributes?.size ?: 0)) {
                            // Only the option flagged should_select is preselected. If several are
                            // flagged, each one in turn replaces the last, and the last one found
                            // wins.
                            if (arrListConfig[i].attribute_code.equals("color", ignoreCase = true) && arrListConfig[i].attributes?.get(index)?.should_select == true) {
                                if (index != colorPosition) {
                                    colorPosition = index
                                    sizePosition = -1
                                    // This branch takes the selection, images and type match from
                                    // group 0, not from group i.
                                    setSelectedColor(0, index)
                                    if (arrListConfig[0].attributes?.get(index)?.images != null) {
                                        if ((arrListConfig[0].attributes?.get(index)?.images?.size ?: 0) > 0) {
                                            pager.removeAllViews()
                                            pager.clearOnPageChangeListeners()
                                            pager.adapter = ImagePagerAdapter(arrListConfig[0].attributes?.get(index)?.images!!)
                                            pager.adapter!!.notifyDataSetChanged()
                                            strConfigImage = arrListConfig[0].attributes?.get(index)?.images?.get(0) ?: ""
                                            pager.currentItem = 0
                                            viewPagerIndicator.resetPageNo()
                                            viewPagerIndicator.noOfPages = arrListConfig[0].attributes?.get(index)?.images?.size ?: 0
                                            viewPagerIndicator.visibleDotCounts = 7
                                            viewPagerIndicator.onPageChange(pager.currentItem)
                                            pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                                                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                                                override fun onPageSelected(position: Int) {
                                                    viewPagerIndicator.onPageChange(pager.currentItem)
                                                }

                                                override fun onPageScrollStateChanged(state: Int) {}
                                            })
                                        }
                                    }
                                    for (j in arrListConfig.indices) {
                                        if (arrListConfig[j].type.equals(arrListConfig[0].type)) {
                                            if (arrListValues != null) arrListValues!![j] = arrListConfig[j].attributes?.get(index)?.value ?: ""
                                            // A null is_last clears strConfigType here too, the
                                            // same result as "Yes".
                                            if (arrListConfig[j].is_last != null) {
                                                if (arrListConfig[j].is_last == "Yes") strConfigType = "" else {
                                                    if (strConfigType?.contains(",") == true) strConfigType = strConfigType?.replace((arrListConfig[j].type + ",").toRegex(), "") else strConfigType = strConfigType?.replace(arrListConfig[j].type!!.toRegex(), "")
                                                    if (j == arrListConfig.size - 1) strConfigType = strConfigType?.replace(" ".toRegex(), "")
                                                }
                                            } else strConfigType = ""
                                        }
                                    }
                                    resetChildViewsToUnsel(0, arrListConfig)
                                    setAttributeOptions(0, arrListConfig, false)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String): WishListFragment {
            val fragment = WishListFragment()
            val args = Bundle()
            args.putString("param1", param1)
            args.putString("param2", param2)
            fragment.arguments = args
            return fragment
        }
    }

}
