/*
 * Reads and writes TimeControllerResponse, which has a date string and two Long timestamps, each
 * required as a key but allowed to be null. Unlike the other serializers, its descriptor is a
 * PluginGeneratedSerialDescriptor built from this object. Element names come from the addElement
 * calls, and element types come from childSerializers. Decoding follows the same bit-mask loop,
 * with bits 1, 2 and 4.
 */
@file:OptIn(InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package api.remote.model

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

internal object TimeControllerResponseSerializer : GeneratedSerializer<TimeControllerResponse> {

    /**
     * The count 3 sizes the descriptor's element storage and must equal the number of addElement
     * calls. Passing this links the descriptor to childSerializers, whose order must therefore
     * follow date, timestamp, timestampMilli.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.tormenix.previewer.model.remote.TimeControllerResponse", this, 3
    ).apply {
        addElement("date", isOptional = false)
        addElement("timestamp", isOptional = false)
        addElement("timestampMilli", isOptional = false)
    }

    override fun deserialize(decoder: Decoder): TimeControllerResponse = decoder.decodeStructure(descriptor) {
        var date: String? = null
        var timestamp: Long? = null
        var timestampMilli: Long? = null
        var seen = 0

        loop@ while (true) {
            when (val index = decodeElementIndex(descriptor)) {
                0 -> {
                    date = decodeNullableSerializableElement(descriptor, index, String.serializer(), date)
                    seen = seen or 1
                }
                1 -> {
                    timestamp = decodeNullableSerializableElement(descriptor, index, Long.serializer(), timestamp)
                    seen = seen or 2
                }
                2 -> {
                    timestampMilli = decodeNullableSerializableElement(descriptor, index, Long.serializer(), timestampMilli)
                    seen = seen or 4
                }
                // Any index other than 0, 1, 2 or DECODE_DONE throws UnknownFieldException
                // carrying that index.
                CompositeDecoder.DECODE_DONE -> break@loop
                else -> throw UnknownFieldException(index)
            }
        }

        // All elements are required, even when their values are null
        if (seen != 7) throwMissingFieldException(seen, 7, descriptor)

        // Reached only with seen equal to 7; a response missing timestampMilli leaves seen at 3,
        // and the exception reports that key as missing.
        TimeControllerResponse(date, timestamp, timestampMilli)
    }

    override fun serialize(encoder: Encoder, value: TimeControllerResponse) = encoder.encodeStructure(descriptor) {
        encodeNullableSerializableElement(descriptor, 0, String.serializer(), value.date)
        encodeNullableSerializableElement(descriptor, 1, Long.serializer(), value.timestamp)
        encodeNullableSerializableElement(descriptor, 2, Long.serializer(), value.timestampMilli)
    }

    /**
     * This order gives the descriptor its element types, so a change in field order must be
     * mirrored here and in the addElement calls.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer().nullable, Long.serializer().nullable, Long.serializer().nullable)
}
