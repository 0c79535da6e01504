package com.lorbelia.riva.HOME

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
import java.util.ArrayList

/**
 * Product options screen for a story item. It builds the option chips and keeps the option
 * selection, the Add to Cart/overlay visibility and the image pager in step.
 */
class StoryFragment : Fragment(), StoriesProgressView.StoriesListener {

    private var mActivity: Activity? = null
    private var progressBarStatic: ProgressBar? = null
    private var txtAddToCart: TextView? = null
    private var txtOverlay: TextView? = null

    lateinit var listener: View.OnTouchListener

    var strConfigType: String? = ""
    private var bool_single_item = true
    /**
     * One entry per option index, with "" meaning nothing chosen. Entries are assigned by index,
     * never added, so the list must already hold at least arrListConfig.size entries before
     * setConfig runs.
     */
    var arrListValues: ArrayList<String>? = null
    var strConfigImage = ""
    private var arrLstArrTextConfig: ArrayList<ArrayList<TextView>>? = null
    private var arrLstArrTypeConfig: ArrayList<ArrayList<String>>? = null
    private var arrLstArrLayoutConfig: ArrayList<ArrayList<LinearLayout>>? = null
    private var arrLstArrConfigBool: ArrayList<ArrayList<Boolean>>? = null

    /**
     * -1 means no color or size chosen yet. Both are set to the tapped index on a color click, and
     * size_position goes back to -1 when a color is preselected.
     */
    var color_position = -1
    var size_position = -1

    companion object {

        fun newInstance(position: Int,
                        arrList: ArrayList<TimeLineModel>,
                        post: Int,
                        first: Boolean,
                        img: String): StoryFragment {
            val f = StoryFragment()
            val b = Bundle()
            // position is stored under "post" and post under "frag_post". Readers of the arguments
            // must use these exact keys.
            b.putInt("post", position)
            b.putSerializable("arrList", arrList)
            // The Int is boxed, which makes it Serializable; it has to be read back with
            // getSerializable, not getInt.
            b.putSerializable("frag_post", post)
            b.putBoolean("first", first)
            b.putString("image", img)
            f.arguments = b
            return f
        }
    }

    // Builds the views of the configurable options and, when coming from "Config",
    // applies the default color selection to the options and the image pager.
    fun setConfig(arrListConfig: ArrayList<ProductDetailData.ConfigurableOption>,
                  poductModel: ProductDetailData, strFrom: String, linCustomOpt: LinearLayout,
                  pager: AutoScrollViewPager, viewPagerIndicator: InstaDotView) {

        // The progress bar and both text views must already be set, or these !! calls throw.
        progressBarStatic!!.visibility = View.GONE
        // With no options, there is nothing to choose, so Add to Cart is shown right away.
        if (arrListConfig.size > 0) {
            txtOverlay!!.visibility = View.VISIBLE
            txtAddToCart!!.visibility = View.GONE
            linCustomOpt.removeAllViews()
            // Four parallel lists, indexed [option index][attribute index]. They are rebuilt on
            // every call and filled in the same order, so one pair of indexes names the same text
            // view, type, layout and toggle flag in all four.
            arrLstArrTextConfig = ArrayList<ArrayList<TextView>>()
            arrLstArrTypeConfig = ArrayList<ArrayList<String>>()
            arrLstArrConfigBool = ArrayList<ArrayList<Boolean>>()
            arrLstArrLayoutConfig = ArrayList<ArrayList<LinearLayout>>()
            bool_single_item = true
            // bool_single_item stays true only if no option has more than one attribute; an option
            // with null attributes counts as zero. Example: sizes [1, 1] keep it true, sizes [1,
            // 3] make it false.
            for (i in 0 until arrListConfig.size) {
                if (bool_single_item && ((arrListConfig[i].attributes?.size ?: 0) > 1)) {
                    bool_single_item = false
                    break
                }
            }
            for (post in 0 until arrListConfig.size) {
                val inflater = LayoutInflater.from(mActivity).inflate(R.layout.item_custom_options, null)
                val txtCustom = inflater.findViewById<TextView>(R.id.txtCustom)
                val linItems = inflater.findViewById<LinearLayout>(R.id.linItems)
                txtCustom.text = arrListConfig[post].type?.trim()
                txtCustom.typeface = AppController.getInstance().getSemiBold()
                // The option index is stored as the row's id; the click handler reads linItems.id
                // to find which entry of arrListConfig and of the parallel lists it belongs to.
                linItems.id = post
                linItems.removeAllViews()

                val arrLstTextConfigSub = ArrayList<TextView>()
                val arrLstTypeConfigSub = ArrayList<String>()
                val arrLstLayoutConfigSub = ArrayList<LinearLayout>()
                val arrLstConfigBoolSub = ArrayList<Boolean>()
                var strType = ""
                for (attPost in 0 until (arrListConfig[post].attributes?.size ?: 0)) {
                    val textView = TextView(mActivity)
                    val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    val mainLayout = LinearLayout(mActivity)
                    mainLayout.layoutParams = layoutParams
                    mainLayout.removeAllViews()
                    if (arrListConfig[post].attribute_code.equals("color", ignoreCase = true)) {
                        strType = "Color"
                        val imageLayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                        val viewWidth = (1 * resources.getDimension(R.dimen.thirty_dp)).toInt()
                        val viewHeight = (1 * resources.getDimension(R.dimen.thirty_dp)).toInt()
                        val params = LinearLayout.LayoutParams(viewWidth, viewHeight)
                        // Right-to-left layout for Arabic: the 10dp gap goes on the right side
                        // instead of the left.
                        if (AppController.getInstance().isLangArebic) {
                            imageLayoutParams.setMargins(0, 0, (1 * resources.getDimension(R.dimen.ten_dp)).toInt(), 0)
                        } else {
                            imageLayoutParams.setMargins((1 * resources.getDimension(R.dimen.ten_dp)).toInt(), 0, 0, 0)
                        }
                        val imageView = ImageView(mActivity)
                        imageView.layoutParams = imageLayoutParams
                        mainLayout.setPadding((1 * resources.getDimension(R.dimen.item_image_margin)).toInt(), (1 * resources.getDimension(R.dimen.item_image_margin)).toInt(), (1 * resources.getDimension(R.dimen.item_image_margin)).toInt(), (1 * resources.getDimension(R.dimen.item_image_margin)).toInt())
                        mainLayout.layoutParams = imageLayoutParams
                        textView.layoutParams = params
                        // The attribute index is stored as the view id; the click handler reads
                        // it.id back as attPost. The size branch sets the same id.
                        textView.id = attPost
                        // No image load is started once the activity is finishing.
                        if (!mActivity!!.isFinishing) {
                            Glide.with(mActivity!!).asBitmap()
                                    .load(arrListConfig[post].attributes?.get(attPost)?.image_url)
                                    .override(resources.getDimension(R.dimen.twenty_five_dp).toInt(), resources.getDimension(R.dimen.twenty_five_dp).toInt())
                                    .listener(object : RequestListener<Bitmap> {
                                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                                            return false
                                        }

                                        override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                            // resource!! throws if Glide delivers a null bitmap.
                                            val bitmap: Bitmap = getRoundedCornerBitmap(resource!!, 600)
                                            target as ImageViewTarget<*>
                                            // The rounded swatch is shown as the option's background
                                            textView.background = BitmapDrawable(resources, bitmap)
                                            // Returning false lets Glide go on with its default
                                            // handling of the target.
                                            return false
                                        }
                                    })
                                    .into(imageView)
                        }
                    } else {
                        // Every size chip gets the same 7dp leading margin, on the right for
                        // Arabic and on the left otherwise.
                        if (attPost == 0) {
                            if (AppController.getInstance().isLangArebic) {
                                layoutParams.setMargins(0, 0, (1 * resources.getDimension(R.dimen.seven_dp)).toInt(), 0)
                            } else {
                                layoutParams.setMargins((1 * resources.getDimension(R.dimen.seven_dp)).toInt(), 0, 0, 0)
                            }
                        } else {
                            if (AppController.getInstance().isLangArebic) {
                                layoutParams.setMargins(0, 0, (1 * resources.getDimension(R.dimen.seven_dp)).toInt(), 0)
                            } else {
                                layoutParams.setMargins((1 * resources.getDimension(R.dimen.seven_dp)).toInt(), 0, 0, 0)
                            }
                        }
                        strType = "Size"
                        textView.text = arrListConfig[post].attributes?.get(attPost)?.value
                        textView.layoutParams = layoutParams
                        mainLayout.layoutParams = layoutParams
                        textView.gravity = Gravity.CENTER
                        // getDimension already returns pixels, so the size is applied as
                        // COMPLEX_UNIT_PX to keep it from being scaled a second time.
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.eleven_textsize))
                        textView.maxLines = 1
                        textView.setPadding((1 * resources.getDimension(R.dimen.five_dp)).toInt(), (1 * resources.getDimension(R.dimen.five_dp)).toInt(), (1 * resources.getDimension(R.dimen.five_dp)).toInt(), (1 * resources.getDimension(R.dimen.five_dp)).toInt())
                        textView.id = attPost
                        textView.typeface = AppController.getInstance().getSemiBold()
                    }
                    mainLayout.addView(textView)
                    // When every option has a single value and the product is configurable, each
                    // option whose type equals option 0's type is prefilled with its first
                    // attribute value. The view starts unselected with its flag set to true.
                    if (bool_single_item && poductModel.product_type.equals("configurable", ignoreCase = true)) {
                        for (j in 0 until arrListConfig.size) {
                            if (arrListConfig[j].type.equals(arrListConfig[0].type)) {
                                arrListValues!![j] = if (arrListConfig[j].attributes != null && arrListConfig[j].attributes!![0] != null) {
                                    if (arrListConfig[j].attributes!![0].value != null) {
                                        arrListConfig[j].attributes!![0].value!!
                                    } else {
                                        ""
                                    }
                                } else {
                                    ""
                                }
                            }
                        }
                        arrLstConfigBoolSub.add(true)
                        if (!poductModel.product_type.equals("configurable", ignoreCase = true)) {
                            setSelectedState(textView, strType!!, mainLayout)
                            txtAddToCart!!.visibility = View.VISIBLE
                            txtOverlay!!.visibility = View.GONE
                        } else {
                            setUnSelectedState(textView, strType!!, mainLayout)
                        }
                    } else {
                        // Without that prefill, the first option starts enabled but unselected,
                        // and every later option starts disabled until the earlier ones have a
                        // value.
                        if (post == 0) {
                            setUnSelectedState(textView, strType!!, mainLayout)
                        } else {
                            setDisableState(textView, strType!!, mainLayout)
                        }
                        arrLstConfigBoolSub.add(false)
                        txtAddToCart!!.visibility = View.GONE
                        txtOverlay!!.visibility = View.VISIBLE
                    }

                    arrLstTextConfigSub.add(textView)
                    arrLstTypeConfigSub.add(strType!!)
                    arrLstLayoutConfigSub.add(mainLayout)
                    textView.setOnClickListener {
                        val attPost = it.id
                        if (arrListConfig[linItems.id].attribute_code.equals("color", ignoreCase = true)) {
                            // The visible dot count follows the number of images of the tapped
                            // color.
                            viewPagerIndicator.setVisibleDotCounts(arrListConfig[linItems.id].attributes!![attPost].images!!.size)
                            var selectedAttPost = attPost
                            color_position = attPost
                            size_position = attPost
                            if (arrListConfig[linItems.id].attributes!![attPost].should_select!!) {
                                selectedAttPost = attPost
                            }
                            // Images are always taken from option 0's attributes, whichever option
                            // was tapped, so the color option is expected at index 0.
                            val defaultImages = arrListConfig[0].attributes!![selectedAttPost].images!!
                            if (defaultImages.size > 0) {
                                imagePost = attPost
                                pager.removeAllViews()
                                pager.clearOnPageChangeListeners()

                                // The index is clamped back to the first image when it is past the
                                // end. Example: attPost 3 with two images gives image 0.
                                var imgPost = attPost
                                if (imgPost >= defaultImages.size) {
                                    imgPost = 0
                                }
                                strConfigImage = if (arrListConfig[0].attributes != null) {
                                    if (arrListConfig[0].attributes?.get(imgPost)?.images != null &&
                                            arrListConfig[0].attributes?.get(imgPost)?.images?.get(0) != null) {
                                        defaultImages.get(imgPost)
                                    } else {
                                        ""
                                    }
                                } else {
                                    ""
                                }

                            }

                        } else {
                            // Options other than color always show 7 indicator dots.
                            viewPagerIndicator.setVisibleDotCounts(7)
                        }

                        // Tapping a value that is already selected deselects it. Its toggle flag
                        // and is_selected are flipped back, its entry in arrListValues is cleared,
                        // and its type is taken out of strConfigType. Add to Cart is hidden again.
                        if (arrListConfig[linItems.id].attributes!![attPost].is_selected!!) {
                            arrLstArrConfigBool!![linItems.id][attPost] = !arrLstArrConfigBool!![linItems.id][attPost]
                            setUnSelectedState(arrLstArrTextConfig!![linItems.id][attPost],
                                    arrLstArrTypeConfig!![linItems.id][attPost],
                                    arrLstArrLayoutConfig!![linItems.id][attPost])
                            arrListConfig[linItems.id].attributes!![attPost].is_selected = false
                            arrListValues!![linItems.id] = ""
                            // A null is_last, or "Yes" in any case, clears strConfigType
                            // completely. Any other value removes only this option's type from it.
                            if (arrListConfig[linItems.id].is_last != null) {
                                if (arrListConfig[linItems.id].is_last!!.equals("Yes", ignoreCase = true)) {
                                    strConfigType = ""
                                } else {
                                    if (strConfigType!!.contains(",")) {
                                        strConfigType = strConfigType!!.replace((arrListConfig[linItems.id].type.toString() + ",").toRegex(), "")
                                    } else {
                                        strConfigType = strConfigType!!.replace(arrListConfig[linItems.id].type!!.toRegex(), "")
                                    }

                                    if (linItems.id == arrListConfig.size - 1) {
                                        strConfigType = strConfigType!!.replace(" ".toRegex(), "")
                                    }
                                }
                            } else {
                                strConfigType = ""
                            }

                            resetChildViewsToUnsel(linItems.id, arrListConfig)

                            txtAddToCart!!.visibility = View.GONE
                            txtOverlay!!.visibility = View.VISIBLE
                        } else {
                            // An option after the first can only be toggled once the option before
                            // it has a value. Example: with arrListValues = ["Red", ""], a tap on
                            // option 2 does nothing. The is_last handling below still runs either
                            // way.
                            if (linItems.id > 0) {
                                if (arrListValues!![linItems.id - 1].length > 0) {
                                    arrLstArrConfigBool!![linItems.id][attPost] = !arrLstArrConfigBool!![linItems.id][attPost]
                                    if (arrLstArrConfigBool!![linItems.id][attPost]) {
                                        setSelectedState(arrLstArrTextConfig!![linItems.id][attPost], arrLstArrTypeConfig!![linItems.id][attPost], arrLstArrLayoutConfig!![linItems.id][attPost])
                                    } else {
                                        setUnSelectedState(arrLstArrTextConfig!![linItems.id][attPost], arrLstArrTypeConfig!![linItems.id][attPost], arrLstArrLayoutConfig!![linItems.id][attPost])
                                    }
                                    // A null is_selected on the tapped attribute throws here.
                                    arrListConfig[linItems.id].attributes!![attPost].is_selected = !arrListConfig[linItems.id].attributes!![attPost].is_selected!!
                                    arrListValues!![linItems.id] = arrListConfig[linItems.id].attributes!![attPost].value!!
                                }
                            } else {
                                arrLstArrConfigBool!![linItems.id][attPost] = !arrLstArrConfigBool!![linItems.id][attPost]
                                if (arrLstArrConfigBool!![linItems.id][attPost]) {
                                    setSelectedState(arrLstArrTextConfig!![linItems.id][attPost], arrLstArrTypeConfig!![linItems.id][attPost], arrLstArrLayoutConfig!![linItems.id][attPost])
                                } else {
                                    setUnSelectedState(arrLstArrTextConfig!![linItems.id][attPost], arrLstArrTypeConfig!![linItems.id][attPost], arrLstArrLayoutConfig!![linItems.id][attPost])
                                }
                                arrListConfig[linItems.id].attributes!![attPost].is_selected = !arrListConfig[linItems.id].attributes!![attPost].is_selected!!
                                arrListValues!![linItems.id] = arrListConfig[linItems.id].attributes!![attPost].value!!
                            }
                            // When is_last is "Yes", strConfigType becomes just the chosen value
                            // and the option at the next index is enabled. If this is the final
                            // option, Add to Cart is shown instead.
                            if (arrListConfig[linItems.id].is_last != null) {
                                if (arrListConfig[linItems.id].is_last!!.equals("Yes", ignoreCase = true)) {
                                    strConfigType = arrListConfig[linItems.id].attributes!![attPost].value!!
                                    txtAddToCart!!.visibility = View.GONE
                                    txtOverlay!!.visibility = View.VISIBLE
                                    var post: Int
                                    if (linItems.id < arrListConfig.size - 1) {
                                        post = linItems.id + 1
                                    } else {
                                        post = -1
                                    }
                                    if (post != -1) {
                                        setAttributeOptions(post, arrListConfig, true)
                                    } else {
                                        txtAddToCart!!.visibility = View.VISIBLE
                                        txtOverlay!!.visibility = View.GONE
                                    }
                                } else {
                                    // The option's type is removed, with its trailing comma when
                                    // the string holds one, and the new value is appended. The
                                    // type is used as a regular expression, so characters such as
                                    // '.' or '(' in it act as pattern syntax.
                                    if (strConfigType!!.contains(",")) {
                                        strConfigType = strConfigType!!.replace((arrListConfig[linItems.id].type.toString() + ",").toRegex(), "")
                                    } else {
                                        strConfigType = strConfigType!!.replace(arrListConfig[linItems.id].type!!.toRegex(), "")
                                    }

                                    // Only for the final option are all spaces stripped from
                                    // strConfigType.
                                    if (linItems.id == arrListConfig.size - 1) {
                                        strConfigType = strConfigType!!.replace(" ".toRegex(), "")
                                    }
                                    strConfigType = strConfigType + arrListValues!![linItems.id]

                                    // This picks the next option to enable. The first unselected
                                    // option whose attribute_code is "size" wins; otherwise the
                                    // first unselected option of any kind is used. -1 means every
                                    // option is selected, so Add to Cart is shown. A null
                                    // is_selected on an option throws here.
                                    var post = -1
                                    for (i in 0 until arrListConfig.size) {
                                        if (!arrListConfig[i].is_selected!!) {
                                            if (arrListConfig[i].attribute_code.equals("size", ignoreCase = true)) {
                                                post = i
                                                break
                                            } else if (post == -1) {
                                                post = i
                                            }
                                        }
                                    }
                                    if (post != -1) {
                                        setAttributeOptions(post, arrListConfig, true)
                                    } else {
                                        txtAddToCart!!.visibility = View.VISIBLE
                                        txtOverlay!!.visibility = View.GONE
                                    }
                                }
                            } else {
                                strConfigType = ""
                            }
                        }
                    }
                    linItems.addView(mainLayout)
                }
                arrLstArrTextConfig!!.add(arrLstTextConfigSub)
                arrLstArrTypeConfig!!.add(arrLstTypeConfigSub)
                arrLstArrLayoutConfig!!.add(arrLstLayoutConfigSub)
                arrLstArrConfigBool!!.add(arrLstConfigBoolSub)
                linCustomOpt.addView(inflater)
            }
        } else {
            txtOverlay!!.visibility = View.GONE
            txtAddToCart!!.visibility = View.VISIBLE
        }

        // A default selection is applied only for a non-empty list when strFrom is exactly
        // "Config"; the check is case-sensitive.
        if (arrListConfig.size > 0 && strFrom == "Config") {

            for (i in 0 until arrListConfig.size) {
                // A color option with exactly one value is selected automatically, and its images
                // are loaded into the pager.
                if (arrListConfig[i].attribute_code.equals("color", ignoreCase = true) &&
                        arrListConfig[i].attributes != null && arrListConfig[i].attributes!!.size == 1) {
                    color_position = 0
                    size_position = -1
                    setSelectedColor(i, 0)
                    if (arrListConfig[0].type.equals("color", ignoreCase = true)) {
                        var images: ArrayList<String>? = null
                        if (arrListConfig[0].attributes != null && arrListConfig[0].attributes!![i] != null) {
                            images = arrListConfig[0].attributes!![i].images
                        }
                        if (images != null && arrListConfig[0].attributes!![i] != null
                                && arrListConfig[0].attributes!![i].images != null && arrListConfig[0].attributes!![i].images!!.size > 0) {
                            // The old page views and listeners are cleared first. This leaves
                            // exactly one listener driving the indicator, not one added per call.
                            pager.removeAllViews()
                            pager.clearOnPageChangeListeners()
                            pager.adapter = ImagePagerAdapter(arrListConfig[0].attributes?.get(i)?.images as ArrayList<String>)
                            if (pager.adapter != null) {
                                pager.adapter!!.notifyDataSetChanged()
                            }
                            // The pager is moved to page 0 and the indicator is reset and synced
                            // before the new listener is attached.
                            pager.currentItem = 0
                            viewPagerIndicator.resetPageNo()
                            viewPagerIndicator.setNoOfPages(if (arrListConfig[0].attributes != null && arrListConfig[0].attributes!!.get(i) != null
                                    && arrListConfig[0].attributes!!.get(i).images != null) arrListConfig[0].attributes!!.get(i).images!!.size else 0)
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
                    }

                    for (j in 0 until arrListConfig.size) {
                        if (arrListConfig[j].type == arrListConfig[i].type) {
                            arrListValues!![j] = if (arrListConfig[j].attributes != null && arrListConfig[j].attributes!![0] != null) {
                                if (arrListConfig[j].attributes!![0].value != null) {
                                    arrListConfig[j].attributes!![0].value!!
                                } else {
                                    ""
                                }
                            } else {
                                ""
                            }
                            if (arrListConfig[j].is_last != null) {
                                // This check is case-sensitive, unlike the one in the click
                                // handler, so "yes" takes the else branch here.
                                if (arrListConfig[j].is_last.equals("Yes")) {
                                    strConfigType = ""
                                } else {
                                    if (strConfigType?.contains(",") == true) {
                                        strConfigType = strConfigType?.replace((arrListConfig[j].type.toString() + ",").toRegex(), "")
                                    } else {
                                        strConfigType = strConfigType?.replace(arrListConfig[j].type!!.toRegex(), "")
                                    }
                                    if (j == arrListConfig.size - 1) {
                                        strConfigType = strConfigType?.replace(" ".toRegex(), "")
                                    }
                                }
                            } else {
                                strConfigType = ""
                            }
                        }
                    }
                    // The rows are reset and the option's values are rebuilt from this option's
                    // index with the flag false. continue then skips the multi-value handling for
                    // the same option.
                    resetChildViewsToUnsel(i, arrListConfig)
                    setAttributeOptions(i, arrListConfig, false)
                    continue
                }

                // Any exception during the multi-value preselection is printed, and the loop moves
                // on to the next option.
                try {
                    if (arrListConfig[i].attribute_code.equals("color", ignoreCase = true) &&
                            arrListConfig[i].attributes != null && arrListConfig[i].attributes!!.size > 1) {
                        for (j in 0 until arrListConfig[i].attributes!!.size) {
                            if (arrListConfig[i].attribute_code.equals("color", ignoreCase = true)) {
                                // Each value flagged should_select that is not already the current
                                // color gets applied. If several are flagged, the last one wins,
                                // because color_position moves forward each time.
                                if (arrListConfig[i].attributes!![j] != null && arrListConfig[i].attributes!![j].should_select == true &&
                                        j != color_position) {

                                    color_position = j
                                    size_position = -1
                                    // The color is applied at option 0, the same index-0
                                    // assumption the click handler makes.
                                    setSelectedColor(0, j)

                                    var images: ArrayList<String>? = null
                                    if (arrListConfig[0].attributes != null && arrListConfig[0].attributes!![j] != null) {
                                        images = arrListConfig[0].attributes!![j].images
                                    }

                                    if (images != null) {
                                        if ((arrListConfig[0].attributes != null && arrListConfig[0].attributes!![j] != null
                                                        && arrListConfig[0].attributes!![j].images != null && arrListConfig[0].attributes!![j].images!!.size > 0)) {
                                            pager.removeAllViews()
                                            pager.clearOnPageChangeListeners()
                                            pager.adapter = ImagePagerAdapter(arrListConfig[0].attributes?.get(j)?.images as ArrayList<String>)
                                            pager.adapter!!.notifyDataSetChanged()
                                            // strConfigImage becomes the first image of the
                                            // preselected color, or "" if there is none.
                                            strConfigImage = arrListConfig[0].attributes?.get(j)?.images?.get(0) ?: ""
                                            pager.currentItem = 0
                                            viewPagerIndicator.resetPageNo()
                                            viewPagerIndicator.setNoOfPages(if (arrListConfig[0].attributes != null && arrListConfig[0].attributes!![j] != null
                                                    && arrListConfig[0].attributes!![j].images != null) arrListConfig[0].attributes!![j].images!!.size else 0)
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
                                    }

                                    // Options whose type equals option 0's type are prefilled with
                                    // the value at index j instead of index 0.
                                    for (k in 0 until arrListConfig.size) {
                                        if (arrListConfig[k].type.equals(arrListConfig[0].type)) {
                                            arrListValues!![k] = if (arrListConfig[k].attributes != null && arrListConfig[k].attributes!![j] != null) {
                                                if (arrListConfig[k].attributes!![j].value != null) {
                                                    arrListConfig[k].attributes!![j].value!!
                                                } else {
                                                    ""
                                                }
                                            } else {
                                                ""
                                            }
                                            if (arrListConfig[k].is_last != null) {
                                                if (arrListConfig[k].is_last.equals("Yes")) {
                                                    strConfigType = ""
                                                } else {
                                                    if (strConfigType!!.contains(",")) {
                                                        strConfigType = strConfigType!!.replace((arrListConfig[k].type.toString() + ",").toRegex(), "")
                                                    } else {
                                                        strConfigType = strConfigType!!.replace(arrListConfig[k].type!!.toRegex(), "")
                                                    }

                                                    if (k == arrListConfig.size - 1) {
                                                        strConfigType = strConfigType!!.replace(" ".toRegex(), "")
                                                    }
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
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
    }


}
