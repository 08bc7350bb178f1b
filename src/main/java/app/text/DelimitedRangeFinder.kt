package app.text

/**
 * kind selects the search: 0 treats arg as a CharArray, any other value treats it as a List of
 * strings.
 */
class DelimitedRangeFinder(
    val kind: Int,  // 0 = chars, otherwise strings
    val arg: Any,
    val ignoreCase: Boolean
) : Function2<CharSequence, Any, Any?> {

    override fun invoke(
        charSequence: CharSequence,
        offset: Any
    ): Any? {
        // offset is Object from Java
        val beg = when (kind) {
            0 -> {
                val found = charSequence.indexOfAny(arg as CharArray, offset as Int, ignoreCase)
                // Char matches return early with length 1, so they skip the length lookup at the
                // end.
                return if (found < 0) null else Pair(found, 1)
            }

            else -> {
                val collection = arg as List<String?>
                var match = null as Pair<Int, String>?
                if (ignoreCase || collection.size != 1) {
                    val start = offset as Int
                    // On this path a negative offset is clamped to 0, while the single-string
                    // branch passes the offset through unchanged.
                    val coercedOffset = if (start < 0) 0 else start
                    val progression = IntProgression.fromClosedRange(coercedOffset, charSequence.length, 1)
                    val step = progression.step
                    val last = progression.last
                    var index = coercedOffset

                    fun matchesAtIndex(key: String): Boolean {
                        return if (charSequence is String) {
                            key.regionMatches(0, charSequence as String, index, key.length, ignoreCase)
                        } else {
                            (key as CharSequence).regionMatches(0, charSequence, index, key.length, ignoreCase)
                        }
                    }

                    // Only walk the progression when the start index lies within it
                    val inRange = step > 0 && index <= last || step < 0 && last <= index
                    // The loop uses step as the step and last as the last index, so it runs only when
                    // the start index lies on that progression.
                    if (inRange) {
                        while (true) {
                            // The first key in list order wins, so earlier keys take priority when
                            // several match at one index; a null entry throws.
                            val key: String? = collection.firstOrNull { matchesAtIndex(it!!) == true }
                            if (key != null) {
                                match = Pair(index, key)
                                break
                            }
                            // Stop after testing last itself, so that index is checked before the
                            // walk ends.
                            if (index == last) break
                            index += step
                        }
                    }
                } else {
                    val key = collection.single() as String
                    val found = charSequence.indexOf(key, offset as Int, false)
                    if (found >= 0) {
                        match = Pair(found, key)
                    }
                }

                match ?: null
            }
        }

        if (beg == null) {
            return null
        }
        // The result pairs the start index with the matched key's length, not an end index.
        val end = beg.second.length
        return Pair(beg.first, end)
    }
}
