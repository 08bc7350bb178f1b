package model

import android.media.MediaPlayer
import android.os.Handler

/** The audio playing app-wide: the container [key] it plays for, its [source] URL, its prepared [player], and whether it loops. */
class AudioPlayback(val key: String?, val source: String?, val player: MediaPlayer, val handler: Handler, val looping: Boolean)
