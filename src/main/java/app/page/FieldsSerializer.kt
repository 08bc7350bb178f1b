/*
 * Supplies generic serialization for models read as objects. FieldsSerializer turns three parallel
 * lists (key names, child serializers, constructor values) into a class descriptor, a decoder that
 * fills a slot array by element index before calling the builder, and an encoder that writes the
 * values back. JsonValueSerializer converts free-form JSON to plain Kotlin values and back.
 * ElementsDescriptor describes a GeneratedSerializer whose element names are added one by one.
 */
package app.page

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.nullable
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.longOrNull

/**
 * Hand-written serializer for a model read as an object (the build has no serialization compiler
 * plugin). [names] are the keys in constructor order. Each value may be null; a key in [required]
 * must be present, any other key may be absent and is then null. [build] calls the model's
 * constructor with the values in key order and [values] lists a model's values in that order.
 */
@OptIn(ExperimentalSerializationApi::class)
@Suppress("UNCHECKED_CAST")
open class FieldsSerializer<T : Any>(
    serialName: String,
    private val names: List<String>,
    childSerializers: () -> List<KSerializer<*>>,
    private val build: (List<Any?>) -> T,
    private val values: (T) -> List<Any?>,
    private val required: Set<String> = emptySet(),
) : KSerializer<T> {
    // Resolved on first use, so a model can hold lists of itself
    private val serializers by lazy { childSerializers() as List<KSerializer<Any>> }

    /**
     * Keys that are not required get nullable descriptors and are marked optional, so they may be
     * absent or null. Each element descriptor is handed to DeferredDescriptor as a lambda, so
     * serializers is not read while the descriptor is built.
     */
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("com.tormenix.previewer.model.json.$serialName") {
            for ((i, name) in names.withIndex()) {
                val isRequired = name in required
                element(name, DeferredDescriptor { serializers[i].descriptor.let { if (isRequired) it else it.nullable } }, isOptional = !isRequired)
            }
        }

    override fun deserialize(decoder: Decoder): T = decoder.decodeStructure(descriptor) {
        // decoded holds one slot per key; seen records which keys appeared even with a null value,
        // so the required check can tell null from absent.
        val decoded = arrayOfNulls<Any>(names.size)
        val seen = BooleanArray(names.size)
        while (true) {
            val i = decodeElementIndex(descriptor)
            if (i == CompositeDecoder.DECODE_DONE) break
            if (i !in names.indices) throw SerializationException("${descriptor.serialName}: unknown element index $i")
            // A repeated key is decoded again with the earlier value passed as previousValue, and
            // the new result takes the slot.
            decoded[i] = decodeNullableSerializableElement(descriptor, i, serializers[i], decoded[i])
            seen[i] = true
        }
        for ((i, name) in names.withIndex()) {
            // For FontFileSerializer, an object without "name" fails here with
            // MissingFieldException.
            if (name in required && !seen[i]) throw MissingFieldException(name, descriptor.serialName)
        }
        build(decoded.asList())
    }

    override fun serialize(encoder: Encoder, value: T) = encoder.encodeStructure(descriptor) {
        for ((i, v) in values(value).withIndex()) {
            // A null is written only for a required key or when the encoder asks for defaults.
            // Otherwise the key is omitted, so Padding(5, null, null, null) encodes as
            // {"left":5.0} when defaults are not encoded.
            if (v != null || names[i] in required || shouldEncodeElementDefault(descriptor, i)) {
                encodeNullableSerializableElement(descriptor, i, serializers[i], v)
            }
        }
    }
}

/**
 * Any JSON value as plain Kotlin: Map, List, String, Boolean, Int, Long, Double (null inside
 * objects and arrays). Works with the Json format only.
 */
object JsonValueSerializer : KSerializer<Any> {
    override val descriptor: SerialDescriptor = JsonElement.serializer().descriptor

    /**
     * A JSON null that reaches this method throws; nullable elements handle null before calling
     * it.
     */
    override fun deserialize(decoder: Decoder): Any =
        (decoder as JsonDecoder).decodeJsonElement().toValue() ?: throw SerializationException("Unexpected null")

    override fun serialize(encoder: Encoder, value: Any) = (encoder as JsonEncoder).encodeJsonElement(value.toJsonElement())

    /**
     * A quoted string stays a String. Otherwise true becomes a Boolean, 42 an Int, 3000000000 a
     * Long and 1.5 a Double, and anything else falls back to its raw content.
     */
    private fun JsonElement.toValue(): Any? = when (this) {
        is JsonNull -> null
        is JsonObject -> mapValues { it.value.toValue() }
        is JsonArray -> map { it.toValue() }
        is JsonPrimitive -> if (isString) content else booleanOrNull ?: intOrNull ?: longOrNull ?: doubleOrNull ?: content
    }

    /**
     * Map keys become strings through toString, numbers and booleans stay primitive, and any other
     * object is written as its toString text.
     */
    private fun Any?.toJsonElement(): JsonElement = when (this) {
        null -> JsonNull
        is Map<*, *> -> JsonObject(entries.associate { it.key.toString() to it.value.toJsonElement() })
        is List<*> -> JsonArray(map { it.toJsonElement() })
        is Boolean -> JsonPrimitive(this)
        is Number -> JsonPrimitive(this)
        else -> JsonPrimitive(toString())
    }
}

/**
 * Descriptor of a hand-written GeneratedSerializer, in place of the plugin's internal one: elements
 * are added by name in index order, and their descriptors come from childSerializers() on first use.
 */
@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
class ElementsDescriptor(
    override val serialName: String,
    private val serializer: GeneratedSerializer<*>,
    override val elementsCount: Int,
) : SerialDescriptor {
    /**
     * names and optional grow together through addElement; elementsCount only presizes them.
     */
    private val names = ArrayList<String>(elementsCount)
    private val optional = ArrayList<Boolean>(elementsCount)
    private val children by lazy { serializer.childSerializers() }

    /**
     * Call once per element, in index order, before the descriptor is read: the nth call defines
     * element n.
     */
    fun addElement(name: String, isOptional: Boolean) {
        names += name
        optional += isOptional
    }

    override val kind: SerialKind get() = StructureKind.CLASS
    override fun getElementName(index: Int): String = names[index]
    /**
     * An unknown key gives CompositeDecoder.UNKNOWN_NAME, leaving its handling to the format.
     */
    override fun getElementIndex(name: String): Int = names.indexOf(name).let { if (it < 0) CompositeDecoder.UNKNOWN_NAME else it }
    override fun getElementAnnotations(index: Int): List<Annotation> = emptyList()
    /**
     * Index i uses the i-th child serializer, so childSerializers() must keep the same order as
     * the addElement calls.
     */
    override fun getElementDescriptor(index: Int): SerialDescriptor = children[index].descriptor
    override fun isElementOptional(index: Int): Boolean = optional[index]
}
