/*
 * Draws the outlined delete icon in blue with the description "Delete events". It serves as the
 * body of the deleteIcon singleton in EventLoggerComposables.
 */
package account;

import androidx.compose.material.IconKt;
import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.outlined.DeleteKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.graphics.Color;

import functions.TwoArgFunction;
import kotlin.Unit;

public final class DeleteIconLambda implements TwoArgFunction {
    public static final DeleteIconLambda INSTANCE = new DeleteIconLambda();

    @Override
    public final Object invoke(Object object, Object object2) {
        Composer composer = (Composer) object;
        int changedFlags = ((Number) object2).intValue();
        // Skips only when the low two bits are exactly 2 and the composer allows skipping. For
        // example, changed 2 may skip, while 0, 1 or 3 always draw.
        if ((changedFlags & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            // Trace start and end are emitted only while a trace is in progress, and they stay
            // paired around the Icon call.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-830415250, changedFlags, -1, "com.tormenix.previewer.activities.ComposableSingletons$EventLoggerActivityKt.lambda-3.<anonymous> (EventLoggerActivity.kt:148)");
            }
            IconKt.Icon_ww6aTOc(DeleteKt.getDelete(Icons.Outlined.INSTANCE), "Delete events", null, Color.Companion.getBlue_0d7_KjU(), composer, 3120, 4);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        return Unit.INSTANCE;
    }
}
