/*
 * Keeps the list of served apps, fetched from the backend as a JSON array.
 */
package registry

import org.json.JSONArray
import model.AppInfo
import services.AppServices

/** The apps the backend serves, which the debug app list shows and filters. */
object AppRegistry {
    @JvmField var apps: List<AppInfo> = emptyList()

    /** Reloads [apps] from the backend's devices/apps (blocking: call off the main thread). */
    fun load(): List<AppInfo> {
        val response = AppServices.httpClient().newCall(app.preview.util.AppSupport.getRequest(app.preview.util.AppSupport.baseUrl() + "devices/apps")).execute()
        // A response without a body fails here.
        val array = JSONArray(response.body!!.string())
        apps = (0 until array.length()).map { array.getJSONObject(it) }
            .map { AppInfo(it.getString("id"), it.getString("name"), it.optString("testId").ifEmpty { null }) }
        return apps
    }
}
