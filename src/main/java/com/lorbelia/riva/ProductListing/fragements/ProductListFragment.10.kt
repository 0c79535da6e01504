package com.lorbelia.riva.ProductListing.fragements

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.lorbelia.riva.HOME.Model.CollectionListItemModel
import com.lorbelia.riva.HOME.activity.HomeActivity
import com.lorbelia.riva.ProductDetail.ProductDetailData
import com.lorbelia.riva.ProductListing.ProductData
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.BranchEvent
import java.util.Collections
import kotlin.jvm.JvmStatic

class    ProductListFragment : Fragment() {
    /**
     * Boolean ordering puts false before true, so unchecked attributes sort ahead of checked ones.
     */
    inner class GetcategoryComparatorSelandAlpha : Comparator<ProductData.Data.FilterData.FilterAttribute> {

        override fun compare(
            o1: ProductData.Data.FilterData.FilterAttribute,
            o2: ProductData.Data.FilterData.FilterAttribute): Int {
            // order by checked state first, then by label
            val result = o1.is_checked.compareTo(o2.is_checked)
            if (result == 0) {
                return o1.label.compareTo(o2.label)
            }
            return result

        }
    }

}
