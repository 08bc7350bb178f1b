/*
 * Re-invokes eventLoggerContent with the stored changed mask plus its lowest bit, which keeps
 * (mask & 3) from equalling 2, so the redraw is not skipped. The second argument only has to be an
 * Integer.
 */
package account;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import functions.TwoArgFunction;
import kotlin.Unit;

public final class ComposableRefreshLambda implements TwoArgFunction {
    public final int changedFlags;

    public ComposableRefreshLambda(int changedFlags) {
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        Composer composer = (Composer) object;
        ((Integer) object2).intValue();
        ComposableHelpers.eventLoggerContent(composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
        return Unit.INSTANCE;
    }
}
