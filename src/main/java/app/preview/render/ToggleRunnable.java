package app.preview.render;

import app.deeplink.AppPrefs;
import app.page.ActionContext;

public final class ToggleRunnable implements Runnable {
    public final int kind;
    public final ActionContext message;

    public ToggleRunnable(ActionContext actionContext, int kind) {
        this.kind = kind;
        this.message = actionContext;
    }

    @Override
    public final void run() {
        // Both ids do the same thing: turn on the debug stream for the message and clear the
        // troubleshooting flag.
        switch (this.kind) {
            case 0:
                ComponentBinder.enableDebugStream(this.message);
                AppPrefs.INSTANCE.setTroubleshooting(false);
                return;
            default:
                ComponentBinder.enableDebugStream(this.message);
                AppPrefs.INSTANCE.setTroubleshooting(false);
                return;
        }
    }
}
