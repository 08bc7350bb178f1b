/*
 * Error listener that logs the MediaPlayer's what and extra codes, and hides the indicator view
 * when one exists.
 */
package account;

import android.media.MediaPlayer;
import android.view.View;

import logging.Logger3;
import app.preview.render.PageLayoutKt;

public final class MediaErrorListener implements MediaPlayer.OnErrorListener {
    public final View indicatorView;

    public MediaErrorListener(View view) {
        this.indicatorView = view;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Logger3.log.error("Error in mediaPlayer: %s, %s", String.valueOf(what), String.valueOf(extra));
        View view = this.indicatorView;
        // Both paths return true, telling MediaPlayer the error was handled, so its completion
        // listener is not called.
        if (view == null) {
            return true;
        }
        PageLayoutKt.makeInvisible(view);
        return true;
    }
}
