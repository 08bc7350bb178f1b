/*
 * Wraps a Runnable together with the submission time and task context kept by ScheduledTask.
 */
package coroutines;

import kotlinx.coroutines.DebugStringsKt;
import kotlinx.coroutines.scheduling.TaskContext;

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
            // Runs after the block whether the block returns or throws; the block's exception
            // still propagates.
            this.taskContext.getClass();
        }
    }

    @Override
    public final String toString() {
        // Produces, for example, Task[Foo@1a2b, 42, ctx] for a block of class Foo submitted at
        // time 42.
        return "Task[" + this.block.getClass().getSimpleName() + '@' + DebugStringsKt.getHexAddress(this.block) + ", " + this.submissionTime + ", " + this.taskContext + ']';
    }
}
