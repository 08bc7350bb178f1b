package app.preview.render;


import app.deeplink.AppPrefs;
import app.page.ActionContext;

public final class PersistTimestampRunnable implements Runnable {
    public final ActionContext message;
    public final long timestamp;

    public PersistTimestampRunnable(ActionContext actionContext, long timestamp) {
        this.message = actionContext;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        // Stops the debug stream first, then stores troubleshooting as on until the given
        // timestamp.
        ComponentBinder.disableDebugStream(this.message);
        AppPrefs.INSTANCE.setTroubleshootingWithUntil(true, this.timestamp);
    }
}
