/*
 * Strings in private "sharedPrefs" preferences; save applies asynchronously and load falls back to
 * default for missing keys.
 */
package storage

import android.content.Context

class SettingsStore(context: Context) {

    private val prefs = context.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE)

    fun load(key: String, default: String): String = prefs.getString(key, default) ?: default

    fun save(key: String, value: String) = prefs.edit().putString(key, value).apply()

    fun saveVibration(value: String) = save("ViveSetting", value)
}
