/*
 * Reads crash-report settings, setting their expiry from the current clock plus the answer's cache
 * duration.
 */
package support

import org.json.JSONObject
import settings.Settings
import settings.SettingsTransform

/** Settings version 3: reads cache_duration (seconds, one hour when absent); [kind] tells the transform. */
open class SettingsSupport(val kind: Int) : SettingsTransform {
    open fun now(): Long = System.currentTimeMillis()

    override fun parse(support: SettingsSupport, json: JSONObject): Settings {
        val cache = json.optInt("cache_duration", 3600)
        // For example, cache_duration 60 gives an expiry of now() + 60000 ms.
        return Settings(support.now() + cache * 1000L, cache)
    }
}
