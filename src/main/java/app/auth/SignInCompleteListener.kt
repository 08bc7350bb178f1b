package app.auth

import app.preview.util.AppSupport
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.tormenix.previewer.activities.BravoActivity
import design.vitaminak.myfirst150wordslite.R

/**
 * Ends a Firebase account step on [activity]: [kind] 1 is the deletion of the signed-in user, any other
 * kind a sign-in, which ends the login.
 */
class SignInCompleteListener<T>(private val activity: BravoActivity, private val form: Any?, private val kind: Int) : OnCompleteListener<T> {
    override fun onComplete(task: Task<T>) {
        activity.showLoading(false)
        if (kind != 1) {
            if (task.isSuccessful) activity.finishLogin(FirebaseAuthHelper.pendingCallback, false)
            else AppSupport.showMessageDialog(activity, true, task.exception?.localizedMessage, null, 0)
            return
        }
        if (!task.isSuccessful) {
            AppSupport.showMessage(activity, R.string.delete_user_error_message, task.exception?.localizedMessage)
            return
        }
        AppSupport.showMessage(activity, R.string.delete_user_success_message, null)
        activity.onUserDeleted()
    }
}
