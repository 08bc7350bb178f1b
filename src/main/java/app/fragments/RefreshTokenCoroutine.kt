/*
 * Builds the token endpoint URL from the app's base URL and auth path, posts the scoped refresh
 * token as JSON through the shared OkHttp client and returns the response text. Network and other
 * exceptions are logged and become a null result, which refreshResponse treats as a failed
 * refresh.
 */
package app.fragments

import app.auth2.AuthConfig
import app.bravo.util.BravoUtils
import app.deeplink.AppPrefs
import logging.Logger3
import services.AppServices
import com.tormenix.previewer.BravoApp
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONObject
import java.net.UnknownHostException

/**
 * Posts the stored custom login refresh token to the token endpoint and
 * returns the raw response body, or null when the request failed.
 */
suspend fun refreshCustomLoginToken(): String? {
    var fetchedToken: String? = null

    // the backend's apps route, the auth path, then /token
    val url = BravoApp.baseUrl?.plus("devices/apps/")?.let { BravoUtils.getBaseUrl(it) } +
        AuthConfig.getAuthPath() +
        "/token"

    val json = JSONObject()

    json.put(
        "refreshToken",
        AppPrefs.getString(BravoUtils.getScopedKey("customLoginRefreshToken"))
    )

    // The body is a one-field JSON object such as {"refreshToken":"..."}, sent as UTF-8 JSON.
    val requestBody: RequestBody =
        json.toString().toRequestBody(
            "application/json; charset=utf-8".toMediaType()
        )

    try {
        val client: OkHttpClient = AppServices.httpClient()
        val request = Request.Builder()
            .url(url)
            .post(requestBody)
            .build()

        // Executing through FirebasePerfOkHttpClient records the call for Firebase Performance
        // Monitoring. execute blocks, which is why the caller runs this on Dispatchers.IO.
        val responseBody: ResponseBody? =
            FirebasePerfOkHttpClient.execute(client.newCall(request)).body

        // The body text is kept whatever the HTTP status, so an error response's JSON also reaches
        // the caller.
        if (responseBody != null) {
            fetchedToken = responseBody.string()
        }
    } catch (e: UnknownHostException) {
        Logger3.error("getFreshCustomLoginToken noConnectionException: %s", e.localizedMessage)
    } catch (e: Exception) {
        Logger3.error(
            "getBravoIgetFreshCustomLoginTokenDTokenResponse exception: %s",
            e.localizedMessage
        )
    }
    return fetchedToken
}
