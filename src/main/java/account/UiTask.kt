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
import injection.ValueProvider
import logging.Logger3
import app.preview.util.AppSupport
import providers.OnceProvider
import providers.ProviderSet
import threads.TaskFuture
import threads.ThreadSettings
import java.util.concurrent.Callable

/**
 * activity and pagerState hold different objects for each type and are cast inside each branch, so
 * a mismatched pairing throws ClassCastException.
 */
class UiTask(val type: Int, val activity: Any, val pagerState: Any) : java.lang.Runnable  {

    /**
     * Builds type 1 with the FormConfig in activity and the BravoActivity in pagerState.
     */
    constructor(bravoActivity: BravoActivity, config: FormConfig) : this(1, config, bravoActivity)

    override fun run() {
        when(type){
            0 -> {
                val it = activity as FormAnswer
                var message = it.params?.message
                val error = it.error
                if (error != null) {
                    Logger3.log.debug(
                        "responseAction.params?.message = %s, responseAction.error = %s",
                        message,
                        AppUtils.formatError(error)
                    )
                }
                val bravoActivity = pagerState as BravoActivity
                // When the response has no message, the form_sent string is shown; the error is
                // only logged.
                if (message == null) {
                    message = bravoActivity.getString(R.string.form_sent)
                }
                AppSupport.showNotice(bravoActivity, message)
            }
            1 -> {
                activity as FormConfig
                val c = activity.component
                (pagerState as BravoActivity).render(c, activity.layout)
            }
            2 -> {
                val str = java.lang.StringBuilder("Troubleshooting ")
                str.append(if (ComposableHelpers.isTroubleshootingEnabled(pagerState as MutableState<Boolean>)) "enabled!" else "disabled!")
                Toast.makeText(activity as Context, str.toString(), Toast.LENGTH_SHORT).show()
            }
            3 -> {
                val str = java.lang.StringBuilder("Error enabling Debug event stream: ")
                str.append(pagerState as String)
                Toast.makeText(activity as Context, str.toString(), Toast.LENGTH_SHORT).show()
            }
            4 -> {
                // bottomInset keeps its earlier value when rootWindowInsets is null, for example
                // before the view is attached.
                Dimens.height = (pagerState as FrameLayout).height
                Dimens.width = pagerState.width
                val rootWindowInsets = (activity as InitActivity).window.decorView.rootWindowInsets
                if (rootWindowInsets != null) {
                    Dimens.bottomInset = rootWindowInsets.stableInsetBottom
                }
            }
            5 -> {
                activity as OnceProvider
                val provider = pagerState as ValueProvider
                // A second provide throws. The handler is taken and cleared under the lock, so
                // only one caller gets it; onProvided runs outside the lock.
                if (activity.provider !== OnceProvider.EMPTY) {
                    throw IllegalStateException("provide() can be called only once.")
                }
                val handler = synchronized(activity) {
                    val current = activity.handler
                    activity.handler = null
                    activity.provider = provider
                    current
                }
                handler.onProvided(provider)
            }
            6 -> {
                activity as ProviderSet
                synchronized(activity) {
                    val provider = pagerState as ValueProvider
                    // Null values means not yet resolved, so the provider is queued. Otherwise it
                    // is resolved at once. Both paths hold the lock, so a provider cannot be lost
                    // between the check and the add.
                    if (activity.values == null) {
                        activity.pending.add(provider)
                    } else {
                        activity.values.add(provider.get())
                    }
                }
            }
            7 -> {
                val settings = activity as ThreadSettings
                // Priority and policy are set before the runnable so it runs under them; the
                // thread keeps them afterwards.
                Process.setThreadPriority(settings.priority)
                val threadPolicy = settings.threadPolicy
                if (threadPolicy != null) {
                    StrictMode.setThreadPolicy(threadPolicy)
                }
                (pagerState as Runnable).run()
            }
            8 -> {
                activity as Callable<Any>
                val future = (pagerState as CallbackHandler).payload as TaskFuture
                // Any Exception from call() goes to the future instead of being thrown; Errors
                // still propagate.
                try {
                    future.set(activity.call())
                    return
                } catch (e: Exception) {
                    future.setException(e)
                    return
                }
            }
            9 -> {
                activity as BravoFragment
                // contentView!! throws if the fragment has no content view, unlike the else
                // branch, which checks view first.
                if (!activity.isDetached) {
                    ViewCompat.setTranslationZ(activity.contentView!!, (pagerState as ElevationSpec).translationZ)
                }
            }
            else -> {
                activity as BravoFragment
                if (activity.view != null && !activity.isDetached) {
                    ViewCompat.setTranslationZ(activity.requireView(), (pagerState as ElevationTarget).translationZ)
                }
            }
        }
    }
}

/** Draws [block] again in [layout] (a form's UiTask 1). */
private fun BravoActivity.render(block: app.page.Block, layout: FrameLayout) = app.preview.render.renderContainer(block, this, this, null, layout, false)
