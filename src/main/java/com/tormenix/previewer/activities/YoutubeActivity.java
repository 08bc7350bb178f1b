/*
 * Plays one YouTube video, chosen by the intent's video_id extra, in a landscape-locked activity
 * built on the android-youtube-player library. onCreate inflates the layout, registers the
 * back-press callback and sets up the iframe player with controls and a fullscreen button. It then
 * hands fullscreen switching to a handler that gets both the player view and a separate frame
 * container. The playerReady and youTubePlayer fields keep their default values here.
 */
package com.tormenix.previewer.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.compose.runtime.internal.StabilityInferred;

import account.BackPressHandler;
import account.FullscreenHandler;
import account.VideoPlayerListener;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import design.vitaminak.myfirst150wordslite.R;

@StabilityInferred(parameters = 0)
public final class YoutubeActivity extends AppCompatActivity {

    /**
     * Created when the field is initialized, with this activity passed in, and registered with the
     * back dispatcher in onCreate.
     */
    public final BackPressHandler backCallback = new BackPressHandler(this);

    public boolean playerReady;
    public YouTubePlayer youTubePlayer;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_youtube);
        this.getOnBackPressedDispatcher().addCallback(backCallback);

        // This is null when the extra is absent, and it is passed to the listener unchanged.
        String videoId = getIntent().getStringExtra("video_id");
        YouTubePlayerView youTubePlayerView = (YouTubePlayerView) findViewById(R.id.youtube_player_view);
        FrameLayout youTubePlayerContainer = (FrameLayout) findViewById(R.id.full_screen_view_container);

        IFramePlayerOptions iFramePlayerOptions = new IFramePlayerOptions.Builder().controls(1).fullscreen(1).build();

        // Automatic initialization must be off before the manual initialize call below, which
        // supplies the custom iframe options.
        youTubePlayerView.setEnableAutomaticInitialization(false);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        youTubePlayerView.addFullscreenListener(new FullscreenHandler(this, youTubePlayerView, youTubePlayerContainer));
        youTubePlayerView.initialize(new VideoPlayerListener(this, videoId), iFramePlayerOptions);
        // As a lifecycle observer, the player view follows the activity's lifecycle events.
        getLifecycle().addObserver(youTubePlayerView);
    }
}
