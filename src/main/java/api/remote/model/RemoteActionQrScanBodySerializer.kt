/*
 * Reads and writes RemoteActionQrScanBody, whose only element, context, goes through
 * RemoteActionQrScanContextSerializer and may be null. deserialize sets bit 1 when index 0 is read
 * and, after DECODE_DONE, throws if that bit is unset. The context key must therefore always be
 * present, though its value may be null.
 */
@file:OptIn(InternalSerializationApi::class)

package api.remote.model

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.nullable
import kotlinx.serialization.internal.throwMissingFieldException

internal object RemoteActionQrScanBodySerializer : GeneratedSerializer<RemoteActionQrScanBody> {

    override val descriptor: SerialDescriptor = buildClassSerialDescriptor(
        "com.tormenix.previewer.model.remote.RemoteActionQrScanBody"
    ) {
        // The nullable form of the nested descriptor matches the nullable serializer returned by
        // childSerializers and the nullable decode and encode calls.
        element("context", RemoteActionQrScanContextSerializer.descriptor.nullable, isOptional = false)
    }

    override fun deserialize(decoder: Decoder): RemoteActionQrScanBody = decoder.decodeStructure(descriptor) {
        var context: RemoteActionQrScanContext? = null
        var seen = 0

        loop@ while (true) {
            when (val index = decodeElementIndex(descriptor)) {
                0 -> {
                    // A repeated context key decodes again, with the earlier value handed to
                    // RemoteActionQrScanContextSerializer as the previous value.
                    context = decodeNullableSerializableElement(descriptor, index, RemoteActionQrScanContextSerializer, context)
                    seen = seen or 1
                }
                CompositeDecoder.DECODE_DONE -> break@loop
                else -> throw SerializationException("An unknown field for index $index")
            }
        }

        // The element is required, even when its value is null
        if (seen != 1) throwMissingFieldException(seen, 1, descriptor)

        // Reached only with seen equal to 1; input with no context key leaves seen at 0, and the
        // exception reports context as missing.
        RemoteActionQrScanBody(context)
    }

    override fun serialize(encoder: Encoder, value: RemoteActionQrScanBody) = encoder.encodeStructure(descriptor) {
        encodeNullableSerializableElement(descriptor, 0, RemoteActionQrScanContextSerializer, value.context)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(RemoteActionQrScanContextSerializer.nullable)
}
