/*
 * Pairs an activity with a view, plus two flags tracking whether the view is attached and whether
 * it is shown.
 */
package dispatch

import android.app.Activity
import android.view.View

/** A [view] shown in [host]'s window; DispatchRunnable(8) takes it off. */
class WindowOverlay(@JvmField val host: Activity, @JvmField val view: View) {
    var attached = false
    var visible = false
}
