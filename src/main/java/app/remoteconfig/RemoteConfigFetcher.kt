package app.remoteconfig

import android.content.Context
import android.util.Log
import app.configerrors.ConfigClientException
import app.configerrors.ConfigUpdateException
import app.realtime.ConfigCache
import app.realtime.FetchHandler
import app.realtime.RetryTask
import app.realtime.UpdateListener
import com.google.firebase.components.Component as ComponentSpec
import com.google.firebase.components.ComponentContainer as DependencyContainer
import com.google.firebase.components.Dependency
import com.google.firebase.components.DependencyException
import com.google.firebase.components.Qualified as QualifiedType
import com.google.firebase.events.Publisher
import com.google.firebase.inject.Deferred as DeferredValue
import com.google.firebase.inject.Provider
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.util.Collections
import java.util.Locale
import java.util.Random
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicMarkableReference
import java.util.regex.Pattern
import org.json.JSONException
import org.json.JSONObject

// Shared holder: [kind] selects which role the untyped fields play.
@Suppress("UNCHECKED_CAST")
class RemoteConfigFetcher : DependencyContainer {
    /**
     * kind is fixed by the constructor used: 0 session, 1 context, 2 issuer, 3 no-arg, 6 component
     * spec, 7 connection, any value from the eight-argument one. The untyped fields only make
     * sense for that kind.
     */
    @JvmField
    val kind: Int
    @JvmField
    var first: Any? = null
    @JvmField
    var second: Any? = null
    @JvmField
    var third: Any? = null
    @JvmField
    var fourth: Any? = null
    @JvmField
    var fifth: Any? = null
    @JvmField
    var sixth: Any? = null
    @JvmField
    var seventh: Any? = null

    constructor() {
        kind = 3
    }

    /**
     * At zero attempts the listeners are told of the error and retrying stops. Otherwise a
     * RetryTask runs after a random delay of 0 to 3 seconds, since nextInt(4) is exclusive.
     */
    fun retryFetch(remainingAttempts: Int, targetVersion: Long) {
        if (remainingAttempts == 0) {
            ConfigUpdateException("Unable to fetch the latest version of the template.")
            notifyError()
            return
        }
        val delay = (seventh as Random).nextInt(4)
        val task = RetryTask(this, remainingAttempts, targetVersion)
        val unit = TimeUnit.SECONDS
        (sixth as ScheduledExecutorService).schedule(task, delay.toLong(), unit)
    }

    // Reads the update stream line by line and handles each complete JSON message
    @Throws(IOException::class)
    fun handleMessages(stream: InputStream) {
        // A message may span several lines, so lines are accumulated until one contains "}". Only
        // the text from the first '{' to the last '}' is parsed; for example, data: {"a":1}
        // becomes {"a":1}. Without such a pair the buffer is cleared.
        val reader = BufferedReader(InputStreamReader(stream, "utf-8"))
        var message = ""
        while (true) {
            val line = reader.readLine() ?: break
            message += line
            if (line.contains("}")) {
                val start = message.indexOf('{')
                val end = message.lastIndexOf('}')
                var json = ""
                if (start >= 0 && end >= 0 && start < end) {
                    json = message.substring(start, end + 1)
                }
                message = json
                if (message.isEmpty()) {
                    continue
                }
                try {
                    val obj = JSONObject(message)
                    // A disabled feature is reported only to the single listener in fifth, and
                    // reading stops.
                    if (obj.has("featureDisabled") && obj.getBoolean("featureDisabled")) {
                        val listener = fifth as UpdateListener
                        ConfigUpdateException("The server is temporarily unavailable. Try again in a few minutes.")
                        listener.onError()
                        break
                    }
                    // Read under the lock on this, the same monitor notifyError holds. With no
                    // listeners left, reading stops.
                    val empty = synchronized(this) {
                        (first as LinkedHashSet<*>).isEmpty()
                    }
                    if (empty) {
                        break
                    }
                    if (obj.has("latestTemplateVersionNumber")) {
                        val lastVersion = (third as FetchHandler).metadata.preferences.getLong("last_template_version", 0L)
                        val latestVersion = obj.getLong("latestTemplateVersionNumber")
                        // Only a version newer than the stored last_template_version (0 if absent)
                        // starts a fetch, with 3 attempts.
                        if (latestVersion > lastVersion) {
                            retryFetch(3, latestVersion)
                        }
                    }
                } catch (e: JSONException) {
                    // A malformed message notifies all listeners, but reading continues with an
                    // empty buffer.
                    ConfigClientException("Unable to parse config update message.", e.cause)
                    notifyError()
                    Log.e("FirebaseRemoteConfig", "Unable to parse latest config update message.", e)
                }
                message = ""
            }
        }
        // Reached both at end of stream and after a break, so the stream is closed in either case.
        reader.close()
        stream.close()
    }

    /**
     * Used with kind 7. An IOException is logged and swallowed, and the finally block always
     * disconnects the connection.
     */
    fun listen() {
        val connection = second as HttpURLConnection
        try {
            val inputStream = connection.inputStream
            handleMessages(inputStream)
            inputStream.close()
        } catch (e: IOException) {
            Log.d("FirebaseRemoteConfig", "Stream was cancelled due to an exception. Retrying the connection...", e)
        } finally {
            connection.disconnect()
        }
    }

    @Synchronized
    fun notifyError() {
        val iterator = (first as LinkedHashSet<*>).iterator()
        while (iterator.hasNext()) {
            (iterator.next() as UpdateListener).onError()
        }
    }

    /**
     * With kind 6, every lookup first checks the matching declared set and throws
     * DependencyException for undeclared types. A Publisher request returns a RestrictedPublisher
     * limited to the published events instead of the container's value.
     */
    override fun <T> get(type: Class<T>): T {
        val qualified = QualifiedType.unqualified(type)
        if (!(first as Set<Any?>).contains(qualified)) {
            val message = "Attempting to request an undeclared dependency $type."
            throw DependencyException(message)
        }
        val value = (seventh as DependencyContainer).get(type)
        if (type != Publisher::class.java) {
            return value
        }
        value as Publisher?
        val allowed = sixth as Set<Any?>
        return RestrictedPublisher(allowed, value) as T
    }

    override fun <T> setOf(qualified: QualifiedType<T>): Set<T> {
        if (!(fourth as Set<Any?>).contains(qualified)) {
            throw DependencyException("Attempting to request an undeclared dependency Set<$qualified>.")
        }
        return (seventh as DependencyContainer).setOf(qualified)
    }

    override fun <T> getDeferred(qualified: QualifiedType<T>): DeferredValue<T> {
        if (!(third as Set<Any?>).contains(qualified)) {
            throw DependencyException("Attempting to request an undeclared dependency Deferred<$qualified>.")
        }
        return (seventh as DependencyContainer).getDeferred(qualified)
    }

    override fun <T> getProvider(type: Class<T>): Provider<T> {
        return getProvider(QualifiedType.unqualified(type))
    }

    override fun <T> setOfProvider(qualified: QualifiedType<T>): Provider<Set<T>> {
        if (!(fifth as Set<Any?>).contains(qualified)) {
            throw DependencyException("Attempting to request an undeclared dependency Provider<Set<$qualified>>.")
        }
        return (seventh as DependencyContainer).setOfProvider(qualified)
    }

    override fun <T> get(qualified: QualifiedType<T>): T {
        if (!(first as Set<Any?>).contains(qualified)) {
            throw DependencyException("Attempting to request an undeclared dependency $qualified.")
        }
        return (seventh as DependencyContainer).get(qualified)
    }

    override fun <T> getProvider(qualified: QualifiedType<T>): Provider<T> {
        if (!(second as Set<Any?>).contains(qualified)) {
            throw DependencyException("Attempting to request an undeclared dependency Provider<$qualified>.")
        }
        return (seventh as DependencyContainer).getProvider(qualified)
    }

    override fun <T> getDeferred(type: Class<T>): DeferredValue<T> {
        return getDeferred(QualifiedType.unqualified(type))
    }

    /**
     * Each dependency is sorted by its injection value: 0 is direct, or a set when cardinality is
     * 2. Value 2 is deferred, and any other value is a provider, or a set provider when
     * cardinality is 2.
     */
    constructor(spec: ComponentSpec<*>, container: DependencyContainer) {
        kind = 6
        val directTypes = HashSet<QualifiedType<*>>()
        val providerTypes = HashSet<QualifiedType<*>>()
        val deferredTypes = HashSet<QualifiedType<*>>()
        val setTypes = HashSet<QualifiedType<*>>()
        val setProviderTypes = HashSet<QualifiedType<*>>()
        for (dependency in spec.dependencies as Set<Dependency>) {
            val injection = if (dependency.isDirectInjection) 0 else if (dependency.isDeferred) 2 else 1
            val direct = injection == 0
            val cardinality = if (dependency.isSet) 2 else if (dependency.isRequired) 1 else 0
            val qualified = dependency.getInterface()
            if (direct) {
                if (cardinality == 2) {
                    setTypes.add(qualified)
                    continue
                }
                directTypes.add(qualified)
                continue
            }
            if (injection == 2) {
                deferredTypes.add(qualified)
                continue
            }
            if (cardinality == 2) {
                setProviderTypes.add(qualified)
                continue
            }
            providerTypes.add(qualified)
        }
        val publishedEvents = spec.publishedEvents as Set<*>
        if (!publishedEvents.isEmpty()) {
            // A component that publishes events may always request a Publisher, even without
            // declaring it.
            directTypes.add(QualifiedType.unqualified(Publisher::class.java))
        }
        // The sets are wrapped as unmodifiable, so the declared types cannot change after
        // construction.
        first = Collections.unmodifiableSet(directTypes)
        second = Collections.unmodifiableSet(providerTypes)
        third = Collections.unmodifiableSet(deferredTypes)
        fourth = Collections.unmodifiableSet(setTypes)
        fifth = Collections.unmodifiableSet(setProviderTypes)
        sixth = publishedEvents
        seventh = container
    }

    constructor(
        connection: HttpURLConnection,
        fetchHandler: FetchHandler,
        cache: ConfigCache,
        listeners: LinkedHashSet<*>,
        listener: UpdateListener,
        executor: ScheduledExecutorService
    ) {
        kind = 7
        second = connection
        third = fetchHandler
        fourth = cache
        first = listeners
        fifth = listener
        sixth = executor
        // Supplies the random jitter for retryFetch.
        seventh = Random()
    }
}
