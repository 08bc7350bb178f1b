/*
 * A decode-only serializer: it reads the body as a generic JsonObject and picks out
 * details.message by hand.
 */
package api

import kotlinx.serialization.KSerializer
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/** The other error body of the backend: {"details": {"message": ...}}. */
data class ErrorResponse(val details: Details?) {
    data class Details(val message: String?)

    companion object {
        fun serializer(): KSerializer<ErrorResponse> = object : KSerializer<ErrorResponse> {
            override val descriptor = JsonObject.serializer().descriptor
            // A missing or non-object details gives null details. A missing, non-primitive or JSON
            // null message gives a null message, so odd shapes inside the object do not throw.
            override fun deserialize(decoder: Decoder) = ErrorResponse((JsonObject.serializer().deserialize(decoder)["details"] as? JsonObject)
                ?.let { Details((it["message"] as? JsonPrimitive)?.contentOrNull) })
            // Encoding always throws, so this serializer can only read.
            override fun serialize(encoder: Encoder, value: ErrorResponse) = throw UnsupportedOperationException()
        }
    }
}
