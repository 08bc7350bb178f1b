/*
 * Reads the backend's error body from a JSON object, taking each field's primitive content as
 * text. Encoding is not supported.
 */
package app.page

import kotlinx.serialization.KSerializer
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/** An error body of the backend: its code and message, and optional detail, reason and status. */
data class ApiError(val code: Int? = null, val message: String? = null, val detail: String? = null, val reason: String? = null, val status: String? = null) {
    companion object {
        fun serializer(): KSerializer<ApiError> = object : KSerializer<ApiError> {
            override val descriptor = JsonObject.serializer().descriptor
            override fun deserialize(decoder: Decoder): ApiError {
                val json = JsonObject.serializer().deserialize(decoder)
                // A missing key, a JSON null, or a nested object or array all give null.
                fun text(key: String) = (json[key] as? JsonPrimitive)?.contentOrNull
                // code is parsed from its text, so both 404 and "404" give 404, while 404.5 or "x"
                // give null.
                return ApiError(text("code")?.toIntOrNull(), text("message"), text("detail"), text("reason"), text("status"))
            }
            // Only decoding is supported; encoding always throws.
            override fun serialize(encoder: Encoder, value: ApiError) = throw UnsupportedOperationException()
        }
    }
}
