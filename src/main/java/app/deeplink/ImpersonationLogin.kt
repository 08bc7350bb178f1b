/*
 * Fetches impersonation details for a tenant with a bearer token and stores the returned jwe in
 * preferences. It then forwards the whole JSON response to the page in the given WebView through
 * window.postMessage. Every path that cannot deliver a JSON body posts CloseAction(true) on the
 * EventBus instead: an HTTP failure, a missing body or a non-JSON content type. The HTTP call runs
 * on the caller's dispatcher, and only the WebView call switches to the main thread.
 */
package app.deeplink

import android.webkit.WebView
import app.action.CloseAction
import app.handshake.SaltoHandshakeResponse
import logging.Logger
import app.salto.SaltoHelpers
import com.tormenix.previewer.BravoApp
import network.getErrorMessage
import org.greenrobot.eventbus.EventBus
import services.AppServices
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

suspend fun impersonationLogin(
    jwe: String,
    tenant: String?,
    webView: WebView,
) {
    // The tenant's host (the "tenant_url" setting for the tenant's first host label)
    val urlToCall =
        "${String.format(BravoApp.setting("tenant_url"), tenant?.substringBefore('.'))}en/identityServer/getImpersonationDetails"

    val request = Request.Builder()
        .addHeader("Authorization", "Bearer $jwe")
        .url(urlToCall)
        .build()

    Logger.info("SALTO-LOGS >>> CALLING getImpersonationDetails...")

    // execute blocks until the response arrives, so the calling coroutine must not run on the main
    // thread.
    val response = FirebasePerfOkHttpClient.execute(AppServices.httpClient().newCall(request))

    if (response.isSuccessful) {
        Logger.info("SALTO-LOGS >>> getImpersonationDetails SUCCESS")

        response.body?.string()?.let { responseAsString ->

            val contentType = response.header("Content-Type")

            // Because the check uses contains, a header such as "application/json; charset=utf-8"
            // passes; a missing header counts as non-JSON.
            if (contentType?.contains("application/json") == true) {

                val saltoHandshakeResponse = AppServices.json().decodeFromString(
                    SaltoHandshakeResponse.serializer(), responseAsString
                )

                // A missing jwe is only logged. The response is still sent to the WebView below,
                // but SaltoHelpers.loaded stays unchanged.
                saltoHandshakeResponse.jwe?.let {

                    AppPrefs.putString("salto_jwe", it)
                    Logger.info("SALTO-LOGS >>> jwe received")
                    SaltoHelpers.loaded = true
                } ?: run {
                    Logger.error("SALTO-LOGS >>> jwe is NULL")
                }

                // The raw response text is inserted as a JavaScript object literal, then
                // serialized again and posted to the page's own window.
                val jsFunction =
                    """
                            console.log('Executing JavaScript');
                            var jwe = $responseAsString;
                            window.postMessage(JSON.stringify(jwe));
                            console.log('JavaScript executed', JSON.stringify(jwe));
                        """

                // evaluateJavascript has to be called on the main thread, hence the switch; the
                // null callback discards the script's result.
                withContext(Dispatchers.Main) {
                    webView.evaluateJavascript(jsFunction, null)
                }

            } else {
                Logger.error("SALTO-LOGS >>> response is not json")
                Logger.error("SALTO-LOGS >>> Closing postlogin to not get stuck")
                // Posting CloseAction(true) closes the post-login flow rather than leaving it
                // waiting for a message that will not come.
                EventBus.getDefault().post(CloseAction(true))
            }

        } ?: run {
            Logger.error("SALTO-LOGS >>> responseString is null")
            Logger.error("SALTO-LOGS >>> Closing postlogin to not get stuck")
            EventBus.getDefault().post(CloseAction(true))
        }

    } else {
        Logger.info(
            "SALTO-LOGS >>> getImpersonationDetails Not Success: %s",
            response.getErrorMessage(),
        )

        Logger.error("SALTO-LOGS >>> Closing postlogin to not get stuck")
        EventBus.getDefault().post(CloseAction(true))
    }
}
