package y5

/** An error that wraps another, [wrapped]. */
class WrappedException(@JvmField val wrapped: Throwable) : Exception(wrapped)
