/*
 * Callback whose single argument is read by mode. In the web mode, settings, the JavaScript bridge
 * and the navigation client are all set before any content loads. Embedded views then fetch their
 * HTML off the main thread, while other views load the given URL directly.
 */
package app.view

import android.location.Location
import android.webkit.CookieManager
import com.tormenix.previewer.customViews.BravoWebView
import account.WebViewNavigationClient
import app.util2.containsIgnoreCase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request
import services.AppServices

// Modes 0 and 1 post a location back to the page; any other mode sets up the web view and opens a URL.
class WebViewCallback(private val webView:BravoWebView, private val mode:Int): (Any?) -> Unit {
    override operator fun invoke(location: Any?) {
        when(mode){
            0 -> {
                // A non-Location argument throws ClassCastException; modes 0 and 1 behave
                // identically.
                webView.postResult(webView.getLocationStringToPostResult(location as Location,page = webView.page))
            }
            1 -> {
                webView.postResult(webView.getLocationStringToPostResult(location as Location,page = webView.page))
            }
            else -> {
                // A null URL loads nothing unless the view is embedded.
                val url = location as String?
                webView.settings.apply {
                    javaScriptEnabled = true
                    javaScriptCanOpenWindowsAutomatically = true
                    loadWithOverviewMode = true
                    useWideViewPort = true
                    builtInZoomControls = true
                    domStorageEnabled = true
                    databaseEnabled = true
                    // These calls act on the shared CookieManager and this view, not on the
                    // settings object.
                    CookieManager.getInstance().setAcceptCookie(true)
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                    displayZoomControls = false
                    allowFileAccess = true
                    mediaPlaybackRequiresUserGesture = false
                    webView.features?.let {
                        // Case-insensitive match; the user agent becomes the JVM's http.agent
                        // property.
                        if (it.containsIgnoreCase("changeuseragent"))
                            userAgentString = System.getProperty("http.agent")
                    }
                    setSupportMultipleWindows(true)
                }
                // Registered before loading, since an added interface becomes visible to page
                // scripts only from the next page load.
                webView.addJavascriptInterface(WebViewBridgeJs(), "Android")
                webView.webViewClient = WebViewNavigationClient(webView, 1)
                if (webView.isEmbedded){
                    webView.isVerticalScrollBarEnabled = false
                    webView.isHorizontalScrollBarEnabled = false
                    // Each call makes its own scope on Main, so loadDataWithBaseURL runs on the
                    // main thread.
                    CoroutineScope(Dispatchers.Main + Job()).launch { loadEmbeddedContent(webView) }
                } else if (url != null) {
                    // Callback links use the intent scheme; load them over https instead
                    if (url.startsWith("intent://vision.callbacks-dev.preview.example") || url.startsWith("intent://vision.callbacks.preview.example")  ) {
                        webView.loadUrl(url.replaceFirst("intent", "https"))
                    }else webView.loadUrl(url)
                }
            }
        }
    }
}

/** The object page scripts reach as window.Android. */
class WebViewBridgeJs

/** Fetches an embedded view's URL and shows the HTML in it. */
suspend fun loadEmbeddedContent(webView: BravoWebView) {
    // Views without a startUrl show nothing.
    val url = webView.startUrl ?: return
    val html = withContext(Dispatchers.IO) {
        // The blocking execute runs on IO; a thrown error or missing body yields null, and the
        // function returns without loading.
        runCatching { AppServices.httpClient().newCall(Request.Builder().url(url).build()).execute().use { it.body?.string() } }.getOrNull()
    } ?: return
    // Using the fetched URL as base lets relative links and resources in the HTML resolve against
    // it.
    webView.loadDataWithBaseURL(url, html, "text/html", "UTF-8", null)
}
