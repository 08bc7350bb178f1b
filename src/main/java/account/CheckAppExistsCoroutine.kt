/*
 * Checks whether an app answers in production and, failing that, in development, making each call
 * on the IO dispatcher. The first success posts a scan action for the matching id and closes the
 * activity. The development call is made only when the production call fails.
 */
package account

import app.action.ScanAppAction
import android.widget.Toast
import com.tormenix.previewer.activities.DebugAppsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger3
import okhttp3.Call
import app.preview.util.isSuccessCode
import org.greenrobot.eventbus.EventBus
import scope.TaskScope

suspend fun checkAppExists(prodAppId:String, activity: DebugAppsActivity, devAppId:String, prodCall:Call, devCall:Call){
    val prodCode = withContext(Dispatchers.IO) {
        // Query PROD first
        ExecuteCallStatusCode(prodCall, null).invoke(TaskScope(this), null) as Int
    }

    if (prodCode.isSuccessCode()) {
        EventBus.getDefault().post(ScanAppAction(prodAppId))
        activity.finish()
    } else {
        Logger3.tree.log("App not found in PROD, checking DEV...")
        val devCode = withContext(Dispatchers.IO) {
            // Fallback to DEV
            ExecuteCallResultCode(devCall, null).invoke(TaskScope(this), null) as Int
        }
        if (devCode.isSuccessCode()) {
            EventBus.getDefault().post(ScanAppAction(devAppId))
            activity.finish()
        } else {
            // Both lookups failed, so the activity stays open and only a short toast is shown.
            Toast.makeText(activity, "App does not exist in PROD or DEV", Toast.LENGTH_SHORT).show()
        }
    }
}
