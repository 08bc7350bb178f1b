/*
 * Shows a menu page as a web view that loads url, which has to be set before the view is created.
 */
package app.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.deeplink.DeepLinkHandler
import com.tormenix.previewer.customViews.BravoWebView
import design.vitaminak.myfirst150wordslite.R

class WebFragment : MenuFragment() {

    var url: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // While a location request is pending the fragment returns no view, although the
        // superclass setup has already run.
        if (DeepLinkHandler.locationRequested) {
            return null
        }
        val layout = inflater.inflate(R.layout.webview_fragment, container, false)
        val webView = layout.requireViewById<BravoWebView>(R.id.bravo_webview)
        // A null url is passed to setupWithUrl unchanged.
        webView.setupWithUrl(url)

        return layout
    }
}
