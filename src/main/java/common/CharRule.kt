/*
 * Both are single-method interfaces, so each can be given as a lambda.
 */
package common

/** Which characters an input-mask slot accepts. */
fun interface CharRule {
    fun accepts(c: Char): Boolean
}

/** Where crash reporting reads its current settings from. */
fun interface SettingsSource {
    fun settings(): Any?
}
