package result

/** A failed result carried as a value; MapSupport.rethrowFailure throws its exception. */
class WrappedFailure(@JvmField val exception: Throwable)
