package com.lorbelia.riva.HOME

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lorbelia.riva.HOME.Model.TimeLineModel
import com.lorbelia.riva.Login.Model.AddCartRequestModel
import com.lorbelia.riva.ProductDetail.ProductDetailData
import com.lorbelia.riva.R
import com.lorbelia.riva.TImelineStory.StoriesProgressView
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.ConnectionDetector
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.RequestInterface
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.util.ArrayList

class StoryFragment : Fragment(), StoriesProgressView.StoriesListener {

    private var globalPost: Int? = 0
    private var globalClass: Global? = null
    private var strParentId = ""
    private var strUserId = ""
    private var strProductId = ""

    private var cd: ConnectionDetector? = null
    private var mCompositeDisposable: CompositeDisposable? = null
    private var strAttributeId = ""
    private var strOptionId = ""

    private var arrListOptionsGlobal: ArrayList<ProductDetailData.ConfigurableOption>? = null
    private var arrLstArrTextConfig: ArrayList<ArrayList<TextView>>? = null
    private var arrLstArrTypeConfig: ArrayList<ArrayList<String>>? = null
    private var arrLstArrLayoutConfig: ArrayList<ArrayList<LinearLayout>>? = null
    private var arrLstArrConfigBool: ArrayList<ArrayList<Boolean>>? = null

    companion object {
        /**
         * The position is stored under "post" and the post value under "frag_post"; any code
         * reading the arguments must use these same keys.
         */
        fun newInstance(position: Int, arrList: ArrayList<TimeLineModel>, post: Int, isFirst: Boolean, img: String): StoryFragment {
            val bundle = Bundle()
            bundle.putInt("post", position)
            bundle.putSerializable("arrList", arrList)
            bundle.putSerializable("frag_post", post)
            bundle.putBoolean("first", isFirst)
            bundle.putString("image", img)
            val fragment = StoryFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * The rounded rectangle acts as a mask. Under SRC_IN the bitmap's pixels survive only where
     * the mask was drawn, so the corners stay transparent and the mask's own colour never reaches
     * the output.
     */
    private fun getRoundedCornerBitmap(bitmap: Bitmap, pixels: Int): Bitmap {
        val output = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)

        val color = -0xbdbdbe
        val paint = Paint()
        val rect = Rect(0, 0, bitmap.width, bitmap.height)
        val rectF = RectF(rect)
        val roundPx = pixels.toFloat()

        paint.isAntiAlias = true
        // Starts from a fully transparent canvas so the area outside the rounded shape stays
        // see-through.
        canvas.drawARGB(0, 0, 0, 0)
        paint.color = color
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint)

        // The xfermode must be set after the mask is drawn and before the bitmap; reversing this
        // order would draw the bitmap unclipped.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, rect, rect, paint)
        return output
    }

    // Collects the selected attribute and option ids, then loads the matching configurations
    internal fun setAttributeOptions(post: Int, arrLstCustomOptions: ArrayList<ProductDetailData.ConfigurableOption>, is_size: Boolean) {
        @Suppress("LocalVariableName")
        val size: Int
        if (!is_size) {
            strAttributeId = ""
            strOptionId = ""
            size = arrLstArrConfigBool!!.size
            if (size > 0) {
                for (i in 0 until size) {
                    @Suppress("LocalVariableName")
                    val size1 = arrLstArrConfigBool!!.get(i).size
                    if (size1 > 0) {
                        for (i1 in 0 until size1) {
                            @Suppress("LocalVariableName")
                            val return_value = arrLstArrConfigBool!!.get(i).get(i1)
                            if (return_value) {
                                // Builds comma-terminated lists: with two selected options the
                                // result has the form "a,b," including the trailing comma. A null
                                // attribute list or entry appends "null," rather than skipping.
                                strAttributeId += arrLstCustomOptions.get(i).attribute_id + ","
                                strOptionId += arrLstCustomOptions.get(i).attributes?.get(i1)?.option_id + ","
                            }
                        }
                    }
                }
            }
        } else {
            // Unlike the other branch, the id strings are not cleared here, so new ids are
            // appended to whatever the strings already hold.
            size = if (arrLstArrConfigBool == null) 0 else arrLstArrConfigBool!!.size

            if (size > 0) {
                for (i in 0 until size) {
                    val size1 = if (arrLstArrConfigBool != null && arrLstArrConfigBool!!.get(i) != null) arrLstArrConfigBool!!.get(i).size else 0
                    if (size1 > 0) {
                        for (i1 in 0 until size1) {
                            @Suppress("LocalVariableName")
                            val return_value = arrLstArrConfigBool!!.get(i).get(i1)
                            if (return_value) {
                                strAttributeId += arrLstCustomOptions.get(i).attribute_id + ","
                                // In this branch the option id always comes from the first
                                // attribute, whichever flag index i1 is set.
                                strOptionId += arrLstCustomOptions.get(i).attributes?.get(0)?.option_id + ","
                            }
                        }
                    }
                }
            }
        }

        // Without a connection the id strings are still rebuilt, but globalPost and
        // arrListOptionsGlobal keep their old values and nothing is loaded.
        if (cd?.isConnectingToInternet() == true) {
            globalPost = post
            arrListOptionsGlobal = arrLstCustomOptions
            asyncConfig().execute()
        }
    }

    internal fun setSelectedColor(parent_position: Int, position: Int) {
        val size = if (arrLstArrTextConfig != null && arrLstArrTextConfig!!.get(parent_position) != null) arrLstArrTextConfig!!.get(parent_position).size else 0
        if (size > 0) {
            for (i in 0 until size) {
                val textViews = if (arrLstArrTextConfig != null && arrLstArrTextConfig!!.get(parent_position) != null) arrLstArrTextConfig!!.get(parent_position).get(i) else null
                val strType = if (arrLstArrTypeConfig != null && arrLstArrTypeConfig!!.get(parent_position) != null) arrLstArrTypeConfig!!.get(parent_position).get(i) else null
                val layout = if (arrLstArrLayoutConfig != null && arrLstArrLayoutConfig!!.get(parent_position) != null) arrLstArrLayoutConfig!!.get(parent_position).get(i) else null

                // Only one option in the group ends up selected; every other enabled option is set
                // back to unselected.
                if (i == position) {
                    if (layout != null && textViews != null) {
                        setSelectedState(textViews, strType ?: "", layout)
                    }
                    if (arrLstArrConfigBool != null && arrLstArrConfigBool!!.get(parent_position) != null) {
                        arrLstArrConfigBool!!.get(parent_position).set(i, true)
                    }
                } else {
                    // Disabled options are drawn in the stroke colour and stay untouched
                    val return_value = textViews != null && textViews.currentTextColor == resources.getColor(R.color.stroke_color)

                    if (!return_value) {
                        if (layout != null && textViews != null) {
                            setUnSelectedState(textViews, strType ?: "", layout)
                        }
                        if (arrLstArrConfigBool != null && arrLstArrConfigBool!!.get(parent_position) != null) {
                            arrLstArrConfigBool!!.get(parent_position).set(i, false)
                        }
                    }
                }
            }
        }
    }

    private fun resetToDisableConfigViews(textViews: ArrayList<TextView>, strTypes: ArrayList<String>, layouts: ArrayList<LinearLayout>) {
        val size = textViews.size
        if (size > 0) {
            for (i in 0 until size) {
                val textView = textViews.get(i)
                val strType = strTypes.get(i)
                val layout = layouts.get(i)

                setDisableState(textView, strType, layout)
            }
        }
    }

    internal fun resetChildViewsToUnsel(parent_position: Int, arrLstCustomOptions: ArrayList<ProductDetailData.ConfigurableOption>) {

        // Only groups after parent_position are reset. For example, with 3 groups and parent 0,
        // groups 1 and 2 are reset; with parent 2 there are no later groups and nothing changes.
        val arr_size = arrLstCustomOptions.size - 1 - parent_position
        if (arr_size > 0) {
            for (i in parent_position + 1 until arrLstCustomOptions.size) {

                // Assumes the text, type, layout and flag lists each have an entry for every
                // option index up to arrLstCustomOptions.size - 1.
                val size = arrLstArrTextConfig!!.get(i).size
                if (size > 0) {
                    for (i2 in 0 until size) {
                        val textView = arrLstArrTextConfig!!.get(i).get(i2)
                        val strType = arrLstArrTypeConfig!!.get(i).get(i2)
                        val layout = arrLstArrLayoutConfig!!.get(i).get(i2)

                        setUnSelectedState(textView, strType, layout)
                        arrLstArrConfigBool!!.get(i).set(i2, false)
                    }
                }
            }
        }
    }

    private fun resetChildViewsToDisable(parent_position: Int, arrLstCustomOptions: ArrayList<ProductDetailData.ConfigurableOption>) {
        val arr_size = arrLstCustomOptions.size - 1 - parent_position
        if (arr_size > 0) {
            // Same range rule as resetChildViewsToUnsel, but the later groups are disabled instead
            // of unselected. Their flags are cleared either way.
            for (i in parent_position + 1 until arrLstCustomOptions.size) {

                val size = arrLstArrTextConfig!!.get(i).size
                if (size > 0) {
                    for (i2 in 0 until size) {
                        val textView = arrLstArrTextConfig!!.get(i).get(i2)
                        val strType = arrLstArrTypeConfig!!.get(i).get(i2)
                        val layout = arrLstArrLayoutConfig!!.get(i).get(i2)

                        setDisableState(textView, strType, layout)
                        arrLstArrConfigBool!!.get(i).set(i2, false)
                    }
                }
            }
        }
    }

    private fun setDisableState(textView: TextView, strType: String, layout: LinearLayout) {
        // Only "Size" options change their text view and enabled state. For any other type, only
        // the layout background changes and the view stays clickable.
        if (strType == "Size") {
            textView.textSize = globalClass!!.dp2px(resources.getDimension(R.dimen.eleven_textsize)).toFloat()
            textView.setTextColor(resources.getColor(R.color.stroke_color))
            textView.setBackgroundResource(R.drawable.attributes_disable_border)
            textView.isEnabled = false
        }
        else {
            layout.setBackgroundResource(R.drawable.attributes_disable_color_border)
        }
    }

    private fun setUnSelectedState(textView: TextView, strType: String, layout: LinearLayout) {
        if (strType == "Size") {
            textView.textSize = globalClass!!.dp2px(resources.getDimension(R.dimen.eleven_textsize)).toFloat()
            textView.setTextColor(resources.getColor(R.color.secondary_color))
            textView.setBackgroundResource(R.drawable.attributes_unsel_border)
            textView.isEnabled = true
        } else {
            layout.setBackgroundResource(R.drawable.attributes_unsel_color_border)
        }
    }

    private fun setSelectedState(textView: TextView, strType: String, layout: LinearLayout) {
        if (strType == "Size") {
            textView.textSize = globalClass!!.dp2px(resources.getDimension(R.dimen.eleven_textsize)).toFloat()
            textView.setTextColor(resources.getColor(R.color.white))
            textView.setBackgroundResource(R.drawable.attributes_sel_border)
            textView.isEnabled = true
        } else {
            layout.setBackgroundResource(R.drawable.attribute_sel_color_border)
        }
    }

    private fun convertToString(inStream: InputStream): String {
        val reader = BufferedReader(InputStreamReader(inStream))
        var line: String? = ""
        var result = ""
        return try {
            do {
                line = reader.readLine()
                line?.let { result += it }
            } while (line != null)
            result
        } catch (e: Exception) {
            result
        }
    }

    private fun addToCart() {
        showProgress()

        val ri = RequestInterface.Companion.create()

        // The quantity is always "1". The store code is force-unwrapped, so a null store code
        // throws before any request is made.
        val ListData = AddCartRequestModel(strUserId,
                strProductId,
                strParentId,
                "1",
                AppController.instance.storeCode!!)

        if (mCompositeDisposable != null) {
            // The request runs on the IO scheduler and its results are delivered on the main
            // thread. Adding the subscription to mCompositeDisposable lets it be disposed together
            // with the fragment's other requests.
            mCompositeDisposable!!.add(ri.addCART(globalClass!!.DOMAIN + "customer/addcartproduct", ListData)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(this::handleResponse, this::handleError))
        }
    }
}
