// Stand-in for Firebase Performance's app start trace (firebase-perf is not served): [b] is the transport its metrics go to,
// [p] is when the first activity resumed; [y] marks a start that came too late to trace.
package com.google.firebase.perf.metrics

class AppStartTrace(@JvmField val b: p3.f) {
    @JvmField var p: Long? = null
    @JvmField var y = false
}
