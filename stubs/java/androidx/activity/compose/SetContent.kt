// Stand-in for activity-compose's setContent (not served): composes [content] into plain Android views
// (see androidx.compose.ui.platform.ViewApplier), recomposing on the main thread when its state changes.
package androidx.activity.compose

import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composition
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MonotonicFrameClock
import androidx.compose.runtime.Recomposer
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.ViewApplier
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Unlike activity-compose, which reuses an existing ComposeView on a second call and paces frames
 * by display vsync, this builds a new FrameLayout and Recomposer on each call and paces frames by
 * a fixed 16 ms delay.
 */
fun ComponentActivity.setContent(content: @Composable () -> Unit) {
    val root = FrameLayout(this)
    setContentView(root)
    applyNotifications
    val recomposer = Recomposer(Dispatchers.Main + FrameClock)
    lifecycleScope.launch(FrameClock) { recomposer.runRecomposeAndApplyChanges() }
    val composition = Composition(ViewApplier(root), recomposer)
    lifecycle.addObserver(LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_DESTROY) composition.dispose() })
    composition.setContent { CompositionLocalProvider(LocalContext provides this, content = content) }
}

/** State written outside a composition is applied on the main thread, which schedules the recompositions. */
private val applyNotifications by lazy {
    val main = Handler(Looper.getMainLooper())
    Snapshot.registerGlobalWriteObserver { main.post { Snapshot.sendApplyNotifications() } }
}

private object FrameClock : MonotonicFrameClock {
    override suspend fun <R> withFrameNanos(onFrame: (Long) -> R): R {
        delay(16)
        return onFrame(System.nanoTime())
    }
}
