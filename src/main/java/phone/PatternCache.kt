/*
 * Compiles each regex once, keeping only the size most recently used.
 */
package phone

import java.util.regex.Pattern

/** The last [size] regexes used, compiled. */
class PatternCache(private val size: Int) {
    private val cache = object : LinkedHashMap<String, Pattern>(size, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, Pattern>?) = this.size > size
    }

    /**
     * Synchronized because an access-ordered map reorders itself on every read.
     */
    @Synchronized fun patternFor(regex: String): Pattern = cache.getOrPut(regex) { Pattern.compile(regex) }
}
