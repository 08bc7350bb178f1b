package account

import actions.ScanAppAction
import android.widget.Toast
import com.tormenix.previewer.activities.DebugAppsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger3
import okhttp3.Call
import app.preview.util.isSuccessCode
import org.greenrobot.eventbus.EventBus
import scope.TaskScope

suspend fun checkAppExists(currentEditAppId:String, activity: DebugAppsActivity, testEditAppId:String, appExists:Call, appExistsTest:Call){
    // PROD is queried first; DEV is queried only when PROD does not return a success code.
    val result = withContext(Dispatchers.IO) {
        // Query PROD first
        ExecuteCallStatusCode(appExists, null).invoke(TaskScope(this), null) as Int
    }

    if (result.isSuccessCode()) {
        // The PROD id is scanned here and the test id on fallback; the activity closes only on
        // success.
        EventBus.getDefault().post(ScanAppAction(currentEditAppId))
        activity.finish()
    } else {
        Logger3.tree.log("App not found in PROD, checking DEV...")
        val resultTest = withContext(Dispatchers.IO) {
            // Fallback to DEV
            ExecuteCallResultCode(appExistsTest, null).invoke(TaskScope(this), null) as Int
        }
        if (resultTest.isSuccessCode()) {
            EventBus.getDefault().post(ScanAppAction(testEditAppId))
            activity.finish()
        } else {
            // When both checks fail, the activity stays open so the id can be corrected.
            Toast.makeText(activity, "App does not exist in PROD or DEV", Toast.LENGTH_SHORT).show()
        }
    }
}
