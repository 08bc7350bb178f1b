/*
 * Implementations receive only the parameters, not the event's name.
 */
package listeners

import android.os.Bundle

/** Told of each analytics event, as its parameters. */
interface EventBundleListener {
    fun onEvent(bundle: Bundle)
}
