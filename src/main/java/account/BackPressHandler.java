/*
 * A back callback that, once enabled, turns a back press into a full-screen toggle on
 * YoutubeActivity's player.
 */
package account;

import androidx.activity.OnBackPressedCallback;

import com.tormenix.previewer.activities.YoutubeActivity;

/** Enabled while the player is full screen: back then leaves full screen instead of the activity. */
public final class BackPressHandler extends OnBackPressedCallback {
    public final YoutubeActivity activity;

    public BackPressHandler(YoutubeActivity activity) {
        // Starts disabled, so back behaves normally until something enables it when full screen
        // begins.
        super(false);
        this.activity = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        // VideoPlayerListener sets youTubePlayer together with playerReady, so the flag guards its
        // use; before that the press does nothing.
        if (activity.playerReady) {
            activity.youTubePlayer.toggleFullscreen();
        }
    }
}
