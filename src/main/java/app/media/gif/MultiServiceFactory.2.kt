package app.media.gif

import app.util.ActionUtils
import android.content.Context
import android.content.res.AssetFileDescriptor
import android.media.MediaExtractor
import android.media.MediaMetadataRetriever
import android.os.SystemClock
import android.util.Log
import androidx.fragment.app.Fragment
import callbacks.FailureCallback
import callbacks.SuccessCallback
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.w_2
import com.google.firebase.perf.config.RemoteConfigManager
import components.ComponentProvider
import encoding.Options
import encoding.ResourceEncoder
import engine.LockedResource
import executors.SafeExecutor
import handlers.ResultHandler
import hooks.HookProvider
import hooks.ShutdownHook
import listeners.EventListener
import model.DelegatingLoader
import model.ModelLoader
import model.ModelUrl
import model.MultiModelLoaderFactory
import model.PageRenderer
import perf.ConfigProvider
import pool.PoolFactory
import requests.Lifecycle
import requests.RequestManagerFactory
import requests.RequestManagerTreeNode
import runtime.InstanceFactory
import sources.SourceProvider
import streams.DataStream
import time.Clock
import video.MediaInitializer
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Collections
import java.util.concurrent.Executors

    /**
     * owner is not kept; kind is fixed at 7, which get() handles in its default branch.
     */
    constructor(owner: w_2): this(7)
        @JvmStatic
        fun getHelperHolder(): helpers.HelperHolder {
            // The holder is created on first use and cached in HelperHolder.instance.
            return helpers.HelperHolder.instance ?: run {
                helpers.HelperHolder().also {
                    helpers.HelperHolder.instance = it
                }
            }
        }
    fun getRetainedHelper(context: Fragment): helpers.RetainedHelper {
        var retainedHelper: helpers.RetainedHelper
        // The helper is created and committed through the fragment only on the first call; later
        // calls reuse it and do not touch the fragment passed in.
        if (getHelperHolder().retainedHelper == null) {
            retainedHelper = helpers.RetainedHelper()
            ActionUtils.commitChildTransaction(context, helpers.HelperCallback(retainedHelper, 1))
            getHelperHolder().retainedHelper = retainedHelper
        } else {
            retainedHelper = getHelperHolder().retainedHelper!!
        }
        return retainedHelper
    }

    override fun createDigester(): Any {
        // kind 13 gives a LockedResource. Every Java platform must support SHA-256, and the
        // checked exception is rethrown unchecked.
        return when (kind) {
            13 -> LockedResource()
            else -> try {
                keys.DigestContainer(MessageDigest.getInstance("SHA-256"))
            } catch (e: NoSuchAlgorithmException) {
                throw RuntimeException(e)
            }
        }
    }
