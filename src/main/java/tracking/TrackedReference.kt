package tracking

import java.lang.ref.PhantomReference
import java.lang.ref.ReferenceQueue

/** A reference to [referent] that arrives on [queue] once it is gone, with the [cleanup] to run then. */
class TrackedReference(referent: Any, queue: ReferenceQueue<Any>, val cleanup: Runnable) : PhantomReference<Any>(referent, queue)
