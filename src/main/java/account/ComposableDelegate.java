/*
 * Re-invokes one of three event-logger composables with the argument and flags it stored. kind 0
 * draws an entry card and kind 1 entry details for a LoggedEvent; any other kind draws the event
 * list from an ArrayList. The Integer passed by Compose is only unboxed and otherwise ignored.
 */
package account;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import java.util.ArrayList;

import model.LoggedEvent;
import functions.TwoArgFunction;
import kotlin.Unit;

public final class ComposableDelegate implements TwoArgFunction {
    public final int kind;
    public final Object value;
    public final int flags;

    public ComposableDelegate(Object value, int flags, int kind) {
        this.kind = kind;
        this.value = value;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        switch (this.kind) {
            case 0:
                {
                    Composer composer = (Composer) object;
                    ((Integer) object2).intValue();
                    // Setting the lowest bit means (flags | 1) & 3 is 1 or 3 and never 2. The skip
                    // tests used by the lambdas in this package skip only when that value is 2, so
                    // the re-run is never skipped. For example, stored flags 2 become 3.
                    int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
                    ComposableHelpers.entryCard((LoggedEvent) this.value, composer, updateChangedFlags);
                    return Unit.INSTANCE;
                }
            case 1:
                {
                    Composer composer = (Composer) object;
                    ((Integer) object2).intValue();
                    int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
                    ComposableHelpers.entryDetails((LoggedEvent) this.value, composer, updateChangedFlags);
                    return Unit.INSTANCE;
                }
            // value must be an ArrayList here; this cast fails if the payload is a LoggedEvent.
            default:
                {
                    Composer composer = (Composer) object;
                    ((Integer) object2).getClass();
                    int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
                    ComposableHelpers.eventList((ArrayList) this.value, composer, updateChangedFlags);
                    return Unit.INSTANCE;
                }
        }
    }
}
