/*
 * Turns off a component's debug event stream when run, then records in AppPrefs that
 * troubleshooting is on until the given timestamp.
 */
package app.preview.render;


import app.deeplink.AppPrefs;
import app.page.Component;

public final class PersistTimestampRunnable implements Runnable {
    public final Component component;
    public final long timestamp;

    public PersistTimestampRunnable(Component component, long timestamp) {
        this.component = component;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        ComponentBinder.disableDebugStream(this.component);
        AppPrefs.INSTANCE.setTroubleshootingWithUntil(true, this.timestamp);
    }
}
