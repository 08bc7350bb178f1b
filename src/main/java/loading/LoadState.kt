/*
 * result stays null until the load completes, and listeners wait in pendingListeners meanwhile.
 */
package loading

import imageload.LoadResult

/** An image load in flight: its [result] once known and the listeners waiting for it. */
class LoadState {
    var result: LoadResult? = null
    val pendingListeners = ArrayList<Any?>()
    var pendingRequest: Any? = null
}
