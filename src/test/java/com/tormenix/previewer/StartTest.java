/*
 * Launches the app in Robolectric against a local backend server and checks how it loads and shows
 * a definition. Each test gets a fresh server in startBackend(), and stopBackend() stops it.
 * PreviewHost.launch starts the activity for an app id, and idleUntil waits for fragments or views
 * to appear. Recursive searches by text, by content description or for an ImageView inspect the
 * page that top() returns. The troubleshooting tests store a debug URL, open the event logger
 * screen, tap its switch, and check the toast and the stored flags.
 */
package com.tormenix.previewer;

import com.sun.net.httpserver.HttpServer;
import com.tormenix.previewer.activities.BravoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.deeplink.AppPrefs;
import app.fragments.MenuFragment;
import app.page.Page;
import host.PreviewHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private HttpServer backend;

    @Before
    public void startBackend() throws Exception {
        // The same server is handed to launch, so the app fetches its definition from it.
        backend = PreviewHost.startBackend();
    }

    @After
    public void stopBackend() {
        backend.stop(0);
    }

    @Test
    public void startFetchesTheDefinitionAndShowsItsStartPage() throws Exception {
        BravoActivity activity = PreviewHost.launch(backend, "demo").get();
        // The fragment list stays empty until the definition has been fetched and a page is shown.
        assertTrue(PreviewHost.idleUntil(() -> !activity.getSupportFragmentManager().getFragments().isEmpty(), 10_000));

        // The first fragment holds the start page: start flag true, id page-1, five pages in the
        // definition, and a first component with id "title".
        MenuFragment shown = (MenuFragment) activity.getSupportFragmentManager().getFragments().get(0);
        Page page = shown.getPage();
        assertEquals(Boolean.TRUE, page.getStart());
        assertEquals("page-1", page.id);
        assertEquals(5, BravoApp.appConfig.getAppData().getPageList().getPages().size());
        assertEquals("title", page.getBody().get(0).getComponents().get(0).id);
        assertTrue(new java.io.File(activity.getFilesDir(), "brand").exists()); // the definition's font file, cached
    }

    @Test
    public void aRefreshThatTheBackendRefusesFallsBackToTheBundledPreview() throws Exception {
        // force_refresh makes the launch ask the server again; for an app id the server does not
        // know, the bundled preview page is shown.
        AppPrefs.prefs.edit().putBoolean("force_refresh", true).commit();
        BravoActivity activity = PreviewHost.launch(backend, "no-such-app").get();
        assertTrue(PreviewHost.idleUntil(() -> !activity.getSupportFragmentManager().getFragments().isEmpty(), 10_000));

        Page page = ((MenuFragment) activity.getSupportFragmentManager().getFragments().get(0)).getPage();
        assertEquals("preview", page.id);
    }

    /** The first TextView under [view] showing [text], or null. */
    private static android.view.View findText(android.view.View view, String text) {
        // contentEquals compares the characters the view holds, so styled text with the same
        // characters also matches.
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * True at the first ImageView found depth-first under view, the view itself included.
     */
    private static boolean hasImageView(android.view.View view) {
        if (view instanceof android.widget.ImageView) return true;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) if (hasImageView(group.getChildAt(i))) return true;
        }
        return false;
    }

    /**
     * Last fragment added, taken as the one on top; null before any is shown, which the wait
     * conditions check before reading its view.
     */
    private static MenuFragment top(BravoActivity activity) {
        java.util.List<androidx.fragment.app.Fragment> shown = activity.getSupportFragmentManager().getFragments();
        return shown.isEmpty() ? null : (MenuFragment) shown.get(shown.size() - 1);
    }

    @Test
    public void theStartedAppShowsTheFirstPagesTitleAndImage() throws Exception {
        BravoActivity activity = PreviewHost.launch(backend, "demo").get();
        // The fragment and its view are both checked before the search, since the fragment can
        // exist before its view is created.
        assertTrue(PreviewHost.idleUntil(() -> top(activity) != null && top(activity).getView() != null
                && findText(top(activity).getView(), "Welcome") != null, 10_000));
        assertTrue(hasImageView(top(activity).getView()));
    }

    @Test
    @Config(qualifiers = "w360dp-h1600dp") // the whole first page on screen, its button included
    public void tappingTheButtonOpensPageTwo() throws Exception {
        BravoActivity activity = PreviewHost.launch(backend, "demo").get();
        assertTrue(PreviewHost.idleUntil(() -> top(activity) != null && top(activity).getView() != null
                && findText(top(activity).getView(), "Next") != null, 10_000));
        findText(top(activity).getView(), "Next").performClick();
        // Clicking Next must put page-2 on top.
        assertTrue(PreviewHost.idleUntil(() -> "page-2".equals(top(activity).getPage().id), 10_000));
    }

    /** The event logger of the started app [id], its troubleshooting switch tapped; the debug service at [debugUrl]. */
    private void tapTroubleshooting(String debugUrl) throws Exception {
        // The demo app is launched first and its activity is not kept; the debug URL is stored
        // before the event logger activity is built.
        PreviewHost.launch(backend, "demo");
        AppPrefs.prefs.edit().putString("debug_url", debugUrl).commit();
        android.view.View root = org.robolectric.Robolectric.buildActivity(com.tormenix.previewer.activities.EventLoggerActivity.class)
                .setup().get().getWindow().getDecorView();
        ((android.view.View) findDescribed(root, "Enable troubleshooting").getParent()).performClick();
    }

    @Test
    public void theTroubleshootingSwitchAsksTheDebugServiceAndStaysOnForADay() throws Exception {
        tapTroubleshooting("http://localhost:" + backend.getAddress().getPort() + "/debug/");
        assertTrue(PreviewHost.idleUntil(() -> "Troubleshooting enabled!".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 10_000));
        assertTrue(AppPrefs.getBoolean("troubleshooting_enabled"));
        // The stored end time must lie more than 23 hours ahead (23 × 3,600,000 ms), so the switch
        // stays on for about a day.
        assertTrue(AppPrefs.prefs.getLong("troubleshooting_enabled_UNTIL", 0) > System.currentTimeMillis() + 23 * 3_600_000L);
    }

    @Test
    public void anUnreachableDebugServiceLeavesTroubleshootingOffAndSaysWhy() throws Exception {
        // Opening and then closing a socket on port 0 gives a port with nothing listening, so the
        // debug request cannot connect.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        tapTroubleshooting("http://localhost:" + closed.getLocalPort() + "/debug/");
        // String.valueOf turns a missing toast into "null", so startsWith cannot throw while
        // waiting.
        assertTrue(PreviewHost.idleUntil(() -> String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
                .startsWith("Error enabling Debug event stream: "), 10_000));
        assertTrue(!AppPrefs.getBoolean("troubleshooting_enabled"));
    }

    /** The first view under [view] described as [text], or null. */
    private static android.view.View findDescribed(android.view.View view, String text) {
        // A null description counts as empty; each view is tested before its children,
        // depth-first.
        if (text.contentEquals(view.getContentDescription() == null ? "" : view.getContentDescription())) return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = findDescribed(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

}
