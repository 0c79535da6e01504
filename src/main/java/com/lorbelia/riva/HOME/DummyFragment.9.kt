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
import java.io.Reader
import java.util.ArrayList

class DummyFragment : Fragment(), StoriesProgressView.StoriesListener {

    private var globalPost: Int? = 0
    private var globalClass: Global? = null
    private var strUserId: String =""
    private var strProductId: String = ""
    private var strAttributeId: String = ""
    private var strOptionId: String = ""
    private var strParentId: String = ""
    private var arrListOptionsGlobal: ArrayList<ProductDetailData.ConfigurableOption>? = null
    private var arrLstArrConfigBool: ArrayList<ArrayList<Boolean>>? = null
    private var arrLstArrTextConfig: ArrayList<ArrayList<TextView>>? = null
    private var arrLstArrLayoutConfig: ArrayList<ArrayList<LinearLayout>>? = null
    private var arrLstArrTypeConfig: ArrayList<ArrayList<String>>? = null
    private var mCompositeDisposable: CompositeDisposable? = null
    private var cd: ConnectionDetector? = null

    companion object {
        fun newInstance(position: Int, arrList: ArrayList<TimeLineModel>, post: Int, first: Boolean,img:String): DummyFragment {
            val bundle = Bundle()
            // The "post" key holds position, while the post argument goes under "frag_post".
            bundle.putInt("post", position)
            bundle.putSerializable("arrList", arrList)
            bundle.putSerializable("frag_post", post)
            bundle.putBoolean("first", first)
            bundle.putString("image", img)
            val fragment = DummyFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
    /**
     * Draws an opaque rounded rectangle, then uses SRC_IN so the source bitmap shows only where
     * that shape was drawn; corners stay transparent. pixels is the corner radius.
     */
    private fun getRoundedCornerBitmap(bitmap: Bitmap, pixels: Int): Bitmap {
        // ARGB_8888 is needed so the cut-off corners can hold alpha.
        val output = Bitmap.createBitmap(bitmap.width,
                bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val paint = Paint()
        val rect = Rect(0, 0, bitmap.width, bitmap.height)
        val rectF = RectF(rect)
        val roundPx = pixels.toFloat()
        paint.isAntiAlias = true
        canvas.drawARGB(0, 0, 0, 0)
        // Only the alpha of this colour matters, because SRC_IN replaces the colour with the
        // bitmap's pixels.
        paint.color = 0xff424242.toInt()
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, rect, rect, paint)
        return output
    }



    /**
     * Marks entry position in row parent_position as selected and the rest as unselected. Entries
     * whose text colour equals stroke_color, which setDisableState gives "Size" entries, are
     * skipped so they keep their disabled look and flag.
     */
    internal fun setSelectedColor(parent_position: Int, position: Int) {

        for (i in 0..arrLstArrTextConfig!![parent_position].size - 1) {
            val textConfig = arrLstArrTextConfig!![parent_position][i]
            val strType = arrLstArrTypeConfig!![parent_position][i]
            val laytConfig = arrLstArrLayoutConfig!![parent_position][i]
            if (i == position) {
                setSelectedState(textConfig, strType, laytConfig)
                arrLstArrConfigBool!![parent_position][i] = true

            } else {
                if (textConfig.currentTextColor != (resources.getColor(R.color.stroke_color))) {
                    setUnSelectedState(textConfig, strType, laytConfig)
                    arrLstArrConfigBool!![parent_position][i] = false

                }

            }
        }
    }

    private fun resetToDisableConfigViews(textConfigList: ArrayList<TextView>, configType: ArrayList<String>, laytConfig: ArrayList<LinearLayout>) {


        for (i in 0..textConfigList.size - 1) {
            val textConfig = textConfigList[i]
            val strType = configType[i]
            val laytSizeConfig = laytConfig[i]
            setDisableState(textConfig, strType, laytSizeConfig)
        }
    }

    /**
     * Resets every row after parent_position and leaves that row as it is. With 4 options and
     * parent_position 1, i runs 0..2, i == 0 is skipped, and rows 2 and 3 are reset. The view and
     * flag lists need at least arrListOptions.size rows.
     */
    internal fun resetChildViewsToUnsel(parent_position: Int, arrListOptions: ArrayList<ProductDetailData.ConfigurableOption>) {
        var parentPosition = parent_position


        for (i in 0..arrListOptions.size - 1 - parent_position) {
            if (i > 0) {
                parentPosition = parentPosition + 1

                for (j in 0..arrLstArrTextConfig!![parentPosition].size - 1) {
                    val textConfig = arrLstArrTextConfig!![parentPosition][j]
                    val strType = arrLstArrTypeConfig!![parentPosition][j]

                    val laytConfig = arrLstArrLayoutConfig!![parentPosition][j]

                    setUnSelectedState(textConfig, strType, laytConfig)
                    arrLstArrConfigBool!![parentPosition][j] = false
                }
            }
        }

    }

    /**
     * Same row range as resetChildViewsToUnsel, but it puts the later rows into the disabled
     * state.
     */
    private fun resetChildViewsToDisable(parentPosition: Int, arrListOptions: ArrayList<ProductDetailData.ConfigurableOption>) {
        var parentPosition1 = parentPosition
        for (i in 0..arrListOptions.size - 1 - parentPosition) {
            if (i > 0) {
                parentPosition1 = parentPosition1 + 1
                for (j in 0..arrLstArrTextConfig!![parentPosition1].size - 1) {
                    val textConfig = arrLstArrTextConfig!![parentPosition1][j]
                    val strType = arrLstArrTypeConfig!![parentPosition1][j]
                    val laytConfig = arrLstArrLayoutConfig!![parentPosition1][j]
                    setDisableState(textConfig, strType, laytConfig)
                    arrLstArrConfigBool!![parentPosition1][j] = false
                }
            }
        }

    }

    /**
     * "Size" entries are styled on the TextView and disabled. Other types only change the layout
     * background and stay enabled.
     */
    private fun setDisableState(textConfig: TextView, strType: String, laytConfig: LinearLayout) {
        if (strType != "Size") {


                laytConfig.setBackgroundResource(R.drawable.attributes_disable_color_border)
        } else {
            textConfig.textSize = globalClass!!.dp2px(resources.getDimension(R.dimen.eleven_textsize))
            textConfig.setTextColor(resources.getColor(R.color.stroke_color)) // set the color
            textConfig.setBackgroundResource(R.drawable.attributes_disable_border)
            textConfig.setEnabled(false)
        }
    }

    private fun setUnSelectedState(textConfig: TextView, strType: String, laytConfig: LinearLayout) {
        if (strType != "Size") {

                laytConfig.setBackgroundResource(R.drawable.attributes_unsel_color_border)
        } else {
            textConfig.textSize = globalClass!!.dp2px(resources.getDimension(R.dimen.eleven_textsize))
            textConfig.setTextColor(resources.getColor(R.color.secondary_color)) // set the color

            textConfig.setBackgroundResource(R.drawable.attributes_unsel_border)
            textConfig.setEnabled(true)
        }
    }

    private fun setSelectedState(textConfig: TextView, strType: String, laytConfig: LinearLayout) {
        if (strType != "Size") {
            laytConfig.setBackgroundResource(R.drawable.attribute_sel_color_border)
        } else {
            textConfig.textSize = globalClass!!.dp2px(resources.getDimension(R.dimen.eleven_textsize))
            textConfig.setTextColor(resources.getColor(R.color.white)) // set the color
            textConfig.setBackgroundResource(R.drawable.attributes_sel_border)
            textConfig.setEnabled(true)
        }
    }

    /**
     * Lines are joined with no separator, so "a\nb" becomes "ab". If a read fails, the text read
     * so far is returned.
     */
    private fun convertToString(inStream: InputStream): String {
        // Convert the InputStream into a string
        val reader = BufferedReader(InputStreamReader(inStream) as Reader)
        var str = ""
        var line: String?

        try {
            do {
                line = reader.readLine()
                if (line == null) {
                    break
                }
                str += line
            } while (true)
        } catch (e: Exception) {

        }

        return str
    }

    private fun addToCart() {
        showProgress()
        val requestInterface = RequestInterface.create()
        // Quantity is always "1". storeCode must not be null here.
        val model   = AddCartRequestModel(strUserId, strProductId, strParentId, "1", AppController.instance.storeCode!!)
        // The request only runs when mCompositeDisposable is not null. Work runs on io, and
        // handleReponse or handleError runs on the main thread.
        mCompositeDisposable?.add(requestInterface.addCART( globalClass!!.DOMAIN+"customer/addcartproduct" , model)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        { cartModel -> handleReponse(cartModel) },
                        { error -> handleError(error) }
                ))
    }


    /**
     * Builds comma-terminated id lists from the rows flagged true, e.g. "93,142,". When isSize is
     * false, the lists are rebuilt from empty and each entry uses its own option_id.
     */
    internal fun setAttributeOptions(post: Int, arrListOptions: ArrayList<ProductDetailData.ConfigurableOption>, isSize: Boolean) {

        if (!isSize) {
            strAttributeId = ""
            strOptionId = ""
            for (i in 0..arrLstArrConfigBool!!.size - 1) {
                for (j in 0..arrLstArrConfigBool!![i].size - 1) {
                    if (arrLstArrConfigBool!![i][j]) {
                        strAttributeId = strAttributeId + arrListOptions[i].attribute_id + ","
                        strOptionId = strOptionId + arrListOptions[i].attributes?.get(j)?.option_id + ","

                    }
                }
            }
        } else {

            for (i in 0..arrLstArrConfigBool!!.size - 1) {
                for (j in 0..arrLstArrConfigBool!![i].size - 1) {
                    if (arrLstArrConfigBool!![i][j]) {
                        strAttributeId = strAttributeId + arrListOptions[i].attribute_id + ","
                        // In this branch every flagged entry takes the first option's id.
                        strOptionId = strOptionId + arrListOptions[i].attributes?.get(0)?.option_id + ","
                    }
                }
            }
        }



        // When offline the ids are still built, but asyncConfig is not started and the stored post
        // and options stay unchanged.
        if (cd!!.isConnectingToInternet) {
            globalPost = post
            arrListOptionsGlobal = arrListOptions
            asyncConfig().execute()
        }
    }

}
