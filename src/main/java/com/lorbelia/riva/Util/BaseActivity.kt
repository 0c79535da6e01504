/*
 * Gives each screen that extends it a base context whose configuration carries the stored
 * language, with "en" as the default. The language is set before the activity's resources exist,
 * so its layouts and strings load in that language from the start.
 */
package com.lorbelia.riva.Util

import android.content.Context
import android.content.res.Configuration
import androidx.appcompat.app.AppCompatActivity
import java.util.Locale

/** Base of the app's screens: an AppCompatActivity in the chosen language. */
open class BaseActivity : AppCompatActivity() {
    override fun attachBaseContext(newBase: Context) {
        val lang = SharedPreferencesManager.getString(newBase, AppController.KEY_LANGUAGE, "en")
        val config = Configuration(newBase.resources.configuration)
        config.setLocale(Locale(lang))
        super.attachBaseContext(newBase.createConfigurationContext(config))
    }
}
