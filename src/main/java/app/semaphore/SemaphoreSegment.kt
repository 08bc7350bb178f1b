package app.semaphore

/**
 * One segment of a semaphore's waiter queue: its id, the segment before it, and how many pointers
 * reach it.
 */
class SemaphoreSegment(@JvmField val id: Long, @JvmField val prev: SemaphoreSegment?, @JvmField var pointers: Int)
