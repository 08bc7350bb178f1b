/*
 * Takes just the first value of a flow. emit forwards the value, bumps a shared counter, then
 * throws a CancellationException to stop the upstream.
 */
package flow

import flowinternal.AbortFlowError
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

/** Passes the first value on to [downstream], counts it in [count], then ends the collection as [owner]. */
class AbortingCollector(val count: Ref.IntRef, val downstream: FlowCollector<Any?>, val owner: Any) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // The counter is raised before downstream runs, so the value is counted even if downstream
        // throws.
        count.element++
        downstream.emit(value)
        throw AbortFlowError(owner)
    }
}
