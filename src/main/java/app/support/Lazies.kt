/*
 * Wraps Kotlin's lazy, which is synchronized by default, so concurrent first reads share one
 * value.
 */
package app.support

object Lazies {
    fun <T> create(initializer: () -> T): Lazy<T> = lazy(initializer)
}
