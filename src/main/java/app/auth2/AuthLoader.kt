package app.auth2

import android.content.Context

/** What a login-service call gave: [value], whether it succeeded and its error. */
class LoadResult(val value: Any?) {
    var success = false
    var error: String? = null
}

/** A blocking call to the login service: [performLoad] runs it, [deliverResult] judges its result. */
abstract class AuthLoader(val context: Context) {
    abstract fun performLoad(): Any?
    abstract fun deliverResult(loadResult: LoadResult)

    /** Runs the call off the main thread; a failure is an error result with its message. */
    fun load(): LoadResult = try {
        LoadResult(performLoad()).also { deliverResult(it) }
    } catch (e: Exception) {
        LoadResult(null).apply { error = e.localizedMessage ?: e.toString() }
    }
}
