/*
 * Checks adding an address from the map: a searched place is carried back to the map and into the
 * address form. The test then saves the form, sees the address in the address book, and edits and
 * saves it again. The save helper waits for the alert whose text matches a given success string,
 * so each save is confirmed before the next screen opens.
 */
package com.lorbelia.riva

import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import com.lorbelia.riva.Address.AddAddressActivity
import com.lorbelia.riva.Address.AddressListActivity
import com.lorbelia.riva.Address.SearchPlacesActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MapLocationActivityTest {
    /** Saves the form and waits for the alert that says it is saved. */
    private fun save(form: AddAddressActivity, said: Int) {
        AppRun.click(form, R.id.btnSaveAddress)
        // The success alert appears only after the backend answers, and its text tells adding
        // apart from editing.
        AppRun.waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.txtAlertMsg)?.text == form.getString(said) }
    }

    @Test
    fun aSearchedPlaceFillsTheNewAddressWhichSavesWithItsCountryAndEdits() {
        AppRun.returning(signedIn = true)
        val map = AppRun.start(MapLocationActivity::class.java)
        AppRun.click(map, R.id.relSearch)
        val search = AppRun.follow(map, SearchPlacesActivity::class.java)
        search.findViewById<EditText>(R.id.edtSearch).setText("gulf")
        val places = search.findViewById<ListView>(R.id.listView)
        // Place suggestions arrive after typing, so the test waits for a non-empty adapter.
        AppRun.waitFor { (places.adapter?.count ?: 0) > 0 }
        // The clicked row's view is built from the adapter, as a real tap would supply it.
        places.performItemClick(places.adapter.getView(0, null, places), 0, 0)
        // The picked place is handed back to the map as the search screen's result.
        AppRun.returnResult(search, map)
        AppRun.click(map, R.id.btnApply)
        AppRun.waitFor { shadowOf(map).peekNextStartedActivity() != null }
        val form = AppRun.follow(map, AddAddressActivity::class.java)
        // The street comes from the chosen place and appears once the form has filled itself.
        AppRun.waitFor { form.findViewById<EditText>(R.id.edtStreet).text.toString() == "Gulf Road" }
        // The city is the geocoded one, found among its governorate's cities.
        assertEquals("Kuwait City", form.findViewById<EditText>(R.id.edtCity).text.toString())
        // The remaining required fields, including a local mobile number, are filled by hand.
        for ((id, text) in listOf(R.id.edtFirstName to "Sara", R.id.edtSecondName to "Ali", R.id.edtArea to "Sharq", R.id.edtBlock to "1", R.id.edtHouse to "2", R.id.edtMobile to "55555555"))
            form.findViewById<EditText>(id).setText(text)
        save(form, R.string.add_address_success)
        val book = AppRun.start(AddressListActivity::class.java)
        val row = AppRun.waitForList(book, R.id.rcyAddressList).findViewHolderForAdapterPosition(0)!!.itemView
        // The row's texts joined by commas give street, block, house, area, city, governorate and
        // country in that order.
        assertTrue(AppRun.texts(row).joinToString(", ").contains("Gulf Road, 1, 2, Sharq, Kuwait City, Capital, Kuwait"))
        row.findViewById<TextView>(R.id.txtEdit).performClick()
        val editing = AppRun.follow(book, AddAddressActivity::class.java)
        // Its governorate picker offers Kuwait's three, after its placeholder.
        val governorates = editing.findViewById<Spinner>(R.id.spinState)
        AppRun.waitFor { governorates.adapter != null }
        // Four entries: the placeholder and Kuwait's three governorates.
        assertEquals(4, governorates.adapter.count)
        // Saving with no changes still counts as an edit and shows the edit message.
        save(editing, R.string.edit_address_success)
        // Edited, it keeps its city and its country's phone code.
        val edited = AppRun.waitForList(AppRun.start(AddressListActivity::class.java), R.id.rcyAddressList).findViewHolderForAdapterPosition(0)!!.itemView
        // The edited row keeps its city and shows the mobile number with the country code.
        assertTrue(AppRun.texts(edited).joinToString(", ").let { it.contains("Kuwait City, Capital") && it.contains("+965 55555555") })
    }
}
