/*
 * Uploads the images and files picked for a form, then submits the form's values as JSON. The
 * singleton holds shared state: pendingFiles tracks image uploads through an uploaded flag, and
 * activeTasks tracks file-input uploads through a completed flag. submitForm checks both before it
 * hands off to submit. submit validates the inputs and may read the last known location. postForm
 * then builds a log string and a JSON body and starts proceedForm on the IO dispatcher.
 */
package app.deeplink

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.lifecycle.lifecycleScope
import app.events.FileFieldView
import app.events.ImageClickEvent
import app.events.ImageViewerEvent
import app.location.LocationUtils
import app.map.util.MapSupport
import android.view.View
import services.AppServices
import app.upload.addToParentFrame
import app.item.ItemHolder
import app.item.FileValue
import app.upload.PendingFile
import app.upload.FileInputUpload
import app.upload.UploadFile
import app.upload.UploadResult
import app.upload.UploadRunnable
import com.tormenix.previewer.activities.BravoActivity
import app.preview.util.AppSupport
import app.preview.util.AppHelpers
import com.google.android.gms.location.LocationServices
import design.vitaminak.myfirst150wordslite.R
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import app.form.FormConfig
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import timber.log.Timber

object FormUploader {
    /**
     * Set from outside this object; uploadImage reads its fieldId only when a PUT succeeds, to
     * choose which input receives the uploaded file URL.
     */
    internal var imageViewerEvent: ImageViewerEvent? = null
    internal var imageClickEvent: ImageClickEvent? = null
    /**
     * Supplies fieldId, formKey and fileNameView to processFileUpload; while it is null, the task
     * is still created but has a null fieldId and no holder can be matched.
     */
    internal var fileField: FileFieldView? = null
    /** The media input a picked file is for (set by its tap). */
    var formState: app.events.FormState? = null
    var uploading: Boolean = false
    /**
     * Holds at most one task per fieldId, because processFileUpload removes any earlier task for
     * the same field before adding the new one.
     */
    val activeTasks = arrayListOf<FileInputUpload>()
    /**
     * Filled through addPendingIfAbsent and flipped to uploaded by markUploaded; submitForm reads
     * it through allFilesDone.
     */
    val pendingFiles = arrayListOf<PendingFile>()

    /**
     * Works on the list it is given rather than on the field, and deduplicates by id only: adding
     * two entries with id "a" keeps the first one and drops the second.
     */
    fun addPendingIfAbsent(
        pendingFiles: ArrayList<PendingFile>,
        newEntry: PendingFile,
    ) {
        val exists = pendingFiles.any { it.id == newEntry.id }
        if (!exists) {
            pendingFiles.add(newEntry)
        }
    }

    /**
     * all is true on an empty list, so a form with no file tasks counts as done.
     */
    fun allTasksDone(): Boolean = activeTasks.all { it.completed }

    fun allFilesDone(): Boolean = pendingFiles.all { it.uploaded }

    fun markUploaded(
        name: String?,
        pendingFiles: ArrayList<PendingFile>,
    ) {
        // Only the first entry with a matching id is marked; when no entry matches, nothing
        // changes, and a null name can only match an entry whose id is null.
        pendingFiles.firstOrNull { it.id == name }?.uploaded = true
    }

    /**
     * Does nothing for a null upload; any exception thrown while wiring the upload is logged and
     * shown to the user as a message rather than rethrown.
     */
    fun processFileUpload(
        context: BravoActivity,
        upload: UploadFile?,
    ) {
        try {
            upload?.apply {
                val file = this.file
                fileField?.apply {
                    fileNameView.text = file.name
                }
                val progressBar =
                    ProgressBar(context).apply {
                        // Shrinks the progress bar to a third of its size in both directions
                        // before it is placed beside the file name.
                        scaleX = 0.33F
                        scaleY = 0.33F
                    }

                val task =
                    FileInputUpload(
                        fileField?.fieldId,
                        progressBar,
                    )
                // Re-picking a file for the same field replaces its task, so allTasksDone reflects
                // only the newest upload; tasks with a null fieldId all match one another here.
                activeTasks.removeAll { it.fieldId == task.fieldId }
                activeTasks.add(task)
                fileField?.fileNameView?.addToParentFrame(progressBar)
                var fileId: Int? = null
                // When the form key has no items, no upload coroutine is launched at all.
                val items = FormInputs.itemsByKey(fileField?.formKey)
                if (items != null) {
                    // Assigns fileId from inside the coroutine, not at the point of launch.
                    // The field's upload id is set there too; until then it holds none.
                    context.lifecycleScope.launch {
                        fileId = uploadFormFile(context, this@apply, task, items)
                        // The holder is matched by its component id against the task's fieldId,
                        // the same rule the block below uses.
                        items.firstOrNull { AppHelpers.getComponentId(it) == task.fieldId }?.uploadId = fileId
                    }
                }
                // These values are read into locals before the nested apply, where the holder
                // becomes the innermost receiver and would take precedence for any member with the
                // same name.
                val name = file.name
                val sourceUri = uri
                val id = fileId
                val field = fileField
                // Records the picked file's name, URI and current id on the holder whose component
                // id equals the field's id.
                FormInputs
                    .itemsByKey(field?.formKey)
                    ?.firstOrNull { AppHelpers.getComponentId(it) == field?.fieldId }
                    ?.apply {
                        fileName = name
                        uploadId = id
                        fileUri = sourceUri
                    }
            }
        } catch (e: Exception) {
            Timber.e("Error processing file upload: %s", e.localizedMessage)
            AppSupport.showMessage(context, R.string.form_input_file_error, e.localizedMessage)
        }
    }

    /**
     * The only difference from calling submit directly is captureLocation = false; submit still
     * fetches the location when the form's entry has its location flag set, because that check
     * does not look at captureLocation.
     */
    fun submitWithoutLocation(
        activity: BravoActivity,
        formKey: String,
        actionUrl: String?,
        inputs: MutableList<ItemHolder>,
        snackbarView: View?,
        imageCardOpen: Boolean,
    ) {
        this.submit(
            activity,
            formKey,
            actionUrl,
            inputs,
            false,
            snackbarView,
            imageCardOpen,
        )
    }

    /**
     * Does nothing when formKey is null or has no inputs. Otherwise it first dismisses a modal
     * dialog fragment tagged with the form key, then lets the form through only when the uploads
     * its input kinds depend on have finished.
     */
    fun submitForm(
        activity: BravoActivity,
        formKey: String?,
        captureLocation: Boolean? = false,
        snackbarView: View?,
        imageCardOpen: Boolean,
    ) {
        formKey?.let {
            val entry = MapSupport.findEntry(it)
            if (entry != null && AppHelpers.isModal(entry)) {
                (activity.supportFragmentManager.findFragmentByTag(formKey) as? AppCompatDialogFragment)?.dismiss()
            }
            val inputs = FormInputs.itemsByKey(it)
            inputs?.let {
                val actionUrl = MapSupport.findEntry(formKey)?.remoteForm
                // A form with both media and file inputs needs both checks to pass: for example,
                // images all uploaded while one file task is still running ends the send with the
                // files-still-uploading text.
                if (FormInputs.hasMediaInput(inputs) && FormInputs.hasFileInput(inputs)) {
                    if (allFilesDone() && allTasksDone()) {
                        submitWithoutLocation(
                            activity,
                            formKey,
                            actionUrl,
                            inputs,
                            snackbarView,
                            imageCardOpen,
                        )
                    } else {
                        AppSupport.endFormSending(
                            activity,
                            snackbarView,
                            activity.getString(R.string.form_files_still_uploading_error),
                            4,
                        )
                    }
                } else if (FormInputs.hasMediaInput(inputs)) {
                    // A media-only form checks pendingFiles and ignores activeTasks.
                    if (allFilesDone()) {
                        submitWithoutLocation(
                            activity,
                            formKey,
                            actionUrl,
                            inputs,
                            snackbarView,
                            imageCardOpen,
                        )
                    } else {
                        AppSupport.endFormSending(
                            activity,
                            snackbarView,
                            activity.getString(R.string.form_images_still_uploading_error),
                            4,
                        )
                    }
                } else if (FormInputs.hasFileInput(inputs)) {
                    // A file-only form checks activeTasks and ignores pendingFiles.
                    if (allTasksDone()) {
                        submitWithoutLocation(
                            activity,
                            formKey,
                            actionUrl,
                            inputs,
                            snackbarView,
                            imageCardOpen,
                        )
                    } else {
                        AppSupport.endFormSending(
                            activity,
                            snackbarView,
                            activity.getString(R.string.form_images_still_uploading_error),
                            4,
                        )
                    }
                } else {
                    // The only branch that passes the caller's captureLocation through; the three
                    // upload branches above go through submitWithoutLocation.
                    this.submit(
                        activity,
                        formKey,
                        actionUrl,
                        inputs,
                        captureLocation,
                        snackbarView,
                        imageCardOpen,
                    )
                }
            }
        }
    }

    /**
     * Validation runs first: a non-null error string ends the send and shows that text, and
     * nothing is posted. A null actionUrl also stops here, with a notice.
     */
    fun submit(
        activity: BravoActivity,
        formKey: String,
        actionUrl: String?,
        inputs: MutableList<ItemHolder>,
        captureLocation: Boolean? = false,
        snackbarView: View?,
        imageCardOpen: Boolean,
    ) {
        val errorString = FormInputs.validate(inputs)
        if (errorString != null) {
            AppSupport.endFormSending(activity, snackbarView, null, 2)
            AppSupport.showNotice(activity, errorString)
        } else {
            if (actionUrl != null) {
                // Location is looked up only when the form's map entry has its location flag set;
                // otherwise the form is posted straight away with a null location.
                if (MapSupport.findEntry(formKey)?.location == true) {
                    // Needs both the coarse-location permission and device location switched on;
                    // if either is missing, the fallback branch below runs.
                    if (activity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED &&
                        LocationUtils.isLocationEnabled(activity)
                    ) {
                        val locationProvider = LocationServices.getFusedLocationProviderClient(activity)

                        // lastLocation can deliver null, and postForm receives it unchanged.
                        val task: (Location?) -> Unit = { location ->
                            this.postForm(
                                activity,
                                formKey,
                                actionUrl,
                                inputs,
                                location,
                                captureLocation,
                                snackbarView,
                                imageCardOpen,
                            )
                        }

                        // On failure only a log line is written; the task lambda, and so postForm,
                        // runs only from the success listener.
                        locationProvider
                            ?.lastLocation
                            ?.addOnSuccessListener(task)
                            ?.addOnFailureListener { Timber.e("Error getting location from fusedLocationProviderClient: %s", it.localizedMessage) }
                    } else {
                        // LocationCallback is invoked at once with a failure result. The lambda
                        // given to it posts with no location, and it does so only when
                        // captureLocation is non-null, since apply on a Boolean? checks for null
                        // and not for false.
                        LocationCallback(2, {
                            captureLocation?.apply {
                                this@FormUploader.postForm(
                                    activity,
                                    formKey,
                                    actionUrl,
                                    inputs,
                                    location = null,
                                    captureLocation,
                                    snackbarView,
                                    imageCardOpen,
                                )
                            }
                        }, null).invoke(
                            Result.failure<Location>(
                                Error("Device location is unsupported in this application"),
                            ),
                        )
                    }
                } else {
                    postForm(
                        activity,
                        formKey,
                        actionUrl,
                        inputs,
                        location = null,
                        captureLocation,
                        snackbarView,
                        imageCardOpen,
                    )
                }
            } else {
                AppSupport.showNotice(activity, R.string.form_submit_missing_url_error)
                AppSupport.endFormSending(activity, snackbarView, null, 2)
            }
        }
    }

    /**
     * Fills the shared FormInputs.formValues and textValues through buildFormValues, then derives
     * both the log text and the request body from them. The network call is left to proceedForm.
     */
    internal fun postForm(
        activity: BravoActivity,
        formKey: String,
        actionUrl: String?,
        inputs: MutableList<ItemHolder>,
        location: Location? = null,
        captureLocation: Boolean? = false,
        snackbarView: View?,
        imageCardOpen: Boolean,
    ) {
        FormInputs.buildFormValues(inputs, true)
        // Builds readable log text, not JSON. textValues is read by position, so it needs at least
        // as many entries as formValues. Two entries give "[{Input ID=a, Name=x, Value=1},\n{Input
        // ID=b, Name=y, Value=2},]", where trim removes only the final newline.
        var jsonString =
            "[" +
                FormInputs.formValues.entries.mapIndexed { i, (key, value) ->
                    "{Input ID=$key, Name=${FormInputs.textValues[i]}, Value=$value},\n"
                }.joinToString("")
        jsonString = jsonString.trim() + "]"

        // A null label becomes the key "", and with duplicate keys mapOf keeps the last value. A
        // FileValue becomes a JSON object, an ArrayList becomes an array of nullable strings, and
        // anything else becomes a single string or a JSON null.
        val payload =
            mapOf<String, JsonElement>(
                *FormInputs.formValues.map { (label, value) ->
                    (label ?: "") to
                        when (value) {
                            is FileValue ->
                                AppServices.json().encodeToJsonElement(
                                    FileValue.serializer(),
                                    value,
                                )

                            // Handle collections like ArrayList<String>
                            is ArrayList<*> ->
                                AppServices.json().encodeToJsonElement(
                                    ListSerializer(String.serializer().nullable),
                                    value
                                        .map { item ->
                                            AppHelpers.asStringOrNull(item)
                                        },
                                )
                            else -> JsonPrimitive(AppHelpers.asStringOrNull(value))
                        }
                }.toTypedArray(),
            )

        val body =
            AppServices.json()
                .encodeToString(
                    JsonObject.serializer(),
                    JsonObject(payload),
                ).toRequestBody("application/json; charset=utf-8".toMediaType())

        // The first value is the log text and the second is the request body that is actually
        // sent.
        val submission =
            Pair(
                jsonString,
                body,
            )

        AppServices.logEvent(
            "Form submit",
            "Form submitted",
            jsonString,
        )

        // With no snackbar view, the activity's default message target is used instead.
        val messageTarget = snackbarView ?: BravoActivity.defaultMessageTarget(activity)

        // The network work runs on the IO dispatcher in the activity's lifecycleScope, so it is
        // cancelled when that lifecycle is destroyed.
        activity.lifecycleScope.launch(Dispatchers.IO) {
            proceedForm(
                location,
                formKey,
                actionUrl,
                submission,
                activity,
                messageTarget,
                captureLocation,
                inputs,
                imageCardOpen,
            )
        }
    }

    /**
     * Returns true only when the PUT succeeds. That success marks the pending entry as uploaded
     * and writes the file URL into the input chosen by imageViewerEvent.
     */
    internal suspend fun uploadImage(
        uploadResult: UploadResult?,
        context: BravoActivity,
        task: PendingFile,
        image: File,
        inputs: MutableList<ItemHolder>,
    ): Boolean {
        var postedData = false
        // Returns false without any request when uploadResult or its uploadUrl is null.
        uploadResult?.let { result ->
            result.uploadUrl?.let { uploadUrl ->
                val requestBuilder = AppSupport.requestBuilder(5, null, AppHelpers.isDemoWithoutSession())
                requestBuilder.url(uploadUrl)
                // The whole file is sent as the PUT body with the image/jpeg media type, whatever
                // the file actually holds.
                requestBuilder.method(
                    "PUT",
                    image.asRequestBody(
                        "image/jpeg; charset=utf-8".toMediaType(),
                    ),
                )
                val request = requestBuilder.build()
                // With these values the attempts wait 1000 ms and then 2000 ms between them. The
                // next delay would be 4000, capped to 3000, but the final attempt follows without
                // waiting, so the cap is never reached.
                val uploadResponse =
                    callWithRetry(
                        times = 3,
                        initialDelay = 1000,
                        maxDelay = 3000,
                        factor = 2.0,
                    ) {
                        AppServices.httpClient().newCall(request).execute()
                    }

                uploadResponse.first.apply {
                    if (this?.isSuccessful == true) {
                        // On success UploadRunnable runs on the UI thread with 1; the failure
                        // branch below runs it with 0.
                        context.runOnUiThread(
                            UploadRunnable(
                                task,
                                1,
                            ),
                        )
                        // Updates the object's own pendingFiles, not the list passed to the
                        // method, which is what lets allFilesDone become true for submitForm.
                        markUploaded(task.id, pendingFiles)
                        // imageViewerEvent is read when the upload finishes, not when it started,
                        // so the URL goes to whichever field that event names at that moment.
                        FormInputs.setFieldValue(imageViewerEvent?.fieldId, result.fileUrl, inputs)
                        postedData = true
                    } else {
                        // this is null when the final attempt threw and no response exists.
                        val error = this?.message ?: "Unknown error"
                        Timber.e("ERROR: %s", error)
                        // The second value is true here: early attempts return only a successful
                        // response, so the error dialog is shown and the task reset to the failed state.
                        uploadResponse.second.takeIf { it }?.apply {
                            AppSupport.showDialog(
                                context,
                                true,
                                "Error uploading image",
                                error,
                            )
                            context.runOnUiThread(
                                UploadRunnable(
                                    task,
                                    0,
                                ),
                            )
                        }
                    }
                }
                // The response is closed only after its status and message have been read above.
                uploadResponse.first?.close()
            }
        }
        return postedData
    }

    // Retries with a growing delay; the Boolean is true once the last attempt has been made.
    suspend fun callWithRetry(
        times: Int,
        initialDelay: Long,
        maxDelay: Long,
        factor: Double,
        block: suspend () -> Response?,
    ): Pair<Response?, Boolean> {
        // The delay grows by factor after each early attempt and is capped at maxDelay: 1000 × 2.0
        // gives 2000, and 2000 × 2.0 gives 4000, which is capped to 3000.
        var currentDelay = initialDelay
        // Each early attempt returns as soon as block gives a successful response; an unsuccessful
        // one is closed and tried again. If times is 1 or less, this loop does nothing and only the
        // final attempt runs.
        repeat(times - 1) {
            try {
                val response = block()
                if (response?.isSuccessful == true) {
                    return Pair(
                        response,
                        false,
                    )
                }
                // An unsuccessful response is closed before the next try, so only the response
                // that is returned stays open for the caller.
                response?.close()
            } catch (e: Exception) {
                Timber.e("callWithRetryIfNeeded: %s", e.localizedMessage)
            }
            // The wait also follows an attempt that threw, since the catch block falls through to
            // here.
            delay(currentDelay)
            currentDelay = (currentDelay * factor).toLong().coerceAtMost(maxDelay)
        }
        // The final attempt's response is returned whatever its status, and the caller is left to
        // check it and close it.
        try {
            return Pair(
                block(),
                true,
            )
        } catch (e: Exception) {
            Timber.e("callWithRetryIfNeeded: %s", e.localizedMessage)
        }
        // Reached only when the final attempt threw.
        return Pair(
            null,
            true,
        )
    }

    /** Uploads a picked file (FileUploader: pre-signed URL, then PUT); the answer is the file's size in bytes. */
    suspend fun uploadFormFile(
        context: BravoActivity,
        upload: UploadFile,
        task: FileInputUpload,
        items: MutableList<ItemHolder>,
    ): Int? {
        // A mutable holder lets FileUploader write the size back to this function. Its element
        // starts at 0, so the result is 0 rather than null when nothing writes to it.
        val size = kotlin.jvm.internal.Ref.IntRef()
        FileUploader(context, upload, size, task, items).upload()
        return size.element
    }

    /** Sends the built form to [actionUrl] with FormPoster (POST, up to 3 tries), which hands the answer to the activity. */
    suspend fun proceedForm(
        location: Location?,
        formKey: String,
        actionUrl: String?,
        submission: Pair<String, RequestBody>,
        activity: BravoActivity,
        messageTarget: View?,
        captureLocation: Boolean?,
        inputs: MutableList<ItemHolder>,
        imageCardOpen: Boolean,
    ) {
        // The form config is built from the key and the map entry's name, which is null when no
        // entry exists for the key.
        val form = FormConfig(formKey, MapSupport.findEntry(formKey)?.name)
        // A null actionUrl returns here without posting; otherwise a FormPoster is built with the
        // method "POST" and run inside this suspend call.
        FormPoster(location, actionUrl ?: return, "POST", submission, activity, form, null, inputs, imageCardOpen).run()
    }
}

/** Asks the backend where to put the picked [image] (UploadUrlTask), then PUTs it there (uploadImage). */
fun ImageUploadCoroutine(image: File, activity: BravoActivity, task: PendingFile, inputs: MutableList<ItemHolder>, continuation: Any?): suspend kotlinx.coroutines.CoroutineScope.() -> Unit = {
    FormUploader.uploadImage(app.upload.UploadUrlTask(UploadFile(image))(this), activity, task, image, inputs)
}
