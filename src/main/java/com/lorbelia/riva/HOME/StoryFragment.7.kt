package com.lorbelia.riva.HOME

import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lorbelia.riva.ProductDetail.ProductDetailData
import com.lorbelia.riva.TImelineStory.StoriesProgressView

class StoryFragment : Fragment() , StoriesProgressView.StoriesListener {

    private var arrList: ArrayList<ProductDetailData>? = null

    var arrListValues: ArrayList<String>? = null

    var strConfigType : String?  = ""

    var size_position: Int = -1


    /* Updates the configurable option views and the selected values from the given options */
    private fun updateConfigOpts(arrLstCompareConfig: ArrayList<ProductDetailData.ConfigurableOption>) {

        val arrLst = ArrayList<String>()

        if (arrLstCompareConfig.size > 0){
            for (i in 0 until arrLstCompareConfig.size) {
                // Only the first product's options are compared. A null arrList gives 0 and skips
                // the loop.
                val config_size = arrList?.get(0)?.configurable_option?.size ?: 0
                for (j in 0 until config_size) {
                    if(arrLstCompareConfig.get(i).attribute_id == arrList?.get(0)?.configurable_option?.get(j)?.attribute_id){
                        val arrWholeAttributes = arrList?.get(0)?.configurable_option?.get(j)?.attributes

                        // The three view lists run parallel to arrList[0]'s configurable_option,
                        // indexed [option][attribute], so j selects the same option in each. Any
                        // of them being null throws here.
                        resetToDisableConfigViews(arrLstArrTextConfig?.get(j)!!, arrLstArrTypeConfig?.get(j)!!, arrLstArrLayoutConfig?.get(j)!!)

                        /* configurableOptions next updated array list */
                        val nextUpdatedConfigList = arrLstCompareConfig.get(i)
                        val nextUpdatedWholeAttributes = nextUpdatedConfigList.attributes
                        val arrListLastOneAttributesCount = nextUpdatedWholeAttributes?.size ?: 0
                        for (k in 0 until arrListLastOneAttributesCount) {

                            /*set clean last one whole array list*/
                            for (m in 0 until (arrWholeAttributes?.size?:0)) {
                                val updatedLastAttrId = nextUpdatedWholeAttributes?.get(k)?.option_id
                                val wholeAttrId = arrWholeAttributes?.get(m)?.option_id
                                if(updatedLastAttrId == wholeAttrId){
                                    if(nextUpdatedWholeAttributes?.size == 1){
                                        arrList?.get(0)?.configurable_option as ArrayList<ProductDetailData.ConfigurableOption>
                                    }
                                    setUnSelectedState(
                                        arrLstArrTextConfig!![j][m], arrLstArrTypeConfig!![j][m]
                                        , arrLstArrLayoutConfig!![j][m]
                                    )
                                    // Option ids are matched once each, and the first view with
                                    // that id is reset.
                                    break
                                }
                            }
                        }
                        // Only the first option with a matching attribute_id is handled per
                        // compare entry.
                        break
                    }
                }
            }
        }



        if (arrLstCompareConfig.size>0) {
            for (i in 0 until arrLstCompareConfig?.size) {
                // Only options narrowed to a single attribute drive the selection below.
                if (arrLstCompareConfig?.get(i)?.attributes?.size == 1) {
                    var i2 = 0
                    while (i2 < arrLstCompareConfig?.size) {
                        // Entries sharing the type of entry i are processed, including entry i
                        // itself.
                        if (arrLstCompareConfig?.get(i2).type
                            == arrLstCompareConfig?.get(i)?.type
                        ) {
                            // Size values go to slot 1 and every other type to slot 0, so
                            // arrListValues needs at least two entries or set throws.
                            if (arrLstCompareConfig[i2].type.equals("size", ignoreCase = true)) {
                                if (arrListValues != null) {
                                    arrListValues!!.set(
                                        1,
                                        arrLstCompareConfig[i2].attributes?.get(i)?.value?:""
                                    )
                                }
                            } else {
                                if (arrListValues != null) {
                                    arrListValues!!.set(
                                        0,
                                        arrLstCompareConfig?.get(i2)?.attributes?.get(i)?.value?:""
                                    )
                                }
                            }
                            if (arrLstCompareConfig.get(i2).is_last != null && arrLstCompareConfig.get(
                                    i2
                                ).is_last != "Yes"
                            ) {
                                // strConfigType is a comma-separated list of types. With a comma
                                // present, "type," is removed, so "color,size" minus "color"
                                // becomes "size". Otherwise the bare type is removed. The type is
                                // used as a regex pattern.
                                if (strConfigType != null && strConfigType!!.contains(",")) strConfigType =
                                    strConfigType?.replace(Regex(arrLstCompareConfig.get(i2).type + ","), "") else strConfigType =
                                    strConfigType?.replace(arrLstCompareConfig.get(i2).type?.toRegex() as Regex, "")
                                // Spaces left by the removals are stripped only when the match is
                                // the last option in the list.
                                if (i2 == arrLstCompareConfig.size - 1) {
                                    strConfigType =
                                        strConfigType?.replace(Regex(" "), "")
                                }
                            } else {
                                // A null is_last or "Yes" clears every pending type at once.
                                strConfigType = ""
                            }
                            // This runs only with exactly two reset options. Index 1 is the option
                            // whose attributes are matched against each compare option's first
                            // value, ignoring case.
                            if (arrListResetOption?.size == 2) {
                                for (m in 0 until (arrListResetOption?.get(1)?.attributes?.size ?: 0)) {
                                    for (j in arrLstCompareConfig.indices) {
                                        if (arrListResetOption?.get(1)?.attributes?.get(m)?.value
                                                .equals(
                                                    arrLstCompareConfig[j].attributes?.get(0)?.value,
                                                    ignoreCase = true
                                                )
                                        ) {
                                            // size_position keeps the index of the last matching
                                            // attribute and stays -1 if nothing matched.
                                            size_position = m
                                            resetChildViewsToUnsel(
                                                i,
                                                arrLstCompareConfig
                                            )
                                            setAttributeOptions(1, arrLstCompareConfig, true)
                                            setSelectedColor(1, m)
                                        }
                                    }
                                }
                            }

                        }
                        i2++
                    }
                }
            }
        }
    }

    private var arrLstArrLayoutConfig : ArrayList<ArrayList<LinearLayout>> ? = null
    private var arrLstArrTextConfig : ArrayList<ArrayList<TextView>> ? = null
    private var arrLstArrTypeConfig : ArrayList<ArrayList<String>> ? = null
    private var arrListResetOption:ArrayList<ProductDetailData.ConfigurableOption>? = null

}
