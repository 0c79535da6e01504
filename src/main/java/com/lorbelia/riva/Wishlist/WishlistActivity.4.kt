package com.lorbelia.riva.Wishlist

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.lorbelia.riva.ProductDetail.ProductDetailData
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.ViewPagerIndicator.InstaDotView
import com.lorbelia.riva.Wishlist.Model.OnWishlistClickListener
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.ImageViewTarget
import com.bumptech.glide.request.target.Target
import com.github.demono.AutoScrollViewPager

class WishlistActivity : BaseActivity(), OnWishlistClickListener {
    private var progressBarStatic: ProgressBar? = null
    private var progressBar: ProgressBar? = null
    private var adapter: WishListAdapter? = null

    /**
     * Parallel lists: the outer index is the group position in arrListConfig and the inner index
     * the attribute position. All four are filled together at the end of each group in setConfig.
     */
    private var arrLstArrConfigBool: ArrayList<ArrayList<Boolean>>? = null
    private var arrLstArrTextConfig: ArrayList<ArrayList<TextView>>? = null
    private var arrLstArrTypeConfig: ArrayList<ArrayList<String>>? = null
    private var arrLstArrLayoutConfig: ArrayList<ArrayList<LinearLayout>>? = null

    private var txtOverlay: TextView? = null
    private var txtAddToCart: TextView? = null

    internal var pager: AutoScrollViewPager? = null

    /**
     * True only while no group has more than one attribute. It is recomputed at the start of
     * setConfig.
     */
    private var boolSingleItem = true

    private var strConfigImage = ""

    /**
     * Indexed by group position and written with set or [], which never grows an ArrayList. It
     * must already hold one entry per group, or IndexOutOfBoundsException is thrown. The color
     * paths use !! on it, so it must also be non-null there.
     */
    private var arrListValues: ArrayList<String>? = null
    private var strConfigType: String? = ""
    /**
     * -1 means nothing is picked. Choosing a new color resets sizePosition to -1, so the next size
     * tap always counts as a change.
     */
    private var colorPosition = -1
    private var sizePosition = -1

    /**
     * Rebuilds every option row in linCustomOpt and wires taps to update the pager, arrListValues
     * and strConfigType. progressBarStatic, txtOverlay and txtAddToCart must be set before the
     * call. When strFrom is exactly "Config", it also preselects colors.
     */
    fun setConfig(arrListConfig: ArrayList<ProductDetailData.ConfigurableOption>, poductModel: ProductDetailData, strFrom: String, linCustomOpt: LinearLayout,
                  pager: AutoScrollViewPager, viewPagerIndicator: InstaDotView) {
        progressBarStatic!!.visibility = View.GONE

        // An empty list means there is nothing to choose, so the overlay is hidden and add-to-cart
        // is shown.
        if (arrListConfig.isNotEmpty()) {
            txtOverlay!!.visibility = View.VISIBLE
            txtAddToCart!!.visibility = View.GONE
            linCustomOpt.removeAllViews()
            arrLstArrTextConfig = ArrayList()
            arrLstArrTypeConfig = ArrayList()
            arrLstArrConfigBool = ArrayList()
            arrLstArrLayoutConfig = ArrayList()

            boolSingleItem = true
            for (index in arrListConfig.indices) {
                // Elvis binds tighter than >, so this reads (size ?: 0) > 1 and a null attributes
                // list counts as empty. One group with two or more choices turns off the
                // single-item path for the whole product.
                if (boolSingleItem && arrListConfig[index].attributes?.size ?: 0 > 1) {
                    boolSingleItem = false
                    break
                }
            }

            for (index in arrListConfig.indices) {
                // Inflated without a parent, so the root's XML layout params are dropped and
                // addView below gives it default ones.
                val view = LayoutInflater.from(this).inflate(R.layout.item_custom_options, null)
                val txtCustom: TextView = view.findViewById(R.id.txtCustom)
                val linItems: LinearLayout = view.findViewById(R.id.linItems)
                txtCustom.text = arrListConfig[index].type?.trim()
                txtCustom.typeface = AppController.getInstance().semiBold
                // The click handler reads this id back as the group index. It must stay equal to
                // the position in arrListConfig rather than act as a unique view id.
                linItems.id = index
                linItems.removeAllViews()
                val textViewList = ArrayList<TextView>()
                val typeList = ArrayList<String>()
                val layoutList = ArrayList<LinearLayout>()
                val bollist = ArrayList<Boolean>()
                for (childCount in 0 until (arrListConfig[index].attributes?.size ?: 0)) {
                    val textView = TextView(this)
                    val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    var strType = ""
                    val layout = LinearLayout(this)
                    layout.layoutParams = params
                    layout.removeAllViews()
                    // Only attribute_code "color" (any case) becomes an image swatch. Every other
                    // code is built as a text option typed "Size".
                    if (arrListConfig[index].attribute_code.equals("color", ignoreCase = true)) {
                        val widthParam = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        // The swatch view is 30dp square, while the bitmap is loaded at 25dp.
                        val paramlii = LinearLayout.LayoutParams(resources.getDimension(R.dimen.thirty_dp).toInt(), resources.getDimension(R.dimen.thirty_dp).toInt())
                        // With isLangArebic, the 10dp gap moves to the right side.
                        if (AppController.getInstance().isLangArebic) {
                            widthParam.setMargins(0, 0, resources.getDimension(R.dimen.ten_dp).toInt(), 0)
                        } else
                            widthParam.setMargins(resources.getDimension(R.dimen.ten_dp).toInt(), 0, 0, 0)

                        val imgColor = ImageView(this)
                        imgColor.layoutParams = widthParam
                        layout.setPadding(resources.getDimension(R.dimen.item_image_margin).toInt(),
                                resources.getDimension(R.dimen.item_image_margin).toInt(),
                                resources.getDimension(R.dimen.item_image_margin).toInt(),
                                resources.getDimension(R.dimen.item_image_margin).toInt())

                        layout.layoutParams = widthParam
                        textView.layoutParams = paramlii
                        // The child id is the attribute position within its group, and the click
                        // handler uses it to index attributes. Text options get the same id below.
                        textView.id = childCount
                        if (!isFinishing)
                            // Skipped while the activity is finishing, which leaves that swatch
                            // without a background.
                            Glide.with(this).asBitmap()
                                    .load(arrListConfig[index].attributes?.get(childCount)?.image_url)
                                    .override(resources.getDimension(R.dimen.twenty_five_dp).toInt(), resources.getDimension(R.dimen.twenty_five_dp).toInt())
                                    .listener(object : RequestListener<Bitmap> {
                                        override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                            val rounded: Bitmap = getRoundedCornerBitmap(resource!!, 600)
                                            target as ImageViewTarget<*>
                                            // The rounded swatch becomes the background of the option text view
                                            textView.background = BitmapDrawable(resources, rounded)
                                            // Returning false lets Glide still set the bitmap into
                                            // imgColor after the background is applied.
                                            return false
                                        }

                                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                                            // Returning false keeps Glide's default failure
                                            // handling, and the option text view then gets no
                                            // background.
                                            return false
                                        }
                                    }).into(imgColor)
                        strType = "Color"
                    } else {
                        if (AppController.getInstance().isLangArebic) {
                            params.setMargins(0, 0, resources.getDimension(R.dimen.seven_dp).toInt(), 0)
                        } else
                            params.setMargins(resources.getDimension(R.dimen.seven_dp).toInt(), 0, 0, 0)
                        textView.text = arrListConfig[index].attributes?.get(childCount)?.value
                        textView.layoutParams = params
                        layout.layoutParams = params
                        textView.gravity = Gravity.CENTER
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.eleven_textsize))
                        textView.maxLines = 1
                        textView.setPadding(resources.getDimension(R.dimen.five_dp).toInt(), resources.getDimension(R.dimen.five_dp).toInt(),
                                resources.getDimension(R.dimen.five_dp).toInt(), resources.getDimension(R.dimen.five_dp).toInt())

                        textView.id = childCount
                        textView.typeface = AppController.getInstance().boldFont
                        strType = "Size"
                    }
                    layout.addView(textView)

                    // For single-item configurable products, every group sharing the first group's
                    // type gets its first value stored, while the option itself is shown
                    // unselected.
                    if (boolSingleItem && poductModel.product_type.equals("configurable", ignoreCase = true)) {
                        for (i in arrListConfig.indices) {
                            if (arrListConfig[i].type.equals(arrListConfig[0].type, ignoreCase = false)) {
                                arrListValues!![i] = arrListConfig[i].attributes?.get(0)?.value ?: ""
                            }
                        }

                        bollist.add(true)
                        if (!poductModel.product_type.equals("configurable", ignoreCase = true)) {
                            setSelectedState(textView, strType, layout)
                            txtAddToCart!!.visibility = View.VISIBLE
                            txtOverlay!!.visibility = View.GONE
                        } else
                            setUnSelectedState(textView, strType, layout)
                    } else {
                        // Otherwise the first group's options start unselected and every later
                        // group starts disabled. Add-to-cart stays hidden behind the overlay.
                        if (index == 0) {
                            setUnSelectedState(textView, strType, layout)
                        } else {
                            setDisableState(textView, strType, layout)
                        }
                        bollist.add(false)
                        txtAddToCart!!.visibility = View.GONE
                        txtOverlay!!.visibility = View.VISIBLE
                    }

                    // Appended together, so the position in each list equals the child id.
                    textViewList.add(textView)
                    typeList.add(strType)
                    layoutList.add(layout)

                    textView.setOnClickListener { v ->
                        if (progressBar != null && progressBar!!.visibility == View.VISIBLE) {
                            return@setOnClickListener
                        }
                        // Group and child positions come from the ids set while building the rows.
                        val post = linItems.id
                        val child = v.id

                        if (arrListConfig[post].attribute_code.equals("color", ignoreCase = true)) {
                            // Tapping the already-selected color does nothing.
                            if (child != colorPosition) {
                                colorPosition = child
                                sizePosition = -1
                                setSelectedColor(post, child)
                                if (arrListConfig[post].attribute_code.equals("color", ignoreCase = true) && (arrListConfig[post].attributes?.get(child)?.images != null) &&
                                        ((arrListConfig[post].attributes?.get(child)?.images?.size ?: 0) > 0)) {
                                    // Old listeners are cleared before the new one is added.
                                    // Otherwise every color change would stack another indicator
                                    // listener on the same pager.
                                    pager.removeAllViews()
                                    pager.clearOnPageChangeListeners()

                                    pager.adapter = ImagePagerAdapter(arrListConfig[post].attributes?.get(child)?.images!!)
                                    pager.adapter?.notifyDataSetChanged()
                                    // The first image of the chosen color is kept, or "" when the
                                    // color has no images.
                                    strConfigImage = arrListConfig[post].attributes?.get(child)?.images?.get(0) ?: ""
                                    pager.currentItem = 0

                                    viewPagerIndicator.resetPageNo()
                                    // The indicator is set to 7 visible dots and to the image
                                    // count as pages, then synced to page 0.
                                    viewPagerIndicator.setVisibleDotCounts(7)
                                    viewPagerIndicator.setNoOfPages(arrListConfig[post].attributes?.get(child)?.images?.size ?: 0)
                                    viewPagerIndicator.onPageChange(pager.currentItem)
                                    pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                                        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                                        }

                                        override fun onPageSelected(position: Int) {
                                            viewPagerIndicator.onPageChange(pager.currentItem)
                                        }

                                        override fun onPageScrollStateChanged(state: Int) {
                                        }
                                    })
                                }
                                // The tapped child position is read from every group of the same
                                // type. Each such group needs more than child attributes, or get
                                // throws.
                                for (index1 in arrListConfig.indices) {
                                    if (arrListConfig[index1].type == arrListConfig[post].type) {
                                        arrListValues!![index1] = arrListConfig[index1].attributes?.get(child)?.value ?: ""
                                        // When is_last() is null or "Yes", the pending list in
                                        // strConfigType is cleared outright. Otherwise only this
                                        // group's type is removed. The type is compiled as a
                                        // regex, so pattern characters in it are not matched
                                        // literally. For example, "Color,Size" with type "Color"
                                        // becomes "Size", and a lone "Size" becomes "".
                                        if (arrListConfig[index1].is_last() != null && arrListConfig[index1].is_last() != "Yes") {
                                            if (strConfigType!!.contains(",")) {
                                                strConfigType = strConfigType!!.replace("${arrListConfig[index1].type},".toRegex(), "")
                                            } else
                                                strConfigType = strConfigType!!.replace(arrListConfig[index1].type!!.toRegex(), "")
                                            // Spaces are stripped only when the last group is
                                            // processed.
                                            if (index1 == arrListConfig.size - 1) {
                                                strConfigType = strConfigType!!.replace(" ".toRegex(), "")
                                            }
                                        } else
                                            strConfigType = ""
                                    }
                                }
                                // Other groups are reset before the options are recomputed from
                                // the tapped group.
                                resetChildViewsToUnsel(post, arrListConfig)
                                setAttributeOptions(post, arrListConfig, false)
                            }
                        } else if (arrListConfig[post].attribute_code.equals("size", ignoreCase = true) && child != sizePosition) {
                            sizePosition = child
                            setSelectedColor(post, child)
                            for (index1 in arrListConfig.indices) {
                                if (arrListConfig[index1].type == arrListConfig[post].type) {
                                    // Unlike the color branch, a null arrListValues is skipped
                                    // here instead of throwing.
                                    arrListValues?.set(index1, arrListConfig[index1].attributes?.get(child)?.value ?: "")
                                    if (arrListConfig[index1].is_last() != null && arrListConfig[index1].is_last() != "Yes") {
                                        if (strConfigType?.contains(",") == true) {
                                            strConfigType = strConfigType?.replace("${arrListConfig[index1].type},".toRegex(), "")
                                        } else
                                            strConfigType = strConfigType?.replace(arrListConfig[index1].type!!.toRegex(), "")
                                        if (index1 == arrListConfig.size - 1) {
                                            strConfigType = strConfigType?.replace(" ".toRegex(), "")
                                        }
                                    } else
                                        strConfigType = ""
                                }
                            }
                            resetChildViewsToUnsel(post, arrListConfig)
                            setAttributeOptions(post, arrListConfig, false)
                        }
                    }
                    linItems.addView(layout)
                }

                arrLstArrTextConfig?.add(textViewList)
                arrLstArrTypeConfig?.add(typeList)
                arrLstArrLayoutConfig?.add(layoutList)
                arrLstArrConfigBool?.add(bollist)
                linCustomOpt.addView(view)
            }
        } else {
            txtOverlay!!.visibility = View.GONE
            txtAddToCart!!.visibility = View.VISIBLE
        }

        // The comparison is case-sensitive, so only "Config" triggers preselection.
        if ((arrListConfig.size > 0) && strFrom.equals("Config", ignoreCase = false)) {
            //check size and color
            for (index in arrListConfig.indices) {

                // Save Color and select first value

                if (arrListConfig[index].attribute_code.equals("color", ignoreCase = true) && arrListConfig[index].attributes != null
                        && (arrListConfig[index].attributes?.size ?: 0) == 1) {
                    // A color group with exactly one choice is selected at position 0, and any
                    // size choice is cleared.
                    colorPosition = 0
                    sizePosition = -1
                    setSelectedColor(index, 0)

                    if (arrListConfig[0].type.equals("color", ignoreCase = true) &&
                            (arrListConfig[0].attributes?.get(index)?.images) != null &&
                            ((arrListConfig[0].attributes?.get(index)?.images?.size ?: 0) > 0)) {
                        pager.removeAllViews()
                        pager.clearOnPageChangeListeners()
                        pager.adapter = ImagePagerAdapter(arrListConfig[0].attributes?.get(index)?.images!!)
                        pager.adapter!!.notifyDataSetChanged()
                        pager.currentItem = 0
                        viewPagerIndicator.resetPageNo()
                        viewPagerIndicator.setNoOfPages(arrListConfig[0].attributes?.get(index)?.images?.size ?: 0)
                        viewPagerIndicator.setVisibleDotCounts(7)
                        viewPagerIndicator.onPageChange(pager.currentItem)
                        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                            }

                            override fun onPageSelected(position: Int) {
                                viewPagerIndicator.onPageChange(pager.currentItem)
                            }

                            override fun onPageScrollStateChanged(state: Int) {
                            }
                        })

                    }

                    for (index1 in arrListConfig.indices) {
                        if (arrListConfig[index1].type.equals(arrListConfig[index].type, ignoreCase = false)) {
                            arrListValues?.set(index1, arrListConfig[index1].attributes?.get(0)?.value ?: "")

                            if (arrListConfig[index1].is_last() != null && arrListConfig[index1].is_last() != "Yes") {
                                if (strConfigType?.contains(",") == true) {
                                    strConfigType = strConfigType?.replace("${arrListConfig[index1].type},".toRegex(), "")
                                } else
                                    strConfigType = strConfigType?.replace(arrListConfig[index1].type!!.toRegex(), "")
                                if (index1 == arrListConfig.size - 1) {
                                    strConfigType = strConfigType?.replace(" ".toRegex(), "")
                                }
                            } else
                                strConfigType = ""
                        }
                    }
                    resetChildViewsToUnsel(index, arrListConfig)
                    setAttributeOptions(index, arrListConfig, false)
                } else if (arrListConfig[index].attribute_code.equals("color", ignoreCase = true) && (arrListConfig[index].attributes?.size
                                ?: 0) > 1) {
                    // Any exception in the preselection, such as an out-of-range lookup, is
                    // printed and swallowed. Whatever selection was already applied stays in
                    // place.
                    try {
                        for (childCount in 0 until (arrListConfig[index].attributes?.size ?: 0)) {
                            if (arrListConfig[index].attribute_code.equals("color", ignoreCase = true)) {
                                val shouldSelect = arrListConfig[index].attributes?.get(childCount)?.should_select == true
                                // With several attributes flagged should_select, each replaces the
                                // previous one and the last flagged wins. A flagged attribute
                                // equal to the current colorPosition is skipped.
                                if (shouldSelect && childCount != colorPosition) {
                                    colorPosition = childCount
                                    sizePosition = -1

                                    // From here on group 0 is used rather than index, so this path
                                    // treats the first group as the color group.
                                    setSelectedColor(0, childCount)

                                    if (arrListConfig[0].attributes?.get(childCount)?.images != null && (arrListConfig[0].attributes?.get(childCount)?.images
                                                    ?.size ?: 0) > 0) {
                                        pager.removeAllViews()
                                        pager.clearOnPageChangeListeners()
                                        pager.adapter = ImagePagerAdapter(arrListConfig[0].attributes?.get(childCount)?.images!!)
                                        pager.adapter!!.notifyDataSetChanged()
                                        strConfigImage = arrListConfig[0].attributes?.get(childCount)?.images?.get(0) ?: ""
                                        pager.currentItem = 0
                                        viewPagerIndicator.resetPageNo()
                                        viewPagerIndicator.setNoOfPages(arrListConfig[0].attributes?.get(childCount)?.images?.size ?: 0)
                                        viewPagerIndicator.setVisibleDotCounts(7)
                                        viewPagerIndicator.onPageChange(pager.currentItem)
                                        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                                            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                                            }

                                            override fun onPageSelected(position: Int) {
                                                viewPagerIndicator.onPageChange(pager.currentItem)
                                            }

                                            override fun onPageScrollStateChanged(state: Int) {
                                            }
                                        })
                                    }

                                    for (index1 in arrListConfig.indices) {
                                        if (arrListConfig[index1].type.equals(arrListConfig[0].type, ignoreCase = false)) {
                                            arrListValues!![index1] = arrListConfig[index1].attributes?.get(childCount)?.value ?: ""

                                            if (arrListConfig[index1].is_last() != null && arrListConfig[index1].is_last() != "Yes") {
                                                if (strConfigType!!.contains(",")) {
                                                    strConfigType = strConfigType!!.replace("${arrListConfig[index1].type},".toRegex(), "")
                                                } else
                                                    strConfigType = strConfigType!!.replace(arrListConfig[index1].type!!.toRegex(), "")
                                                if (index1 == arrListConfig.size - 1) {
                                                    strConfigType = strConfigType!!.replace(" ".toRegex(), "")
                                                }
                                            } else {
                                                strConfigType = ""
                                            }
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
}
