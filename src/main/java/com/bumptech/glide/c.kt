package com.bumptech.glide

import android.app.AlertDialog
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.page.Page
import com.tormenix.previewer.BravoApp
import com.tormenix.previewer.activities.BravoActivity
import design.vitaminak.myfirst150wordslite.R
import okhttp3.CacheControl
import okhttp3.Request
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

/** The app's own helpers: request builders, messages, the loading overlay and page openers. */
object c {
    /** The backend's base URL, from the base-URL setting. */
    @JvmStatic fun h(): String = BravoApp.baseUrl ?: ""

    /** The POST of [events] as one batch, {"batch": [...]}, to the backend's events route. */
    @JvmStatic fun O(events: List<ixvobex.IxvobexEvent>): Request = Request.Builder().url(h() + "events/batch")
        .post(kotlinx.serialization.json.Json.encodeToString(ixvobex.IxvobexBatchSerializer, ixvobex.IxvobexBatch(events))
            .toRequestBody("application/json".toMediaType())).build()

    /**
     * A GET request for [url]; [uncached] asks caches not to answer it, [forceNetwork] skips the
     * local cache.
     */
    @JvmStatic @JvmOverloads fun U(url: String, uncached: Boolean? = null, forceNetwork: Boolean? = null): Request =
        Request.Builder().url(url).apply {
            if (uncached == true) header("Cache-Control", "no-cache")
            if (forceNetwork == true) cacheControl(CacheControl.FORCE_NETWORK)
        }.build()

    /** Opens the app's start page. */
    @JvmStatic fun P(activity: BravoActivity) {
        val page = BravoApp.appConfig?.appData?.pageList?.pages?.firstOrNull { it.start == true } ?: return
        T(activity, page)
    }

    /** Shows [page] in the activity's page container. */
    @JvmStatic fun T(activity: BravoActivity, page: Page) = activity.showPage(page)

    /** Runs [call], trying again while it fails to connect, [tries] times in all; null if none got through. */
    @JvmStatic fun r(call: okhttp3.Call, tries: Int): okhttp3.Response? {
        var attempt = call
        repeat(tries) {
            try { return attempt.execute() } catch (e: java.io.IOException) { attempt = call.clone() }
        }
        return null
    }

    /** Shows or hides the loading overlay. */
    @JvmStatic fun C(activity: BravoActivity, show: Boolean) = activity.showLoading(show)

    /** The fragment on top of the activity's stack. */
    @JvmStatic fun I(activity: BravoActivity): Fragment? = activity.supportFragmentManager.fragments.lastOrNull()

    /** Shows the message [messageId], with [detail] under it when there is one. */
    @JvmStatic fun d(activity: BravoActivity, messageId: Int, detail: String?) {
        val message = activity.getString(messageId) + (detail?.let { "\n$it" } ?: "")
        AlertDialog.Builder(activity).setMessage(message).setPositiveButton(R.string.alert_ok_button_text, null).show()
    }

    /** Shows the short notice [messageId]. */
    @JvmStatic fun c(activity: BravoActivity, messageId: Int) = Toast.makeText(activity, messageId, Toast.LENGTH_LONG).show()
}
