/*
 * Gives each library object a static entry that does one posted job on it, so a runnable needs
 * only the object and the job's arguments. Each entry reaches into one field (a listener list, a
 * queue, a tracker or a camera manager) and calls one library method. TransactionExecutor alone
 * keeps its own logic: it chains runnables so that at most one of them is on the executor at a
 * time.
 */
package app.fragments

import android.graphics.Typeface
import androidx.room.InvalidationTracker
import com.journeyapps.barcodescanner.camera.CameraManager
import com.journeyapps.barcodescanner.camera.CameraParametersCallback
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import java.util.ArrayDeque
import java.util.concurrent.Executor

// The library jobs DispatchTask runs (kinds 4 to 8, 13, 14, 16, 17, 23): the library classes have no such members or are internal.

object ResourcesCompat {
    /** A font load's callback; its posted job (notifyFontRetrieved) hands it the loaded typeface. */
    abstract class FontCallback : androidx.core.content.res.ResourcesCompat.FontCallback() {
        companion object {
            /**
             * Hands the typeface straight to the callback, on whichever thread runs the job.
             */
            @JvmStatic fun notifyFontRetrieved(callback: FontCallback, typeface: Typeface) = callback.onFontRetrieved(typeface)
        }
    }
}

/** Lifecycle's queue of jobs held back while the lifecycle is paused; its posted job (enqueue) queues one. */
class DispatchQueue {
    /**
     * Jobs are added at the tail, keeping the order they were held back in; the deque itself isn't
     * synchronized.
     */
    val queue = ArrayDeque<Runnable>()

    companion object {
        @JvmStatic fun enqueue(dispatchQueue: DispatchQueue, runnable: Runnable) = dispatchQueue.queue.add(runnable)
    }
}

/** Room's client for invalidations from other processes; its posted job (notifyTablesChanged) tells the tracker which tables changed. */
class MultiInstanceInvalidationClient(val invalidationTracker: InvalidationTracker) {
    companion object {
        /**
         * The spread operator passes the table names as the tracker's varargs.
         */
        @JvmStatic fun notifyTablesChanged(client: MultiInstanceInvalidationClient, tables: Array<String>) = client.invalidationTracker.notifyObserversByTableNames(*tables)
    }
}

/** Room's executor that runs transactions one after another on [executor]; its job (runThenScheduleNext) runs one and starts the next. */
class TransactionExecutor(private val executor: Executor) : Executor {
    /**
     * Wrapped jobs waiting their turn, oldest first.
     */
    private val tasks = ArrayDeque<Runnable>()
    /**
     * The wrapped job now on the executor. It is null while idle, which is what lets execute start
     * a new chain.
     */
    private var active: Runnable? = null

    @Synchronized override fun execute(command: Runnable) {
        // Wrapping makes the job's end, even by throwing, schedule the next one.
        tasks.offer(Runnable { runThenScheduleNext(command, this) })
        // Example: A and B arrive together; A starts, B waits, and A's finally block starts B.
        if (active == null) scheduleNext()
    }

    @Synchronized fun scheduleNext() {
        // poll gives null on an empty queue, so active goes back to null.
        active = tasks.poll()
        active?.let { executor.execute(it) }
    }

    companion object {
        /**
         * The finally block keeps the chain going when the command throws; the exception still
         * reaches the executor.
         */
        @JvmStatic fun runThenScheduleNext(command: Runnable, transactionExecutor: TransactionExecutor) = try { command.run() } finally { transactionExecutor.scheduleNext() }
    }
}

/** The YouTube player's JavaScript bridge; its posted jobs hand one player value to each of [owner]'s listeners. */
class YouTubePlayerBridge(val owner: com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge.YouTubePlayerBridgeCallbacks) {
    companion object {
        /**
         * Each listener gets the owner's player instance and the value, in list order; a listener
         * that throws stops the rest.
         */
        @JvmStatic fun sendPlaybackQualityChange(bridge: YouTubePlayerBridge, quality: PlayerConstants.PlaybackQuality) = bridge.owner.listeners.forEach { it.onPlaybackQualityChange(bridge.owner.getInstance(), quality) }
        @JvmStatic fun sendPlaybackRateChange(bridge: YouTubePlayerBridge, rate: PlayerConstants.PlaybackRate) = bridge.owner.listeners.forEach { it.onPlaybackRateChange(bridge.owner.getInstance(), rate) }
        @JvmStatic fun sendVideoId(bridge: YouTubePlayerBridge, videoId: String) = bridge.owner.listeners.forEach { it.onVideoId(bridge.owner.getInstance(), videoId) }
        @JvmStatic fun sendError(bridge: YouTubePlayerBridge, error: PlayerConstants.PlayerError) = bridge.owner.listeners.forEach { it.onError(bridge.owner.getInstance(), error) }
        @JvmStatic fun sendStateChange(bridge: YouTubePlayerBridge, state: PlayerConstants.PlayerState) = bridge.owner.listeners.forEach { it.onStateChange(bridge.owner.getInstance(), state) }
    }
}

/** The barcode scanner's camera; its posted job (changeCameraParameters) changes the open camera's parameters. */
class CameraInstance(val cameraManager: CameraManager) {
    companion object {
        /**
         * Passes the callback to the scanner's camera manager unchanged.
         */
        @JvmStatic fun changeCameraParameters(instance: CameraInstance, callback: CameraParametersCallback) = instance.cameraManager.changeCameraParameters(callback)
    }
}
