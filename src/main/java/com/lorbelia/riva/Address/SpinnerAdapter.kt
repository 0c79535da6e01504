/*
 * Supplies the rows of a spinner of Website entries, using one layout for both the closed spinner
 * and its drop-down list. Both getView and getDropDownView delegate to getCustomView. It inflates
 * a fresh spinner_items row, looks up the display text for the entry's label through
 * Global.getDynamicStringFromApi and applies the app's normal font. It then colours the text by
 * position.
 */
package com.lorbelia.riva.Address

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
import java.util.Locale

class SpinnerAdapter : ArrayAdapter<CountryList.Combination.Website> {
    private val activity: Activity
    var res: Resources
    private val data: ArrayList<CountryList.Combination.Website>
    internal var tempValues: String? = null
    internal var font: Typeface? = null
    internal var typeNormal: Typeface? = null
    internal var typeSemibold: Typeface? = null
    internal var locale: Locale? = null
    internal var inflater: LayoutInflater
    internal var globalClass: Global


    /*************  Constructor  */
    constructor(activity: Activity, textViewResourceId: Int, data: ArrayList<CountryList.Combination.Website>, res: Resources) : super(activity, textViewResourceId, data) {

        /********** Take passed values  */
        this.activity = activity
        // Kept apart from the list given to super so getCustomView can index it directly by
        // position.
        this.data = data
        this.res = res

        /***********  Layout inflater to call external xml layout ()  */
        inflater = activity
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        globalClass = Global(activity)
    }

    // This funtion called for each row ( Called data.size() times )
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getCustomView(position, convertView, parent)
    }

    /**
     * The closed spinner shows the selected item with the same row layout and colouring as the
     * drop-down.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getCustomView(position, convertView, parent)
    }

    // This funtion called for each row ( Called data.size() times )
    fun getCustomView(position: Int, convertView: View?, parent: ViewGroup): View {
        /********** Inflate spinner_items.xml file for each row  */
        val row = inflater.inflate(R.layout.spinner_items, parent, false)
        // A shared field that only holds the text of the row built most recently.
        tempValues = null
        /***** Get each Model object from Arraylist  */
        tempValues = Global.getDynamicStringFromApi(activity, data[position].label)
        val label = row.findViewById<View>(R.id.txtItem) as TextView
        val relSpinBg = row.findViewById<View>(R.id.relSpinBg) as RelativeLayout

        label.text = tempValues
        label.typeface = AppController.instance!!.normalFont

        // Row 0 gets stroke_color and all other rows title_text_color. Because getView uses the
        // same code, the closed spinner also shows stroke_color while row 0 is selected.
        if (position === 0) {
            label.setTextColor(activity.resources.getColor(R.color.stroke_color))
        } else {
            label.setTextColor(activity.resources.getColor(R.color.title_text_color))
        }
        // convertView is never reused, so every call inflates a new row.
        return row
    }
}
