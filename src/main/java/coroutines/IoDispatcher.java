package coroutines;

import concurrency.BaseDispatcher;
import continuations.ExecutionContext;
import parallelism.ParallelismCheck;
import tasks.TaskContext;

public final class IoDispatcher extends BaseDispatcher {

    public static final IoDispatcher INSTANCE = new IoDispatcher();

    @Override
    public final void dispatch(ExecutionContext context, Runnable runnable) {
        TaskScheduler _scheduler = DefaultDispatcher.instance.scheduler;
        TaskContext taskContext = DispatcherConfig.blockingContext;
        _scheduler.dispatch(runnable, taskContext, false);
    }

    @Override
    public final void dispatchYield(ExecutionContext context, Runnable runnable) {
        TaskScheduler _scheduler = DefaultDispatcher.instance.scheduler;
        TaskContext taskContext = DispatcherConfig.blockingContext;
        _scheduler.dispatch(runnable, taskContext, true);
    }

    @Override
    public final BaseDispatcher limitedParallelism(int n) {
        ParallelismCheck.check(n);
        if (n >= DispatcherConfig.maxPoolSize) return this;
        return super.limitedParallelism(n);
    }
}
