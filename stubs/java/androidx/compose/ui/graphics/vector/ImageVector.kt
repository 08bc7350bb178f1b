// Stand-in for Compose UI (androidx.compose ui/foundation/material/animation are not served as a whole): an icon, known by its name.
package androidx.compose.ui.graphics.vector

/**
 * It holds only a name, while Compose's ImageVector holds vector paths.
 */
class ImageVector(val name: String)
