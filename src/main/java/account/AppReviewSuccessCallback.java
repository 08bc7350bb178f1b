/*
 * Callback that, whatever result it is invoked with, reports an "App Review Success" session event
 * to IxvobexTracker tagged with the stored code, then returns Unit.
 */
package account;

import app.ixvobex.IxvobexTracker;
import kotlin.Unit;
import functions.Lambda1;

public final class AppReviewSuccessCallback implements Lambda1 {
    public final int code;

    public AppReviewSuccessCallback(int code) {
        this.code = code;
    }

    @Override
    public final Object invoke(Object result) {
        IxvobexTracker.INSTANCE.trackAppSessionEvent(this.code, "App Review Success");
        return Unit.INSTANCE;
    }
}
