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
                val i = charSequence.indexOfAny(arg as CharArray, offset as Int, ignoreCase)
                // Char matches return early with length 1, so they skip the length lookup at the
                // end.
                return if (i < 0) null else Pair(i, 1)
            }

            else -> {
                val collection = arg as List<String?>
                var _beg = null as Pair<Int, String>?
                if (ignoreCase || collection.size != 1) {
                    val dStart = offset as Int
                    // On this path a negative offset is clamped to 0, while the single-string
                    // branch passes the offset through unchanged.
                    val coercedOffset = if (dStart < 0) 0 else dStart
                    val g1 = IntProgression.fromClosedRange(coercedOffset, charSequence.length, 1)
                    val c = g1.step
                    val b = g1.last
                    var index = coercedOffset

                    fun matchesAtIndex(key: String): Boolean {
                        return if (charSequence is String) {
                            key.regionMatches(0, charSequence as String, index, key.length, ignoreCase)
                        } else {
                            (key as CharSequence).regionMatches(0, charSequence, index, key.length, ignoreCase)
                        }
                    }

                    // Only walk the progression when the start index lies within it
                    val inRange = c > 0 && index <= b || c < 0 && b <= index
                    // The loop uses c as the step and b as the last index, so it runs only when
                    // the start index lies on that progression.
                    if (inRange) {
                        while (true) {
                            // The first key in list order wins, so earlier keys take priority when
                            // several match at one index; a null entry throws.
                            val key: String? = collection.firstOrNull { matchesAtIndex(it!!) == true }
                            if (key != null) {
                                _beg = Pair(index, key)
                                break
                            }
                            // Stop after testing b itself, so that index is checked before the
                            // walk ends.
                            if (index == b) break
                            index += c
                        }
                    }
                } else {
                    val t0 = collection.single() as String
                    val i2 = charSequence.indexOf(t0, offset as Int, false)
                    if (i2 >= 0) {
                        _beg = Pair(i2, t0)
                    }
                }

                _beg ?: null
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
