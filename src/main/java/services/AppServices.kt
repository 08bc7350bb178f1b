/*
 * Gives static access to the services held by BravoApp's instance. It also moves the app
 * definition between the BravoApp fields that hold what is shown, what is cached as the current
 * preview and what waits to be saved.
 */
package services

import android.content.Context
import android.widget.Toast
import app.page.AppConfig
import com.tormenix.previewer.BravoApp
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient

/** The app-wide services: context, JSON, HTTP client, and the loaded app definition. */
object AppServices {
    @JvmStatic fun context(): Context = BravoApp.instance.context()

    /** Checks the app has started, so its services can be used (throws before BravoApp.onCreate). */
    @JvmStatic fun ensureInitialized() { context() }

    @JvmStatic fun json(): Json = BravoApp.instance.json()

    @JvmStatic fun httpClient(): OkHttpClient = BravoApp.instance.httpClient()

    /** Makes [config], fetched from [url], the app definition being shown. */
    @JvmStatic fun loadApp(config: AppConfig?, url: String) {
        BravoApp.appConfig = config
        BravoApp.loadedAppUrl = url
    }

    /** Keeps [config] as the current preview that loadCurrentPreview answers; [url] is where it came from, when known. */
    @JvmStatic fun saveConfig(config: AppConfig, url: String?) {
        BravoApp.cachedPreview = config
        // A null url keeps the previously loaded URL.
        if (url != null) BravoApp.loadedAppUrl = url
    }

    /** The definition that took in remote pages (BravoApp.pendingConfig) is saved as the current preview. */
    @JvmStatic fun refresh() {
        BravoApp.pendingConfig?.let { saveConfig(it, null) }
        // Cleared after saving, so a second refresh with no new pages saves nothing.
        BravoApp.pendingConfig = null
    }

    /**
     * message is a string resource id.
     */
    @JvmStatic fun showToast(message: Int) = Toast.makeText(context(), message, Toast.LENGTH_LONG).show()

    /** Logs an event of [category] (e.g. an action run) with its parameters. */
    @JvmStatic fun logEvent(category: String, message: String, params: String?) {
        // A null params is logged as an empty string.
        timber.log.Timber.i("%s: %s %s", category, message, params ?: "")
        // the event logger (EventLoggerActivity) lists them
        com.tormenix.previewer.activities.EventLoggerActivity.events.add(model.LoggedEvent(category, message, params))
    }
}
