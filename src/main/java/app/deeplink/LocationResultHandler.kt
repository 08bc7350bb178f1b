package app.deeplink

import android.location.Location
import app.item.ItemHolder as ComponentView
import android.view.View
import com.tormenix.previewer.activities.BravoActivity

class LocationResultHandler(
    private val activity: BravoActivity,
    private val method: String,
    private val endpoint: String,
    private val fields: MutableList<ComponentView>,
    private val preserveInstanceState: Boolean?,
    private val formInfo: View?,
    private val loggedIn: Boolean,
    private val forceRequest: Int,
) : (Location?) -> Any {
    override fun invoke(location: Location?): Any {
        // Only forceRequest 0 accepts a null location. Any other value throws a
        // NullPointerException when the location is null.
        when (forceRequest) {
            0 -> FormUploader.postForm(
                activity,
                method,
                endpoint,
                fields,
                location,
                preserveInstanceState,
                formInfo,
                loggedIn
            )
            // this variant requires a location
            else -> FormUploader.postForm(
                activity,
                method,
                endpoint,
                fields,
                location!!,
                preserveInstanceState,
                formInfo,
                loggedIn
            )
        }
        // Unit is returned to meet the (Location?) -> Any signature.
        return Unit
    }
}
