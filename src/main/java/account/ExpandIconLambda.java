/*
 * Draws the expand or collapse arrow for a card from a shared expanded state. Because the state is
 * read inside the body, the icon flips whenever that state changes.
 */
package account;

import androidx.compose.material.IconKt;
import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.filled.ExpandLessKt;
import androidx.compose.material.icons.filled.ExpandMoreKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.compose.ui.graphics.vector.ImageVector;

import functions.TwoArgFunction;
import kotlin.Unit;

public final class ExpandIconLambda implements TwoArgFunction {
    /**
     * Must hold a non-null Boolean, because unboxing null fails. true shows ExpandLess with "Show
     * less"; false shows ExpandMore with "Show more".
     */
    public final MutableState expanded;


    public ExpandIconLambda(MutableState state) {
        this.expanded = state;
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        int changedFlags = ((Number) object2).intValue();
        Composer composer = (Composer) object;
        // The body is skipped only when the low two bits equal 2 and the composer allows skipping.
        // For example, flags 6 (binary 110) give 2 and may skip, while flags 7 give 3 and always
        // draw.
        if ((changedFlags & 3) == 2) {
            if (composer.getSkipping()) {
                composer.skipToGroupEnd();
                return Unit.INSTANCE;
            }
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1569716949, changedFlags, -1, "com.tormenix.previewer.activities.CardContent.<anonymous>.<anonymous>.<anonymous> (EventLoggerActivity.kt:248)");
        }
        State state = this.expanded;
        // Icon and description are chosen from the same state value, so they always agree.
        ImageVector icon = ((Boolean) state.getValue()).booleanValue() ? ExpandLessKt.getExpandLess(Icons.Filled.INSTANCE) : ExpandMoreKt.getExpandMore(Icons.Filled.INSTANCE);
        String description = ((Boolean) state.getValue()).booleanValue() ? "Show less" : "Show more";
        IconKt.Icon_ww6aTOc(icon, description, null, 0L, composer, 0, 12);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        return Unit.INSTANCE;
    }
}
