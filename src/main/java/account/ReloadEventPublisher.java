package account;

import actions.ClearAction;
import messaging.MessageBus;
import app.view.NavigationCallback;

/**
 * Confirming posts a ClearAction; cancelling does nothing.
 */
public final class ReloadEventPublisher implements NavigationCallback {
    @Override
    public final void onCancel() {
    }

    @Override
    public final void onConfirm() {
        MessageBus.getDefault().post(new ClearAction(null, 3));
    }
}
