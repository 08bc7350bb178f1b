package app.semaphore


public class SemaphoreSegmentCreator : Function2<Long, SemaphoreSegment?, SemaphoreSegment> {
    companion object {
        /**
         * Shared instance; the class holds no state, so one creator can serve every segment.
         */
        val creator = SemaphoreSegmentCreator()
    }

    // Creates the segment that follows prev in the semaphore's queue.
    override fun invoke(id: Long, prev: SemaphoreSegment?): SemaphoreSegment {
        return SemaphoreSegment(id, prev, 0)
    }
}
