package flow

import flowinternal.AbortFlowError
import kotlin.jvm.internal.Ref

typealias ValueFlow<T> = kotlinx.coroutines.flow.Flow<T>
typealias ValueCollector<T> = kotlinx.coroutines.flow.FlowCollector<T>

/** Passes the first value on to [downstream], counts it in [count], then ends the collection as [owner]. */
class AbortingCollector(val count: Ref.IntRef, val downstream: ValueCollector<Any?>, val owner: Any) : ValueCollector<Any?> {
    override suspend fun emit(value: Any?) {
        count.element++
        downstream.emit(value)
        throw AbortFlowError(owner)
    }
}
