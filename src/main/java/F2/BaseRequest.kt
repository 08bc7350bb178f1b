/*
 * A subclass supplies execute; threadSwitcher is an untyped, nullable field any caller may set.
 */
package F2

/** A request run in the background: [threadSwitcher] is its thread switcher, [execute] runs it and answers its result. */
abstract class BaseRequest {
    @JvmField var threadSwitcher: Any? = null

    abstract fun execute(): Any?
}
