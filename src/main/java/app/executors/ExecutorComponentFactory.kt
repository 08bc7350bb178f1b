/*
 * Turns each qualified Executor registered in a Firebase component container into a kotlinx
 * coroutine dispatcher. create looks the executor up by annotation plus type and wraps it, so
 * every call yields a fresh dispatcher over the shared executor. The companion holds four ready
 * instances to register as factories. The result is typed Any, so consumers must cast it to the
 * dispatcher type they expect.
 */
package app.executors

import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory
import com.google.firebase.components.Qualified
import com.google.firebase.annotations.concurrent.Background
import com.google.firebase.annotations.concurrent.Blocking
import com.google.firebase.annotations.concurrent.Lightweight
import com.google.firebase.annotations.concurrent.UiThread
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.Executor

/**
 * type picks the qualified Executor to wrap: 0, 1 and 2 map to Background, Lightweight and Blocking; any other value
 * falls back to UiThread.
 */
class ExecutorComponentFactory(val type: Int) : ComponentFactory<Any> {

    /**
     * Every call builds a new coroutine dispatcher around the executor the container returns.
     */
    override fun create(container: ComponentContainer): Any {
        return when (type) {
            0 -> {
                // Qualified.qualified keys the lookup on both the annotation and Executor, so only
                // the executor registered under @Background is returned, not any Executor in the
                // container.
                val executor = container.get(Qualified.qualified(Background::class.java, Executor::class.java))
                // The dispatcher only forwards work to the container's executor, so its threads
                // belong to the container.
                return executor.asCoroutineDispatcher()
            }
            1 -> {
                val executor = container.get(Qualified.qualified(Lightweight::class.java, Executor::class.java))
                return executor.asCoroutineDispatcher()
            }
            2 -> {
                val executor = container.get(Qualified.qualified(Blocking::class.java, Executor::class.java))
                return executor.asCoroutineDispatcher()
            }
            else -> {
                // Reached for 3 and for every other value outside 0 to 2.
                val executor = container.get(Qualified.qualified(UiThread::class.java, Executor::class.java))
                return executor.asCoroutineDispatcher()
            }
        }
    }

    companion object {
        @JvmField
        val backgroundFactory: ExecutorComponentFactory = ExecutorComponentFactory(0)
        @JvmField
        val blockingFactory: ExecutorComponentFactory = ExecutorComponentFactory(2)
        @JvmField
        val lightweightFactory: ExecutorComponentFactory = ExecutorComponentFactory(1)
        @JvmField
        val uiFactory: ExecutorComponentFactory = ExecutorComponentFactory(3)
    }
}
