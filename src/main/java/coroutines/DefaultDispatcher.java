package coroutines;

import concurrency.BaseDispatcher;
import parallelism.ParallelismCheck;

public final class DefaultDispatcher extends SchedulerDispatcher {

    public static final DefaultDispatcher instance;

    static {
        int corePoolSize = DispatcherConfig.corePoolSize;
        int maxPoolSize = DispatcherConfig.maxPoolSize;
        long keepAlive = DispatcherConfig.idleWorkerKeepAlive;
        String defaultScheduler = DispatcherConfig.schedulerName;
        DefaultDispatcher defaultDispatcher = new DefaultDispatcher();
        defaultDispatcher.scheduler = new TaskScheduler(corePoolSize, maxPoolSize, keepAlive, defaultScheduler);
        instance = defaultDispatcher;
    }

    @Override
    public final void close() {
        throw new UnsupportedOperationException("Dispatchers.Default cannot be closed");
    }

    @Override
    public final BaseDispatcher limitedParallelism(int n) {
        ParallelismCheck.check(n);
        if (n >= DispatcherConfig.corePoolSize) return this;
        return super.limitedParallelism(n);
    }

    @Override
    public final String toString() {
        return "Dispatchers.Default";
    }
}
