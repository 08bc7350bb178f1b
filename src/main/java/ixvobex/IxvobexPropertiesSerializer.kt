/*
 * Converts IxvobexProperties to and from a 30-element structure. The first five string elements
 * are required, and the other twenty-five are nullable and may be left out. deserialize stores
 * each element it receives in a local and records it as bit (1 shl index) in the Int mask seen.
 * After closing the structure it checks only the low five bits before building the object.
 * serialize writes the five required strings unconditionally. Each optional element is written
 * only when it is non-null or the format asks for defaults, and an omitted element comes back as
 * null on decode.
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
object IxvobexPropertiesSerializer : GeneratedSerializer<IxvobexProperties> {
    /**
     * The names are listed in the same order as the indexes 0 to 29 used by deserialize, serialize
     * and childSerializers, and their number matches the count 30 passed in. Inserting or moving
     * an element shifts every later index in all four places.
     */
    override val descriptor: SerialDescriptor = ElementsDescriptor("com.tormenix.previewer.analytics.ixvobex.IxvobexProperties", this, 30).apply {
        // deviceId through platform get false. These are exactly the five elements whose bits make
        // up the required mask 0x1f in deserialize.
        addElement("deviceId", false)
        addElement("appId", false)
        addElement("minorVersion", false)
        addElement("majorVersion", false)
        addElement("platform", false)
        // From os onward every element gets true. These are the elements that deserialize leaves
        // null when absent and that serialize may skip.
        addElement("os", true)
        addElement("version", true)
        addElement("brand", true)
        addElement("model", true)
        addElement("modelIdentifier", true)
        addElement("isSimulator", true)
        addElement("runMode", true)
        addElement("bundleId", true)
        addElement("lang", true)
        addElement("country", true)
        addElement("features", true)
        addElement("pageId", true)
        addElement("pageName", true)
        addElement("uuid", true)
        addElement("url", true)
        addElement("buttonId", true)
        addElement("buttonName", true)
        addElement("pushId", true)
        addElement("actionType", true)
        addElement("actionData", true)
        addElement("updateType", true)
        addElement("appUrl", true)
        addElement("appName", true)
        addElement("appSessions", true)
        // packageName is index 29, and its bit 0x20000000 still fits in the Int mask. A 32-bit Int
        // holds at most 32 such bits, and 30 are used.
        addElement("packageName", true)
    }

    /**
     * Required strings are read with decodeStringElement, which yields a non-null String. Optional
     * elements go through decodeNullableSerializableElement with the String, Boolean, Int or list
     * serializer, and may yield null. Example: input with the five required keys plus lang gives
     * seen = 0x1f or 0x2000 = 0x201f. That passes the check and yields an object whose other 24
     * optional properties are null.
     */
    override fun deserialize(decoder: Decoder): IxvobexProperties {
        val composite = decoder.beginStructure(descriptor)
        // Every local starts as null and is filled in whatever order elements arrive. A null local
        // cannot tell a missing element from an explicit null, which is why presence is tracked
        // separately in seen.
        var deviceId = null as String?
        var appId = null as String?
        var minorVersion = null as String?
        var majorVersion = null as String?
        var platform = null as String?
        var os = null as String?
        var version = null as String?
        var brand = null as String?
        var model = null as String?
        var modelIdentifier = null as String?
        var isSimulator = null as Boolean?
        var runMode = null as String?
        var bundleId = null as String?
        var lang = null as String?
        var country = null as String?
        var features = null as List<String>?
        var pageId = null as String?
        var pageName = null as String?
        var uuid = null as String?
        var url = null as String?
        var buttonId = null as String?
        var buttonName = null as String?
        var pushId = null as String?
        var actionType = null as String?
        var actionData = null as String?
        var updateType = null as String?
        var appUrl = null as String?
        var appName = null as String?
        var appSessions = null as Int?
        var packageName = null as String?
        var seen = 0
        var seenItems = true
        val input = composite
        // Elements may arrive in any order. seenItems turns false only on DECODE_DONE, and an
        // index outside 0 to 29 throws SerializationException.
        loop@ while (seenItems) {
            // decodeElementIndex yields the descriptor index of the next element or DECODE_DONE.
            // Any other value, such as CompositeDecoder.UNKNOWN_NAME from a format that reports
            // unrecognised keys, reaches the else branch.
            val index = input.decodeElementIndex(descriptor)
            when (index) {
                CompositeDecoder.DECODE_DONE -> {
                    seenItems = false
                }
                // Branches 0 to 4 set bits 0x1 through 0x10. If a key repeats, the later value
                // replaces the earlier one, and ORing the same bit again leaves seen unchanged.
                0 -> {
                    deviceId = input.decodeStringElement(descriptor, 0)
                    seen = seen or 0x1
                }
                1 -> {
                    appId = input.decodeStringElement(descriptor, 1)
                    seen = seen or 0x2
                }
                2 -> {
                    minorVersion = input.decodeStringElement(descriptor, 2)
                    seen = seen or 0x4
                }
                3 -> {
                    majorVersion = input.decodeStringElement(descriptor, 3)
                    seen = seen or 0x8
                }
                4 -> {
                    platform = input.decodeStringElement(descriptor, 4)
                    seen = seen or 0x10
                }
                // From here on, a present element whose value is null still sets its bit. Bits
                // 0x20 and above take no part in the required check, so they only record what
                // arrived.
                5 -> {
                    os = input.decodeNullableSerializableElement(
                        descriptor, 5, String.serializer(), os
                    )
                    seen = seen or 0x20
                }
                // version at index 6 is optional, while minorVersion and majorVersion at indexes 2
                // and 3 are required.
                6 -> {
                    version = input.decodeNullableSerializableElement(
                        descriptor, 6, String.serializer(), version
                    )
                    seen = seen or 0x40
                }
                7 -> {
                    brand = input.decodeNullableSerializableElement(
                        descriptor, 7, String.serializer(), brand
                    )
                    seen = seen or 0x80
                }
                8 -> {
                    model = input.decodeNullableSerializableElement(
                        descriptor, 8, String.serializer(), model
                    )
                    seen = seen or 0x100
                }
                9 -> {
                    modelIdentifier = input.decodeNullableSerializableElement(
                        descriptor, 9, String.serializer(), modelIdentifier
                    )
                    seen = seen or 0x200
                }
                // The only Boolean element, kept as Boolean?, so an absent key stays null rather
                // than becoming false.
                10 -> {
                    isSimulator = input.decodeNullableSerializableElement(
                        descriptor, 10, Boolean.serializer(), isSimulator
                    )
                    seen = seen or 0x400
                }
                11 -> {
                    runMode = input.decodeNullableSerializableElement(
                        descriptor, 11, String.serializer(), runMode
                    )
                    seen = seen or 0x800
                }
                12 -> {
                    bundleId = input.decodeNullableSerializableElement(
                        descriptor, 12, String.serializer(), bundleId
                    )
                    seen = seen or 0x1000
                }
                13 -> {
                    lang = input.decodeNullableSerializableElement(
                        descriptor, 13, String.serializer(), lang
                    )
                    seen = seen or 0x2000
                }
                14 -> {
                    country = input.decodeNullableSerializableElement(
                        descriptor, 14, String.serializer(), country
                    )
                    seen = seen or 0x4000
                }
                15 -> {
                    // Uses the serializer at index 15 of IxvobexProperties.childSerializers.
                    // The cast to List<String>? is unchecked, so that entry must produce a list of
                    // strings.
                    features = input.decodeNullableSerializableElement(
                        descriptor, 15, IxvobexProperties.childSerializers[15], features
                    ) as List<String>?
                    seen = seen or 0x8000
                }
                // Indexes 16 to 27 are optional strings handled alike, each setting bit 1 shl
                // index: 16 sets 0x10000 and 27 sets 0x8000000.
                16 -> {
                    pageId = input.decodeNullableSerializableElement(
                        descriptor, 16, String.serializer(), pageId
                    )
                    seen = seen or 0x10000
                }
                17 -> {
                    pageName = input.decodeNullableSerializableElement(
                        descriptor, 17, String.serializer(), pageName
                    )
                    seen = seen or 0x20000
                }
                18 -> {
                    uuid = input.decodeNullableSerializableElement(
                        descriptor, 18, String.serializer(), uuid
                    )
                    seen = seen or 0x40000
                }
                19 -> {
                    url = input.decodeNullableSerializableElement(
                        descriptor, 19, String.serializer(), url
                    )
                    seen = seen or 0x80000
                }
                20 -> {
                    buttonId = input.decodeNullableSerializableElement(
                        descriptor, 20, String.serializer(), buttonId
                    )
                    seen = seen or 0x100000
                }
                21 -> {
                    buttonName = input.decodeNullableSerializableElement(
                        descriptor, 21, String.serializer(), buttonName
                    )
                    seen = seen or 0x200000
                }
                22 -> {
                    pushId = input.decodeNullableSerializableElement(
                        descriptor, 22, String.serializer(), pushId
                    )
                    seen = seen or 0x400000
                }
                23 -> {
                    actionType = input.decodeNullableSerializableElement(
                        descriptor, 23, String.serializer(), actionType
                    )
                    seen = seen or 0x800000
                }
                24 -> {
                    actionData = input.decodeNullableSerializableElement(
                        descriptor, 24, String.serializer(), actionData
                    )
                    seen = seen or 0x1000000
                }
                25 -> {
                    updateType = input.decodeNullableSerializableElement(
                        descriptor, 25, String.serializer(), updateType
                    )
                    seen = seen or 0x2000000
                }
                26 -> {
                    appUrl = input.decodeNullableSerializableElement(
                        descriptor, 26, String.serializer(), appUrl
                    )
                    seen = seen or 0x4000000
                }
                27 -> {
                    appName = input.decodeNullableSerializableElement(
                        descriptor, 27, String.serializer(), appName
                    )
                    seen = seen or 0x8000000
                }
                // The only Int element, read with Int.serializer() and kept as Int?, so an absent
                // count stays null rather than 0.
                28 -> {
                    appSessions = input.decodeNullableSerializableElement(
                        descriptor, 28, Int.serializer(), appSessions
                    )
                    seen = seen or 0x10000000
                }
                // Last branch. 0x20000000 is 1 shl 29, the highest bit this serializer sets.
                29 -> {
                    packageName = input.decodeNullableSerializableElement(
                        descriptor, 29, String.serializer(), packageName
                    )
                    seen = seen or 0x20000000
                }
                else -> throw SerializationException("An unknown field for index $index")
            }
        }
        // The structure is closed before the required check, so a missing field is reported only
        // after the decoder has finished reading the whole object.
        input.endStructure(descriptor)
        // the first five elements are required, the rest default to null
        if (0x1f != (seen and 0x1f)) {
            // throwMissingFieldException compares seen with 0x1f and names the required elements
            // whose bits are absent. Example: with platform absent, seen and 0x1f = 0x0f, which is
            // not 0x1f, so platform is reported.
            throwMissingFieldException(seen, 0x1f, descriptor)
        }
        // The !! on the five required locals cannot fail here. Each bit is set only in the branch
        // that assigns a non-null String from decodeStringElement, and the check above proved all
        // five ran.
        return IxvobexProperties(
            deviceId = deviceId!!,
            appId = appId!!,
            minorVersion = minorVersion!!,
            majorVersion = majorVersion!!,
            platform = platform!!,
            os = os,
            version = version,
            brand = brand,
            model = model,
            modelIdentifier = modelIdentifier,
            isSimulator = isSimulator,
            runMode = runMode,
            bundleId = bundleId,
            lang = lang,
            country = country,
            features = features,
            pageId = pageId,
            pageName = pageName,
            uuid = uuid,
            url = url,
            buttonId = buttonId,
            buttonName = buttonName,
            pushId = pushId,
            actionType = actionType,
            actionData = actionData,
            updateType = updateType,
            appUrl = appUrl,
            appName = appName,
            appSessions = appSessions,
            packageName = packageName
        )
    }

    /**
     * Entries must stay in descriptor index order. Entries 5 to 29 are wrapped with
     * nullable, while deserialize and serialize use the unwrapped serializers.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        // Entry 15 is cast to KSerializer<Any> only so that nullable can be applied. The element
        // type it really handles comes from IxvobexProperties.childSerializers[15].
        return arrayOf(
            String.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            Boolean.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            (IxvobexProperties.childSerializers[15] as KSerializer<Any>).nullable,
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
            Int.serializer().nullable,
            String.serializer().nullable
        )
    }

    /**
     * Writes elements in index order 0 to 29. Example: take os = "x" with every other optional
     * null. A format that does not encode defaults receives elements 0 to 5 only. A format that
     * does receives all 30, each optional one passed to encodeNullableSerializableElement whether
     * null or not.
     */
    override fun serialize(encoder: Encoder, value: IxvobexProperties) {
        val composite = encoder.beginStructure(descriptor)
        val output = composite
        // The five required strings are written with no condition, so every output carries them
        // and satisfies the 0x1f check in deserialize.
        var text: String = value.deviceId
        output.encodeStringElement(descriptor, 0, text)
        text = value.appId
        output.encodeStringElement(descriptor, 1, text)
        text = value.minorVersion
        output.encodeStringElement(descriptor, 2, text)
        text = value.majorVersion
        output.encodeStringElement(descriptor, 3, text)
        text = value.platform
        output.encodeStringElement(descriptor, 4, text)
        // An optional element is written when its value is non-null or when
        // shouldEncodeElementDefault reports that the format wants default values. Otherwise it is
        // left out, and deserialize fills that field with null, so the decoded object matches.
        if (composite.shouldEncodeElementDefault(descriptor, 5) || value.os != null) {
            var optionalText: String? = value.os
            var textSerializer: KSerializer<String> = String.serializer()
            output.encodeNullableSerializableElement(
                descriptor, 5, textSerializer, optionalText
            )
        }
        // Each later block repeats this rule. The index given to shouldEncodeElementDefault must
        // be the same one given to encodeNullableSerializableElement.
        if (composite.shouldEncodeElementDefault(descriptor, 6) || value.version != null) {
            var optionalText: String? = value.version
            var textSerializer: KSerializer<String> = String.serializer()
            output.encodeNullableSerializableElement(
                descriptor, 6, textSerializer, optionalText
            )
        }
        if (composite.shouldEncodeElementDefault(descriptor, 7) || value.brand != null) {
            var optionalText: String? = value.brand
            var textSerializer: KSerializer<String> = String.serializer()
            output.encodeNullableSerializableElement(
                descriptor, 7, textSerializer, optionalText
            )
        }
        if (composite.shouldEncodeElementDefault(descriptor, 8) || value.model != null) {
            var optionalText: String? = value.model
            var textSerializer: KSerializer<String> = String.serializer()
            output.encodeNullableSerializableElement(
                descriptor, 8, textSerializer, optionalText
            )
        }
        if (composite.shouldEncodeElementDefault(descriptor, 9) || value.modelIdentifier != null) {
            var optionalText: String? = value.modelIdentifier
            var textSerializer: KSerializer<String> = String.serializer()
            output.encodeNullableSerializableElement(
                descriptor, 9, textSerializer, optionalText
            )
        }
        // isSimulator is compared with null, not false, so an explicit false is still written.
        if (composite.shouldEncodeElementDefault(descriptor, 10) || value.isSimulator != null) {
            var optionalFlag: Boolean? = value.isSimulator
            var flagSerializer: KSerializer<Boolean> = Boolean.serializer()
            output.encodeNullableSerializableElement(
                descriptor, 10, flagSerializer, optionalFlag
            )
        }
        if (composite.shouldEncodeElementDefault(descriptor, 11) || value.runMode != null) {
            var optionalText: String? = value.runMode
            var textSerializer: KSerializer<String> = String.serializer()
            output.encodeNullableSerializableElement(
                descriptor, 11, textSerializer, optionalText
            )
        }
        if (composite.shouldEncodeElementDefault(descriptor, 12) || value.bundleId != null) {
            var optionalText: String? = value.bundleId
            var textSerializer: KSerializer<String> = String.serializer()
            output.encodeNullableSerializableElement(
                descriptor, 12, textSerializer, optionalText
            )
        }
        if (composite.shouldEncodeElementDefault(descriptor, 13) || value.lang != null) {
            var optionalText: String? = value.lang
            var textSerializer: KSerializer<String> = String.serializer()
            output.encodeNullableSerializableElement(
                descriptor, 13, textSerializer, optionalText
            )
        }
        if (composite.shouldEncodeElementDefault(descriptor, 14) || value.country != null) {
            var optionalText: String? = value.country
            var textSerializer: KSerializer<String> = String.serializer()
            output.encodeNullableSerializableElement(
                descriptor, 14, textSerializer, optionalText
            )
        }
        // Encoding uses the same childSerializers entry as decoding at index 15, so a change to
        // that entry affects both directions. The unchecked cast here does not verify its element
        // type.
        if (composite.shouldEncodeElementDefault(descriptor, 15) || value.features != null) {
            var optionalList: List<String>? = value.features
            var listSerializer: KSerializer<List<String>> =
                IxvobexProperties.childSerializers[15] as KSerializer<List<String>>
            output.encodeNullableSerializableElement(
                descriptor, 15, listSerializer, optionalList
            )
        }
        if (composite.shouldEncodeElementDefault(descriptor, 16) || value.pageId != null) {
            var optionalText: String? = value.pageId
            var textSerializer: KSerializer<String> = String.serializer()
            output.encodeNullableSerializableElement(
                descriptor, 16, textSerializer, optionalText
            )
        }
        if (composite.shouldEncodeElementDefault(descriptor, 17) || value.pageName != null) {
            var optionalText: String? = value.pageName
            var textSerializer: KSerializer<String> = String.serializer()
            output.encodeNullableSerializableElement(
                descriptor, 17, textSerializer, optionalText
            )
        }
        if (composite.shouldEncodeElementDefault(descriptor, 18) || value.uuid != null) {
            var optionalText: String? = value.uuid
            var textSerializer: KSerializer<String> = String.serializer()
            output.encodeNullableSerializableElement(
                descriptor, 18, textSerializer, optionalText
            )
        }
        if (composite.shouldEncodeElementDefault(descriptor, 19) || value.url != null) {
            var optionalText: String? = value.url
            var textSerializer: KSerializer<String> = String.serializer()
            output.encodeNullableSerializableElement(
                descriptor, 19, textSerializer, optionalText
            )
        }
        if (composite.shouldEncodeElementDefault(descriptor, 20) || value.buttonId != null) {
            var optionalText: String? = value.buttonId
            var textSerializer: KSerializer<String> = String.serializer()
            output.encodeNullableSerializableElement(
                descriptor, 20, textSerializer, optionalText
            )
        }
        if (composite.shouldEncodeElementDefault(descriptor, 21) || value.buttonName != null) {
            var optionalText: String? = value.buttonName
            var textSerializer: KSerializer<String> = String.serializer()
            output.encodeNullableSerializableElement(
                descriptor, 21, textSerializer, optionalText
            )
        }
        if (composite.shouldEncodeElementDefault(descriptor, 22) || value.pushId != null) {
            var optionalText: String? = value.pushId
            var textSerializer: KSerializer<String> = String.serializer()
            output.encodeNullableSerializableElement(
                descriptor, 22, textSerializer, optionalText
            )
        }
        if (composite.shouldEncodeElementDefault(descriptor, 23) || value.actionType != null) {
            var optionalText: String? = value.actionType
            var textSerializer: KSerializer<String> = String.serializer()
            output.encodeNullableSerializableElement(
                descriptor, 23, textSerializer, optionalText
            )
        }
        if (composite.shouldEncodeElementDefault(descriptor, 24) || value.actionData != null) {
            var optionalText: String? = value.actionData
            var textSerializer: KSerializer<String> = String.serializer()
            output.encodeNullableSerializableElement(
                descriptor, 24, textSerializer, optionalText
            )
        }
        if (composite.shouldEncodeElementDefault(descriptor, 25) || value.updateType != null) {
            var optionalText: String? = value.updateType
            var textSerializer: KSerializer<String> = String.serializer()
            output.encodeNullableSerializableElement(
                descriptor, 25, textSerializer, optionalText
            )
        }
        if (composite.shouldEncodeElementDefault(descriptor, 26) || value.appUrl != null) {
            var optionalText: String? = value.appUrl
            var textSerializer: KSerializer<String> = String.serializer()
            output.encodeNullableSerializableElement(
                descriptor, 26, textSerializer, optionalText
            )
        }
        if (composite.shouldEncodeElementDefault(descriptor, 27) || value.appName != null) {
            var optionalText: String? = value.appName
            var textSerializer: KSerializer<String> = String.serializer()
            output.encodeNullableSerializableElement(
                descriptor, 27, textSerializer, optionalText
            )
        }
        // appSessions is compared with null, so a count of 0 is still written.
        if (composite.shouldEncodeElementDefault(descriptor, 28) || value.appSessions != null) {
            var optionalCount: Int? = value.appSessions
            var countSerializer: KSerializer<Int> = Int.serializer()
            output.encodeNullableSerializableElement(
                descriptor, 28, countSerializer, optionalCount
            )
        }
        // packageName is the last element. An element added after it needs index 30 here, in
        // deserialize, in childSerializers, in the descriptor and in the count passed to
        // ElementsDescriptor.
        if (composite.shouldEncodeElementDefault(descriptor, 29) || value.packageName != null) {
            var optionalText: String? = value.packageName
            var textSerializer: KSerializer<String> = String.serializer()
            output.encodeNullableSerializableElement(
                descriptor, 29, textSerializer, optionalText
            )
        }
        // The structure is closed after the last written element, even when every optional element
        // was skipped.
        output.endStructure(descriptor)
    }
}
