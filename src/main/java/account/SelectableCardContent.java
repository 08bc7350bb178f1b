/*
 * Composable lambda that wraps a card's text in a SelectionContainer so that it can be selected.
 * Inside it, the LoggedEvent is rendered through CardContentText within the given row scope. Like
 * the other composable lambdas here, it skips work when Compose reports unchanged inputs and the
 * composer can skip.
 */
package account;

import androidx.compose.foundation.layout.RowScopeInstance;
import androidx.compose.foundation.text.selection.SelectionContainerKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import functions.Lambda2;
import model.LoggedEvent;

public final class SelectableCardContent implements Lambda2 {
    public final LoggedEvent event;
    public final RowScopeInstance rowScope;

    public SelectableCardContent(LoggedEvent event, RowScopeInstance rowScopeInstance) {
        this.event = event;
        this.rowScope = rowScopeInstance;
    }

    @Override
    public final Object invoke(Object composerObj, Object changedObj) {
        Composer composer = (Composer) composerObj;
        int changedFlags = ((Number) changedObj).intValue();
        // Low bits equal to 2 mean unchanged parameters. The body runs on every other flag value,
        // and also when skipping is not allowed.
        if ((changedFlags & 3) != 2 || !composer.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(404728648, changedFlags, -1, "com.tormenix.previewer.activities.CardContent.<anonymous>.<anonymous>.<anonymous>.<anonymous> (EventLoggerActivity.kt:267)");
            }
            // The inner content is a composable lambda created with a fixed key and tracking
            // enabled, so recompositions reuse it instead of rebuilding it.
            SelectionContainerKt.SelectionContainer(null, (kotlin.jvm.functions.Function2) ComposableLambdaKt.composableLambda(composer, 1664489451, true, (kotlin.jvm.functions.Function2<Composer, Integer, Object>) (c, changed) -> { CardContentTextKt.CardContentText(this.event, this.rowScope, c, 0); return Unit.INSTANCE; }), composer, 48, 1);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
