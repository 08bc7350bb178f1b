/*
 * Keeps one map view, null until a caller sets it.
 */
package app.maps.holder

import com.google.android.gms.maps.MapView

/** Holds the map made for it. */
class MapHolder {
    var map: MapView? = null
}
