package com.lorbelia.riva.Wishlist

import android.widget.LinearLayout
import android.widget.TextView
import com.lorbelia.riva.ProductDetail.ProductDetailData
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.ConnectionDetector
import com.lorbelia.riva.Wishlist.Model.OnWishlistClickListener
import java.util.ArrayList

class WishlistActivity : BaseActivity(), OnWishlistClickListener {

    private var globalPost: Int? = 0

    private var strConfigType: String? = ""
    /**
     * Stays -1 until a value of the second reset option matches a returned single value.
     */
    private var sizePosition = -1
    private var arrList: ArrayList<ProductDetailData>? = null

    private var arrListValues: ArrayList<String>? = null

    private var strAttributeId: String? = ""
    private var strOptionId: String? = ""

    private var cd: ConnectionDetector? = null
    /**
     * These four lists run in parallel, indexed [option row][value]. Each row must hold the same
     * number of entries in all four.
     */
    private var arrLstArrTextConfig: ArrayList<ArrayList<TextView>>? = null
    private var arrLstArrLayoutConfig: ArrayList<ArrayList<LinearLayout>>? = null
    private var arrLstArrTypeConfig: ArrayList<ArrayList<String>>? = null
    private var arrLstArrConfigBool: ArrayList<ArrayList<Boolean>>? = null

    private var arrListResetOption: ArrayList<ProductDetailData.ConfigurableOption>? = null

    private var arrListOptionsGlobal: ArrayList<ProductDetailData.ConfigurableOption>? = null

    /**
     * Builds comma-joined attribute and option ids from every flag set to true, each id followed
     * by a trailing comma, e.g. "92,180,".
     */
    private fun setAttributeOptions(post: Int, arrLstCustomOptions: ArrayList<ProductDetailData.ConfigurableOption>,
                                    is_size: Boolean) {
        // Only this branch clears the ids first. The size branch adds to whatever ids are already
        // held.
        if (!is_size) {
            strAttributeId = ""
            strOptionId = ""

            if (arrLstArrConfigBool!!.size > 0) {
                for (i in 0 until arrLstArrConfigBool!!.size) {
                    if (arrLstArrConfigBool!![i].size > 0) {
                        for (j in 0 until arrLstArrConfigBool!![i].size) {
                            if (arrLstArrConfigBool!![i][j] as Boolean) {
                                strAttributeId = strAttributeId + arrLstCustomOptions[i].attribute_id.toString() + ","
                                strOptionId = strOptionId + arrLstCustomOptions[i].attributes?.get(j)?.option_id + ","
                            }

                        }
                    }
                }
            }
        } else {

            if (arrLstArrConfigBool!!.size > 0) {
                for (i in 0 until arrLstArrConfigBool!!.size) {
                    if (arrLstArrConfigBool!![i].size > 0) {
                        for (j in 0 until arrLstArrConfigBool!![i].size) {
                            if (arrLstArrConfigBool!![i][j] as Boolean) {
                                strAttributeId = strAttributeId + arrLstCustomOptions[i].attribute_id.toString() + ","
                                strOptionId = strOptionId + arrLstCustomOptions[i].attributes?.get(0)?.option_id + ","
                            }

                        }
                    }
                }
            }
        }

        // The post and options are stored in fields before the task starts. Offline, the ids are
        // still rebuilt but no request is sent.
        if (cd!!.isConnectingToInternet) {
            globalPost = post
            arrListOptionsGlobal = arrLstCustomOptions
            asyncConfig().execute()
        }
    }

    /**
     * Disables every row after parentPosition and clears its flags. With parentPosition 0 and
     * three options, rows 1 and 2 are reset. The view lists need at least as many rows as
     * arrLstCustomOptions.
     */
    private fun resetChildViewsToDisable(parentPosition: Int,
                                         arrLstCustomOptions: ArrayList<ProductDetailData.ConfigurableOption>) {
        var i = parentPosition
        while (i < arrLstCustomOptions.size - 1) {
            if (arrLstArrTextConfig!![i + 1].size > 0) {
                for (j in 0 until arrLstArrTextConfig!![i + 1].size) {
                    setDisableState(arrLstArrTextConfig!![i + 1][j],
                            arrLstArrTypeConfig!![i + 1][j],
                            arrLstArrLayoutConfig!![i + 1][j])

                    arrLstArrConfigBool!![i + 1][j] = false
                }
            }

            i++
        }
    }

    /**
     * First pass: for each returned option, disable the matching product row, then re-enable only
     * the values the response still offers.
     */
    private fun updateConfigOpts(arrLstCompareConfig: ArrayList<ProductDetailData.ConfigurableOption>) {
        val arrLst_custom_options: ArrayList<String> = ArrayList()

        if (arrLstCompareConfig.size > 0)
            for (i in 0 until arrLstCompareConfig.size) {

                if ((arrList?.get(0)?.configurable_option?.size ?: 0) > 0) {
                    for (j in 0 until (arrList?.get(0)?.configurable_option?.size ?: 0)) {
                        // Attribute ids are compared case-sensitively. The break at the end of
                        // this block stops at the first matching row.
                        if (arrLstCompareConfig[i].attribute_id.equals(arrList?.get(0)?.configurable_option?.get(j)?.attribute_id, ignoreCase = false)) {
                            val arrAttr = arrList?.get(0)?.configurable_option?.get(j)?.attributes
                            resetToDisableConfigViews(arrLstArrTextConfig!![j], arrLstArrTypeConfig!![j], arrLstArrLayoutConfig!![j])

                            if (arrLstCompareConfig[i].attributes != null) {
                                if (arrLstCompareConfig[i].attributes!!.size > 0) {
                                    for (k in 0 until arrLstCompareConfig[i].attributes!!.size) {

                                        if (arrAttr != null) {
                                            if (arrAttr.size > 0) {
                                                for (l in 0 until arrAttr.size) {
                                                    if (arrLstCompareConfig[i].attributes?.get(k)?.option_id.equals(arrAttr[l].option_id, ignoreCase = false)) {
                                                        if (arrLstCompareConfig[i].attributes != null && arrLstCompareConfig[i].attributes!!.size == 1) {
                                                            arrList?.get(0)?.configurable_option as ArrayList<ProductDetailData.ConfigurableOption>
                                                        }
                                                        setUnSelectedState(arrLstArrTextConfig!![j][l], arrLstArrTypeConfig!![j][l], arrLstArrLayoutConfig!![j][l])
                                                        // Each returned option_id re-enables at most one
                                                        // view in the row.
                                                        break
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            break
                        }
                    }
                }

            }
        // Second pass: options left with exactly one value are treated as decided.
        if (arrLstCompareConfig.size > 0)
            for (i in 0 until arrLstCompareConfig.size) {
                if (arrLstCompareConfig[i].attributes != null) {
                    if (arrLstCompareConfig[i].attributes!!.size == 1) {
                        for (j in 0 until arrLstCompareConfig.size) {
                            if (arrLstCompareConfig[j].type.equals(arrLstCompareConfig[i].type, ignoreCase = false)) {
                                // A "size" type, in any case, writes slot 1 and every other type
                                // writes slot 0, so arrListValues needs at least two entries.
                                if (arrLstCompareConfig[j].type.equals("size", ignoreCase = true)) {
                                    arrListValues?.set(1, arrLstCompareConfig[j].attributes?.get(i)?.value ?: "")
                                } else {
                                    arrListValues?.set(0, arrLstCompareConfig[j].attributes?.get(i)?.value ?: "")
                                }


                                // A missing is_last, or exactly "Yes", clears the pending types.
                                // Otherwise only this type is removed.
                                if (arrLstCompareConfig[j].is_last == null || arrLstCompareConfig[j].is_last.equals("Yes", ignoreCase = false)) {
                                    strConfigType = ""
                                } else {
                                    if (strConfigType!!.contains(",")) {
                                        // The type is used as a regular expression, not matched
                                        // literally. With more than one type pending, its trailing
                                        // comma is removed too.
                                        strConfigType = strConfigType?.replace((arrLstCompareConfig[j].type + ",").toRegex(), "")
                                    } else {
                                        strConfigType = strConfigType?.replace(arrLstCompareConfig[j].type!!.toRegex(), "")
                                    }

                                    // Spaces are stripped only when the last option is reached.
                                    if (j == arrLstCompareConfig.size - 1) {
                                        strConfigType = strConfigType?.replace(" ".toRegex(), "")
                                    }
                                }

                                // Runs only when the reset list holds exactly two options. Values
                                // of the second option are matched case-insensitively against the
                                // first value of each returned option.
                                if (arrListResetOption != null) {
                                    if (arrListResetOption!!.size == 2) {

                                        if ((arrListResetOption?.get(1)?.attributes?.size ?: 0) > 0) {
                                            for (k in 0 until arrListResetOption?.get(1)?.attributes!!.size) {
                                                if (arrLstCompareConfig.size > 0) {
                                                    for (l in 0 until arrLstCompareConfig.size) {
                                                        if (arrListResetOption?.get(1)?.attributes?.get(k)?.value.equals(arrLstCompareConfig[l].attributes?.get(0)?.value, ignoreCase = true)) {
                                                            // The match index is kept so the selection below and
                                                            // later steps refer to the same value.
                                                            sizePosition = k
                                                            resetChildViewsToUnsel(i, arrLstCompareConfig)
                                                            setAttributeOptions(1, arrLstCompareConfig, is_size = true)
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
                }
            }
    }

}
