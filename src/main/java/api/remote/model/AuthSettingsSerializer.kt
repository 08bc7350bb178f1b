/*
 * Reads and writes AuthSettings element by element, in the same hand-written pattern as
 * AuthInfoSerializer. The descriptor lists thirteen nullable string elements at indices 0 to 12.
 * deserialize accepts them in any order, keeps each in a local and sets one bit per index, then
 * requires all thirteen before it builds the object. serialize writes every field at its index,
 * and childSerializers reports thirteen nullable string serializers in that same order.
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

object AuthSettingsSerializer : GeneratedSerializer<AuthSettings> {

    /**
     * Indices come from the order of the element calls. Adding, removing or reordering an entry
     * means updating the when branches, the bit values, the full mask 0x1fff, the constructor call
     * and both the serialize calls and the childSerializers array.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor(
        "com.tormenix.previewer.model.remote.AuthSettings"
    ) {
        // isOptional = false on every element marks the key as required even though its value may
        // be null, which matches the mask check in deserialize.
        element("grant", String.serializer().nullable.descriptor, isOptional = false)
        element("scope", String.serializer().nullable.descriptor, isOptional = false)
        element("authUrl", String.serializer().nullable.descriptor, isOptional = false)
        element("clientId", String.serializer().nullable.descriptor, isOptional = false)
        element("tokenUrl", String.serializer().nullable.descriptor, isOptional = false)
        element("callbackUrl", String.serializer().nullable.descriptor, isOptional = false)
        element("clientSecret", String.serializer().nullable.descriptor, isOptional = false)
        element("json", String.serializer().nullable.descriptor, isOptional = false)
        element("jsonVision", String.serializer().nullable.descriptor, isOptional = false)
        element("type", String.serializer().nullable.descriptor, isOptional = false)
        element("provider", String.serializer().nullable.descriptor, isOptional = false)
        element("userInfoUrl", String.serializer().nullable.descriptor, isOptional = false)
        element("idpParameter", String.serializer().nullable.descriptor, isOptional = false)
    }

    /**
     * decodeStructure opens the structure, runs this block and then closes it, so the block reads
     * elements only through the CompositeDecoder it receives.
     */
    override fun deserialize(decoder: Decoder): AuthSettings = decoder.decodeStructure(descriptor) {
        var grant: String? = null
        var scope: String? = null
        var authUrl: String? = null
        var clientId: String? = null
        var tokenUrl: String? = null
        var callbackUrl: String? = null
        var clientSecret: String? = null
        var json: String? = null
        var jsonVision: String? = null
        var type: String? = null
        var provider: String? = null
        var userInfoUrl: String? = null
        var idpParameter: String? = null
        // Bit n is set when index n is decoded, so the bit values double from 0x1 (grant) to
        // 0x1000 (idpParameter); all thirteen bits together make 0x1fff, which is 8191.
        var seen = 0

        // Loops until the decoder reports DECODE_DONE; the decoder, not the descriptor order,
        // decides the sequence of indices.
        loop@ while (true) {
            when (val index = decodeElementIndex(descriptor)) {
                0 -> {
                    // The current value is passed as the previous value, which is the library's
                    // merge hook; for a plain string the newly decoded value simply replaces it.
                    grant = decodeNullableSerializableElement(descriptor, index, String.serializer(), grant)
                    seen = seen or 0x1
                }
                1 -> {
                    scope = decodeNullableSerializableElement(descriptor, index, String.serializer(), scope)
                    seen = seen or 0x2
                }
                2 -> {
                    authUrl = decodeNullableSerializableElement(descriptor, index, String.serializer(), authUrl)
                    seen = seen or 0x4
                }
                3 -> {
                    clientId = decodeNullableSerializableElement(descriptor, index, String.serializer(), clientId)
                    seen = seen or 0x8
                }
                4 -> {
                    tokenUrl = decodeNullableSerializableElement(descriptor, index, String.serializer(), tokenUrl)
                    seen = seen or 0x10
                }
                5 -> {
                    callbackUrl = decodeNullableSerializableElement(descriptor, index, String.serializer(), callbackUrl)
                    seen = seen or 0x20
                }
                6 -> {
                    clientSecret = decodeNullableSerializableElement(descriptor, index, String.serializer(), clientSecret)
                    seen = seen or 0x40
                }
                7 -> {
                    json = decodeNullableSerializableElement(descriptor, index, String.serializer(), json)
                    seen = seen or 0x80
                }
                8 -> {
                    jsonVision = decodeNullableSerializableElement(descriptor, index, String.serializer(), jsonVision)
                    seen = seen or 0x100
                }
                9 -> {
                    type = decodeNullableSerializableElement(descriptor, index, String.serializer(), type)
                    seen = seen or 0x200
                }
                10 -> {
                    provider = decodeNullableSerializableElement(descriptor, index, String.serializer(), provider)
                    seen = seen or 0x400
                }
                11 -> {
                    userInfoUrl = decodeNullableSerializableElement(descriptor, index, String.serializer(), userInfoUrl)
                    seen = seen or 0x800
                }
                12 -> {
                    idpParameter = decodeNullableSerializableElement(descriptor, index, String.serializer(), idpParameter)
                    seen = seen or 0x1000
                }
                // DECODE_DONE ends the loop; any other index outside 0..12 throws a
                // SerializationException naming that index.
                CompositeDecoder.DECODE_DONE -> break@loop
                else -> throw SerializationException("Unknown element index $index")
            }
        }

        // All elements are required, even when their values are null
        if (seen != 0x1fff) throwMissingFieldException(seen, 0x1fff, descriptor)

        // Reached only when all thirteen bits are set. For example, input without clientSecret
        // leaves seen at 0x1fbf, and throwMissingFieldException compares it with 0x1fff and names
        // clientSecret as missing. Arguments follow the constructor's parameter order, which is
        // also the index order.
        AuthSettings(
            grant, scope, authUrl, clientId, tokenUrl, callbackUrl, clientSecret, json, jsonVision,
            type, provider, userInfoUrl, idpParameter
        )
    }

    /**
     * Calls the encoder for all thirteen fields, null or not, in index order; the format decides
     * how a null value is written.
     */
    override fun serialize(encoder: Encoder, value: AuthSettings) = encoder.encodeStructure(descriptor) {
        encodeNullableSerializableElement(descriptor, 0, String.serializer(), value.grant)
        encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.scope)
        encodeNullableSerializableElement(descriptor, 2, String.serializer(), value.authUrl)
        encodeNullableSerializableElement(descriptor, 3, String.serializer(), value.clientId)
        encodeNullableSerializableElement(descriptor, 4, String.serializer(), value.tokenUrl)
        encodeNullableSerializableElement(descriptor, 5, String.serializer(), value.callbackUrl)
        encodeNullableSerializableElement(descriptor, 6, String.serializer(), value.clientSecret)
        encodeNullableSerializableElement(descriptor, 7, String.serializer(), value.json)
        encodeNullableSerializableElement(descriptor, 8, String.serializer(), value.jsonVision)
        encodeNullableSerializableElement(descriptor, 9, String.serializer(), value.type)
        encodeNullableSerializableElement(descriptor, 10, String.serializer(), value.provider)
        encodeNullableSerializableElement(descriptor, 11, String.serializer(), value.userInfoUrl)
        encodeNullableSerializableElement(descriptor, 12, String.serializer(), value.idpParameter)
    }

    /**
     * Entries line up one to one with element indices 0 to 12, each a nullable string serializer
     * matching its field's type.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable
    )
}
