/*
 * Converts a Component to and from a structured object with twenty-two named elements, for
 * kotlinx.serialization formats. The descriptor sets each element's index. Both deserialize and
 * serialize address the same elements by those indices, so the three must change together. Nested
 * "components" are handled by ComponentSerializer itself, so a tree of any depth decodes and
 * encodes by recursion. DeferredDescriptor lets the descriptor refer to itself while it is still
 * being built. The last two elements are optional and are left out of the output when null, unless
 * the format asks for defaults.
 */
@file:OptIn(ExperimentalSerializationApi::class)

package app.page

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.nullable
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure

/**
 * The casts of childSerializers entries to typed KSerializer are unchecked because of erasure. If
 * the entry at index 2, 6 or 14 changes type, no error is raised here, only later when that
 * element is read or written.
 */
@Suppress("UNCHECKED_CAST")
object ComponentSerializer : KSerializer<Component> {
    /**
     * The order of these element calls fixes the indices 0 to 21 used in deserialize and
     * serialize. Inserting an element in the middle shifts every later index. Every element is
     * declared nullable, so an explicit null in the input decodes without error.
     */
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("com.tormenix.previewer.model.json.Component") {

            element("id", String.serializer().descriptor.nullable)
            element("type", String.serializer().descriptor.nullable)
            // The childSerializers positions 2, 6 and 14 match this descriptor's indices. Taking
            // the descriptors from the same entries that deserialize and serialize cast keeps the
            // descriptor in line with the serializer actually used.
            element("text", Component.childSerializers[2].descriptor.nullable)
            element("styleId", String.serializer().descriptor.nullable)
            element("href", String.serializer().descriptor.nullable)
            element("assetId", String.serializer().descriptor.nullable)
            element("tags", Component.childSerializers[6].descriptor.nullable)
            element("params", ParamsSerializer.descriptor.nullable)
            element("actions", ActionsSerializer.descriptor.nullable)
            element("states", StatesSerializer.descriptor.nullable)
            // components nest this same descriptor, so it is resolved only on first use
            element("components", DeferredDescriptor { ListSerializer(ComponentSerializer).descriptor.nullable })
            element("hrefRemote", String.serializer().descriptor.nullable)
            element("value", JsonValueSerializer.descriptor.nullable)
            element("anchor", String.serializer().descriptor.nullable)
            element("richText", Component.childSerializers[14].descriptor.nullable)
            element("format", String.serializer().descriptor.nullable)
            element("initialState", String.serializer().descriptor.nullable)
            element("name", String.serializer().descriptor.nullable)
            element("nodeId", String.serializer().descriptor.nullable)
            element("state", String.serializer().descriptor.nullable)
            // Only requires and scrollable are marked optional. The shouldEncodeElementDefault
            // checks in serialize pair with these two.
            element("requires", InitialStateSerializer.descriptor.nullable,isOptional = true)
            element("scrollable", Boolean.serializer().descriptor.nullable,isOptional = true)
         }

    /**
     * Absent keys stay null, so an empty object yields an Component with every field null.
     */
    override fun deserialize(decoder: Decoder): Component {
        return decoder.decodeStructure(descriptor) {
            // The child serializer list is read once per call and then indexed by position for
            // text, tags and richText.
            val serializers = Component.childSerializers

            // Each local starts as null, so an element whose key never shows up reaches the
            // constructor as null. Each local is also passed back as the previous value when its
            // element is decoded.
            var id: String? = null
            var type: String? = null
            var text: Map<String?, Any?>?  = null
            var styleId: String? = null
            var href: String? = null
            var assetId: String? = null
            var tags: MutableList<String>? = null
            var params: ActionDetails? = null
            var actions: app.page.Action? = null
            var states: ComponentRefs? = null
            var components: List<Component>? = null
            var hrefRemote: String? = null
            var value: Any? = null
            var anchor: String? = null
            var richText: List<Span?>? = null
            var format: String? = null
            var initialState: String? = null
            var name: String? = null
            var nodeId: String? = null
            var state: String? = null
            var requires: ActionListener? = null
            var scrollable: Boolean? = null

            while (true) {
                // The decoder gives the element index of each key in input order, so keys may
                // arrive in any order. DECODE_DONE ends the loop, and any other index outside 0 to
                // 21 falls to the else branch.
                when (val i = decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> id = decodeNullableSerializableElement(descriptor, 0, String.serializer(), id)
                    1 -> type = decodeNullableSerializableElement(descriptor, 1, String.serializer(), type)
                    2 -> text = decodeNullableSerializableElement(descriptor, 2, serializers[2] as KSerializer<Map<String?, Any?>>, text)
                    3 -> styleId = decodeNullableSerializableElement(descriptor, 3, String.serializer(), styleId)
                    4 -> href = decodeNullableSerializableElement(descriptor, 4, String.serializer(), href)
                    5 -> assetId = decodeNullableSerializableElement(descriptor, 5, String.serializer(), assetId)
                    6 -> tags = decodeNullableSerializableElement(descriptor, 6, serializers[6] as KSerializer<MutableList<String>>, tags)
                    7 -> params = decodeNullableSerializableElement(descriptor, 7, ParamsSerializer, params)
                    8 -> actions = decodeNullableSerializableElement(descriptor, 8, ActionsSerializer, actions)
                    9 -> states = decodeNullableSerializableElement(descriptor, 9, StatesSerializer, states)
                    // The nested list uses this same object as its element serializer. Each level
                    // of nesting adds one level of recursion through deserialize.
                    10 -> components = decodeNullableSerializableElement(descriptor, 10, ListSerializer(ComponentSerializer), components)
                    11 -> hrefRemote = decodeNullableSerializableElement(descriptor, 11, String.serializer(), hrefRemote)
                    // The value element has no fixed type. JsonValueSerializer produces it as
                    // Any?.
                    12 -> value = decodeNullableSerializableElement(descriptor, 12, JsonValueSerializer, value)
                    13 -> anchor = decodeNullableSerializableElement(descriptor, 13, String.serializer(), anchor)
                    14 -> richText = decodeNullableSerializableElement(descriptor, 14, serializers[14] as KSerializer<List<Span?>>, richText)
                    15 -> format = decodeNullableSerializableElement(descriptor, 15, String.serializer(), format)
                    16 -> initialState = decodeNullableSerializableElement(descriptor, 16, String.serializer(), initialState)
                    17 -> name = decodeNullableSerializableElement(descriptor, 17, String.serializer(), name)
                    18 -> nodeId = decodeNullableSerializableElement(descriptor, 18, String.serializer(), nodeId)
                    19 -> state = decodeNullableSerializableElement(descriptor, 19, String.serializer(), state)
                    20 -> requires = decodeNullableSerializableElement(descriptor, 20, InitialStateSerializer, requires)
                    21 -> scrollable = decodeNullableSerializableElement(descriptor, 21, Boolean.serializer(), scrollable)

                    else -> throw SerializationException("An unknown field for index $i")
                }
            }

            // The arguments are positional, so their order must match Component's constructor. For
            // example, the local params fills the slot that serialize later reads back as details.
            Component(
                id, type, text, styleId, href, assetId, tags, params, actions, states,
                components, hrefRemote, value, anchor, richText, format, initialState, name, nodeId, state, requires, scrollable
            )
        }
    }

    /**
     * Elements 0 to 19 are passed to the encoder whether null or not. Whether a null then appears
     * in the output is up to the format.
     */
    override fun serialize(encoder: Encoder, value: Component) {
        encoder.encodeStructure(descriptor) {
            val serializers = Component.childSerializers
            encodeNullableSerializableElement(descriptor, 0, String.serializer(), value.id)
            encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.type)
            encodeNullableSerializableElement(descriptor, 2, serializers[2] as KSerializer<Map<String?, Any?>>, value.text)
            encodeNullableSerializableElement(descriptor, 3, String.serializer(), value.styleId)
            encodeNullableSerializableElement(descriptor, 4, String.serializer(), value.href)
            encodeNullableSerializableElement(descriptor, 5, String.serializer(), value.assetId)
            encodeNullableSerializableElement(descriptor, 6, serializers[6] as KSerializer<MutableList<String>>, value.tags)
            // The "params" key is written from the details property, and the "actions" key from
            // the action property.
            encodeNullableSerializableElement(descriptor, 7, ParamsSerializer, value.details)
            encodeNullableSerializableElement(descriptor, 8, ActionsSerializer, value.action)
            encodeNullableSerializableElement(descriptor, 9, StatesSerializer, value.states)
            // A new list serializer wrapping this object is built on each call, and nested
            // components are encoded by recursion.
            encodeNullableSerializableElement(descriptor, 10, ListSerializer(ComponentSerializer), value.components)
            encodeNullableSerializableElement(descriptor, 11, String.serializer(), value.hrefRemote)
            encodeNullableSerializableElement(descriptor, 12, JsonValueSerializer, value.value)
            encodeNullableSerializableElement(descriptor, 13, String.serializer(), value.anchor)
            encodeNullableSerializableElement(descriptor, 14, serializers[14] as KSerializer<List<Span?>>, value.richText)
            encodeNullableSerializableElement(descriptor, 15, String.serializer(), value.format)
            encodeNullableSerializableElement(descriptor, 16, String.serializer(), value.initialState)
            encodeNullableSerializableElement(descriptor, 17, String.serializer(), value.name)
            encodeNullableSerializableElement(descriptor, 18, String.serializer(), value.nodeId)
            encodeNullableSerializableElement(descriptor, 19, String.serializer(), value.state)
            // requires is written when it is non-null, or when the format asks for default values.
            // For example, with Json and encodeDefaults off, a null requires leaves the key out of
            // the output.
            if (shouldEncodeElementDefault(descriptor, 20) || value.requires != null) {
                encodeNullableSerializableElement(descriptor, 20, InitialStateSerializer, value.requires)
            }
            // scrollable follows the same rule: a null value is written only when the format asks
            // for defaults.
            if (shouldEncodeElementDefault(descriptor, 21) || value.scrollable != null) {
                encodeNullableSerializableElement(descriptor, 21, Boolean.serializer(), value.scrollable)
            }

        }
    }
}

// Delegates to a descriptor that is built on first access
@OptIn(ExperimentalSerializationApi::class)
internal class DeferredDescriptor(computeDescriptor: () -> SerialDescriptor) : SerialDescriptor {
    /**
     * The lazy delegate runs computeDescriptor only on the first access to any member below, and
     * only once. That is after ComponentSerializer.descriptor has been assigned. Computing it
     * eagerly would read that descriptor during its own construction.
     */
    private val original: SerialDescriptor by lazy(computeDescriptor)

    /**
     * Every member forwards to the same lazily built descriptor, so this one reports the wrapped
     * list descriptor's name, kind, nullability and elements unchanged.
     */
    override val serialName: String get() = original.serialName
    override val kind: SerialKind get() = original.kind
    override val elementsCount: Int get() = original.elementsCount
    override val isNullable: Boolean get() = original.isNullable

    override fun getElementName(index: Int): String = original.getElementName(index)
    override fun getElementIndex(name: String): Int = original.getElementIndex(name)
    override fun getElementAnnotations(index: Int): List<Annotation> = original.getElementAnnotations(index)
    override fun getElementDescriptor(index: Int): SerialDescriptor = original.getElementDescriptor(index)
    override fun isElementOptional(index: Int): Boolean = original.isElementOptional(index)
}
