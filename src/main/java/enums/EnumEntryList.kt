/*
 * Wraps the entries array as a List without copying it. size and get read straight from the array.
 */
package enums

/** An enum class's entries as a read-only list, in declaration order. */
class EnumEntryList(private val entries: Array<Enum<*>>) : AbstractList<Enum<*>>() {
    override val size: Int get() = entries.size
    override fun get(index: Int): Enum<*> = entries[index]
}
