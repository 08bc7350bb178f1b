/*
 * Each queued call is replayed through run() once the delegate exists.
 */
package delegate

/** A lifecycle call the map host queues until its delegate exists; [state] is the lifecycle level the call brings the map to. */
interface PendingAction {
    fun state(): Int
    fun run()
}
