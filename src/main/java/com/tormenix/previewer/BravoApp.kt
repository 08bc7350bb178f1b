/*
 * Application subclass that holds process-wide state. onCreate publishes itself as instance,
 * plants a Timber debug tree, fetches Firebase Analytics and gives the tracker its event DAO. The
 * shared Json parser and OkHttp client are built together with the object. The companion serves as
 * a global registry that screens and actions read and write directly: loaded and cached
 * definitions, entitlements, page cache, variables, location, audio and form state. setting()
 * prefers a saved preference over the bundled string resource. Every companion member that goes
 * through instance needs onCreate to have run first.
 */
package com.tormenix.previewer

import android.app.Activity
import android.app.Application
import android.content.Context
import app.deeplink.AppPrefs
import app.page.AppConfig
import design.vitaminak.myfirst150wordslite.R
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import timber.log.Timber
import java.lang.ref.WeakReference

/** The previewer's application: the loaded app definition and the services every screen shares. */
class BravoApp : Application() {

    /**
     * One shared parser. Unknown keys are skipped and absent nullable fields are accepted, so
     * definitions with extra or missing fields still decode.
     */
    private val json = Json { ignoreUnknownKeys = true; isLenient = true; explicitNulls = false }
    /**
     * Built once so every request shares one connection pool, and every call made through it
     * passes the troubleshooting interceptor.
     */
    private val httpClient = OkHttpClient.Builder().addInterceptor(app.network.TroubleshootingInterceptor(0)).build()

    override fun onCreate() {
        super.onCreate()
        // Set before anything else. Reading instance before this line throws
        // UninitializedPropertyAccessException, which would hit setting(), userSession() and the
        // companion httpClient().
        instance = this
        Timber.plant(Timber.DebugTree())
        firebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(this)
        // The tracker gets its DAO from the database's getInstance during start-up, so it can
        // store events from the start.
        app.ixvobex.IxvobexTracker.eventDao = com.tormenix.previewer.room.IxvobexDatabase.companion.getInstance(this).eventDao()
    }

    fun json(): Json = json

    fun httpClient(): OkHttpClient = httpClient

    fun context(): Context = applicationContext

    companion object {
        @JvmStatic lateinit var instance: BravoApp

        /** The signed-in user's roles, and the paid entitlements they hold. */
        @JvmField var userScopes: List<String>? = null
        /**
         * As vals, these sets are never replaced, only changed in place, so any reference taken to
         * them stays current.
         */
        @JvmField val activeEntitlements = HashSet<String>()
        /** The store products behind those entitlements. */
        @JvmField val activeProductIds = HashSet<String>()
        /** Pages made for remote page URLs, by URL. */
        @JvmField val entryCache = HashMap<String?, app.page.Page>()
        @JvmField var introSuppressed = false
        /** The variables set-variable actions set, by name. */
        @JvmField val variables = HashMap<String, Any?>()
        /**
         * Set by BravoActivity.handlePermissionsGranted from the fused provider's last known
         * location. It stays null until then.
         */
        @JvmField var lastLocation: android.location.Location? = null
        /** The packages of the current RevenueCat offering (ResultLogger kind 5). */
        @JvmField var packages: List<com.revenuecat.purchases.Package> = emptyList()
        /** The last token refresh answer, applied as it is instead of asking again (applyToken). */
        @JvmField var refreshResponse: app.remote.model.RefreshResponse? = null

        /** The app definition being shown. */
        @JvmField var appConfig: AppConfig? = null
        /** Firebase Analytics, which the tracker logs a copy of each event to. */
        @JvmField var firebaseAnalytics: com.google.firebase.analytics.FirebaseAnalytics? = null
        @JvmField var cachedPreview: AppConfig? = null
        @JvmField var fallbackPreview: AppConfig? = null
        /** A definition that took in a remote page, saved as the preview at the next AppServices.refresh. */
        @JvmField var pendingConfig: AppConfig? = null
        @JvmField var rawPreview: AppConfig? = null

        /** The backend's base URL, from the "base_url" setting. */
        @JvmStatic val baseUrl: String? get() = setting("base_url")
        @JvmField var loadedAppUrl: String? = null
        /**
         * Held weakly so a destroyed activity can still be collected. BravoActivity.onCreate sets
         * it.
         */
        @JvmField var currentActivity: WeakReference<Activity>? = null
        /** Whether the activity shown hides the status bar (popups then hide it too). */
        @JvmStatic fun isFullscreen() = currentActivity?.get()?.window?.attributes?.flags?.and(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN) ?: 0 != 0
        /** "background" while no screen of the app is showing. */
        @JvmField var appState: String? = null
        /** Forgets the login service's credential, so the next login starts afresh, when a failed login leaves the user signed out. */
        @JvmField var resetLogin: ((android.app.Activity) -> Unit)? = null

        /** Whether the user allowed notifications (a switch tagged enablenotifications shows it). */
        @JvmField var notificationsEnabled = false
        /** The signed-in user's session: the ID token payload the login saved (BravoLoginHandler), or null. */
        @JvmStatic fun userSession(): api.remote.model.BravoIdTokenPayload? = AppPrefs.getString(util.CommonUtils.getScopedKey("entire_bravo_id_token"))
            ?.let { runCatching { instance.json().decodeFromString(api.remote.model.BravoIdTokenPayload.serializer(), it) }.getOrNull() }
        /** The fields of each compound input drawn, by the input's id. */
        @JvmField val formElements = HashMap<String, ArrayList<app.model.FormElement>>()
        /** The audio files components play, with the components that play each. */
        @JvmField val playFiles = HashMap<String, ArrayList<Any>>()
        /** The audio playing now (MediaPreparedListener sets it), and the form controls of the containers that play, by container id. */
        @JvmField var audioPlayback: model.AudioPlayback? = null
        @JvmField val elementsByKey = HashMap<String?, List<app.model.FormElement>>()

        /**
         * A setting: the value saved in the app's preferences under [key] (a run points the
         * previewer at its backend and app this way), else the resource of that name.
         */
        @JvmStatic fun setting(key: String): String {
            // A non-empty saved value wins. A missing or empty preference falls through to the
            // bundled resource.
            val saved = AppPrefs.getString(key)
            if (!saved.isNullOrEmpty()) return saved
            // Any key other than the four listed reads the app_id resource. For example,
            // setting("app_id") with nothing saved returns R.string.app_id.
            return instance.getString(when (key) {
                "base_url" -> R.string.base_url
                "debug_url" -> R.string.debug_url
                "project_id" -> R.string.project_id
                "tenant_url" -> R.string.tenant_url
                else -> R.string.app_id
            })
        }

        /**
         * Shortcut to the instance's client, so companion callers get the same interceptor and
         * connection pool.
         */
        fun httpClient(): OkHttpClient = instance.httpClient
        /** The client troubleshooting reports go out on: without the troubleshooting interceptor. */
        @JvmField val instrumentationClient = OkHttpClient()
        /** Set to show the emulator app list (the debug list of apps) for show-emulator-appList links. */
        @JvmField var showEmulatorAppList: Boolean? = null
    }
}
