/*
 * Produces fixed settings, ignoring the answer's content, that expire one hour after support's
 * clock.
 */
package transforms

import org.json.JSONObject
import settings.Settings
import settings.SettingsTransform
import support.SettingsSupport

/** Default settings, whatever the answer holds: cached one hour. */
class DefaultTransform(val kind: Int) : SettingsTransform {
    override fun parse(support: SettingsSupport, json: JSONObject) = Settings(support.now() + 3600 * 1000L, 3600)
}
