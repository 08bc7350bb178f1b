package y5

/** An error that wraps another, [a]. */
class V_2(@JvmField val a: Throwable) : Exception(a)
