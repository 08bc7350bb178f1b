package app.fragments

import android.content.Context
import android.location.Location
import logging.Logger3
import app.bravo.util.BravoUtils
import app.deeplink.LocationCallback
import app.location.LocationResult
import app.page.Page
import com.google.android.gms.common.GoogleApiAvailabilityLight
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
            && GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(requireContext()) == 0
        ) {
            val client: FusedLocationProviderClient? = fusedClient
            // Success goes through LocationCallback, which stores the location on BravoApp before
            // logging it.
            val onLocation = { location: Location -> Logger3.info("Location obtained: %s", location) }
            client?.lastLocation
                ?.addOnSuccessListener { location -> LocationCallback(3, null, onLocation).invoke(LocationResult(location)) }
                ?.addOnFailureListener { e -> Logger3.error("Error getting location from fusedLocationProviderClient: %s", e.localizedMessage) }
            // Only the listeners are registered before returning; a null client registers nothing
            // and reports no error.
            return
        }
        // A missing context, permission or Play services ends here as a Failure.
        val onLocation = { location: Location -> Logger3.info("Location obtained: %s", location) }
        val handler = LocationCallback(2, LocationState(), onLocation)
        val errorMessage = "Device location is unsupported in this application"
        handler.invoke(LocationResult(error = Error(errorMessage)))
    }
}

/** Ends the location wait of the activity showing (its loading state off) when no location comes. */
class LocationState : () -> Unit {
    override fun invoke() {
        val activity = com.tormenix.previewer.BravoApp.currentActivity?.get() as? com.tormenix.previewer.activities.BravoActivity ?: return
        activity.runOnUiThread { activity.setLocationState(app.preview.util.AppHelpers.isSessionDemo(), false) }
    }
}
