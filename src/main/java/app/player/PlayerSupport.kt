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
    override fun onVideoSizeChanged(mp: MediaPlayer, width: Int, height: Int) {
        val viewWidth = view.width.toFloat()
        val viewHeight = view.height.toFloat()
        if (width == 0 || height == 0 || viewWidth == 0f || viewHeight == 0f) return
        val scale = max(viewWidth / width, viewHeight / height)
        view.setTransform(Matrix().apply { setScale(width * scale / viewWidth, height * scale / viewHeight, viewWidth / 2, viewHeight / 2) })
    }
}

class CompletionListener(private val view: VideoTextureView) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer) {
        view.state = PlayerState.END
    }
}

/** Marks the player prepared and starts it when a play was asked for meanwhile. */
class PreparedListener(private val view: VideoTextureView) : MediaPlayer.OnPreparedListener {
    override fun onPrepared(mp: MediaPlayer) {
        view.prepared = true
        if (view.playRequested) view.play2()
    }
}
