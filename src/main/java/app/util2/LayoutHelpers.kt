package app.util2

import app.layout.ComponentLayout
import app.map.util.PageEntries
import app.map.util.getMaxItemCount
import app.page.Padding
import app.page.TextSpan
import app.spans.LetterSpacingSpan
import app.support2.percentOf
import app.support2.scaleDp
import app.util.isBold
import color.ColorUtils
import android.graphics.Typeface
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.URLSpan
import android.text.style.UnderlineSpan
import java.util.Locale

// The layout, tag and text helpers of UiHelpers.kt that the renderer uses, moved here so they
// compile while UiHelpers' permission and sign-in helpers wait for their classes.

fun computeLayoutBounds(
    padding: Padding?,
    baseWidth: Int,
    baseHeight: Int,
    isLandscape: Boolean = false,
    densityDpi: Int = 0,
    hasToolbar: Boolean = false,
    hasNavigation: Boolean = false
): ComponentLayout {
    // Compute padding offsets in pixels
    val extraTop = percentOf(padding?.top ?: 0f, baseHeight).toFloat()
    val extraBottom0 = percentOf(padding?.bottom ?: 0f, baseHeight).toFloat()

    // Determine extra bottom adjustments
    val extraBottom = when {
        // Landscape subtracts densityDpi, and other orientations add it. For example, extraBottom0
        // = 40 and densityDpi = 24 gives 16 in landscape and 64 otherwise.
        isLandscape -> extraBottom0 - densityDpi
        densityDpi != 0 -> extraBottom0 + densityDpi
        else -> extraBottom0
    }
    // Either bar adds getMaxItemCount() once, even when both are present.
    val finalExtraBottom = if (hasToolbar || hasNavigation) extraBottom + getMaxItemCount() else extraBottom

    // Compute left/right offsets
    val left = percentOf(padding?.left ?: 0f, baseWidth)
    val right = percentOf(padding?.right ?: 0f, baseWidth)
    val offsets = Padding(left, extraTop, right, finalExtraBottom)

    // Calculate content size and bottom alignment offset
    val contentWidth = baseWidth - (right + left).toInt()
    // Content height uses the raw bottom percentage, so the landscape, density, toolbar and
    // navigation adjustments move bottomOffset but never change contentHeight.
    val contentHeight = baseHeight - (percentOf(padding?.bottom ?: 0f, baseHeight) + extraTop).toInt()
    // A non-positive bottom adjustment is ignored here. For example, with extraTop = 10, a value
    // of 30 gives 40, while -5 gives 10.
    val bottomOffset = if (finalExtraBottom > 0) extraTop + finalExtraBottom else extraTop

    return ComponentLayout(contentWidth, contentHeight, offsets, bottomOffset)
}

/**
 * All four sides are a percentage of the same totalPx, while computeLayoutBounds measures left and
 * right against the width.
 */
fun scaleInsets(padding: Padding?, totalPx: Int): Padding {
    val pLeft = percentOf(padding?.left ?: 0f, totalPx).toFloat()
    val pTop = percentOf(padding?.top ?: 0f, totalPx).toFloat()
    val pRight = percentOf(padding?.right ?: 0f, totalPx).toFloat()
    val pBottom = percentOf(padding?.bottom ?: 0f, totalPx).toFloat()
    return Padding(pLeft, pTop, pRight, pBottom)
}
/**
 * The whole entry is returned, prefix included.
 */
fun List<String>.findActionEntry(): String? {
    return firstOrNull { it.startsWith("action:", ignoreCase = true) }
}
fun List<String>.findIgnoreCase(matchPrefix: String): String? = this.firstOrNull {
    it.startsWith(matchPrefix, ignoreCase = true)
}
/**
 * Matching is case-sensitive and skips "action:" entries. The value after the first colon is
 * returned, so prefix "display" on "display:fullscreen" gives "fullscreen".
 */
fun List<String>.findPrefixedValue(prefix: String): String? = this.firstOrNull { entry ->
    entry.startsWith("$prefix:") && !entry.startsWith("action:")
}?.let { entry -> entry.substring(entry.indexOf(":") + 1) }
fun List<String>.isFullscreen(): Boolean {
    return this.findIgnoreCase("display:fullscreen") != null ||
            this.findIgnoreCase("aspectratio:screen") != null
}
fun List<String>.containsExact(value: String): Boolean = this.any { it == value }
/**
 * This is a case-insensitive prefix test, not equality.
 */
fun List<String>.containsIgnoreCase(value: String): Boolean = this.any { it.startsWith(value, ignoreCase = true) }
/**
 * Both null and empty give true.
 */
fun CharSequence?.isBlank(): Boolean = this?.all { Character.isWhitespace(it) } ?: true


fun buildStyledText(spans: List<TextSpan>): SpannableString {

    var combined = ""
    for (span in spans) {
        span.text?.let { combined += it }
    }

    for (span in spans) {

        val style = PageEntries.findRecord(span.styleId, false)
        // A missing style or an unknown transform leaves the text unchanged.
        style?.textTransform.let { transformation ->
            when(transformation){
                "lower" -> {
                    span.text?.let {
                        val replacement = it.lowercase(Locale.getDefault())
                        // replace changes every occurrence of this text in combined, including
                        // parts that belong to other spans.
                        combined = combined.replace(it, replacement)
                    }
                }

                "upper" -> {
                    span.text?.let {
                        val replacement = it.uppercase(Locale.getDefault())
                        combined = combined.replace(it, replacement)
                    }
                }

                "title" -> {
                    span.text?.let {
                        val replacement = it.split(" ").joinToString(" ") { w -> w.replaceFirstChar { c -> c.titlecase(Locale.getDefault()) } }
                        combined = combined.replace(it, replacement)
                    }
                }
            }
        }
    }

    val sb = SpannableString(combined)
    for (span in spans) {
        val style = PageEntries.findRecord(span.styleId, false)
        val text = span.text
        // The span is found by its first case-insensitive match, because the transforms above may
        // have changed its case. A span whose text repeats is styled at the first occurrence only.
        if (style != null && text != null && sb.contains(text, ignoreCase = true)) {
            val start = sb.indexOf(text, ignoreCase = true)
            val end = start + text.length

            val color = style.color
            if (color != null) {
                val colorInt = ColorUtils.parseColorOrDefault(color)
                // 33 equals Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge does
                // not take the span.
                sb.setSpan(/* what = */ ForegroundColorSpan(colorInt), /* start = */ start, /* end = */ end, /* flags = */ 33)
            }
            val fontSize = style.fontSize
            if (fontSize != null) {
                // The true argument makes the size count in dp.
                sb.setSpan(AbsoluteSizeSpan(scaleDp(fontSize).toInt(), true), start, end, 33)
            }

            val spanStyle = style.italic
            if (spanStyle == true && isBold(style)) {
                // Both bold and italic
                sb.setSpan(StyleSpan(Typeface.BOLD_ITALIC), start, end, 33)
            } else if (isBold(style)) {
                // Bold only
                sb.setSpan(StyleSpan(Typeface.BOLD), start, end, 33)
            } else if (spanStyle == true) {
                // Italic only
                sb.setSpan(StyleSpan(Typeface.ITALIC), start, end, 33)
            }

            val textSize = style.letterSpacing
            if (textSize != null && textSize != 0f) {
                // Letter spacing is scaled from hundredths times 8. For example, 50 becomes 4.0.
                sb.setSpan(LetterSpacingSpan(textSize.div(100).times(8)), start, end, 33)
            }

            val mutationType = style.textDecoration
            if (mutationType != null) {
                if (mutationType == "underline") {
                    sb.setSpan(UnderlineSpan(), start, end, 33)
                } else if (mutationType == "strike") {
                    sb.setSpan(StrikethroughSpan(), start, end, 33)
                }
            }

            span.url?.let {
                sb.setSpan(URLSpan(it), start, end, 33)
            }
        }
    }
    return sb
}

private val UPPER_BEGIN = 'A'.code
private val UPPER_END = 'Z'.code

/**
 * ASCII-only lowercase conversion.
 */
fun String.toLowerAscii(): String {
    val length = this.length
    for (index in 0 until length) {
        val c = this[index].code
        // A string with no ASCII capitals is returned as the same instance. Otherwise, xor 0x20
        // clears the case bit, for example 'A' (65) becomes 'a' (97). Non-ASCII characters and the
        // current locale never affect the result.
        if (c in UPPER_BEGIN..UPPER_END) {
            return buildString(length) {
                append(this@toLowerAscii, 0, index)
                for (i in index until length) {
                    val ch = this@toLowerAscii[i].code
                    append(
                        if (ch in UPPER_BEGIN..UPPER_END) {
                            (ch xor 0x20).toChar()
                        } else {
                            this@toLowerAscii[i]
                        }
                    )
                }
            }
        }
    }
    return this
}
