/*
 * Handles three asynchronous results for a BravoActivity: a media picker's chosen Uri, and the
 * completion or the failure of a Google sign-in task. A picked file under the size limit is shown
 * in the form component held in FormUploader.formState. It also gets a small progress bar
 * registered as a pending file, is uploaded on the IO dispatcher in the activity's lifecycle
 * scope, and is attached to the matching form item. Both sign-in failure paths end the login
 * through finishLogin with the pending callback and show an error message.
 */
package account

import android.net.Uri
import android.widget.ProgressBar
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.lifecycleScope
import app.auth.FirebaseAuthHelper
import app.deeplink.FormInputs
import app.deeplink.FormUploader
import app.deeplink.ImageUploadCoroutine
import app.page.FontFile
import app.preview.render.addToParentFrame
import app.text.StringUtils
import com.tormenix.previewer.activities.BravoActivity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import components.ComponentRenderer
import coroutines.CoroutineLauncher
import coroutines.DispatcherPool
import design.vitaminak.myfirst150wordslite.R
import logging.Logger3
import app.item.ItemHolder
import app.upload.PendingFile

class ActivityCallbacks(val activity: BravoActivity) :
    ActivityResultCallback<Any?>, OnCompleteListener<Any?>, OnFailureListener {

    override fun onActivityResult(value: Any?) {
        // A null Uri means the picker closed with no selection; a value that is not a Uri throws
        // ClassCastException.
        val uri = value as Uri?
        if (uri != null) {
            Logger3.log.debug("PhotoPicker", "Selected URI: $uri")
            val file = app.preview.util.AppSupport.fileFromUri(activity, uri)
            if (file != null) {
                FormUploader.uploading = true
                // Size limit in megabytes
                if (file.length() / 1024.0 / 1024.0 > 200.0) {
                    app.preview.util.AppSupport.showMessage(activity, R.string.form_video_too_big_error, "")
                } else {

                    val currentState = FormUploader.formState
                    if (currentState != null) {
                        // Redraws the video input component with the picked file's path. It is
                        // skipped when no form state is set, and the steps below read formState
                        // again on their own.
                        ComponentRenderer.render(
                            currentState.imageView,
                            currentState.pageKey,
                            currentState.componentId,
                            "component:input-video",
                            currentState.props,
                            currentState.style,
                            currentState.actions,
                            FontFile(file.path, file.path),
                            currentState.settings,
                            false, false, null, null, false, null,
                            16128
                        )
                    }

                    // Scaled to a third of its size, so the spinner stays small over the component
                    // view it is added to.
                    val progressBar = ProgressBar(activity)
                    progressBar.scaleX = 0.33f
                    progressBar.scaleY = 0.33f
                    val formState = FormUploader.formState
                    val pendingFile = PendingFile(formState?.componentId, progressBar)
                    // The same PendingFile is passed to the upload coroutine below, which ties
                    // this progress bar to that upload.
                    FormUploader.addPendingIfAbsent(
                        FormUploader.pendingFiles,
                        pendingFile
                    )
                    val parentState = FormUploader.formState
                    parentState?.let { addToParentFrame(it.imageView, progressBar) }

                    FormInputs.itemsByKey(FormUploader.formState?.pageKey)?.let {
                        // The upload starts only when the page key has form items, and it runs in
                        // the activity's lifecycleScope on the IO pool, so it is bound to the
                        // activity's lifecycle.
                        CoroutineLauncher.launchJob(
                            activity.lifecycleScope,
                            DispatcherPool.io,
                            null,
                            ImageUploadCoroutine(file, activity, pendingFile, it, null),
                            2
                        )
                    }

                    val targetState = FormUploader.formState
                    val items = FormInputs.itemsByKey(targetState?.pageKey)
                    if (items != null) {
                        // Attach the file to the first item matching the component
                        for (item in items) {
                            // Every element is cast to ItemHolder, so an element of another type
                            // throws ClassCastException before any later match is reached.
                            val itemHolder = item as ItemHolder
                            if (app.preview.util.AppHelpers.getComponentId(itemHolder) == targetState?.componentId) {
                                itemHolder.file = file
                                break
                            }
                        }
                    }
                }
            } else {
                Logger3.log.error("UriUtils returned null")
            }
        } else {
            Logger3.log.debug("PhotoPicker", "No media selected")
        }
    }

    override fun onComplete(task: Task<Any?>) {
        // On success, the current user from getAuth is passed with the pending callback to
        // attachCompletionListener; a null auth passes a null user.
        if (task.isSuccessful) {
            Logger3.log.debug("processGoogleLogin:success")
            val auth = FirebaseAuthHelper.getAuth(activity, false)
            FirebaseAuthHelper.attachCompletionListener(
                activity,
                auth?.currentUser,
                FirebaseAuthHelper.pendingCallback,
                true
            )
        } else {
            // The task's exception is only logged. The message shown to the user is the plain
            // error string, with no details.
            val error = task.exception
            Logger3.log.error("processGoogleLogin:failure: %s", error?.localizedMessage)
            activity.finishLogin(FirebaseAuthHelper.pendingCallback, true)
            app.preview.util.AppSupport.showMessage(
                activity,
                R.string.firebase_google_login_error, null
            )
        }
    }

    /**
     * Failure listener for the alternative sign-in path. Unlike onComplete, it passes the
     * exception's message to the shown error.
     */
    override fun onFailure(e: java.lang.Exception) {
        Logger3.log.error("Error in processGoogleLoginAlternative: %s", e.localizedMessage)
        activity.finishLogin(FirebaseAuthHelper.pendingCallback, true)
        var message = e.localizedMessage
        // When the message contains the console setup text, a hint about the certificate is
        // appended before it is shown.
        if (message != null && StringUtils.contains(
                message,
                "Developer console is not set up correctly",
                true
            )
        ) {
            message = e.localizedMessage?.plus(". Please verify that your SHA-1 certificate is added in your Firebase project")
        }
        app.preview.util.AppSupport.showMessage(activity, R.string.firebase_google_login_error, message)
    }
}
