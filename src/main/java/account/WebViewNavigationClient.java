/*
 * Compares each navigation's host with the host of a start URL, taken from the owner's intent
 * extra or from its BravoWebView. Same-host loads stay in the web view. Other hosts go to an
 * ACTION_VIEW intent, and the web view loads them itself only when no app takes that intent.
 */
package account;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tormenix.previewer.customViews.BravoWebView;

/**
 * Keeps navigation on the host of the first URL in the web view; links to other hosts open in
 * another app. Mode 0: owner is an activity with the URL in its intent; mode 1: owner is a
 * BravoWebView.
 */
public final class WebViewNavigationClient extends WebViewClient {
    public final Object owner;
    public final int mode;

    public WebViewNavigationClient(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The start URL is read on every navigation, so a change to it applies at once; any mode
        // other than 0 is treated as a BravoWebView.
        String startUrl = mode == 0 ? ((Activity) owner).getIntent().getStringExtra("url") : ((BravoWebView) owner).getStartUrl();
        Uri uri = Uri.parse(url);
        String allowedHost = startUrl == null ? null : Uri.parse(startUrl).getHost();
        // Hosts compare case-insensitively, so hosts that differ only in case stay in the view. A
        // URL without a host, or a missing start URL, never counts as same-host.
        if (uri.getHost() != null && uri.getHost().equalsIgnoreCase(allowedHost)) {
            return false;
        }
        try {
            // Returning true after this tells the web view not to load the URL itself.
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException unused) {
            // No app handles the link, so false lets the web view load it instead.
            return false;
        }
        return true;
    }
}
