/*
 * Gives Java callers a static entry to Kotlin's CharSequence.contains.
 */
package app.text

object StringUtils {
    /** Whether [text] holds [other], ignoring case when [ignoreCase]. */
    @JvmStatic fun contains(text: CharSequence, other: CharSequence, ignoreCase: Boolean): Boolean = text.contains(other, ignoreCase)
}
