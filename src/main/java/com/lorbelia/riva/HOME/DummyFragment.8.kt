package com.lorbelia.riva.HOME

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.lorbelia.riva.HOME.Model.TimeLineModel
import com.lorbelia.riva.ProductDetail.ProductDetailData
import com.lorbelia.riva.R
import com.lorbelia.riva.TImelineStory.StoriesProgressView
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.ViewPagerIndicator.InstaDotView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.ImageViewTarget
import com.bumptech.glide.request.target.Target
import com.github.demono.AutoScrollViewPager
import java.util.Objects

/**
 * Product page fragment that builds colour/size option rows and shows the chosen colour's images
 * in a looping pager.
 */
class DummyFragment : Fragment(), StoriesProgressView.StoriesListener {

    var listener: View.OnTouchListener? = null

    private var mActivity: Activity? = null

    private var txtOverlay: TextView? = null
    private var txtAddToCart: TextView? = null
    private var progressBarStatic: ProgressBar? = null
    var strConfigType: String? = ""
    var arrListValues: ArrayList<String>? = null
    private var bool_single_item = true
    /**
     * Parallel per-group lists: text views, option types, row layouts and a selectable flag. They
     * share the same [group][option] indexing.
     */
    private var arrLstArrTextConfig: ArrayList<ArrayList<TextView>>? = null
    private var arrLstArrTypeConfig: ArrayList<ArrayList<String>>? = null
    private var arrLstArrLayoutConfig: ArrayList<ArrayList<LinearLayout>>? = null
    private var arrLstArrConfigBool: ArrayList<ArrayList<Boolean>>? = null
    var strConfigImage = ""
    /**
     * -1 means no colour or size is chosen yet.
     */
    var color_position = -1
    var size_position = -1


    // Builds the option rows for a configurable product and, when opened from "Config",
    // preselects the colour and loads its images into the pager
    @SuppressLint("CheckResult")
    fun setConfig(
        arrListConfig: ArrayList<ProductDetailData.ConfigurableOption>,
        poductModel: ProductDetailData,
        strFrom: String,
        linCustomOpt: LinearLayout,
        pager: AutoScrollViewPager,
        viewPagerIndicator: InstaDotView
    ) {
        // The progress bar is hidden whether or not any options exist.
        progressBarStatic!!.visibility = View.GONE
        if (arrListConfig.size > 0) {
            txtOverlay!!.visibility = View.VISIBLE
            txtAddToCart!!.visibility = View.GONE
            // Rows and tracking lists are rebuilt from scratch, so calling this again replaces the
            // options instead of adding to them.
            linCustomOpt.removeAllViews()
            arrLstArrTextConfig = ArrayList()
            arrLstArrTypeConfig = ArrayList()
            arrLstArrConfigBool = ArrayList()
            arrLstArrLayoutConfig = ArrayList()
            bool_single_item = true
            for (i in arrListConfig.indices) {
                if (bool_single_item) {
                    // A group with null attributes or at most one option keeps bool_single_item
                    // true. The first group with two or more options clears it and stops the scan.
                    if (!(arrListConfig[i].attributes != null && arrListConfig[i].attributes!!.size > 1)) {
                        bool_single_item = true
                    } else {
                        bool_single_item = false
                        break
                    }
                }
            }
            for (i in arrListConfig.indices) {
                val view =
                    LayoutInflater.from(mActivity!!).inflate(R.layout.item_custom_options, null)
                // Inflated with a null parent, so layout params on the XML root are not applied.
                val txtCustom = view.findViewById<View>(R.id.txtCustom) as TextView
                val linItems = view.findViewById<View>(R.id.linItems) as LinearLayout
                txtCustom.text = arrListConfig[i].type?.trim()
                txtCustom.typeface = AppController.instance.semiBold
                // The group index is stored as the row's view id and the option index as each
                // TextView's id (j). The click listener reads both back. Option ids repeat across
                // groups, so they identify a view only within its own row.
                linItems.id = i
                linItems.removeAllViews()
                val tvList: ArrayList<TextView> = ArrayList()
                val arrTypeList: ArrayList<String> = ArrayList()
                val layoutList: ArrayList<LinearLayout> = ArrayList()
                val tvBooleanList: ArrayList<Boolean> = ArrayList()
                if (arrListConfig[i].attributes != null) {
                    for (j in 0 until arrListConfig[i].attributes!!.size) {
                        val tvParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        val linItemLayout = LinearLayout(mActivity!!)
                        linItemLayout.layoutParams = tvParams
                        linItemLayout.removeAllViews()
                        val type: String
                        val textView1 = TextView(mActivity!!)
                        // attribute_code "color" (any case) renders an image swatch. Every other
                        // code is treated as a text "Size" option.
                        if (arrListConfig[i].attribute_code.equals("color", ignoreCase = true)) {
                            type = "Color"
                            val paramstv1 = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            )
                            val txtImage = LinearLayout.LayoutParams(
                                resources.getDimension(R.dimen.thirty_dp).toInt(),
                                resources.getDimension(R.dimen.thirty_dp).toInt()
                            )
                            // In Arabic the margin goes on the right, so spacing follows
                            // right-to-left order.
                            if (AppController.instance.isLangArebic) {
                                paramstv1.setMargins(0, 0, resources.getDimension(R.dimen.ten_dp).toInt(), 0)
                            } else {
                                paramstv1.setMargins(resources.getDimension(R.dimen.ten_dp).toInt(), 0, 0, 0)
                            }
                            val imageView = ImageView(mActivity!!)
                            imageView.layoutParams = paramstv1
                            linItemLayout.setPadding(
                                resources.getDimension(R.dimen.item_image_margin).toInt(),
                                resources.getDimension(R.dimen.item_image_margin).toInt(),
                                resources.getDimension(R.dimen.item_image_margin).toInt(),
                                resources.getDimension(R.dimen.item_image_margin).toInt()
                            )
                            linItemLayout.layoutParams = paramstv1
                            textView1.layoutParams = txtImage
                            textView1.id = j
                            // Starts no image load once the activity is finishing.
                            if (!mActivity!!.isFinishing) {
                                Glide.with(mActivity!!)
                                    .asBitmap()
                                    .load(arrListConfig[i].attributes?.get(j)?.image_url)
                                    .override(
                                        resources.getDimension(R.dimen.twenty_five_dp).toInt(),
                                        resources.getDimension(R.dimen.twenty_five_dp).toInt()
                                    )
                                    .listener(object : RequestListener<Bitmap> {
                                        override fun onLoadFailed(
                                            e: GlideException?,
                                            model: Any?,
                                            target: Target<Bitmap>,
                                            isFirstResource: Boolean
                                        ): Boolean {
                                            // Returning false lets Glide carry out its own failure
                                            // handling on the target.
                                            return false
                                        }

                                        // The loaded bitmap is rounded and set as the TextView's
                                        // background. The ImageView is only the Glide target and
                                        // is never added to the row.
                                        override fun onResourceReady(
                                            resource: Bitmap,
                                            model: Any?,
                                            target1: Target<Bitmap>?,
                                            dataSource: DataSource?,
                                            isFirstResource: Boolean
                                        ): Boolean {
                                            val bitmap = getRoundedCornerBitmap(resource, 600)
                                            target1 as ImageViewTarget<*>
                                            textView1.background = BitmapDrawable(resources, bitmap)
                                            return false
                                        }
                                    }).into(imageView)
                            }
                        } else {
                            type = "Size"
                            if (AppController.instance.isLangArebic) {
                                tvParams.setMargins(0, 0, resources.getDimension(R.dimen.seven_dp).toInt(), 0)
                            } else {
                                tvParams.setMargins(resources.getDimension(R.dimen.seven_dp).toInt(), 0, 0, 0)
                            }
                            textView1.text = arrListConfig[i].attributes?.get(j)?.value
                            textView1.layoutParams = tvParams
                            linItemLayout.layoutParams = tvParams
                            textView1.gravity = Gravity.CENTER
                            textView1.setTextSize(
                                TypedValue.COMPLEX_UNIT_PX,
                                resources.getDimension(R.dimen.eleven_textsize)
                            )
                            textView1.maxLines = 1
                            textView1.setPadding(
                                resources.getDimension(R.dimen.five_dp).toInt(),
                                resources.getDimension(R.dimen.five_dp).toInt(),
                                resources.getDimension(R.dimen.five_dp).toInt(),
                                resources.getDimension(R.dimen.five_dp).toInt()
                            )
                            textView1.id = j
                            textView1.typeface = AppController.instance.semiBold
                        }
                        linItemLayout.addView(textView1)
                        // Applies only when every group has a single option and the product is
                        // configurable. Each group with the same type as group 0 gets its first
                        // option's value written into arrListValues. That list must already have
                        // at least arrListConfig.size entries.
                        if (bool_single_item && poductModel.product_type.equals("configurable", ignoreCase = true)) {
                            for (k in arrListConfig.indices) {
                                if (arrListConfig[k].type.equals(
                                        arrListConfig[0].type,
                                        ignoreCase = false
                                    )
                                ) {
                                    if (arrListValues != null) {
                                        // A missing value is written as the text "null" because
                                        // toString() is called on a null, whereas the preselection
                                        // path below writes "".
                                        arrListValues!![k] =
                                            arrListConfig[k].attributes?.get(0)?.value.toString()
                                    }
                                }
                            }
                            tvBooleanList.add(true)
                            if (poductModel.product_type.equals("configurable", ignoreCase = true)) {
                                setUnSelectedState(textView1, type, linItemLayout)
                            } else {
                                setSelectedState(textView1, type, linItemLayout)
                                txtAddToCart!!.visibility = View.VISIBLE
                                txtOverlay!!.visibility = View.GONE
                            }
                        } else {
                            // When groups have several options, only the first group starts
                            // selectable. Later groups start disabled and record false in
                            // tvBooleanList.
                            if (i == 0) {
                                setUnSelectedState(textView1, type, linItemLayout)
                            } else {
                                setDisableState(textView1, type, linItemLayout)
                            }
                            tvBooleanList.add(false)
                            txtAddToCart?.visibility = View.GONE
                            txtOverlay?.visibility = View.VISIBLE
                        }
                        tvList.add(textView1)
                        arrTypeList.add(type)
                        layoutList.add(linItemLayout)
                        textView1.setOnClickListener { v ->
                            // Group index comes from the row layout, option index from the tapped view
                            val parentPosition = linItems.id
                            val childPosition = v.id
                            // Tapping a colour clears any size choice (size_position = -1). The
                            // pager is swapped only if that colour has images. Groups are then
                            // reset so the sizes can be rebuilt for the new colour.
                            if (arrListConfig[parentPosition].attribute_code.equals("color", ignoreCase = true)) {
                                color_position = childPosition
                                size_position = -1
                                setSelectedColor(parentPosition, childPosition)
                                val images = arrListConfig[parentPosition].attributes?.get(childPosition)?.images
                                if (images != null && images.size > 0) {
                                    // Old pages and page listeners are dropped before the new
                                    // adapter is set, so nothing from the previous colour stays on
                                    // screen or keeps firing.
                                    pager.removeAllViews()
                                    pager.clearOnPageChangeListeners()
                                    pager.adapter = ImagePagerAdapter(images)
                                    pager.currentItem = 0
                                    viewPagerIndicator.setNoOfPages(images.size)
                                    viewPagerIndicator.onPageChange(0)
                                }
                                resetChildViewsToUnsel(parentPosition, arrListConfig)
                                setAttributeOptions(parentPosition, arrListConfig, false)
                            } else {
                                // A size tap keeps the chosen colour and only refreshes options,
                                // with is_size set to true.
                                size_position = childPosition
                                setAttributeOptions(parentPosition, arrListConfig, true)
                            }
                        }
                        linItems.addView(linItemLayout)
                    }
                }
                // The four lists stay index-aligned: outer index = group i, inner index = option
                // j.
                arrLstArrTextConfig!!.add(tvList)
                arrLstArrTypeConfig!!.add(arrTypeList)
                arrLstArrLayoutConfig!!.add(layoutList)
                arrLstArrConfigBool!!.add(tvBooleanList)
                linCustomOpt.addView(view)
            }
        } else {
            // Without configurable options, add-to-cart is offered directly and no overlay is
            // shown.
            txtOverlay!!.visibility = View.GONE
            txtAddToCart!!.visibility = View.VISIBLE
        }
        // Preselection runs only when opened from "Config" and there are options.
        if (arrListConfig.size > 0 && strFrom == "Config") {
            val possssss = 0
            for (i in arrListConfig.indices) {
                if (arrListConfig[i].attribute_code.equals("color", ignoreCase = true)) {
                    // A colour group with exactly one option is selected automatically. possssss
                    // is always 0, so it serves as both the option index and group 0's index.
                    if (arrListConfig[i].attributes != null && arrListConfig[i].attributes!!.size == 1) {
                        color_position = 0
                        size_position = -1
                        setSelectedColor(i, possssss)
                        if (arrListConfig[possssss].type.equals("color", ignoreCase = true)) {
                            if (arrListConfig[possssss].attributes != null) {
                                if (arrListConfig[possssss].attributes!![i] != null) {
                                    if (arrListConfig[possssss].attributes!![i]!!.images != null) {
                                        if (arrListConfig[possssss].attributes!![i]!!.images!!.size > 0) {
                                            pager.removeAllViews()
                                            pager.clearOnPageChangeListeners()
                                            pager.adapter = ImagePagerAdapter(arrListConfig[possssss].attributes!![i]!!.images!!)
                                            pager.adapter!!.notifyDataSetChanged()
                                            pager.currentItem = 0
                                            viewPagerIndicator.setNoOfPages(arrListConfig[possssss].attributes!![i]!!.images!!.size)
                                            // The indicator shows at most 7 dots, however many
                                            // images there are.
                                            viewPagerIndicator.setVisibleDotCounts(7)
                                            viewPagerIndicator.onPageChange(0)
                                            // This listener keeps the indicator dots in step with
                                            // swipes. It is attached only here and in the
                                            // multi-option path, not in the tap handler.
                                            pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                                                override fun onPageScrolled(
                                                    position: Int,
                                                    positionOffset: Float,
                                                    positionOffsetPixels: Int
                                                ) {
                                                }

                                                override fun onPageSelected(position: Int) {
                                                    viewPagerIndicator.onPageChange(position)
                                                }

                                                override fun onPageScrollStateChanged(state: Int) {
                                                }
                                            })
                                        }
                                    }
                                }
                            }
                        }
                        for (k in arrListConfig.indices) {
                            if (arrListConfig[k].type.equals(arrListConfig[i].type, ignoreCase = false)) {
                                if (arrListValues != null) {
                                    arrListValues!![k] = arrListConfig[k].attributes?.get(possssss)?.value ?: ""
                                }
                                if (arrListConfig[k].is_last() != null) {
                                    if (!arrListConfig[k].is_last().equals("Yes", ignoreCase = false)) {
                                        if (strConfigType?.contains(",") == true) {
                                            // Removes this group's type name from strConfigType.
                                            // The name is used as a regex pattern, not plain text.
                                            // With "Color,Size" and type "Color", removing
                                            // "Color," leaves "Size".
                                            strConfigType = strConfigType?.replace("${arrListConfig[k].type},".toRegex(), "")
                                        } else {
                                            strConfigType = strConfigType?.replace(arrListConfig[k].type!!.toRegex(), "")
                                        }
                                        // On the last group, spaces left by the removals are
                                        // stripped. For example, " Size" becomes "Size".
                                        if (k == arrListConfig.size - 1) {
                                            strConfigType = strConfigType?.replace(" ".toRegex(), "")
                                        }
                                    } else {
                                        // A group whose is_last is "Yes" or null clears
                                        // strConfigType completely.
                                        strConfigType = ""
                                    }
                                } else {
                                    strConfigType = ""
                                }
                            }
                        }
                        resetChildViewsToUnsel(i, arrListConfig)
                        setAttributeOptions(i, arrListConfig, false)
                        // The multi-option pass below needs more than one option, so this group
                        // would not match it anyway.
                        continue
                    }
                }
                if (arrListConfig[i].attribute_code.equals("color", ignoreCase = true)) {
                    if (arrListConfig[i].attributes != null && arrListConfig[i].attributes!!.size > 1) {
                        // Any exception during preselection is logged, and the remaining options
                        // of this group are skipped.
                        try {
                            for (j in 0 until arrListConfig[i].attributes!!.size) {
                                // Preselects every option flagged should_select that differs from
                                // the current colour. If several are flagged, each is applied in
                                // turn, so the last one wins.
                                if (arrListConfig[i].attribute_code
                                        .equals(
                                            "color",
                                            ignoreCase = true
                                        ) && arrListConfig[i].attributes?.get(j)?.should_select == true && j != color_position
                                ) {
                                    color_position = j
                                    size_position = -1
                                    setSelectedColor(possssss, j)
                                    if (arrListConfig[possssss].attributes?.get(j)?.images != null) {
                                        if (arrListConfig[possssss].attributes!![j]!!.images!!.size > 0) {
                                            pager.removeAllViews()
                                            pager.clearOnPageChangeListeners()
                                            pager.adapter = ImagePagerAdapter(arrListConfig[possssss].attributes!![j]!!.images!!)
                                            pager.adapter!!.notifyDataSetChanged()
                                            // Keeps the first image of the preselected colour.
                                            // Stays "" if that entry is null.
                                            strConfigImage = arrListConfig[possssss].attributes!![j]!!.images!![0] ?: ""
                                            pager.currentItem = 0
                                            viewPagerIndicator.setVisibleDotCounts(7)
                                            viewPagerIndicator.setNoOfPages(arrListConfig[possssss].attributes!![j]!!.images!!.size)
                                            pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                                                override fun onPageScrolled(
                                                    position: Int,
                                                    positionOffset: Float,
                                                    positionOffsetPixels: Int
                                                ) {
                                                }

                                                override fun onPageSelected(position: Int) {
                                                    viewPagerIndicator.onPageChange(position)
                                                }

                                                override fun onPageScrollStateChanged(state: Int) {
                                                }
                                            })
                                        }
                                    }
                                    for (k in arrListConfig.indices) {
                                        if (arrListConfig[k].type.equals(arrListConfig[possssss].type, ignoreCase = false)) {
                                            if (arrListValues != null) {
                                                arrListValues!![k] = arrListConfig[k].attributes?.get(j)?.value.toString()
                                            }
                                            if (arrListConfig[k].is_last() != null) {
                                                if (!arrListConfig[k].is_last().equals("Yes", ignoreCase = false)) {
                                                    if (strConfigType!!.contains(",")) {
                                                        strConfigType = strConfigType!!.replace("${arrListConfig[k].type},".toRegex(), "")
                                                    } else {
                                                        strConfigType = strConfigType!!.replace(arrListConfig[k].type!!.toRegex(), "")
                                                    }
                                                    if (k == arrListConfig.size - 1) {
                                                        strConfigType = strConfigType?.replace(" ".toRegex(), "")
                                                    }
                                                } else {
                                                    strConfigType = ""
                                                }
                                            } else {
                                                strConfigType = ""
                                            }
                                        }
                                    }
                                    resetChildViewsToUnsel(possssss, arrListConfig)
                                    setAttributeOptions(possssss, arrListConfig, false)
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

    private fun getRoundedCornerBitmap(bitmap: Bitmap, pixels: Int): Bitmap {
        TODO()
    }

    fun resetChildViewsToUnsel(
        parent_position: Int,
        arrLstCustomOptions: ArrayList<ProductDetailData.ConfigurableOption>
    ) {
        TODO()
    }

    fun setAttributeOptions(
        post: Int,
        arrLstCustomOptions: ArrayList<ProductDetailData.ConfigurableOption>,
        is_size: Boolean
    ) {
        TODO()
    }

    private fun setUnSelectedState(textView: TextView, strType: String, layout: LinearLayout) {
        TODO()
    }

    private fun setDisableState(textView: TextView, strType: String, layout: LinearLayout) {
        TODO()
    }

    private fun setSelectedState(textView: TextView, strType: String, layout: LinearLayout) {
        TODO()
    }

    fun setSelectedColor(parent_position: Int, position: Int) {
        TODO()
    }

    companion object {
        /**
         * The "post" key holds position, and "frag_post" holds post, boxed as a Serializable Int.
         * arrList is stored as a Serializable, so its elements must be serializable too.
         */
        fun newInstance(
            position: Int, arrList: ArrayList<TimeLineModel>,
            post: Int, first: Boolean, img: String
        ): DummyFragment {
            val fragmentFirst = DummyFragment()

            val args = Bundle()

            args.putInt("post", position)
            args.putSerializable("arrList", arrList)
            args.putSerializable("frag_post", post)
            args.putBoolean("first", first)
            args.putString("image", img)
            fragmentFirst.arguments = args
            return fragmentFirst
        }
    }

    /**
     * Pages are single views inflated per position. The view itself is the key returned to the
     * pager.
     */
    inner class ImagePagerAdapter(private val bannerData: ArrayList<String>) : PagerAdapter() {
        val noOfPages: Int get() = bannerData.size

        /**
         * Reports 1000 pages rather than the real count so the pager can keep scrolling forward;
         * instantiateItem wraps each page index back onto the image list, and noOfPages gives the
         * real count.
         */
        override fun getCount(): Int {
            return 1000
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // Matches because instantiateItem returns the same view it adds.
            return view == `object`
        }

        @RequiresApi(Build.VERSION_CODES.KITKAT)
        override fun instantiateItem(container: ViewGroup, pos: Int): Any {
            // Maps the virtual page onto a real image. With 3 images, page 7 shows index 7 % 3 =
            // 1. An empty list would divide by zero here, so every caller passes at least one
            // image.
            val position = pos % bannerData.size
            val inflater: LayoutInflater =
                requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view: View = inflater.inflate(R.layout.item_viewpager_product, container, false)
            val model = bannerData[position]

            val pbar: ProgressBar = view.findViewById(R.id.progress)

            val productImage: ImageView = view.findViewById(R.id.imgViewPgr)
            // The shared touch listener, when set, is attached to every page image.
            listener?.let { productImage.setOnTouchListener(it) }

            pbar.visibility = View.VISIBLE
            // A failure to start the load is only logged. The page is still added and keeps its
            // spinner.
            try {
                Glide.with(requireActivity())
                    .load(model)
                    .error(R.drawable.placeholder)
                    .placeholder(R.drawable.placeholder)
                    .listener(object : RequestListener<Drawable?> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any,
                            target: Target<Drawable?>,
                            isFirstResource: Boolean
                        ): Boolean {
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any,
                            target: Target<Drawable?>,
                            dataSource: DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            // The spinner is hidden only after a successful load. On failure the
                            // placeholder shows and the spinner stays visible.
                            pbar.visibility = View.GONE
                            return false
                        }
                    }).into(productImage)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The page must be added to the container here. The pager itself does not add it.
            Objects.requireNonNull(container).addView(view)

            return view
        }

        /**
         * Assumes the container is a ViewPager and the key is the page view returned above.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            (container as ViewPager).removeView(`object` as View)
        }
    }
}
