/*
 * WebView that carries the context a web page or component needs. setupWithUrl records the start
 * URL and hands loading to WebViewCallback. A location result is turned into a JSON string, which
 * postResult delivers to the page by evaluating window.postMessage with it.
 */
package com.tormenix.previewer.customViews

import android.content.Context
import android.location.Location
import android.util.AttributeSet
import android.webkit.WebView
import app.page.Page
import app.view.WebViewCallback
import org.json.JSONObject

/** The web view of a web page or component (layout webview_fragment, id bravo_webview). */
class BravoWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {
    var page: Page? = null
    var features: List<String>? = null
    var isEmbedded = false
    /** The URL the view was set up with; its host is the one navigation stays on. */
    var startUrl: String? = null

    fun setupWithUrl(url: String?) {
        startUrl = url
        WebViewCallback(this, 2).invoke(url)
    }

    /**
     * For example, latitude 1.5 and longitude 2.25 on a page with id p give
     * {"latitude":1.5,"longitude":2.25,"page":"p"}. A null page or id leaves the page key out.
     */
    fun getLocationStringToPostResult(location: Location, page: Page?): String =
        JSONObject().put("latitude", location.latitude).put("longitude", location.longitude).put("page", page?.id).toString()

    /** Hands [result] to the page's message listeners. */
    fun postResult(result: String) = evaluateJavascript("window.postMessage($result);", null)
}
