package app.preview.render;

import android.content.Intent;

import app.view.NavigationCallback;
import com.tormenix.previewer.activities.BravoActivity;

/**
 * Navigation callback bound to one activity. classId picks what the main action does.
 */
public final class ActivityNavigator implements NavigationCallback {
    public final int classId;
    public final BravoActivity callback;

    public ActivityNavigator(BravoActivity bravoActivity, int i) {
        this.classId = i;
        this.callback = bravoActivity;
    }

    private final void doNothing() {
    }

    private final void skip() {
    }

    @Override
    public final void onSecondaryAction() {
        int classId = this.classId;
    }

    @Override
    public final void onAction() {
        switch (this.classId) {
            // Id 0 closes the activity. Any other id opens the system NFC settings screen.
            case 0:
                this.callback.finish();
                return;
            default:
                this.callback.startActivity(new Intent("android.settings.NFC_SETTINGS"));
                return;
        }
    }
}
