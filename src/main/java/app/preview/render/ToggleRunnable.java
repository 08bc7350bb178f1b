package app.preview.render;

import app.deeplink.AppPrefs;
import app.page.Component;

public final class ToggleRunnable implements Runnable {
    public final int kind;
    public final Component component;

    public ToggleRunnable(Component component, int kind) {
        this.kind = kind;
        this.component = component;
    }

    @Override
    public final void run() {
        // Both ids do the same thing: turn on the debug stream for the component and clear the
        // troubleshooting flag.
        switch (this.kind) {
            case 0:
                ComponentBinder.enableDebugStream(this.component);
                AppPrefs.INSTANCE.setTroubleshooting(false);
                return;
            default:
                ComponentBinder.enableDebugStream(this.component);
                AppPrefs.INSTANCE.setTroubleshooting(false);
                return;
        }
    }
}
