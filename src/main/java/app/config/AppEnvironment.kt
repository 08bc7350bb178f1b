package app.config

import com.tormenix.previewer.BravoApp
import java.io.File

/** Where on the device the app keeps what it makes. */
object AppEnvironment {
    /** The folder recordings are written to, ending with a separator. */
    @JvmStatic fun getRecordingDir(): String = BravoApp.instance.cacheDir.absolutePath + File.separator
}
