/*
 * Holds one nullable context, serialized by the plugin-generated serializer.
 */
package api.remote.model

import kotlinx.serialization.Serializable

@Serializable
internal data class RemoteActionListGestureBody(
    val context: RemoteActionListGestureContext?
) {

    companion object
}
