/*
 * Runs one deferred UI change on a BravoFragment, chosen by the mode fixed at construction, so it
 * can be posted and run later. Mode 0 empties the layer, background and top-bar containers and
 * resets the page. Mode 3 requests notification permission. All other modes switch the
 * swipe-refresh layout's enabled or refreshing flag. A null content view or swipe-refresh layout
 * skips that change, but mode 3 throws if the fragment has no activity.
 */
package app.preview.render

import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.fragments.BravoFragment
import app.fragments.SwitchCallback
import app.callback.ActionCallback
import app.permissions.Permission
import app.permission.PermissionPolicy
import app.permission.RationaleHandler
import app.view.ViewSupport
import design.vitaminak.myfirst150wordslite.R

/**
 * Deferred view action.
 *
 * @param mode Action type
 */
class DeferredViewAction(
    private val host: BravoFragment,
    private val mode: Int,
) : Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                // resetPage sits outside this let, so it still runs when contentView is null.
                host.contentView?.let { view ->
                    view.findViewById<FrameLayout>(R.id.layer_container)?.removeAllViews()
                    view.findViewById<FrameLayout>(R.id.page_background)?.removeAllViews()
                    // topbar_parent is looked up inside the toolbar, not in the whole content
                    // view.
                    view.findViewById<Toolbar>(R.id.topbar)?.apply {
                        findViewById<FrameLayout>(R.id.topbar_parent)?.removeAllViews()
                    }
                }
                host.resetPage()
            }
            // Modes 1 and 2 both disable pull-to-refresh, and only mode 5 turns it back on.
            1 -> host.swipeRefresh?.apply {
                isEnabled = false
            }
            2 -> host.swipeRefresh?.apply {
                isEnabled = false
            }
            3 -> {
                val permissions = arrayOf(Permission.POST_NOTIFICATIONS)
                val callback = SwitchCallback(host, 0)
                // Fails before any request is made when the fragment is detached, since the
                // rationale handler needs an activity.
                val activity = host.activity
                    ?: throw IllegalStateException("Fragment not attached: $host")
                // Asks for notification permission with the STANDARD policy; the result goes to
                // SwitchCallback for this host.
                ViewSupport.requestPermissionSafely(
                    host,
                    PermissionPolicy.STANDARD,
                    permissions,
                    60,
                    RationaleHandler(activity, ActionCallback(activity)),
                    callback
                )
            }
            // Modes 4 and 6, and any unknown mode, stop the refresh indicator without changing
            // whether refresh is enabled.
            4 -> host.swipeRefresh?.apply {
                isRefreshing = false
            }
            5 -> host.swipeRefresh?.apply {
                isEnabled = true
            }
            6 -> host.swipeRefresh?.apply {
                isRefreshing = false
            }
            else -> host.swipeRefresh?.apply {
                isRefreshing = false
            }
        }
    }
}
