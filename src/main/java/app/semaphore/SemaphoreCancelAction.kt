/*
 * Cancellation callback whose action depends on kind. With 0 or 1 it releases a MutexImpl on
 * behalf of the waiting continuation's owner, and with any other value it removes a pending
 * Runnable from a HandlerScheduler's handler. target and receiver are cast inside invoke, so they
 * must match the kind, or invoke throws ClassCastException.
 */
package app.semaphore

import handler.HandlerScheduler


public class SemaphoreCancelAction(kind: Int, target: Any, receiver: Any) : Function1<Throwable, Unit> {

    val kind: Int
    val target: Any
    val receiver: Any

    init {
        this.kind = kind
        this.target = target
        this.receiver = receiver
    }

    /**
     * cause is not read; each branch acts the same whatever ended the wait.
     */
    override fun invoke(cause: Throwable) {
        if (kind == 0) {
            (target as MutexImpl).unlock((receiver as MutexImpl.CancellableContinuationWithOwner).owner)
            return
        } else if (kind == 1) {
            // Hands the lock to the cancelled owner first, so that unlocking releases it.
            MutexImpl.ownerUpdater.set(target as MutexImpl, (receiver as MutexImpl.CancellableContinuationWithOwner).owner)
            (target as MutexImpl).unlock((receiver as MutexImpl.CancellableContinuationWithOwner).owner)
            return
        } else {
            (target as HandlerScheduler).handler.removeCallbacks(receiver as Runnable)
            return
        }
    }
}
