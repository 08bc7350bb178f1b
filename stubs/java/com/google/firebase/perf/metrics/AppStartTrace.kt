// Stand-in for Firebase Performance's app start trace (firebase-perf is not served): [b] is the transport its metrics go to.
package com.google.firebase.perf.metrics

class AppStartTrace(@JvmField val b: p3.f)
