// Stand-in for androidx.browser's Trusted Web Activity connection pool (androidx.browser is not served): the connections to the services of each origin; its posted job (a) forgets an origin's connection.
package androidx.browser.trusted

import android.net.Uri

class TrustedWebActivityServiceConnectionPool {
    val connections = mutableMapOf<Uri, Any>()

    companion object {
        @JvmStatic fun a(pool: TrustedWebActivityServiceConnectionPool, origin: Uri) {
            pool.connections.remove(origin)
        }
    }
}
