@file:Suppress("UNCHECKED_CAST")
@file:OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)

package app.page

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.KSerializer

/**
 * Reads and writes ComponentStyle as an object with 48 keys. Four things must stay aligned: each
 * element index, the descriptor order, the constructor argument order and the property written in
 * serialize. Adding a key means changing all four.
 */
public object StyleSerializer : GeneratedSerializer<ComponentStyle> {
  public override val descriptor: SerialDescriptor =
      ElementsDescriptor("com.tormenix.previewer.model.json.Style", this, 48).apply {
    // The position of each addElement call is the index used in deserialize and serialize. id is
    // 0, and textMaxLines is 47.
    addElement("id", false)
    addElement("color", false)
    addElement("backgroundColor", false)
    addElement("textBackgroundColor", false)
    addElement("activeColor", false)
    addElement("activeTextColor", false)
    addElement("inactiveColor", false)
    addElement("inactiveTextColor", false)
    addElement("fontId", false)
    addElement("fontSize", false)
    addElement("lineHeight", false)
    addElement("letterSpacing", false)
    addElement("width", false)
    addElement("height", false)
    addElement("margins", false)
    addElement("paddings", false)
    addElement("positioning", false)
    addElement("textAlign", false)
    addElement("horizontalPosition", false)
    addElement("verticalPosition", false)
    addElement("scaleMode", false)
    addElement("opacity", false)
    addElement("gradientType", false)
    addElement("gradientPositions", false)
    addElement("gradientColorStops", false)
    addElement("overlay", false)
    addElement("aspectRatio", false)
    addElement("borderWidth", false)
    addElement("borderColor", false)
    addElement("shadow", false)
    addElement("borderRadius", false)
    addElement("cornerRadii", false)
    addElement("minHeight", false)
    addElement("textCase", false)
    addElement("textDecoration", false)
    addElement("rotation", false)
    addElement("behavior", false)
    addElement("italic", false)
    addElement("fontWeight", false)
    addElement("anchor", false)
    addElement("modalHeight", false)
    addElement("modalResizable", false)
    addElement("popupColor", false)
    addElement("popupBlur", false)
    addElement("pageSwipe", false)
    // Only the last three elements are optional. serialize leaves them out when they are null,
    // unless the format asks for default values to be encoded.
    addElement("originalSize", true)
    addElement("textTruncate", true)
    addElement("textMaxLines", true)
  }

  public override fun deserialize(decoder: Decoder): ComponentStyle {
    // Every slot starts as null, so a key missing from the input reaches the constructor as null.
    // Only id (local0) is checked for presence.
    var local0: String? = null
    var local1: String? = null
    var local2: String? = null
    var local3: String? = null
    var local4: String? = null
    var local5: String? = null
    var local6: String? = null
    var local7: String? = null
    var local8: String? = null
    var local9: Float? = null
    var local10: Float? = null
    var local11: Float? = null
    var local12: Float? = null
    var local13: Float? = null
    var local14: Padding? = null
    var local15: Padding? = null
    var local16: Padding? = null
    var local17: String? = null
    var local18: String? = null
    var local19: String? = null
    var local20: String? = null
    var local21: Int? = null
    var local22: String? = null
    var local23: List<Float>? = null
    var local24: List<String>? = null
    var local25: Boolean? = null
    var local26: Float? = null
    var local27: Float? = null
    var local28: String? = null
    var local29: BorderConfig? = null
    var local30: Float? = null
    var local31: List<Float>? = null
    var local32: Float? = null
    var local33: String? = null
    var local34: String? = null
    var local35: Float? = null
    var local36: String? = null
    var local37: Boolean? = null
    var local38: Int? = null
    var local39: String? = null
    var local40: Int? = null
    var local41: Boolean? = null
    var local42: String? = null
    var local43: Boolean? = null
    var local44: String? = null
    var local45: List<Float>? = null
    var local46: String? = null
    var local47: Int? = null
    val input = decoder.beginStructure(descriptor)
    while(true) {
      // A key repeated in the input is decoded again, with the earlier value passed in as the
      // previous value. The result of that call replaces the slot.
      when (val index = input.decodeElementIndex(descriptor)) {
        CompositeDecoder.DECODE_DONE -> break
        // id is read as a non-null String. The format must either supply a string or throw, so a
        // null value can never be stored for id.
        0 -> local0 = input.decodeStringElement(descriptor, 0)
        1 -> local1 = input.decodeNullableSerializableElement(descriptor, 1, String.serializer(),
            local1)
        2 -> local2 = input.decodeNullableSerializableElement(descriptor, 2, String.serializer(),
            local2)
        3 -> local3 = input.decodeNullableSerializableElement(descriptor, 3, String.serializer(),
            local3)
        4 -> local4 = input.decodeNullableSerializableElement(descriptor, 4, String.serializer(),
            local4)
        5 -> local5 = input.decodeNullableSerializableElement(descriptor, 5, String.serializer(),
            local5)
        6 -> local6 = input.decodeNullableSerializableElement(descriptor, 6, String.serializer(),
            local6)
        7 -> local7 = input.decodeNullableSerializableElement(descriptor, 7, String.serializer(),
            local7)
        8 -> local8 = input.decodeNullableSerializableElement(descriptor, 8, String.serializer(),
            local8)
        9 -> local9 = input.decodeNullableSerializableElement(descriptor, 9, Float.serializer(),
            local9)
        10 -> local10 = input.decodeNullableSerializableElement(descriptor, 10, Float.serializer(),
            local10)
        11 -> local11 = input.decodeNullableSerializableElement(descriptor, 11, Float.serializer(),
            local11)
        12 -> local12 = input.decodeNullableSerializableElement(descriptor, 12, Float.serializer(),
            local12)
        13 -> local13 = input.decodeNullableSerializableElement(descriptor, 13, Float.serializer(),
            local13)
        // Elements 14 to 16 (margins, paddings, positioning) all use SpacingSerializer and decode
        // to Padding.
        14 -> local14 = input.decodeNullableSerializableElement(descriptor, 14, SpacingSerializer,
            local14)
        15 -> local15 = input.decodeNullableSerializableElement(descriptor, 15, SpacingSerializer,
            local15)
        16 -> local16 = input.decodeNullableSerializableElement(descriptor, 16, SpacingSerializer,
            local16)
        17 -> local17 = input.decodeNullableSerializableElement(descriptor, 17, String.serializer(),
            local17)
        18 -> local18 = input.decodeNullableSerializableElement(descriptor, 18, String.serializer(),
            local18)
        19 -> local19 = input.decodeNullableSerializableElement(descriptor, 19, String.serializer(),
            local19)
        20 -> local20 = input.decodeNullableSerializableElement(descriptor, 20, String.serializer(),
            local20)
        21 -> local21 = input.decodeNullableSerializableElement(descriptor, 21, Int.serializer(),
            local21)
        22 -> local22 = input.decodeNullableSerializableElement(descriptor, 22, String.serializer(),
            local22)
        // This unchecked cast holds only while listSerializers[23] handles List<Float>. The same
        // applies at indices 24 (List<String>), 31 (List<Float>) and 45 (List<Float>).
        23 -> local23 =
            input.decodeNullableSerializableElement(descriptor, 23,
                ComponentStyle.listSerializers[23] as KSerializer<List<Float>>, local23)
        24 -> local24 =
            input.decodeNullableSerializableElement(descriptor, 24,
                ComponentStyle.listSerializers[24] as KSerializer<List<String>>, local24)
        25 -> local25 = input.decodeNullableSerializableElement(descriptor, 25, Boolean.serializer(),
            local25)
        26 -> local26 = input.decodeNullableSerializableElement(descriptor, 26, Float.serializer(),
            local26)
        27 -> local27 = input.decodeNullableSerializableElement(descriptor, 27, Float.serializer(),
            local27)
        28 -> local28 = input.decodeNullableSerializableElement(descriptor, 28, String.serializer(),
            local28)
        // shadow is decoded by ShadowSerializer into a BorderConfig slot.
        29 -> local29 = input.decodeNullableSerializableElement(descriptor, 29, ShadowSerializer,
            local29)
        30 -> local30 = input.decodeNullableSerializableElement(descriptor, 30, Float.serializer(),
            local30)
        31 -> local31 =
            input.decodeNullableSerializableElement(descriptor, 31,
                ComponentStyle.listSerializers[31] as KSerializer<List<Float>>, local31)
        32 -> local32 = input.decodeNullableSerializableElement(descriptor, 32, Float.serializer(),
            local32)
        33 -> local33 = input.decodeNullableSerializableElement(descriptor, 33, String.serializer(),
            local33)
        34 -> local34 = input.decodeNullableSerializableElement(descriptor, 34, String.serializer(),
            local34)
        35 -> local35 = input.decodeNullableSerializableElement(descriptor, 35, Float.serializer(),
            local35)
        36 -> local36 = input.decodeNullableSerializableElement(descriptor, 36, String.serializer(),
            local36)
        37 -> local37 = input.decodeNullableSerializableElement(descriptor, 37, Boolean.serializer(),
            local37)
        38 -> local38 = input.decodeNullableSerializableElement(descriptor, 38, Int.serializer(),
            local38)
        39 -> local39 = input.decodeNullableSerializableElement(descriptor, 39, String.serializer(),
            local39)
        40 -> local40 = input.decodeNullableSerializableElement(descriptor, 40, Int.serializer(),
            local40)
        41 -> local41 = input.decodeNullableSerializableElement(descriptor, 41, Boolean.serializer(),
            local41)
        42 -> local42 = input.decodeNullableSerializableElement(descriptor, 42, String.serializer(),
            local42)
        43 -> local43 = input.decodeNullableSerializableElement(descriptor, 43, Boolean.serializer(),
            local43)
        44 -> local44 = input.decodeNullableSerializableElement(descriptor, 44, String.serializer(),
            local44)
        45 -> local45 =
            input.decodeNullableSerializableElement(descriptor, 45,
                ComponentStyle.listSerializers[45] as KSerializer<List<Float>>, local45)
        46 -> local46 = input.decodeNullableSerializableElement(descriptor, 46, String.serializer(),
            local46)
        47 -> local47 = input.decodeNullableSerializableElement(descriptor, 47, Int.serializer(),
            local47)
        else -> throw SerializationException("An unknown field for index $index")
      }
    }
    // Any index outside 0..47 other than DECODE_DONE throws SerializationException with that index
    // before this point is reached.
    input.endStructure(descriptor)
    // The arguments are positional. Swapping two slots of the same type, such as two of the many
    // String? ones, would still compile but would put values into the wrong properties.
    return ComponentStyle(
      local0 ?: throw MissingFieldException("id", descriptor.serialName),
      local1,
      local2,
      local3,
      local4,
      local5,
      local6,
      local7,
      local8,
      local9,
      local10,
      local11,
      local12,
      local13,
      local14,
      local15,
      local16,
      local17,
      local18,
      local19,
      local20,
      local21,
      local22,
      local23,
      local24,
      local25,
      local26,
      local27,
      local28,
      local29,
      local30,
      local31,
      local32,
      local33,
      local34,
      local35,
      local36,
      local37,
      local38,
      local39,
      local40,
      local41,
      local42,
      local43,
      local44,
      local45,
      local46,
      local47,
    )
  }

  /**
   * There is one entry per element, 48 in all, in descriptor order. id at index 0 is the only
   * entry not made nullable.
   */
  public override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer(),
      String.serializer().nullable,
      String.serializer().nullable,
      String.serializer().nullable,
      String.serializer().nullable,
      String.serializer().nullable,
      String.serializer().nullable,
      String.serializer().nullable,
      String.serializer().nullable,
      Float.serializer().nullable,
      Float.serializer().nullable,
      Float.serializer().nullable,
      Float.serializer().nullable,
      Float.serializer().nullable,
      SpacingSerializer.nullable,
      SpacingSerializer.nullable,
      SpacingSerializer.nullable,
      String.serializer().nullable,
      String.serializer().nullable,
      String.serializer().nullable,
      String.serializer().nullable,
      Int.serializer().nullable,
      String.serializer().nullable,
      (ComponentStyle.listSerializers[23] as KSerializer<Any>).nullable,
      (ComponentStyle.listSerializers[24] as KSerializer<Any>).nullable,
      Boolean.serializer().nullable,
      Float.serializer().nullable,
      Float.serializer().nullable,
      String.serializer().nullable,
      ShadowSerializer.nullable,
      Float.serializer().nullable,
      (ComponentStyle.listSerializers[31] as KSerializer<Any>).nullable,
      Float.serializer().nullable,
      String.serializer().nullable,
      String.serializer().nullable,
      Float.serializer().nullable,
      String.serializer().nullable,
      Boolean.serializer().nullable,
      Int.serializer().nullable,
      String.serializer().nullable,
      Int.serializer().nullable,
      Boolean.serializer().nullable,
      String.serializer().nullable,
      Boolean.serializer().nullable,
      String.serializer().nullable,
      (ComponentStyle.listSerializers[45] as KSerializer<Any>).nullable,
      String.serializer().nullable,
      Int.serializer().nullable)

  public override fun serialize(encoder: Encoder, `value`: ComponentStyle) {
    // Elements 0 to 44 are always written, including null ones, so the output always carries those
    // 45 keys.
    val output = encoder.beginStructure(descriptor)
    // id is written without a null check because its type is a non-null String.
    output.encodeStringElement(descriptor, 0, value.id)
    output.encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.color)
    output.encodeNullableSerializableElement(descriptor, 2, String.serializer(),
        value.backgroundColor)
    output.encodeNullableSerializableElement(descriptor, 3, String.serializer(),
        value.textBackgroundColor)
    output.encodeNullableSerializableElement(descriptor, 4, String.serializer(), value.activeColor)
    output.encodeNullableSerializableElement(descriptor, 5, String.serializer(),
        value.activeTextColor)
    output.encodeNullableSerializableElement(descriptor, 6, String.serializer(),
        value.inactiveColor)
    output.encodeNullableSerializableElement(descriptor, 7, String.serializer(),
        value.inactiveTextColor)
    output.encodeNullableSerializableElement(descriptor, 8, String.serializer(), value.fontId)
    output.encodeNullableSerializableElement(descriptor, 9, Float.serializer(), value.fontSize)
    output.encodeNullableSerializableElement(descriptor, 10, Float.serializer(), value.lineHeight)
    output.encodeNullableSerializableElement(descriptor, 11, Float.serializer(),
        value.letterSpacing)
    output.encodeNullableSerializableElement(descriptor, 12, Float.serializer(), value.width)
    output.encodeNullableSerializableElement(descriptor, 13, Float.serializer(), value.height)
    output.encodeNullableSerializableElement(descriptor, 14, SpacingSerializer, value.margins)
    output.encodeNullableSerializableElement(descriptor, 15, SpacingSerializer, value.padding)
    output.encodeNullableSerializableElement(descriptor, 16, SpacingSerializer, value.positioning)
    output.encodeNullableSerializableElement(descriptor, 17, String.serializer(), value.textAlign)
    output.encodeNullableSerializableElement(descriptor, 18, String.serializer(),
        value.horizontalPosition)
    output.encodeNullableSerializableElement(descriptor, 19, String.serializer(),
        value.verticalPosition)
    output.encodeNullableSerializableElement(descriptor, 20, String.serializer(), value.scaleType)
    output.encodeNullableSerializableElement(descriptor, 21, Int.serializer(), value.opacity)
    output.encodeNullableSerializableElement(descriptor, 22, String.serializer(),
        value.gradientType)
    // These casts rely on the same listSerializers element types as the ones in deserialize.
    output.encodeNullableSerializableElement(descriptor, 23,
        ComponentStyle.listSerializers[23] as KSerializer<List<Float>>, value.gradientPositions)
    output.encodeNullableSerializableElement(descriptor, 24,
        ComponentStyle.listSerializers[24] as KSerializer<List<String>>, value.gradientColorStops)
    output.encodeNullableSerializableElement(descriptor, 25, Boolean.serializer(), value.overlay)
    output.encodeNullableSerializableElement(descriptor, 26, Float.serializer(), value.aspectRatio)
    output.encodeNullableSerializableElement(descriptor, 27, Float.serializer(), value.borderWidth)
    output.encodeNullableSerializableElement(descriptor, 28, String.serializer(),
        value.borderColor)
    output.encodeNullableSerializableElement(descriptor, 29, ShadowSerializer, value.shadow)
    output.encodeNullableSerializableElement(descriptor, 30, Float.serializer(),
        value.cornerRadius)
    output.encodeNullableSerializableElement(descriptor, 31,
        ComponentStyle.listSerializers[31] as KSerializer<List<Float>>, value.cornerRadii)
    output.encodeNullableSerializableElement(descriptor, 32, Float.serializer(), value.minHeight)
    output.encodeNullableSerializableElement(descriptor, 33, String.serializer(), value.textTransform)
    output.encodeNullableSerializableElement(descriptor, 34, String.serializer(),
        value.textDecoration)
    output.encodeNullableSerializableElement(descriptor, 35, Float.serializer(), value.rotation)
    output.encodeNullableSerializableElement(descriptor, 36, String.serializer(), value.behavior)
    output.encodeNullableSerializableElement(descriptor, 37, Boolean.serializer(), value.italic)
    output.encodeNullableSerializableElement(descriptor, 38, Int.serializer(), value.fontWeight)
    output.encodeNullableSerializableElement(descriptor, 39, String.serializer(), value.anchor)
    output.encodeNullableSerializableElement(descriptor, 40, Int.serializer(), value.modalHeight)
    output.encodeNullableSerializableElement(descriptor, 41, Boolean.serializer(),
        value.modalResizable)
    output.encodeNullableSerializableElement(descriptor, 42, String.serializer(), value.popupColor)
    output.encodeNullableSerializableElement(descriptor, 43, Boolean.serializer(), value.popupBlur)
    output.encodeNullableSerializableElement(descriptor, 44, String.serializer(), value.pageSwipe)
    // originalSize is written only when it is set or when the format requests default values.
    // Otherwise a null value is left out, and deserialize reads the missing key back as null.
    if (output.shouldEncodeElementDefault(descriptor, 45) || value.originalSize != null) output.encodeNullableSerializableElement(descriptor, 45, ComponentStyle.listSerializers[45] as KSerializer<List<Float>>, value.originalSize)
    // textTruncate follows the same rule: it is left out when null unless defaults are encoded.
    if (output.shouldEncodeElementDefault(descriptor, 46) || value.textTruncate != null) output.encodeNullableSerializableElement(descriptor, 46, String.serializer(), value.textTruncate)
    // textMaxLines is left out when null unless defaults are encoded. Omitting it round-trips to
    // the same null value.
    if (output.shouldEncodeElementDefault(descriptor, 47) || value.textMaxLines != null) output.encodeNullableSerializableElement(descriptor, 47, Int.serializer(), value.textMaxLines)
    output.endStructure(descriptor)
  }
}
