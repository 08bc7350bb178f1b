/*
 * A single process-wide slot for the pending login. Callers read managerInstance, which is null
 * when no login waits, and hand the browser's answer to its resume.
 */
package a0

/** The web login in progress: [managerInstance] is set while a login waits for the browser's answer. */
object WebAuthProvider {
    @JvmField var managerInstance: ResumableManager? = null

    fun interface ResumableManager {
        /** Resumes the login with the browser's [result]; false if it was not this login's. */
        fun resume(result: X.AuthorizeResult): Boolean
    }
}
