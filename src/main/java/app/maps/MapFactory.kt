/*
 * Creates Google map views from a request's context and options.
 */
package app.maps

import app.maps.holder.MapHolder
import app.maps.model.MapRequest
import com.google.android.gms.maps.MapView

object MapFactory {
    /** The map view [request] asks for, made for [holder] (which [owner] is). */
    fun createMap(holder: MapHolder, owner: Any, request: MapRequest): MapView = MapView(request.context, request.options)
}
