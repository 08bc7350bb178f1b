/*
 * Turns a page's remote URL into a fetched page with a blocking GET. The request adds optional
 * lat/lng query parameters, the stored bearer token and, on refresh, a no-cache header. Every
 * failure returns null.
 */
package app.remote

import android.location.Location
import app.deeplink.AppPrefs
import app.page.Page
import app.page.PageSerializer
import logging.Logger3
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import services.AppServices
import util.CommonUtils

/** Pages whose content the backend serves at their remote URL. */
object RemotePages {
    /**
     * Fetches [page]'s content from its remote URL (with the device's [location] when given, and
     * the signed-in user's token) and returns it as a page standing in for [page], or null.
     */
    @JvmStatic @JvmOverloads
    fun getRemoteJson(page: Page?, location: Location? = null, refresh: Boolean = false, kind: Int = 0): Page? {
        // A missing page, a missing remote, or a URL that is not a valid http(s) URL yields null
        // before any request is made.
        val url = page?.remote?.url?.toHttpUrlOrNull()?.newBuilder() ?: return null
        if (location != null) url.addQueryParameter("lat", location.latitude.toString()).addQueryParameter("lng", location.longitude.toString())
        val request = Request.Builder().url(url.build())
        AppPrefs.getString(CommonUtils.getScopedKey("access_token"))?.takeIf { it.isNotEmpty() }?.let { request.header("Authorization", "Bearer $it") }
        if (refresh) request.header("Cache-Control", "no-cache")
        return try {
            // This is a blocking call, so callers must be off the main thread; use closes the
            // response.
            AppServices.httpClient().newCall(request.build()).execute().use { response ->
                val body = response.body?.string()
                // A failed status or an empty body gives null. Otherwise the decoded page keeps
                // the requested page's id as originalId, along with the raw JSON.
                if (!response.isSuccessful || body == null) null
                else AppServices.json().decodeFromString(PageSerializer, body).also { it.originalId = page.id; it.lastRemoteDataAsString = body }
            }
        } catch (e: Exception) {
            // JSON decoding errors land here as well as network errors, and are logged by page id.
            Logger3.error("Remote page %s failed: %s", page.id, e.localizedMessage)
            null
        }
    }
}
