/*
 * Loads and saves the config text under one preferences key.
 */
package config

import android.content.SharedPreferences
import app.ralsavo.SystemServiceProvider

/**
 * Keeps the config text in the plug-in's preferences.
 */
object ConfigStore {
    private const val KEY = "config_content"

    private fun preferences() = SystemServiceProvider(0).invoke() as SharedPreferences

    @JvmStatic
    fun load(): String = preferences().getString(KEY, "") ?: ""

    @JvmStatic
    fun save(text: String): Boolean = preferences().edit().putString(KEY, text).commit()
}
