/*
 * Runs with the result of a permission request. When microphone access is granted it starts an AAC
 * recording into a timestamped file and links that file to the form element; otherwise it shows a
 * toast. The recorder is kept on CustomerInfoListener so later code can reach it. The setup calls
 * follow the order MediaRecorder requires: source, format, encoder and file, then prepare and
 * start.
 */
package app.deeplink

import app.config.AppEnvironment
import app.model.FormElement
import logging.Logger
import app.permissions.Permission
import app.permissions.PermissionResult
import android.media.MediaRecorder
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import android.widget.Toast
import com.tormenix.previewer.activities.BravoActivity
import java.io.File
import java.io.IOException

class AudioRecordingStarter(
    private val recordingTag: String,
    private val recordElement: FormElement?,
    private val activity: BravoActivity,
) : Function1<PermissionResult, Unit> {
    override fun invoke(result: PermissionResult) {
        if (result.isGranted(Permission.RECORD_AUDIO)) {
            val timestamp = System.currentTimeMillis()
            // The name joins the tag and the current milliseconds with no separator before it, so
            // the recording directory string must end with one: tag "note" at 1234 ms gives
            // recording_note_1234.aac.
            val path = AppEnvironment.getRecordingDir() + "recording_" + recordingTag + "_" + timestamp + ".aac"
            val recordingFile = File(path)

            recordElement?.recordingFile = recordingFile

            // On API 31 and above the context-bound constructor is used; older versions only offer
            // the no-argument one.
            val recorder =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    MediaRecorderProvider.fromContext(activity)
                } else {
                    MediaRecorder()
                }

            CustomerInfoListener.recorder = recorder

            recorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS)
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            recorder.setOutputFile(recordingFile.absolutePath)

            try {
                recorder.prepare()
                recorder.start()
                // The timer and the status are set only after start succeeds, and both are keyed
                // by the same tag as the file name.
                CustomerInfoListener.startTimer("recording", System.currentTimeMillis(), recordingTag)
                CustomerInfoListener.applyStatus("recording", recordingTag)
            } catch (e: IOException) {
                Logger.error("Error starting recording: %s", e.localizedMessage)
                // On an IOException the recorder is released and the element's file is cleared, so
                // the element does not point at a recording that never started.
                recorder.release()
                recordElement?.recordingFile = null
            }
        } else {
            Toast.makeText(activity, "You need to accept the RECORD_AUDIO permission to continue", Toast.LENGTH_LONG).show()
        }
    }
}

/** Makes a recorder tied to a context (the constructor Android 12 brought). */
object MediaRecorderProvider {
    @RequiresApi(Build.VERSION_CODES.S) fun fromContext(context: Context): MediaRecorder = MediaRecorder(context)
}
