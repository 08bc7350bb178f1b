/*
 * Groups thirteen nullable strings, including client credentials and endpoint URLs, nested inside
 * AuthInfo and handled only by AuthSettingsSerializer.
 */
package api.remote.model

import kotlinx.serialization.Serializable

@Serializable(with = AuthSettingsSerializer::class)
data class AuthSettings(
    val grant: String?,
    val scope: String?,
    val authUrl: String?,
    val clientId: String?,
    val tokenUrl: String?,
    val callbackUrl: String?,
    val clientSecret: String?,
    val json: String?,
    val jsonVision: String?,
    val type: String?,
    val provider: String?,
    val userInfoUrl: String?,
    val idpParameter: String?
) {

    companion object
}
