/*
 * Counts the uses of one wake lock so it can be released step by step or all at once.
 */
package power

import android.os.PowerManager

/** A wake lock taken [refCount] times, under [tag]; DispatchRunnable(3) lets it go on timeout. */
class WakeLockHolder(val wakeLock: PowerManager.WakeLock, val tag: String) {
    val lock = Any()
    var refCount = 0

    fun isHeld() = wakeLock.isHeld

    fun release() {
        // The count never drops below zero.
        if (refCount > 0) refCount--
        if (wakeLock.isHeld) wakeLock.release()
    }

    fun forceRelease() { while (refCount > 0 && wakeLock.isHeld) release() }
}
