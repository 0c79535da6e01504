package com.lorbelia.riva.HOME

import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lorbelia.riva.ProductDetail.ProductDetailData
import com.lorbelia.riva.TImelineStory.StoriesProgressView

class DummyFragment : Fragment(), StoriesProgressView.StoriesListener {

  /**
   * product configuration options, the views created for each option value
   * and the values currently selected for the product
   * */
  private var arrList: ArrayList<ProductDetailData>? = null
  var arrListValues: ArrayList<String>? = null
  var strConfigType: String? = ""
  private var arrLstArrTypeConfig: ArrayList<ArrayList<String>>? = null
  private var arrLstArrTextConfig: ArrayList<ArrayList<TextView>>? = null
  private var arrLstArrLayoutConfig: ArrayList<ArrayList<LinearLayout>>? = null
  private var arrListResetOption: ArrayList<ProductDetailData.ConfigurableOption>? = null
  var size_position=-1


  /**
   * will update config options:
   * disables the option views, re-enables the values contained in the given options
   * and applies the options that have only a single value
   * */
  private fun updateConfigOpts(
    arrLstCompareConfig: ArrayList<ProductDetailData.ConfigurableOption>
  ) {
    val arrListRealtedLastOption = java.util.ArrayList<ProductDetailData.ConfigurableOption>()
    if (arrLstCompareConfig.count() > 0) {
      for (a in arrLstCompareConfig.indices) {
        // The text, type and layout lists are indexed in step with configurable_option, so b
        // selects the same option in all of them and d the same value.
        for (b in 0 ..(arrList?.get(0)?.configurable_option?.size ?: 0)-1) {
          if (arrLstCompareConfig[a].attribute_id.equals(arrList?.get(0)?.configurable_option?.get(b)?.attribute_id) == true) {
            //when selecting a single item inside the product configuration list
            // the previous selected ones will be released
            val arrListConfigOptions = arrList?.get(0)?.configurable_option?.get(b)?.attributes
            // All views of the matched option are disabled first, so only values present in the
            // given option end up enabled again.
            resetToDisableConfigViews(
              arrLstArrTextConfig?.get(b) as ArrayList<TextView>,
              arrLstArrTypeConfig?.get(b) as ArrayList<String>,
              arrLstArrLayoutConfig?.get(b) as ArrayList<LinearLayout>
            )
            //the values still available for this option are shown as unselected again
            for (c in 0 until (arrLstCompareConfig[a].attributes?.size ?: 0)) {
              for (d in 0 until (arrListConfigOptions?.size ?: 0)) {
                if (arrLstCompareConfig[a].attributes?.get(c)?.option_id.equals(arrListConfigOptions?.get(d)?.option_id) == true) {
                  if (arrLstCompareConfig[a].attributes?.size == 1) {
                    // fails when the product has no configurable options
                    arrList?.get(0)?.configurable_option as ArrayList<ProductDetailData.ConfigurableOption>
                  }
                  setUnSelectedState(
                    arrLstArrTextConfig?.get(b)?.get(d) as TextView,
                    arrLstArrTypeConfig?.get(b)?.get(d) ?: "",
                    arrLstArrLayoutConfig?.get(b)?.get(d) as LinearLayout
                  )
                  // Only the first view with a matching option_id is re-enabled for each given
                  // value.
                  break
                }
              }
            }
            // Each given option updates at most one configured option, the first with the same
            // attribute_id.
            break
          }
        }
      }
    }

    //if the product configuration list is not empty
    if (arrLstCompareConfig.count() > 0) {
      //loop the product configuration list by updated value
      for (a in arrLstCompareConfig.indices) {
        //if the single value inside the product configuration is available means
        // need to check only single values in this list are assigning to next value in the list
        if (arrLstCompareConfig[a].attributes?.size == 1) {
          //again loop the full product configuration list
          for (b in arrLstCompareConfig.indices) {
            //checking selected product config is configured separately in the list
            if (arrLstCompareConfig[b].type.equals(arrLstCompareConfig[a].type) == true) {
              /*
              while adding single values in the product configuration list,
              the same in the values arrayList updating at the same time
              * */
              arrLstCompareConfig[b].attributes?.get(0)?.value?.let { arrListValues?.set(b, it) }
              // A null is_last, or "Yes", clears strConfigType entirely; only another non-null
              // value strips this type from it.
              if (arrLstCompareConfig[b].is_last != null && arrLstCompareConfig[b].is_last!!.equals("Yes") == false) {
                if (strConfigType?.contains(",") == true) {
                  // The type is used as a regex pattern, so "color" turns "color,size" into
                  // "size".
                  strConfigType = strConfigType?.replace(
                    (arrLstCompareConfig[b].type + ",").toRegex(), ""
                  )
                } else {
                  // Without a comma the bare type is removed, and a null type leaves strConfigType
                  // null.
                  strConfigType =
                    arrLstCompareConfig[b].type?.toRegex()?.let { regex ->
                      strConfigType?.replace(regex, "")
                    }
                }
                if (b==arrLstCompareConfig.size-1){
                  // Spaces are dropped only on the last entry, so "size " becomes "size".
                  strConfigType =strConfigType?.replace(" ".toRegex(),"")
                }
              } else {
                strConfigType  = ""
              }


              // Runs only with exactly two reset options, and matches the second option's values
              // case-insensitively.
              if (arrListResetOption?.size==2){
                for (sizepos in 0 until (arrListResetOption?.get(1)?.attributes?.size ?: 0)){
                  for (value in 0 until arrLstCompareConfig.size){
                    if (arrListResetOption?.get(1)?.attributes?.get(sizepos)?.value.equals(arrLstCompareConfig[value].attributes?.get(0)?.value,true)){
                      // Keeps the last matching index; stays -1 when nothing matches.
                      size_position=sizepos
                      resetChildViewsToUnsel(a, arrLstCompareConfig)
                      setAttributeOptions(1, arrLstCompareConfig,true)
                      setSelectedColor(1,size_position)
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
