/*
 * Completion listener for a PlayAudioAction. It shows the indicator view if one was given, then
 * looks up the form elements registered under the action's container id in BravoApp.elementsByKey
 * and hides the first one whose text is "action:pause".
 */
package account;

import android.media.MediaPlayer;
import android.view.View;

import com.tormenix.previewer.BravoApp;

import java.util.List;

import app.action.PlayAudioAction;
import logging.Logger3;
import app.model.FormElement;
import app.preview.render.PageLayoutKt;

public final class MediaCompletionListener implements MediaPlayer.OnCompletionListener {
    public final View indicatorView;
    public final PlayAudioAction action;

    public MediaCompletionListener(View view, PlayAudioAction audioAction) {
        this.indicatorView = view;
        this.action = audioAction;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        Logger3.log.debug("MediaPlayer completed setup");
        View view = this.indicatorView;
        if (view != null) {
            PageLayoutKt.show(view);
        }
        List<FormElement> list = (List<FormElement>) BravoApp.elementsByKey.get(this.action.getContainerId());
        // If no elements are registered for this container, there is nothing to hide.
        if (list == null) {
            return;
        }
        // Hide the first element bound to the pause action
        FormElement pauseElement = null;
        for (FormElement element : list) {
            // The match is exact and case-sensitive.
            if (element.getText().equals("action:pause")) {
                pauseElement = element;
                break;
            }
        }
        if (pauseElement != null) {
            PageLayoutKt.makeInvisible(pauseElement.getView());
        }
    }
}
