/*
 * canLog checks Android's loggable setting for the FirebaseCrashlytics tag, whatever the receiver.
 */
package logging

import android.util.Log

typealias Logger = Logger3

/** Whether messages of [level] are logged. */
fun Logger3.canLog(level: Int): Boolean = Log.isLoggable("FirebaseCrashlytics", level)
