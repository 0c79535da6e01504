package com.lorbelia.riva

import android.widget.EditText
import android.widget.ListView
import com.lorbelia.riva.Address.AddAddressActivity
import com.lorbelia.riva.Address.SearchPlacesActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MapLocationActivityTest {
    @Test
    fun aSearchedPlaceFillsTheNewAddress() {
        AppRun.returning(signedIn = true)
        val map = AppRun.start(MapLocationActivity::class.java)
        AppRun.click(map, R.id.relSearch)
        val search = AppRun.follow(map, SearchPlacesActivity::class.java)
        search.findViewById<EditText>(R.id.edtSearch).setText("gulf")
        val places = search.findViewById<ListView>(R.id.listView)
        AppRun.waitFor { (places.adapter?.count ?: 0) > 0 }
        places.performItemClick(places.adapter.getView(0, null, places), 0, 0)
        AppRun.returnResult(search, map)
        AppRun.click(map, R.id.btnApply)
        AppRun.waitFor { shadowOf(map).peekNextStartedActivity() != null }
        val form = AppRun.follow(map, AddAddressActivity::class.java)
        AppRun.waitFor { form.findViewById<EditText>(R.id.edtStreet).text.toString() == "Gulf Road" }
    }
}
