/*
 * Converts Coordinate to and from a two-element structure by hand, implementing the
 * GeneratedSerializer interface so childSerializers can expose the element serializers. The
 * descriptor fixes the element order, x at index 0 and y at 1. deserialize, serialize and
 * childSerializers all rely on that order. Decoding records in a bitmask which elements arrived
 * and fails unless both did, while encoding writes both every time, even when they are null.
 */
@file:OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)

package app.page

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.throwMissingFieldException

object CoordinateSerializer : GeneratedSerializer<Coordinate> {
    override val descriptor: SerialDescriptor = ElementsDescriptor("com.tormenix.previewer.model.json.Coordinate", this, 2).apply {
        addElement("x", false)
        addElement("y", false)
    }


    override fun deserialize(decoder: Decoder): Coordinate {
        return decoder.decodeStructure(descriptor) {
            var x: Float? = null
            var y: Float? = null
            var seen = 0
            loop@ while (true) {
                // Elements may arrive in either order, since the decoder reports each one by its
                // descriptor index. The bit for an element is set whether its value is a number or
                // an explicit null.
                when (val index = decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break@loop
                    0 -> {
                        // Decoding as nullable lets an explicit null through. A repeated key
                        // overwrites x and sets the same bit again.
                        x = decodeNullableSerializableElement(descriptor, 0, Float.serializer(), x)
                        seen = seen or 0b1
                    }

                    1 -> {
                        y = decodeNullableSerializableElement(descriptor, 1, Float.serializer(), y)
                        seen = seen or 0b10
                    }

                    else -> throw SerializationException("An unknown field for index $index")
                }
            }

            // both x and y are required
            if (0b11 != (seen and 0b11)) {
                // If only x was given, seen is 0b01, so y is reported as missing.
                throwMissingFieldException(seen, 0b11, descriptor)
            }
            Coordinate(x, y)
        }
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf<KSerializer<*>>(Float.serializer().nullable, Float.serializer().nullable)

    /**
     * Both elements are written even when null, so the output always carries x and y and decodes
     * back without a missing-field error.
     */
    override fun serialize(encoder: Encoder, value: Coordinate) = encoder.encodeStructure(descriptor) {
        encodeNullableSerializableElement(descriptor, 0, Float.serializer(), value.x)
        encodeNullableSerializableElement(descriptor, 1, Float.serializer(), value.y)
    }
}
