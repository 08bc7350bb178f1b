package app.preview.render;

import profiles.DeviceProfileWriter;

import com.tormenix.previewer.activities.BravoActivity;
import app.preview.util.AppSupport;

public final class ActionRunnable implements Runnable {
    public final int classId;
    public final int code;
    public final Object data;
    public final Object obj;

    /**
     * Note the argument order: code, target, classId, data.
     */
    public ActionRunnable(int i, Object obj, int i2, Object obj2) {
        this.classId = i2;
        this.obj = obj;
        this.code = i;
        this.data = obj2;
    }

    @Override
    public final void run() {
        // Id 0 needs a BravoActivity with String data. Every other id needs a DeviceProfileWriter,
        // or the casts fail.
        switch (this.classId) {
            case 0:
                AppSupport.showMessage((BravoActivity) this.obj, this.code, (String) this.data);
                return;
            default:
                DeviceProfileWriter.reportResult((DeviceProfileWriter) this.obj, this.code, this.data);
                return;
        }
    }
}
