/*
 * Reaches the maps module's creator through a binder's local interface and uses it to make a map
 * view delegate or a map fragment delegate.
 */
@file:JvmName("DelegateCreator")
package remote

import android.os.RemoteException
import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.maps.internal.IMapViewDelegate
import com.google.android.gms.maps.internal.zzf
import maps.MapCreator

/** The maps module's creator (ICreator) behind the binder AppHelpers.getRendererCreator found; the module runs in-process. */
fun creator(renderer: MapCreator?): zzf =
    renderer!!.asBinder().queryLocalInterface("com.google.android.gms.maps.internal.ICreator") as zzf

/**
 * Both calls throw when renderer is null or its binder holds no local ICreator, since creator
 * casts the lookup without a check.
 */
@Throws(RemoteException::class)
fun createMapViewDelegate(renderer: MapCreator?, context: IObjectWrapper): IMapViewDelegate? = creator(renderer).zzg(context, null)

/** The module's map fragment, reached through its binder. */
@Throws(RemoteException::class)
fun createFragmentDelegate(renderer: MapCreator?, activity: IObjectWrapper): MapCreator? =
    creator(renderer).zzf(activity)?.let { MapCreator(it.asBinder(), "com.google.android.gms.maps.internal.IMapFragmentDelegate") }
