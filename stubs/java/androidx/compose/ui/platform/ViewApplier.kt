// Stand-in for Compose UI (androidx.compose ui/foundation/material/animation are not served as a whole): composables emit plain Android views into their parent view groups.
package androidx.compose.ui.platform

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.AbstractApplier
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposeNode
import androidx.compose.runtime.staticCompositionLocalOf

val LocalContext = staticCompositionLocalOf<Context> { error("no context") }

class ViewApplier(root: ViewGroup) : AbstractApplier<View>(root) {
    override fun insertTopDown(index: Int, instance: View) {}
    override fun insertBottomUp(index: Int, instance: View) = (current as ViewGroup).addView(instance, index)
    override fun remove(index: Int, count: Int) = (current as ViewGroup).removeViews(index, count)
    override fun move(from: Int, to: Int, count: Int) {
        val group = current as ViewGroup
        val moved = (0 until count).map { group.getChildAt(from + it) }
        group.removeViews(from, count)
        moved.forEachIndexed { i, view -> group.addView(view, (if (from > to) to else to - count) + i) }
    }
    override fun onClear() = (root as ViewGroup).removeAllViews()
}

/** Emits the view [create] makes, runs [update] on it at each composition and composes [content] into it. */
@Composable
fun <V : View> ViewNode(create: (Context) -> V, update: V.() -> Unit, content: @Composable () -> Unit = {}) {
    val context = LocalContext.current
    ComposeNode<V, ViewApplier>(factory = { create(context) }, update = { reconcile(update) }, content = content)
}
