package app.remoteconfig

import android.content.Context
import android.util.Log
import app.appprovider.AppInstanceProvider
import app.backend.BackendRegistry
import app.cache.CachedProvider
import app.common.AppInstance
import app.components.ComponentSpec
import app.components.DeferredValue
import app.components.Dependency
import app.components.DependencyContainer
import app.components.QualifiedType
import app.components.RestrictedPublisher
import app.config.ConfigResolver
import app.configerrors.ConfigClientException
import app.configerrors.ConfigUpdateException
import app.context.Contexts
import app.continuation.SuspendContinuation
import app.coroutines.CoroutineDispatchers
import app.coroutines.CoroutineLauncher
import app.coroutines.ScopeJob
import app.country.Country
import app.errors.DependencyException
import app.events.Publisher
import app.factory.Factory
import app.files.FileStore
import app.flow.StateFlows
import app.flow.StateHolder
import app.holders.InstanceHolder
import app.initializers.LazyInitializer
import app.inject.ValueProvider
import app.installations.Installations
import app.keyed.KeyedProvider
import app.keys.KeysMap
import app.lazy.LazyFactory
import app.lazyvalue.LazyValue
import app.numbered.IndexedProvider
import app.numbered.SigningKey
import app.performance.PerformanceMonitor
import app.phone.PhoneNumber
import app.phoneformat.PhoneFormat
import app.providers.Provider
import app.realtime.ConfigCache
import app.realtime.FetchHandler
import app.realtime.RetryTask
import app.realtime.UpdateListener
import app.regions.RegionCodes
import coroutines.SchedulerDispatcher
import app.scheduling.SchedulerProvider
import app.scope.ContextScope
import app.scope.MainDispatchers
import app.state.CountryState
import app.state.SelectedCountry
import app.store.EventStore
import app.store.StoreGuard
import app.support.Lazies
import app.sync.Synchronizer
import app.tasks.FetchCoroutine
import app.tasks.LoadCoroutine
import app.upload.Uploader
import app.upload.WorkScheduler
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

class RemoteConfigFetcher : ValueProvider, Factory, DependencyContainer {

    /**
     * kind 4 builds a PerformanceMonitor and every other kind builds an Uploader. Both casts rely
     * on the fields holding the providers passed to the eight-argument constructor.
     */
    override fun get(): Any? {
        return when (kind) {
            4 -> {
                val app = (first as AppInstanceProvider).get() as AppInstance
                val configProvider = (second as InstanceHolder).get() as Provider
                val installations = (third as CachedProvider).get() as Installations
                val transportProvider = (fourth as LazyFactory).get() as Provider
                val remoteConfigManager = (fifth as KeyedProvider).get() as RemoteConfigManager
                val configResolver = (sixth as IndexedProvider).get() as ConfigResolver
                val sessionManager = (seventh as IndexedProvider).get() as SessionManager
                PerformanceMonitor(app, configProvider, installations, transportProvider, remoteConfigManager, configResolver, sessionManager)
            }
            else -> {
                val context = (first as InstanceHolder).value as Context
                val backendRegistry = (second as ValueProvider).get() as BackendRegistry
                val eventStore = (third as ValueProvider).get() as EventStore
                val workScheduler = (fourth as SchedulerProvider).get() as WorkScheduler
                val executor = (fifth as ValueProvider).get() as Executor
                val synchronizer = (sixth as ValueProvider).get() as Synchronizer
                val indexedProvider = IndexedProvider(11)
                val keyedProvider = KeyedProvider(10)
                val storeGuard = (seventh as ValueProvider).get() as StoreGuard
                Uploader(context, backendRegistry, eventStore, workScheduler, executor, synchronizer, indexedProvider, keyedProvider, storeGuard)
            }
        }
    }

    constructor(
        firstProvider: ValueProvider,
        secondProvider: ValueProvider,
        thirdProvider: ValueProvider,
        fourthProvider: ValueProvider,
        fifthProvider: ValueProvider,
        sixthProvider: ValueProvider,
        seventhProvider: ValueProvider,
        kind: Int
    ) {
        this.kind = kind
        first = firstProvider
        second = secondProvider
        third = thirdProvider
        fourth = fourthProvider
        fifth = fifthProvider
        sixth = sixthProvider
        seventh = seventhProvider
    }

    constructor(issuer: String, audience: String, key: SigningKey) {
        kind = 2
        third = issuer
        first = audience
        second = key
    }

    /**
     * kind 1 starts FetchCoroutine on the IO dispatcher as soon as it is built. The country state
     * begins at CountryState.initial.
     */
    constructor(context: Context) {
        kind = 1
        first = context
        val job: ScopeJob = CoroutineLauncher.supervisorJob()
        val defaultDispatcher: SchedulerDispatcher = CoroutineDispatchers.default
        val scope: ContextScope = CoroutineLauncher.scope(Contexts.combine(job, MainDispatchers.main))
        second = scope
        third = Lazies.create(LazyInitializer(this, 1))
        fourth = StateFlows.create(CountryState.initial)
        fifth = WeakReference<Any?>(null)
        sixth = ArrayList<Any?>()
        CoroutineLauncher.launch(scope, CoroutineDispatchers.io, null, FetchCoroutine(this, null), 2)
    }

    constructor(sessionId: String, fileStore: FileStore, worker: w_2) {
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
                RegionCodes.all.contains(itemCode)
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
        fun loadCountries(fetcher: RemoteConfigFetcher, continuation: SuspendContinuation): Any? {
            val task = LoadCoroutine(fetcher, null)
            return CoroutineLauncher.withContext(CoroutineDispatchers.io, CoroutineWrapper(task, null), continuation)
        }

        // Builds an input mask from the example number of the country: every digit becomes "0"
        @JvmStatic
        fun selectCountry(fetcher: RemoteConfigFetcher, country: Country) {
            val lazyFormat = fetcher.third as LazyValue
            val format = lazyFormat.value as PhoneFormat
            val format1 = lazyFormat.value as PhoneFormat
            val code = country.code
            var number: PhoneNumber? = null
            try {
                val util = format1.util
                // Locale.ROOT keeps uppercasing independent of the device locale.
                val region = code.uppercase(Locale.ROOT)
                number = util.numberFor(region)
            } catch (e: Exception) {
            }
            var formatted: String? = null
            try {
                formatted = format.util.format(number)
            } catch (e: Exception) {
            }
            // If either lookup or formatting throws, the text is empty and so is the mask.
            // Example: "12-345" becomes "[12]-[345]", then "[00]-[000]".
            val text = formatted ?: ""
            val pattern = Pattern.compile("(\\d+)")
            val bracketed = pattern.matcher(text).replaceAll("[\$0]")
            val pattern1 = Pattern.compile("\\d")
            val mask = pattern1.matcher(bracketed).replaceAll("0")
            val selected = SelectedCountry(country, mask)
            val state = fetcher.fourth as StateHolder
            // Publishes the chosen country together with its mask to the state in fourth.
            state.update(null, selected)
        }
    }
