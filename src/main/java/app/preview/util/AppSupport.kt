/*
 * Static helpers, callable from Java through @JvmStatic, for requests, page opening and user
 * messages. Request helpers add the stored bearer token, a location header or cache directives,
 * and send through AppServices' shared HTTP client. Page openers choose between a popup, a bottom
 * sheet and the activity's page container. Dialog and notice helpers switch to the main thread and
 * drop the loading overlay first. Routes are appended to baseUrl() with no separator, so the base
 * URL setting must end with a slash.
 */
package app.preview.util

import android.app.AlertDialog
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.deeplink.DeepLinkHandler
import app.page.Page
import app.support2.isTablet
import com.tormenix.previewer.BravoApp
import com.tormenix.previewer.activities.BravoActivity
import design.vitaminak.myfirst150wordslite.R
import okhttp3.CacheControl
import okhttp3.Request
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

/** The app's own helpers: request builders, messages, the loading overlay and page openers. */
object AppSupport {
    /** The picked [uri] as a file: a file Uri's own file, else its content copied into the cache; null when unreadable. */
    @JvmStatic fun fileFromUri(context: android.content.Context, uri: android.net.Uri): java.io.File? = runCatching {
        // A file Uri is returned as its own path and nothing is copied. Any other Uri is copied
        // into cacheDir under its last path segment, or "picked", replacing a file of the same
        // name. A null path, a null input stream or an I/O error throws inside runCatching and so
        // yields null.
        if (uri.scheme == "file") java.io.File(uri.path!!) else java.io.File(context.cacheDir, uri.lastPathSegment ?: "picked")
            .also { f -> context.contentResolver.openInputStream(uri)!!.use { input -> f.outputStream().use { input.copyTo(it) } } }
    }.getOrNull()

    /** The backend's base URL, from the base-URL setting. */
    @JvmStatic fun baseUrl(): String = BravoApp.baseUrl ?: ""

    /**
     * Asks the debug service to stream this app's events until [until] (to stop, 0); once it takes, troubleshooting
     * is kept on until then (off for 0), and [listener] hears how it went.
     */
    @JvmStatic fun requestDebugStream(until: Long, listener: callbacks.ResultListener) = services.AppServices.httpClient().newCall(requestBuilder(0, true, false)
        .url(BravoApp.setting("debug_url") + app.map.util.MapSupport.getLoadedAppId())
        .post("{\"until\":$until}".toRequestBody("application/json".toMediaType())).build()).enqueue(object : okhttp3.Callback {
            // OkHttp runs this callback on its own background thread, so the listener is not
            // called on the main thread; use closes the response.
            override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) = response.use {
                // A refused request reports the server's body text as the error and leaves the
                // troubleshooting setting as it was.
                if (!it.isSuccessful) listener.onError(it.body?.string()) else {
                    app.deeplink.AppPrefs.setTroubleshootingWithUntil(until != 0L, until)
                    listener.onSuccess()
                }
            }
            // Connection failures and timeouts report the exception's message, which may be null.
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) = listener.onError(e.localizedMessage)
        })

    /** The POST of [events] as one batch, {"batch": [...]}, to the backend's events route. */
    @JvmStatic fun eventsBatchRequest(events: List<ixvobex.IxvobexEvent>): Request = Request.Builder().url(baseUrl() + "events/batch")
        .post(kotlinx.serialization.json.Json.encodeToString(ixvobex.IxvobexBatchSerializer, ixvobex.IxvobexBatch(events))
            .toRequestBody("application/json".toMediaType())).build()

    /**
     * A GET request for [url]; [uncached] asks caches not to answer it, [forceNetwork] skips the
     * local cache.
     */
    @JvmStatic @JvmOverloads fun getRequest(url: String, uncached: Boolean? = null, forceNetwork: Boolean? = null): Request =
        Request.Builder().url(url).apply {
            // Null and false both leave the header off, so Java callers may omit either flag. With
            // both flags set, cacheControl replaces this header with its own Cache-Control value.
            if (uncached == true) header("Cache-Control", "no-cache")
            if (forceNetwork == true) cacheControl(CacheControl.FORCE_NETWORK)
        }.build()

    /** Opens the app's start page. */
    @JvmStatic fun openStartPage(activity: BravoActivity) {
        // Tablets resolve the start page without the launch intent, while phones resolve it from
        // the activity's launch intent. When no page resolves, nothing is shown.
        val page = (if (isTablet(activity)) DeepLinkHandler.resolveStartPage(true) else DeepLinkHandler.resolveStartPageFromIntent(activity.intent, false)) ?: return
        showPage(activity, page)
    }

    /** Opens [page] on top of the one shown; a modal or popup page opens in a sheet over it. */
    @JvmStatic fun openPage(activity: BravoActivity, page: Page) = if (AppHelpers.getPopupFlag(page) == true)
        /**
         * The popup flag is checked first, so a page that is both popup and modal opens as a
         * popup. Both fragments are tagged with the page id. The popup background is the page
         * style's popup colour, or null when no style matches.
         */
        app.fragments.PopupDialogFragment().apply { config = page; backgroundColor = app.map.util.MapSupport.findStyle(page.styleId, false)?.popupColor }.show(activity.supportFragmentManager, page.id)
    else if (AppHelpers.isModal(page))
        com.tormenix.previewer.fragments.BottomSheetFragment().apply { this.page = page; remote = page.remote }.show(activity.supportFragmentManager, page.id)
    else activity.showPage(page)

    /** Shows [page] in the activity's page container. */
    @JvmStatic fun showPage(activity: BravoActivity, page: Page) = activity.showPage(page)

    /** Runs [call], trying again while it fails to connect, [tries] times in all; null if none got through. */
    @JvmStatic fun executeWithRetries(call: okhttp3.Call, tries: Int): okhttp3.Response? {
        var attempt = call
        repeat(tries) {
            // An OkHttp Call can execute only once, so each retry runs a clone of the original.
            // With tries 3, two IOExceptions followed by a success return the third response;
            // tries of 0 or less return null without executing. Only IOException is retried; any
            // other exception propagates.
            try { return attempt.execute() } catch (e: java.io.IOException) { attempt = call.clone() }
        }
        return null
    }

    /** Hides the loading overlay ([hide] true, as the first commit's failure paths call it) or shows it. */
    @JvmStatic fun hideLoading(activity: android.app.Activity, hide: Boolean) = (activity as BravoActivity).showLoading(!hide)

    /** The fragment on top of the activity's stack. */
    @JvmStatic fun topFragment(activity: BravoActivity): Fragment? = activity.supportFragmentManager.fragments.lastOrNull()

    /** Shows the message [messageId], with [detail] under it when there is one, on the main thread; the loading overlay goes. */
    @JvmStatic fun showMessage(activity: BravoActivity, messageId: Int, detail: String?) = activity.runOnUiThread {
        activity.showLoading(false)
        // A null detail adds nothing; otherwise the detail goes on a second line under the message
        // text.
        val message = activity.getString(messageId) + (detail?.let { "\n$it" } ?: "")
        AlertDialog.Builder(activity).setMessage(message).setPositiveButton(R.string.alert_ok_button_text, null).show()
    }

    /** Shows [message] (a form's refusal) as a short notice. */
    @JvmStatic fun showNotice(activity: BravoActivity, message: String) = Toast.makeText(activity, message, Toast.LENGTH_LONG).show()

    /** Ends the sending state of the form shown on [target] and shows [message] if any; [kind] is the caller's tag. */
    @JvmStatic fun endFormSending(activity: BravoActivity, target: Any?, message: String?, kind: Int) = activity.runOnUiThread {
        // runOnUiThread lets network callbacks call this directly. The form leaves its sending
        // state before any notice appears.
        activity.setFormLoading(target, false)
        if (message != null) showNotice(activity, message)
    }

    /** Shows the dialog [title] / [message] on the main thread, the loading overlay hidden first when [hideLoading]. */
    @JvmStatic fun showDialog(activity: android.app.Activity?, hideLoading: Boolean, title: String?, message: String?) = showMessageDialog(activity, hideLoading, message, title, 0)

    /** A form's request to [endpoint] (relative to the backend's base URL unless absolute), with the device's [location] if known. */
    @JvmStatic fun formRequest(location: android.location.Location?, endpoint: String): Request.Builder = requestBuilder(0, true, false).apply {
        // An endpoint starting with "http" (http or https) is used as is. Otherwise one leading
        // slash is dropped, so "/forms/send" and "forms/send" both become baseUrl() +
        // "forms/send".
        url(if (endpoint.startsWith("http")) endpoint else baseUrl() + endpoint.removePrefix("/"))
        // The header value is "latitude,longitude", using each double's default text.
        if (location != null) header("X-Location", "${location.latitude},${location.longitude}")
    }

    /**
     * A request builder for the backend; [isSession] adds the signed-in user's token, unless [demoWithoutSession]
     * (a demo app run without its session). [kind] 5 is a file upload to a pre-signed URL, which carries no token.
     */
    @JvmStatic fun requestBuilder(kind: Int, isSession: Boolean?, demoWithoutSession: Boolean): Request.Builder = Request.Builder().apply {
        // There is no Authorization header when kind is 5, when isSession is null or false, when
        // demoWithoutSession is true, or when the token stored under the scoped key is missing or
        // empty.
        if (kind != 5 && isSession == true && !demoWithoutSession) app.deeplink.AppPrefs.getString(util.CommonUtils.getScopedKey("access_token"))
            ?.takeIf { it.isNotEmpty() }?.let { header("Authorization", "Bearer $it") }
    }

    /** Shows [message] in a dialog (the loading overlay hidden first when [hideLoading]); [kind] is the caller's tag. */
    @JvmStatic fun showMessageDialog(activity: android.app.Activity?, hideLoading: Boolean, message: String?, title: String?, kind: Int) {
        // A null activity shows nothing.
        if (activity == null) return
        activity.runOnUiThread {
            // Only a BravoActivity has the overlay; other activities just get the dialog.
            if (hideLoading && activity is BravoActivity) activity.showLoading(false)
            AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(R.string.alert_ok_button_text, null).show()
        }
    }

    /** Shows the dialog [title] / [message]; [onOk] runs on OK, and [cancelable] lets a tap outside close it. */
    @JvmStatic fun showOkDialog(activity: android.app.Activity, title: String?, message: String?, onOk: Runnable?, cancelable: Boolean) {
        // Unlike showMessageDialog, this does not switch to the main thread, so callers must
        // already be on it. A null onOk just closes the dialog.
        AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(cancelable)
            .setPositiveButton(R.string.alert_ok_button_text) { _, _ -> onOk?.run() }.show()
    }

    /** The User-Agent the app's requests carry: the app, its version and the Android release. */
    @JvmStatic fun userAgent(demo: Boolean?, session: Boolean?): String {
        // The version is read from the package manager on each call. The result looks like
        // "<package>/<versionName> (Android <release>)".
        val context = BravoApp.instance
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        return "${context.packageName}/$version (Android ${android.os.Build.VERSION.RELEASE})"
    }

    /** Shows the short notice [messageId]. */
    @JvmStatic fun showNotice(activity: BravoActivity, messageId: Int) = Toast.makeText(activity, messageId, Toast.LENGTH_LONG).show()
}
