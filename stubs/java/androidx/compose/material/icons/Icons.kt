// Stand-in for Compose UI (androidx.compose ui/foundation/material/animation are not served as a whole): the icon sets.
package androidx.compose.material.icons

object Icons {
    object Outlined
    object Filled
}
