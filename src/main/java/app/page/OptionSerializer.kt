/*
 * Converts an Option to and from an object with two elements, label and value. Both elements go
 * through JsonValueSerializer, so each holds an untyped Any? value.
 */
@file:OptIn(ExperimentalSerializationApi::class)

package app.page

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.nullable
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure

object OptionSerializer : KSerializer<Option> {
    /**
     * Index 0 is label and index 1 is value. Neither element is marked optional.
     */
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("com.tormenix.previewer.model.json.Option") {
            element("label", JsonValueSerializer.descriptor.nullable)
            element("value", JsonValueSerializer.descriptor.nullable)
          }

    /**
     * A key that is not present leaves its local null, so an empty object yields an Option with
     * both fields null.
     */
    override fun deserialize(decoder: Decoder): Option {
        return decoder.decodeStructure(descriptor) {
            var label: Any? = null
            var value: Any? = null

            while (true) {
                when (val i = decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> label = decodeNullableSerializableElement(descriptor, 0, JsonValueSerializer, label)
                    1 -> value = decodeNullableSerializableElement(descriptor, 1, JsonValueSerializer, value)
                    else -> throw SerializationException("An unknown field for index $i")
                }
            }

            Option(label, value)
        }
    }

    /**
     * Both elements are handed to the encoder on every call, even when null, with no default
     * check.
     */
    override fun serialize(encoder: Encoder, value: Option) {
        encoder.encodeStructure(descriptor) {
            encodeNullableSerializableElement(descriptor, 0, JsonValueSerializer, value.label)
            encodeNullableSerializableElement(descriptor, 1, JsonValueSerializer, value.value)
        }
    }
}
