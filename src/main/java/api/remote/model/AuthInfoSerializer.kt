/*
 * Converts AuthInfo to and from a structured format by hand, in the shape the serialization plugin
 * would generate. The descriptor fixes four element names at indices 0 to 3. deserialize reads
 * elements in whatever order the decoder reports and records each index as one bit in a mask,
 * while serialize writes them in index order. The nested settings element is handed to
 * AuthSettingsSerializer, so its rules apply inside it.
 */
@file:OptIn(InternalSerializationApi::class)

package api.remote.model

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
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

object AuthInfoSerializer : GeneratedSerializer<AuthInfo> {

    /**
     * Element order here defines the indices used by deserialize, serialize and childSerializers,
     * so all of them must change together.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor(
        "com.tormenix.previewer.model.remote.AuthInfo"
    ) {
        element("collectionId", String.serializer().nullable.descriptor, isOptional = false)
        element("type", String.serializer().nullable.descriptor, isOptional = false)
        element("interactive", Boolean.serializer().nullable.descriptor, isOptional = false)
        element("settings", AuthSettingsSerializer.nullable.descriptor, isOptional = false)
    }

    override fun deserialize(decoder: Decoder): AuthInfo = decoder.decodeStructure(descriptor) {
        var collectionId: String? = null
        var type: String? = null
        var interactive: Boolean? = null
        var settings: AuthSettings? = null
        // Bit mask of elements met: 1 collectionId, 2 type, 4 interactive, 8 settings; all four
        // together give 15.
        var seen = 0

        loop@ while (true) {
            when (val index = decodeElementIndex(descriptor)) {
                0 -> {
                    // A repeated key decodes again and overwrites the earlier value, and OR-ing
                    // the same bit again leaves the mask unchanged.
                    collectionId = decodeNullableSerializableElement(descriptor, index, String.serializer(), collectionId)
                    seen = seen or 1
                }
                1 -> {
                    type = decodeNullableSerializableElement(descriptor, index, String.serializer(), type)
                    seen = seen or 2
                }
                2 -> {
                    interactive = decodeNullableSerializableElement(descriptor, index, Boolean.serializer(), interactive)
                    seen = seen or 4
                }
                3 -> {
                    settings = decodeNullableSerializableElement(descriptor, index, AuthSettingsSerializer, settings)
                    seen = seen or 8
                }
                CompositeDecoder.DECODE_DONE -> break@loop
                else -> throw SerializationException("Unknown element index $index")
            }
        }

        // All elements are required, even when their values are null
        if (seen != 15) throwMissingFieldException(seen, 15, descriptor)

        // Reached only when the mask is 15. For example, input lacking interactive gives seen 11
        // (1+2+8), and the exception names interactive as missing.
        AuthInfo(collectionId, type, interactive, settings)
    }

    /**
     * Null values are passed to the encoder rather than skipped here, so the format decides how
     * they appear in output.
     */
    override fun serialize(encoder: Encoder, value: AuthInfo) = encoder.encodeStructure(descriptor) {
        encodeNullableSerializableElement(descriptor, 0, String.serializer(), value.collectionId)
        encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.type)
        encodeNullableSerializableElement(descriptor, 2, Boolean.serializer(), value.interactive)
        encodeNullableSerializableElement(descriptor, 3, AuthSettingsSerializer, value.settings)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer().nullable,
        String.serializer().nullable,
        Boolean.serializer().nullable,
        AuthSettingsSerializer.nullable
    )
}
