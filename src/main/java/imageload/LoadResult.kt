/*
 * Holds an image load's outcome untyped. Listeners are told only that the load finished, not the
 * result.
 */
package imageload

/** The outcome of an image load. */
class LoadResult(val value: Any?)

/** Told once an image load it waits for completes. */
fun interface LoadListener {
    fun notifyComplete()
}
