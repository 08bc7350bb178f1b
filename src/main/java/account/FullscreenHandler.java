/*
 * Answers the player's full-screen events by swapping views. On entry it hides the player view,
 * shows the container and puts the library's full-screen view into it; on exit it does the reverse
 * and empties the container. Each step also sets the activity's back callback, so back leaves full
 * screen only while it is on.
 */
package account;

import android.view.View;
import android.widget.FrameLayout;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.FullscreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.tormenix.previewer.activities.YoutubeActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Moves the player's full-screen view into the container and back, and arms back to leave it. */
public final class FullscreenHandler implements FullscreenListener {
    public final YoutubeActivity activity;
    public final YouTubePlayerView playerView;
    public final FrameLayout container;

    public FullscreenHandler(YoutubeActivity activity, YouTubePlayerView playerView, FrameLayout container) {
        this.activity = activity;
        this.playerView = playerView;
        this.container = container;
    }

    @Override
    public final void onEnterFullscreen(View fullscreenView, Function0<Unit> exitFullscreen) {
        // Enabled before the view swap, and disabled again in onExitFullscreen.
        activity.backCallback.setEnabled(true);
        playerView.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);
        container.addView(fullscreenView);
    }

    @Override
    public final void onExitFullscreen() {
        activity.backCallback.setEnabled(false);
        playerView.setVisibility(View.VISIBLE);
        container.setVisibility(View.GONE);
        // Removing all children drops the view added on entry, so the next entry starts from an
        // empty container.
        container.removeAllViews();
    }
}
