package H0

import android.os.Handler
import android.os.Looper

/** Runs jobs on the main thread (b). */
class i_2 {
    private val handler = Handler(Looper.getMainLooper())

    fun b(runnable: Runnable) {
        handler.post(runnable)
    }
}
