/*
 * Pairs a ReferenceQueue with a release step. The step clears a tracked reference, so get() on it
 * gives null from then on, and then runs the clean-up it carries.
 */
package cleanup

import tracking.TrackedReference
import java.lang.ref.ReferenceQueue

/** Runs the clean-up of each tracked object once it is gone: its reference arrives on [queue] (DispatchRunnable(10)). */
class ReferenceCleaner {
    val queue = ReferenceQueue<Any>()

    fun release(reference: TrackedReference) {
        reference.clear()
        reference.cleanup.run()
    }
}
