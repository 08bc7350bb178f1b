package w1

/** One of several small jobs, chosen by [a]; [b] is what it works on. */
class i_2(@JvmField val b: Any?, @JvmField val a: Int)
