// Stand-in for Compose UI (androidx.compose ui/foundation/material/animation are not served as a whole): the text inside a SelectionContainer can be selected.
package androidx.compose.foundation.text.selection

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Modifier

class TextSelectionColors(val handleColor: Long, val backgroundColor: Long)

val LocalTextSelectionColors = compositionLocalOf { TextSelectionColors(0xFF0000FF, 0x660000FF) }

/** Whether the Text composed here is selectable. */
val LocalTextSelectable = compositionLocalOf { false }

/**
 * Each Text is selectable on its own here, while in Compose one selection spans all the texts
 * inside.
 */
@Composable
fun SelectionContainer(modifier: Modifier = Modifier, content: @Composable () -> Unit) =
    CompositionLocalProvider(LocalTextSelectable provides true, content = content)
