/*
 * Handles RevenueCat customer-info callbacks and drives an audio-recording form input. With type 1
 * a callback only logs the result of a logout; any other type copies the active entitlements and
 * their product ids into BravoApp's shared sets. For recording, the elements registered under an
 * input name in BravoApp.formElements are shown or hidden by a status string, and a RecordingTimer
 * posted on the main looper shows the elapsed time. The companion object's handler, recorder,
 * player, timer and bound value are shared by every input, and recorder must be assigned before
 * stopRecording runs.
 */
package app.deeplink

import logging.Logger3
import com.tormenix.previewer.BravoApp
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.preview.render.makeInvisible
import app.preview.render.show
import app.model.FormElement
import app.events.FileFieldView
import app.upload.UploadFile
import com.tormenix.previewer.activities.BravoActivity

/**
 * type selects the mode: 1 treats the callback as the answer to a logout, and every other value
 * treats it as a customer-info fetch whose entitlements are recorded.
 */
class CustomerInfoListener(val type: Int) : ReceiveCustomerInfoCallback {

    override fun onError(error: PurchasesError) =
        when (type) {
            1 -> Logger3.instance.error("Error logging out user from RevenueCat: %s", error.message)
            else -> Logger3.instance.error("revenuecat purchasesError-> %s", error.message)
        }

    override fun onReceived(customerInfo: CustomerInfo) {
        when (type) {
            1 -> Logger3.instance.info("User logged out correctly: %s", customerInfo.originalAppUserId)
            else -> {
                // The map's key is the entitlement identifier. This callback only adds to the two
                // sets and never clears them first.
                customerInfo.entitlements.active.forEach { (entitlement, purchaseInfo) ->
                    BravoApp.activeEntitlements.add(entitlement)
                    BravoApp.activeProductIds.add(purchaseInfo.productIdentifier)
                }
            }
        }
    }

    companion object {
        var handler: Handler? = null
        /**
         * Being lateinit, reading it before assignment throws; stopRecording catches that around
         * stop() but not around release().
         */
        lateinit var recorder: MediaRecorder
        lateinit var player: MediaPlayer

        var timerTask: RecordingTimer? = null

        /**
         * Overwritten on every updateVisibility call, and with null from applyStatus. Only the
         * "audio:filename" element with status "with_bound_value" reads it.
         */
        var boundValue: String? = null

        /**
         * type is the element's role, taken from its text, and status is the input's state. Each
         * role shows only in its listed statuses and is hidden otherwise. For example, on
         * "recording", "stop", "audio:recording" and "audio:currenttime" show while "record"
         * hides; on "deleting", only "record" and unknown roles show.
         */
        fun updateVisibility(
            view: View,
            status: String,
            type: String?,
            value: String?,
        ) {
            boundValue = value

            when (type) {
                "delete", "playRecordedFile" -> {
                    when (status) {
                        "playing", "stop_recording", "with_bound_value" -> {
                            view.show()
                        }
                        else -> {
                            view.makeInvisible()
                        }
                    }
                }
                "record" -> {
                    when (status) {
                        "initial_status", "deleting" -> {
                            view.show()
                        }
                        else -> {
                            view.makeInvisible()
                        }
                    }
                }
                "stop", "audio:recording" -> {
                    when (status) {
                        "recording" -> {
                            view.show()
                        }
                        else -> {
                            view.makeInvisible()
                        }
                    }
                }
                "audio:currenttime" -> {
                    when (status) {
                        "recording" -> {
                            view.show()
                        }
                        else -> {
                            view.makeInvisible()
                        }
                    }
                }
                "audio:filename" -> {
                    when (status) {
                        "playing", "stop_recording", "with_bound_value" -> {
                            view.show()
                        }
                        else -> {
                            view.makeInvisible()
                        }
                    }
                    // Through applyStatus the value is null, so this text is cleared unless
                    // updateVisibility is called directly with a value.
                    when (status) {
                        "with_bound_value" -> {
                            if (view is TextView) view.text = boundValue
                        }
                    }
                }
                "audio:totaltime" -> {
                    when (status) {
                        "stop_recording", "playing" -> {
                            view.show()
                        }
                        else -> {
                            view.makeInvisible()
                        }
                    }
                }
                else -> {
                    view.show()
                }

            }
        }

        /**
         * Passes a null value, which also resets boundValue. A name with no registered elements
         * changes nothing.
         */
        fun applyStatus(status: String, name: String) {
            BravoApp.formElements[name]?.forEach {
                updateVisibility(it.view, status, it.text, null)
            }
        }

        /**
         * Acts only for status "recording" when a "audio:currenttime" TextView exists. time is the
         * start in epoch milliseconds. Each call replaces handler and timerTask.
         */
        fun startTimer(status: String, time: Long, name: String) {
            val viewTime = findElement(name, "audio:currenttime")?.view
            val viewTotaltime = findElement(name, "audio:totaltime")?.view
            if (viewTime is TextView && status == "recording") {
                handler = Handler(Looper.getMainLooper())
                timerTask = RecordingTimer(time, viewTime, viewTotaltime)
                handler?.post(timerTask!!)
            }
        }

        /**
         * Returns the first element of that name whose text equals type, or null.
         */
        fun findElement(name: String, type: String): FormElement? {
            return BravoApp.formElements[name]?.find { it.text == type }
        }

        fun findRecordElement(name: String): FormElement? {
            // Only a "record" element drawn in a block counts.
            return BravoApp.formElements[name]?.find { it.text == "record" && it.blockId.isNotEmpty() }
        }

        /** Ends input [name]'s recording and uploads it as the input's value on the form of page [pageId]. */
        fun stopRecording(activity: BravoActivity, name: String, pageId: String?) {
            // MediaRecorder.stop throws when nothing valid was recorded; the failure is logged and
            // release still runs.
            runCatching { recorder.stop() }.onFailure { Logger3.instance.error("Error stopping recording: %s", it.localizedMessage) }
            recorder.release()
            // The status switches before the file check, so the controls change even when nothing
            // is uploaded.
            applyStatus("stop_recording", name)
            val file = findRecordElement(name)?.recordingFile ?: return
            // Without a filename view, an unattached TextView stands in, so FileFieldView always
            // gets a view.
            FormUploader.fileField = FileFieldView(name, pageId, findElement(name, "audio:filename")?.view as? TextView ?: TextView(activity))
            FormUploader.processFileUpload(activity, UploadFile(file))
        }

        /** Plays input [name]'s recording; when it ends the input shows its recording again. */
        fun playRecording(name: String) {
            // A missing element, a null file or a deleted file makes this a no-op.
            val file = findRecordElement(name)?.recordingFile?.takeIf { it.exists() } ?: return
            try {
                player = MediaPlayer().apply {
                    // When playback ends, the player is released and the input returns to
                    // "stop_recording", which shows delete, play, file name and total time again.
                    setOnCompletionListener { it.release(); applyStatus("stop_recording", name) }
                    setDataSource(file.absolutePath)
                    prepare()
                    start()
                }
                // Reached only if prepare and start succeed; on an exception the status stays as
                // it was.
                applyStatus("playing", name)
            } catch (e: Exception) {
                Logger3.instance.error("Error playing recording: %s", e.localizedMessage)
            }
        }

        /** Deletes input [name]'s recording, so no form sends it any more. */
        fun deleteRecording(name: String) {
            findRecordElement(name)?.apply { recordingFile?.delete(); recordingFile = null }
            // Clears field name in every item of FormInputs.itemsByKey.
            FormInputs.itemsByKey.values.forEach { FormInputs.setFieldValue(name, null, it) }
            applyStatus("deleting", name)
        }
    }
}

/** Shows a recording's elapsed time (m:ss) since [start] in [timeView] and [totalView], once a second while it runs. */
class RecordingTimer(private val start: Long, private val timeView: TextView, private val totalView: View?) : Runnable {
    override fun run() {
        // For example, a start 90,500 ms ago gives 90 seconds, shown as "1:30".
        val seconds = (System.currentTimeMillis() - start) / 1000
        timeView.text = "%d:%02d".format(seconds / 60, seconds % 60)
        (totalView as? TextView)?.text = timeView.text
        // Stops once the recording ends and the time is hidden
        if (timeView.visibility == View.VISIBLE) CustomerInfoListener.handler?.postDelayed(this, 1000)
    }
}
