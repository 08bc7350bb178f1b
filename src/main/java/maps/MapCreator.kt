/*
 * Makes raw binder calls to a remote interface and manages the parcels those calls use.
 */
package maps

import android.os.IBinder
import android.os.IInterface
import android.os.Parcel

/** The maps module's ICreator reached through its binder: zza starts a request, zzJ sends it and returns the reply, zzc sends it. */
class MapCreator(private val remote: IBinder, private val descriptor: String) : IInterface {
    override fun asBinder(): IBinder = remote

    /**
     * The caller writes its arguments after the token, then hands the parcel to zzJ or zzc, which
     * recycle it.
     */
    fun zza(): Parcel = Parcel.obtain().apply { writeInterfaceToken(descriptor) }

    @Throws(android.os.RemoteException::class)
    fun zzJ(code: Int, data: Parcel): Parcel {
        val reply = Parcel.obtain()
        try {
            remote.transact(code, data, reply, 0)
            // Rethrows an exception that the remote side wrote into the reply.
            reply.readException()
        } catch (e: RuntimeException) {
            // The reply is recycled only on failure. On success the caller owns it and must
            // recycle it.
            reply.recycle()
            throw e
        } finally {
            // The request parcel is always recycled, so it must not be used after the call.
            data.recycle()
        }
        return reply
    }

    @Throws(android.os.RemoteException::class)
    fun zzc(code: Int, data: Parcel) = zzJ(code, data).recycle()
}
