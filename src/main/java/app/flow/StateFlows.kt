/*
 * A mutable state flow with an update that either sets the value or compares and sets it.
 */
package app.flow

import kotlinx.coroutines.flow.MutableStateFlow

/** A state its readers follow through [flow]. */
class StateHolder(initial: Any?) {
    val flow = MutableStateFlow(initial)

    /** Sets [value] when the state is [expected], or whatever it is when [expected] is null. */
    fun update(expected: Any?, value: Any?) {
        // compareAndSet uses equals and leaves the value alone when it differs from expected; with
        // a null expected the value is set unconditionally.
        if (expected == null) flow.value = value else flow.compareAndSet(expected, value)
    }
}

object StateFlows {
    fun create(initial: Any?) = StateHolder(initial)
}
