/*
 * Exercises the secure web view, audio playback and the video screen in Robolectric. The web test
 * builds its activity straight from an intent and reads the loaded URL, headers and client from
 * the shadow WebView. The audio tests launch the demo app on a fresh server, register media info
 * for SONG, and put play and pause views into BravoApp.formElements, which PlayerSupportKt then
 * toggles. The video test posts an OpenVideoAction, builds the YoutubeActivity that follows, fakes
 * the network and the player script's ready calls, and then goes through full screen and back.
 * Each server is stopped in a finally block.
 */
package com.tormenix.previewer.activities;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import com.sun.net.httpserver.HttpServer;
import com.tormenix.previewer.BravoApp;

import java.util.ArrayList;
import java.util.List;

import android.media.MediaPlayer;
import android.net.ConnectivityManager;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;
import org.greenrobot.eventbus.EventBus;

import app.action.OpenVideoAction;
import app.action.PauseAction;
import design.vitaminak.myfirst150wordslite.R;
import app.action.PlayAudioAction;
import app.model.FormElement;
import app.player.PlayerSupportKt;
import host.PreviewHost;
import model.AudioPlayback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebTest {
    @Test
    public void secureWebViewLoadsTheUrlWithTheTokenAndSendsOtherHostsOut() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, SecureWebViewActivity.class)
                .putExtra("url", "https://pages.example.test/start").putExtra("authToken", "tok-1");
        // setup takes the activity through create, start and resume, so the page has already been
        // loaded when the shadow is read.
        SecureWebViewActivity activity = Robolectric.buildActivity(SecureWebViewActivity.class, intent).setup().get();
        // The WebView is the first child of the content frame.
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ShadowWebView shadow = shadowOf(webView);

        assertEquals("https://pages.example.test/start", shadow.getLastLoadedUrl());
        // The token goes out as a Bearer Authorization header on that first load.
        assertEquals("Bearer tok-1", shadow.getLastAdditionalHttpHeaders().get("Authorization"));

        WebViewClient client = shadow.getWebViewClient();
        // A link on the same host stays in the web view (false) and starts nothing; another host
        // returns true and is handed to the system as an ACTION_VIEW intent.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://pages.example.test/next"));
        assertNull(shadowOf(app).getNextStartedActivity());

        assertTrue(client.shouldOverrideUrlLoading(webView, "https://other.example.test/page"));
        Intent out = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://other.example.test/page", out.getDataString());
    }

    /**
     * Key under which the media info is registered; playAudio must be given the same string for
     * the shadow player to find it.
     */
    private static final String SONG = "http://localhost/audio/song.mp3";

    /** Starts the app, registers [SONG] with the shadow player, and gives the container "box" a play and a pause control. */
    private static BravoActivity startWithAudioControls(HttpServer backend, View play, View pause) throws Exception {
        BravoActivity activity = PreviewHost.launch(backend, "demo").get();
        // Cleared so that the playback checked later is the one playAudio creates.
        BravoApp.audioPlayback = null;
        // A 60,000 ms track with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SONG), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        // Both controls belong to the container "box", which is how playAudio and pauseAudio find
        // them.
        ArrayList<FormElement> controls = new ArrayList<>(List.of(new FormElement(play, "play", "box", "action:play"),
                new FormElement(pause, "pause", "box", "action:pause")));
        BravoApp.formElements.put("audio-input", controls);
        return activity;
    }

    @Test
    public void aPlayedAudioStartsOncePreparedLoopsInTheBackgroundPausesAndEnds() throws Exception {
        HttpServer backend = PreviewHost.startBackend();
        try {
            Application app = RuntimeEnvironment.getApplication();
            View play = new View(app), pause = new View(app);
            BravoActivity activity = startWithAudioControls(backend, play, pause);
            // The trailing true shows up below as a looping player.
            PlayerSupportKt.playAudio(activity, new PlayAudioAction("box", SONG, true));
            // Pause stays unclickable until the player is prepared; idling the main looper runs
            // the preparation and the start.
            assertFalse(pause.isClickable());
            shadowOf(getMainLooper()).idle();

            AudioPlayback playback = BravoApp.audioPlayback;
            assertEquals(DataSource.toDataSource(SONG), shadowOf(playback.getPlayer()).getDataSource());
            assertTrue(playback.getPlayer().isPlaying());
            assertTrue(playback.getPlayer().isLooping());
            // Once playing, play is hidden and pause becomes clickable.
            assertEquals(View.INVISIBLE, play.getVisibility());
            assertTrue(pause.isClickable());

            PlayerSupportKt.pauseAudio(new PauseAction("box"));
            // Pausing stops the same player that was started.
            assertFalse(playback.getPlayer().isPlaying());

            // Completion shows play again and hides pause.
            shadowOf(playback.getPlayer()).invokeCompletionListener();
            assertEquals(View.VISIBLE, play.getVisibility());
            assertEquals(View.INVISIBLE, pause.getVisibility());
        } finally {
            backend.stop(0);
        }
    }

    @Test
    public void aPlayerErrorHidesThePlayControlAndDoesNotEndThePlayback() throws Exception {
        HttpServer backend = PreviewHost.startBackend();
        try {
            Application app = RuntimeEnvironment.getApplication();
            View play = new View(app), pause = new View(app);
            BravoActivity activity = startWithAudioControls(backend, play, pause);
            List<ShadowMediaPlayer> players = new ArrayList<>();
            // The create listener collects the shadow of every new player, so the last one is the
            // player playAudio just built.
            ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
            PlayerSupportKt.playAudio(activity, new PlayAudioAction("box", SONG, true));
            // The error comes before the looper is idled, so the player is never prepared.
            players.get(players.size() - 1).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            assertEquals(View.INVISIBLE, play.getVisibility()); // handled: the completion (which shows it again) doesn't run
            assertFalse(pause.isClickable());
        } finally {
            backend.stop(0);
        }
    }

    /**
     * Depth-first search for the first WebView, the view itself included; the loop condition stops
     * at views that are not groups.
     */
    private static WebView webViewIn(View view) {
        if (view instanceof WebView) return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webViewIn(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void aVideoActionPlaysItsIdInTheYoutubePlayerAndBackLeavesFullScreenFirst() throws Exception {
        HttpServer backend = PreviewHost.startBackend();
        try {
            BravoActivity activity = PreviewHost.launch(backend, "demo").get();
            // Posting the action on the default EventBus makes the activity start the video
            // screen, whose intent is then used to build it.
            EventBus.getDefault().post(new OpenVideoAction("https://www.youtube.com/watch?v=vid-1"));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            YoutubeActivity youtube = Robolectric.buildActivity(YoutubeActivity.class, intent).setup().get();
            ShadowWebView player = shadowOf(webViewIn(youtube.findViewById(R.id.youtube_player_view)));
            // the player page loads once the system reports a network
            ConnectivityManager network = youtube.getSystemService(ConnectivityManager.class);
            // Every registered callback is told that the active network is available.
            for (ConnectivityManager.NetworkCallback callback : shadowOf(network).getNetworkCallbacks()) callback.onAvailable(network.getActiveNetwork());
            shadowOf(getMainLooper()).idle();
            // the player page's script reports it is ready
            YouTubePlayerBridge bridge = (YouTubePlayerBridge) player.getJavascriptInterface("YouTubePlayerBridge");
            // Calls the bridge the way the player page would, API-ready first and then ready, so
            // the player loads its video.
            bridge.sendYouTubeIFrameAPIReady();
            bridge.sendReady();
            shadowOf(getMainLooper()).idle();
            // The last URL must call loadVideo with the id from the link's v parameter and a start
            // time of 0.
            assertTrue(player.getLastLoadedUrl(), player.getLastLoadedUrl().matches("javascript:loadVideo\\('vid-1', ?0.*"));

            // the player's full-screen button: the web view hands over its full-screen view
            View fullScreen = new View(youtube);
            player.getWebChromeClient().onShowCustomView(fullScreen, () -> { });
            ViewGroup container = youtube.findViewById(R.id.full_screen_view_container);
            // The container turns visible and holds the view the web view handed over.
            assertEquals(View.VISIBLE, container.getVisibility());
            assertEquals(fullScreen, container.getChildAt(0));
            // Back in full screen toggles full screen through the page's script and does not
            // finish the activity.
            youtube.getOnBackPressedDispatcher().onBackPressed();
            shadowOf(getMainLooper()).idle();
            // Spaces are removed before comparing, so the script's spacing does not matter.
            assertEquals("javascript:toggleFullscreen()", player.getLastLoadedUrl().replace(" ", ""));
            assertFalse(youtube.isFinishing());

            player.getWebChromeClient().onHideCustomView();
            // Once the web view hides its custom view the container is gone, and back then
            // finishes the activity.
            assertEquals(View.GONE, container.getVisibility());
            youtube.getOnBackPressedDispatcher().onBackPressed();
            assertTrue(youtube.isFinishing());
        } finally {
            backend.stop(0);
        }
    }
}
