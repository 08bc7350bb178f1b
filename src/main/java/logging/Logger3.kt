/*
 * Forwards each call to Timber at a fixed priority. debug, log and logf log at debug level, while
 * info, error and warn log at their own levels.
 */
package logging

import timber.log.Timber

/**
 * The app's logger, on Timber. Callers reach it as Logger3 itself or through the log, logger,
 * instance and tree names, which are all this same logger.
 */
object Logger3 {
    @JvmField val log = this
    @JvmField val logger = this
    @JvmField val instance = this
    @JvmField val tree = this

    /**
     * Timber formats the message with args and drops it if no tree is planted.
     */
    @JvmStatic fun debug(message: String?, vararg args: Any?) = Timber.d(message, *args)
    @JvmStatic fun log(message: String?, vararg args: Any?) = Timber.d(message, *args)
    @JvmStatic fun logf(message: String?, vararg args: Any?) = Timber.d(message, *args)
    @JvmStatic fun info(message: String?, vararg args: Any?) = Timber.i(message, *args)
    @JvmStatic fun error(message: String?, vararg args: Any?) = Timber.e(message, *args)
    @JvmStatic fun warn(message: String?, vararg args: Any?) = Timber.w(message, *args)
}
