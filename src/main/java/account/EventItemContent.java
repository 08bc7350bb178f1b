/*
 * Composable lambda that renders a card for one LoggedEvent through
 * ComposableHelpers.renderEventCard, and skips that work when Compose reports that nothing
 * changed.
 */
package account;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import functions.Lambda2;
import model.LoggedEvent;

public final class EventItemContent implements Lambda2 {
    public final LoggedEvent event;

    public EventItemContent(LoggedEvent event) {
        this.event = event;
    }

    @Override
    public final Object invoke(Object composerObj, Object changedObj) {
        Composer composer = (Composer) composerObj;
        int changedFlags = ((Number) changedObj).intValue();
        // The low two bits of the changed flags equal 2 when the inputs are unchanged. Rendering
        // is skipped only in that case, and only if the composer allows skipping; every other case
        // runs the body between paired trace calls.
        if ((changedFlags & 3) != 2 || !composer.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(2112904979, changedFlags, -1, "com.tormenix.previewer.activities.Event.<anonymous> (EventLoggerActivity.kt:179)");
            }
            ComposableHelpers.renderEventCard(this.event, composer, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
