package app.network

import auth.AuthSession
import checks.HeaderChecks
import com.tormenix.previewer.BravoApp
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import headerlist.HeaderListBuilder
import http.HttpChain
import http.HttpResponse
import httpchain.RealChain
import logging.Logger3
import media.MapsInitializer
import okhttp3.Interceptor
import app.deeplink.AppPrefs
import requestbody.RequestBodies
import requests.HttpRequestBuilder
import serial.StringMapSerializer
import serial.TextSerializer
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
    override fun intercept(chain: HttpChain): HttpResponse {
        when (mode) {
            0 -> {
                // Throws ClassCastException if the chain is not a RealChain.
                val realChain = chain as RealChain
                val request = realChain.request
                // The request proceeds before the preference is read, so the response is obtained
                // whether or not troubleshooting is on.
                val response = realChain.proceed(request)

                // Check if troubleshooting is enabled
                val isEnabled = AppPrefs.isEnabled("troubleshooting_enabled")

                // Only statuses 401 and above are reported. A 400 response is not.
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
                            "url" to request.url.urlString,
                            "method" to request.method,
                            "headers" to request.headers.toMap(),
                            "body" to request.body.toString(),
                        )
                        val data = mapOf(
                            "response" to responsePayload,
                            "request" to requestPayload,
                        )

                        // The session id is used both as appId and in the event URL. The timestamp
                        // is epoch milliseconds written as a string.
                        val errorEvent = mapOf(
                            "appId" to MapSupport.getSessionId(),
                            "timestamp" to Date().time.toString(),
                            "source" to "vision",
                            "code" to "failedRequest",
                            "type" to "error",
                        )

                        // Send event
                        val mediaType = MapsInitializer.toMediaType("application/json; charset=utf-8")
                        val builder = HttpRequestBuilder()
                        builder.url("https://events.company.example/debug/" + MapSupport.getSessionId())
                        builder.post(
                            RequestBodies.createRequestBody(
                                AppServices.json().encodeToString(StringMapSerializer(TextSerializer), errorEvent),
                                mediaType
                            )
                        )
                        // The header name and value are checked before each header is added.
                        val authorization = "Bearer " + AuthSession.getAuthToken()
                        val authHeaders = builder.headers as HeaderListBuilder
                        HeaderChecks.checkName("Authorization")
                        HeaderChecks.checkValue(authorization, "Authorization")
                        authHeaders.add("Authorization", authorization)
                        val debugHeaders = builder.headers as HeaderListBuilder
                        HeaderChecks.checkName("x-app-debug")
                        HeaderChecks.checkValue("troubleshooting", "x-app-debug")
                        debugHeaders.add("x-app-debug", "troubleshooting")
                        val eventRequest = builder.build()

                        // A failed send is only logged, so the intercepted call still gets its
                        // response. Only IOException is caught. Other exceptions propagate.
                        try {
                            FirebasePerfOkHttpClient.execute(BravoApp.instrumentationClient.newCall(eventRequest))
                        } catch (ex: IOException) {
                            Logger3.instance.log("Failed to send event: %s", ex.toString())
                        }
                    }
                }

                // The original response is returned unchanged, whether reporting was skipped, sent
                // or failed.
                return response
            }
            else -> {
                // Every mode other than 0 takes this branch.
                val realChain = chain as RealChain
                val builder = realChain.request.newBuilder()
                builder.header("Accept-Version", "2.0.0")
                return realChain.proceed(builder.build())
            }
        }
    }
}
