/*
 * Gives each thread its own java.util.Random, created on that thread's first get.
 */
package cache

/**
 * Per-thread value made on a thread's first get: a java.util.Random (kind 5, the only kind used).
 */
class PerThreadRandom(@JvmField val kind: Int) : ThreadLocal<Any?>() {
    override fun initialValue(): Any? = java.util.Random()
}
