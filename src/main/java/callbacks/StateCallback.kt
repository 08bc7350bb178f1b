/*
 * Carries the debug service's answer to the troubleshooting toggle back into Compose state. Both
 * outcomes hop to the main looper before they touch the state or build the notice.
 */
package callbacks

import account.UiTask
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.MutableState

/**
 * The event logger's troubleshooting switch hearing back from the debug service ([kind] 10): [loading]
 * ends, [state] flips when the service took it, and a notice says which way (or the error).
 */
class StateCallback(val loading: MutableState<Boolean>, val state: MutableState<Boolean>, val context: Context, val kind: Int) : ResultListener {
    /**
     * The switch flips only on success, so a failed request leaves it where it was. UiTask is then
     * built with the already flipped state.
     */
    override fun onSuccess() = onMain { state.value = !state.value; UiTask(2, context, state) }

    /**
     * message.toString() turns a null message into the text "null".
     */
    override fun onError(message: String?) = onMain { UiTask(3, context, message.toString()) }

    private fun onMain(notice: () -> Runnable) {
        // loading is cleared first. The notice is built only inside the posted block, so it sees
        // state as it is on the main thread.
        Handler(Looper.getMainLooper()).post { loading.value = false; notice().run() }
    }
}
