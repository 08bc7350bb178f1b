package app.deeplink

import android.location.Location
import app.model.NoOpResult
import app.page.Page
import app.preview.render.ViewUtils
import com.tormenix.previewer.activities.BravoActivity
import com.bumptech.glide.c
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun saveLocationContinuation(
    activity: BravoActivity,
    page: Page,
    location: Location?,
    userPhoto: String?
): Any {
    // Only the load runs on IO; the overlay is hidden afterwards whether or not a page arrived.
    val fetchedPage = withContext(Dispatchers.IO) {
        fetchLocationContinuation(page, location)
    } as Page?

    val layout = activity.loadingOverlay
    if (layout != null) {
        ViewUtils.hide(layout)
    }

    if (fetchedPage != null) {
        // Page name is replaced by userPhoto before display.
        fetchedPage.name = userPhoto
        c.Z(activity, fetchedPage)
    }

    return NoOpResult
}
