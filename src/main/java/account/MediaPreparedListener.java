/*
 * Prepared listener that finishes audio setup. It hides the loading indicator and makes the
 * control clickable. It then stores the prepared player as BravoApp.audioPlayback, together with
 * the action's container id, URL, background value and a main-looper Handler. Last, it asks the
 * activity to play the action.
 */
package account;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.tormenix.previewer.BravoApp;
import com.tormenix.previewer.activities.BravoActivity;

import app.action.PlayAudioAction;
import logging.Logger3;
import model.AudioPlayback;
import app.preview.render.PageLayoutKt;

public final class MediaPreparedListener implements MediaPlayer.OnPreparedListener {
    public final View indicatorView;
    public final View controlView;
    public final PlayAudioAction action;
    public final MediaPlayer mediaPlayer;
    public final BravoActivity activity;

    public MediaPreparedListener(View indicatorView, View controlView, PlayAudioAction audioAction, MediaPlayer mediaPlayer, BravoActivity activity) {
        this.indicatorView = indicatorView;
        this.controlView = controlView;
        this.action = audioAction;
        this.mediaPlayer = mediaPlayer;
        this.activity = activity;
    }

    @Override
    public final void onPrepared(MediaPlayer player) {
        Logger3.log.debug("MediaPlayer prepared");
        View view = this.indicatorView;
        if (view != null) {
            PageLayoutKt.makeInvisible(view);
        }
        View control = this.controlView;
        if (control != null) {
            control.setClickable(true);
        }
        PlayAudioAction audioAction = this.action;
        String key = audioAction.getContainerId();
        // The new AudioPlayback replaces any earlier value of the shared static field. Its Handler
        // is bound to the main looper, so anything posted to it runs on the UI thread.
        BravoApp.audioPlayback = new AudioPlayback(key, audioAction.getUrl(), this.mediaPlayer, new Handler(Looper.getMainLooper()), audioAction.getBackground());
        this.activity.playAudio(audioAction);
    }
}
