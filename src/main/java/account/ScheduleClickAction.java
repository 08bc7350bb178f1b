/*
 * Click handler that sets loading to true and requests a debug stream. Both states and the context
 * are passed on to the StateCallback that receives the result.
 */
package account;

import android.content.Context;
import android.text.format.DateUtils;

import androidx.compose.runtime.MutableState;

import callbacks.StateCallback;
import functions.NoArgFunction;
import kotlin.Unit;

public final class ScheduleClickAction implements NoArgFunction {
    public final Context context;
    public final MutableState loading;
    public final MutableState expiry;

    public ScheduleClickAction(MutableState loading, MutableState expiry, Context context) {
        this.loading = loading;
        this.expiry = expiry;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        this.loading.setValue(Boolean.TRUE);
        // Requests expiry 0 when troubleshooting is already on, otherwise one day from now. For
        // example, at 1,000,000 ms it requests 87,400,000.
        long expiresAt = ComposableHelpers.isTroubleshootingEnabled(this.expiry) ? 0L : System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS;
        app.preview.util.AppSupport.requestDebugStream(expiresAt, new StateCallback(this.loading, this.expiry, this.context, 10));
        return Unit.INSTANCE;
    }
}
