/*
 * Resolves a font name to a typeface: the cached one first, else one loaded from the saved file
 * and cached, else the default; then applies bold and italic from the style.
 */
package app.deeplink

import android.graphics.Typeface
import app.map.util.getAsset
import app.page.ComponentStyle
import com.tormenix.previewer.BravoApp
import app.util.isBold
import java.io.File
import java.util.Hashtable

/** Typefaces of the definition's font files, loaded once from the files cacheFonts saved. */
object FontCache {
    /**
     * Keyed by font file name; Hashtable synchronizes each access, so lookups from several threads
     * don't corrupt it.
     */
    @JvmField val cache = Hashtable<String, Typeface>()

    /**
     * The typeface of font file [name], in the weight and slant [style] asks for; the default
     * typeface while the file isn't cached. [mode] 2 is the only one callers use.
     */
    @JvmStatic fun resolve(name: String?, style: ComponentStyle?, mode: Int): Typeface {
        // A null name, an unknown asset or a file not on disk all give Typeface.DEFAULT without
        // caching, so a later call tries the file again.
        val base = name?.let { cache[it] } ?: name?.let { getAsset(it, false) }
            ?.let { File(BravoApp.instance.filesDir, it.name ?: "") }?.takeIf { it.exists() }
            ?.let { file -> Typeface.createFromFile(file).also { cache[name] = it } } ?: Typeface.DEFAULT
        val bold = style != null && isBold(style)
        val italic = style?.italic == true
        // Example: a bold italic style gives BOLD_ITALIC, and a style that is neither bold nor
        // italic gives NORMAL.
        return Typeface.create(base, if (bold && italic) Typeface.BOLD_ITALIC else if (bold) Typeface.BOLD else if (italic) Typeface.ITALIC else Typeface.NORMAL)
    }
}
