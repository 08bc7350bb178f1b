/*
 * A holder for a location outcome, and a check for whether a location provider is on.
 */
package app.location

import android.content.Context
import android.location.Location
import android.location.LocationManager

/** A location request's outcome: the [location], or the [error] that kept it away. */
class LocationResult(val location: Location? = null, val error: Throwable? = null)

object LocationUtils {
    /** Whether the device has a location provider turned on. */
    @JvmStatic fun isLocationEnabled(context: Context): Boolean =
        (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).let {
            // Either the GPS or the network provider counts; other providers are not checked.
            it.isProviderEnabled(LocationManager.GPS_PROVIDER) || it.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        }
}

/** Whether the device has a location provider turned on. */
fun Context.isLocationEnabled(): Boolean = LocationUtils.isLocationEnabled(this)
