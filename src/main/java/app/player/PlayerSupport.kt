/*
 * Supports video and audio playback. VideoTextureView's media listeners scale its frame to a
 * centre crop, mark completion, and start a play that was asked for before preparing finished.
 * playAudio and pauseAudio work on the single audio player held in the app object's audioPlayback,
 * keyed by container id. Starting audio for a new container or URL releases the old player. The
 * container's controls are collected from all form elements and stored under the container id. A
 * new MediaPlayer then prepares asynchronously with listeners built from those controls.
 */
package app.player

import android.graphics.Matrix
import android.media.MediaPlayer
import kotlin.math.max

/** Where a VideoTextureView's player stands. */
enum class PlayerState { UNINITIALIZED, PLAY, PAUSE, STOP, END }

/** Told about a VideoTextureView's player. */
interface PlayerListener

/** Scales the video to cover its view, cropping what overflows (centre crop). */
class VideoSizeListener(private val view: VideoTextureView) : MediaPlayer.OnVideoSizeChangedListener {
    /**
     * TextureView stretches each frame to fill the view, so the matrix below undoes that stretch
     * and applies a uniform cover scale.
     */
    override fun onVideoSizeChanged(mp: MediaPlayer, width: Int, height: Int) {
        val viewWidth = view.width.toFloat()
        val viewHeight = view.height.toFloat()
        // A zero size would make a division below meaningless, so the transform is left as it is.
        if (width == 0 || height == 0 || viewWidth == 0f || viewHeight == 0f) return
        // Example: a 1080x1920 view and a 1920x1080 video give max(0.5625, 1.78) = 1.78, the
        // larger of the two fits, so the video covers both sides.
        val scale = max(viewWidth / width, viewHeight / height)
        // Continuing that example, the x factor is 1920×1.78/1080 ≈ 3.16 and the y factor is
        // 1080×1.78/1920 = 1.0, both about the view centre. The sides are cropped and the height
        // fits exactly.
        view.setTransform(Matrix().apply { setScale(width * scale / viewWidth, height * scale / viewHeight, viewWidth / 2, viewHeight / 2) })
    }
}

/**
 * Marks the view's player as finished when playback ends.
 */
class CompletionListener(private val view: VideoTextureView) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer) {
        // END is the only state this listener sets; other states are set by the view.
        view.state = PlayerState.END
    }
}

/** Marks the player prepared and starts it when a play was asked for meanwhile. */
class PreparedListener(private val view: VideoTextureView) : MediaPlayer.OnPreparedListener {
    override fun onPrepared(mp: MediaPlayer) {
        // prepared is set before the play call because play can depend on it.
        view.prepared = true
        // A play asked for before preparing finished only runs here, once.
        if (view.playRequested) view.play()
    }
}

/**
 * Plays [action]'s audio (play / openaudio): the playing audio resumes when it is the same; else a new player prepares the
 * URL, with the container's play and pause controls handed to the media listeners, and starts once prepared.
 */
fun playAudio(activity: com.tormenix.previewer.activities.BravoActivity, action: app.action.PlayAudioAction) {
    // Holds at most one player at a time, app-wide.
    val playing = com.tormenix.previewer.BravoApp.audioPlayback
    // The same container and URL means this audio is already loaded, so the activity resumes it
    // without a new player.
    if (playing != null && playing.key == action.containerId && playing.source == action.url) return activity.playAudio(action)
    // Releasing frees the old player before its reference is dropped; a different container or URL
    // always replaces it.
    playing?.player?.release()
    // Cleared so nothing reaches the released player while the new one prepares.
    com.tormenix.previewer.BravoApp.audioPlayback = null
    // Gathers controls from every page's form elements whose blockId is this container.
    val controls = com.tormenix.previewer.BravoApp.formElements.values.flatten().filter { it.blockId == action.containerId }
    // Stored under the container id so later handlers can find these controls.
    com.tormenix.previewer.BravoApp.elementsByKey[action.containerId] = controls
    // The pause control stops taking taps while the new player prepares; the prepared listener
    // receives it.
    val control = controls.firstOrNull { it.text == "action:pause" }?.view?.apply { isClickable = false }
    // The play control serves as the indicator that the prepared, error and completion listeners
    // update.
    val indicator = controls.firstOrNull { it.text == "action:play" }?.view
    MediaPlayer().apply {
        setOnPreparedListener(account.MediaPreparedListener(indicator, control, action, this, activity))
        setOnErrorListener(account.MediaErrorListener(indicator))
        setOnCompletionListener(account.MediaCompletionListener(indicator, action))
        // The URL is set only after the listeners, so none of them can be missed.
        setDataSource(action.url)
        // prepareAsync returns at once; playback begins in the prepared listener.
        prepareAsync()
    }
}

/** Pauses the audio of [action]'s container if it plays. */
fun pauseAudio(action: app.action.PauseAction) {
    // Nothing happens when another container's audio plays or the player is already paused.
    com.tormenix.previewer.BravoApp.audioPlayback?.takeIf { it.key == action.containerId }?.player?.takeIf { it.isPlaying }?.pause()
}
