package com.tormenix.previewer.activities;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebTest {
    @Test
    public void secureWebViewLoadsTheUrlWithTheTokenAndSendsOtherHostsOut() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, SecureWebViewActivity.class)
                .putExtra("url", "https://pages.example.test/start").putExtra("authToken", "tok-1");
        SecureWebViewActivity activity = Robolectric.buildActivity(SecureWebViewActivity.class, intent).setup().get();
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ShadowWebView shadow = shadowOf(webView);

        assertEquals("https://pages.example.test/start", shadow.getLastLoadedUrl());
        assertEquals("Bearer tok-1", shadow.getLastAdditionalHttpHeaders().get("Authorization"));

        WebViewClient client = shadow.getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://pages.example.test/next"));
        assertNull(shadowOf(app).getNextStartedActivity());

        assertTrue(client.shouldOverrideUrlLoading(webView, "https://other.example.test/page"));
        Intent out = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://other.example.test/page", out.getDataString());
    }
}
