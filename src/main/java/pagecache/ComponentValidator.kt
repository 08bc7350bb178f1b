package pagecache

import app.page.ActionListener
import com.tormenix.previewer.BravoApp

/** Access checks on what a page asks of the user ("requires"). */
object ComponentValidator {
    /** Whether [requires] names a paid entitlement the user doesn't hold (billing answers: none held). */
    @JvmStatic fun isLocked(requires: ActionListener?): Boolean =
        requires?.entitlements?.any { it !in BravoApp.activeEntitlements } == true
}
