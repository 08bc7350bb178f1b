package app.fragments

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import app.actions.FragmentAction
import app.page.Page
import app.remote.NoPageEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

/**
 * Gets the result of [fetchAccount] and stores it as the fragment's [Page].
 * Posts an event when no page came back, otherwise updates the activity
 * and renders the page.
 */
suspend fun BravoFragment.resolveSession(onUiThread: Boolean) {
    // The plain cast throws ClassCastException if the result is neither a Page nor null.
    val refreshed = withContext(Dispatchers.IO) {
        fetchAccount()
    } as Page?
    this.pageValue = refreshed
    val page: Page? = this.pageValue
    if (page == null) {
        EventBus.getDefault().post(NoPageEvent(null, 3))
    } else {
        // When onUiThread is true the activity update is posted, and renderPage runs right away
        // without waiting for it.
        if (!onUiThread) {
            val currentActivity: FragmentActivity? = activity
            if (currentActivity != null) {
                app.preview.util.AppSupport.hideLoading(currentActivity, true)
            }
        } else {
            val currentActivity: Activity? = activity
            currentActivity?.runOnUiThread(FragmentAction(this, 4))
        }
        renderPage()
    }
}

/** Draws the fragment's page (just fetched) again. */
private fun BravoFragment.renderPage() { needsRefresh = true; refresh() }
