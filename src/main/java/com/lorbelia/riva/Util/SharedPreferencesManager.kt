/*
 * Typed static getters and writers over one private SharedPreferences file named by PREFS_NAME,
 * which is opened again from the given Context on every call; @JvmStatic lets Java code call them
 * on the class. Writes go through apply(), so they show in memory at once and reach disk in the
 * background.
 */
package com.lorbelia.riva.Util

import android.content.Context
import android.content.SharedPreferences

/** The app's own settings: store and language choice, session and flags, in one preferences file. */
object SharedPreferencesManager {
    const val PREFS_NAME = "riva_prefs"

    fun preferences(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    @JvmStatic
    fun getString(context: Context, key: String, defValue: String): String =
        preferences(context).getString(key, defValue) ?: defValue

    /** The stored value, or null when there is none (callers that pass null as the default). */
    @JvmStatic
    fun getString(context: Context, key: String, @Suppress("UNUSED_PARAMETER") defValue: Nothing?): String? =
        preferences(context).getString(key, null)

    @JvmStatic
    fun writeString(context: Context, key: String, value: String?) {
        // Under the SharedPreferences contract a null value removes the key, so a later getString
        // gives back its default.
        preferences(context).edit().putString(key, value).apply()
    }

    @JvmStatic
    fun getBoolean(context: Context, key: String, defValue: Boolean): Boolean =
        preferences(context).getBoolean(key, defValue)

    @JvmStatic
    fun writeBoolean(context: Context, key: String, value: Boolean) {
        preferences(context).edit().putBoolean(key, value).apply()
    }

    @JvmStatic
    fun getInt(context: Context, key: String, defValue: Int): Int =
        preferences(context).getInt(key, defValue)

    @JvmStatic
    fun writeInt(context: Context, key: String, value: Int) {
        preferences(context).edit().putInt(key, value).apply()
    }
}
