/*
 * Maps a navigation callback's main action onto one of two moves on the held activity, while the
 * secondary action and both private methods do nothing.
 */
package app.preview.render;

import android.content.Intent;

import app.view.NavigationCallback;
import com.tormenix.previewer.activities.BravoActivity;

/**
 * Navigation callback bound to one activity. kind picks what the main action does.
 */
public final class ActivityNavigator implements NavigationCallback {
    public final int kind;
    public final BravoActivity callback;

    public ActivityNavigator(BravoActivity bravoActivity, int kind) {
        this.kind = kind;
        this.callback = bravoActivity;
    }

    private final void doNothing() {
    }

    private final void skip() {
    }

    @Override
    public final void onSecondaryAction() {
    }

    @Override
    public final void onAction() {
        switch (this.kind) {
            case 0:
                this.callback.finish();
                return;
            // Any kind other than 0 opens the system NFC settings screen through an implicit
            // intent, leaving the activity open; kind 0 instead closes it.
            default:
                this.callback.startActivity(new Intent("android.settings.NFC_SETTINGS"));
                return;
        }
    }
}
