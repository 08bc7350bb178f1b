/*
 * Wraps one nullable context; RemoteActionQrScanBodySerializer handles its encoding and decoding.
 */
package api.remote.model

import kotlinx.serialization.Serializable

@Serializable(with = RemoteActionQrScanBodySerializer::class)
internal data class RemoteActionQrScanBody(
    val context: RemoteActionQrScanContext?
) {

    companion object
}
