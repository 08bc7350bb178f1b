/*
 * Holds a connected service proxy, plus a minimal one-way binder stub in which zaa starts a parcel
 * carrying the interface token and zad sends it.
 */
package client

import android.os.IBinder
import android.os.Parcel

/** A connected client of a remote service, with the [service] proxy to call it by. */
class ServiceClient(val service: Any?)

/** A one-way proxy of a remote service: [zaa] starts a call, [zad] sends it with its code. */
class ServiceStub(private val binder: IBinder, private val descriptor: String) {
    fun zaa(): Parcel = Parcel.obtain().apply { writeInterfaceToken(descriptor) }

    fun zad(code: Int, parcel: Parcel) {
        try {
            // FLAG_ONEWAY with a null reply parcel: the call returns without waiting and yields no
            // result.
            binder.transact(code, parcel, null, IBinder.FLAG_ONEWAY)
        } finally {
            // The parcel is recycled even if transact throws, so a parcel from zaa must not be
            // used again after zad.
            parcel.recycle()
        }
    }
}
