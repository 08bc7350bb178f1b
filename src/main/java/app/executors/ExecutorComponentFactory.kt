package app.executors

import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory
import com.google.firebase.components.Qualified
import com.google.firebase.annotations.concurrent.Background as a_2
import com.google.firebase.annotations.concurrent.Blocking as b_2
import com.google.firebase.annotations.concurrent.Lightweight as c
import com.google.firebase.annotations.concurrent.UiThread as d_2
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.Executor

/**
 * type picks the qualified Executor to wrap: 0, 1 and 2 map to a_2, c and b_2; any other value
 * falls back to d_2.
 */
class ExecutorComponentFactory(val type: Int) : ComponentFactory<Any> {

    /**
     * Every call builds a new coroutine dispatcher around the executor the container returns.
     */
    override fun create(container: ComponentContainer): Any {
        return when (type) {
            0 -> {
                val antroid_threadPool_Executor = container.get(Qualified.qualified(a_2::class.java, Executor::class.java))
                return antroid_threadPool_Executor.asCoroutineDispatcher()
            }
            1 -> {
                val antroid_threadPool_Executor = container.get(Qualified.qualified(c::class.java, Executor::class.java))
                return antroid_threadPool_Executor.asCoroutineDispatcher()
            }
            2 -> {
                val antroid_threadPool_Executor = container.get(Qualified.qualified(b_2::class.java, Executor::class.java))
                return antroid_threadPool_Executor.asCoroutineDispatcher()
            }
            else -> {
                val antroid_threadPool_Executor = container.get(Qualified.qualified(d_2::class.java, Executor::class.java))
                return antroid_threadPool_Executor.asCoroutineDispatcher()
            }
        }
    }

    /**
     * Shared instances; these type numbers must stay in step with the branches in create.
     */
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
