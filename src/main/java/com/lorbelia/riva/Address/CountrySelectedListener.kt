/*
 * Handles a country chosen in a spinner on AddAddressActivity by copying that entry's label, code,
 * region flag and zip rule into the activity's fields and views. Entries in result are read by
 * spinner position, so the list must follow the adapter's order. Countries with regions pass their
 * region list to activity.setState; others have any stored region cleared. The zipcode label shows
 * a red asterisk when a zip is required. Both phone code fields and the mobile number's length
 * limit follow the selected country.
 */
package com.lorbelia.riva.Address

import android.graphics.Color
import android.text.InputFilter
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import com.lorbelia.riva.Address.Model.CountryList
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.Global

class CountrySelectedListener(
    private val activity: AddAddressActivity,
    private val result: ArrayList<CountryList.Combination.Website>
) :
    AdapterView.OnItemSelectedListener {

    override fun onNothingSelected(arg0: AdapterView<*>) {

    }

    override fun onItemSelected(parentView: AdapterView<*>, selectedItemView: View?, position: Int, l: Long) {

        // The first entry is a placeholder, not a country
        if (position != 0) {
            activity.strCountry = Global.getDynamicStringFromApi(
                activity,
                result[position].label
            )
            // checkOptional is called only after both strCountry and strCountry_id hold the new
            // country's values.
            activity.strCountry_id = result[position].code
            activity.checkOptional()
            activity.findViewById<TextView>(R.id.txtSelectedCountry).text =
                activity.strCountry
            // Only a has_region value of exactly "1" counts as true. The state picker is then
            // shown instead of the free-text state field, and the city text field replaces the
            // city picker.
            if (result[position].has_region == "1") {
                activity.findViewById<RelativeLayout>(R.id.relState).setVisibility(View.VISIBLE)
                activity.findViewById<EditText>(R.id.edtState).setVisibility(
                    View.GONE
                )

                activity.findViewById<RelativeLayout>(R.id.relCity).setVisibility(
                    View.GONE
                )
                activity.findViewById<EditText>(R.id.edtCity).setVisibility(View.VISIBLE)

                activity.setState(result[position].regions, true)
            } else {
                // Blanking strRegion and strRegion_Id keeps a region picked for an earlier country
                // from carrying over. In this branch the state text field and both city views are
                // hidden.
                activity.strRegion = ""
                activity.strRegion_Id = ""
                activity.findViewById<EditText>(R.id.edtState).setText(activity.strRegion)
                activity.findViewById<TextView>(R.id.txtSelectState).setText(activity.strRegion)
                activity.findViewById<RelativeLayout>(R.id.relState).setVisibility(View.VISIBLE)
                activity.findViewById<EditText>(R.id.edtState).setVisibility(
                    View.GONE
                )

                activity.findViewById<RelativeLayout>(R.id.relCity).setVisibility(
                    View.GONE
                )
                activity.findViewById<EditText>(R.id.edtCity).setVisibility(
                    View.GONE
                )
            }

            if (result[position].zip_required == "1") {
                activity.zip_required = true
                // The label is built as black zipcode_optional text followed by a red "*". Each
                // span covers only its own piece; for example, the asterisk span runs from 0 to 1.
                val builder = SpannableStringBuilder()
                val st1 =
                    activity.resources.getString(R.string.zipcode_optional)
                val sb1 = SpannableString(st1)
                sb1.setSpan(ForegroundColorSpan(Color.BLACK), 0, st1.length, 0)
                builder.append(sb1)

                val st2 =
                    "*"
                val sb2 = SpannableString(st2)
                sb2.setSpan(ForegroundColorSpan(Color.RED), 0, 1, 0)
                builder.append(sb2)

                activity.findViewById<TextView>(R.id.txtZipcode)
                    .setText(builder, TextView.BufferType.SPANNABLE)
            } else {
                // Setting the plain string replaces any spanned label left over from a country
                // that required a zip.
                activity.findViewById<TextView>(R.id.txtZipcode).setText("")
                activity.findViewById<TextView>(R.id.txtZipcode).text =
                    activity.resources.getString(R.string.zipcode_optional)
                activity.zip_required = false
            }

            activity.findViewById<EditText>(R.id.edtPhoneCode).setText("+" + result[position].phone_code)
            activity.findViewById<EditText>(R.id.edtPhoneCodeLand).setText("+" + result[position].phone_code)

            // The number is cleared before the new length filter is set, because changing filters
            // does not shorten text that is already in the field.
            activity.findViewById<EditText>(R.id.edtMobile).text.clear()
            // The maximum number of digits comes from Global and depends on the country code.
            val maxLength: Int = Global.getMobileNoLimitBasedOnCountry(result[position].code)
            activity.findViewById<EditText>(R.id.edtMobile).filters = arrayOf<InputFilter>(
                InputFilter.LengthFilter(maxLength)
            )
        }

    }
}
