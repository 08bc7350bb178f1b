// Stand-in for Compose UI (androidx.compose ui/foundation/material/animation are not served as a whole): rows and columns as LinearLayouts.
package androidx.compose.foundation.layout

import android.widget.LinearLayout
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ViewNode

interface RowScope {
    /**
     * The weight is ignored here, unlike Compose, where it shares out the row's leftover space.
     */
    fun Modifier.weight(weight: Float): Modifier = this
}

object RowScopeInstance : RowScope

interface ColumnScope

@Composable
fun Row(modifier: Modifier = Modifier, content: @Composable RowScope.() -> Unit) =
    ViewNode({ LinearLayout(it) }, {}) { RowScopeInstance.content() }

@Composable
fun Column(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) =
    ViewNode({ LinearLayout(it).apply { orientation = LinearLayout.VERTICAL } }, {}) { object : ColumnScope {}.content() }
