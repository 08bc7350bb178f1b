/*
 * Composable lambda that draws the outlined bug-report icon with the description "Enable
 * troubleshooting". It tints the icon green when ComposableHelpers reports troubleshooting enabled
 * for the shared state, and blue otherwise. Recomposition is skipped only when the changed flags'
 * low bits are 2 and the composer permits skipping.
 */
package account;

import androidx.compose.material.IconKt;
import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.outlined.BugReportKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.graphics.Color;

import kotlin.Unit;
import functions.Lambda2;

public final class TroubleshootIconContent implements Lambda2 {
    public final MutableState troubleshootingState;

    public TroubleshootIconContent(MutableState mutableState) {
        this.troubleshootingState = mutableState;
    }

    @Override
    public final Object invoke(Object composerObj, Object changedObj) {
        Composer composer = (Composer) composerObj;
        int changedFlags = ((Number) changedObj).intValue();
        if ((changedFlags & 3) != 2 || !composer.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-515163273, changedFlags, -1, "com.tormenix.previewer.activities.EventsList.<anonymous>.<anonymous>.<anonymous>.<anonymous> (EventLoggerActivity.kt:138)");
            }
            // The second argument is the content description that accessibility services read. The
            // tint is chosen again on each composition from the current troubleshooting state.
            IconKt.Icon_ww6aTOc(BugReportKt.getBugReport(Icons.Outlined.INSTANCE), "Enable troubleshooting", null, ComposableHelpers.isTroubleshootingEnabled(this.troubleshootingState) ? Color.Companion.getGreen_0d7_KjU() : Color.Companion.getBlue_0d7_KjU(), composer, 48, 4);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
