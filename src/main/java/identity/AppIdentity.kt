/*
 * Reads this previewer's identifiers from settings and preferences. deviceId treats a stored empty
 * id like a missing one, and writes a new UUID before returning it.
 */
package identity

import app.deeplink.AppPrefs
import com.tormenix.previewer.BravoApp

/** Which app this previewer shows: its id from the settings, and whether a refetch is forced. */
object AppIdentity {
    /**
     * Read on every call, with no caching.
     */
    @JvmStatic fun getAppId(): String = BravoApp.setting("app_id")

    /** This install's id: made once (a random UUID) and kept in the settings. */
    @JvmStatic fun deviceId(): String = AppPrefs.getString("device_id").takeUnless { it.isNullOrEmpty() }
        ?: java.util.UUID.randomUUID().toString().also { AppPrefs.putString("device_id", it) }

    @JvmStatic fun isRefreshForced(): Boolean = AppPrefs.getBoolean("force_refresh")
}
