package app.deeplink

import android.net.Uri
import androidx.lifecycle.lifecycleScope
import app.upload.FileInputUpload
import app.upload.UploadFile
import app.upload.UploadResult
import app.item.ItemHolder
import app.upload.FileUploadTask
import app.upload.UploadUrlTask
import com.tormenix.previewer.activities.BravoActivity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FileUploader(
    private val activity: BravoActivity,
    private val uploadFile: UploadFile,
    private val uploadedFileSize: Ref.IntRef,
    private val fileUpload: FileInputUpload,
    private val fields: List<ItemHolder>,
) {

    suspend fun upload() {
        // UploadUrlTask runs on Dispatchers.Default. The file itself is then read fully into
        // memory on the caller's dispatcher.
        val uploadResult: UploadResult? = withContext(Dispatchers.Default, UploadUrlTask(uploadFile))
        val bytes = activity.contentResolver.openInputStream(Uri.fromFile(uploadFile.file))
            ?.use { it.readBytes() }
        // Set to 0 when the stream cannot be opened.
        uploadedFileSize.element = bytes?.size ?: 0
        // The upload starts only when there is both a destination and file content. Otherwise the
        // fileUpload is not handed to any task.
        if (uploadResult?.destination != null && bytes != null) {
            // The launch uses the activity's lifecycleScope, so the upload is cancelled if the
            // activity is destroyed. upload() returns before the transfer finishes.
            activity.lifecycleScope.launch(
                Dispatchers.Default,
                block = FileUploadTask(
                    uploadResult, bytes, uploadFile.name,
                    activity, fields, fileUpload
                )
            )
        }
    }
}
