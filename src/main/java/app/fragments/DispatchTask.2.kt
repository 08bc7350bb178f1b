package app.fragments
import android.Manifest
import android.app.job.JobParameters
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.SQLException
import android.graphics.Typeface
import android.net.Uri
import android.view.View
import androidx.browser.trusted.TrustedWebActivityServiceConnectionPool
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.strictmode.FragmentStrictMode
import androidx.fragment.app.strictmode.Violation
import androidx.lifecycle.DispatchQueue
import androidx.profileinstaller.ProfileInstallerInitializer
import androidx.recyclerview.widget.RecyclerView
import androidx.room.MultiInstanceInvalidationClient
import androidx.room.TransactionExecutor
import androidx.viewpager2.widget.ViewPager2
import app.actions.ExternalLinkAction
import app.bravo.util.BravoUtils
import app.deeplink.DeepLinkHandler
import app.deeplink.LocationResultHandler
import app.location.LocationUtils
import app.map.util.MapSupport
import app.page.Page
import app.result.ErrorResult
import pagecache.ComponentValidator
import com.tormenix.previewer.BravoApp
import com.tormenix.previewer.activities.BravoActivity
import com.tormenix.previewer.customViews.animation.recyclerview.AnimatorAdapter
import com.tormenix.previewer.recycler.ContainerAdapter
import com.auth0.android.provider.AuthenticationActivity
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.perf.metrics.AppStartTrace
import com.journeyapps.barcodescanner.camera.CameraInstance
import com.journeyapps.barcodescanner.camera.CameraParametersCallback
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge
import design.vitaminak.myfirst150wordslite.R
import java.util.ArrayList
import java.util.concurrent.CountDownLatch

// Lines split off DispatchTask.kt whose dependencies don't compile yet; they go back into it when they do.

import androidx.browser.trusted.TrustedWebActivityServiceConnectionPool
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.strictmode.FragmentStrictMode
import androidx.fragment.app.strictmode.Violation
import androidx.lifecycle.DispatchQueue
import androidx.profileinstaller.ProfileInstallerInitializer
import androidx.recyclerview.widget.RecyclerView
import androidx.room.MultiInstanceInvalidationClient
import androidx.room.TransactionExecutor

import com.tormenix.previewer.customViews.animation.recyclerview.AnimatorAdapter
import com.tormenix.previewer.recycler.ContainerAdapter
import com.auth0.android.provider.AuthenticationActivity
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService

import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.perf.metrics.AppStartTrace
import com.journeyapps.barcodescanner.camera.CameraInstance
import com.journeyapps.barcodescanner.camera.CameraParametersCallback
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge

     * Builds a kind 10 task with the form as target and the activity as argument.
     */
    constructor (paymentForm: k4.a_2?, activity: BravoActivity, note:String):this(10, paymentForm, activity) {}
    /**
     * The order is swapped here: violation becomes target and name the argument, which is what
     * branch 25 casts them to.
     */
    constructor (name: String, violation:  Violation):this(25, violation, name) {}

    /**

            0 -> { val fragment = this.target as BravoFragment
                // This is skipped while the fragment is paused; the argument is the interval text
                // and is used only in the log line.
                if (!fragment.paused) {
                    V6.c.a.a(">>>>>>>>> INTERVALS calling after %s seconds", ((this.argument as String)).toString())
                    fragment.requestLocation(showError = true)
                }
            }

            2 ->  { val queue = this.target as G2.d_2
                // An SQLException is swallowed, so the latch still counts down and a waiting
                // thread is released.
                try {
                    val transport = queue.h
                    val transportContext = (transport.c as c1.i_2).a(Z0.d_2.HIGHEST)
                    c1.r_2.a().d.a(transportContext, 1)
                } catch (e:SQLException) {
                }
                (this.argument as CountDownLatch).countDown()
            }
            3 ->  { (((this.target as J5.k_2).f.value as J5.d_2).i(this.argument as ArrayList<*>)) }
            // Branches 4 to 8 each pass one player value to the matching YouTubePlayerBridge call.
            4 ->  { YouTubePlayerBridge.d(this.target as YouTubePlayerBridge, this.argument as PlayerConstants.PlaybackQuality) }
            5 ->  { YouTubePlayerBridge.j(this.target as YouTubePlayerBridge, this.argument as PlayerConstants.PlaybackRate) }
            6 ->  { YouTubePlayerBridge.c(this.target as YouTubePlayerBridge, this.argument as String) }
            7 ->  { YouTubePlayerBridge.e(this.target as YouTubePlayerBridge, this.argument as PlayerConstants.PlayerError) }
            8 ->  { YouTubePlayerBridge.i(this.target as YouTubePlayerBridge, this.argument as PlayerConstants.PlayerState) }

            10 ->  { val paymentForm = (this.target as k4.a_2?)
                // The form is submitted even when paymentForm is null.
                paymentForm?.getPaymentMethodCreateParams()
                val formConfig = MapSupport.formConfig
                val activity = this.argument as BravoActivity
                activity.submitForm(formConfig, true)
            }
            11 ->  { val activity = (this.target as w1.i_2).b as AuthenticationActivity
                // If the value is null, !! throws before finish() is called.
                a0.I_2.b!!.n(this.argument as X.b_2)
                activity.finish()
            }
            12 ->  { TrustedWebActivityServiceConnectionPool.a(this.target as TrustedWebActivityServiceConnectionPool, this.argument as Uri) }
            13 ->  { ResourcesCompat.FontCallback.a(this.target as ResourcesCompat.FontCallback, this.argument as Typeface) }
            14 ->  { DispatchQueue.a(this.target as DispatchQueue, this.argument as Runnable) }
            15 ->  { ProfileInstallerInitializer.a(this.target as ProfileInstallerInitializer, this.argument as Context?) }
            16 ->  { androidx.room.`MultiInstanceInvalidationClient$callback$1`.a(this.target as MultiInstanceInvalidationClient, this.argument as Array<String>) }
            17 ->  { TransactionExecutor.a(this.target as Runnable, this.argument as TransactionExecutor) }
            18 ->  { val request = (this.target as F2.b_2)
                val threadSwitcher = request.e as com.auth0.android.request.internal.a_2
                val callback = this.argument as Z.a_2
                // The request runs on this thread, and its result or W.b_2 error is posted through
                // threadSwitcher as a kind 19 or 20 task. Other exceptions escape run().
                try {
                    val result = request.g()
                    val task = DispatchTask(19, callback, result)
                    (threadSwitcher.a as H0.i_2).b(task)
                } catch (error: W.b_2) {
                    val task = DispatchTask(20, callback, error)
                    (threadSwitcher.a as H0.i_2).b(task)
                }
            }
            // In this file, kinds 19 and 20 are created only by branch 18.
            19 ->  { (this.target as Z.a_2).onSuccess(this.argument) }
            20 ->  { (this.target as Z.a_2).a((this.argument as W.b_2)) }
            21 ->  { val intent = (this.argument as Intent)
                com.google.firebase.messaging.l_2.a(intent)
            }
            22 ->  { val completionSource = (this.argument) as TaskCompletionSource<Any?>
                val service = this.target as com.google.firebase.messaging.q_2
                try {
                    // Any exception from service.a() completes the task with that exception
                    // instead of escaping run().
                    completionSource.setResult(service.a())
                } catch (e: Exception) {
                    completionSource.setException(e)
                }
            }
            23 ->  { CameraInstance.d((this.target as CameraInstance), (this.argument) as CameraParametersCallback) }
            24 ->  { FragmentStrictMode.a((this.target) as FragmentStrictMode.Policy, (this.argument) as Violation) }
            25 ->  { FragmentStrictMode.b((this.argument) as String, (this.target as Violation)) }
            26 ->  { val context = this.argument as Context?
                val cacheManager = this.target as h3.w_2
                // The prefs are loaded once; a null context leaves them unset for a later run.
                if (cacheManager.a == null && context != null) {
                    cacheManager.a = context.getSharedPreferences("FirebasePerfSharedPrefs", Context.MODE_PRIVATE)
                }
            }
            // Passing false tells JobScheduler not to reschedule this job.
            27 ->  { (this.target as JobInfoSchedulerService).jobFinished(this.argument as JobParameters, false)
            }
            28 ->  { val trace = this.target as AppStartTrace
                val metric = (this.argument as r3.y_2).g() as r3.B_2
                trace.b.c(metric, r3.i_2.FOREGROUND_BACKGROUND)
            }
            else ->  { val transportManager = this.target as p3.f
                val pendingEvent = this.argument as p3.b_2
                transportManager.d(pendingEvent.a, pendingEvent.b)
            }
