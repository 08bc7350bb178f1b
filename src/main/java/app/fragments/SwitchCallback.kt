package app.fragments

import android.location.Location
import logging.Logger3 as Logger
import com.tormenix.previewer.BravoApp

/**
 * Single callback class whose behaviour is selected by [kind]; [target] is the
 * object the selected branch works on.
 */
class SwitchCallback(
    val target: Any,
    val kind: Int,
) : (Any?) -> Any? {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? = when (kind) {
        3 -> {
            val location = p1 as Location
            // The location is stored on BravoApp before the wrapped callback runs, so the callback
            // already sees it there.
            BravoApp.lastLocation = location
            (target as (Location) -> Any?).invoke(location)
            Unit
        }
        4 -> {
            (target as () -> Any?).invoke()
        }
        // kinds 0, 1, 2, 5, 6 and the list kind wait in SwitchCallback.2
        else -> throw IllegalArgumentException("kind $kind")
    }
}
