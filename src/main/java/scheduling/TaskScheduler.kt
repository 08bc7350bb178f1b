/*
 * Holds work bound to executors: a task queue drained in order, and a list of transport events
 * stored for backends chosen by name.
 */
package scheduling

import backends.BackendHandle
import transport.EventPayload
import transport.TransportEvent
import java.util.concurrent.Executor
import java.util.logging.Logger

/** Tasks waiting to run on [backend]'s executor; DispatchRunnable(2) runs them one by one, logging each run at FINE. */
class TaskScheduler(@JvmField val backend: Backend) {
    class Backend(@JvmField val executor: Executor)
    class Task(val name: String, @JvmField val queue: String?, val block: Runnable)

    val tasks = ArrayDeque<Task>()

    /**
     * Takes from the head, so tasks run in the order they were added; an empty queue answers null.
     */
    fun nextTask(): Task? = tasks.removeFirstOrNull()

    companion object {
        @JvmField val logger: Logger = Logger.getLogger(TaskScheduler::class.java.name)

        /**
         * Runs the block directly on the calling thread.
         */
        @JvmStatic fun runTask(scheduler: TaskScheduler, task: Task) = task.block.run()
    }
}

/** Transport events handed to the backends in [registry] (by name), on [executor]; EventScheduleTask schedules one, kept in [stored]. */
class EventScheduler(@JvmField val registry: Map<String, BackendHandle>, @JvmField val executor: Executor) {
    val stored = mutableListOf<Pair<TransportEvent, EventPayload>>()

    /**
     * Locks the list, so events may be stored from several threads.
     */
    fun store(event: TransportEvent, payload: EventPayload) = synchronized(stored) { stored.add(event to payload) }

    companion object {
        @JvmField val logger: Logger = Logger.getLogger(EventScheduler::class.java.name)
    }
}
