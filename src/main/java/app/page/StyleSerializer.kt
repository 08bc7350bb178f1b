/*
 * Maps ComponentStyle to and from a 48-element structure for kotlinx.serialization, and
 * StyleSerializer.descriptor fixes the index of each key; deserialize, childSerializers and
 * serialize all repeat that index order. Decoding gathers each element into its own nullable local
 * by index and then builds ComponentStyle positionally, so each slot's position must stay aligned
 * across the when branches, the constructor arguments and the descriptor. Scalars use the built-in
 * String, Float, Int and Boolean serializers, while margins, paddings and positioning share
 * SpacingSerializer and shadow uses ShadowSerializer. The four list elements take their
 * serializers from ComponentStyle.listSerializers at the same index. Encoding always writes
 * indices 0 to 44 and writes 45 to 47 only when needed.
 */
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

public object StyleSerializer : GeneratedSerializer<ComponentStyle> {
  public override val descriptor: SerialDescriptor =
      ElementsDescriptor("com.tormenix.previewer.model.json.Style", this, 48).apply {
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
    // These last three keys are the only ones registered with isOptional true, and serialize
    // consults shouldEncodeElementDefault only for indices 45 to 47; deserialize does not look at
    // these flags.
    addElement("originalSize", true)
    addElement("textTruncate", true)
    addElement("textMaxLines", true)
  }

  /**
   * Returns one ComponentStyle for each structure it reads. Keys may arrive in any order, because
   * each branch is chosen by the index that decodeElementIndex reports rather than by position in
   * the input.
   */
  public override fun deserialize(decoder: Decoder): ComponentStyle {
    // Every slot starts as null, so a key missing from the input reaches the constructor as null.
    // Only id (first) is checked for presence.
    var id: String? = null
    var color: String? = null
    var backgroundColor: String? = null
    var textBackgroundColor: String? = null
    var activeColor: String? = null
    var activeTextColor: String? = null
    var inactiveColor: String? = null
    var inactiveTextColor: String? = null
    var fontId: String? = null
    var fontSize: Float? = null
    var lineHeight: Float? = null
    var letterSpacing: Float? = null
    var width: Float? = null
    var height: Float? = null
    var margins: Padding? = null
    var paddings: Padding? = null
    var positioning: Padding? = null
    var textAlign: String? = null
    var horizontalPosition: String? = null
    var verticalPosition: String? = null
    var scaleMode: String? = null
    var opacity: Int? = null
    var gradientType: String? = null
    var gradientPositions: List<Float>? = null
    var gradientColorStops: List<String>? = null
    var overlay: Boolean? = null
    var aspectRatio: Float? = null
    var borderWidth: Float? = null
    var borderColor: String? = null
    var shadow: BorderConfig? = null
    var borderRadius: Float? = null
    var cornerRadii: List<Float>? = null
    var minHeight: Float? = null
    var textCase: String? = null
    var textDecoration: String? = null
    var rotation: Float? = null
    var behavior: String? = null
    var italic: Boolean? = null
    var fontWeight: Int? = null
    var anchor: String? = null
    var modalHeight: Int? = null
    var modalResizable: Boolean? = null
    var popupColor: String? = null
    var popupBlur: Boolean? = null
    var pageSwipe: String? = null
    var originalSize: List<Float>? = null
    var textTruncate: String? = null
    var textMaxLines: Int? = null
    // beginStructure must come before the loop and endStructure after DECODE_DONE, because element
    // indices are read only between these two calls.
    val input = decoder.beginStructure(descriptor)
    while(true) {
      // A repeated key runs its branch again and overwrites the local with the newly decoded
      // result; for example, input with id a, then color red, then color blue leaves color as
      // blue.
      when (val index = input.decodeElementIndex(descriptor)) {
        CompositeDecoder.DECODE_DONE -> break
        // id is the only element decoded with decodeStringElement, which has no null form, and
        // this matches its non-nullable String.serializer() entry in childSerializers.
        0 -> id = input.decodeStringElement(descriptor, 0)
        // Each nullable branch passes the local's current value as the previous-value argument,
        // and on a first read that value is still null.
        1 -> color = input.decodeNullableSerializableElement(descriptor, 1, String.serializer(),
            color)
        // Color values are kept as raw strings, and no format check is done on them here.
        2 -> backgroundColor = input.decodeNullableSerializableElement(descriptor, 2, String.serializer(),
            backgroundColor)
        3 -> textBackgroundColor = input.decodeNullableSerializableElement(descriptor, 3, String.serializer(),
            textBackgroundColor)
        4 -> activeColor = input.decodeNullableSerializableElement(descriptor, 4, String.serializer(),
            activeColor)
        5 -> activeTextColor = input.decodeNullableSerializableElement(descriptor, 5, String.serializer(),
            activeTextColor)
        6 -> inactiveColor = input.decodeNullableSerializableElement(descriptor, 6, String.serializer(),
            inactiveColor)
        7 -> inactiveTextColor = input.decodeNullableSerializableElement(descriptor, 7, String.serializer(),
            inactiveTextColor)
        8 -> fontId = input.decodeNullableSerializableElement(descriptor, 8, String.serializer(),
            fontId)
        9 -> fontSize = input.decodeNullableSerializableElement(descriptor, 9, Float.serializer(),
            fontSize)
        10 -> lineHeight = input.decodeNullableSerializableElement(descriptor, 10, Float.serializer(),
            lineHeight)
        11 -> letterSpacing = input.decodeNullableSerializableElement(descriptor, 11, Float.serializer(),
            letterSpacing)
        12 -> width = input.decodeNullableSerializableElement(descriptor, 12, Float.serializer(),
            width)
        13 -> height = input.decodeNullableSerializableElement(descriptor, 13, Float.serializer(),
            height)
        // Indices 14, 15 and 16 all decode with SpacingSerializer into Padding-typed locals, so
        // margins, paddings and positioning share one structure format.
        14 -> margins = input.decodeNullableSerializableElement(descriptor, 14, SpacingSerializer,
            margins)
        15 -> paddings = input.decodeNullableSerializableElement(descriptor, 15, SpacingSerializer,
            paddings)
        16 -> positioning = input.decodeNullableSerializableElement(descriptor, 16, SpacingSerializer,
            positioning)
        17 -> textAlign = input.decodeNullableSerializableElement(descriptor, 17, String.serializer(),
            textAlign)
        18 -> horizontalPosition = input.decodeNullableSerializableElement(descriptor, 18, String.serializer(),
            horizontalPosition)
        19 -> verticalPosition = input.decodeNullableSerializableElement(descriptor, 19, String.serializer(),
            verticalPosition)
        20 -> scaleMode = input.decodeNullableSerializableElement(descriptor, 20, String.serializer(),
            scaleMode)
        // opacity decodes through Int.serializer(), unlike the Float-typed size fields around it.
        21 -> opacity = input.decodeNullableSerializableElement(descriptor, 21, Int.serializer(),
            opacity)
        22 -> gradientType = input.decodeNullableSerializableElement(descriptor, 22, String.serializer(),
            gradientType)
        // The list serializer comes from ComponentStyle.listSerializers at this same index, 23,
        // and is cast to KSerializer<List<Float>> under the file-level UNCHECKED_CAST suppression.
        // Indices 24, 31 and 45 follow the same pattern, so changing an index means moving the
        // matching listSerializers entry too.
        23 -> gradientPositions =
            input.decodeNullableSerializableElement(descriptor, 23,
                ComponentStyle.listSerializers[23] as KSerializer<List<Float>>, gradientPositions)
        // No length check ties gradientColorStops to gradientPositions, and each list is decoded
        // on its own.
        24 -> gradientColorStops =
            input.decodeNullableSerializableElement(descriptor, 24,
                ComponentStyle.listSerializers[24] as KSerializer<List<String>>, gradientColorStops)
        25 -> overlay = input.decodeNullableSerializableElement(descriptor, 25, Boolean.serializer(),
            overlay)
        26 -> aspectRatio = input.decodeNullableSerializableElement(descriptor, 26, Float.serializer(),
            aspectRatio)
        27 -> borderWidth = input.decodeNullableSerializableElement(descriptor, 27, Float.serializer(),
            borderWidth)
        28 -> borderColor = input.decodeNullableSerializableElement(descriptor, 28, String.serializer(),
            borderColor)
        // shadow is decoded by ShadowSerializer into a BorderConfig-typed local, so that
        // serializer must produce a BorderConfig.
        29 -> shadow = input.decodeNullableSerializableElement(descriptor, 29, ShadowSerializer,
            shadow)
        30 -> borderRadius = input.decodeNullableSerializableElement(descriptor, 30, Float.serializer(),
            borderRadius)
        31 -> cornerRadii =
            input.decodeNullableSerializableElement(descriptor, 31,
                ComponentStyle.listSerializers[31] as KSerializer<List<Float>>, cornerRadii)
        32 -> minHeight = input.decodeNullableSerializableElement(descriptor, 32, Float.serializer(),
            minHeight)
        33 -> textCase = input.decodeNullableSerializableElement(descriptor, 33, String.serializer(),
            textCase)
        34 -> textDecoration = input.decodeNullableSerializableElement(descriptor, 34, String.serializer(),
            textDecoration)
        35 -> rotation = input.decodeNullableSerializableElement(descriptor, 35, Float.serializer(),
            rotation)
        36 -> behavior = input.decodeNullableSerializableElement(descriptor, 36, String.serializer(),
            behavior)
        37 -> italic = input.decodeNullableSerializableElement(descriptor, 37, Boolean.serializer(),
            italic)
        38 -> fontWeight = input.decodeNullableSerializableElement(descriptor, 38, Int.serializer(),
            fontWeight)
        39 -> anchor = input.decodeNullableSerializableElement(descriptor, 39, String.serializer(),
            anchor)
        40 -> modalHeight = input.decodeNullableSerializableElement(descriptor, 40, Int.serializer(),
            modalHeight)
        41 -> modalResizable = input.decodeNullableSerializableElement(descriptor, 41, Boolean.serializer(),
            modalResizable)
        42 -> popupColor = input.decodeNullableSerializableElement(descriptor, 42, String.serializer(),
            popupColor)
        43 -> popupBlur = input.decodeNullableSerializableElement(descriptor, 43, Boolean.serializer(),
            popupBlur)
        44 -> pageSwipe = input.decodeNullableSerializableElement(descriptor, 44, String.serializer(),
            pageSwipe)
        // originalSize is the first optional key, but a missing originalSize still leaves the
        // local null exactly as for required keys, because decoding never checks the optional
        // flag.
        45 -> originalSize =
            input.decodeNullableSerializableElement(descriptor, 45,
                ComponentStyle.listSerializers[45] as KSerializer<List<Float>>, originalSize)
        46 -> textTruncate = input.decodeNullableSerializableElement(descriptor, 46, String.serializer(),
            textTruncate)
        47 -> textMaxLines = input.decodeNullableSerializableElement(descriptor, 47, Int.serializer(),
            textMaxLines)
        else -> throw SerializationException("An unknown field for index $index")
      }
    }
    // Any index outside 0..47 other than DECODE_DONE throws SerializationException with that index
    // before this point is reached.
    input.endStructure(descriptor)
    // For input whose only key is id, with the value a, every other local stays null, giving a
    // ComponentStyle with id a and 47 null properties. Input without id throws
    // MissingFieldException naming id and the descriptor's serial name, even when every other key
    // is present.
    return ComponentStyle(
      id ?: throw MissingFieldException("id", descriptor.serialName),
      color,
      backgroundColor,
      textBackgroundColor,
      activeColor,
      activeTextColor,
      inactiveColor,
      inactiveTextColor,
      fontId,
      fontSize,
      lineHeight,
      letterSpacing,
      width,
      height,
      margins,
      paddings,
      positioning,
      textAlign,
      horizontalPosition,
      verticalPosition,
      scaleMode,
      opacity,
      gradientType,
      gradientPositions,
      gradientColorStops,
      overlay,
      aspectRatio,
      borderWidth,
      borderColor,
      shadow,
      borderRadius,
      cornerRadii,
      minHeight,
      textCase,
      textDecoration,
      rotation,
      behavior,
      italic,
      fontWeight,
      anchor,
      modalHeight,
      modalResizable,
      popupColor,
      popupBlur,
      pageSwipe,
      originalSize,
      textTruncate,
      textMaxLines,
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

  /**
   * Writes the elements in index order inside one beginStructure and endStructure pair. Indices 1
   * to 44 go to the encoder through encodeNullableSerializableElement even when null, and only 45
   * to 47 are guarded.
   */
  public override fun serialize(encoder: Encoder, `value`: ComponentStyle) {
    val output = encoder.beginStructure(descriptor)
    // id is written with encodeStringElement, which mirrors decodeStringElement in deserialize;
    // value.id is non-null, so there is no null path here.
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
    // The paddings key at index 15 is written from the property padding, while deserialize passes
    // it as the constructor argument after margins, so a rename must check both sites.
    output.encodeNullableSerializableElement(descriptor, 15, SpacingSerializer, value.padding)
    output.encodeNullableSerializableElement(descriptor, 16, SpacingSerializer, value.positioning)
    output.encodeNullableSerializableElement(descriptor, 17, String.serializer(), value.textAlign)
    output.encodeNullableSerializableElement(descriptor, 18, String.serializer(),
        value.horizontalPosition)
    output.encodeNullableSerializableElement(descriptor, 19, String.serializer(),
        value.verticalPosition)
    // The scaleMode key at index 20 is written from value.scaleType.
    output.encodeNullableSerializableElement(descriptor, 20, String.serializer(), value.scaleType)
    output.encodeNullableSerializableElement(descriptor, 21, Int.serializer(), value.opacity)
    output.encodeNullableSerializableElement(descriptor, 22, String.serializer(),
        value.gradientType)
    // Each list uses the same listSerializers entry and cast as deserialize at the matching index,
    // so reading and writing agree on the element type.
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
    // The borderRadius key at index 30 is written from value.cornerRadius, which is separate from
    // cornerRadii at index 31.
    output.encodeNullableSerializableElement(descriptor, 30, Float.serializer(),
        value.cornerRadius)
    output.encodeNullableSerializableElement(descriptor, 31,
        ComponentStyle.listSerializers[31] as KSerializer<List<Float>>, value.cornerRadii)
    output.encodeNullableSerializableElement(descriptor, 32, Float.serializer(), value.minHeight)
    // The textCase key at index 33 is written from value.textTransform.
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
    // When originalSize is null and the encoder's shouldEncodeElementDefault returns false for
    // index 45, the call is skipped and the key is absent. When originalSize is set, it is written
    // whatever the encoder answers, and the same rule applies to indices 46 and 47.
    if (output.shouldEncodeElementDefault(descriptor, 45) || value.originalSize != null) output.encodeNullableSerializableElement(descriptor, 45, ComponentStyle.listSerializers[45] as KSerializer<List<Float>>, value.originalSize)
    if (output.shouldEncodeElementDefault(descriptor, 46) || value.textTruncate != null) output.encodeNullableSerializableElement(descriptor, 46, String.serializer(), value.textTruncate)
    if (output.shouldEncodeElementDefault(descriptor, 47) || value.textMaxLines != null) output.encodeNullableSerializableElement(descriptor, 47, Int.serializer(), value.textMaxLines)
    output.endStructure(descriptor)
  }
}
