/*
 * Converts a Page to and from any kotlinx.serialization format, element by element, with 38
 * elements at fixed indices 0–37. The descriptor fixes each index's name and whether it may be
 * absent. deserialize, serialize and childSerializers all use that same index order. Decoding
 * reads indices until the format reports the end, keeps each value in a local, records which
 * elements were present in two Int bit masks, rejects input without id, then builds the Page.
 * Encoding always writes id, and writes each other element only when it differs from its default
 * or the format asks for defaults.
 */
@file:OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)

package app.page

import com.tormenix.previewer.model.json.Animation
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeDecoder.Companion.DECODE_DONE
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.throwMissingFieldException

/**
 * GeneratedSerializer is an internal kotlinx.serialization interface, which is why the file opts
 * in at the top. Besides serialize and deserialize, it requires childSerializers, one serializer
 * per element index. As an object this is one shared instance, and it declares no mutable fields:
 * all decoding state lives in locals of deserialize.
 */
object PageSerializer : GeneratedSerializer<Page> {
    /**
     * The order of the addElement calls assigns the indices, so id is 0, name is 1 and
     * inputVariables is 37. The 38 passed to the constructor is the element count and must equal
     * the number of calls. The second argument marks an element optional. Only id passes false,
     * which matches the single required-field check in deserialize. Adding or moving an element
     * means changing this list, the when branches and mask bits, the Page constructor call,
     * childSerializers and serialize together.
     */
    override val descriptor: SerialDescriptor = ElementsDescriptor("com.tormenix.previewer.model.json.Page", this, 38)  .apply {
        addElement(("id"), false)
        addElement(("name"), true)
        addElement(("type"), true)
        addElement(("targetDevice"), true)
        addElement(("subtype"), true)
        addElement(("topBar"), true)
        addElement(("header"), true)
        addElement(("body"), true)
        addElement(("layers"), true)
        addElement(("footer"), true)
        addElement(("background"), true)
        addElement(("start"), true)
        addElement(("remote"), true)
        addElement(("nextLink"), true)
        addElement(("tags"), true)
        addElement(("intro"), true)
        addElement(("swipeHref"), true)
        addElement(("states"), true)
        addElement(("remoteForm"), true)
        addElement(("styleId"), true)
        addElement(("state"), true)
        addElement(("stateSetId"), true)
        addElement(("animation"), true)
        addElement(("hideTabMenu"), true)
        addElement(("variant"), true)
        addElement(("statusBar"), true)
        addElement(("transition"), true)
        addElement(("refresh"), true)
        addElement(("refreshPull"), true)
        addElement(("refreshInterval"), true)
        addElement(("shareUrl"), true)
        addElement(("location"), true)
        addElement(("actions"), true)
        addElement(("postLogin"), true)
        addElement(("requires"), true)
        addElement(("params"), true)
        addElement(("enableNotifications"), true)
        addElement(("inputVariables"), true)
    }

    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): Page {
        // This beginStructure is paired with the endStructure call after the loop on the same
        // decoder.
        val compositeDecoder: CompositeDecoder = decoder.beginStructure(descriptor)
        // Only slots 3, 7, 8, 14, 16 and 37 are read here, the list-typed elements. The array is
        // indexed by element index, and its type is KSerializer<Any?>, so each decoded list is
        // cast back to its declared type below.
        val cachedSerializers: Array<KSerializer<Any?>> = Page.childSerializers
        // One bit per element index that was present in the input (0-31, then 32-37)
        var bitMask0 = 0
        // One 32-bit Int holds only 32 element bits, so the 38 elements need a second mask.
        var bitMask1 = 0
        // Each variable starts null. An element missing from the input and one given as an
        // explicit null both leave the variable null, and only the masks tell the two apart.
        var id: String? = null
        var name: String? = null
        var type: String? = null
        var targetDevice: List<String>? = null
        var subtype: String? = null
        var topBar: Block? = null
        var header: Block? = null
        var body: List<Layer>? = null
        var layers: List<Layer>? = null
        var footer: Block? = null
        var background: Block? = null
        var start: Boolean? = null
        var remote: Remote? = null
        var nextLink: String? = null
        var tags: List<String>? = null
        var intro: String? = null
        var swipeHref: List<String>? = null
        var states: ComponentRefs? = null
        var remoteForm: String? = null
        var styleId: String? = null
        var state: String? = null
        var stateSetId: String? = null
        var animation: Animation? = null
        var hideTabMenu: Boolean? = null
        var variant: String? = null
        var statusBar: String? = null
        var transition: Transition? = null
        var refresh: String? = null
        var refreshPull: Boolean? = null
        var refreshInterval: Int? = null
        var shareUrl: String? = null
        var location: Boolean? = null
        var actions: Action? = null
        var postLogin: Any? = null
        var requires: ActionListener? = null
        var params: ActionDetails? = null
        var enableNotifications: Boolean? = null
        var inputVariables: List<InputVariable>? = null
        // Only the DECODE_DONE branch sets this; every other way out of the loop is an exception.
        var endOfLoop = false
        while (!endOfLoop) {
            // Any index other than DECODE_DONE and 0–37 ends decoding with SerializationException
            // in the else branch.
            when (val index = compositeDecoder.decodeElementIndex(descriptor)) {
                // Elements can arrive in any order and any of them may be missing, so the loop
                // runs until the format reports DECODE_DONE rather than counting iterations.
                DECODE_DONE -> {
                    endOfLoop = true
                }
                0 -> {
                    // Only id is read with decodeStringElement instead of a nullable serializer,
                    // so the decoder is asked for a non-null String, and id cannot hold null once
                    // its bit is set.
                    id = compositeDecoder.decodeStringElement(descriptor, 0)
                    bitMask0 = bitMask0 or 0x1
                }
                1 -> {
                    // Each optional element passes the value decoded so far as the previous value.
                    // If a key appears twice, this branch runs again, the mask bit is set a second
                    // time with no effect, and the variable is replaced by whatever the decoder
                    // returns.
                    name = compositeDecoder.decodeNullableSerializableElement(
                        descriptor, 1, String.serializer(), name
                    )
                    bitMask0 = bitMask0 or 0x2
                }
                2 -> {
                    type = compositeDecoder.decodeNullableSerializableElement(
                        descriptor, 2, String.serializer(), type
                    )
                    bitMask0 = bitMask0 or 0x4
                }
                3 -> {
                    // cachedSerializers[3] produces Any?, so the result is cast. Because of type
                    // erasure, the cast checks only that the value is a List, not that its items
                    // are Strings.
                    targetDevice =
                        compositeDecoder.decodeNullableSerializableElement(
                            descriptor, 3, cachedSerializers[3], targetDevice
                        ) as List<String>?
                    bitMask0 = bitMask0 or 0x8
                }
                4 -> {
                    subtype = compositeDecoder.decodeNullableSerializableElement(
                        descriptor, 4, String.serializer(), subtype
                    )
                    bitMask0 = bitMask0 or 0x10
                }
                5 -> {
                    // topBar, header, footer and background (indices 5, 6, 9 and 10) all use
                    // BlockSerializer and the Block type, so putting the wrong index among them
                    // would still compile.
                    topBar =
                        compositeDecoder.decodeNullableSerializableElement(
                            descriptor, 5, BlockSerializer, topBar
                        )
                    bitMask0 = bitMask0 or 0x20
                }
                6 -> {
                    header =
                        compositeDecoder.decodeNullableSerializableElement(
                            descriptor, 6, BlockSerializer, header
                        )
                    bitMask0 = bitMask0 or 0x40
                }
                7 -> {
                    // body and layers are neighbouring List<Layer> elements, read through
                    // different slots of the cached array, 7 and 8.
                    body =
                        compositeDecoder.decodeNullableSerializableElement(
                            descriptor, 7, cachedSerializers[7], body
                        ) as List<Layer>?
                    bitMask0 = bitMask0 or 0x80
                }
                8 -> {
                    layers =
                        compositeDecoder.decodeNullableSerializableElement(
                            descriptor, 8, cachedSerializers[8], layers
                        ) as List<Layer>?
                    bitMask0 = bitMask0 or 0x100
                }
                9 -> {
                    footer =
                        compositeDecoder.decodeNullableSerializableElement(
                            descriptor, 9, BlockSerializer, footer
                        )
                    bitMask0 = bitMask0 or 0x200
                }
                10 -> {
                    background =
                        compositeDecoder.decodeNullableSerializableElement(
                            descriptor, 10, BlockSerializer, background
                        )
                    bitMask0 = bitMask0 or 0x400
                }
                // start, hideTabMenu, refreshPull, location and enableNotifications are the
                // Boolean elements. Of these, only refreshPull is given a non-null value when it
                // is absent.
                11 -> {
                    start =
                        compositeDecoder.decodeNullableSerializableElement(
                            descriptor, 11, Boolean.serializer(), start
                        )
                    bitMask0 = bitMask0 or 0x800
                }
                12 -> {
                    remote =
                        compositeDecoder.decodeNullableSerializableElement(
                            descriptor, 12, RemoteSerializer, remote
                        )
                    bitMask0 = bitMask0 or 0x1000
                }
                13 -> {
                    nextLink =
                        compositeDecoder.decodeNullableSerializableElement(
                            descriptor, 13, String.serializer(), nextLink
                        )
                    bitMask0 = bitMask0 or 0x2000
                }
                14 -> {
                    tags =
                        compositeDecoder.decodeNullableSerializableElement(
                            descriptor, 14, cachedSerializers[14], tags
                        ) as List<String>?
                    bitMask0 = bitMask0 or 0x4000
                }
                15 -> {
                    intro =
                        compositeDecoder.decodeNullableSerializableElement(
                            descriptor, 15, String.serializer(), intro
                        )
                    bitMask0 = bitMask0 or 0x8000
                }
                16 -> {
                    swipeHref =
                        compositeDecoder.decodeNullableSerializableElement(
                            descriptor, 16, cachedSerializers[16], swipeHref
                        ) as List<String>?
                    bitMask0 = bitMask0 or 0x10000
                }
                17 -> {
                    // states is typed ComponentRefs and decoded with StatesSerializer. Its mask
                    // bit 0x20000 is 1 shl 17, matching its index.
                    states =
                        compositeDecoder.decodeNullableSerializableElement(
                            descriptor, 17, StatesSerializer, states
                        )
                    bitMask0 = bitMask0 or 0x20000
                }
                18 -> {
                    remoteForm =
                        compositeDecoder.decodeNullableSerializableElement(
                            descriptor, 18, String.serializer(), remoteForm
                        )
                    bitMask0 = bitMask0 or 0x40000
                }
                19 -> {
                    styleId =
                        compositeDecoder.decodeNullableSerializableElement(
                            descriptor, 19, String.serializer(), styleId
                        )
                    bitMask0 = bitMask0 or 0x80000
                }
                20 -> {
                    state =
                        compositeDecoder.decodeNullableSerializableElement(
                            descriptor, 20, String.serializer(), state
                        )
                    bitMask0 = bitMask0 or 0x100000
                }
                21 -> {
                    stateSetId =
                        compositeDecoder.decodeNullableSerializableElement(
                            descriptor, 21, String.serializer(), stateSetId
                        )
                    bitMask0 = bitMask0 or 0x200000
                }
                // Animation is the only element type here that comes through an import rather than
                // from this package.
                22 -> {
                    animation =
                        compositeDecoder.decodeNullableSerializableElement(
                            descriptor, 22, AnimationSerializer, animation
                        )
                    bitMask0 = bitMask0 or 0x400000
                }
                23 -> {
                    hideTabMenu =
                        compositeDecoder.decodeNullableSerializableElement(
                            descriptor, 23, Boolean.serializer(), hideTabMenu
                        )
                    bitMask0 = bitMask0 or 0x800000
                }
                24 -> {
                    variant =
                        compositeDecoder.decodeNullableSerializableElement(
                            descriptor, 24, String.serializer(), variant
                        )
                    bitMask0 = bitMask0 or 0x1000000
                }
                25 -> {
                    statusBar =
                        compositeDecoder.decodeNullableSerializableElement(
                            descriptor, 25, String.serializer(), statusBar
                        )
                    bitMask0 = bitMask0 or 0x2000000
                }
                26 -> {
                    transition =
                        compositeDecoder.decodeNullableSerializableElement(
                            descriptor, 26, TransitionSerializer, transition
                        )
                    bitMask0 = bitMask0 or 0x4000000
                }
                27 -> {
                    refresh =
                        compositeDecoder.decodeNullableSerializableElement(
                            descriptor, 27, String.serializer(), refresh
                        )
                    bitMask0 = bitMask0 or 0x8000000
                }
                // Bit 28 is 0x10000000, that is 1 shl 28. Unlike the other optional elements, this
                // bit is read after the loop. It separates an absent refreshPull, which becomes
                // false, from one given as an explicit null, which stays null.
                28 -> {
                    refreshPull =
                        compositeDecoder.decodeNullableSerializableElement(
                            descriptor, 28, Boolean.serializer(), refreshPull
                        )
                    bitMask0 = bitMask0 or 0x10000000
                }
                29 -> {
                    refreshInterval =
                        compositeDecoder.decodeNullableSerializableElement(
                            descriptor, 29, Int.serializer(), refreshInterval
                        )
                    bitMask0 = bitMask0 or 0x20000000
                }
                30 -> {
                    shareUrl =
                        compositeDecoder.decodeNullableSerializableElement(
                            descriptor, 30, String.serializer(), shareUrl
                        )
                    bitMask0 = bitMask0 or 0x40000000
                }
                31 -> {
                    location =
                        compositeDecoder.decodeNullableSerializableElement(
                            descriptor, 31, Boolean.serializer(), location
                        )
                    // Bit 31 is the sign bit of an Int, so index 31's mask is written as
                    // Int.MIN_VALUE, because the literal 0x80000000 would be a Long in Kotlin.
                    // After this, bitMask0 is negative, and the and-based tests treat that bit
                    // like any other.
                    bitMask0 = bitMask0 or Int.MIN_VALUE
                }
                32 -> {
                    actions =
                        compositeDecoder.decodeNullableSerializableElement(
                            descriptor, 32, ActionsSerializer, actions
                        )
                    // Indices from 32 upward go into bitMask1: 32 sets 0x1, 33 sets 0x2, and so on
                    // up to 37, which sets 0x20.
                    bitMask1 = bitMask1 or 0x1
                }
                33 -> {
                    // postLogin is typed Any?, so its contents depend entirely on
                    // JsonValueSerializer, and no cast is applied to the result.
                    postLogin =
                        compositeDecoder.decodeNullableSerializableElement(
                            descriptor, 33, JsonValueSerializer, postLogin
                        )
                    bitMask1 = bitMask1 or 0x2
                }
                34 -> {
                    // requires, params and actions each use a serializer whose name differs from
                    // the field's declared type. The pairing of index, serializer and type is
                    // repeated here, in childSerializers and in serialize, and all three places
                    // must change together.
                    requires =
                        compositeDecoder.decodeNullableSerializableElement(
                            descriptor, 34, InitialStateSerializer, requires
                        )
                    bitMask1 = bitMask1 or 0x4
                }
                35 -> {
                    params =
                        compositeDecoder.decodeNullableSerializableElement(
                            descriptor, 35, ParamsSerializer, params
                        )
                    bitMask1 = bitMask1 or 0x8
                }
                36 -> {
                    enableNotifications =
                        compositeDecoder.decodeNullableSerializableElement(
                            descriptor, 36, Boolean.serializer(), enableNotifications
                        )
                    bitMask1 = bitMask1 or 0x10
                }
                // inputVariables is the last element, 37, read through cachedSerializers[37]. A
                // new element would take index 38 and bit 0x40 of bitMask1.
                37 -> {
                    inputVariables =
                        compositeDecoder.decodeNullableSerializableElement(
                            descriptor, 37, cachedSerializers[37], inputVariables
                        ) as List<InputVariable>?
                    bitMask1 = bitMask1 or 0x20
                }
                else -> throw SerializationException("An unknown field for index $index")
            }
        }
        // This runs before the required-field check, so input without id still closes the
        // structure before the exception is thrown. In the check below, the infix and binds
        // tighter than ==, so it reads (bitMask0 and 0x1) == 0. Once the check passes, id was set
        // by decodeStringElement, so id!! cannot throw. Every optional argument except refreshPull
        // is passed as is, so an absent element and an explicit null both reach Page as null.
        compositeDecoder.endStructure(descriptor)
        // "id" is the only required element.
        if (bitMask0 and 0x1 == 0) throwMissingFieldException(bitMask0, 0x1, descriptor)
        // The values go in element-index order. Many neighbours share a type, so swapping two
        // arguments still compiles but assigns the wrong fields. An absent refreshPull keeps its
        // default, false.
        return Page(id!!, name, type, targetDevice, subtype, topBar, header, body, layers, footer, background, start, remote, nextLink, tags, intro, swipeHref, states, remoteForm, styleId, state, stateSetId, animation, hideTabMenu, variant, statusBar, transition, refresh, if (bitMask0 and 0x10000000 != 0) refreshPull else false, refreshInterval, shareUrl, location, actions, postLogin, requires, params, enableNotifications, inputVariables)
    }

    /**
     * Returns the serializer for each element in index order, 38 entries matching the descriptor.
     * id's entry is the plain String serializer; every other entry is wrapped in nullable, because
     * each optional element may hold null.
     */
    @Suppress("UNCHECKED_CAST")
    override fun childSerializers(): Array<KSerializer<*>> {
        // The list serializers come from Page.childSerializers and are cast to KSerializer<Any>,
        // because nullable is defined only for serializers of non-null types. The other entries
        // are the same serializer objects that deserialize and serialize use at those indices.
        val cachedSerializers: Array<KSerializer<Any?>> = Page.childSerializers
        return arrayOf(
            String.serializer(), String.serializer().nullable, String.serializer().nullable, (cachedSerializers[3] as KSerializer<Any>).nullable, String.serializer().nullable, BlockSerializer.nullable, BlockSerializer.nullable, (cachedSerializers[7] as KSerializer<Any>).nullable, (cachedSerializers[8] as KSerializer<Any>).nullable, BlockSerializer.nullable, BlockSerializer.nullable, Boolean.serializer().nullable, RemoteSerializer.nullable, String.serializer().nullable, (cachedSerializers[14] as KSerializer<Any>).nullable, String.serializer().nullable, (cachedSerializers[16] as KSerializer<Any>).nullable, StatesSerializer.nullable, String.serializer().nullable, String.serializer().nullable, String.serializer().nullable, String.serializer().nullable, AnimationSerializer.nullable, Boolean.serializer().nullable, String.serializer().nullable, String.serializer().nullable, TransitionSerializer.nullable, String.serializer().nullable, Boolean.serializer().nullable, Int.serializer().nullable, String.serializer().nullable, Boolean.serializer().nullable, ActionsSerializer.nullable, JsonValueSerializer.nullable, InitialStateSerializer.nullable, ParamsSerializer.nullable, Boolean.serializer().nullable, (cachedSerializers[37] as KSerializer<Any>).nullable
        )
    }

    /**
     * Elements are written in index order. id is always written. For every other element the
     * encoder is asked first through shouldEncodeElementDefault; if it answers no, the element is
     * written only when its value differs from the default. For example, with that answer false,
     * name = null is skipped and name = "x" is written.
     */
    override fun serialize(encoder: Encoder, value: Page) {
        val compositeEncoder: CompositeEncoder = encoder.beginStructure(descriptor)
        compositeEncoder.encodeStringElement(descriptor, 0, value.id)
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 1) || value.name != null) compositeEncoder.encodeNullableSerializableElement(
            descriptor, 1, String.serializer(), value.name
        )
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 2) || value.type != null) compositeEncoder.encodeNullableSerializableElement(
            descriptor, 2, String.serializer(), value.type
        )
        // Fetched here rather than at the top, because it is first needed at index 3. It serves
        // indices 3, 7, 8, 14, 16 and 37.
        val cachedSerializers: Array<KSerializer<Any?>> = Page.childSerializers
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 3) || value.targetDevice != null) compositeEncoder.encodeNullableSerializableElement(
            descriptor, 3, cachedSerializers[3], value.targetDevice
        )
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 4) || value.subtype != null) compositeEncoder.encodeNullableSerializableElement(
            descriptor, 4, String.serializer(), value.subtype
        )
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 5) || value.topBar != null) compositeEncoder.encodeNullableSerializableElement(
            descriptor, 5, BlockSerializer, value.topBar
        )
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 6) || value.header != null) compositeEncoder.encodeNullableSerializableElement(
            descriptor, 6, BlockSerializer, value.header
        )
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 7) || value.body != null) compositeEncoder.encodeNullableSerializableElement(
            descriptor, 7, cachedSerializers[7], value.body
        )
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 8) || value.layers != null) compositeEncoder.encodeNullableSerializableElement(
            descriptor, 8, cachedSerializers[8], value.layers
        )
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 9) || value.footer != null) compositeEncoder.encodeNullableSerializableElement(
            descriptor, 9, BlockSerializer, value.footer
        )
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 10) || value.background != null) compositeEncoder.encodeNullableSerializableElement(
            descriptor, 10, BlockSerializer, value.background
        )
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 11) || value.start != null) compositeEncoder.encodeNullableSerializableElement(
            descriptor, 11, Boolean.serializer(), value.start
        )
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 12) || value.remote != null) compositeEncoder.encodeNullableSerializableElement(
            descriptor, 12, RemoteSerializer, value.remote
        )
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 13) || value.nextLink != null) compositeEncoder.encodeNullableSerializableElement(
            descriptor, 13, String.serializer(), value.nextLink
        )
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 14) || value.tags != null) compositeEncoder.encodeNullableSerializableElement(
            descriptor, 14, cachedSerializers[14], value.tags
        )
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 15) || value.intro != null) compositeEncoder.encodeNullableSerializableElement(
            descriptor, 15, String.serializer(), value.intro
        )
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 16) || value.swipeHref != null) compositeEncoder.encodeNullableSerializableElement(
            descriptor, 16, cachedSerializers[16], value.swipeHref
        )
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 17) || value.states != null) compositeEncoder.encodeNullableSerializableElement(
            descriptor, 17, StatesSerializer, value.states
        )
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 18) || value.remoteForm != null) compositeEncoder.encodeNullableSerializableElement(
            descriptor, 18, String.serializer(), value.remoteForm
        )
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 19) || value.styleId != null) compositeEncoder.encodeNullableSerializableElement(
            descriptor, 19, String.serializer(), value.styleId
        )
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 20) || value.state != null) compositeEncoder.encodeNullableSerializableElement(
            descriptor, 20, String.serializer(), value.state
        )
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 21) || value.stateSetId != null) compositeEncoder.encodeNullableSerializableElement(
            descriptor, 21, String.serializer(), value.stateSetId
        )
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 22) || value.animation != null) compositeEncoder.encodeNullableSerializableElement(
            descriptor, 22, AnimationSerializer, value.animation
        )
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 23) || value.hideTabMenu != null) compositeEncoder.encodeNullableSerializableElement(
            descriptor, 23, Boolean.serializer(), value.hideTabMenu
        )
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 24) || value.variant != null) compositeEncoder.encodeNullableSerializableElement(
            descriptor, 24, String.serializer(), value.variant
        )
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 25) || value.statusBar != null) compositeEncoder.encodeNullableSerializableElement(
            descriptor, 25, String.serializer(), value.statusBar
        )
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 26) || value.transition != null) compositeEncoder.encodeNullableSerializableElement(
            descriptor, 26, TransitionSerializer, value.transition
        )
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 27) || value.refresh != null) compositeEncoder.encodeNullableSerializableElement(
            descriptor, 27, String.serializer(), value.refresh
        )
        // refreshPull is compared with false, the value deserialize gives it when the element is
        // absent, rather than with null. With the default check off, false is skipped, while true
        // and null are both written. null is written as an explicit null, which decodes back to
        // null because its mask bit is then set.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 28) || value.refreshPull != false) compositeEncoder.encodeNullableSerializableElement(
            descriptor, 28, Boolean.serializer(), value.refreshPull
        )
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 29) || value.refreshInterval != null) compositeEncoder.encodeNullableSerializableElement(
            descriptor, 29, Int.serializer(), value.refreshInterval
        )
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 30) || value.shareUrl != null) compositeEncoder.encodeNullableSerializableElement(
            descriptor, 30, String.serializer(), value.shareUrl
        )
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 31) || value.location != null) compositeEncoder.encodeNullableSerializableElement(
            descriptor, 31, Boolean.serializer(), value.location
        )
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 32) || value.actions != null) compositeEncoder.encodeNullableSerializableElement(
            descriptor, 32, ActionsSerializer, value.actions
        )
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 33) || value.postLogin != null) compositeEncoder.encodeNullableSerializableElement(
            descriptor, 33, JsonValueSerializer, value.postLogin
        )
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 34) || value.requires != null) compositeEncoder.encodeNullableSerializableElement(
            descriptor, 34, InitialStateSerializer, value.requires
        )
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 35) || value.params != null) compositeEncoder.encodeNullableSerializableElement(
            descriptor, 35, ParamsSerializer, value.params
        )
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 36) || value.enableNotifications != null) compositeEncoder.encodeNullableSerializableElement(
            descriptor, 36, Boolean.serializer(), value.enableNotifications
        )
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 37) || value.inputVariables != null) compositeEncoder.encodeNullableSerializableElement(
            descriptor, 37, cachedSerializers[37], value.inputVariables
        )
        // Closes the structure opened at the start; elements skipped above leave nothing in the
        // output.
        compositeEncoder.endStructure(descriptor)
    }
}
