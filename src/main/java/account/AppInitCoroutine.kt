/*
 * A coroutine body that swaps the init screen for the main one: it starts BravoActivity with an
 * explicit intent, then finishes InitActivity.
 */
package account

import android.content.Intent
import com.tormenix.previewer.activities.BravoActivity
import com.tormenix.previewer.activities.InitActivity
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** InitActivity's start (launched by DeferredTask(14)): hands over to BravoActivity, which opens the app, and closes. */
class AppInitCoroutine(val activity: InitActivity, val forced: Boolean, val completion: Continuation<Unit>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.startActivity(Intent(activity, BravoActivity::class.java))
        // Finishing after the start takes InitActivity off the back stack, so back from
        // BravoActivity does not return to it.
        activity.finish()
    }
}
