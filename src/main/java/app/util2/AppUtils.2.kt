package app.util2

import app.page.AppConfig
import app.page.AppData
import app.page.Page
import app.page.PageList
import page.PageStyle
import app.map.util.MapSupport
import app.text.StringReplacer
import net.HttpHost
import response.PageData
import api.remote.model.PageModel
import services.AppServices
import params.AbstractParameters
import params.Parameters
import http.RequestConfig
import collect.CollectionUtils
import collect.CollectionUtils2
import tls.TlsVersion
import enums.EnumEntryList
import country.Country
import tasklog.AppLog
import tasklog.LogRecord
import tasklog.LogTag
import logging.Logger3
import auth.HttpRequestBuilder
import buffer.BufferedSource
import continuation.ProviderContinuation
import process.PageRenderer
import text.StringUtils
import com.tormenix.previewer.BravoApp
import com.bumptech.glide.d_2
import com.google.android.gms.internal.firebase_auth_api.zzafn
import com.google.android.gms.tasks.Task
import com.google.android.recaptcha.RecaptchaAction
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.w_2
import android.app.ActivityManager
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import java.io.EOFException
import java.net.InetAddress
import org.json.JSONArray
import org.json.JSONObject


    // Uses the email/password recaptcha flow when the provider requires it, otherwise starts the task directly.
    fun createEmailTask(auth: FirebaseAuth, email: String, action: RecaptchaAction): Task<*> {
        val continuation: ProviderContinuation = ProviderContinuation(3)
        continuation.owner = this
        // The request builder is read while holding the lock on auth.
        val requestBuilder: HttpRequestBuilder? = synchronized(auth) {
            auth.k
        }
        // The verification path is taken only when the provider config exists and zzb reports
        // "EMAIL_PASSWORD_PROVIDER"; every other case starts the task directly.
        if (requestBuilder != null) {
            val providerConfig: zzafn? = requestBuilder.providerConfig as zzafn?
            if (providerConfig != null && providerConfig.zzb("EMAIL_PASSWORD_PROVIDER")) {
                val task = requestBuilder.requestVerification(email, false, action)
                val messagingContinuation: w_2 = w_2(email, requestBuilder, action, continuation, 16)
                return task.continueWithTask(continuation).continueWithTask(messagingContinuation)
            }
        }
        val task = startTask(null)
        val messagingContinuation: w_2 = w_2(15)
        messagingContinuation.c_2 = action
        messagingContinuation.d = auth
        messagingContinuation.b = email
        messagingContinuation.e_2 = continuation
        return task.continueWithTask(messagingContinuation)
    }
        @JvmStatic
        fun getSameUidProcesses(context: Context): ArrayList<PageRenderer> {
            val applicationInfo: ApplicationInfo = context.applicationInfo
            val currentUid: Int = applicationInfo.uid
            val packageName: String? = applicationInfo.processName
            val systemService: Any? = context.getSystemService("activity")
            val activityManager: ActivityManager? = systemService as? ActivityManager
            // A missing activity manager or process list yields an empty result.
            val runningApps: List<ActivityManager.RunningAppProcessInfo> = activityManager?.runningAppProcesses ?: emptyList()
            val processes: List<ActivityManager.RunningAppProcessInfo?> = CollectionUtils.filterNotNull(runningApps)
            val filteredProcesses: MutableList<Any?> = java.util.ArrayList()
            for (element: Any? in processes) {
                val process: ActivityManager.RunningAppProcessInfo = element as ActivityManager.RunningAppProcessInfo
                if (process.uid == currentUid) {
                    filteredProcesses.add(element)
                }
            }
            val result: ArrayList<PageRenderer> = java.util.ArrayList(CollectionUtils2.sizeOrDefault(filteredProcesses, 10))
            for (element: Any? in filteredProcesses) {
                val process: ActivityManager.RunningAppProcessInfo = element as ActivityManager.RunningAppProcessInfo
                val pid: Int = process.pid
                val importance: Int = process.importance
                // The current process is the one whose name equals the application's processName.
                val isCurrent: Boolean = process.processName == packageName
                result.add(PageRenderer(process.processName, pid, importance, isCurrent))
            }
            return result
        }

        @JvmStatic
        fun logEntry(record: LogRecord, tag: LogTag, message: String) {
            // The message is left-justified and padded to 22 characters so the record messages
            // line up.
            AppLog.logger.fine("${tag.text} ${String.format("%-22s", message)}: ${record.message}")
        }

        @JvmStatic
        fun toEnumEntries(entries: Array<Enum<*>>): EnumEntryList {
            return EnumEntryList(entries)
        }



        // Looks at up to the first 16 code points of the first 64 bytes for non-whitespace control characters.
        @JvmStatic
        fun isPlainText(source: BufferedSource): Boolean {
            try {
                val prefix: BufferedSource = BufferedSource()
                val byteCount: Long = source.size
                // Only a copy of at most 64 bytes is read, so the caller's source is not consumed.
                source.copyTo(prefix, 0L, if (byteCount > 64L) 64L else byteCount)
                var i: Int = 0
                while (i < 16) {
                    // The counter rises before the exhausted check, so at most 16 code points are
                    // read.
                    i++
                    if (prefix.exhausted()) {
                        break
                    }
                    val codePoint: Int = prefix.readCodePoint()
                    if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                        return false
                    }
                }
                return true
            } catch (_: EOFException) {
                return false
            }
        }

        @JvmStatic
        fun parseCountries(json: String): ArrayList<Country> {
            val list: MutableList<Country> = java.util.ArrayList()
            return try {
                val array: JSONArray = JSONArray(json)
                val count: Int = array.length()
                var i: Int = 0
                if (count > 0) {
                    while (true) {
                        // Runs exactly count times; an empty array skips the loop.
                        val index: Int = i++
                        val item: JSONObject = array.getJSONObject(index)
                        val iso2: String = item.getString("iso2")
                        val name: String = item.getString("name")
                        val code: Int = item.getInt("code")
                        list.add(Country(iso2, name, code))
                        if (i >= count) {
                            break
                        }
                    }
                }
                ArrayList(list)
            } catch (_: Exception) {
                ArrayList(list)
            }
        }

        @JvmStatic
        fun isFeatureEnabled(): Boolean {
            return BrameLioDialog.enabled
        }

        // Builds a request config from the given one, overridden by any values set in the legacy parameters.
        @JvmStatic
        fun mergeRequestConfig(`this`: Parameters, params: RequestConfig): RequestConfig {
            val abstractParameters: AbstractParameters = `this` as AbstractParameters
            val expectContinue: Boolean = params.expectContinue
            // getInt takes the default before the key, while getBoolean takes the key first; keep
            // each call's argument order.
            val socketTimeout: Int = abstractParameters.getInt(params.socketTimeout, "http.socket.timeout")
            val staleConnectionCheck: Boolean = abstractParameters.getBoolean("http.connection.stalecheck", params.staleConnectionCheck)
            val connectTimeout: Int = abstractParameters.getInt(params.connectTimeout, "http.connection.timeout")
            val expectContinueEnabled: Boolean = abstractParameters.getBoolean("http.protocol.expect-continue", params.expectContinue)
            val authenticationEnabled: Boolean = abstractParameters.getBoolean("http.protocol.handle-authentication", params.authenticationEnabled)
            val circularRedirectsAllowed: Boolean = abstractParameters.getBoolean("http.protocol.allow-circular-redirects", params.circularRedirectsAllowed)
            val defaultRequestTimeout: Long = params.connectionRequestTimeout.toLong()
            val managerTimeout: Any? = abstractParameters.getParameter("http.conn-manager.timeout")
            // The legacy manager timeout is read as a Long and narrowed to Int; a value of any
            // other stored type throws ClassCastException, and a null falls back to the given
            // config.
            val connectionRequestTimeout: Int = (if (managerTimeout != null) (managerTimeout as Long) else defaultRequestTimeout).toInt()
            val maxRedirects: Int = abstractParameters.getInt(params.maxRedirects, "http.protocol.max-redirects")
            val handleRedirects: Boolean = abstractParameters.getBoolean("http.protocol.handle-redirects", params.handleRedirects)
            val relativeRedirectsAllowed: Boolean = !abstractParameters.getBoolean("http.protocol.reject-relative-redirect", !params.rejectRelativeRedirect)
            val proxy: HttpHost? = abstractParameters.getParameter("http.route.default-proxy") as HttpHost? ?: params.proxy
            val localAddress: InetAddress? = abstractParameters.getParameter("http.route.local-address") as InetAddress? ?: params.localAddress
            val targetSchemePreferences: Collection<String>? = abstractParameters.getParameter("http.auth.target-scheme-pref") as Collection<String>? ?: params.targetSchemePreferences
            val proxySchemePreferences: Collection<String>? = abstractParameters.getParameter("http.auth.proxy-scheme-pref") as Collection<String>? ?: params.proxySchemePreferences
            val cookiePolicy: String? = abstractParameters.getParameter("http.protocol.cookie-policy") as String? ?: params.cookiePolicy
            return RequestConfig(
                expectContinueEnabled,
                proxy,
                localAddress,
                staleConnectionCheck,
                cookiePolicy,
                handleRedirects,
                relativeRedirectsAllowed,
                circularRedirectsAllowed,
                maxRedirects,
                authenticationEnabled,
                targetSchemePreferences,
                proxySchemePreferences,
                connectionRequestTimeout,
                connectTimeout,
                socketTimeout,
            )
        }
