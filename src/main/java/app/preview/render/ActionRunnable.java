/*
 * Holds a kind, an int code, a target object and a payload, and on run forwards the code and
 * payload to one of two static calls chosen by kind. Kind 0 casts the target to BravoActivity and
 * the payload to String for AppSupport.showMessage; the other branch casts the target to
 * DeviceProfileWriter for reportResult.
 */
package app.preview.render;

import profiles.DeviceProfileWriter;

import com.tormenix.previewer.activities.BravoActivity;
import app.preview.util.AppSupport;

public final class ActionRunnable implements Runnable {
    public final int kind;
    public final int code;
    public final Object data;
    public final Object obj;

    /**
     * Note the argument order: code, target, kind, data.
     */
    public ActionRunnable(int code, Object obj, int kind, Object payload) {
        this.kind = kind;
        this.obj = obj;
        this.code = code;
        this.data = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                AppSupport.showMessage((BravoActivity) this.obj, this.code, (String) this.data);
                return;
            // Every kind other than 0 takes this branch, and a target of another type fails here
            // with ClassCastException.
            default:
                DeviceProfileWriter.reportResult((DeviceProfileWriter) this.obj, this.code, this.data);
                return;
        }
    }
}
