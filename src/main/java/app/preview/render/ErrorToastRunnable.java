/*
 * Switches a component's debug event stream on or off through ComponentBinder when run, then shows
 * a short toast with the given error text. The stream change happens before the toast, so the
 * toast only reports it.
 */
package app.preview.render;

import app.page.Component;

import android.view.View;
import android.widget.Toast;

public final class ErrorToastRunnable implements Runnable {
    public final int kind;
    public final String error;
    public final Component component;

    public ErrorToastRunnable(Component component, String error, int kind) {
        this.kind = kind;
        this.component = component;
        this.error = error;
    }

    @Override
    public final void run() {
        // Id 0 calls enableDebugStream and reports an enabling error. Other ids disable the stream
        // and report a disabling error. The toast context comes from the component's view.
        switch (this.kind) {
            case 0:
                Component component = this.component;
                ComponentBinder.enableDebugStream(component);
                View view = component.view;
                // The text is a fixed prefix plus the error, so an error of "timeout" shows "Error
                // enabling Debug event stream: timeout". When the component has no view, null is
                // passed as the context.
                Toast.makeText(view != null ? view.getContext() : null, "Error enabling Debug event stream: " + this.error, Toast.LENGTH_SHORT).show();
                return;
            default:
                Component component2 = this.component;
                ComponentBinder.disableDebugStream(component2);
                View view2 = component2.view;
                Toast.makeText(view2 != null ? view2.getContext() : null, "Error disabling Debug event stream: " + this.error, Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
