/*
 * Makes threads that all carry the same name.
 */
package threads

import java.util.concurrent.ThreadFactory

/** Makes the pool's worker threads, named [name]. */
class WorkerThreadFactory(val name: String) : ThreadFactory {
    override fun newThread(r: Runnable) = Thread(r, name)
}
