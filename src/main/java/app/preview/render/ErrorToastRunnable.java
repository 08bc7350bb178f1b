package app.preview.render;

import app.page.ActionContext;

import android.view.View;
import android.widget.Toast;

public final class ErrorToastRunnable implements Runnable {
    public final int kind;
    public final String error;
    public final ActionContext message;

    public ErrorToastRunnable(ActionContext actionContext, String error, int kind) {
        this.kind = kind;
        this.message = actionContext;
        this.error = error;
    }

    @Override
    public final void run() {
        // Id 0 calls enableDebugStream and reports an enabling error. Other ids disable the stream
        // and report a disabling error. The toast context comes from the component's view.
        switch (this.kind) {
            case 0:
                ActionContext actionContext = this.message;
                ComponentBinder.enableDebugStream(actionContext);
                View view = actionContext.view;
                Toast.makeText(view != null ? view.getContext() : null, "Error enabling Debug event stream: " + this.error, Toast.LENGTH_SHORT).show();
                return;
            default:
                ActionContext actionContext2 = this.message;
                ComponentBinder.disableDebugStream(actionContext2);
                View view2 = actionContext2.view;
                Toast.makeText(view2 != null ? view2.getContext() : null, "Error disabling Debug event stream: " + this.error, Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
