/*
 * Runs a first launch with no returning() setup. The launcher intent starts SplashActivity, and
 * after advance(4000) it leads to SelectLangOnStartActivity. There, English and the first store
 * are chosen. HomeActivity must then show three feed rows, and AppController must hold the
 * "kuwait_en" store code.
 */
package com.lorbelia.riva

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorbelia.riva.ChangeStore.SelectLangOnStartActivity
import com.lorbelia.riva.HOME.activity.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The app's start, from the manifest's launcher entry: splash, the country of the IP address,
 * language and store, then the home feed. Run alone (mvn test -Dtest=StartTest) it prints what
 * each screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun firstRunGoesFromSplashThroughLanguageAndStoreToHome() {
        val app = RuntimeEnvironment.getApplication()
        // The !! fails at once if the package has no launcher entry.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = AppRun.start(SplashActivity::class.java, launch)
        AppRun.advance(4000)
        val choose = AppRun.follow(splash, SelectLangOnStartActivity::class.java)
        println("language screen: " + AppRun.texts(choose.window.decorView))
        AppRun.click(choose, R.id.txtEnglish)
        val stores = AppRun.waitForList(choose, R.id.rvStoreList)
        println("store screen: " + AppRun.texts(stores))
        // Store row 0 is the one chosen, and "kuwait_en" is the code checked for it later.
        stores.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val home = AppRun.follow(choose, HomeActivity::class.java)
        val rows = AppRun.waitForList(home, R.id.rcyMainLayout)
        println("home screen: " + AppRun.texts(home.window.decorView))
        assertEquals("kuwait_en", AppController_storeCode())
        // The home list must hold exactly three rows.
        assertEquals(3, rows.adapter!!.itemCount)
    }

    /**
     * Reads storeCode from the AppController instance for the assertion above.
     */
    private fun AppController_storeCode() = com.lorbelia.riva.Util.AppController.getInstance().storeCode
}
