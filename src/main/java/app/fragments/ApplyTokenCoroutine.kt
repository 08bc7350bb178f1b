package app.fragments

import androidx.fragment.app.FragmentActivity
import app.remote.model.RefreshResponse
import app.remote.model.Response
import com.tormenix.previewer.BravoApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Applies the cached [RefreshResponse] if the cached [RefreshResponse] is
 * not null, otherwise fetches it; when fetching fails the error is shown
 * on the activity.
 */
suspend fun BravoFragment.applyToken(reload: Boolean) {
    val refreshResponse: RefreshResponse? = BravoApp.refreshResponse
    // A cached response skips the network call entirely.
    if (refreshResponse != null) {
        applyRefreshResponse(reload, refreshResponse)
        return
    }
    // The fetch runs on the IO dispatcher; this function resumes on its original one.
    val res: Response = withContext(Dispatchers.IO) {
        fetchToken()
    }
    val payload: RefreshResponse? = res.body
    // Any code other than 200, or a null body, is handled as failure.
    if (res.code == 200 && payload != null) {
        applyRefreshResponse(reload, payload)
        return
    }
    val currentActivity: FragmentActivity? = activity
    // With no attached activity the failure is not shown.
    if (currentActivity != null) {
        com.bumptech.glide.c.C(currentActivity, true)
        com.bumptech.glide.c.f(currentActivity, false, res.message, null, 5)
    }
}
