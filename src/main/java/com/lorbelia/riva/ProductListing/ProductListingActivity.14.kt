/*
 * Orders product-listing filter attributes: an inner comparator ranks each pair by is_checked and,
 * only when those are equal, by label, so a sort over FilterAttribute lists keeps equally checked
 * entries together.
 */
package com.lorbelia.riva.ProductListing

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.adjust.sdk.Adjust
import com.lorbelia.riva.ProductListing.ProductData.Data.FilterData.FilterAttribute
import com.lorbelia.riva.ProductListing.ProductData.Data.Product
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.BaseActivity
import com.lorbelia.riva.Util.Global
import com.lorbelia.riva.Util.Helper
import com.lorbelia.riva.Util.SharedPreferencesManager
import com.lorbelia.riva.Util.SimpleViewAnimator
import com.lorbelia.riva.Util.manager.SingleVideoPlayerManager
import java.util.ArrayList
import java.util.Comparator

/**
 * The comparator is declared inner, so it can only be created from a ProductListingActivity
 * instance.
 */
class ProductListingActivity : BaseActivity() {
    // Sorts filter attributes by checked state, then alphabetically by label
    inner class GetcategoryComparatorSelandAlpha : Comparator<FilterAttribute> {
        override fun compare(o1: FilterAttribute, o2: FilterAttribute): Int {
            // Primary key is the natural ordering of is_checked; any nonzero result decides the
            // order by itself.
            val result = (o1.is_checked).compareTo(o2.is_checked)
            return  if (result == 0){
                // Ties fall back to the natural ordering of label, so two equally checked
                // attributes labelled B and A come out A then B.
                o1.label.compareTo(o2.label)
            } else{
                result
            }
        }
    }

}
