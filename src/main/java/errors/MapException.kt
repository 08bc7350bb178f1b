package errors

import android.os.RemoteException

/** A failed call into the maps module (its RemoteException unchecked), as gms's RuntimeRemoteException. */
class MapException @JvmOverloads constructor(cause: RemoteException? = null) : RuntimeException(cause)
