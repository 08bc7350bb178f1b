/*
 * Holds seven untyped fields whose meaning depends on which constructor ran, recorded in kind, and
 * its methods cast those fields back to the types that constructor stored. In one role it guards a
 * ComponentContainer, letting through only the dependency types a Component declared and wrapping
 * the event publisher. In another it reads a streamed config-update connection, compares announced
 * template versions with the stored one, schedules delayed retries and reports errors to
 * registered listeners. Other roles build PerformanceMonitor or Uploader from providers, or keep a
 * country state flow for which selectCountry derives a phone input mask. A method called on an
 * instance built by a different constructor finds fields of other types, and its casts can fail
 * with ClassCastException.
 */
package app.remoteconfig

import android.content.Context
import android.util.Log
import com.google.android.datatransport.runtime.backends.BackendRegistry
import com.google.firebase.FirebaseApp
import com.google.firebase.components.Component
import com.google.firebase.inject.Deferred
import com.google.firebase.components.Dependency
import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.Qualified
import app.config.ConfigResolver
import app.configerrors.ConfigClientException
import app.configerrors.ConfigUpdateException
import app.context.Contexts
import kotlin.coroutines.Continuation
import app.coroutines.CoroutineDispatchers
import app.coroutines.CoroutineLauncher
import kotlinx.coroutines.CompletableJob
import countries.Country
import com.google.firebase.components.DependencyException
import com.google.firebase.events.Publisher
import com.google.android.datatransport.runtime.dagger.internal.Factory
import app.files.FileStore
import app.flow.StateFlows
import app.flow.StateHolder
import app.holders.InstanceHolder
import app.initializers.LazyInitializer
import com.google.firebase.inject.Provider
import app.installations.Installations
import app.keyed.KeyedProvider
import app.keys.KeysMap
import app.numbered.IndexedProvider
import auth.SignatureCheck
import app.performance.PerformanceMonitor
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber
import app.phoneformat.PhoneFormat
import app.realtime.ConfigCache
import app.realtime.FetchHandler
import app.realtime.RetryTask
import app.realtime.UpdateListener
import app.regions.RegionCodes
import coroutines.SchedulerDispatcher
import kotlinx.coroutines.CoroutineScope
import app.scope.MainDispatchers
import app.state.CountryState
import app.state.SelectedCountry
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore
import app.support.Lazies
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import app.tasks.FetchCoroutine
import app.tasks.LoadCoroutine
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler
import app.wrappers.CoroutineWrapper
import com.google.firebase.messaging.w_2
import com.google.firebase.perf.config.RemoteConfigManager
import com.google.firebase.perf.session.SessionManager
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
class RemoteConfigFetcher : Provider<Any?>, Factory<Any?>, ComponentContainer {
    /**
     * Role tag: 0, 1, 2, 3, 6 and 7 are set by dedicated constructors, and the provider
     * constructor takes it from its caller; get() builds a PerformanceMonitor for 4 and an
     * Uploader for any other value.
     */
    @JvmField
    val kind: Int
    /**
     * Declared direct types (6), listener set (7), context (1), metadata store (0), audience (2)
     * or a provider.
     */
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
    /**
     * Allowed published events (6), retry executor (7), a list (1), a record list (0) or a
     * provider.
     */
    @JvmField
    var sixth: Any? = null
    /**
     * Delegate container (6), Random for retry delays (7), a markable reference (0) or a provider.
     */
    @JvmField
    var seventh: Any? = null

    /**
     * Sets only the tag; every data field stays null.
     */
    constructor() {
        kind = 3
    }

    fun retryFetch(remainingAttempts: Int, targetVersion: Long) {
        // Zero remaining attempts ends the retries and reports an error to every registered
        // listener.
        if (remainingAttempts == 0) {
            ConfigUpdateException("Unable to fetch the latest version of the template.")
            notifyError()
            return
        }
        // nextInt(4) yields 0 to 3, so each retry waits a random whole number of seconds in that
        // range.
        val delay = (seventh as Random).nextInt(4)
        val task = RetryTask(this, remainingAttempts, targetVersion)
        val unit = TimeUnit.SECONDS
        (sixth as ScheduledExecutorService).schedule(task, delay.toLong(), unit)
    }

    // Reads the update stream line by line and handles each complete JSON message
    @Throws(IOException::class)
    fun handleMessages(stream: InputStream) {
        // The stream is decoded as UTF-8.
        val reader = BufferedReader(InputStreamReader(stream, "utf-8"))
        var message = ""
        while (true) {
            val line = reader.readLine() ?: break
            // Lines are joined without separators, and a message is only examined once a line
            // contains a closing brace. Example: 'data: {"v":' then '7}' gives 'data: {"v":7}',
            // cut down to '{"v":7}'.
            message += line
            if (line.contains("}")) {
                val start = message.indexOf('{')
                val end = message.lastIndexOf('}')
                var json = ""
                // An opening brace must come before the last closing one; otherwise the text is
                // dropped and accumulation starts afresh.
                if (start >= 0 && end >= 0 && start < end) {
                    json = message.substring(start, end + 1)
                }
                message = json
                if (message.isEmpty()) {
                    continue
                }
                try {
                    val obj = JSONObject(message)
                    // A disabled-feature message alerts only the single listener in fifth, not the
                    // whole set, and stops reading.
                    if (obj.has("featureDisabled") && obj.getBoolean("featureDisabled")) {
                        val listener = fifth as UpdateListener
                        ConfigUpdateException("The server is temporarily unavailable. Try again in a few minutes.")
                        listener.onError()
                        break
                    }
                    // Checked under the same lock as notifyError; once no listeners remain,
                    // reading stops.
                    val empty = synchronized(this) {
                        (first as LinkedHashSet<*>).isEmpty()
                    }
                    if (empty) {
                        break
                    }
                    if (obj.has("latestTemplateVersionNumber")) {
                        // A missing preference counts as version 0, so any positive announced
                        // version starts a fetch. Example: stored 5, announced 7 gives
                        // retryFetch(3, 7); announced 5 does nothing.
                        val lastVersion = (third as FetchHandler).metadata.preferences.getLong("last_template_version", 0L)
                        val latestVersion = obj.getLong("latestTemplateVersionNumber")
                        if (latestVersion > lastVersion) {
                            retryFetch(3, latestVersion)
                        }
                    }
                } catch (e: JSONException) {
                    // A malformed message notifies all listeners and is logged, and reading then
                    // continues with the next line.
                    ConfigClientException("Unable to parse config update message.", e.cause)
                    notifyError()
                    Log.e("FirebaseRemoteConfig", "Unable to parse latest config update message.", e)
                }
                // Cleared after every message with a closing brace, so the next one starts from an
                // empty buffer.
                message = ""
            }
        }
        // Reached at end of stream or after a break; an IOException from readLine skips these
        // closes and propagates to the caller.
        reader.close()
        stream.close()
    }

    fun listen() {
        // Any IOException, from opening the stream or from reading it, is logged at debug level
        // and not rethrown; the connection is disconnected in every case.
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

    /**
     * Locks on this instance, the same monitor handleMessages uses for its emptiness check.
     */
    @Synchronized
    fun notifyError() {
        val iterator = (first as LinkedHashSet<*>).iterator()
        while (iterator.hasNext()) {
            (iterator.next() as UpdateListener).onError()
        }
    }

    override fun <T> get(type: Class<T>): T {
        // The class-based lookup is checked against the direct-type set, as the Qualified overload
        // is.
        val qualified = Qualified.unqualified(type)
        if (!(first as Set<Any?>).contains(qualified)) {
            val message = "Attempting to request an undeclared dependency $type."
            throw DependencyException(message)
        }
        val value = (seventh as ComponentContainer).get(type)
        // Any type other than Publisher is returned as the delegate gave it; a Publisher is
        // wrapped in RestrictedPublisher together with the published event set in sixth.
        if (type != Publisher::class.java) {
            return value
        }
        value as Publisher?
        val allowed = sixth as Set<Any?>
        return RestrictedPublisher(allowed, value) as T
    }

    /**
     * Each lookup checks its own declared set before delegating to seventh: direct in first,
     * Provider in second, Deferred in third, Set in fourth, Provider of Set in fifth; an
     * undeclared request throws DependencyException.
     */
    override fun <T> setOf(qualified: Qualified<T>): Set<T> {
        if (!(fourth as Set<Any?>).contains(qualified)) {
            throw DependencyException("Attempting to request an undeclared dependency Set<$qualified>.")
        }
        return (seventh as ComponentContainer).setOf(qualified)
    }

    override fun <T> getDeferred(qualified: Qualified<T>): Deferred<T> {
        if (!(third as Set<Any?>).contains(qualified)) {
            throw DependencyException("Attempting to request an undeclared dependency Deferred<$qualified>.")
        }
        return (seventh as ComponentContainer).getDeferred(qualified)
    }

    /**
     * The class overloads wrap the type as unqualified and reuse the Qualified checks.
     */
    override fun <T> getProvider(type: Class<T>): Provider<T> {
        return getProvider(Qualified.unqualified(type))
    }

    override fun <T> setOfProvider(qualified: Qualified<T>): Provider<Set<T>> {
        if (!(fifth as Set<Any?>).contains(qualified)) {
            throw DependencyException("Attempting to request an undeclared dependency Provider<Set<$qualified>>.")
        }
        return (seventh as ComponentContainer).setOfProvider(qualified)
    }

    override fun <T> get(qualified: Qualified<T>): T {
        if (!(first as Set<Any?>).contains(qualified)) {
            throw DependencyException("Attempting to request an undeclared dependency $qualified.")
        }
        return (seventh as ComponentContainer).get(qualified)
    }

    override fun <T> getProvider(qualified: Qualified<T>): Provider<T> {
        if (!(second as Set<Any?>).contains(qualified)) {
            throw DependencyException("Attempting to request an undeclared dependency Provider<$qualified>.")
        }
        return (seventh as ComponentContainer).getProvider(qualified)
    }

    override fun <T> getDeferred(type: Class<T>): Deferred<T> {
        return getDeferred(Qualified.unqualified(type))
    }

    constructor(spec: Component<*>, container: ComponentContainer) {
        kind = 6
        val directTypes = HashSet<Qualified<*>>()
        val providerTypes = HashSet<Qualified<*>>()
        val deferredTypes = HashSet<Qualified<*>>()
        val setTypes = HashSet<Qualified<*>>()
        val setProviderTypes = HashSet<Qualified<*>>()
        for (dependency in spec.dependencies as Set<Dependency>) {
            // injection is 0 for direct, 2 for deferred and 1 for provider; cardinality is 2 for
            // set, 1 for required and 0 for optional. Only set-ness and injection style decide the
            // bucket, so required and optional land together and a deferred set goes to
            // deferredTypes. Example: a set dependency that is neither direct nor deferred goes to
            // setProviderTypes.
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
        // A component that publishes any event may request a Publisher directly, which get(Class)
        // then wraps.
        if (!publishedEvents.isEmpty()) {
            directTypes.add(Qualified.unqualified(Publisher::class.java))
        }
        // Every declared set is stored read-only.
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
        // Stream-reader role: handleMessages and listen read these fields.
        kind = 7
        second = connection
        third = fetchHandler
        fourth = cache
        first = listeners
        fifth = listener
        sixth = executor
        seventh = Random()
    }

    override fun get(): Any? {
        return when (kind) {
            4 -> {
                val app = (first as Provider<*>).get() as FirebaseApp
                val configProvider = (second as InstanceHolder).get() as Provider<*>
                val installations = (third as Provider<*>).get() as Installations
                val transportProvider = (fourth as Provider<*>).get() as Provider<*>
                val remoteConfigManager = (fifth as KeyedProvider).get() as RemoteConfigManager
                val configResolver = (sixth as IndexedProvider).get() as ConfigResolver
                val sessionManager = (seventh as IndexedProvider).get() as SessionManager
                PerformanceMonitor(app, configProvider, installations, transportProvider, remoteConfigManager, configResolver, sessionManager)
            }
            else -> {
                // first is read through InstanceHolder.value rather than as a Provider, unlike the
                // other six.
                val context = (first as InstanceHolder).value as Context
                val backendRegistry = (second as Provider<Any?>).get() as BackendRegistry
                val eventStore = (third as Provider<Any?>).get() as EventStore
                val workScheduler = (fourth as Provider<*>).get() as WorkScheduler
                val executor = (fifth as Provider<Any?>).get() as Executor
                val synchronizer = (sixth as Provider<Any?>).get() as SynchronizationGuard
                // A new IndexedProvider and KeyedProvider are created on every call instead of
                // being taken from the fields.
                val indexedProvider = IndexedProvider(11)
                val keyedProvider = KeyedProvider(10)
                val storeGuard = (seventh as Provider<Any?>).get() as ClientHealthMetricsStore
                Uploader(context, backendRegistry, eventStore, workScheduler, executor, synchronizer, indexedProvider, keyedProvider, storeGuard)
            }
        }
    }

    constructor(
        firstProvider: Provider<Any?>,
        secondProvider: Provider<Any?>,
        thirdProvider: Provider<Any?>,
        fourthProvider: Provider<Any?>,
        fifthProvider: Provider<Any?>,
        sixthProvider: Provider<Any?>,
        seventhProvider: Provider<Any?>,
        kind: Int
    ) {
        // The caller's kind decides what get() builds: 4 means PerformanceMonitor, anything else
        // Uploader.
        this.kind = kind
        first = firstProvider
        second = secondProvider
        third = thirdProvider
        fourth = fourthProvider
        fifth = fifthProvider
        sixth = sixthProvider
        seventh = seventhProvider
    }

    constructor(issuer: String, audience: String, key: SignatureCheck) {
        // Stores issuer in third, audience in first and the signature check in second.
        kind = 2
        third = issuer
        first = audience
        second = key
    }

    constructor(context: Context) {
        kind = 1
        first = context
        // The scope combines a supervisor job with the main dispatcher, and loading starts at
        // once: FetchCoroutine is launched on the IO dispatcher within that scope.
        val job: CompletableJob = CoroutineLauncher.supervisorJob()
        val defaultDispatcher: SchedulerDispatcher = CoroutineDispatchers.default
        val scope: CoroutineScope = CoroutineLauncher.scope(Contexts.combine(job, MainDispatchers.main))
        second = scope
        // third lazily creates the PhoneFormat that selectCountry reads.
        third = Lazies.create(LazyInitializer(this, 1))
        // The country state starts from CountryState.initial and is replaced by selectCountry.
        fourth = StateFlows.create(CountryState.initial)
        fifth = WeakReference<Any?>(null)
        sixth = ArrayList<Any?>()
        CoroutineLauncher.launch(scope, CoroutineDispatchers.io, null, FetchCoroutine(this, null), 2)
    }

    constructor(sessionId: String, fileStore: FileStore, worker: w_2) {
        // Session role: sessionId is kept in third, a MetadataStore over the file store in first,
        // and the worker in second.
        kind = 0
        fourth = KeysMap(this, false)
        fifth = KeysMap(this, true)
        sixth = RecordList()
        seventh = AtomicMarkableReference<Any?>(null, false)
        third = sessionId
        first = MetadataStore(fileStore)
        second = worker
    }

    companion object {
        @JvmStatic
        fun findCountry(fetcher: RemoteConfigFetcher, list: List<*>, code: String): Country? {
            val countries = ArrayList<Any?>()
            val iterator = list.iterator()
            while (iterator.hasNext()) {
                val item = iterator.next()
                item as Country
                countries.add(item)
            }
            val supported = ArrayList<Any?>()
            for (item in countries) {
                val itemCode = (item as Country).code
                if (!RegionCodes.all.contains(itemCode)) continue
                supported.add(item)
            }
            for (item in supported) {
                if ((item as Country).code == code) {
                    return item
                }
            }
            return null
        }

        @JvmStatic
        fun loadCountries(fetcher: RemoteConfigFetcher, continuation: Continuation<Any?>): Any? {
            val task = LoadCoroutine(fetcher, null)
            return CoroutineLauncher.withContext(CoroutineDispatchers.io, CoroutineWrapper(task, null), continuation)
        }

        // Builds an input mask from the example number of the country: every digit becomes "0"
        @JvmStatic
        fun selectCountry(fetcher: RemoteConfigFetcher, country: Country) {
            // Both names read the same lazy value.
            val lazyFormat = fetcher.third as Lazy<*>
            val format = lazyFormat.value as PhoneFormat
            val phoneFormat = lazyFormat.value as PhoneFormat
            val code = country.code
            var number: PhoneNumber? = null
            // Lookup failures are swallowed and leave number null.
            try {
                val util = phoneFormat.util
                // The code is upper-cased with Locale.ROOT, so a lowercase code gives the same
                // region on any device locale.
                val region = code.uppercase(Locale.ROOT)
                number = util.numberFor(region)
            } catch (e: Exception) {
            }
            var formatted: String? = null
            // Formatting failures, including a null number, leave formatted null.
            try {
                formatted = format.util.format(number)
            } catch (e: Exception) {
            }
            // Without a formatted number the mask becomes an empty string.
            val text = formatted ?: ""
            val digitRunPattern = Pattern.compile("(\\d+)")
            // Example: '+1 201-555-0123' becomes '+[1] [201]-[555]-[0123]', and then '+[0]
            // [000]-[000]-[0000]'.
            val bracketed = digitRunPattern.matcher(text).replaceAll("[\$0]")
            val digitPattern = Pattern.compile("\\d")
            val mask = digitPattern.matcher(bracketed).replaceAll("0")
            val selected = SelectedCountry(country, mask)
            val state = fetcher.fourth as StateHolder
            // Publishes the country with its mask through the state holder created in the context
            // constructor.
            state.update(null, selected)
        }
    }
}
