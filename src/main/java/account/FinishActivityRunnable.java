/*
 * Runnable that finishes a LongPressActivity. Mode 0 only finishes, while any other mode first
 * posts an UnlinkEvent with a null argument on the default EventBus and then finishes.
 */
package account;

import com.tormenix.previewer.activities.LongPressActivity;

import actions.UnlinkEvent;
import org.greenrobot.eventbus.EventBus;

public final class FinishActivityRunnable implements Runnable {
    public final int mode;
    public final LongPressActivity activity;

    public FinishActivityRunnable(LongPressActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.activity.finish();
                return;
            default:
                EventBus.getDefault().post(new UnlinkEvent(null));
                this.activity.finish();
                return;
        }
    }
}
