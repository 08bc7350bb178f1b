package app.player

import account.AppInitCoroutine
import actions.ShareUrlAction
import adapters.AdapterWrapper
import android.content.SharedPreferences
import android.util.Log
import android.webkit.PermissionRequest
import android.widget.EditText
import androidx.compose.material.ripple.RippleHostView
import androidx.compose.ui.text.input.TextInputServiceAndroid
import androidx.lifecycle.lifecycleScope
import androidx.room.InvalidationTracker
import app.auth2.AuthConfig
import app.bravo.util.BravoUtils
import app.fragments.PopupDialogFragment
import app.preview.render.makeInvisible
import com.tormenix.previewer.activities.BravoActivity
import com.tormenix.previewer.activities.InitActivity
import com.tormenix.previewer.activities.ModalActivity
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.datepicker.DateSelector
import com.google.android.material.motion.MaterialBackOrchestrator
import com.google.firebase.messaging.H_2
import dispatch.TaskDispatcher
import eventbus.EventBus
import executors.Executor2
import holders.ItemHolder
import kotlinx.coroutines.launch
import logging.Logger3
import storage.HttpRequestBuilder
import tasks.DispatchRunnable
import java.io.IOException
import java.util.ArrayDeque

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
                InvalidationTracker.a(this)
            }
            8 -> with(payload as CarouselLayoutManager) {
                CarouselLayoutManager.a(this)
            }
            9 -> with(payload as EditText) {
                DateSelector.a(this)
            }
            11 -> with(payload as HttpRequestBuilder) {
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
                (executor as Executor2).execute(DispatchRunnable(this, 16))
            }
            14 -> with(payload as InitActivity) {
                lifecycleScope.launch(block = AppInitCoroutine(this, false, null))
            }
            15 -> with(payload as ModalActivity) {
                EventBus.getInstance().post(ShareUrlAction(shareUrl))
                finish()
            }
            2 -> with(payload as PopupDialogFragment) {
                dialog?.dismiss()
            }
            10 -> with (payload as MaterialBackOrchestrator) {
                startListeningForBackCallbacksWithPriorityOverlay()
            }
