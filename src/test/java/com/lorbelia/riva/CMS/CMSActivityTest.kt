/*
 * Opens the content page with cms extra 7, waits until the WebView gets HTML through
 * loadDataWithBaseURL, and checks that the markup holds the page's text from the backend.
 */
package com.lorbelia.riva.CMS

import android.content.Intent
import android.webkit.WebView
import com.lorbelia.riva.AppRun
import com.lorbelia.riva.R
import com.lorbelia.riva.returning
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CMSActivityTest {
    @Test
    fun aPageShowsItsContentFromTheBackend() {
        AppRun.returning()
        val intent = Intent(RuntimeEnvironment.getApplication(), CMSActivity::class.java).putExtra("cms", "7")
        val screen = AppRun.start(CMSActivity::class.java, intent)
        val web = screen.findViewById<WebView>(R.id.wvAbout)
        // While the shadow's last call is null, the backend answer hasn't been loaded yet.
        AppRun.waitFor { shadowOf(web).lastLoadDataWithBaseURL != null }
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("Privacy policy"))
    }
}
