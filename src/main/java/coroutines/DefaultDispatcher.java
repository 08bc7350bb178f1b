/*
 * Process-wide default dispatcher. The static block builds the single CoroutineScheduler from the
 * library's pool sizes, keep-alive and name, and IoDispatcher borrows that same scheduler. Closing
 * it always throws.
 */
package coroutines;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.internal.LimitedDispatcherKt;
import kotlinx.coroutines.scheduling.CoroutineScheduler;
import kotlinx.coroutines.scheduling.TasksKt;

public final class DefaultDispatcher extends SchedulerDispatcher {

    public static final DefaultDispatcher instance;

    static {
        int corePoolSize = TasksKt.CORE_POOL_SIZE;
        int maxPoolSize = TasksKt.MAX_POOL_SIZE;
        long keepAlive = TasksKt.IDLE_WORKER_KEEP_ALIVE_NS;
        String defaultScheduler = TasksKt.DEFAULT_SCHEDULER_NAME;
        DefaultDispatcher defaultDispatcher = new DefaultDispatcher();
        defaultDispatcher.scheduler = new CoroutineScheduler(corePoolSize, maxPoolSize, keepAlive, defaultScheduler);
        instance = defaultDispatcher;
    }

    @Override
    public final void close() {
        throw new UnsupportedOperationException("Dispatchers.Default cannot be closed");
    }

    @Override
    public final CoroutineDispatcher limitedParallelism(int n) {
        // Rejects a parallelism below 1.
        LimitedDispatcherKt.checkParallelism(n);
        // A limit at or above the core pool size adds nothing, so the dispatcher returns itself.
        // For example, with a core size of 8, both 8 and 16 give back this instance.
        if (n >= TasksKt.CORE_POOL_SIZE) return this;
        return super.limitedParallelism(n);
    }

    @Override
    public final String toString() {
        return "Dispatchers.Default";
    }
}
