/*
 * Start screen whose companion offers a suspending loader for the definition at jsonUrl.
 */
package com.tormenix.previewer.activities

import account.InitActivityLoadSuspend
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import scope.TaskScope

/** The start screen; DeferredTask(14) runs its AppInitCoroutine. */
class InitActivity : AppCompatActivity() {
    /** The url of the app definition loadApp reads. */
    @JvmField var jsonUrl: String? = null

    companion object {
        /** Loads and parses the definition at [activity]'s jsonUrl off the main thread (InitActivityLoadSuspend). */
        @JvmStatic suspend fun loadApp(activity: InitActivity): Any? =
            withContext(Dispatchers.IO) { InitActivityLoadSuspend(activity, null).invoke(TaskScope(this), null) }
    }
}
