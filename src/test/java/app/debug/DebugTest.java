/*
 * Tests debugging and support code against a local backend: the debug app list and the link that
 * opens it, a restricted Firebase component container, and HTTP date and error parsing. It also
 * covers the secrets exchange, troubleshooting reports of failed requests and the event logger
 * screen. Each test starts a fresh backend and stores its base URL and the app id "debug" in
 * AppPrefs first, so code that reads those prefs talks to it. Some tests add a second short-lived
 * HttpServer on a free loopback port and stop it in finally. The get, post and find helpers at the
 * end make OkHttp calls and search the view tree.
 */
package app.debug;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.tormenix.previewer.BravoApp;
import com.tormenix.previewer.activities.BravoActivity;
import com.tormenix.previewer.activities.DebugAppsActivity;
import android.content.Intent;
import android.net.Uri;
import app.map.util.MapSupport;
import app.helpers.AppUtils;
import app.remoteconfig.RemoteConfigFetcher;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;
import com.google.firebase.components.DependencyException;
import com.google.firebase.components.Qualified;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;
import java.util.Set;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;
import com.tormenix.previewer.activities.EventLoggerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import app.deeplink.AppPrefs;
import design.vitaminak.myfirst150wordslite.R;
import host.PreviewHost;
import model.ExchangeResponse;
import okhttp3.Request;
import okhttp3.RequestBody;
import services.AppServices;
import util.CommonUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DebugTest {
    private HttpServer backend;
    /**
     * Ends with a slash, so paths are appended without one.
     */
    private String base;

    @Before
    public void startBackend() throws Exception {
        backend = PreviewHost.startBackend();
        base = "http://localhost:" + backend.getAddress().getPort() + "/";
        // commit() writes synchronously, so both values are in place before the test body runs.
        AppPrefs.prefs.edit().putString("base_url", base).putString("app_id", "debug").commit();
    }

    @After
    public void stopBackend() {
        backend.stop(0);
    }

    @Test
    public void theDebugAppListFiltersByTheTypedNameAndOpensTheApp() throws Exception {
        DebugAppsActivity activity = Robolectric.buildActivity(DebugAppsActivity.class).setup().get();
        RecyclerView list = activity.recyclerView;
        // Waits until the adapter exists and lists more than one app, so the filter below has
        // something to narrow.
        assertTrue(PreviewHost.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1, 10_000));

        ((EditText) activity.findViewById(R.id.searchApps)).setText("screens sample");
        // After "screens sample" is typed into the search box, the adapter holds exactly one app;
        // this is checked at once, without idling.
        RecyclerView.Adapter adapter = list.getAdapter();
        assertEquals(1, adapter.getItemCount());
        // The row is created and bound by hand, so its text can be read without the RecyclerView
        // laying it out.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, 0);
        assertEquals("Debug Screens Sample", ((TextView) row.itemView).getText().toString());

        row.itemView.performClick();
        // Choosing an app finishes the list activity.
        assertTrue(PreviewHost.idleUntil(activity::isFinishing, 10_000));
    }

    @Test
    public void aShowEmulatorAppListLinkOpensTheDebugAppList() throws Exception {
        // A VIEW intent whose path under the base URL is show-emulator-appList makes BravoActivity
        // start DebugAppsActivity.
        BravoActivity app = Robolectric.buildActivity(BravoActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(base + "show-emulator-appList"))).setup().get();
        // peek waits without taking the intent, and the getNext call below takes that same intent.
        assertTrue(PreviewHost.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10_000));
        assertEquals(DebugAppsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aComponentGetsOnlyTheDependenciesItDeclared() {
        // The component declares a single dependency, a required Integer; its factory's result
        // plays no part here.
        Component<String> spec = Component.builder(String.class).add(Dependency.required(Integer.class)).factory(c -> "").build();
        // This container answers every type with 7, so any refusal has to come from the
        // restriction.
        ComponentContainer all = new ComponentContainer() {
            // The cast through Object lets the Integer 7 pass as any T; it is unchecked, hence the
            // SuppressWarnings on the test.
            @Override public <T> Provider<T> getProvider(Qualified<T> type) { return () -> (T) (Object) 7; }
            @Override public <T> Deferred<T> getDeferred(Qualified<T> type) { return null; }
            @Override public <T> Provider<Set<T>> setOfProvider(Qualified<T> type) { return null; }
        };
        RemoteConfigFetcher restricted = new RemoteConfigFetcher(spec, all);
        assertEquals(Integer.valueOf(7), restricted.get(Integer.class));
        // Long is not among the declared dependencies, so the request is refused even though the
        // container could answer it.
        assertThrows(DependencyException.class, () -> restricted.get(Long.class));
    }

    @Test
    public void aCookieExpiryDateIsReadAsUtcAndAnImpossibleDateIsRefused() {
        String date = "Wed, 09 Jun 2021 10:18:14 GMT";
        // The first argument is the length of the text to parse, and the expected millis come from
        // reading the GMT time as UTC.
        assertEquals(1623233894000L, AppUtils.INSTANCE.parseHttpDateToMillis(date.length(), date));
        // An impossible day of the month makes the parser throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> AppUtils.INSTANCE.parseHttpDateToMillis(date.length(), date.replace("09 Jun", "31 Feb")));
    }

    @Test
    public void anErrorAnswerWhoseBodyIsNotErrorJsonKeepsItsStatusMessage() throws Exception {
        // Port 0 lets the system pick a free loopback port.
        HttpServer gateway = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        gateway.createContext("/", exchange -> {
            byte[] page = "<html>upstream down</html>".getBytes();
            // A 502 with an HTML body, which is not error JSON.
            exchange.sendResponseHeaders(502, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        gateway.start();
        try (okhttp3.Response response = AppServices.httpClient().newCall(new Request.Builder().url("http://localhost:" + gateway.getAddress().getPort() + "/").build()).execute()) {
            // The message falls back to the response's status message, the standard reason phrase
            // for 502.
            assertEquals("Bad Gateway", AppUtils.INSTANCE.parseErrorResponse(response).getMessage());
        } finally {
            gateway.stop(0);
        }
    }

    @Test
    public void theTimeSignedTokenFetchesTheStoredSecrets() throws Exception {
        // Stores the secrets for app "debug" on the backend first.
        post("config/debug", "{\"apiKey\":\"k-123\"}");
        ExchangeResponse response = CommonUtils.Companion.getExchangeResponse();
        // With the app id "debug" stored in startBackend, the exchange succeeds and returns the
        // stored apiKey.
        assertEquals(200, response.getCode());
        assertEquals("k-123", response.getSecrets().getSecrets().get("apiKey"));

        // With an unknown app id stored, the same call is answered with 401.
        AppPrefs.prefs.edit().putString("app_id", "no-such-app").commit();
        assertEquals(401, CommonUtils.Companion.getExchangeResponse().getCode());
    }

    @Test
    public void aFailedRequestLeavesATroubleshootingReportAndASuccessfulOneDoesNot() throws Exception {
        HttpServer service = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        service.createContext("/", exchange -> {
            // Only /fail answers 500, and -1 as the length means the response has no body.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fail") ? 500 : 200, -1);
            exchange.close();
        });
        service.start();
        try {
            String serviceUrl = "http://localhost:" + service.getAddress().getPort();
            // Troubleshooting is switched on, with reports going to the backend's /debug/ path.
            AppPrefs.prefs.edit().putBoolean("troubleshooting_enabled", true).putString("debug_url", base + "debug/").commit();
            assertEquals(200, get(AppServices.httpClient(), serviceUrl + "/ok"));
            // A successful request reports nothing, so the report path for the loaded app still
            // answers 404.
            assertEquals(404, get(BravoApp.instrumentationClient, base + "debug/" + MapSupport.Companion.getLoadedAppId()));
            assertEquals(500, get(AppServices.httpClient(), serviceUrl + "/fail"));
            // The failed call has left a report, now served with 200.
            assertEquals(200, get(BravoApp.instrumentationClient, base + "debug/" + MapSupport.Companion.getLoadedAppId()));
            try (okhttp3.Response report = BravoApp.instrumentationClient.newCall(new Request.Builder().url(base + "debug/" + MapSupport.Companion.getLoadedAppId()).build()).execute()) {
                // The report's data object holds the response status code and the request URL.
                org.json.JSONObject data = new org.json.JSONObject(report.body().string()).getJSONObject("data");
                assertEquals(500, data.getJSONObject("response").getInt("statusCode"));
                assertEquals(serviceUrl + "/fail", data.getJSONObject("request").getString("url"));
            }
        } finally {
            service.stop(0);
        }
    }

    @Test
    public void theEventLoggerListsTheLoggedEventsAndDeletesOne() throws Exception {
        // events is static and shared between tests, so it is emptied first.
        EventLoggerActivity.events.clear();
        AppServices.logEvent("action", "open page", "{\"page\":\"page-1\"}");
        EventLoggerActivity activity = Robolectric.buildActivity(EventLoggerActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // The logged event's kind, "action", is listed.
        assertNotNull(find(root, "action"));

        ((View) find(root, "Show more").getParent()).performClick();
        // The click above goes to the parent of the Show more label; afterwards the event's JSON
        // detail is shown.
        assertTrue(PreviewHost.idleUntil(() -> find(root, "{\"page\":\"page-1\"}") != null, 5_000));

        ((View) find(root, "Delete events").getParent()).performClick();
        assertTrue(PreviewHost.idleUntil(() -> find(root, "action") == null, 5_000));
        // Deleting also empties the static list, not just the screen.
        assertTrue(EventLoggerActivity.events.isEmpty());
    }

    private int get(okhttp3.OkHttpClient client, String url) throws Exception {
        // try-with-resources closes the response; only its code is kept.
        try (okhttp3.Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            return response.code();
        }
    }

    private void post(String path, String json) throws Exception {
        RequestBody body = RequestBody.create(json, okhttp3.MediaType.get("application/json"));
        // The response is closed at once, since only the call's effect on the backend matters.
        AppServices.httpClient().newCall(new Request.Builder().url(base + path).post(body).build()).execute().close();
    }

    /** The first view under [view] showing [text] or described by it, or null. */
    private static View find(View view, String text) {
        // A view matches by its content description or, for a TextView, by its text; contentEquals
        // compares the character contents.
        if (text.contentEquals(view.getContentDescription() == null ? "" : view.getContentDescription())
                || view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        // Children are searched in order and depth first, and the first match is returned.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
