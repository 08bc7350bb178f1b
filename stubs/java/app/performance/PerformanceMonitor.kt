// Stand-in for Firebase Performance (firebase-perf is not served): the monitor made from its dependencies; it records no traces.
package app.performance

class PerformanceMonitor(
    val app: Any, val configProvider: Any, val installations: Any, val transportProvider: Any,
    val remoteConfigManager: Any, val configResolver: Any, val sessionManager: Any
)
