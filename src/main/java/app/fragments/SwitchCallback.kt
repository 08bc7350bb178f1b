/*
 * Packs several unrelated callbacks into one function object: each kind casts target and p1 to
 * what its branch needs. The branches handle the notification permission result, build self-safe
 * strings for collection elements and map entries, store a location before forwarding it, call or
 * index the target, start the Dispatcher screen and emit lazy list items. A wrong type for the
 * kind throws ClassCastException.
 */
package app.fragments

import android.content.Context
import android.location.Location
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import app.bravo.util.BravoUtils
import app.compose.ListCallback
import app.deeplink.AppPrefs
import app.logging.Logger
import app.permissions.Permission
import app.permissions.PermissionResult
import api.remote.model.BravoIdTokenPayload
import app.sequence.IndexedSource
import services.AppServices
import app.ui.SnapshotListItem
import com.tormenix.previewer.BravoApp
import tech.linjiang.pandora.ui.Dispatcher

/**
 * Single callback class whose behaviour is selected by [kind]; [target] is the
 * object the selected branch works on.
 */
class SwitchCallback(
    val target: Any,
    val kind: Int,
) : (Any?) -> Any? {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> {
            val result = p1 as PermissionResult
            // On a grant, the stored id token JSON is decoded and its idToken passed to
            // AppHelpers.toDisplayString. A decoding failure is only logged.
            if (result.isGranted(Permission.POST_NOTIFICATIONS)) {
                Logger.info(">>> Pushes accepted")
                try {
                    val full = AppPrefs.getString(BravoUtils.getScopedKey("entire_bravo_id_token"))
                    if (full != null) {
                        val savedToken = AppServices.json()
                            .decode(full, BravoIdTokenPayload.serializer()) as BravoIdTokenPayload?
                        if (savedToken != null) {
                            app.preview.util.AppHelpers.toDisplayString(savedToken.idToken)
                        }
                    }
                } catch (e: Exception) {
                    Logger.error("Error sending BravoIdentity to OneSignal: %s", e.localizedMessage)
                }
            } else {
                Logger.info(">>> Pushes denied")
                val page = (target as BravoFragment).pageValue
                if (page != null) {
                    page.pushDeniedCount++
                }
            }
            Unit
        }
        // Printing an element that is the collection itself as "(this Collection)" keeps a
        // self-containing collection's string from recursing forever.
        1 -> if (p1 === (target as AbstractCollection<*>)) "(this Collection)" else p1.toString()
        2 -> {
            val entry = p1 as Map.Entry<*, *>
            val map = target as AbstractMap<*, *>
            val key = entry.key
            val value = entry.value
            // A key or value that is the map itself prints as "(this Map)", for example "a=(this
            // Map)".
            StringBuilder()
                .append(if (key === map) "(this Map)" else key.toString())
                .append('=')
                .append(if (value !== map) value.toString() else "(this Map)")
                .toString()
        }
        3 -> {
            val location = p1 as Location
            // The location is stored before the wrapped callback runs, so the callback already
            // sees it as lastLocation.
            BravoApp.lastLocation = location
            (target as (Location) -> Any?).invoke(location)
            Unit
        }
        4 -> {
            (target as () -> Any?).invoke()
        }
        5 -> {
            (target as IndexedSource).valueAt(p1 as Int)
        }
        6 -> {
            p1 as Int
            Dispatcher.start(target as Context, 1)
            Unit
        }
        else -> {
            val scope = p1 as LazyListScope
            val list = target as SnapshotStateList<*>
            // Emits one lazy item per list element, with no keys, ListCallback kind 7 for content
            // types and a SnapshotListItem for each index.
            scope.items(list.size, null, ListCallback(list, 7)) { index ->
                SnapshotListItem(list, index)
            }
            Unit
        }
    }
}

private fun <T> kotlinx.serialization.json.Json.decode(text: String, serializer: kotlinx.serialization.KSerializer<T>) = decodeFromString(serializer, text)
