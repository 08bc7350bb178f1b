/*
 * Asks the backend's idtoken route for an ID token for the current app and wraps the reply in a
 * BravoResponse. fetch builds the URL and adds an X-App-Variables header from the stored app
 * variables. It appends a filtered, base64-encoded copy of the caller's parameters, then POSTs an
 * empty body through the shared HTTP client, traced by Firebase Performance. Status 200 and 201
 * carry the body text, other codes carry an error message, and an exception becomes status 500
 * with its message.
 */
package account

import api.remote.model.BravoResponse
import app.bravo.util.BravoUtils
import logging.Logger3 as Logger
import identity.AppIdentity
import okhttp3.Request
import services.AppServices
import com.tormenix.previewer.BravoApp
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import java.net.UnknownHostException
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import network.getErrorMessage
import okhttp3.RequestBody.Companion.toRequestBody

internal class FetchBravoIdToken(
    private val authToken: String?,
    private val encodedParams: String?,
) {
    suspend fun fetch(): BravoResponse? {
        // The apps route of the backend: its base URL up to the fifth "/".
        var url = BravoApp.baseUrl?.plus("devices/apps/")?.let(BravoUtils::getBaseUrl)
        // add sessionId (the app definition carries none, so the app id stands for it)
        url += "${AppIdentity.getAppId()}/idtoken"
        val requestBuilder = Request.Builder()
        // set current bravoVars header
        val bravoVars = app.preview.util.AppHelpers.loadBravoVariables()
        // The header is sent only when a variable exists; it holds base64 of a JSON object mapping
        // each variable name to its value.
        if (bravoVars.isNotEmpty()) {
            val variables = bravoVars.associate { it.name to it.value }
            requestBuilder.header(
                "X-App-Variables",
                BravoUtils.encodeBase64(AppServices.json().encodeToString(variables))
            )
        }
        // Add filtered parameters to URL
        val params = encodedParams?.let { parms ->
            if (parms.isEmpty()) return@let null
            val decoded = BravoUtils.decodeBase64(parms)
            if (decoded.isNullOrEmpty()) return@let null
            try {
                // The decoded text must be a JSON object; an array or a primitive throws from
                // jsonObject, and the catch then drops the params.
                val rawParams = AppServices.json().decodeFromString(JsonElement.serializer(), decoded).jsonObject
                val reservedKeys = bravoVars.map { it.name }.toSet()
                // Keys that match a variable name, start with an underscore, or equal user or
                // device are removed, and each remaining value becomes its JSON text, so
                // {"n":5,"_t":1,"user":2} becomes {"n":"5"}.
                val filtered = rawParams
                    .filterKeys { it !in reservedKeys }
                    .filterKeys { !it.startsWith("_") }
                    .filterKeys { it != "user" }
                    .filterKeys { it != "device" }
                    .map { (key, value) -> key to value.toString() }
                    .associate { (key, value) -> key to value }
                AppServices.json().encodeToString(filtered)
                    .let(BravoUtils::encodeBase64)
            } catch (e: Exception) {
                Logger.log("BOOM: %s", e.localizedMessage)
                null
            }
        }
        // With no usable params the query string is left off.
        if (params != null) url += "?params=$params"

        val body = "".toRequestBody(null)
        // empty body
        return try {
            val token = authToken ?: ""
            requestBuilder.header("X-App-Authorization", token)
            requestBuilder.header("User-Agent", app.preview.util.AppSupport.userAgent(false, false))
            val client = AppServices.httpClient()
            requestBuilder.url(url)
            requestBuilder.post(body)
            val response = FirebasePerfOkHttpClient.execute(client.newCall(requestBuilder.build()))
            // Only 200 and 201 count as success; any other code, 204 included, comes back with a
            // null body, which login treats as a failure.
            when (val code = response.code) {
                200, 201 -> {
                    BravoResponse(
                        code,
                        response.body?.string(),
                        null,
                    )
                }
                else -> {
                    val errMsg = response.getErrorMessage()
                    Logger.log("getBravoIDTokenResponse FAILED: %s", errMsg)
                    BravoResponse(
                        code,
                        null,
                        errMsg,
                    )
                }
            }
        } catch (e: UnknownHostException) {
            Logger.log("getBravoIDTokenResponse noConnectionException: %s", e.localizedMessage)
            // Both catch branches report 500, so callers can tell no connection from other
            // failures only by the message.
            BravoResponse(
                500,
                null,
                e.localizedMessage,
            )
        } catch (e: Exception) {
            Logger.log("getBravoIDTokenResponse exception: %s", e.localizedMessage)
            BravoResponse(
                500,
                null,
                e.localizedMessage,
            )
        }
    }
}
