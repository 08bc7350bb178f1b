package config

import com.tormenix.previewer.BravoApp

/** How the loaded app signs users in, as the app's checks read it. */
object AuthSettings {
    /** Whether the app's login is an OAuth login, whose access token expires (its settings name a token URL). */
    @JvmStatic fun isAccessTokenAuth(): Boolean = BravoApp.appConfig?.appData?.auth?.settings?.tokenUrl != null
}
