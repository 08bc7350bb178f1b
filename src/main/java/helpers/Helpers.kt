/*
 * A static accessor for Java callers that forwards to MapSupport's loaded app id.
 */
package helpers

import app.map.util.MapSupport

object Helpers {
    /** Who the troubleshooting is enabled for: the session id. */
    @JvmStatic fun identity(): String? = MapSupport.getLoadedAppId()
}
