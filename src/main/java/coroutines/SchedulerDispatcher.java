/*
 * Routes every dispatch into a CoroutineScheduler marked non-blocking. The public scheduler field
 * stays unset until a subclass assigns it, as DefaultDispatcher's static block does.
 */
package coroutines;

import java.util.concurrent.Executor;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.scheduling.CoroutineScheduler;
import kotlinx.coroutines.scheduling.TasksKt;

public abstract class SchedulerDispatcher extends ExecutorCoroutineDispatcher {
    public CoroutineScheduler scheduler;

    @Override
    public final Executor getExecutor() {
        return this.scheduler;
    }

    @Override
    public final void dispatch(CoroutineContext context, Runnable runnable) {
        this.scheduler.dispatch(runnable, TasksKt.NonBlockingContext, false);
    }

    @Override
    public final void dispatchYield(CoroutineContext context, Runnable runnable) {
        // Yields pass true for tail dispatch; ordinary dispatch passes false.
        this.scheduler.dispatch(runnable, TasksKt.NonBlockingContext, true);
    }
}
