/*
 * Handles the apps service's reply to a deep link: a failed call and an unsuccessful status both
 * show the no-access error, and only a successful reply opens the app, then the page.
 */
package app.deeplink

import com.tormenix.previewer.activities.BravoActivity
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/** The apps service's answer on whether app [appId] of [deepLink] exists: open it and the link's page, or refuse. */
class DeepLinkCheck(val host: BravoActivity, val appId: String, val deepLink: String) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        host.runOnUiThread { DeepLinkHandler.showNoAccessError(host, appId) }
    }

    override fun onResponse(call: Call, response: Response) {
        // use closes the response; only a 2xx status counts as found.
        val found = response.use { it.isSuccessful }
        // OkHttp calls back on a background thread, so views are touched only on the UI thread.
        host.runOnUiThread {
            if (found) host.openApp(appId) { DeepLinkHandler.openDeepLinkPage(host, deepLink, appId) }
            else DeepLinkHandler.showNoAccessError(host, appId)
        }
    }
}
