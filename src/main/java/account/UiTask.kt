/*
 * Runs one posted task chosen by type, and each type reads its own pair of objects from target and
 * argument. The tasks cover showing a form reply notice, re-rendering a form block, two debug
 * toasts, and recording the container size and bottom inset. They also cover publishing a provider
 * once, adding to a provider set, running a runnable under thread settings, completing a future
 * from a callable, and setting a fragment's elevation.
 */
package account

import android.content.Context
import android.os.Process
import android.os.StrictMode
import android.widget.FrameLayout
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.core.view.ViewCompat
import app.helpers.AppUtils
import app.page.FormAnswer
import com.tormenix.previewer.activities.BravoActivity
import com.tormenix.previewer.activities.InitActivity
import app.deeplink.Dimens
import app.fragments.BravoFragment
import design.vitaminak.myfirst150wordslite.R
import elevation.ElevationSpec
import elevation.ElevationTarget
import form.FormConfig
import com.google.firebase.inject.Provider
import logging.Logger3
import app.preview.util.AppSupport
import providers.OnceProvider
import providers.ProviderSet
import threads.TaskFuture
import threads.ThreadSettings
import java.util.concurrent.Callable

/**
 * target and argument hold different objects for each type and are cast inside each branch, so
 * a mismatched pairing throws ClassCastException.
 */
class UiTask(val type: Int, val target: Any, val argument: Any) : java.lang.Runnable  {

    /**
     * Builds type 1 with the FormConfig in target and the BravoActivity in argument.
     */
    constructor(bravoActivity: BravoActivity, config: FormConfig) : this(1, config, bravoActivity)

    override fun run() {
        when(type){
            0 -> {
                val it = target as FormAnswer
                // A reply with no message falls back to the form_sent string. The error is only
                // logged, so a reply with an error still shows a notice.
                var message = it.params?.message
                val error = it.error
                if (error != null) {
                    Logger3.log.debug(
                        "responseAction.params?.message = %s, responseAction.error = %s",
                        message,
                        AppUtils.formatError(error)
                    )
                }
                val bravoActivity = argument as BravoActivity
                if (message == null) {
                    message = bravoActivity.getString(R.string.form_sent)
                }
                AppSupport.showNotice(bravoActivity, message)
            }
            1 -> {
                target as FormConfig
                val c = target.component
                (argument as BravoActivity).render(c, target.layout)
            }
            2 -> {
                val text = java.lang.StringBuilder("Troubleshooting ")
                text.append(if (ComposableHelpers.isTroubleshootingEnabled(argument as MutableState<Boolean>)) "enabled!" else "disabled!")
                Toast.makeText(target as Context, text.toString(), Toast.LENGTH_SHORT).show()
            }
            3 -> {
                val text = java.lang.StringBuilder("Error enabling Debug event stream: ")
                text.append(argument as String)
                Toast.makeText(target as Context, text.toString(), Toast.LENGTH_SHORT).show()
            }
            4 -> {
                Dimens.height = (argument as FrameLayout).height
                Dimens.width = argument.width
                // The bottom inset keeps its old value when the decor view has no root insets, as
                // happens before it is attached to a window.
                val rootWindowInsets = (target as InitActivity).window.decorView.rootWindowInsets
                if (rootWindowInsets != null) {
                    Dimens.bottomInset = rootWindowInsets.stableInsetBottom
                }
            }
            5 -> {
                target as OnceProvider
                val provider = argument as Provider<Any?>
                // Only the first provide may pass; any later call finds that provider has changed
                // from EMPTY and throws.
                if (target.provider !== OnceProvider.EMPTY) {
                    throw IllegalStateException("provide() can be called only once.")
                }
                // Takes out the waiting handler and stores the provider under the lock, then
                // notifies the handler after the lock is released.
                val handler = synchronized(target) {
                    val current = target.handler
                    target.handler = null
                    target.provider = provider
                    current
                }
                handler.onProvided(provider)
            }
            6 -> {
                target as ProviderSet
                synchronized(target) {
                    val provider = argument as Provider<Any?>
                    // While values is null, the provider is queued in pending. Once values exists,
                    // the provider is resolved at once and its value is added.
                    if (target.values == null) {
                        target.pending.add(provider)
                    } else {
                        target.values.add(provider.get())
                    }
                }
            }
            7 -> {
                // Priority and the StrictMode policy are set on the current thread before the
                // wrapped Runnable runs, and they stay set after it returns.
                val settings = target as ThreadSettings
                Process.setThreadPriority(settings.priority)
                val threadPolicy = settings.threadPolicy
                if (threadPolicy != null) {
                    StrictMode.setThreadPolicy(threadPolicy)
                }
                (argument as Runnable).run()
            }
            8 -> {
                target as Callable<Any>
                val future = (argument as CallbackHandler).payload as TaskFuture
                // Any Exception from call is stored in the future with setException instead of
                // escaping run.
                try {
                    future.set(target.call())
                    return
                } catch (e: Exception) {
                    future.setException(e)
                    return
                }
            }
            9 -> {
                target as BravoFragment
                // A detached fragment is skipped; contentView!! throws if the fragment has no
                // content view.
                if (!target.isDetached) {
                    ViewCompat.setTranslationZ(target.contentView!!, (argument as ElevationSpec).translationZ)
                }
            }
            else -> {
                target as BravoFragment
                // This branch also checks view, so requireView does not throw here. It takes the
                // elevation from an ElevationTarget instead of an ElevationSpec.
                if (target.view != null && !target.isDetached) {
                    ViewCompat.setTranslationZ(target.requireView(), (argument as ElevationTarget).translationZ)
                }
            }
        }
    }
}

/** Draws [block] again in [layout] (a form's UiTask 1). */
private fun BravoActivity.render(block: app.page.Block, layout: FrameLayout) = app.preview.render.renderContainer(block, this, this, null, layout, false)
