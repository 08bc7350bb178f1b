package app.fragments

import android.content.Context
import app.bravo.util.BravoUtils
import app.deeplink.LocationResultHandler
import app.page.Page
import app.results.Failure
import app.util.DeviceUtils
import com.google.android.gms.location.FusedLocationProviderClient

/**
 * When the page asks for the device location, requests the last known
 * location; if location can't be used, reports an error instead.
 */
suspend fun BravoFragment.loadLocation() {
    val page: Page? = pageValue
    // Nothing happens unless the page content is rendered; a null flag counts as not rendered.
    if (page != null && page.isRenderedPageContent == true) {
        val context: Context? = getContext()
        if (context != null && BravoUtils.hasCoarseLocationPermission(context)
            && DeviceUtils.isGooglePlayServicesAvailable(requireContext())
        ) {
            val client: FusedLocationProviderClient? = fusedClient
            // Success goes through SwitchCallback, which stores the location on BravoApp before
            // logging it.
            val onLocation = ResultLogger(0)
            client?.lastLocation
                ?.addOnSuccessListener { location -> SwitchCallback(onLocation, 3).invoke(location) }
                ?.addOnFailureListener { e -> ResultLogger(3).invoke(e) }
            // Only the listeners are registered before returning; a null client registers nothing
            // and reports no error.
            return
        }
        // A missing context, permission or Play services ends here as a Failure.
        requireContext()
        val onLocation = ResultLogger(1)
        val handler = LocationResultHandler(2, LocationState(), onLocation)
        val errorMessage = "Device location is unsupported in this application"
        handler.invoke(Failure(Error(errorMessage)))
    }
}
