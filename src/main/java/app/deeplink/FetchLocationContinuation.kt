/*
 * Fetches a page's remote JSON, passing the optional location along.
 */
package app.deeplink

import android.location.Location
import app.page.Page
import app.remote.RemotePages

internal suspend fun fetchLocationContinuation(page: Page, location: Location?): Page? {
    return RemotePages.getRemoteJson(page, location)
}
