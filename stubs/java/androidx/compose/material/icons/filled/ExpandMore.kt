// Stand-in for Compose UI (androidx.compose ui/foundation/material/animation are not served as a whole): the ExpandMore icon.
package androidx.compose.material.icons.filled

import androidx.compose.material.icons.Icons
import androidx.compose.ui.graphics.vector.ImageVector

val Icons.Filled.ExpandMore: ImageVector get() = ImageVector("ExpandMore")
