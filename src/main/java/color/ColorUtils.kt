/*
 * Lenient colour parsing: surrounding spaces are trimmed, and any value that parseColor rejects
 * gives transparent.
 */
package color

import android.graphics.Color

object ColorUtils {
    /** A "#RRGGBB" or "#AARRGGBB" colour; anything unparsable is transparent. */
    @JvmStatic fun parseColorOrDefault(hex: String?): Int =
        try { Color.parseColor(hex?.trim()) } catch (e: RuntimeException) { Color.TRANSPARENT }
}
