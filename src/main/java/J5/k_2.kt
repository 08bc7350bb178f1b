package J5

/** A holder of the lazily made list receiver [f]. */
class k_2(@JvmField val f: Lazy<d_2>)

/** Takes a list of items (i). */
fun interface d_2 {
    fun i(items: ArrayList<*>)
}
