/*
 * Runs one-time maps setup and remembers that it ran.
 */
package app.maps

import android.content.Context
import android.os.RemoteException
import app.preview.util.AppHelpers
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import remote.creator

/** Gives the camera-update and icon factories their maps-module delegates, once (as gms's MapsInitializer does). */
object MapInitializer {
    private var initialized = false

    @JvmStatic
    @Throws(GooglePlayServicesNotAvailableException::class, RemoteException::class)
    fun initialize(context: Context) {
        // Later calls return at once.
        if (initialized) return
        val creator = creator(AppHelpers.getRendererCreator(context))
        CameraUpdateFactory.zza(creator.zze())
        BitmapDescriptorFactory.zza(creator.zzj())
        // Set only after both calls succeed, so a throw leaves it false and the next call tries
        // again.
        initialized = true
    }
}
