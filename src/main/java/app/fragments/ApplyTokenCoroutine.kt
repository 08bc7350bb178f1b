package app.fragments

import androidx.fragment.app.FragmentActivity
import app.remote.model.RefreshResponse
import app.remote.model.Response
import com.tormenix.previewer.BravoApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.auth2.AuthConfig
import app.bravo.util.BravoUtils
import app.deeplink.AppPrefs
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import services.AppServices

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
        app.preview.util.AppSupport.hideLoading(currentActivity, true)
        app.preview.util.AppSupport.showMessageDialog(currentActivity, false, res.message, null, 5)
    }
}

/** Posts the stored refresh token to the token endpoint (as refreshCustomLoginToken does): its code, and its tokens or error. */
fun BravoFragment.fetchToken(): Response = try {
    val url = BravoApp.baseUrl?.plus("devices/apps/")?.let { BravoUtils.getBaseUrl(it) } + AuthConfig.getAuthPath() + "/token"
    val body = JSONObject().put("refreshToken", AppPrefs.getString(BravoUtils.getScopedKey("customLoginRefreshToken"))).toString()
    AppServices.httpClient().newCall(Request.Builder().url(url).post(body.toRequestBody("application/json; charset=utf-8".toMediaType())).build()).execute().use { response ->
        val json = runCatching { JSONObject(response.body!!.string()) }.getOrNull()
        Response(response.code, json?.takeIf { it.has("accessToken") }?.let { RefreshResponse(it.getString("accessToken"), it.getLong("expireAt")) }, json?.optString("error", response.message) ?: response.message)
    }
} catch (e: Exception) {
    Response(0, null, e.localizedMessage)
}

/** Stores [response]'s access token and expiry; with [reload] the page is drawn again. */
fun BravoFragment.applyRefreshResponse(reload: Boolean, response: RefreshResponse) {
    BravoUtils.saveScopedPreference(response.accessToken, "app_oauth_token")
    BravoUtils.saveScopedPreference(response.expireAt.toString(), "customLoginExpireAt")
    if (reload) { needsRefresh = true; refresh() }
}
