/*
 * Converts IxvobexBatch to and from a structure with one required element, batch, a list whose
 * items go through IxvobexEventSerializer by way of the list serializer in
 * IxvobexBatch.childSerializers. deserialize records the element as bit 0x1 in seen, then closes
 * the structure and throws if that bit is missing. serialize always writes the list, so its output
 * passes that check.
 */
package ixvobex

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import app.page.ElementsDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

/**
 * Opt-in is needed because GeneratedSerializer and
 * throwMissingFieldException are internal library API.
 */
@OptIn(InternalSerializationApi::class)
object IxvobexBatchSerializer : GeneratedSerializer<IxvobexBatch> {
    /**
     * One element at index 0, flagged false to match the single required bit that deserialize
     * checks.
     */
    override val descriptor: SerialDescriptor = ElementsDescriptor("com.tormenix.previewer.analytics.ixvobex.IxvobexBatch", this, 1).apply {
        addElement("batch", false)
    }

    override fun deserialize(decoder: Decoder): IxvobexBatch {
        val composite = decoder.beginStructure(descriptor)
        var batch = null as List<IxvobexEvent>?
        var seen = 0
        var seenItems = true
        val input = composite
        // Elements may arrive in any order. The loop ends only on DECODE_DONE, and any index other
        // than 0 throws SerializationException.
        loop@ while (seenItems) {
            val index = input.decodeElementIndex(descriptor)
            when (index) {
                CompositeDecoder.DECODE_DONE -> {
                    seenItems = false
                }
                0 -> {
                    batch = input.decodeSerializableElement(
                        descriptor, 0, IxvobexBatch.childSerializers[0], batch
                    ) as List<IxvobexEvent>?
                    seen = 1
                }
                else -> throw SerializationException("An unknown field for index $index")
            }
        }
        input.endStructure(descriptor)
        // "batch" is required
        if (1 != (seen and 1)) {
            // Example: an object with no keys reaches DECODE_DONE at once and leaves seen = 0; 0
            // and 1 = 0, which is not 1, so the exception names batch. An empty list sets seen = 1
            // and passes.
            throwMissingFieldException(seen, 1, descriptor)
        }
        return IxvobexBatch(
            batch = batch!!
        )
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            IxvobexBatch.childSerializers[0]
        )
    }

    override fun serialize(encoder: Encoder, value: IxvobexBatch) {
        val composite = encoder.beginStructure(descriptor)
        val output = composite
        // The shared list serializer is stored as KSerializer<*>, so it is cast unchecked to the
        // list-of-events type. deserialize uses the same entry, so both directions depend on it.
        val input: KSerializer<List<IxvobexEvent>> =
            IxvobexBatch.childSerializers[0] as KSerializer<List<IxvobexEvent>>
        output.encodeSerializableElement(
            descriptor, 0, input, value.batch
        )
        output.endStructure(descriptor)
    }
}
