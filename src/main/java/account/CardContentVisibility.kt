package account

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import model.AppEntry

@Composable
fun AnimatedVisibilityScope.CardContentVisibility(item: AppEntry, rowScope: RowScope) {
    // The custom selection colors apply only to the text inside SelectableCardContent; other text
    // keeps the default colors.
    CompositionLocalProvider(LocalTextSelectionColors provides ComposableHelpers.selectionColors) {
        SelectableCardContent(item, rowScope)
    }
}
