/*
 * Draws one page into an inflated layout and redraws it on request through the needsRefresh flag:
 * callers set the flag, then refresh clears the containers and binds the page again. Pull to
 * refresh, a session change (refreshPageState) and resetPage all go through that path. Each resume
 * opens a tracking session that the next pause closes with the same id. Location pages ask the
 * fused provider for the last known location and hand each result to the deep link handler.
 */
package app.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import design.vitaminak.myfirst150wordslite.R
import app.preview.render.bindPage
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Shows a page: its top bar, background and blocks, with pull to refresh where it asks for it. */
class BravoFragment : MenuFragment() {
    /**
     * The inflated root, kept so refresh can clear it and bind it again; null before onCreateView.
     */
    var contentView: View? = null
    var swipeRefresh: SwipeRefreshLayout? = null
    /**
     * Set before calling refresh, which does nothing unless it is true and clears it before
     * drawing.
     */
    var needsRefresh = false
    /** How far the page's list has scrolled down, in px (ToolbarScrollListener). */
    var scrollOffset = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        val view = inflater.inflate(R.layout.fragment_page, container, false)
        contentView = view
        swipeRefresh = view.findViewById(R.id.swipeRefreshLayout)
        // Pull to refresh only where the page asks for it ("refreshPull")
        swipeRefresh?.apply {
            // Pull is off for a page without refreshPull, and for a null page.
            isEnabled = page?.refreshPull == true
            setOnRefreshListener {
                // A location page loads again for where the device is now.
                if (page?.location == true) fusedClient?.lastLocation?.addOnSuccessListener { it?.let(LocationCallbackTask(this@BravoFragment, true, true, 0)) }
                // refresh redraws only when the flag is set, so it is set first.
                needsRefresh = true
                refresh()
                // The spinner hides right after the synchronous redraw; a location answer arrives
                // later on its own listener.
                isRefreshing = false
            }
        }
        // The page is bound once here; later redraws go through refresh.
        view.bindPage(activity, page, swipeRefresh)
        // A page that its link serves (a tab's URL) is fetched, then drawn (resolveSession).
        if (page?.let { app.preview.util.AppHelpers.needsLoadingState(it) } == true) lifecycleScope.launch { resolveSession(false) }
        return view
    }

    /**
     * Null until the first onResume.
     */
    var sessionId: String? = null

    /** Whether the fragment is paused (from onPause to the next onResume). */
    var paused = false

    /** Asks for the device's location again; a location page loads its content for it. */
    fun requestLocation(showError: Boolean) {
        // A null last location (none known yet) is skipped, so nothing loads.
        fusedClient?.lastLocation?.addOnSuccessListener { it?.let(LocationCallbackTask(this, true, showError, 0)) }
    }

    override fun onResume() {
        super.onResume()
        paused = false
        // A new id on every resume ties each trackPageOpened to the trackPageClosed in onPause.
        sessionId = java.util.UUID.randomUUID().toString()
        app.ixvobex.IxvobexTracker.trackPageOpened(page?.id, page?.name, sessionId)
        // A location page, once drawn, keeps the device's location (BravoApp.lastLocation) up to date.
        if (page?.location == true) {
            page?.isRenderedPageContent = true
            // Launched in the view's lifecycle scope, so it is cancelled when the view is
            // destroyed.
            viewLifecycleOwner.lifecycleScope.launch { loadLocation() }
        }
    }

    /**
     * Another name for page, reading and writing the same field.
     */
    var pageValue: app.page.Page?
        get() = page
        set(value) { page = value }

    /** Where the device's location comes from: the fused location provider. */
    val fusedClient: com.google.android.gms.location.FusedLocationProviderClient?
        get() = activity?.let { com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(it) }

    /** The device is at [location]: the location page loads its content for it and saves it (DeepLinkHandler.handleLocationPage). */
    fun onLocationReceived(location: android.location.Location, forceRefresh: Boolean, showError: Boolean) {
        // Does nothing unless the host is a BravoActivity and a page is set.
        val host = activity as? com.tormenix.previewer.activities.BravoActivity ?: return
        app.deeplink.DeepLinkHandler.handleLocationPage(host, page ?: return, location)
    }

    override fun onPause() {
        super.onPause()
        paused = true
        // Uses the id that this session's onResume made, pairing the open and close events.
        app.ixvobex.IxvobexTracker.trackPageClosed(page?.id, page?.name, sessionId)
    }

    /** Draws the page again now. */
    fun resetPage() { needsRefresh = true; refresh() }

    /**
     * Brings the page up to date for the session's new state (a refreshed login token): with [reload] a remote page
     * is fetched again first, the cache allowed to answer when [withCache], and [withNotify] shows the loading overlay
     * meanwhile; then the page is drawn again, on the main thread's queue when [onUiThread].
     */
    suspend fun refreshPageState(reload: Boolean, withCache: Boolean, withNotify: Boolean, onUiThread: Boolean) {
        // A page without a valid link is only redrawn, never fetched.
        if (reload && app.preview.util.AppHelpers.hasValidLink(page)) {
            // The overlay calls pair up, false before the fetch and true after it, and both are
            // skipped without an activity; the fetch runs on the IO dispatcher, and a null result
            // keeps the current page.
            if (withNotify) activity?.let { app.preview.util.AppSupport.hideLoading(it, false) }
            (withContext(Dispatchers.IO) { if (withCache) fetchAccount() else reloadAccount() } as app.page.Page?)?.let { pageValue = it }
            if (withNotify) activity?.let { app.preview.util.AppSupport.hideLoading(it, true) }
        }
        // Set even when nothing was fetched, so the page always redraws.
        needsRefresh = true
        // runOnUiThread runs at once when already on the main thread and posts otherwise; with no
        // activity nothing draws, and the flag stays set for the next refresh.
        if (onUiThread) activity?.runOnUiThread { refresh() } else refresh()
    }

    /** Draws the page again, when it was asked to (needsRefresh). */
    fun refresh() {
        if (!needsRefresh) return
        // Cleared before drawing, so each request draws once.
        needsRefresh = false
        // Without a view (before onCreateView) the request is dropped, since the flag is already
        // cleared.
        val view = contentView ?: return
        // Both containers are emptied first, so binding starts from empty ones.
        view.findViewById<ViewGroup>(R.id.layer_container)?.removeAllViews()
        view.findViewById<ViewGroup>(R.id.page_background)?.removeAllViews()
        view.bindPage(activity, page, swipeRefresh)
    }
}
