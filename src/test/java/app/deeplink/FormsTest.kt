/*
 * Fills and sends the contact form of the "forms" app under Robolectric and checks what the local
 * backend received. Before each test the static form registries are cleared, since they outlive
 * activities and would carry inputs and uploads between tests. Inputs are reached through the
 * loaded app's "contact" entry. They are filled by setText, clicks, touch events or simulated
 * activity results, and the form is sent by tapping Send. stored() then reads back the posted
 * form, and the files behind any upload URLs in it, from the backend. Upload retries and the
 * recording permission are also tested by calling FormUploader and AudioRecordingStarter directly.
 */
package app.deeplink

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.fragments.MenuFragment
import app.map.util.MapSupport
import app.permissions.PermissionResult
import backend.BackendServer
import com.sun.net.httpserver.HttpServer
import com.tormenix.previewer.activities.BravoActivity
import host.PreviewHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.nio.file.Files
import java.nio.file.Path

/** The contact form of stubs/backend/apps/forms.json, filled and sent in the started app. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class FormsTest {
    /**
     * Replaced by tests that restart the server, and stopped after every test.
     */
    private lateinit var backend: HttpServer

    @Before fun start() {
        backend = PreviewHost.startBackend()
        FormInputs.itemsByKey.clear()
        FormUploader.activeTasks.clear()
        com.tormenix.previewer.BravoApp.formElements.clear()
    }

    @After fun stop() = backend.stop(0)

    private fun find(view: View?, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    private fun idleUntil(done: () -> Boolean) = assertTrue(PreviewHost.idleUntil(done, 10_000))

    /**
     * The form counts as ready once the Send label shows on the top MenuFragment.
     */
    private fun open(): BravoActivity = PreviewHost.launch(backend, "forms").get().also { a ->
        idleUntil { find((a.supportFragmentManager.fragments.lastOrNull() as? MenuFragment)?.view, "Send") != null }
    }

    /**
     * Finds the component by id among the first body section of the loaded "contact" entry and
     * returns its view; the !! calls fail the test if the form is not loaded.
     */
    private fun input(id: String) = MapSupport.findEntry("contact")!!.body!![0].components!!.first { it.id == id }.view!!

    /**
     * Searches the whole window, so Send is found wherever it sits.
     */
    private fun send(activity: BravoActivity) = find(activity.window.decorView, "Send")!!.performClick()

    /** What the stand-in holds at [url] (relative to it unless absolute), or null. */
    private fun stored(url: String): String? {
        // Relative paths are resolved against the backend's port, while upload URLs taken from a
        // posted form are absolute and used as they are.
        val connection = URL(if (url.startsWith("http")) url else "http://localhost:${backend.address.port}/$url").openConnection() as HttpURLConnection
        // Any status other than 200 yields null, which is how an absent post is detected.
        return if (connection.responseCode == 200) connection.inputStream.readBytes().decodeToString() else null
    }

    private fun fill() {
        (input("name") as EditText).setText("Ada")
        (input("email") as EditText).setText("ada@example.org")
        // A click turns the newsletter input on, and it is posted as the string "true".
        input("newsletter").performClick()
    }

    @Test
    fun aFilledFormReachesTheStandInWithItsValues() {
        val activity = open()
        fill()
        send(activity)
        idleUntil { ShadowToast.getTextOfLatestToast() == "Form sent" }
        val posted = stored("forms/contact")!!
        // The posted body is the assertion message, so a failure shows what was sent.
        assertTrue(posted, posted.contains("\"name\":\"Ada\"") && posted.contains("\"email\":\"ada@example.org\"") && posted.contains("\"newsletter\":\"true\""))
    }

    @Test
    fun anEmptyRequiredFieldIsRefusedAndNothingIsSent() {
        val activity = open()
        send(activity)
        // Validation reports the empty required Name field in a toast.
        idleUntil { ShadowToast.getTextOfLatestToast() == "Field Name is required" }
        // null means nothing reached forms/contact.
        assertEquals(null, stored("forms/contact"))
    }

    @Test
    fun afterAFailedTryTheFormCanBeSentAgain() {
        val activity = open()
        fill()
        // The port is kept so the server can be restarted where the app already sends.
        val port = backend.address.port
        backend.stop(0)
        // With the server down, the send fails and shows an alert.
        send(activity)
        idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        // Restarted on the same port from the same data folder; the filled values are sent again
        // without refilling.
        backend = BackendServer.start(port, Path.of("stubs/backend"))
        send(activity)
        idleUntil { ShadowToast.getTextOfLatestToast() == "Form sent" }
        assertTrue(stored("forms/contact")!!.contains("\"name\":\"Ada\""))
    }

    @Test
    fun aChoiceADateAPickedVideoAndAPickedFileAreFilledInByTapsAndPosted() {
        val activity = open()
        fill()
        // the select lists its options; the second is chosen and shows
        input("colour").performClick()
        // Item 1 is the second option: its label Blue is shown, while the posted value is
        // lowercase blue.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        assertEquals("Blue", (input("colour") as TextView).text.toString())
        // the date input asks for a date when the finger lifts
        val now = SystemClock.uptimeMillis()
        // The date input reacts to the touch gesture rather than to performClick; both events
        // share one timestamp.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { input("when").dispatchTouchEvent(MotionEvent.obtain(now, now, it, 5f, 5f, 0)) }
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2026, 2, 14); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        // the video and file inputs ask the system's pickers, whose answers come back to the activity
        val pick = { id: String, content: String ->
            val file = File.createTempFile(id, ".bin").apply { writeText(content) }
            input(id).performClick()
            shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, android.app.Activity.RESULT_OK,
                android.content.Intent().setData(android.net.Uri.fromFile(file)))
        }
        // Each pick writes a temp file, taps the input and returns the file's URI as the result of
        // the activity the tap started.
        pick("clip", "my video")
        // "my old cv" is nine bytes long, which is the upload id checked below.
        pick("document", "my old cv")
        // Both upload lists must settle before the upload id can be read.
        idleUntil { FormUploader.allFilesDone() && FormUploader.allTasksDone() }
        // the uploaded file's size is its input's upload id
        assertEquals(9, FormInputs.itemsByKey("contact")!!.first { app.preview.util.AppHelpers.getComponentId(it) == "document" }.uploadId)
        // a file picked again holds the send until it is up too
        pick("document", "my cv")
        // Checked right after the pick, before any idling, while the new upload is still running.
        assertTrue(!FormUploader.allTasksDone())
        idleUntil { FormUploader.allTasksDone() }
        // The date text is kept so it can be compared after the send.
        val shownDate = (input("when") as TextView).text.toString()
        send(activity)
        idleUntil { ShadowToast.getTextOfLatestToast() == "Form sent" }
        val posted = stored("forms/contact")!!
        // The picker's month index starts at 0, so the month index 2 set above is posted as month
        // 03.
        assertTrue(posted, posted.contains("\"colour\":\"blue\"") && posted.contains("\"when\":\"2026-03-14\""))
        // The clip is posted as an object with a url, and fetching that url returns the file's
        // content.
        assertEquals("my video", stored(Regex("\"clip\":\\{[^}]*\"url\":\"([^\"]+)\"").find(posted)!!.groupValues[1]))
        // The document is posted as a bare URL whose content is the second pick's, so the
        // replacement upload is the one sent.
        assertEquals("my cv", stored(Regex("\"document\":\"([^\"]+)\"").find(posted)!!.groupValues[1]))
        // after the send the inputs still show what was picked
        assertEquals("Blue", (input("colour") as TextView).text.toString())
        // Sending does not clear the inputs.
        assertEquals(shownDate, (input("when") as TextView).text.toString())
    }

    @Test
    fun anUploadAnsweredWithAServerErrorIsTriedAgain() = kotlinx.coroutines.runBlocking {
        val request = okhttp3.Request.Builder().url("http://localhost/").build()
        val codes = mutableListOf(500, 200)
        // The block answers 500 first and 200 on the second call; a third call would throw from
        // removeAt on an empty list, so the test also shows that retrying stops at the first
        // success.
        val (response, _) = FormUploader.callWithRetry(3, 1, 1, 2.0) {
            okhttp3.Response.Builder().request(request).protocol(okhttp3.Protocol.HTTP_1_1).code(codes.removeAt(0)).message("").build()
        }
        assertEquals(200, response!!.code)
    }

    @Test
    fun aFormAskingForTheLocationIsStillSentWhenLocationIsNotAllowed() {
        // A temporary backend data folder holding only apps/forms.json.
        val data = Files.createTempDirectory("backend")
        Files.createDirectories(data.resolve("apps"))
        // Adds "location": true next to "start": true in the copied app definition.
        Files.writeString(data.resolve("apps/forms.json"), Files.readString(Path.of("stubs/backend/apps/forms.json"))
            .replace("\"start\": true", "\"start\": true, \"location\": true"))
        backend.stop(0)
        // Port 0 lets the system pick, and open() launches against this server.
        backend = BackendServer.start(0, data)
        val activity = open()
        fill()
        send(activity)
        idleUntil { ShadowToast.getTextOfLatestToast() == "Form sent" }
        // Although the form asks for the location and no location permission is granted in this
        // test, the form is still posted.
        assertTrue(stored("forms/contact")!!.contains("\"name\":\"Ada\""))
    }

    @Test
    fun aPickedImageIsUploadedBeforeTheFormIsPosted() {
        val activity = open()
        fill()
        // The tap starts an activity for the picked image, and the result below carries a temp
        // file's URI.
        input("photo").performClick()
        val image = File.createTempFile("photo", ".jpg").apply { writeText("my photo") }
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, android.app.Activity.RESULT_OK,
            android.content.Intent().setData(android.net.Uri.fromFile(image)))
        // The image upload must finish before Send is tapped.
        idleUntil { FormUploader.allFilesDone() }
        send(activity)
        idleUntil { ShadowToast.getTextOfLatestToast() == "Form sent" }
        // The photo is posted as an object whose url serves the uploaded bytes.
        val imageUrl = Regex("\"photo\":\\{[^}]*\"url\":\"([^\"]+)\"").find(stored("forms/contact")!!)!!.groupValues[1]
        assertEquals("my photo", stored(imageUrl))
    }

    @Test
    fun aRecordingIsUploadedAndPostedAsTheAudioInputsValue() {
        val activity = open()
        fill()
        // Granted up front, so the Record tap starts recording without asking.
        shadowOf(activity.application).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        find(activity.window.decorView, "Record")!!.performClick()
        // The microphone is a device: Robolectric's recorder writes nothing, so the test writes what was "heard"
        val recording = CustomerInfoListener.findRecordElement("voice")!!.recordingFile!!.apply { writeText("my voice") }
        // The Stop tap ends the recording and starts its upload.
        find(activity.window.decorView, "Stop")!!.performClick()
        idleUntil { FormUploader.allTasksDone() }
        // the input's file name text shows the recording
        assertEquals(recording.name, (CustomerInfoListener.findElement("voice", "audio:filename")!!.view as TextView).text.toString())
        send(activity)
        idleUntil { ShadowToast.getTextOfLatestToast() == "Form sent" }
        // The voice value is posted as a bare URL.
        val voiceUrl = Regex("\"voice\":\"([^\"]+)\"").find(stored("forms/contact")!!)!!.groupValues[1]
        assertEquals("my voice", stored(voiceUrl))
    }

    @Test
    fun aDeletedRecordingIsNotSent() {
        val activity = open()
        fill()
        // Calling the starter directly with a granted result skips the permission request.
        AudioRecordingStarter("voice", CustomerInfoListener.findRecordElement("voice"), activity).invoke(PermissionResult(listOf(android.Manifest.permission.RECORD_AUDIO)))
        val recording = CustomerInfoListener.findRecordElement("voice")!!.recordingFile!!.apply { writeText("my voice") }
        CustomerInfoListener.stopRecording(activity, "voice", "contact")
        idleUntil { FormUploader.allTasksDone() }
        // Deleting after the upload has finished removes the file and clears the value.
        CustomerInfoListener.deleteRecording("voice")
        send(activity)
        idleUntil { ShadowToast.getTextOfLatestToast() == "Form sent" }
        // The file is gone and voice is posted as null.
        assertTrue(!recording.exists() && stored("forms/contact")!!.contains("\"voice\":null"))
    }

    @Test
    fun withoutTheMicrophonePermissionNothingIsRecorded() {
        val activity = open()
        // An empty result means the permission was not granted.
        AudioRecordingStarter("voice", CustomerInfoListener.findRecordElement("voice"), activity).invoke(PermissionResult(emptyList()))
        assertEquals("You need to accept the RECORD_AUDIO permission to continue", ShadowToast.getTextOfLatestToast())
        // No recording file is created.
        assertEquals(null, CustomerInfoListener.findRecordElement("voice")!!.recordingFile)
    }
}
