/*
 * Fetches the location-dependent page on the IO dispatcher, then, back in the caller's context,
 * calls showLoading(false) and opens the fetched page.
 */
package app.deeplink

import android.location.Location
import app.page.Page
import app.page.Remote
import com.tormenix.previewer.activities.BravoActivity
import app.preview.util.AppSupport
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun saveLocationContinuation(
    activity: BravoActivity,
    page: Page,
    location: Location?,
    remote: Remote?
): Any {
    val fetchedPage = withContext(Dispatchers.IO) {
        fetchLocationContinuation(page, location)
    }

    // This runs whether or not a page came back; a null result opens nothing.
    activity.showLoading(false)

    if (fetchedPage != null) {
        // The fetched page keeps the remote it was fetched from.
        fetchedPage.remote = remote
        AppSupport.openPage(activity, fetchedPage)
    }

    return Unit
}
