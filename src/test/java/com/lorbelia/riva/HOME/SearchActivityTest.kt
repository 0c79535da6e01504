package com.lorbelia.riva.HOME

import android.widget.EditText
import com.lorbelia.riva.AppRun
import com.lorbelia.riva.R
import com.lorbelia.riva.returning
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {
    @Test
    fun typingAWordShowsTheProductsThatMatchIt() {
        AppRun.returning()
        val screen = AppRun.start(SearchActivity::class.java)
        screen.findViewById<EditText>(R.id.edtSearch).setText("dress")
        val texts = AppRun.texts(AppRun.waitForList(screen, R.id.rcySearch))
        assertTrue(texts.toString(), texts.contains("Linen summer dress"))
    }
}
