/*
 * Records app, page, button and action activity along two paths. One is a Firebase Analytics event
 * whose bundle comes from createBundle. The other is an IxvobexEvent that enqueueEvent hands to
 * BatchEventsSender on the shared IO scope for storage and batching. Queued events are built the
 * same way each time: properties come from buildEventData and the current app id, and are joined
 * by the stored anonymous id, the scoped user id, the demo flag and a millisecond timestamp
 * string. The object also holds state shared with the sender: eventDao, which must be set before
 * any event is queued, and the batchInFlight flag.
 */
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

public object IxvobexTracker {
    /**
     * Unstructured scope, so queued sends are not tied to any caller's lifetime and may run
     * concurrently.
     */
    public val scope: CoroutineScope = CoroutineScope(Dispatchers.IO)
    /**
     * Set and cleared by BatchEventsSender around each batch request.
     */
    public var batchInFlight: Boolean = false
    /**
     * Must be assigned before the first queued send, or the launched coroutine fails when the
     * sender inserts its row.
     */
    public lateinit var eventDao: EventDao
    public val lruCache: LruCache<String, Any>
    public val deviceId: String

    init {
        // Runs once, on first access to the object, before the device id is read.
        AppServices.ensureInitialized()
        // Default LruCache sizing counts each entry as 1, so at most 20 entries are kept.
        lruCache = LruCache(20)
        // Read once and reused in every bundle and every properties object.
        deviceId = AppIdentity.deviceId()
    }

    public fun trackAppUnlinked(pageId: String?) {
        // A null pageId falls back to the current app id, which then goes to buildEventData.
        var currentPageId: String = pageId ?: getCurrentAppId()

        val anonymousId = getAnonymousId()
        val userId = AppPrefs.getString(BravoUtils.getScopedKey("user_id"))
        val isDemo = app.preview.util.AppHelpers.isDemoWithoutSession()

        val properties = buildEventData(currentPageId)
        val timestamp = System.currentTimeMillis().toString()

        val event = IxvobexEvent(
            "track", "App Unlinked", anonymousId,
            userId, isDemo, properties, timestamp
        )
        // No Firebase event is logged here; the event only goes to the batch queue.
        enqueueEvent(event)
    }

    public fun trackAppSessionEvent(sessions: Int, sessionType: String) {
        var appId: String = AppIdentity.getAppId()
        // A fresh random uuid per call fills the bundle's "uuid"; the queued event does not carry
        // it.
        var uuid: String = UUID.randomUUID().toString()

        val bundle = createBundle(appId, uuid)
        bundle.putInt("app_sessions", sessions)
        // sessionType is both the Firebase event name and the queued event name.
        logFirebaseEvent(true, sessionType, bundle)
        maybeTrimCache(true)

        val currentAppId = getCurrentAppId()
        val anonymousId = getAnonymousId()
        val userId = AppPrefs.getString(BravoUtils.getScopedKey("user_id"))

        val isDemo = app.preview.util.AppHelpers.isDemoWithoutSession()
        val properties = buildEventData(currentAppId)
        properties.appSessions = sessions

        val timestamp = System.currentTimeMillis().toString()
        val event = IxvobexEvent(
            "track", sessionType, anonymousId, userId,
            isDemo, properties, timestamp
        )
        enqueueEvent(event)
    }

    public fun trackMapAction(mapUri: String) {
        var appId: String = AppIdentity.getAppId()
        var uuid: String = UUID.randomUUID().toString()

        val bundle = createBundle(appId, uuid)
        bundle.putString("action_type", "map")
        bundle.putString("action_data", mapUri)

        logFirebaseEvent(true, "Action Started", bundle)
        maybeTrimCache(true)
        // The queued event is built by trackActionStarted, which looks up the app id through
        // getCurrentAppId. That id can differ from the AppIdentity id in the bundle when a config
        // app id is loaded.
        trackActionStarted("map", mapUri)
    }

    public fun trackAppShared(url: String?) {
        var appId: String = AppIdentity.getAppId()
        var uuid: String = UUID.randomUUID().toString()

        val bundle = createBundle(appId, uuid)
        bundle.putString("url", url)

        var eventName: String = "App Shared"
        logFirebaseEvent(true, eventName, bundle)
        maybeTrimCache(true)

        val currentAppId = getCurrentAppId()
        val anonymousId = getAnonymousId()
        val userId = AppPrefs.getString(BravoUtils.getScopedKey("user_id"))

        val isDemo = app.preview.util.AppHelpers.isDemoWithoutSession()
        val properties = buildEventData(currentAppId)
        properties.url = url

        val timestamp = System.currentTimeMillis().toString()
        val event = IxvobexEvent(
            "track", "App Shared", anonymousId, userId,
            isDemo, properties, timestamp
        )
        enqueueEvent(event)
    }

    /**
     * Builds and queues only the batched event; trackMapAction logs the Firebase event itself
     * before calling this.
     */
    public fun trackActionStarted(actionType: String?, actionData: String?) {
        var currentAppId: String = getCurrentAppId()
        var anonymousId: String? = getAnonymousId()

        val userId = AppPrefs.getString(BravoUtils.getScopedKey("user_id"))
        val isDemo = app.preview.util.AppHelpers.isDemoWithoutSession()

        val data = buildEventData(currentAppId)
        data.actionType = actionType
        data.actionData = actionData

        val timestamp = System.currentTimeMillis().toString()
        val event = IxvobexEvent(
            "track", "Action Started", anonymousId, userId,
            isDemo, data, timestamp
        )
        enqueueEvent(event)
    }

    /**
     * The sessionId becomes the bundle's "uuid", with null sent as an empty string; pageId and pageName are
     * passed on as page id and page name.
     */
    public fun trackPageClosed(pageId: String?, pageName: String?, sessionId: String?) {
        var appId = AppIdentity.getAppId()
        var uuid = sessionId ?: ""

        val bundle = createBundle(appId, uuid)
        bundle.putString("page_id", pageId)
        bundle.putString("page_name", pageName)
        logFirebaseEvent(true, "Page Closed", bundle)
        maybeTrimCache(true)
        // The queued event gets the raw sessionId, so a null stays null there while the bundle
        // holds an empty string.
        trackPageEvent("Page Closed", pageId, pageName, sessionId)
    }

    /**
     * Builds a log summary that appends each event's page id to its name, in list order. Example:
     * "Page Opened" with page "p1", then "App Opened" with no properties, gives "[Page Openedp1,
     * App Opened]".
     */
    public fun formatEvents(events: ArrayList<IxvobexEvent>): String {
        val eventNames = ArrayList<String>(events.size)
        val it = events.iterator()
        while (it.hasNext()) {
            val event = it.next()
            val eventName = event.event

            val properties = event.properties
            // Missing properties or a missing page id add nothing, rather than the text "null".
            val pageId = properties?.pageId ?: ""
            eventNames.add(eventName.toString() + pageId)
        }
        return eventNames.toString()
    }

    public fun trackButtonTapped(buttonName: String?, buttonId: String?) {
        var appId = AppIdentity.getAppId()
        var uuid = UUID.randomUUID().toString()

        val bundle = createBundle(appId, uuid)
        bundle.putString("button_name", buttonName)
        bundle.putString("button_id", buttonId)
        logFirebaseEvent(true, "Button Tapped", bundle)
        maybeTrimCache(true)

        val currentAppId = getCurrentAppId()
        // While a deep-link login is pending, the Firebase event is still logged but nothing is
        // queued.
        if (!DeepLinkHandler.pendingLogin) {
            // Events of this app id are not sent.
            if (currentAppId == "01GCREC1DS8MWEAXAJ4WR1HD0B") {
                return
            }
            val anonymousId = getAnonymousId()
            val userId = AppPrefs.getString(BravoUtils.getScopedKey("user_id"))

            val isDemo = app.preview.util.AppHelpers.isDemoWithoutSession()
            val properties = buildEventData(currentAppId)
            properties.buttonName = buttonName
            properties.buttonId = buttonId

            val timestamp = System.currentTimeMillis().toString()
            val event = IxvobexEvent(
                "track", "Button Tapped", anonymousId, userId,
                isDemo, properties, timestamp
            )
            enqueueEvent(event)
        }
    }

    public fun trackPageOpened(pageId: String?, pageName: String?, sessionId: String?) {
        var appId = AppIdentity.getAppId()
        var uuid: String = sessionId ?: ""
        val bundle = createBundle(appId, uuid)

        bundle.putString("page_id", pageId)
        bundle.putString("page_name", pageName)
        logFirebaseEvent(true, "Page Opened", bundle)

        maybeTrimCache(true)
        trackPageEvent("Page Opened", pageId, pageName, sessionId)
    }

    /**
     * Queues eventName without any Firebase logging.
     */
    public fun trackNamedEvent(eventName: String, appId: String?) {
        // A null or empty app id falls back to the current one.
        val trackedAppId = appId?.takeIf { it.isNotEmpty() } ?: getCurrentAppId()

        if (eventName == "App Opened") {
            // Saved before the app-id check below, so the id is recorded even for the excluded
            // app.
            AppPrefs.putString("ixvobex_app_opened_id", trackedAppId)
        }

        // The same id that trackButtonTapped and trackPageEvent skip.
        if (trackedAppId != "01GCREC1DS8MWEAXAJ4WR1HD0B") {
            val anonymousId = getAnonymousId()
            val userId = AppPrefs.getString(BravoUtils.getScopedKey("user_id"))
            val isDemo = app.preview.util.AppHelpers.isDemoWithoutSession()

            val properties = buildEventData(trackedAppId)
            val timestamp = System.currentTimeMillis().toString()
            val event = IxvobexEvent(
                "track", eventName, anonymousId, userId,
                isDemo, properties, timestamp
            )
            enqueueEvent(event)
        }
    }

    /**
     * appId fills "app_id" and uuid fills "uuid"; the version keys always hold "2" and "16".
     */
    public fun createBundle(appId: String, uuid: String): Bundle {
        // Falls back to the default user id unless a tracked one is known.
        val id = if (app.preview.util.AppHelpers.isDemoMode()) {
            // In demo mode the user id is picked in order: the stored track uid, then the config's
            // user id, then the fixed default.
            var idRef: Any? = null
            val reference = AppPrefs.getString(BravoUtils.getPackageKey("bravo_vision_user_track_uid"))
            // A null stored value is treated like an empty one, so only a non-empty stored uid
            // wins.
            val safeRef = reference?.let { it } ?: ""

            val isStoredUidEmpty = safeRef.isEmpty()
            if (!(isStoredUidEmpty)) {
                idRef = reference
            } else {
                val objRef = BravoApp.appConfig?.userId
                // An empty or missing config user id leaves idRef null, which the cast below turns
                // into the default.
                val hasConfigUserId = objRef?.isNotEmpty() ?: false
                if (hasConfigUserId) {
                    val localRef = BravoApp.appConfig?.userId
                    idRef = localRef
                }
            }
            idRef as? String ?: "szU0JOPRaKvSzDfuWr1xiDiB8OA="
        } else {
            "szU0JOPRaKvSzDfuWr1xiDiB8OA="
        }

        val bundle = Bundle()
        // Taken fresh for each bundle, in milliseconds.
        bundle.putLong("time_stamp", System.currentTimeMillis())
        bundle.putString("device_id", deviceId)
        bundle.putString("app_id", appId)
        bundle.putString("minor_version", "16")
        bundle.putString("major_version", "2")
        bundle.putString("platform", "Android")
        bundle.putString("uuid", uuid)
        bundle.putString("user_id", id)
        return bundle
    }

    public fun trackPageEvent(event: String, pageId: String?, pageName: String?, sessionId: String?) {
        var currentAppId: String = getCurrentAppId()

        // Only an opened page is remembered, with nulls stored as empty strings; a closed page
        // leaves these prefs unchanged.
        if (event == "Page Opened") {
            AppPrefs.putString("ixvobex_page_opened_id", pageId ?: "")
            AppPrefs.putString("ixvobex_page_opened_name", pageName ?: "")
            AppPrefs.putString("ixvobex_page_opened_uuid", sessionId ?: "")
        }

        // The prefs above are written even for the excluded app; only queuing is skipped.
        if (currentAppId != "01GCREC1DS8MWEAXAJ4WR1HD0B") {
            val anonymousId = getAnonymousId()
            val userId = AppPrefs.getString(BravoUtils.getScopedKey("user_id"))
            val isDemo = app.preview.util.AppHelpers.isDemoWithoutSession()

            val properties = buildEventData(currentAppId)
            properties.pageId = pageId
            properties.pageName = pageName
            properties.uuid = sessionId

            val timestamp = System.currentTimeMillis().toString()
            val trackedEvent = IxvobexEvent(
                "track", event, anonymousId, userId,
                isDemo, properties, timestamp
            )
            enqueueEvent(trackedEvent)
        }
    }

    public fun maybeTrimCache(enabled: Boolean) {
        if (enabled) {
            val boolean = BravoApp.appConfig?.appData?.userFlags?.trackingEnabled == true
            if (boolean) {
                // Nothing further is done when tracking is enabled.
            }
        }
    }

    public fun buildEventData(pageId: String): IxvobexProperties {
        // Every properties object carries the shared deviceId plus the given id, and the track
        // methods then set their own fields on the returned object.
        return IxvobexProperties(deviceId, pageId)
    }

    public fun logFirebaseEvent(shouldLog: Boolean, eventName: String, bundle: Bundle) {
        var shouldSend: Boolean = shouldLog
        var objKey = eventName

        // Logging needs shouldLog true, the analytics feature in the current config, and a
        // non-null FirebaseAnalytics instance; if any is missing the call does nothing.
        if (shouldSend) {
            val configRef = BravoApp.appConfig
            val hasAnalyticsFeature = AppUtils.hasAnalyticsFeature(configRef)

            if (hasAnalyticsFeature) {
                val firebaseAnalytics = BravoApp.firebaseAnalytics
                if (firebaseAnalytics != null) {
                    // Firebase event names cannot hold spaces, so "Page Opened" is logged as
                    // "Page_Opened".
                    val firebaseEventName = objKey.replace(" ", "_")
                    firebaseAnalytics.logEvent(firebaseEventName, bundle)
                }
            }
        }
    }

    public fun enqueueEvent(event: IxvobexEvent) {
        // Returns at once; storing and any batch send happen later on the IO scope, so events from
        // quick successive calls may be stored in any order.
        scope.launch {
            BatchEventsSender(event).send()
        }
    }

    public fun getAnonymousId(): String? {
        return AppPrefs.getString("anonymous_id")
    }

    // The id of the current app, or the default one when none is loaded.
    public fun getCurrentAppId(): String {
        return BravoApp.appConfig?.appId ?: AppIdentity.getAppId()
    }
}
