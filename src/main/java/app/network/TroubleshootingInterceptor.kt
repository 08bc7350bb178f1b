/*
 * Wraps each OkHttp call and picks its behaviour from the constructor argument. In mode 0 the
 * request proceeds unchanged. When the troubleshooting preference is on and the status is high
 * enough, request and response details are packed into nested maps and posted as one JSON error
 * event to a debug URL with a bearer token before the original response is returned. Every other
 * mode only rewrites a request header.
 */
package app.network

import util.CommonUtils
import com.tormenix.previewer.BravoApp
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import okhttp3.Interceptor.Chain
import okhttp3.Response
import okhttp3.internal.http.RealInterceptorChain
import logging.Logger3
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Interceptor
import app.deeplink.AppPrefs
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Request
import services.AppServices
import app.map.util.MapSupport
import java.io.IOException
import java.util.Date

/**
 * Network interceptor with two modes.
 *
 * Mode 0 reports responses with a status above 400 as debug events when
 * troubleshooting is enabled. Any other mode adds an Accept-Version header
 * to the request.
 */
class TroubleshootingInterceptor(val mode: Int) : Interceptor {
    override fun intercept(chain: Chain): Response {
        when (mode) {
            0 -> {
                // Throws ClassCastException if the chain is not a RealInterceptorChain.
                val realChain = chain as RealInterceptorChain
                val request = realChain.request()
                // The call proceeds before the preference is read, so the real request is sent the
                // same way whether or not troubleshooting is on.
                val response = realChain.proceed(request)

                // Check if troubleshooting is enabled
                val isEnabled = AppPrefs.getBoolean("troubleshooting_enabled")

                // Reporting needs both the preference and a code strictly above 400. For example,
                // a 400 passes silently while a 401 or 500 is reported.
                if (isEnabled) {
                    // Detect error
                    if (response.code > 400) {
                        // Create payloads
                        val responsePayload = mapOf(
                            "statusCode" to response.code,
                            "headers" to response.headers.toMap(),
                            "body" to response.peekBody(2048L).string(),
                        )
                        val requestPayload = mapOf(
                            "url" to request.url.toString(),
                            "method" to request.method,
                            "headers" to request.headers.toMap(),
                            "body" to request.body.toString(),
                        )
                        val data = mapOf(
                            "response" to responsePayload,
                            "request" to requestPayload,
                        )

                        // The timestamp is epoch milliseconds as text. The app id is read again
                        // here, and again for the URL below.
                        val errorEvent = mapOf(
                            "appId" to MapSupport.getLoadedAppId(),
                            "timestamp" to Date().time.toString(),
                            "source" to "vision",
                            "code" to "failedRequest",
                            "type" to "error",
                            "data" to data,
                        )

                        // Send event
                        val mediaType = "application/json; charset=utf-8".toMediaType()
                        val builder = Request.Builder()
                        // The loaded app id is appended directly to the debug_url setting with no
                        // separator added.
                        builder.url(BravoApp.setting("debug_url") + MapSupport.getLoadedAppId())
                        builder.post(
                            org.json.JSONObject(errorEvent).toString()
                                .toRequestBody(mediaType)
                        )
                        val authorization = "Bearer " + CommonUtils.getAuthToken()
                        builder.addHeader("Authorization", authorization)
                        builder.addHeader("x-app-debug", "troubleshooting")
                        val eventRequest = builder.build()

                        // The event is sent synchronously on the interceptor's thread, so a slow
                        // debug endpoint delays the original response. Closing the event response
                        // releases its connection. Only IOException is caught and logged, so any
                        // other exception propagates out of intercept.
                        try {
                            FirebasePerfOkHttpClient.execute(BravoApp.instrumentationClient.newCall(eventRequest)).close()
                        } catch (ex: IOException) {
                            Logger3.instance.log("Failed to send event: %s", ex.toString())
                        }
                    }
                }

                // The original response is returned. The earlier peekBody copied at most 2048
                // bytes without consuming its body, so callers can still read it in full.
                return response
            }
            else -> {
                val realChain = chain as RealInterceptorChain
                val builder = realChain.request().newBuilder()
                // header() replaces any Accept-Version already on the request instead of adding a
                // second value.
                builder.header("Accept-Version", "2.0.0")
                return realChain.proceed(builder.build())
            }
        }
    }
}
