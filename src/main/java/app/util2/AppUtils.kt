package app.util2

import app.page.AppConfig
import app.page.AppData
import app.page.Page
import app.page.PageList
import com.google.android.gms.tasks.Task
import android.app.ActivityManager
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import java.io.EOFException
import java.net.InetAddress
import com.bumptech.glide.d_2
import com.tormenix.previewer.BravoApp
import okhttp3.TlsVersion
import api.remote.model.PageData
import api.remote.model.PageModel
import app.map.util.MapSupport
import app.page.Block as PageStyle
import logging.Logger3
import services.AppServices

abstract class AppUtils {

    abstract fun startTask(value: String?): Task<Any>

    companion object {
        @JvmStatic
        fun hashCombine(`this`: Int, other: Int): Int {
            // For example hashCombine(1, 5) = 1 * 37 + 5 = 42; overflow wraps as Int arithmetic
            // does.
            return `this` * 37 + other
        }

        @JvmStatic
        fun hashObject(`this`: Int, value: Any?): Int {
            // A null value hashes as 0.
            return hashCombine(`this`, value?.hashCode() ?: 0)
        }

        @JvmStatic
        fun filterTabletDevices(config: AppConfig?) {
            // Rewrites the page lists in place, keeping only pages whose targetDevice contains
            // exactly "tablet"; pages without targetDevice are dropped, and a list with no match
            // becomes empty.
            val pageList: PageList = config?.appData?.pageList ?: return
            val primaryPages: List<Page>? = pageList.primaryPages
            if (primaryPages != null) {
                val filteredPrimary: MutableList<Page> = java.util.ArrayList()
                for (page: Page in primaryPages) {
                    val targetDevice: List<String>? = page.targetDevice
                    if (targetDevice != null && targetDevice.contains("tablet")) {
                        filteredPrimary.add(page)
                    }
                }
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
            // Only pages is checked, not primaryPages.
            val pageList: PageList? = config?.appData?.pageList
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
            // Two nulls are equal; a single null never equals a non-null value.
            return if (value1 == null) value2 == null else value1 == value2
        }

        @JvmStatic
        fun findTabletPage(): Page? {
            var pageList: PageList? = null
            val configInstance: AppConfig? = BravoApp.appConfig
            if (configInstance != null) {
                val appData: AppData? = configInstance.appData
                if (appData != null) {
                    pageList = appData.pageList
                }
            }
            // Returns the first login page (d_2.isLoginPage), or null when the config, data or page
            // list is absent.
            val pages: List<Page> = pageList?.pages ?: return null
            for (page: Page in pages) {
                if (d_2.isLoginPage(page)) {
                    return page
                }
            }
            return null
        }

        @JvmStatic
        fun parseTlsVersion(javaName: String): TlsVersion {
            // Maps Java TLS protocol names; any other name throws IllegalArgumentException.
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
                nanos <= -999500000L -> "${(nanos - 500000000L) / 1000000000L} s "
                nanos <= -999500L -> "${(nanos - 500000L) / 1000000L} ms"
                // Integer division truncates toward zero, so negative values subtract half a unit
                // to round away from it; for example -1500 ns gives (-1500 - 500) / 1000 = -2 µs.
                nanos <= 0L -> "${(nanos - 500L) / 1000L} \u00b5s"
                // The 999500 bound switches to milliseconds once rounding would reach 1000 µs; for
                // example 999499 ns gives 999 µs, and 1499999 ns gives (1499999 + 500000) /
                // 1000000 = 1 ms, padded to "  1 ms".
                nanos < 999500L -> "${(nanos + 500L) / 1000L} \u00b5s"
                nanos < 999500000L -> "${(nanos + 500000L) / 1000000L} ms"
                else -> "${(nanos + 500000000L) / 1000000000L} s "
            }
            return String.format("%6s", text)
        }

        @JvmStatic
        fun getMessagingPreferences(context: Context): SharedPreferences {
            val applicationContext = context.applicationContext
            // Falls back to the given context when it has no application context; mode 0 is
            // private.
            return (applicationContext ?: context).getSharedPreferences("com.google.firebase.messaging", 0)
        }

        @JvmStatic
        fun hasAnalyticsFeature(config: AppConfig?): Boolean {
            return config
                ?.appData
                ?.userFlags
                ?.features
                ?.contains("analytics") == true
        }

        @JvmStatic
        fun bindPage(self: AppConfig, pageId: String?, jsonResponse: PageModel?, inNextPageRequest: Boolean, restart: Boolean?): Page? {
            val response: PageModel = jsonResponse ?: return null
            val appData: PageList? = self.appData?.pageList
            // Both merges run before the response data is checked, so they are kept even when this
            // method returns null.
            val topPages = appData?.primaryPages
            // The merged list is set only when both the stored and the response list are non-null;
            // existing entries come before the response entries.
            if (appData != null && topPages != null) {
                val mutableTop: MutableList<Page> = java.util.ArrayList()
                mutableTop.addAll(topPages)
                val responseTopPages = response.topPages
                if (responseTopPages != null) {
                    mutableTop.addAll(responseTopPages)
                    appData.primaryPages = mutableTop.toSet().toList()
                }
            }
            val configPages = appData?.pages
            if (appData != null && configPages != null) {
                val mutablePages: MutableList<Page> = java.util.ArrayList()
                mutablePages.addAll(configPages)
                val responsePages = response.pages
                if (responsePages != null) {
                    mutablePages.addAll(responsePages)
                    appData.pages = java.util.ArrayList(mutablePages.toSet())
                }
            }
            val block: PageData = response.data ?: return null
            if (block.id == null) {
                return null
            } else {
                // A pageId that starts with "http" is looked up directly; any other pageId, or a
                // null one, is looked up by the response data id.
                val page: Page? = if (pageId != null && pageId.startsWith("http", false)) {
                    MapSupport.findEntry(pageId)
                } else {
                    MapSupport.findEntry(block.id!!)
                }
                if (page == null) {
                    Logger3.logger.error("Page is null in boundJsonResponse. PageId = %s, boundJsonResponse.data.id = %s", pageId, block.id)
                    return null
                } else {
                    // Style fields are overwritten only when the response sets them, while
                    // nextLink and shareUrl below are always overwritten, even with null.
                    block.background?.let { background: PageStyle ->
                        page.background = background
                    }
                    block.topBar?.let { topBar: PageStyle ->
                        page.topBar = topBar
                    }
                    block.tags?.let { tags ->
                        page.tags = tags
                    }
                    block.layers?.let { layers ->
                        page.layers = layers
                    }
                    val body = block.body
                    // A next-page request stores the body separately so the current body is left
                    // in place.
                    if (inNextPageRequest) {
                        page.nextPageBody = body
                    } else {
                        page.body = body
                    }
                    block.styleId?.let { styleId: String ->
                        page.remoteForm = styleId
                    }
                    page.nextLink = response.nextLink
                    page.shareUrl = block.shareUrl
                    // originalId is set only the first time a page is bound.
                    if (page.originalId == null) {
                        page.originalId = pageId
                    }
                    // Only an explicit false saves at once; null or true leaves the config in
                    // BravoApp.pendingConfig.
                    if (restart == false) {
                        AppServices.saveConfig(self, null)
                    } else {
                        BravoApp.pendingConfig = self
                    }
                    return page
                }
            }
        }

        @JvmStatic
        fun isAuthFeatureEnabled(): Boolean {
            val configInstance: AppConfig? = BravoApp.appConfig
            var enabled: Boolean? = null
            // All three flags must be true; any missing value along the chain gives false.
            val v1: Boolean? = configInstance?.appData?.userFlags?.enabled
            if (v1 == true) {
                val configInstance2: AppConfig? = BravoApp.appConfig
                val v2: Boolean? = configInstance2?.appData?.userFlags?.authEnabled
                if (v2 == true) {
                    val configInstance3: AppConfig? = BravoApp.appConfig
                    enabled = configInstance3?.appData?.userFlags?.features?.contains("auth")
                }
            }
            return enabled == true
        }
    }
}
