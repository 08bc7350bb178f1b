/*
 * Returns value unchanged, or throws IllegalArgumentException with a fixed message when value is
 * null.
 */
package checks

object Checks {
    @JvmStatic fun checkNotNull(value: Any?): Any = requireNotNull(value) { "Cannot return null from a non-@Nullable @Provides method" }
}
