/*
 * Declares the two answers to a certificate error: cancel or proceed.
 */
package ssl

/** The user's answer to a page's certificate error. */
interface SslErrorChoice {
    fun cancel2()
    fun proceed2()
}
