package app.random

import cache.Cache
import java.util.Random

class CachedRandomSource : RandomSource() {

    @JvmField
    val randomProvider: Cache = Cache(5)

    /**
     * The cast throws if the cache yields anything but a Random.
     */
    override fun getRandom(): Random {
        return randomProvider.get() as Random
    }
}
