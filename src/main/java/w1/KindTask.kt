package w1

/** One of several small jobs, chosen by [kind]; [target] is what it works on. */
class KindTask(@JvmField val target: Any?, @JvmField val kind: Int)
