/*
 * A Kotlin Random backed by a java.util.Random. nextBits keeps the top bitCount bits of an int,
 * and returns zero for bitCount 0.
 */
package app.random

import kotlin.random.Random

/**
 * A Kotlin Random whose bits come from the java.util.Random that [getRandom] gives.
 */
abstract class RandomSource : Random() {
    abstract fun getRandom(): java.util.Random

    override fun nextBits(bitCount: Int): Int = getRandom().nextInt().ushr(32 - bitCount) and (-bitCount).shr(31)
}
