package app.deeplink

import android.location.Location
import app.location.LocationResult
import logging.Logger
import app.page.Page
import com.tormenix.previewer.BravoApp
import com.tormenix.previewer.activities.BravoActivity

/**
 * Combined callback for location results.
 *
 * @param kind Callback type: 0 and 1 = open the location page on the activity, otherwise = handle a [LocationResult]
 * [target] Activity (kinds 0, 1) or optional failure callback (other kinds)
 * [extra] Page (kinds 0, 1) or location callback (other kinds)
 */
class LocationCallback(
    private val kind: Int,
    private val target: Any?,
    private val extra: Any?
) : (Any?) -> Any {
    /**
     * Always returns Unit; a result or argument of the wrong type for the kind throws
     * ClassCastException.
     */
    override fun invoke(result: Any?): Any {
        when (kind) {
            0 -> {
                // Kinds 0 and 1 behave the same.
                val location = result as Location
                val page = extra as Page
                DeepLinkHandler.handleLocationPage(target as BravoActivity, page, location)
            }
            1 -> {
                val location = result as Location
                val page = extra as Page
                DeepLinkHandler.handleLocationPage(target as BravoActivity, page, location)
            }
            else -> {
                // A kotlin Result (as the form uploader passes) counts as its location or error.
                val locationResult = result as? LocationResult
                    ?: (result as Result<*>).let { LocationResult(it.getOrNull() as Location?, it.exceptionOrNull()) }
                @Suppress("UNCHECKED_CAST")
                val onDismiss = target as (() -> Any?)?
                val error = locationResult.error
                // An error still lets a location in the same result be delivered below.
                if (error != null) {
                    Logger.tree.error("LocationError: %s", error.localizedMessage)
                    onDismiss?.invoke()
                }
                val location = locationResult.location
                if (location != null) {
                    Logger.tree.debug("Location = %s, %s", location.latitude, location.longitude)
                    // Cached before the callback runs, so the callback sees the new location.
                    BravoApp.lastLocation = location
                    @Suppress("UNCHECKED_CAST")
                    val onLocation = extra as (Location) -> Any
                    onLocation.invoke(location)
                } else if (error == null) {
                    onDismiss?.invoke()
                }
            }
        }
        return Unit
    }
}
