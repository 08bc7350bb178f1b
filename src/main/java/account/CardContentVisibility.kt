/*
 * Shows an event's selectable card content inside the app's own text-selection colours.
 */
package account

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.currentComposer
import androidx.compose.foundation.layout.RowScopeInstance
import model.LoggedEvent

@Composable
fun AnimatedVisibilityScope.CardContentVisibility(item: LoggedEvent, rowScope: RowScope) {
    CompositionLocalProvider(LocalTextSelectionColors provides ComposableHelpers.selectionColors) {
        // The cast throws if any other RowScope implementation is passed, and the returned
        // composable is called directly with the current composer.
        SelectableCardContent(item, rowScope as RowScopeInstance).invoke(currentComposer, 0)
    }
}
