/*
 * Forwards a map view's lifecycle calls to the maps module's delegate and hosts the delegate's
 * view inside RoundedMapView. onCreate must come first, since it puts that view in place; the
 * view-creating calls are refused.
 */
package app.maps

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.view.RoundedMapView
import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.internal.IMapViewDelegate
import com.google.android.gms.maps.internal.MapLifecycleDelegate

/** The map view's lifecycle delegate: passes each call to the maps module's map view, whose view it shows in [mapView]. */
class MapViewLifecycleDelegate(private val mapView: RoundedMapView, private val delegate: IMapViewDelegate) : MapLifecycleDelegate {
    override fun onCreate(savedState: Bundle?) {
        // A null state becomes an empty Bundle before the delegate sees it.
        delegate.onCreate(savedState ?: Bundle())
        // Cleared first, so a second onCreate doesn't leave two map views.
        mapView.removeAllViews()
        // unwrap turns the delegate's wrapped view back into a View.
        mapView.addView(ObjectWrapper.unwrap<View>(delegate.view))
    }

    /**
     * Each call wraps its callback afresh.
     */
    override fun getMapAsync(callback: OnMapReadyCallback) = delegate.getMapAsync(MapReadyCallbackWrapper(callback, 1))
    override fun onStart() = delegate.onStart()
    override fun onResume() = delegate.onResume()
    override fun onPause() = delegate.onPause()
    override fun onStop() = delegate.onStop()
    override fun onDestroy() = delegate.onDestroy()
    override fun onLowMemory() = delegate.onLowMemory()
    override fun onSaveInstanceState(outState: Bundle) = delegate.onSaveInstanceState(outState)
    /**
     * These three throw, because the map view is built in onCreate, not through fragment-style
     * view creation.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedState: Bundle?): View =
        throw UnsupportedOperationException("onCreateView not allowed on MapViewDelegate")
    override fun onDestroyView() = throw UnsupportedOperationException("onDestroyView not allowed on MapViewDelegate")
    override fun onInflate(activity: Activity, options: Bundle, savedState: Bundle?) =
        throw UnsupportedOperationException("onInflate not allowed on MapViewDelegate")
}
