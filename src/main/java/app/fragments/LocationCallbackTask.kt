/*
 * Wraps BravoFragment.onLocationReceived as a (Location) -> Unit, with the refresh and error flags
 * fixed at construction.
 */
package app.fragments

import android.location.Location

class LocationCallbackTask(private val owner: BravoFragment, private val forceRefresh: Boolean, private val showError: Boolean, private val kind:Int) : (Location) -> Unit {
    override fun invoke(location: Location) {
        when (this.kind) {
            0 -> owner.onLocationReceived(location, forceRefresh, showError)
            else -> owner.onLocationReceived(location, forceRefresh, showError)
        }
    }
}
