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

    }
}
