/*
 * Navigation callback that posts a new ClearAction on the default EventBus on confirm and does
 * nothing on cancel.
 */
package account;

import app.action.ClearAction;
import org.greenrobot.eventbus.EventBus;
import app.view.NavigationCallback;

public final class ReloadEventPublisher implements NavigationCallback {
    @Override
    public final void onCancel() {
    }

    @Override
    public final void onConfirm() {
        EventBus.getDefault().post(new ClearAction(null, 3));
    }
}
