/*
 * Turns a location callback into a form post. The location it receives, which may be null, is
 * passed to FormUploader.postForm with the stored form data. With forceRequest 0 the location goes
 * on as nullable. Any other value calls the non-null variant, so a null location there throws
 * NullPointerException. It returns Unit to fit the (Location?) -> Any function type.
 */
package app.deeplink

import android.location.Location
import app.item.ItemHolder
import android.view.View
import com.tormenix.previewer.activities.BravoActivity

class LocationResultHandler(
    private val activity: BravoActivity,
    private val formKey: String,
    private val actionUrl: String,
    private val inputs: MutableList<ItemHolder>,
    private val captureLocation: Boolean?,
    private val messageTarget: View?,
    private val imageCardOpen: Boolean,
    private val forceRequest: Int,
) : (Location?) -> Any {
    override fun invoke(location: Location?): Any {
        when (forceRequest) {
            0 -> FormUploader.postForm(
                activity,
                formKey,
                actionUrl,
                inputs,
                location,
                captureLocation,
                messageTarget,
                imageCardOpen
            )
            // this variant requires a location
            else -> FormUploader.postForm(
                activity,
                formKey,
                actionUrl,
                inputs,
                location!!,
                captureLocation,
                messageTarget,
                imageCardOpen
            )
        }
        return Unit
    }
}
