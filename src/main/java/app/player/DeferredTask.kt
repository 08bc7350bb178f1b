/*
 * Runs one of seventeen actions on a payload whose type depends on kind, so a single Runnable
 * class can be queued or called directly for many unrelated jobs. run() casts payload to the type
 * its kind expects and applies the action once. A payload of any other type fails with
 * ClassCastException at run time. Kinds 0 to 16 map to fixed actions, and every other value grants
 * a permission request.
 */
package app.player

import account.AppInitCoroutine
import app.action.ShareAction
import app.preview.render.AdapterWrapper
import android.content.SharedPreferences
import android.util.Log
import android.webkit.PermissionRequest
import android.widget.EditText
import androidx.compose.material.ripple.RippleHostView
import androidx.compose.ui.text.input.TextInputServiceAndroid
import androidx.lifecycle.lifecycleScope
import app.auth2.AuthConfig
import app.bravo.util.BravoUtils
import app.fragments.PopupDialogFragment
import app.preview.render.makeInvisible
import com.tormenix.previewer.activities.BravoActivity
import com.tormenix.previewer.activities.InitActivity
import com.tormenix.previewer.activities.ModalActivity
import com.google.android.material.motion.MaterialBackOrchestrator
import com.google.firebase.messaging.H_2
import dispatch.TaskDispatcher
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.Executor
import app.item.ItemHolder
import kotlinx.coroutines.launch
import logging.Logger3
import storage.SharedPreferencesQueue
import app.support.DispatchRunnable
import java.io.IOException
import java.util.ArrayDeque

/**
 * Runnable whose action is selected by [kind] and applied to [payload].
 */
class DeferredTask(val payload: Any, val kind: Int) : Runnable {
    override fun run() {

        // Kinds are matched exactly, and nothing checks kind against the payload when the task is
        // built.
        when (kind) {
            // VideoTextureView runs this when its surface is destroyed. The player is reset and
            // released, then the field is cleared so that onSurfaceTextureAvailable builds a new
            // player from the saved source.
            0 -> with(payload as VideoTextureView) {
                mediaPlayer?.apply {
                    reset()
                    release()
                }
                mediaPlayer = null
            }
            1 -> with(payload as BravoActivity) {
                containerLayout?.makeInvisible()
            }
            2 -> with(payload as PopupDialogFragment) {
                dialog?.dismiss()
            }
            3 -> with(payload as AdapterWrapper) {
                notifyDataSetChanged()
            }
            // Blanks the text of every holder in the list. Holders without a text view are
            // skipped, and an empty list does nothing.
            4 -> with(payload as List<ItemHolder>) {
                forEach { it.textView?.text = "" }
            }
            5 -> with(payload as RippleHostView) {
                RippleHostView.a(this)
            }
            6 -> with(payload as TextInputServiceAndroid) {
                TextInputServiceAndroid.a(this)
            }
            7 -> with(payload as InvalidationTracker) {
                InvalidationTracker.refreshVersions(this)
            }
            8 -> with(payload as CarouselLayoutManager) {
                CarouselLayoutManager.requestLayout(this)
            }
            9 -> with(payload as EditText) {
                DateSelector.requestFocusAndShowKeyboard(this)
            }
            10 -> with (payload as MaterialBackOrchestrator) {
                startListeningForBackCallbacksWithPriorityOverlay()
            }
            11 -> with(payload as SharedPreferencesQueue) {
                // Holding the deque's lock stops other writers from changing it while it is
                // iterated. Each element is followed by the separator, so values a and b with a
                // comma separator are stored as "a,b,". commit() writes synchronously on the
                // calling thread.
                synchronized(values as ArrayDeque<*>) {
                    with(values as ArrayDeque<*>) {
                        (prefs as SharedPreferences).edit().putString(key as String, StringBuilder().let { sb ->
                            forEach { e -> sb.append(e).append(separator as String) }
                            sb.toString()
                        }).commit()
                    }
                }
            }
            12 -> with(payload as H_2) {
                Log.w("FirebaseMessaging", "Service took too long to process intent: " + a.action + " finishing.")
                b.trySetResult(null)
            }
            13 -> with(payload as TaskDispatcher) {
                (executor as Executor).execute(DispatchRunnable(this, 16))
            }
            14 -> with(payload as InitActivity) {
                // lifecycleScope ties the coroutine to the activity, so it is cancelled when the
                // activity is destroyed.
                lifecycleScope.launch(block = AppInitCoroutine(this, false, null))
            }
            15 -> with(payload as ModalActivity) {
                // The share URL is posted on the default EventBus before the activity finishes.
                EventBus.getDefault().post(ShareAction(shareUrl))
                finish()
            }
            16 -> with(payload as AuthConfig) {
                // If flow or the loaded credential is null, the chain stops and no refresh
                // happens. The stored access token, refresh token and expiry replace the
                // credential's values before refreshToken() runs. Only IOException is caught and
                // logged.
                try {
                    flow?.loadCredential(userId)
                        ?.apply { accessToken = BravoUtils.getPreferenceString("app_oauth_token") }
                        ?.apply { refreshToken = BravoUtils.getPreferenceString("refreshToken") }
                        ?.apply { expirationTimeMilliseconds = BravoUtils.getPreferenceString("expirationTimeMilliseconds")?.toLong() }
                        ?.refreshToken()
                } catch (e: IOException) {
                    Logger3.logger.logf("Error refreshing token: %s", e.localizedMessage)
                }
            }
            else -> with(payload as PermissionRequest) {
                // Reached for every kind outside 0 to 16, including negative values. All requested
                // resources are granted.
                grant(resources)
            }
        }
    }
}
