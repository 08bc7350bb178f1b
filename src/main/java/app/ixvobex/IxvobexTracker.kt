package app.ixvobex

import android.os.Bundle

import android.util.LruCache

import ixvobex.IxvobexEvent
import ixvobex.IxvobexProperties

import com.tormenix.previewer.BravoApp
import analytics.EventDao

import converters.EventTypeConverters

import app.deeplink.AppPrefs
import app.deeplink.DeepLinkHandler

import app.util2.AppUtils

import identity.AppIdentity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import services.AppServices

import app.bravo.util.BravoUtils

import java.util.ArrayList
import java.util.UUID

/**
 * Builds analytics events, logs a copy to Firebase Analytics when the analytics feature is on, and
 * queues each event for batch sending on an IO scope.
 */
public object IxvobexTracker {
    public val scope: CoroutineScope = CoroutineScope(Dispatchers.IO)
    /**
     * Set by BatchEventsSender while a batch request runs, so only one batch is sent at a time.
     */
    public var batchInFlight: Boolean = false
    /**
     * Must be assigned before the first event is sent; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    public lateinit var eventDao: EventDao
    public val lruCache: LruCache<String, Any>
    public val deviceId: String

    init {
        AppServices.ensureInitialized()
        lruCache = LruCache(20)
        deviceId = AppIdentity.deviceId()
    }

    public fun trackAppUnlinked(pageId: String?) {
        // A null page id falls back to the current app id.
        var currentPageId: String = pageId ?: getScreenName()

        val anonymousId = getAnonymousId()
        val userId = AppPrefs.getString(BravoUtils.getScopedKey("user_id"))
        val isDemo = app.preview.util.AppHelpers.isDemoWithoutSession()

        val bravoData = buildEventData(currentPageId)
        val timestamp = System.currentTimeMillis().toString()

        val event = IxvobexEvent(
            "track", "App Unlinked", anonymousId,
            userId, isDemo, bravoData, timestamp
        )
        enqueueEvent(event)
    }

    /**
     * The session count goes both into the Firebase bundle as "app_sessions" and into the queued
     * event under the given event name.
     */
    public fun trackAppSessionEvent(sessions: Int, sessionType: String) {
        var sessionId: String = AppIdentity.getAppId()
        // A fresh UUID for each call becomes the bundle's "uuid".
        var requestId: String = UUID.randomUUID().toString()

        val wrapperArgs = createBundle(sessionId, requestId)
        wrapperArgs.putInt("app_sessions", sessions)
        logFirebaseEvent(true, sessionType, wrapperArgs)
        maybeTrimCache(true)

        val currentArg = getScreenName()
        val anonymousId = getAnonymousId()
        val userId = AppPrefs.getString(BravoUtils.getScopedKey("user_id"))

        val isDemo = app.preview.util.AppHelpers.isDemoWithoutSession()
        val bravoData = buildEventData(currentArg)
        bravoData.appSessions = sessions

        val timestamp = System.currentTimeMillis().toString()
        val event = IxvobexEvent(
            "track", sessionType, anonymousId, userId,
            isDemo, bravoData, timestamp
        )
        enqueueEvent(event)
    }

    /**
     * Logged to Firebase as "Action Started", then queued through trackActionStarted with type
     * "map" and the uri as data.
     */
    public fun trackMapAction(mapUri: String) {
        var sessionId: String = AppIdentity.getAppId()
        var locationName: String = UUID.randomUUID().toString()

        val bundleArgs = createBundle(sessionId, locationName)
        bundleArgs.putString("action_type", "map")
        bundleArgs.putString("action_data", mapUri)

        logFirebaseEvent(true, "Action Started", bundleArgs)
        maybeTrimCache(true)
        trackActionStarted("map", mapUri)
    }

    public fun trackAppShared(sessionId: String?) {
        var previousSessionId: String = AppIdentity.getAppId()
        var currentSessionId: String = UUID.randomUUID().toString()

        val createdBundle = createBundle(previousSessionId, currentSessionId)
        createdBundle.putString("url", sessionId)

        var sessionEntry: String = "App Shared"
        logFirebaseEvent(true, sessionEntry, createdBundle)
        maybeTrimCache(true)

        val defaultKeys = getScreenName()
        val anonymousId = getAnonymousId()
        val storedValue = AppPrefs.getString(BravoUtils.getScopedKey("user_id"))

        val mapKey = app.preview.util.AppHelpers.isDemoWithoutSession()
        val metaData = buildEventData(defaultKeys)
        metaData.url = sessionId

        val timeData = System.currentTimeMillis().toString()
        val newEvent = IxvobexEvent(
            "track", "App Shared", anonymousId, storedValue,
            mapKey, metaData, timeData
        )
        enqueueEvent(newEvent)
    }

    /**
     * Only queues the event; nothing goes to Firebase here, so callers such as trackMapAction log
     * it themselves.
     */
    public fun trackActionStarted(argType: String?, argValue: String?) {
        var sessionId: String = getScreenName()
        var dataKey: String? = getAnonymousId()

        val userId = AppPrefs.getString(BravoUtils.getScopedKey("user_id"))
        val isNormal = app.preview.util.AppHelpers.isDemoWithoutSession()

        val data = buildEventData(sessionId)
        data.actionType = argType
        data.actionData = argValue

        val timeStamp = System.currentTimeMillis().toString()
        val newAction = IxvobexEvent(
            "track", "Action Started", dataKey, userId,
            isNormal, data, timeStamp
        )
        enqueueEvent(newAction)
    }

    /**
     * The action becomes the bundle's "uuid", with null sent as an empty string; name and uuid are
     * passed on as page id and page name.
     */
    public fun trackPageClosed(name: String?, uuid: String?, action: String?) {
        var sessionId = AppIdentity.getAppId()
        var cippUuid = action ?: ""

        val bundle = createBundle(sessionId, cippUuid)
        bundle.putString("page_id", name)
        bundle.putString("page_name", uuid)
        logFirebaseEvent(true, "Page Closed", bundle)
        maybeTrimCache(true)
        trackPageEvent("Page Closed", name, uuid, action)
    }

    /**
     * Joins each event name with its page id for logging, with no separator. For example, "Page
     * Opened" on page "p1" and "App Opened" with no properties give "[Page Openedp1, App Opened]".
     */
    public fun formatEvents(events: ArrayList<IxvobexEvent>): String {
        val recitation = ArrayList<String>(events.size)
        val it = events.iterator()
        while (it.hasNext()) {
            val event = it.next()
            val pageName = event.event

            val properties = event.properties
            val secondaryPage = properties?.pageId ?: ""
            recitation.add(pageName.toString() + secondaryPage)
        }
        return recitation.toString()
    }

    public fun trackButtonTapped(id: String?, name: String?) {
        var sessionId = AppIdentity.getAppId()
        var cippUuid = UUID.randomUUID().toString()

        val bundle = createBundle(sessionId, cippUuid)
        bundle.putString("button_name", id)
        bundle.putString("button_id", name)
        logFirebaseEvent(true, "Button Tapped", bundle)
        maybeTrimCache(true)

        val currentArg = getScreenName()
        // While a login is pending, the tap is only logged to Firebase and no event is queued.
        if (!DeepLinkHandler.pendingLogin) {
            // Events of this app id are not sent.
            if (currentArg == "01GCREC1DS8MWEAXAJ4WR1HD0B") {
                return
            }
            val anonymousId = getAnonymousId()
            val userId = AppPrefs.getString(BravoUtils.getScopedKey("user_id"))

            val isDemo = app.preview.util.AppHelpers.isDemoWithoutSession()
            val metaData = buildEventData(currentArg)
            metaData.buttonName = id
            metaData.buttonId = name

            val timeStamp = System.currentTimeMillis().toString()
            val event = IxvobexEvent(
                "track", "Button Tapped", anonymousId, userId,
                isDemo, metaData, timeStamp
            )
            enqueueEvent(event)
        }
    }

    /**
     * The session id is also the bundle's "uuid", with null sent as an empty string;
     * trackPageEvent saves the page details in prefs.
     */
    public fun trackPageOpened(uuid: String?, name: String?, sessionId: String?) {
        var hasLaunchedIxvobex = AppIdentity.getAppId()
        var cippUuid: String = sessionId ?: ""
        val bundle = createBundle(hasLaunchedIxvobex, cippUuid)

        bundle.putString("page_id", uuid)
        bundle.putString("page_name", name)
        logFirebaseEvent(true, "Page Opened", bundle)

        maybeTrimCache(true)
        trackPageEvent("Page Opened", uuid, name, sessionId)
    }

    public fun trackNamedEvent(eventName: String, uuid: String?) {
        // A null or empty uuid falls back to the current app id.
        val screenName = uuid?.takeIf { it.isNotEmpty() } ?: getScreenName()

        if (eventName == "App Opened") {
            // Saved before the exclusion check below, so the id is kept even when the event itself
            // is skipped.
            AppPrefs.putString("ixvobex_app_opened_id", screenName)
        }

        // Same excluded app id as in trackButtonTapped.
        if (screenName != "01GCREC1DS8MWEAXAJ4WR1HD0B") {
            val anonymousId = getAnonymousId()
            val userId = AppPrefs.getString(BravoUtils.getScopedKey("user_id"))
            val isDemo = app.preview.util.AppHelpers.isDemoWithoutSession()

            val properties = buildEventData(screenName)
            val timestamp = System.currentTimeMillis().toString()
            val event = IxvobexEvent(
                "track", eventName, anonymousId, userId,
                isDemo, properties, timestamp
            )
            enqueueEvent(event)
        }
    }

    /**
     * appId fills "app_id" and minorVer fills "uuid"; the version keys always hold "2" and "16".
     */
    public fun createBundle(appId: String, minorVer: String): Bundle {
        // Falls back to the default user id unless a tracked one is known.
        val id = if (app.preview.util.AppHelpers.isDemoMode()) {
            var idRef: Any? = null
            // A stored tracked uid wins over the config user id, and an empty stored value counts
            // as missing.
            val reference = AppPrefs.getString(BravoUtils.getPackageKey("bravo_vision_user_track_uid"))
            val safeRef = reference?.let { it } ?: ""

            val cppRefBool = safeRef.isEmpty()
            if (!(cppRefBool)) {
                idRef = reference
            } else {
                val objRef = BravoApp.appConfig?.userId
                val blankRef = objRef?.isNotEmpty() ?: false
                if (blankRef) {
                    val localRef = BravoApp.appConfig?.userId
                    idRef = localRef
                }
            }
            // If neither source gives a non-empty id, the fixed default id is used.
            idRef as? String ?: "szU0JOPRaKvSzDfuWr1xiDiB8OA="
        } else {
            "szU0JOPRaKvSzDfuWr1xiDiB8OA="
        }

        val bundle = Bundle()
        // Epoch milliseconds at the moment the bundle is built.
        bundle.putLong("time_stamp", System.currentTimeMillis())
        bundle.putString("device_id", deviceId)
        bundle.putString("app_id", appId)
        bundle.putString("minor_version", "16")
        bundle.putString("major_version", "2")
        bundle.putString("platform", "Android")
        bundle.putString("uuid", minorVer)
        bundle.putString("user_id", id)
        return bundle
    }

    public fun trackPageEvent(event: String, uuid: String?, userRepository: String?, sessionId: String?) {
        var screenName: String = getScreenName()

        // Only opened pages are remembered in prefs, and null fields are stored as empty strings.
        if (event == "Page Opened") {
            AppPrefs.putString("ixvobex_page_opened_id", uuid ?: "")
            AppPrefs.putString("ixvobex_page_opened_name", userRepository ?: "")
            AppPrefs.putString("ixvobex_page_opened_uuid", sessionId ?: "")
        }

        // Prefs are written before this check, so a page of the excluded app id is still
        // remembered.
        if (screenName != "01GCREC1DS8MWEAXAJ4WR1HD0B") {
            val anonymousId = getAnonymousId()
            val userId = AppPrefs.getString(BravoUtils.getScopedKey("user_id"))
            val isDemo = app.preview.util.AppHelpers.isDemoWithoutSession()

            val bravoData = buildEventData(screenName)
            bravoData.pageId = uuid
            bravoData.pageName = userRepository
            bravoData.uuid = sessionId

            val timestamp = System.currentTimeMillis().toString()
            val trackedEvent = IxvobexEvent(
                "track", event, anonymousId, userId,
                isDemo, bravoData, timestamp
            )
            enqueueEvent(trackedEvent)
        }
    }

    public fun maybeTrimCache(event: Boolean) {
        if (event) {
            val boolean = BravoApp.appConfig?.appData?.userFlags?.trackingEnabled == true
            if (boolean) {
                // Nothing further is done when tracking is enabled.
            }
        }
    }

    public fun buildEventData(pageId: String): IxvobexProperties {
        return IxvobexProperties(deviceId, pageId)
    }

    public fun logFirebaseEvent(shouldLog: Boolean, eventName: String, bundle: Bundle) {
        var shouldSend: Boolean = shouldLog
        var objKey = eventName

        if (shouldSend) {
            val configRef = BravoApp.appConfig
            val hasAnalyticsFeature = AppUtils.hasAnalyticsFeature(configRef)

            if (hasAnalyticsFeature) {
                val firebaseAnalytics = BravoApp.firebaseAnalytics
                if (firebaseAnalytics != null) {
                    // Spaces become underscores, so "Page Opened" is logged as "Page_Opened",
                    // because Firebase event names may not contain spaces.
                    val stateMap = objKey.replace(" ", "_")
                    firebaseAnalytics.logEvent(stateMap, bundle)
                }
            }
        }
    }

    public fun enqueueEvent(isEvent: IxvobexEvent) {
        // Each event gets its own coroutine on the IO scope, so this returns before the event is
        // stored.
        scope.launch {
            BatchEventsSender(isEvent).send()
        }
    }

    public fun getAnonymousId(): String? {
        return AppPrefs.getString("anonymous_id")
    }

    // The id of the current app, or the default one when none is loaded.
    public fun getScreenName(): String {
        return BravoApp.appConfig?.appId ?: AppIdentity.getAppId()
    }
}
