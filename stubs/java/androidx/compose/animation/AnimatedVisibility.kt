// Stand-in for Compose UI (androidx.compose ui/foundation/material/animation are not served as a whole): content shows while visible, without animation.
package androidx.compose.animation

import androidx.compose.runtime.Composable

interface AnimatedVisibilityScope

@Composable
fun AnimatedVisibility(visible: Boolean, content: @Composable AnimatedVisibilityScope.() -> Unit) {
    // The content appears and vanishes at once, while the library animates both.
    if (visible) object : AnimatedVisibilityScope {}.content()
}
