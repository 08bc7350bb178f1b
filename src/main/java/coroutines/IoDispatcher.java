/*
 * Dispatcher for blocking work that shares DefaultDispatcher's scheduler. It tags every task with
 * the blocking context, which lets the scheduler add threads beyond the core size, up to its
 * maximum. First use forces DefaultDispatcher to initialise.
 */
package coroutines;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.internal.LimitedDispatcherKt;
import kotlinx.coroutines.scheduling.CoroutineScheduler;
import kotlinx.coroutines.scheduling.TaskContext;
import kotlinx.coroutines.scheduling.TasksKt;

public final class IoDispatcher extends CoroutineDispatcher {

    public static final IoDispatcher INSTANCE = new IoDispatcher();

    @Override
    public final void dispatch(CoroutineContext context, Runnable runnable) {
        CoroutineScheduler _scheduler = DefaultDispatcher.instance.scheduler;
        TaskContext taskContext = TasksKt.BlockingContext;
        _scheduler.dispatch(runnable, taskContext, false);
    }

    @Override
    public final void dispatchYield(CoroutineContext context, Runnable runnable) {
        CoroutineScheduler _scheduler = DefaultDispatcher.instance.scheduler;
        TaskContext taskContext = TasksKt.BlockingContext;
        // true requests tail dispatch for yields; plain dispatch passes false.
        _scheduler.dispatch(runnable, taskContext, true);
    }

    @Override
    public final CoroutineDispatcher limitedParallelism(int n) {
        LimitedDispatcherKt.checkParallelism(n);
        // Below the maximum pool size a limited view is returned. At or above it, for example
        // exactly MAX_POOL_SIZE, this dispatcher is returned, since the scheduler never exceeds
        // that size.
        if (n >= TasksKt.MAX_POOL_SIZE) return this;
        return super.limitedParallelism(n);
    }
}
