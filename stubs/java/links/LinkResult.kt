// Stand-in for Firebase Dynamic Links' PendingDynamicLinkData (the service is not served): the link the app was
// opened with, as the activity's intent carries it, and the intent's extras.
package links

import android.os.Bundle

class LinkResult(val data: LinkData?) {
    class LinkData(val deepLink: String?, private val extras: Bundle?) {
        fun extras(): Bundle? = extras
    }
}
