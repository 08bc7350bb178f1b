/*
 * Defines the listener for logged events and the two tables used to rename event names.
 */
package events

import android.os.Bundle

/** Told of each analytics event logged. */
interface EventListener {
    fun onEvent(origin: String?, name: String?, params: Bundle?, timestamp: Long)
}

/** Event names renamed when passed on: [sourceNames] to [targetNames], entry by entry (none known: names pass unchanged). */
object EventTables {
    /**
     * Both arrays hold 33 entries, all null until filled. A name's index in sourceNames picks its
     * replacement at the same index in targetNames.
     */
    @JvmField val sourceNames = arrayOfNulls<String>(33)
    @JvmField val targetNames = arrayOfNulls<String>(33)
}
