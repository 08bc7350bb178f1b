/*
 * Carries four nullable fields, including nested AuthSettings, encoded and decoded only through
 * AuthInfoSerializer.
 */
package api.remote.model

import kotlinx.serialization.Serializable

@Serializable(with = AuthInfoSerializer::class)
data class AuthInfo(
    val collectionId: String?,
    val type: String?,
    val interactive: Boolean?,
    val settings: AuthSettings?
) {

    companion object
}
