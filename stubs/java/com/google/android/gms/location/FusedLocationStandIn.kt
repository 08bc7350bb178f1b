// Stand-in for Google Play services' fused location provider, an on-device service that Robolectric lacks: a
// FusedLocationProviderClient whose last (and current) location is the device LocationManager's newest known fix
// (under Robolectric, the one its shadow location manager holds). Other calls are unsupported. Every Robolectric run
// (the start and the tests) hands it out in place of LocationServices.getFusedLocationProviderClient
// (stubs/shadows/.../ShadowLocationServices, applied by robolectric.properties).
package com.google.android.gms.location

import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.google.android.gms.tasks.Tasks
import java.lang.reflect.Proxy

object FusedLocationStandIn {
    @JvmStatic
    fun client(context: Context): FusedLocationProviderClient =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(FusedLocationProviderClient::class.java)) { _, method, _ ->
            when (method.name) {
                "getLastLocation", "getCurrentLocation" -> Tasks.forResult(lastLocation(context))
                else -> throw UnsupportedOperationException("${method.name} is not in the location stand-in")
            }
        } as FusedLocationProviderClient

    private fun lastLocation(context: Context): Location? {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
    }
}
