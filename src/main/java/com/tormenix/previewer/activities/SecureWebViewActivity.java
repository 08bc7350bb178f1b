/*
 * Shows a single WebView that loads a URL taken from the launching intent, sending an
 * Authorization bearer header built from the intent's authToken extra. Page navigation is handed
 * to a WebViewNavigationClient.
 */
package com.tormenix.previewer.activities;

import common.GradientColors;

import collections.MapFactory;

import account.WebViewNavigationClient;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.compose.runtime.internal.StabilityInferred;

import java.util.Map;

@StabilityInferred(parameters = 1)
public final class SecureWebViewActivity extends AppCompatActivity {

    public SecureWebViewActivity() { }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        String token = this.getIntent().getStringExtra("authToken");
        // A missing extra becomes an empty string, so the header value is then just "Bearer ".
        if (token == null) {
            token = "";
        }

        String url = this.getIntent().getStringExtra("url");
        if (url == null) {
            url = "";
        }

        String authorization = "Bearer ".concat(token);
        // The header name and value go to mapOf as one pair, which gives a one-entry header map.
        Map headers = MapFactory.mapOf(new GradientColors("Authorization", authorization));
        // Scripts are enabled before the load so that the first page can run them.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewNavigationClient(this, 0));
        // The extra header map is passed with this initial load call.
        webView.loadUrl(url, headers);
    }
}
