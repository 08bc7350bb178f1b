/*
 * Delegates every Mutex operation to the wrapped mutex and adds a volatile owner field.
 * ownerUpdater can change that field atomically, for example with compareAndSet(mutexImpl, null,
 * owner). CancellableContinuationWithOwner only carries an owner value.
 */
package app.semaphore

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater
import kotlinx.coroutines.sync.Mutex

/**
 * The library's mutex with its owner kept here too: [ownerUpdater] sets that owner before an unlock.
 */
class MutexImpl(mutex: Mutex) : Mutex by mutex {
    @Volatile
    @JvmField
    var owner: Any? = null

    /** A waiter for the lock and the owner it locks for. */
    class CancellableContinuationWithOwner(@JvmField val owner: Any?)

    companion object {
        @JvmField
        val ownerUpdater: AtomicReferenceFieldUpdater<MutexImpl, Any?> =
            AtomicReferenceFieldUpdater.newUpdater(MutexImpl::class.java, Any::class.java, "owner")
    }
}
