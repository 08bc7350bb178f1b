package tasks

import dispatch.TaskDispatcher

/** Runnable whose job is picked by [kind]; kind 16 runs a TaskDispatcher's waiting jobs. */
class DispatchRunnable(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            16 -> with(target as TaskDispatcher) { while (true) (pending.poll() ?: break).run() }
        }
    }
}
