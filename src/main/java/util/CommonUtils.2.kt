// OkHttp's Handshake and kotlinx.serialization's descriptor classes are built here through their internal constructors.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_FUNCTION_RETURN_TYPE")

package util

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.net.Uri
import android.util.Base64
import androidx.appcompat.app.AppCompatActivity
import com.tormenix.previewer.BravoApp
import com.github.twocoffeesoneteam.glidetovectoryou.SvgModule
import com.google.api.client.auth.oauth2.Credential
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.google.zxing.BarcodeFormat
import identity.AppIdentity
import config.AuthSettings
import config.ProjectInfo
import design.vitaminak.myfirst150wordslite.R
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.net.ProtocolException
import java.net.URL
import java.net.UnknownHostException
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.cert.Certificate
import java.util.Collections
import java.util.Locale
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSession
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.internal.resumeCancellableWith
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptorImpl
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.StructureKind
import model.ExchangeResponse
import model.SecretsResponse
import api.remote.model.TimeControllerResponse
import network.ResponseUtils
import okhttp3.CipherSuite
import okhttp3.Handshake
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.TlsVersion
import org.json.JSONException
import org.json.JSONObject
import app.deeplink.AppPrefs as Prefs
import kotlin.collections.builders.ListBuilder
import okhttp3.internal.http.StatusLine
import timber.log.Timber
import services.AppServices

        fun shouldShowEmulatorAppList(url: String): Boolean
        {
            if (url.contains("show-emulator-appList", true))
            {
                // A null flag counts as not set.
                if (BravoApp.showEmulatorAppList == true)
                {
                    return true
                }
                com.bumptech.glide.d_2.isDemoMode()
                if (ProjectInfo.projectId() == "YOUR_PROJECT_ID")
                {
                    return true
                }
            }
            return false
        }

        fun isAccessTokenExpired(): Boolean
        {
            if (AuthSettings.isAccessTokenAuth() && !com.bumptech.glide.d_2.isSessionDemo() && hasText(getScopedPreference("access_token")))
            {
                val key = getScopedKey("access_token_expiration")
                // This expiration is stored in seconds and compared with the clock in seconds. A
                // missing value reads as 0 and counts as expired while a token exists.
                if (Prefs.prefs.getLong(key, 0L) < System.currentTimeMillis() / 1000)
                {
                    return true
                }
            }
            return false
        }

        // Fetches the config secrets, signing the request with an HMAC of the server time in minutes.
        fun getExchangeResponse(): ExchangeResponse
        {
            // The token is an HMAC-SHA256 keyed with "app_" plus the app code over the current
            // minute, so client and backend must agree on the minute. Server time is used when
            // available so a wrong device clock does not change it. Exceptions from this time
            // request are not caught here and reach the caller.
            val baseUrl = com.bumptech.glide.c.h()
            val timeResponse = FirebasePerfOkHttpClient.execute(
                AppServices.httpClient()
                    .newCall(com.bumptech.glide.c.U("https://apps-service.example/devices/time/", null, null))
            )
            // Falls back to the device clock when the time call fails, has no body, or has no time
            // field.
            var currentTimeMillis = System.currentTimeMillis()
            if (timeResponse.isSuccessful)
            {
                val responseString = timeResponse.body?.string()
                if (responseString != null)
                {
                    val serverTime = AppServices.jsonParser()
                        .parse(responseString, TimeControllerResponse.serializer()) as TimeControllerResponse
                    Timber.d("responseString = %s", responseString)
                    val time = serverTime.time
                    if (time != null)
                    {
                        currentTimeMillis = time.toLong()
                    }
                }
            }
            val key = "app_" + AppIdentity.getAppId()
            // Whole minutes since the epoch as a decimal string, e.g. 120000 ms gives "2".
            val minutes = (currentTimeMillis / 60000).toString()
            val keyBytes = key.toByteArray(Charsets.UTF_8)
            val signature: ByteArray
            try
            {
                val mac = Mac.getInstance("HmacSHA256")
                mac.init(SecretKeySpec(keyBytes, "HmacSHA256"))
                signature = mac.doFinal(minutes.toByteArray(Charset.forName("UTF8")))
            }
            catch (e: Exception)
            {
                throw RuntimeException("Could not run HMAC SHA256", e)
            }
            // Each signature byte becomes two lowercase hex digits, including negative bytes, so
            // the 32-byte HMAC yields a 64-character token.
            val url = baseUrl + "/config?token=" + signature.joinToString("") { "%02x".format(it) }
            try
            {
                val response = FirebasePerfOkHttpClient.execute(
                    AppServices.httpClient().newCall(com.bumptech.glide.c.U(url, null, null))
                )
                // Any status other than 200 returns that code with the server's error message and
                // no secrets.
                val code = response.code
                if (code != 200)
                {
                    val errorMessage = ResponseUtils.errorMessage(response)
                    Timber.e("getExchangeResponse FAILED even after the clockSkew retry: %s", errorMessage)
                    return ExchangeResponse(code, null, errorMessage)
                }
                val body = response.body
                if (body == null)
                {
                    val errorMessage = ResponseUtils.errorMessage(response)
                    return ExchangeResponse(code, null, errorMessage)
                }
                val bodyString = body.string()
                // A 200 whose body does not parse still returns code 200, with null secrets and a
                // null error.
                val secrets: SecretsResponse? = try
                {
                    AppServices.jsonParser().parse(bodyString, SecretsResponse.serializer()) as SecretsResponse
                }
                catch (e: Exception)
                {
                    Timber.e("Exception parsing secrets with backend: %s", e.localizedMessage)
                    null
                }
                return ExchangeResponse(code, secrets, null)
            }
            catch (e: UnknownHostException)
            {
                Timber.e("getExchangeResponse UnknownHostException: %s", e.localizedMessage)
                val message = AppServices.context().getString(R.string.alert_no_internet)
                return ExchangeResponse(503, null, message)
            }
            catch (e: Exception)
            {
                Timber.e("getExchangeResponse Exception: %s", e.localizedMessage)
                return ExchangeResponse(500, null, e.localizedMessage)
            }
        }

