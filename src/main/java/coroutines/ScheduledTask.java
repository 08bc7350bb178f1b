/*
 * Base for scheduler tasks. Subclasses supply run, while the submission time and context stay as
 * mutable public fields.
 */
package coroutines;

import kotlinx.coroutines.scheduling.TaskContext;

public abstract class ScheduledTask implements Runnable {

    public long submissionTime;
    public TaskContext taskContext;

    public ScheduledTask(long submissionTime, TaskContext taskContext) {
        this.submissionTime = submissionTime;
        this.taskContext = taskContext;
    }
}
