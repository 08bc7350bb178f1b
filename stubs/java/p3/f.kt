// Stand-in for Firebase Performance's transport manager (firebase-perf is not served): the metrics it is given are kept in memory ([logged]), not sent.
package p3

class f {
    val logged = mutableListOf<Pair<Any?, r3.i_2>>()

    /** Logs a trace [metric] made while the app was in [state]. */
    fun c(metric: r3.B_2, state: r3.i_2) = d(metric, state)

    fun d(metric: Any?, state: r3.i_2) {
        synchronized(logged) { logged += metric to state }
    }
}

/** A metric waiting for the transport: [a] the metric, [b] the app's state when it was made. */
class b_2(@JvmField val a: Any?, @JvmField val b: r3.i_2)
