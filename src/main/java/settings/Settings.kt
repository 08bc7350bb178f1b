/*
 * Declares crash-report settings and the transform that reads them from a JSON settings answer.
 */
package settings

import org.json.JSONObject
import support.SettingsSupport

/** Crash-report settings: until when they hold and how long they may be cached. */
class Settings(val expiresAtMillis: Long, val cacheDurationSeconds: Int)

/** Reads [Settings] from a settings answer. */
interface SettingsTransform {
    fun parse(support: SettingsSupport, json: JSONObject): Settings
}
