package coroutines;

import concurrency.CoroutineLauncher;
import tasks.TaskContext;

public final class RunnableTask extends ScheduledTask {
    public final Runnable block;

    public RunnableTask(Runnable block, long submissionTime, TaskContext taskContext) {
        super(submissionTime, taskContext);
        this.block = block;
    }

    @Override
    public final void run() {
        try {
            this.block.run();
        } finally {
            this.taskContext.getClass();
        }
    }

    @Override
    public final String toString() {
        return "Task[" + this.block.getClass().getSimpleName() + '@' + CoroutineLauncher.hexAddress(this.block) + ", " + this.submissionTime + ", " + this.taskContext + ']';
    }
}
