package app.support

import android.text.TextUtils
import app.maps.MapFragmentHost
import auth.AuthFlowManager
import auth.IdToken
import auth.IdTokenDecodeError
import auth.IdTokenMissingError
import com.auth0.android.result.Credentials
import com.google.android.gms.dynamic.LifecycleDelegate
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import delegate.PendingAction
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CountDownLatch
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request

/**
 * One object serves many roles: `kind` picks the behaviour and `target` holds the state each role
 * casts it to. Calling a method meant for another kind fails with ClassCastException.
 */
class MultiHandler :
    OnSuccessListener<Any?>, OnFailureListener, OnCanceledListener {

    val kind: Int
    var target: Any? = null

    constructor(kind: Int, secure: Boolean) {
        this.kind = kind
    }

    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    /**
     * The labels are indexed by month minus one, so at least 12 entries are needed (January → 0,
     * December → 11).
     */
    constructor(labels: Array<CharSequence?>?) {
        kind = 8
        if (labels == null) {
            throw IllegalArgumentException("Label array cannot be null")
        } else if (labels.size < 12) {
            throw IllegalArgumentException("Label array is too short")
        } else {
            this.target = labels
        }
    }


    /**
     * The view is big-endian and limited to `limit` bytes. With 10 bytes and limit 4, only bytes 0
     * to 3 are readable.
     */
    constructor(bytes: ByteArray, limit: Int) {
        kind = 25
        val order = ByteBuffer.wrap(bytes).order(ByteOrder.BIG_ENDIAN)
        target = (order as Buffer).limit(limit) as ByteBuffer
    }

    override fun onCanceled() {
        (target as CountDownLatch).countDown()
    }

    override fun onFailure(exception: Exception) {
        (target as CountDownLatch).countDown()
    }

    override fun onSuccess(result: Any?) {
        when (kind) {
            // The ID token is required. A missing or undecodable token fails through the relay,
            // and no key request is made.
            11 -> {
                val credentials = result as Credentials
                val idToken = credentials.idToken
                val request = target as AuthFlowManager
                val relay = request.callback
                if (TextUtils.isEmpty(idToken)) {
                    relay.onFailure(IdTokenMissingError("ID token is required but missing"))
                } else {
                    val jwt: IdToken
                    try {
                        jwt = IdToken(idToken)
                    } catch (ex: Exception) {
                        relay.onFailure(IdTokenDecodeError("ID token could not be decoded", ex))
                        return
                    }
                    val location = request.domainUrl
                    val keysUrlBuilder = location.toHttpUrl().newBuilder()
                    // Keys are fetched from the account domain's /.well-known/jwks.json and read
                    // by key id.
                    keysUrlBuilder.addPathSegment(".well-known")
                    keysUrlBuilder.addPathSegment("jwks.json")
                    val keysUrl = keysUrlBuilder.build()
                    val keysRequest = Request.Builder().url(keysUrl).build()
                    val keyId = jwt.keyId
                    val keyCallback = request.KeysCallback(jwt, keyId, credentials)
                    // The key request runs on the client's executor, so this returns before the
                    // keys arrive. Validation continues in the callback, which is given the key id.
                    request.client.newCall(keysRequest).enqueue(keyCallback)
                }
            }
            else -> (target as CountDownLatch).countDown()
        }
    }

    fun readShortAt(index: Int): Short {
        val buffer = target as ByteBuffer
        // With limit 4, index 2 reads bytes 2 and 3, while index 3 returns -1. A stored value of
        // 0xFFFF also reads as -1.
        if (buffer.remaining() - index < 2) return -1
        return buffer.getShort(index)
    }

    /** Kind 6: the map host's delegate exists; the host keeps it and runs its queued calls on it once. */
    fun setCallback(delegate: LifecycleDelegate) {
        val host = target as MapFragmentHost
        host.lifecycleDelegate = delegate
        host.pendingCallbacks?.forEach { (it as PendingAction).run() }
        host.pendingCallbacks?.clear()
        host.savedState = null
    }
}
