/*
 * Plays a looping, muted video from a URL on a TextureView through MediaPlayer, and exposes it to
 * MediaController. Playback needs three things: a data source, finished asynchronous preparation
 * and an available surface. play() records the request before checking them, so it can be repeated
 * once the last one arrives. When the surface is destroyed, both the Surface and the player are
 * released. onSurfaceTextureAvailable then rebuilds the player from the saved source. state tracks
 * the intended play state separately from MediaPlayer, and isPlaying and pause read it.
 */
package app.player

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.view.Surface
import android.view.TextureView
import android.widget.ImageView
import android.widget.ImageView.ScaleType
import android.widget.MediaController
import java.io.IOException
import logging.Logger3

@Suppress("DEPRECATION")
class VideoTextureView(context: Context) :
    TextureView(context, null, 0),
    TextureView.SurfaceTextureListener,
    MediaController.MediaPlayerControl {

    /**
     * Null only after onSurfaceTextureDestroyed has released the player. setDataSource creates it
     * again.
     */
    var mediaPlayer: MediaPlayer? = null
    var surface :Surface? = null
    /** The URL last given to setDataSource; a player released with its surface is made again for it. */
    private var source: String? = null

    var thumbnail: ImageView? = null

    private var listener: PlayerListener? = null

    /**
     * Set only once MediaPlayer accepts the URL. play() ignores calls while it is false.
     */
    var dataSourceSet: Boolean = false
    var prepared: Boolean = false
    /**
     * Remembers that playback was asked for, so it can start when preparation or the surface
     * arrives later.
     */
    var playRequested: Boolean = false
    var surfaceReady: Boolean = false
    /**
     * Updated by the buffering listener and returned by getBufferPercentage.
     */
    var bufferPercent: Int = 0

    var state: PlayerState = PlayerState.UNINITIALIZED

    init {
        mediaPlayer = mediaPlayer?.apply { reset() } ?: MediaPlayer()
        prepared = false
        playRequested = false
        state = PlayerState.UNINITIALIZED
        setScaleType(ScaleType.CENTER_CROP)
        // Registers this view so that surface creation and destruction reach the callbacks below.
        surfaceTextureListener = this
    }

    fun play() {

        // A call made before any source is set is dropped and not remembered.
        if (!dataSourceSet) {
            Logger3.logger.log("play() was called but data source was not set.")
            return
        }
        // Set before the readiness checks, so the request survives their early returns.
        playRequested = true

        if (!prepared) {
            Logger3.logger.log("play() was called but video is not prepared yet, waiting.")
            return
        }

        if (!surfaceReady) {
            Logger3.logger.log("play() was called but view is not available yet, waiting.")
            return
        }

        if (state == PlayerState.PLAY) {
            Logger3.logger.log("play() was called but video is already playing.")
            return
        }

        // Resumes from the current position without seeking.
        if (state == PlayerState.PAUSE) {
            Logger3.logger.log("play() was called but video is paused, resuming.")
            state = PlayerState.PLAY
            mediaPlayer?.start()
            return
        }

        // Rewinds to the start, so a finished or stopped video plays again from 0.
        if (state == PlayerState.END || state == PlayerState.STOP) {
            Logger3.logger.log("play() was called but video already ended, starting over.")
            state = PlayerState.PLAY
            mediaPlayer?.seekTo(0)
            mediaPlayer?.start()
            return
        }

        // The first start, reached from UNINITIALIZED once everything is ready.
        state = PlayerState.PLAY
        mediaPlayer?.start()
    }

    fun setListener(listener: PlayerListener) {
        this.listener = listener
    }

    private fun setScaleType(scaleType: ScaleType) {

    }

    /**
     * Enables looping, attaches the player listeners and prepares the player asynchronously.
     */
    fun prepare() {
        try {

            // Looping makes the video restart on its own at the end.
            mediaPlayer?.setLooping(true)
            mediaPlayer?.setOnVideoSizeChangedListener(VideoSizeListener(this))
            mediaPlayer?.setOnCompletionListener(CompletionListener(this))
            mediaPlayer?.setOnBufferingUpdateListener { _, percent -> bufferPercent = percent }

            // prepareAsync returns at once, and completion is reported later to PreparedListener.
            mediaPlayer?.prepareAsync()
            mediaPlayer?.setOnPreparedListener(PreparedListener(this))
        } catch (e: IllegalArgumentException) {
            Logger3.logger.logf("IllegalArgumentException %s", e.localizedMessage)
        } catch (e: SecurityException) {
            Logger3.logger.logf("SecurityException %s", e.localizedMessage)
        } catch (e: IllegalStateException) {
            Logger3.logger.logf("IllegalStateException %s", e.localizedMessage)
        }
    }

    override fun onSurfaceTextureSizeChanged(
        surface: SurfaceTexture,
        width: Int,
        height: Int
    ) {

    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {

    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        this.surface = Surface(surface)
        // Rebuilds a player released with the old surface. setDataSource clears playRequested, so
        // its value is saved in replay first. play() is then called again to record the request,
        // and it waits because the new player is not prepared yet.
        if (mediaPlayer == null) source?.let { val replay = playRequested; setDataSource(it); if (replay) play() }
        mediaPlayer?.apply {
            setSurface(this@VideoTextureView.surface)
            // surfaceReady is set only when a player exists to receive the surface.
            surfaceReady = true
            if (dataSourceSet && playRequested && prepared) {
                play()
            }
        } ?: return
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        // Releases the Surface wrapper and clears it, so a new one is made on the next
        // onSurfaceTextureAvailable.
        this.surface?.apply { release() }?.also { this.surface = null  }
        // Runs synchronously, so the player is released before this callback returns.
        DeferredTask(this, 0).run()
        // Returning true lets TextureView release the SurfaceTexture itself.
        return true
    }

    override fun start() {
        play()
    }

    override fun pause() {
        if (state == PlayerState.PAUSE) {
            Logger3.logger.log("pause() was called but video already paused.")
            return
        }

        if (state == PlayerState.STOP) {
            Logger3.logger.log("pause() was called but video already stopped.")
            return
        }

        if (state == PlayerState.END) {
            Logger3.logger.log("pause() was called but video already ended.")
            return
        }

        // Also reached from UNINITIALIZED. A later play() then takes the resume branch and calls
        // start().
        state = PlayerState.PAUSE
        if (mediaPlayer?.isPlaying == true) {
            mediaPlayer?.pause()
        }
    }

    override fun getDuration(): Int {
        // Returns 0 when no player exists.
        return mediaPlayer?.getDuration()?: 0
    }

    override fun getCurrentPosition(): Int {
        return mediaPlayer?.currentPosition ?: 0
    }

    override fun seekTo(i: Int) {
        mediaPlayer?.seekTo(i)
    }

    override fun isPlaying(): Boolean {
        return state == PlayerState.PLAY
    }

    override fun getBufferPercentage(): Int {
        return bufferPercent
    }

    override fun canPause(): Boolean {
        return true
    }

    override fun canSeekBackward(): Boolean {
        return false
    }

    override fun canSeekForward(): Boolean {
        return false
    }

    override fun getAudioSessionId(): Int {
        return 0
    }

    /**
     * Every flag is reset, including playRequested, so a play() made earlier must be repeated
     * after this call. An existing player is reset and reused; otherwise a new one is made.
     */
    fun setDataSource(url: String) {
        source = url
        mediaPlayer = mediaPlayer?.apply { reset() }?:MediaPlayer()
        prepared = false
        playRequested = false
        dataSourceSet = false
        state = PlayerState.UNINITIALIZED
        try {
            mediaPlayer?.run {
                setDataSource(url)
                // Both channels are muted, so the video always plays silently.
                setVolume(0f, 0f)
                // Set before prepare(), so errors caught there leave the source marked as set.
                dataSourceSet = true
                this@VideoTextureView.prepare()
            }
        } catch (e: IOException) {
            // If the URL is rejected, dataSourceSet stays false and play() ignores later calls.
            Logger3.logger.logf("Error %s", e.localizedMessage)
        } catch (e: IllegalArgumentException) {
            Logger3.logger.logf("Error %s", e.localizedMessage)
        }

    }
}
