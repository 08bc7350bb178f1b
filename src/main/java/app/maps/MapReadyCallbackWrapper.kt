/*
 * Adapts the maps module's callback to the public OnMapReadyCallback.
 */
package app.maps

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.internal.zzas

/** The map-ready callback handed to the maps module: [callback] gets the module's map as a GoogleMap. */
class MapReadyCallbackWrapper(private val callback: OnMapReadyCallback, private val kind: Int) : zzas() {
    /**
     * Each ready call wraps the delegate in a new GoogleMap.
     */
    override fun zzb(map: IGoogleMapDelegate) = callback.onMapReady(GoogleMap(map))
}
