// Stand-in for Play services' internal API connection pieces (not public in the served play-services-base): [C_2] holds
// an API client [b], which h connects and i lets go on a failed connection; [L_2] hands a failure to its connection [i].
package com.google.android.gms.common.api.internal

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.Api

class C_2(@JvmField val b: Api.Client) {
    fun h() { if (!b.isConnected && !b.isConnecting) b.connect { } }

    fun i(result: ConnectionResult) = b.disconnect("connection failed: $result")
}

class L_2(@JvmField val i: C_2)
