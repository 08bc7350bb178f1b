// Stand-in for Compose UI (androidx.compose ui/foundation/material/animation are not served as a whole): the BugReport icon.
package androidx.compose.material.icons.outlined

import androidx.compose.material.icons.Icons
import androidx.compose.ui.graphics.vector.ImageVector

val Icons.Outlined.BugReport: ImageVector get() = ImageVector("BugReport")
