/*
 * A picked file is uploaded in two steps. First, a POST to the backend's uploads endpoint returns
 * a pre-signed URL and the file's public URL. Then the bytes are PUT to the pre-signed URL, and on
 * success the file URL becomes the form input's value. Each upload shows a progress bar;
 * UploadRunnable removes it and sets the upload's state flag on the UI thread.
 */
package app.upload

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import app.deeplink.FormInputs
import app.deeplink.FormUploader
import app.item.ItemHolder
import app.preview.util.AppSupport
import com.tormenix.previewer.BravoApp
import com.tormenix.previewer.activities.BravoActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import timber.log.Timber
import java.io.File

/** An image or video being uploaded for the input [id]; [uploaded] once its PUT succeeded. */
class PendingFile(val id: String?, val progressBar: ProgressBar?) {
    var uploaded = false
}

/** A file input's upload, shown by [progressBar] beside the file name; [completed] once done. */
class FileInputUpload(val fieldId: String?, val progressBar: ProgressBar?) {
    /**
     * UploadRunnable sets this from the upload's outcome.
     */
    var completed = false
}

/** A file picked (or recorded) for an input. */
class UploadFile(val file: File, val uri: Uri? = null) {
    val name: String get() = file.name
}

/** The backend's answer to an upload request: the pre-signed URL to PUT the file to and the URL the form sends. */
class UploadResult(val uploadUrl: String?, val fileUrl: String?) {
    val destination: String? get() = uploadUrl
}

/** Asks the backend (POST uploads) where to put [upload]; null when it refuses. */
fun UploadUrlTask(upload: UploadFile): suspend CoroutineScope.() -> UploadResult? = {
    val body = "{\"name\":\"${upload.name}\",\"size\":${upload.file.length()}}".toRequestBody("application/json".toMediaType())
    val request = AppSupport.requestBuilder(0, true, false).url(AppSupport.baseUrl() + "uploads").post(body).build()
    runCatching {
        // Any exception, whether from the network, a missing body or malformed JSON, is caught by
        // runCatching, logged and turned into null, the same result as a refused request.
        BravoApp.httpClient().newCall(request).execute().use { response ->
            if (!response.isSuccessful) return@use null
            // Missing "uploadUrl" or "fileUrl" keys become nulls instead of failures.
            val json = services.AppServices.json().parseToJsonElement(response.body!!.string()).jsonObject
            UploadResult(json["uploadUrl"]?.jsonPrimitive?.content, json["fileUrl"]?.jsonPrimitive?.content)
        }
    }.onFailure { Timber.e("Upload request failed: %s", it.localizedMessage) }.getOrNull()
}

/** PUTs [bytes] to the pre-signed URL, then gives the input [fileUpload] is for the file's URL. */
fun FileUploadTask(
    result: UploadResult, bytes: ByteArray, name: String, activity: BravoActivity, fields: List<ItemHolder>, fileUpload: FileInputUpload,
): suspend CoroutineScope.() -> Unit = {
    val request = AppSupport.requestBuilder(5, null, false).url(result.destination!!).put(bytes.toRequestBody("application/octet-stream".toMediaType())).build()
    val (response, _) = FormUploader.callWithRetry(3, 1000, 3000, 2.0) { BravoApp.httpClient().newCall(request).execute() }
    if (response?.isSuccessful == true) {
        // toMutableList passes a new list, so adding to or removing from it does not change the
        // fields list.
        FormInputs.setFieldValue(fileUpload.fieldId, result.fileUrl, fields.toMutableList())
        Timber.i("Uploaded %s", name)
    } else {
        // A null response is reported as "Unknown error", and an unsuccessful one shows its status
        // message.
        AppSupport.showDialog(activity, true, "Error uploading file", response?.message ?: "Unknown error")
    }
    response?.close()
    activity.runOnUiThread(UploadRunnable(fileUpload, if (response?.isSuccessful == true) 1 else 0))
}

/** Ends an upload's progress on screen: [state] 1 done, 0 failed (the task may be tried again). */
class UploadRunnable(private val task: Any, private val state: Int) : Runnable {
    override fun run() {
        // Only PendingFile and FileInputUpload carry a bar, so any other task leaves the screen
        // untouched.
        val bar = (task as? PendingFile)?.progressBar ?: (task as? FileInputUpload)?.progressBar
        (bar?.parent as? ViewGroup)?.removeView(bar)
        // completed follows the outcome, while PendingFile.uploaded is only ever cleared here,
        // when the upload failed.
        if (task is FileInputUpload) task.completed = state == 1
        if (task is PendingFile && state == 0) task.uploaded = false
    }
}

/** Adds [child] (a progress spinner) to the frame holding this view. */
fun View.addToParentFrame(child: View) {
    (parent as? ViewGroup)?.addView(child)
}
