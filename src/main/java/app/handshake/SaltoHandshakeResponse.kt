package app.handshake

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Response of the Salto handshake.
 */
@Serializable
@SerialName("com.tormenix.previewer.model.SaltoHandshakeResponse")
data class SaltoHandshakeResponse(
    val jwe: String?
)
