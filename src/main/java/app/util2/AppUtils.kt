/*
 * Helpers that read and rewrite the global page configuration, check feature flags, and do small
 * conversions for networking and logging. Page lists in `AppConfig.appData.pageList` are filtered
 * for tablets, or merged with a server `PageModel`, and the merged config is then either saved
 * through `AppServices` or kept in `BravoApp.pendingConfig`. Feature checks read
 * `BravoApp.appConfig` and return false whenever any link in the chain is null. The one instance
 * method chains `Task` continuations for an email flow on a subclass-supplied starting task. The
 * other helpers parse TLS names, country JSON and legacy HTTP parameters, format durations, and
 * list processes.
 */
package app.util2

import app.page.AppConfig
import app.page.AppData
import app.page.Page
import app.page.PageList
import app.page.Block
import app.map.util.MapSupport
import org.apache.http.HttpHost
import api.remote.model.PageData
import api.remote.model.PageModel
import services.AppServices
import params.AbstractParameters
import params.Parameters
import http.RequestConfig
import collect.CollectionUtils
import collect.CollectionSizes
import okhttp3.TlsVersion
import enums.EnumEntryList
import country.Country
import tasklog.AppLog
import tasklog.LogRecord
import tasklog.LogTag
import logging.Logger3
import auth.HttpRequestBuilder
import okio.Buffer
import continuation.ProviderContinuation
import process.ProcessDetails
import com.tormenix.previewer.BravoApp
import app.preview.util.AppHelpers
import com.google.android.gms.internal.firebase_auth_api.zzafn
import app.bramelio.BrameLioDialog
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

abstract class AppUtils {

    // Uses the email/password recaptcha flow when the provider requires it, otherwise starts the task directly.
    fun createEmailTask(auth: FirebaseAuth, email: String, action: RecaptchaAction): Task<*> {
        // The same continuation object is used on both paths, with this instance as its owner. On
        // the provider path it runs before the `w_2` step; on the fallback path it is stored in
        // `w_2.e_2`.
        val continuation: ProviderContinuation = ProviderContinuation(3)
        continuation.owner = this
        // The read of `auth.k` holds the monitor of `auth`. A null result goes straight to the
        // fallback path.
        val requestBuilder: HttpRequestBuilder? = synchronized(auth) {
            auth.k
        }
        if (requestBuilder != null) {
            // A null provider config also falls through to the fallback path, so only a non-null
            // config that answers true for the key takes the branch below.
            val providerConfig: zzafn? = requestBuilder.providerConfig as zzafn?
            if (providerConfig != null && providerConfig.zzb("EMAIL_PASSWORD_PROVIDER")) {
                val task = requestBuilder.requestVerification(email, false, action)
                val messagingContinuation: w_2 = w_2(email, requestBuilder, action, continuation, 16)
                // Under the Task API, each `continueWithTask` runs when the task before it
                // finishes, whether it succeeded or failed. The order is therefore: verification
                // request, then the shared continuation, then `w_2`.
                return task.continueWithTask(continuation).continueWithTask(messagingContinuation)
            }
        }
        // Fallback path: the subclass's starting task runs first. `w_2` is built with 15 instead
        // of 16 and gets its inputs through fields rather than through the constructor.
        val task = startTask(null)
        val messagingContinuation: w_2 = w_2(15)
        messagingContinuation.c_2 = action
        messagingContinuation.d = auth
        messagingContinuation.b = email
        messagingContinuation.e_2 = continuation
        return task.continueWithTask(messagingContinuation)
    }

    /**
     * Subclasses supply the first task of the fallback chain. The code here always passes null.
     */
    abstract fun startTask(value: String?): Task<Any>

    companion object {
        @JvmStatic
        fun hashCombine(hash: Int, other: Int): Int {
            // Int arithmetic wraps silently on overflow. Example: `hashCombine(17, 5)` = 17*37+5 =
            // 634.
            return hash * 37 + other
        }

        @JvmStatic
        fun hashObject(hash: Int, value: Any?): Int {
            // A null value contributes 0, so null and an object whose hash code is 0 give the same
            // result.
            return hashCombine(hash, value?.hashCode() ?: 0)
        }

        @JvmStatic
        fun filterTabletDevices(config: AppConfig?) {
            // The shared `PageList` is changed in place. A null config, appData or pageList leaves
            // everything untouched, and a list that is null stays null.
            val pageList: PageList = config?.appData?.pageList ?: return
            val primaryPages: List<Page>? = pageList.primaryPages
            if (primaryPages != null) {
                val filteredPrimary: MutableList<Page> = java.util.ArrayList()
                for (page: Page in primaryPages) {
                    val targetDevice: List<String>? = page.targetDevice
                    // Only pages whose `targetDevice` contains exactly "tablet" are kept. Pages
                    // with a null `targetDevice` are dropped.
                    if (targetDevice != null && targetDevice.contains("tablet")) {
                        filteredPrimary.add(page)
                    }
                }
                // The field gets a fresh list, so any caller still holding the old list object
                // sees it unchanged.
                pageList.primaryPages = ArrayList(filteredPrimary)
            }
            val pages: List<Page>? = pageList.pages
            if (pages != null) {
                val filteredPages: MutableList<Page> = java.util.ArrayList()
                for (page: Page in pages) {
                    val targetDevice: List<String>? = page.targetDevice
                    if (targetDevice != null && targetDevice.contains("tablet")) {
                        filteredPages.add(page)
                    }
                }
                pageList.pages = ArrayList(filteredPages)
            }
        }

        @JvmStatic
        fun hasTabletPage(config: AppConfig?): Boolean {
            val pageList: PageList? = config?.appData?.pageList
            // Only `pages` is searched, not `primaryPages`. A missing list counts as having no
            // tablet page.
            val pages: List<Page> = pageList?.pages ?: return false
            for (page: Page in pages) {
                val targetDevice: List<String>? = page.targetDevice
                if (targetDevice != null && targetDevice.contains("tablet")) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun equalsNullSafe(value1: Any?, value2: Any?): Boolean {
            // Gives the same result as Kotlin `==`: equals is called only when value1 is non-null,
            // and two nulls are equal.
            return if (value1 == null) value2 == null else value1 == value2
        }

        @JvmStatic
        fun findLoginPage(): Page? {
            var pageList: PageList? = null
            // Reads the shared global config, not a config passed in by the caller.
            val configInstance: AppConfig? = BravoApp.appConfig
            if (configInstance != null) {
                val appData: AppData? = configInstance.appData
                if (appData != null) {
                    pageList = appData.pageList
                }
            }
            // Returns the first login page (AppHelpers.isLoginPage), or null when the config, data or page
            // list is absent.
            val pages: List<Page> = pageList?.pages ?: return null
            for (page: Page in pages) {
                if (AppHelpers.isLoginPage(page)) {
                    return page
                }
            }
            return null
        }

        @JvmStatic
        fun parseTlsVersion(javaName: String): TlsVersion {
            // Takes JSSE protocol names. Any other spelling, such as "TLSv1.0" or "tlsv1.2",
            // throws.
            return when (javaName) {
                "TLSv1.3" -> TlsVersion.TLS_1_3
                "TLSv1.2" -> TlsVersion.TLS_1_2
                "TLSv1.1" -> TlsVersion.TLS_1_1
                "TLSv1" -> TlsVersion.TLS_1_0
                "SSLv3" -> TlsVersion.SSL_3_0
                else -> throw IllegalArgumentException("Unexpected TLS version: $javaName")
            }
        }

        // Formats a nanosecond duration as seconds, milliseconds or microseconds, padded to six characters.
        @JvmStatic
        fun formatDuration(nanos: Long): String {
            val text: String = when {
                // Integer division truncates toward zero, so negative values subtract half a unit
                // and positive values add it, rounding both away from zero. Example: -1500 ns →
                // (-1500-500)/1000 = -2 µs.
                nanos <= -999500000L -> "${(nanos - 500000000L) / 1000000000L} s "
                nanos <= -999500L -> "${(nanos - 500000L) / 1000000L} ms"
                nanos <= 0L -> "${(nanos - 500L) / 1000L} \u00b5s"
                // The thresholds sit at half a unit so rounding never shows 1000 of a smaller
                // unit. 999499 ns → 999 µs, while 999500 ns → (999500+500000)/1000000 = 1 ms.
                nanos < 999500L -> "${(nanos + 500L) / 1000L} \u00b5s"
                nanos < 999500000L -> "${(nanos + 500000L) / 1000000L} ms"
                else -> "${(nanos + 500000000L) / 1000000000L} s "
            }
            // `%6s` left-pads to six characters and never truncates. For example, 1234567 ns
            // becomes "  1 ms".
            return String.format("%6s", text)
        }

        @JvmStatic
        fun getMessagingPreferences(context: Context): SharedPreferences {
            val applicationContext = context.applicationContext
            // Falls back to the given context when it has no application context. The preference
            // file name is fixed, and the file is private to the app.
            return (applicationContext ?: context).getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE)
        }

        @JvmStatic
        fun hasAnalyticsFeature(config: AppConfig?): Boolean {
            // A null at any step, or a features list without "analytics", gives false.
            return config
                ?.appData
                ?.userFlags
                ?.features
                ?.contains("analytics") == true
        }

        @JvmStatic
        fun bindPage(config: AppConfig, pageId: String?, jsonResponse: PageModel?, inNextPageRequest: Boolean, restart: Boolean?): Page? {
            // A null response returns before anything is changed.
            val response: PageModel = jsonResponse ?: return null
            val pageList: PageList? = config.appData?.pageList
            val topPages = pageList?.primaryPages
            // Response top pages are merged only when the config already has a primary list. A
            // config with a null `primaryPages` does not receive them.
            if (pageList != null && topPages != null) {
                val mutableTop: MutableList<Page> = java.util.ArrayList()
                mutableTop.addAll(topPages)
                val responseTopPages = response.topPages
                if (responseTopPages != null) {
                    mutableTop.addAll(responseTopPages)
                    // `toSet` keeps the first occurrence in order, so config pages stay ahead of
                    // response pages. Duplicates are judged by `Page.equals`.
                    pageList.primaryPages = mutableTop.toSet().toList()
                }
            }
            val configPages = pageList?.pages
            if (pageList != null && configPages != null) {
                val mutablePages: MutableList<Page> = java.util.ArrayList()
                mutablePages.addAll(configPages)
                val responsePages = response.pages
                if (responsePages != null) {
                    mutablePages.addAll(responsePages)
                    // Same merge as above for `pages`. It also happens only when both the config
                    // list and the response list are non-null.
                    pageList.pages = java.util.ArrayList(mutablePages.toSet())
                }
            }
            // From here on, early returns leave the merged lists in the config but skip both save
            // and pending assignment.
            val pageData: PageData = response.data ?: return null
            if (pageData.id == null) {
                return null
            } else {
                // A `pageId` beginning with "http" is looked up as it is, and the match is
                // case-sensitive. Any other id is ignored, and the response's data id is used
                // instead.
                val page: Page? = if (pageId != null && pageId.startsWith("http", false)) {
                    MapSupport.findEntry(pageId)
                } else {
                    MapSupport.findEntry(pageData.id!!)
                }
                // A missing entry is logged with both ids and returns null. The page-list merge
                // above is not undone.
                if (page == null) {
                    Logger3.logger.error("Page is null in boundJsonResponse. PageId = %s, boundJsonResponse.data.id = %s", pageId, pageData.id)
                    return null
                } else {
                    // Background, top bar, tags, layers and style only overwrite when the response
                    // has them. Body, nextLink and shareUrl below always overwrite, even with
                    // null.
                    pageData.background?.let { background: Block ->
                        page.background = background
                    }
                    pageData.topBar?.let { topBar: Block ->
                        page.topBar = topBar
                    }
                    pageData.tags?.let { tags ->
                        page.tags = tags
                    }
                    pageData.layers?.let { layers ->
                        page.layers = layers
                    }
                    val body = pageData.body
                    // A next-page request writes to `nextPageBody`, so the page's current body
                    // stays in place.
                    if (inNextPageRequest) {
                        page.nextPageBody = body
                    } else {
                        page.body = body
                    }
                    pageData.styleId?.let { styleId: String ->
                        page.remoteForm = styleId
                    }
                    page.nextLink = response.nextLink
                    page.shareUrl = pageData.shareUrl
                    // Only the first bind records `originalId`. Later binds keep it, even with a
                    // different `pageId`.
                    if (page.originalId == null) {
                        page.originalId = pageId
                    }
                    // Only an explicit false saves at once. Both true and null leave the config in
                    // `BravoApp.pendingConfig` instead, so `restart` = null behaves like a
                    // restart.
                    if (restart == false) {
                        AppServices.saveConfig(config, null)
                    } else {
                        BravoApp.pendingConfig = config
                    }
                    return page
                }
            }
        }

        @JvmStatic
        fun isAuthFeatureEnabled(): Boolean {
            // True only when `enabled` and `authEnabled` are both true and the features list
            // contains "auth". Any null along the chain gives false.
            val configInstance: AppConfig? = BravoApp.appConfig
            var enabled: Boolean? = null
            val flagsEnabled: Boolean? = configInstance?.appData?.userFlags?.enabled
            if (flagsEnabled == true) {
                val configInstance2: AppConfig? = BravoApp.appConfig
                val authEnabled: Boolean? = configInstance2?.appData?.userFlags?.authEnabled
                if (authEnabled == true) {
                    val configInstance3: AppConfig? = BravoApp.appConfig
                    enabled = configInstance3?.appData?.userFlags?.features?.contains("auth")
                }
            }
            return enabled == true
        }

        @JvmStatic
        fun getSameUidProcesses(context: Context): ArrayList<ProcessDetails> {
            val applicationInfo: ApplicationInfo = context.applicationInfo
            val currentUid: Int = applicationInfo.uid
            val packageName: String? = applicationInfo.processName
            // "activity" is the value of `Context.ACTIVITY_SERVICE`. A missing manager or a null
            // process list gives an empty result.
            val systemService: Any? = context.getSystemService("activity")
            val activityManager: ActivityManager? = systemService as? ActivityManager
            val runningApps: List<ActivityManager.RunningAppProcessInfo> = activityManager?.runningAppProcesses ?: emptyList()
            val processes: List<ActivityManager.RunningAppProcessInfo?> = CollectionUtils.filterNotNull(runningApps)
            val filteredProcesses: MutableList<Any?> = java.util.ArrayList()
            for (element: Any? in processes) {
                val process: ActivityManager.RunningAppProcessInfo = element as ActivityManager.RunningAppProcessInfo
                // Only processes running under this app's uid are kept.
                if (process.uid == currentUid) {
                    filteredProcesses.add(element)
                }
            }
            val result: ArrayList<ProcessDetails> = java.util.ArrayList(CollectionSizes.sizeOrDefault(filteredProcesses, 10))
            for (element: Any? in filteredProcesses) {
                val process: ActivityManager.RunningAppProcessInfo = element as ActivityManager.RunningAppProcessInfo
                val pid: Int = process.pid
                val importance: Int = process.importance
                // A process is marked current when its name equals `applicationInfo.processName`.
                val isCurrent: Boolean = process.processName == packageName
                result.add(ProcessDetails(process.processName, pid, importance, isCurrent))
            }
            return result
        }

        @JvmStatic
        fun logEntry(record: LogRecord, tag: LogTag, message: String) {
            // The message is right-padded to 22 characters so the record text lines up across log
            // lines. It is logged at FINE level.
            AppLog.logger.fine("${tag.text} ${String.format("%-22s", message)}: ${record.message}")
        }

        @JvmStatic
        fun toEnumEntries(entries: Array<Enum<*>>): EnumEntryList {
            return EnumEntryList(entries)
        }



        // Looks at up to the first 16 code points of the first 64 bytes for non-whitespace control characters.
        @JvmStatic
        fun isPlainText(source: Buffer): Boolean {
            try {
                val prefix: Buffer = Buffer()
                val byteCount: Long = source.size
                // Copying into a separate buffer leaves `source` unread. At most 64 bytes are
                // copied, and an empty source gives true.
                source.copyTo(prefix, 0L, if (byteCount > 64L) 64L else byteCount)
                var i: Int = 0
                while (i < 16) {
                    // The counter increases before the exhaustion check, so at most 16 code points
                    // are inspected.
                    i++
                    if (prefix.exhausted()) {
                        break
                    }
                    val codePoint: Int = prefix.readUtf8CodePoint()
                    // Tabs, newlines and carriage returns pass as whitespace. Other control
                    // characters, such as NUL, return false.
                    if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                        return false
                    }
                }
                return true
            } catch (_: EOFException) {
                // `readUtf8CodePoint` throws this when a multi-byte sequence is cut off by the end
                // of the copied prefix. That case counts as not plain text.
                return false
            }
        }

        @JvmStatic
        fun parseCountries(json: String): ArrayList<Country> {
            val list: MutableList<Country> = java.util.ArrayList()
            // Any failure stops parsing and returns the countries read so far: bad JSON, a missing
            // key or a non-integer code. Example: if the third object lacks "name", the first two
            // are returned.
            return try {
                val array: JSONArray = JSONArray(json)
                val count: Int = array.length()
                var i: Int = 0
                // The loop runs once per element and is skipped entirely for an empty array.
                if (count > 0) {
                    while (true) {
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
            // Reads a static flag on `BrameLioDialog` each time it is called.
            return BrameLioDialog.enabled
        }

        // Builds a request config from the given one, overridden by any values set in the legacy parameters.
        @JvmStatic
        fun mergeRequestConfig(legacyParameters: Parameters, params: RequestConfig): RequestConfig {
            // Throws `ClassCastException` unless the parameters are an `AbstractParameters`.
            val abstractParameters: AbstractParameters = legacyParameters as AbstractParameters
            val expectContinue: Boolean = params.expectContinue
            // `getInt` takes the default first and the parameter name second. `getBoolean` takes
            // them in the opposite order.
            val socketTimeout: Int = abstractParameters.getInt(params.socketTimeout, "http.socket.timeout")
            val staleConnectionCheck: Boolean = abstractParameters.getBoolean("http.connection.stalecheck", params.staleConnectionCheck)
            val connectTimeout: Int = abstractParameters.getInt(params.connectTimeout, "http.connection.timeout")
            val expectContinueEnabled: Boolean = abstractParameters.getBoolean("http.protocol.expect-continue", params.expectContinue)
            val authenticationEnabled: Boolean = abstractParameters.getBoolean("http.protocol.handle-authentication", params.authenticationEnabled)
            val circularRedirectsAllowed: Boolean = abstractParameters.getBoolean("http.protocol.allow-circular-redirects", params.circularRedirectsAllowed)
            val defaultRequestTimeout: Long = params.connectionRequestTimeout.toLong()
            val managerTimeout: Any? = abstractParameters.getParameter("http.conn-manager.timeout")
            // The manager timeout must be stored as a Long and is narrowed to Int. When it is
            // absent, the value from `params` is used. Example: 5000L gives 5000.
            val connectionRequestTimeout: Int = (if (managerTimeout != null) (managerTimeout as Long) else defaultRequestTimeout).toInt()
            val maxRedirects: Int = abstractParameters.getInt(params.maxRedirects, "http.protocol.max-redirects")
            val handleRedirects: Boolean = abstractParameters.getBoolean("http.protocol.handle-redirects", params.handleRedirects)
            // The legacy flag names the opposite of the field. When reject-relative-redirect is
            // true, relative redirects are not allowed.
            val relativeRedirectsAllowed: Boolean = !abstractParameters.getBoolean("http.protocol.reject-relative-redirect", params.rejectRelativeRedirect)
            // A parameter of the wrong type throws on the cast. A missing parameter falls back to
            // the value in `params`.
            val proxy: HttpHost? = abstractParameters.getParameter("http.route.default-proxy") as HttpHost? ?: params.proxy
            val localAddress: InetAddress? = abstractParameters.getParameter("http.route.local-address") as InetAddress? ?: params.localAddress
            val targetSchemePreferences: Collection<String>? = abstractParameters.getParameter("http.auth.target-scheme-pref") as Collection<String>? ?: params.targetSchemePreferences
            val proxySchemePreferences: Collection<String>? = abstractParameters.getParameter("http.auth.proxy-scheme-pref") as Collection<String>? ?: params.proxySchemePreferences
            val cookiePolicy: String? = abstractParameters.getParameter("http.protocol.cookie-policy") as String? ?: params.cookiePolicy
            // Arguments are positional, so their order must match the `RequestConfig` constructor
            // exactly.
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
    }
}
