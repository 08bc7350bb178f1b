/*
 * Models the shared styles that pages, blocks and components look up by id, plus their spacing,
 * shadow and asset-file parts, with a serializer for each part. The four list fields of
 * ComponentStyle have their serializers in listSerializers, at those fields' constructor
 * positions. FontFile is the only model here with a required key, name; every other key may be
 * absent.
 */
package app.page

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

/**
 * A style that pages, blocks and components refer to by id, read by StyleSerializer in its
 * constructor order. Sizes and spacings are percentages. layoutWidth and layoutHeight hold the size
 * last laid out with this style.
 */
@Serializable(with = StyleSerializer::class)
class ComponentStyle(
    val id: String,
    val color: String? = null,
    val backgroundColor: String? = null,
    val textBackgroundColor: String? = null,
    val activeColor: String? = null,
    val activeTextColor: String? = null,
    val inactiveColor: String? = null,
    val inactiveTextColor: String? = null,
    val fontId: String? = null,
    val fontSize: Float? = null,
    val lineHeight: Float? = null,
    val letterSpacing: Float? = null,
    val width: Float? = null,
    val height: Float? = null,
    val margins: Padding? = null,
    val padding: Padding? = null,
    val positioning: Padding? = null,
    val textAlign: String? = null,
    val horizontalPosition: String? = null,
    val verticalPosition: String? = null,
    val scaleType: String? = null,
    val opacity: Int? = null,
    val gradientType: String? = null,
    val gradientPositions: List<Float>? = null,
    val gradientColorStops: List<String>? = null,
    val overlay: Boolean? = null,
    val aspectRatio: Float? = null,
    val borderWidth: Float? = null,
    val borderColor: String? = null,
    val shadow: BorderConfig? = null,
    val cornerRadius: Float? = null,
    val cornerRadii: List<Float>? = null,
    val minHeight: Float? = null,
    val textTransform: String? = null,
    val textDecoration: String? = null,
    val rotation: Float? = null,
    val behavior: String? = null,
    val italic: Boolean? = null,
    val fontWeight: Int? = null,
    val anchor: String? = null,
    val modalHeight: Int? = null,
    val modalResizable: Boolean? = null,
    val popupColor: String? = null,
    val popupBlur: Boolean? = null,
    val pageSwipe: String? = null,
    val originalSize: List<Float>? = null,
    val textTruncate: String? = null,
    val textMaxLines: Int? = null,
) {
    // Filled during layout, not decoded: the size last computed with this style, null until then.
    var layoutWidth: Int? = null
    var layoutHeight: Int? = null

    // One slot per constructor parameter, 48 in all, so each index names a field: 23 is
    // gradientPositions, 24 gradientColorStops, 31 cornerRadii and 45 originalSize.
    companion object {
        /** The list serializers at elements 23, 24, 31 and 45 that StyleSerializer reads; no others. */
        @Suppress("UNCHECKED_CAST")
        val listSerializers = arrayOfNulls<KSerializer<*>>(48).also {
            // The positions, radii and original size are Float lists; the colour stops are a
            // String list.
            it[23] = ListSerializer(Float.serializer())
            it[24] = ListSerializer(String.serializer())
            it[31] = ListSerializer(Float.serializer())
            it[45] = ListSerializer(Float.serializer())
        } as Array<KSerializer<*>>
    }
}

/** Four sides, each a percentage (JSON "margins", "paddings", "positioning"). */
@Serializable(with = SpacingSerializer::class)
data class Padding(
    val left: Float? = null,
    val top: Float? = null,
    val right: Float? = null,
    val bottom: Float? = null,
)

/** A style's shadow: colour, spread and offset as percentages of the width. */
@Serializable(with = ShadowSerializer::class)
class BorderConfig(
    val color: String? = null,
    val spread: Float? = null,
    val offset: Coordinate? = null,
)

/** An asset file (font, image, animation) by name; cached is set once it is downloaded. */
@Serializable(with = FontFileSerializer::class)
class FontFile(
    @JvmField val url: String?,
    @JvmField val name: String,
    val path: String? = null,
) {
    /**
     * Never decoded, so each decoded FontFile starts uncached.
     */
    var cached: Boolean = false
}

/**
 * Every side is an optional Float, so {"left": 5} gives Padding(5, null, null, null).
 */
object SpacingSerializer : FieldsSerializer<Padding>(
    "Spacing", listOf("left", "top", "right", "bottom"),
    { List(4) { Float.serializer() } },
    { Padding(it[0] as Float?, it[1] as Float?, it[2] as Float?, it[3] as Float?) },
    { listOf(it.left, it.top, it.right, it.bottom) },
)

/**
 * offset is read with CoordinateSerializer; colour and spread are optional.
 */
object ShadowSerializer : FieldsSerializer<BorderConfig>(
    "Shadow", listOf("color", "spread", "offset"),
    { listOf(String.serializer(), Float.serializer(), CoordinateSerializer) },
    { BorderConfig(it[0] as String?, it[1] as Float?, it[2] as Coordinate?) },
    { listOf(it.color, it.spread, it.offset) },
)

/**
 * name is required, so a font-file object without "name" throws MissingFieldException. url and
 * path may be absent.
 */
object FontFileSerializer : FieldsSerializer<FontFile>(
    "FontFile", listOf("url", "name", "path"),
    { listOf(String.serializer(), String.serializer(), String.serializer()) },
    { FontFile(it[0] as String?, it[1] as String, it[2] as String?) },
    { listOf(it.url, it.name, it.path) },
    required = setOf("name"),
)
