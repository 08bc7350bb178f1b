/*
 * Keeps app settings in one SharedPreferences file behind static-style getters and setters. Each
 * write opens its own editor and applies it asynchronously. Reads of a missing key give an empty
 * string or false.
 */
package app.deeplink

import android.content.SharedPreferences
import app.prefs.PrefStore
import services.AppServices

object AppPrefs {
    @JvmField val prefs: SharedPreferences =
        AppServices.context().getSharedPreferences("com.tormenix.previewerLoaded", 0)

    val store = PrefStore()

    fun remove(key: String) = prefs.edit().remove(key).apply()
    @JvmStatic fun getString(key: String): String? = prefs.getString(key, "")
    @JvmStatic fun getBoolean(key: String) = prefs.getBoolean(key, false)
    fun putTrue(key: String) = prefs.edit().putBoolean(key, true).apply()
    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
    /**
     * A null value writes nothing, so any earlier stored value stays.
     */
    fun putLong(key: String, value: Long?) { if (value != null) prefs.edit().putLong(key, value).apply() }
    fun putString(key: String, value: String) = prefs.edit().putString(key, value).apply()

    /**
     * The enabled flag is always written, but the deadline only when it is non-null, so an earlier
     * deadline is kept.
     */
    fun setTroubleshootingWithUntil(enabled: Boolean, until: Long?) {
        putBoolean("troubleshooting_enabled", enabled)
        if (until != null) {
            putLong("troubleshooting_enabled_UNTIL", until)
        }
    }

    fun setTroubleshooting(enabled: Boolean) = putBoolean("troubleshooting_enabled", enabled)

}
