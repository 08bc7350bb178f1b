/*
 * Holds two stateless composable bodies, selected by index. Index 0 draws eventLoggerContent
 * directly; any other index wraps that same content in themedContent with enabled false. Both
 * instances are created once in the static block and passed to EventLoggerComposables.
 */
package account;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambda;

import functions.TwoArgFunction;
import kotlin.Unit;

public final class PreviewLambda implements TwoArgFunction {
    public static final PreviewLambda THEMED_EVENT_LOGGER;
    public static final PreviewLambda EVENT_LOGGER_CONTENT;
    public final int index;

    public PreviewLambda(int index) {
        this.index = index;
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        // Only case 0 falls out of the switch and runs the code after it; every other index
        // returns from the default branch.
        switch (this.index) {
            default:
                {
                    Composer composer = (Composer) object;
                    int changedFlags = ((Number) object2).intValue();
                    if ((changedFlags & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventStart(1146791467, changedFlags, -1, "com.tormenix.previewer.activities.ComposableSingletons$EventLoggerActivityKt.lambda-2.<anonymous> (EventLoggerActivity.kt:63)");
                        }
                        // EventLoggerComposables is read here at draw time, not during class
                        // loading. This keeps the static initialisers of the two classes
                        // independent.
                        ComposableLambda composableLambda = EventLoggerComposables.eventLoggerContent;
                        ComposableHelpers.themedContent(false, composableLambda, composer, 48);
                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventEnd();
                        }
                    }
                    return Unit.INSTANCE;
                }
            case 0:
        }
        Composer composer = (Composer) object;
        int changedFlags = ((Number) object2).intValue();
        if ((changedFlags & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1276730082, changedFlags, -1, "com.tormenix.previewer.activities.ComposableSingletons$EventLoggerActivityKt.lambda-1.<anonymous> (EventLoggerActivity.kt:64)");
            }
            // Passes a zero changed mask; unlike the restart lambdas in this package, it does not
            // set the lowest bit.
            ComposableHelpers.eventLoggerContent(composer, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        return Unit.INSTANCE;
    }

    static {
        PreviewLambda previewLambda;
        PreviewLambda previewLambda2;
        // Index 0 must be the content body and index 1 the themed body, to match the switch above.
        previewLambda = new PreviewLambda(0);
        EVENT_LOGGER_CONTENT = previewLambda;
        previewLambda2 = new PreviewLambda(1);
        THEMED_EVENT_LOGGER = previewLambda2;
    }
}
