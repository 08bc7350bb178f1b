/*
 * Declares logged task records, queue tags and a shared logger.
 */
package tasklog

import java.util.logging.Logger

/** A logged task: [message] is its name. */
open class LogRecord(val message: String)

/** The queue a logged task runs on: [text] is its name. */
open class LogTag(val text: String)

object AppLog {
    val logger: Logger = Logger.getLogger(AppLog::class.java.name)
}
