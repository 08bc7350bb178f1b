/*
 * Converts an ActionData to and from an object with five elements: action, params, callbacks,
 * requestId and mode. deserialize fills the five locals by element index and builds ActionData
 * from them positionally. On output, action and params are always passed to the encoder. callbacks
 * and requestId are written when non-null or when the format asks for defaults. mode is written
 * only when non-null.
 */
@file:OptIn(ExperimentalSerializationApi::class)

package app.page

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.nullable
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure

object TapSerializer : KSerializer<ActionData> {
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("com.tormenix.previewer.model.json.Tap") {
            element("action", String.serializer().descriptor.nullable)
            element("params", ParamsSerializer.descriptor.nullable)
            // The last three elements are marked optional, which pairs with the conditional writes
            // in serialize.
            element("callbacks", CallbacksSerializer.descriptor.nullable,isOptional = true)
            element("requestId", String.serializer().descriptor.nullable,isOptional = true)
            element("mode", String.serializer().descriptor.nullable, isOptional = true)
        }

    override fun deserialize(decoder: Decoder): ActionData {
        return decoder.decodeStructure(descriptor) {
            var action: String? = null
            var params: ActionDetails? = null
            var callbacks: Callbacks? = null
            var requestId: String? = null
            var mode: String? = null

            while (true) {
                // Keys may arrive in any order. Any index other than DECODE_DONE and 0 to 4
                // reaches the else branch and throws.
                when (val i = decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> action = decodeNullableSerializableElement(descriptor, 0, String.serializer(), action)
                    1 -> params = decodeNullableSerializableElement(descriptor, 1, ParamsSerializer, params)
                    2 -> callbacks = decodeNullableSerializableElement(descriptor, 2, CallbacksSerializer, callbacks)
                    3 -> requestId = decodeNullableSerializableElement(descriptor, 3, String.serializer(), requestId)
                    4 -> mode = decodeNullableSerializableElement(descriptor, 4, String.serializer(), mode)
                    else -> throw SerializationException("An unknown field for index $i")
                }
            }

            // The arguments are positional in the order action, params, callbacks, requestId,
            // mode, so they must match ActionData's constructor.
            ActionData(action, params, callbacks, requestId, mode)
        }
    }

    override fun serialize(encoder: Encoder, value: ActionData) {
        encoder.encodeStructure(descriptor) {
            // The "action" key is written from the type property, and the "params" key from the
            // details property.
            encodeNullableSerializableElement(descriptor, 0, String.serializer(), value.type)
            encodeNullableSerializableElement(descriptor, 1, ParamsSerializer, value.details)
            // A null callbacks is still written when the format asks for defaults. With Json this
            // follows encodeDefaults.
            if (shouldEncodeElementDefault(descriptor, 2) || value.callbacks != null) {
                encodeNullableSerializableElement(descriptor, 2, CallbacksSerializer, value.callbacks)
            }
            if (shouldEncodeElementDefault(descriptor, 3) || value.requestId != null) {
                encodeNullableSerializableElement(descriptor, 3, String.serializer(), value.requestId)
            }
            // Unlike elements 2 and 3, mode skips the shouldEncodeElementDefault check, so a null
            // mode is never written, even when the format asks for defaults.
            if (value.mode != null) encodeNullableSerializableElement(descriptor, 4, String.serializer(), value.mode)
        }
    }
}
