/*
 * Serves getRandom from one PerThreadRandom holder built with 5, casting whatever it returns to
 * Random.
 */
package app.random

import cache.PerThreadRandom
import java.util.Random

class CachedRandomSource : RandomSource() {

    @JvmField
    val randomProvider: PerThreadRandom = PerThreadRandom(5)

    override fun getRandom(): Random {
        return randomProvider.get() as Random
    }
}
