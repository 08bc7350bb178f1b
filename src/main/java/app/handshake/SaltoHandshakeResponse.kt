/*
 * Declares the handshake response carrying one nullable jwe string and binds it to a field-list
 * serializer under a fixed serial name, which the companion's serializer() returns.
 */
package app.handshake

import app.page.FieldsSerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer

/**
 * Response of the Salto handshake.
 */
@Serializable(with = SaltoHandshakeResponseSerializer::class)
@SerialName("com.tormenix.previewer.model.SaltoHandshakeResponse")
data class SaltoHandshakeResponse(
    val jwe: String?
) {
    companion object {
        fun serializer(): KSerializer<SaltoHandshakeResponse> = SaltoHandshakeResponseSerializer
    }
}

/**
 * Field names, element serializers, the constructor lambda's index and the extractor's list share
 * one order, so index 0 is always jwe and any new field must take the same position in each.
 */
object SaltoHandshakeResponseSerializer : FieldsSerializer<SaltoHandshakeResponse>(
    "com.tormenix.previewer.model.SaltoHandshakeResponse", listOf("jwe"), { listOf(String.serializer()) },
    { SaltoHandshakeResponse(it[0] as String?) }, { listOf(it.jwe) },
)
