/*
 * Wraps one nullable context; RemoteActionNfcBodySerializer handles its encoding and decoding.
 */
package api.remote.model

import kotlinx.serialization.Serializable

@Serializable(with = RemoteActionNfcBodySerializer::class)
internal data class RemoteActionNfcBody(
    val context: RemoteActionNfcContext?
) {

    companion object
}
