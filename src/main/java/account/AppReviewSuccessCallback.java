package account;

import com.tormenix.previewer.activities.BravoActivity;

import analytics.AnalyticsTracker;
import common.NoOpResult;
import functions.Lambda1;
import shared.SharedScope;

/**
 * Records an "App Review Success" session event under the stored code; the incoming result is
 * ignored.
 */
public final class AppReviewSuccessCallback implements Lambda1 {
    public final int code;

    public AppReviewSuccessCallback(int i) {
        this.code = i;
    }

    @Override
    public final Object invoke(Object result) {
        int i = BravoActivity.STATE;
        SharedScope scope = AnalyticsTracker.scope;
        AnalyticsTracker.trackAppSessionEvent(this.code, "App Review Success");
        return NoOpResult.INSTANCE;
    }
}
