// Stand-in for the door lock's mobile-key SDK (not served; the lock is a device): takes the digital key the
// tenant host issued and reports the lock opened, or refused for a missing key or one a test's own call revoked.
package app.salto.lock

object DoorLock {
    private val revoked = HashSet<String>()
    /** The key the last open() was tried with, and whether it opened. */
    @JvmStatic var lastKey: String? = null
    @JvmStatic var opened = false

    /** Test hook: the lock refuses [key] from now on. */
    @JvmStatic fun revoke(key: String) { revoked.add(key) }

    @JvmStatic fun open(key: String?): Boolean {
        lastKey = key
        opened = !key.isNullOrEmpty() && key !in revoked
        return opened
    }
}
