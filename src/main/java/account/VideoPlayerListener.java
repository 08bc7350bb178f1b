/*
 * onReady stores the player on YoutubeActivity and sets playerReady, the flag BackPressHandler
 * checks before it touches youTubePlayer.
 */
package account;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.tormenix.previewer.activities.YoutubeActivity;

/** When the player is ready, hands it to the activity and plays the video id from the start. */
public final class VideoPlayerListener extends AbstractYouTubePlayerListener {
    public final YoutubeActivity activity;
    public final String videoId;

    public VideoPlayerListener(YoutubeActivity activity, String videoId) {
        this.activity = activity;
        this.videoId = videoId;
    }

    @Override
    public final void onReady(YouTubePlayer youTubePlayer) {
        activity.youTubePlayer = youTubePlayer;
        activity.playerReady = true;
        // A null videoId leaves the ready player idle; otherwise loadVideo starts at offset 0
        // seconds.
        if (videoId != null) {
            youTubePlayer.loadVideo(videoId, 0f);
        }
    }
}
