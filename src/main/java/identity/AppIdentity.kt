package identity

import app.deeplink.AppPrefs
import com.tormenix.previewer.BravoApp

/** Which app this previewer shows: its id from the settings, and whether a refetch is forced. */
object AppIdentity {
    @JvmStatic fun getAppId(): String = BravoApp.setting("app_id")

    @JvmStatic fun isRefreshForced(): Boolean = AppPrefs.getBoolean("force_refresh")
}
