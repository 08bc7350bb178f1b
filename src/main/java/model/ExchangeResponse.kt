/*
 * Holds the result of the config secrets exchange, with a serializer that reads the secrets
 * straight from a flat JSON object of string values.
 */
package model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** The answer of the config secrets exchange: the HTTP code, the secrets on success, else the error message. */
data class ExchangeResponse(val code: Int, val secrets: SecretsResponse?, val errorMessage: String?)

/** The app's config secrets, by name: the JSON object the backend answers. */
data class SecretsResponse(val secrets: Map<String, String>) {
    companion object {
        private val map = MapSerializer(String.serializer(), String.serializer())

        /**
         * Delegates wholly to a string-to-string map serializer, so the JSON has no "secrets"
         * wrapper: {"a":"1"} decodes to a SecretsResponse whose map holds a to 1.
         */
        fun serializer(): KSerializer<SecretsResponse> = object : KSerializer<SecretsResponse> {
            override val descriptor = map.descriptor
            override fun deserialize(decoder: Decoder) = SecretsResponse(map.deserialize(decoder))
            override fun serialize(encoder: Encoder, value: SecretsResponse) = map.serialize(encoder, value.secrets)
        }
    }
}
