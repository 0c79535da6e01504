/*
 * Builds each row of a city spinner, for both the closed spinner and its drop-down list, from a
 * list of CountryList.Combination.City entries. Both view callbacks hand off to one private
 * builder. The builder inflates a new row, sets its label from the city's ct_name through
 * Global.getDynamicStringFromApi, and applies the shared normal font. It gives position 0 a
 * different text colour from every other row.
 */
package com.lorbelia.riva.Address.Adapter

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.RelativeLayout
import android.widget.TextView
import com.lorbelia.riva.Address.Model.CountryList
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.Global
import java.util.ArrayList
import java.util.Locale

/**
 * The same data list is given to ArrayAdapter as its backing list and is also read by index in
 * getCustomView, so changes made to it through the adapter reach both.
 */
class CitySpinnerAdapter(
    private val activity: Activity,
    textViewResourceId: Int,
    private val data: ArrayList<CountryList.Combination.City>,
    res: Resources
) : ArrayAdapter<CountryList.Combination.City>(activity, textViewResourceId, data) {

    var res: Resources
    internal var inflater: LayoutInflater
    internal var globalClass: Global

    internal var typeNormal: Typeface? = null
    internal var typeSemibold: Typeface? = null
    internal var font: Typeface? = null
    internal var locale: Locale? = null
    /**
     * tempValues is shared by the whole adapter and is overwritten each time a row is built, so it
     * only ever holds the label of the row built last.
     */
    internal var tempValues: String? = null

    init {
        inflater =
            activity
                .getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE
                ) as LayoutInflater
        this.res = res
        globalClass = Global(activity)
    }

    /**
     * The drop-down rows and the selected view go through one builder, so a closed spinner showing
     * position 0 also shows the placeholder colour.
     */
    override fun getDropDownView(
        position: Int, convertView: View?,
        parent: ViewGroup
    ): View {
        return getCustomView(position, convertView, parent)
    }

    override fun getView(
        position: Int, convertView: View?,
        parent: ViewGroup
    ): View {
        return getCustomView(position, convertView, parent)
    }

    /**
     * Position must be a valid index into data, or data[position] throws.
     */
    private fun getCustomView(
        position: Int, convertView: View?,
        parent: ViewGroup
    ): View {
        // A fresh row is inflated every time; convertView is not reused.
        val row: View = inflater.inflate(R.layout.spinner_items, parent, false)
        tempValues = null
        // The text shown is the result of this lookup with ct_name, not ct_name itself.
        tempValues = Global.getDynamicStringFromApi(activity, data[position].ct_name)

        val chooseMenu = row.findViewById(R.id.chooseMenu) as TextView
        val relSpinBg = row.findViewById(R.id.relSpinBg) as RelativeLayout

        chooseMenu.text = tempValues
        // The font comes from the AppController singleton for every row.
        chooseMenu.typeface = AppController.getInstance().getNormalFont()
        // The first entry is the placeholder and is shown in the hint colour.
        if (position == 0) {

            chooseMenu.setTextColor(
                activity
                    .resources
                    .getColor(R.color.stroke_color)
            )
        } else {
            chooseMenu.setTextColor(
                activity
                    .resources
                    .getColor(R.color.title_text_color)
            )
        }

        return row
    }
}
