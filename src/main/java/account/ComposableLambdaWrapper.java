/*
 * Re-invokes themedContent with the stored enabled flag, content lambda and changed mask, so a
 * themed wrapper can be drawn again with its original arguments.
 */
package account;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.internal.ComposableLambda;

import functions.TwoArgFunction;
import kotlin.Unit;

public final class ComposableLambdaWrapper implements TwoArgFunction {
    public final ComposableLambda content;
    public final boolean enabled;
    public final int changed;

    public ComposableLambdaWrapper(boolean enabled, ComposableLambda lambda, int changed) {
        this.enabled = enabled;
        this.content = lambda;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        Composer composer = (Composer) object;
        ((Integer) object2).getClass();
        // With bit 1 set, the mask's low two bits can never equal 2, so this call is not skipped.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
        ComposableHelpers.themedContent(this.enabled, this.content, composer, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
