/*
 * Static helpers for Java callers: dropping nulls from an iterable, and reading a size without
 * iterating, with a default for non-collections.
 */
package collect

object CollectionUtils {
    @JvmStatic fun <T> filterNotNull(list: Iterable<T?>): List<T> = list.filterNotNull()
}

object CollectionSizes {
    /** The collection's size, or [default] when it is not a Collection. */
    @JvmStatic fun sizeOrDefault(items: Iterable<*>, default: Int): Int = if (items is Collection<*>) items.size else default
}
