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

open class MultiServiceFactory(@JvmField val kind: Int) :
    InstanceFactory, RequestManagerFactory, ConfigProvider, ShutdownHook, Clock, PoolFactory, ComponentProvider, SuccessCallback, FailureCallback, PageRenderer, HookProvider, MediaInitializer, SourceProvider, ResultHandler, Continuation<Any?, Any?>, EventListener, ResourceEncoder {
    /**
     * owner is not kept; kind is fixed at 7, which get() handles in its default branch.
     */
    constructor(owner: w_2): this(7)

    companion object {
        @JvmField
        var instance: MultiServiceFactory? = null

        @JvmStatic
        fun getHelperHolder(): helpers.HelperHolder {
            // The holder is created on first use and cached in HelperHolder.instance.
            return helpers.HelperHolder.instance ?: run {
                helpers.HelperHolder().also {
                    helpers.HelperHolder.instance = it
                }
            }
        }
    }

    override fun resolveNone(): DataStream? {
        return null
    }

    override fun get(): Any? {
        // kind picks the product: 2 gives a single-thread executor, 6 a scheduler config, and any
        // other value the RemoteConfigManager instance.
        return when (kind) {
            2 -> SafeExecutor(Executors.newSingleThreadExecutor(), 0)
            6 -> {
                val builder = services.AppServices(11)
                val map: MutableMap<transport.Priority, scheduling.ConfigValue> = java.util.HashMap()
                val defaultPriority = transport.Priority.DEFAULT
                val defaultFlags = Collections.emptySet<scheduling.Flag>()
                if (defaultFlags == null) {
                    throw NullPointerException("Null flags")
                }
                // The first ConfigValue argument grows with lower priority: HIGHEST 1000, DEFAULT
                // 30000, VERY_LOW 86400000. The second stays 86400000 for all three.
                map[defaultPriority] = scheduling.ConfigValue(30000L, 86400000L, defaultFlags)
                val highestPriority = transport.Priority.HIGHEST
                val highestFlags = Collections.emptySet<scheduling.Flag>()
                if (highestFlags == null) {
                    throw NullPointerException("Null flags")
                }
                map[highestPriority] = scheduling.ConfigValue(1000L, 86400000L, highestFlags)
                val veryLowPriority = transport.Priority.VERY_LOW
                if (Collections.emptySet<scheduling.Flag>() == null) {
                    throw NullPointerException("Null flags")
                }
                // VERY_LOW is the only priority given a flag, DEVICE_IDLE; the other two get empty
                // sets.
                val veryLowFlags = Collections.unmodifiableSet(HashSet(listOf(scheduling.Flag.DEVICE_IDLE)))
                if (veryLowFlags == null) {
                    throw NullPointerException("Null flags")
                }
                map[veryLowPriority] = scheduling.ConfigValue(86400000L, 86400000L, veryLowFlags)
                // Keys are distinct enum constants, so a smaller key count means some Priority has
                // no entry; a new Priority constant added without a map entry makes this throw.
                if (map.keys.size < transport.Priority.values().size) {
                    throw IllegalStateException("Not all priorities have been configured")
                }
                val backends: MutableMap<Any, Any> = java.util.HashMap()
                return scheduling.SchedulerConfig(builder, map)
            }
            else -> {
                val remoteConfigManager = RemoteConfigManager.getInstance()
                di.Preconditions.checkNotNull(remoteConfigManager)
                remoteConfigManager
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

    /**
     * obj must be a non-null AssetFileDescriptor. Offset and length limit reading to that asset's
     * region of the descriptor.
     */
    override fun setRetrieverSource(mediaMetadataRetriever: MediaMetadataRetriever, obj: Any?) {
        mediaMetadataRetriever.setDataSource(
            (obj as AssetFileDescriptor?)!!.fileDescriptor,
            obj.startOffset,
            obj.length
        )
    }

    @Throws(IOException::class)
    override fun setExtractorSource(mediaExtractor: MediaExtractor, obj: Any?) {
        // Same contract as setRetrieverSource: offset and length bound the asset inside the
        // descriptor.
        mediaExtractor.setDataSource(
            (obj as AssetFileDescriptor?)!!.fileDescriptor,
            obj.startOffset,
            obj.length
        )
    }

    protected fun finalize() {
        if (kind == 28) {
            throw NullPointerException()
        }
    }

    override fun writeGifData(obj: Any?, file: File, options: Options?): Boolean {
        val gifDrawable = (obj as engine.Resource).get() as gif.GifDrawable
        val buffer = gifDrawable.state.frameLoader.decoder.data
        // The read-only view has its own position and limit, so writing the file does not move the
        // decoder's buffer position.
        val asReadOnlyBuffer = buffer.asReadOnlyBuffer()
        return try {
            buffers.ByteBufferUtil.toFile(asReadOnlyBuffer, file)
            true
        } catch (e: IOException) {
            // Level 5 is Log.WARN.
            if (Log.isLoggable("GifEncoder", 5)) {
                Log.w("GifEncoder", "Failed to encode GIF drawable data", e)
            }
            // A write failure is reported as false, never thrown.
            false
        }
    }

    override fun getEncodedFormat(options: Options?): Int {
        return 1
    }

    /**
     * This clock is monotonic and keeps counting during deep sleep.
     */
    override fun elapsedRealtime(): Long {
        return SystemClock.elapsedRealtime()
    }

    override fun then(task: Task<Any?>): Any? {
        // A failed fetch is only logged; the continuation yields null either way.
        if (!task.isSuccessful) {
            Log.e("FirebaseCrashlytics", "Error fetching settings.", task.exception)
        }
        return null
    }

    override fun createRequestManager(glide: com.bumptech.glide.b_2, lifecycle: Lifecycle, treeNode: RequestManagerTreeNode, context: Context): com.bumptech.glide.l_2 {
        return generated.AppRequestManager(glide, lifecycle, treeNode, context)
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

    override fun createStreamFactory(factory: MultiModelLoaderFactory): ModelLoader {
        return DelegatingLoader(factory.build(ModelUrl::class.java, InputStream::class.java), 1)
    }

    override fun shutdown() {
        throw NullPointerException()
    }
}
