package app.support2

import B2.q_2
import java.util.concurrent.Executor
import k5.a0_2
import u2.d_2
import u2.p

/**
 * kind picks which qualified Executor is looked up; any value outside 0 to 2 takes the last
 * branch.
 */
class ExecutorComponentFactory(val kind: Int) : d_2 {
    companion object {
        @JvmField
        val lightweightExecutorFactory = ExecutorComponentFactory(0)
        @JvmField
        val backgroundExecutorFactory = ExecutorComponentFactory(1)
        @JvmField
        val blockingExecutorFactory = ExecutorComponentFactory(2)
        @JvmField
        val uiExecutorFactory = ExecutorComponentFactory(3)
    }

    /**
     * Each call resolves the executor from the container and wraps it in a new a0_2.
     */
    override fun d(container: q_2): Any {
        return when (kind) {
            0 -> {
                val key = p(q2.a_2::class.java, Executor::class.java)
                val executor = container.f(key) as Executor
                a0_2(executor)
            }

            1 -> {
                val key = p(q2.c::class.java, Executor::class.java)
                val executor = container.f(key) as Executor
                a0_2(executor)
            }

            2 -> {
                val key = p(q2.b_2::class.java, Executor::class.java)
                val executor = container.f(key) as Executor
                a0_2(executor)
            }

            else -> {
                val key = p(q2.d_2::class.java, Executor::class.java)
                val executor = container.f(key) as Executor
                a0_2(executor)
            }
        }
    }
}
