/*
 * Converts IxvobexEvent to and from a seven-element structure in which every element is required,
 * the nullable ones included. deserialize collects elements in whatever order the decoder reports
 * them and marks each as bit (1 shl index) in seen. It rejects the input unless all seven bits of
 * 0x7f are set. serialize writes all seven in index order with no conditions, nulls included, so
 * its output always passes that check. The nested properties go through
 * IxvobexPropertiesSerializer in both directions.
 */
package ixvobex

import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import app.page.ElementsDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
object IxvobexEventSerializer : GeneratedSerializer<IxvobexEvent> {
    /**
     * All seven names get false, which matches the required mask 0x7f. They are listed in the
     * index order 0 to 6 that both methods and childSerializers use.
     */
    override val descriptor: SerialDescriptor = ElementsDescriptor("com.tormenix.previewer.analytics.ixvobex.IxvobexEvent", this, 7).apply {
        addElement("type", false)
        addElement("event", false)
        addElement("anonymousId", false)
        addElement("userId", false)
        addElement("vision", false)
        addElement("properties", false)
        addElement("timestamp", false)
    }

    override fun deserialize(decoder: Decoder): IxvobexEvent {
        val composite = decoder.beginStructure(descriptor)
        var type = null as String?
        var event = null as String?
        var anonymousId = null as String?
        var userId = null as String?
        var vision = false
        var properties = null as IxvobexProperties?
        var timestamp = null as String?
        var seen = 0
        var seenItems = true
        val input = composite
        // Loops until DECODE_DONE. Any index outside 0 to 6, including
        // CompositeDecoder.UNKNOWN_NAME if the format reports an unrecognised key, throws
        // SerializationException.
        loop@ while (seenItems) {
            val index = input.decodeElementIndex(descriptor)
            when (index) {
                CompositeDecoder.DECODE_DONE -> {
                    seenItems = false
                }
                0 -> {
                    type = input.decodeStringElement(descriptor, 0)
                    seen = seen or 0x1
                }
                1 -> {
                    event = input.decodeStringElement(descriptor, 1)
                    seen = seen or 0x2
                }
                2 -> {
                    // A present key holding null still sets bit 0x4, so an explicit null meets the
                    // requirement while an absent key does not.
                    anonymousId = input.decodeNullableSerializableElement(
                        descriptor, 2, String.serializer(), anonymousId
                    )
                    seen = seen or 0x4
                }
                3 -> {
                    userId = input.decodeNullableSerializableElement(
                        descriptor, 3, String.serializer(), userId
                    )
                    seen = seen or 0x8
                }
                4 -> {
                    vision = input.decodeBooleanElement(descriptor, 4)
                    seen = seen or 0x10
                }
                5 -> {
                    // The nested object is decoded by IxvobexPropertiesSerializer, which runs its
                    // own required-field check before this branch sets 0x20.
                    properties = input.decodeNullableSerializableElement(
                        descriptor, 5, IxvobexPropertiesSerializer, properties
                    )
                    seen = seen or 0x20
                }
                6 -> {
                    timestamp = input.decodeStringElement(descriptor, 6)
                    seen = seen or 0x40
                }
                else -> throw SerializationException("An unknown field for index $index")
            }
        }
        input.endStructure(descriptor)
        // all seven elements are required
        if (0x7f != (seen and 0x7f)) {
            // Example: input without timestamp leaves seen = 0x3f; 0x3f and 0x7f = 0x3f, which
            // differs from 0x7f, so the exception names timestamp.
            throwMissingFieldException(seen, 0x7f, descriptor)
        }
        // The !! on type, event and timestamp cannot fail here. The 0x7f check proved that their
        // branches ran, and decodeStringElement returns non-null strings.
        return IxvobexEvent(
            type = type!!,
            event = event!!,
            anonymousId = anonymousId,
            userId = userId,
            vision = vision,
            properties = properties,
            timestamp = timestamp!!
        )
    }

    /**
     * Entries must stay in descriptor index order. The nullable ones are wrapped with
     * nullable, while deserialize and serialize call String.serializer() and
     * IxvobexPropertiesSerializer directly.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        // Index 4 stays an unwrapped Boolean.serializer(), matching the non-null vision.
        return arrayOf(
            String.serializer(),
            String.serializer(),
            String.serializer().nullable,
            String.serializer().nullable,
            Boolean.serializer(),
            IxvobexPropertiesSerializer.nullable,
            String.serializer()
        )
    }

    /**
     * Writes every element unconditionally, with no shouldEncodeElementDefault check, unlike
     * IxvobexPropertiesSerializer. Skipping any element would produce output that this deserialize
     * rejects.
     */
    override fun serialize(encoder: Encoder, value: IxvobexEvent) {
        val composite = encoder.beginStructure(descriptor)
        val output = composite
        var text: String = value.type
        output.encodeStringElement(descriptor, 0, text)
        text = value.event
        output.encodeStringElement(descriptor, 1, text)
        // encodeNullableSerializableElement hands a null to the encoder instead of leaving the key
        // out. The element is therefore present even when anonymousId is null.
        var optionalText: String? = value.anonymousId
        var textSerializer: KSerializer<String> = String.serializer()
        output.encodeNullableSerializableElement(
            descriptor, 2, textSerializer, optionalText
        )
        optionalText = value.userId
        textSerializer = String.serializer()
        output.encodeNullableSerializableElement(
            descriptor, 3, textSerializer, optionalText
        )
        val vision = value.vision
        output.encodeBooleanElement(descriptor, 4, vision)
        // The plain IxvobexPropertiesSerializer is passed here, not the nullable wrapper from
        // childSerializers, because encodeNullableSerializableElement takes the non-null
        // serializer and deals with the null value itself.
        val properties: IxvobexProperties? = value.properties
        val propertiesSerializer: KSerializer<IxvobexProperties> = IxvobexPropertiesSerializer
        output.encodeNullableSerializableElement(
            descriptor, 5, propertiesSerializer, properties
        )
        text = value.timestamp
        output.encodeStringElement(descriptor, 6, text)
        output.endStructure(descriptor)
    }
}
