/*
 * Handles the delete-user HTTP call and also serves as a navigation callback, where finishing
 * closes the activity. OkHttp delivers these callbacks off the main thread, so every UI change is
 * posted with runOnUiThread.
 */
package account

import app.view.NavigationCallback
import com.tormenix.previewer.activities.BravoActivity
import app.preview.util.AppSupport
import design.vitaminak.myfirst150wordslite.R
import java.io.IOException
import logging.Logger3
import okhttp3.Response
import okhttp3.Call
import okhttp3.Callback

class DeleteUserCallback(val activity: BravoActivity) : Callback, NavigationCallback {
    override fun onFinish() {
        activity.finish()
    }

    override fun onFailure(call: Call, e: IOException) {
        Logger3.tree.log("Error onDeleteUserEvent call: %s", e.localizedMessage)
        activity.runOnUiThread {
            activity.showLoading(false)
        }
        activity.runOnUiThread { AppSupport.showMessage(activity, R.string.delete_user_error_message, null) }
    }

    override fun onResponse(call: Call, response: Response) {
        // use closes the response whichever branch runs.
        response.use {
            // A non-2xx reply is treated like a network failure: loading stops and the same error
            // message is shown.
            if (!response.isSuccessful) {
                Logger3.tree.log("Error onDeleteUserEvent call: %s", response.message)
                activity.runOnUiThread {
                    activity.showLoading(false)
                }
                activity.runOnUiThread { AppSupport.showMessage(activity, R.string.delete_user_error_message, null) }
            } else {
                // The success message and onUserDeleted run in one posted block, in that order.
                activity.runOnUiThread {
                    AppSupport.showMessage(activity, R.string.delete_user_success_message, null)
                    activity.onUserDeleted()
                }
            }
        }
    }

    /**
     * Nothing is held, so there is nothing to release.
     */
    override fun onCleared() {
        // Do nothing
    }
}
