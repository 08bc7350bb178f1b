/*
 * Acts as one adapter object for several unrelated library callbacks, choosing part of its
 * behaviour from the integer kind fixed at construction. Dependency lookups through get and digest
 * creation through createDigester branch on kind. The Glide hooks stand alone: GIF encoding, the
 * request manager factory and the URL model loader factory. A shared holder singleton caches one
 * retained helper, so every instance of this class sees the same helper once it has been created.
 */
package app.media.gif

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.media.MediaExtractor
import android.media.MediaMetadataRetriever
import android.os.SystemClock
import android.text.format.DateUtils
import android.util.Log
import androidx.fragment.app.Fragment
import app.util.transactChild
import engine.LockedResource
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.EncodeStrategy
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceEncoder
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.load.model.stream.UrlLoader
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.manager.Lifecycle
import com.bumptech.glide.manager.RequestManagerRetriever
import com.bumptech.glide.manager.RequestManagerTreeNode
import com.bumptech.glide.util.ByteBufferUtil
import com.google.android.datatransport.Priority
import com.google.android.datatransport.runtime.ExecutionModule_ExecutorFactory
import com.google.android.datatransport.runtime.dagger.internal.Preconditions
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig.ConfigValue
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig.Flag
import com.google.android.datatransport.runtime.time.TimeModule_EventClockFactory
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.perf.config.RemoteConfigManager
import java.net.URL
import javax.inject.Provider
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Collections
import java.util.concurrent.Executors

open class MultiServiceFactory(@JvmField val kind: Int) :
    Provider<Any?>, RequestManagerRetriever.RequestManagerFactory, ModelLoaderFactory<URL, InputStream>, Continuation<Any?, Any?>, ResourceEncoder<GifDrawable> {
    /**
     * The owner argument is ignored and kind is fixed at 7, which takes the fallback branch in
     * both get and createDigester.
     */
    constructor(owner: Any): this(7)

    companion object {
        @JvmField
        var instance: MultiServiceFactory? = null

        // Creates the holder on first use and stores it in HelperHolder.instance, so later calls
        // return that same object.
        @JvmStatic
        fun getHelperHolder(): helpers.HelperHolder {
            return helpers.HelperHolder.instance ?: run {
                helpers.HelperHolder().also {
                    helpers.HelperHolder.instance = it
                }
            }
        }
    }

    fun resolveNone(): Any? {
        return null
    }

    override fun get(): Any? {
        // Kind 2 yields an executor, kind 6 builds a scheduler config, and every other value
        // returns the remote config manager singleton.
        return when (kind) {
            2 -> ExecutionModule_ExecutorFactory.executor()
            6 -> {
                val clock = TimeModule_EventClockFactory.eventClock()
                // Holds one scheduling rule per priority; the map is checked for completeness
                // before it is copied into the builder.
                val map: MutableMap<Priority, ConfigValue> = java.util.HashMap()
                val defaultPriority = Priority.DEFAULT
                val defaultFlags = Collections.emptySet<Flag>()
                if (defaultFlags == null) {
                    throw NullPointerException("Null flags")
                }
                // For example, DEFAULT work gets a 30000 ms (30 second) delta, may wait at most
                // one day and needs no device flags.
                map[defaultPriority] = ConfigValue.builder().setDelta(30000L).setMaxAllowedDelay(DateUtils.DAY_IN_MILLIS).setFlags(defaultFlags).build()
                val highestPriority = Priority.HIGHEST
                val highestFlags = Collections.emptySet<Flag>()
                if (highestFlags == null) {
                    throw NullPointerException("Null flags")
                }
                // HIGHEST uses a one-second delta with the same one-day ceiling.
                map[highestPriority] = ConfigValue.builder().setDelta(DateUtils.SECOND_IN_MILLIS).setMaxAllowedDelay(DateUtils.DAY_IN_MILLIS).setFlags(highestFlags).build()
                val veryLowPriority = Priority.VERY_LOW
                if (Collections.emptySet<Flag>() == null) {
                    throw NullPointerException("Null flags")
                }
                // VERY_LOW work may run only while the device is idle, with a one-day delta.
                val veryLowFlags = Collections.unmodifiableSet(HashSet(listOf(Flag.DEVICE_IDLE)))
                if (veryLowFlags == null) {
                    throw NullPointerException("Null flags")
                }
                map[veryLowPriority] = ConfigValue.builder().setDelta(DateUtils.DAY_IN_MILLIS).setMaxAllowedDelay(DateUtils.DAY_IN_MILLIS).setFlags(veryLowFlags).build()
                // Exactly three priorities are configured above, so this passes only while
                // Priority declares no more than those three constants.
                if (map.keys.size < Priority.values().size) {
                    throw IllegalStateException("Not all priorities have been configured")
                }
                return SchedulerConfig.builder().setClock(clock).apply { map.forEach { (p, v) -> addConfig(p, v) } }.build()
            }
            else -> {
                // The fallback branch returns the manager only after confirming it is non-null.
                val remoteConfigManager = RemoteConfigManager.getInstance()
                Preconditions.checkNotNull(remoteConfigManager)
                remoteConfigManager
            }
        }
    }

    /**
     * descriptor must be a non-null AssetFileDescriptor. Offset and length limit reading to that asset's
     * region of the descriptor.
     */
    fun initializeRetriever(mediaMetadataRetriever: MediaMetadataRetriever, descriptor: AssetFileDescriptor?) {
        // A null descriptor fails here with a NullPointerException before the retriever is
        // touched.
        mediaMetadataRetriever.setDataSource(
            descriptor!!.fileDescriptor,
            descriptor.startOffset,
            descriptor.length
        )
    }

    @Throws(IOException::class)
    fun initializeExtractor(mediaExtractor: MediaExtractor, descriptor: AssetFileDescriptor?) {
        // Same contract as initializeRetriever: offset and length bound the asset inside the
        // descriptor.
        mediaExtractor.setDataSource(
            descriptor!!.fileDescriptor,
            descriptor.startOffset,
            descriptor.length
        )
    }

    protected fun finalize() {
        if (kind == 28) {
            throw NullPointerException()
        }
    }

    /**
     * Writes the drawable's raw GIF bytes to the cache file and reports success as true; an
     * IOException is logged at warn level only if that tag is loggable, and then returns false.
     */
    override fun encode(obj: Resource<GifDrawable>, file: File, options: Options): Boolean {
        val gifDrawable = obj.get()
        val buffer = gifDrawable.buffer
        // A read-only duplicate has its own position, so reading it out to the file leaves the
        // drawable's buffer position unchanged.
        val readOnlyBuffer = buffer.asReadOnlyBuffer()
        return try {
            ByteBufferUtil.toFile(readOnlyBuffer, file)
            true
        } catch (e: IOException) {
            if (Log.isLoggable("GifEncoder", Log.WARN)) {
                Log.w("GifEncoder", "Failed to encode GIF drawable data", e)
            }
            false
        }
    }

    /**
     * SOURCE matches what encode writes: the untransformed source bytes rather than a re-encoded
     * result.
     */
    override fun getEncodeStrategy(options: Options): EncodeStrategy {
        return EncodeStrategy.SOURCE
    }

    fun elapsedRealtime(): Long {
        return SystemClock.elapsedRealtime()
    }

    /**
     * The result is always null, so callers chained on this continuation get no settings value; a
     * failed task is only logged with its exception.
     */
    override fun then(task: Task<Any?>): Any? {
        if (!task.isSuccessful) {
            Log.e("FirebaseCrashlytics", "Error fetching settings.", task.exception)
        }
        return null
    }

    override fun build(glide: Glide, lifecycle: Lifecycle, treeNode: RequestManagerTreeNode, context: Context): RequestManager {
        return RequestManager(glide, lifecycle, treeNode, context)
    }


    /**
     * URL models are served by whatever loader the factory has registered for GlideUrl to
     * InputStream, so URLs reuse the GlideUrl fetching path.
     */
    override fun build(factory: MultiModelLoaderFactory): ModelLoader<URL, InputStream> {
        return UrlLoader(factory.build(GlideUrl::class.java, InputStream::class.java))
    }

    /**
     * Nothing is held between build calls, so there is nothing to release.
     */
    override fun teardown() {}

    fun shutdown() {
        throw NullPointerException()
    }

    /**
     * Only the first call creates the helper and attaches it through a child transaction on the
     * given fragment; later calls return the cached helper and ignore their fragment argument.
     */
    fun getRetainedHelper(fragment: Fragment): helpers.RetainedHelper {
        var retainedHelper: helpers.RetainedHelper
        if (getHelperHolder().retainedHelper == null) {
            retainedHelper = helpers.RetainedHelper()
            transactChild(fragment, helpers.HelperCallback(retainedHelper, 1))
            getHelperHolder().retainedHelper = retainedHelper
        } else {
            retainedHelper = getHelperHolder().retainedHelper!!
        }
        return retainedHelper
    }

    /**
     * Kind 13 returns a LockedResource; every other kind wraps a fresh SHA-256 MessageDigest, and
     * a missing algorithm surfaces as an unchecked RuntimeException.
     */
    fun createDigester(): Any {
        return when (kind) {
            13 -> LockedResource()
            else -> try {
                keys.DigestContainer(MessageDigest.getInstance("SHA-256"))
            } catch (e: NoSuchAlgorithmException) {
                throw RuntimeException(e)
            }
        }
    }
}
