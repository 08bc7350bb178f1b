/*
 * Runs the analytics tracker end to end in a Robolectric-started app that talks to a local HTTP
 * backend, and checks that one event survives a JSON round trip. Before each test a new backend is
 * started and a newly built database's event DAO is handed to IxvobexTracker, so the tracker
 * writes to this run's store. The batching test drives page opens, taps and back presses through
 * the real UI. It then compares what the backend holds at /events/batch with what is left in the
 * database. Together these show when queued events are sent as one batch and when they stay
 * queued.
 */
package app.ixvobex

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.fragments.MenuFragment
import com.sun.net.httpserver.HttpServer
import com.tormenix.previewer.BravoApp
import com.tormenix.previewer.activities.BravoActivity
import com.tormenix.previewer.room.IxvobexDatabase
import converters.EventTypeConverters
import host.PreviewHost
import ixvobex.IxvobexEvent
import ixvobex.IxvobexProperties
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp") // the whole first page on screen, its button included
class AnalyticsTest {
    private lateinit var backend: HttpServer

    @Before fun startBackend() {
        // The test launches the app against this same instance, and sentBatch reads from its port,
        // so both talk to the one server.
        backend = PreviewHost.startBackend()
        // a fresh database for this run's app (the built one is kept in a static across tests)
        IxvobexDatabase.instance = null
        // IxvobexTracker keeps its own DAO reference, so it is reassigned after the reset. Without
        // this it would keep writing to the database built before the reset.
        IxvobexTracker.eventDao = IxvobexDatabase.companion.getInstance(RuntimeEnvironment.getApplication()).eventDao()
    }

    /**
     * A delay of 0 stops the server at once, without waiting for open exchanges to finish.
     */
    @After fun stopBackend() = backend.stop(0)

    /**
     * runBlocking runs the DAO query to completion on the test thread; the rows returned are the
     * events not yet removed by a successful send.
     */
    private fun stored() = runBlocking { IxvobexTracker.eventDao.getAll() }

    /**
     * Any exception, such as an error status or a server that is stopped, becomes null, which the
     * polls read as nothing sent yet.
     */
    private fun sentBatch() = runCatching { URL("http://localhost:${backend.address.port}/events/batch").readText() }.getOrNull()

    /**
     * Depth-first search of the view tree for the first TextView whose text equals text exactly;
     * returns null when no view matches.
     */
    private fun View.find(text: String): View? = if (this is TextView && this.text.toString() == text) this
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).find(text) } }

    /**
     * Gives null when no fragment is added or the last one is not a MenuFragment, so the polls
     * keep waiting during page changes.
     */
    private fun BravoActivity.topPage() = (supportFragmentManager.fragments.lastOrNull() as? MenuFragment)?.page?.id

    @Test
    fun pageViewsAndTapsGoOutAsABatchThenFewerThanTenOrAFailedSendStayQueued() {
        // get() returns the started activity from the controller that launch gives back.
        val activity = PreviewHost.launch(backend, "analytics").get()
        // A lambda rather than a value, so the button is looked up again on every call as pages
        // are pushed and popped.
        val next = { activity.window.decorView.find("Next") }
        // page-1 opened, then three times: tap Next (a tap, page-2 opened), back (page-2 closed): ten events
        repeat(3) {
            // Waits for page-1 on top with Next enabled. A tap on a button that is missing or
            // disabled would record no tap, and the count of ten would fail.
            assertTrue(PreviewHost.idleUntil({ activity.topPage() == "page-1" && next()?.isEnabled == true }, 10_000))
            next()!!.performClick()
            // page-2 must be on top before back is pressed; otherwise the back press would act on
            // page-1 instead.
            assertTrue(PreviewHost.idleUntil({ activity.topPage() == "page-2" }, 10_000))
            activity.onBackPressedDispatcher.onBackPressed()
        }
        // The tenth event should start a send. The wait ends only when the backend holds a batch
        // and the database is empty, meaning the sent rows were deleted after success.
        assertTrue(PreviewHost.idleUntil({ sentBatch() != null && stored().isEmpty() }, 10_000))
        val batch = sentBatch()!!
        // The first argument is the failure message, so a mismatch prints the whole batch body.
        assertTrue(batch, batch.startsWith("{\"batch\":[") && "Button Tapped" in batch && "\"pageId\":\"page-2\"" in batch)
        // Exactly ten "type":"track" entries: every event of the loop is sent once, with none
        // duplicated or left out.
        assertEquals(10, Regex("\"type\":\"track\"").findAll(batch).count())
        // the definition turns the analytics feature on: a copy of each went to Firebase Analytics too
        assertTrue(BravoApp.firebaseAnalytics!!.logged.any { it.name == "Page_Opened" && it.params.getString("page_id") == "page-2" })

        // fewer than ten stay queued, and nothing more is sent
        repeat(3) { IxvobexTracker.trackNamedEvent("App Opened", null) }
        // Three events are stored, which is below ten, so no send starts.
        assertTrue(PreviewHost.idleUntil({ stored().size == 3 }, 10_000))
        // A condition that is never met: the call only idles the looper for 500 ms, giving any
        // wrongly started send time to happen.
        PreviewHost.idleUntil({ false }, 500)
        assertEquals(3, stored().size)
        // The backend still returns the first batch unchanged, so no second request reached it.
        assertEquals(batch, sentBatch())

        // with the backend gone, the send of ten fails and they stay for the next one
        backend.stop(0)
        // Seven more bring the stored count to ten, which starts a send to the stopped server.
        repeat(7) { IxvobexTracker.trackNamedEvent("App Opened", null) }
        // The failure is visible only as an error log whose message starts with "Batch Events - ".
        // Waiting for it confirms that the send was tried and failed.
        assertTrue(PreviewHost.idleUntil({ ShadowLog.getLogs().any { it.type == Log.ERROR && it.msg.startsWith("Batch Events - ") } }, 10_000))
        // Waiting for batchInFlight to clear makes the count below reflect the finished send
        // rather than one still running.
        PreviewHost.idleUntil({ !IxvobexTracker.batchInFlight }, 5_000)
        // All ten rows remain: the failed send deleted none of them.
        assertEquals(10, stored().size)
    }

    @Test
    fun anEventRoundTripsThroughItsJson() {
        val properties = IxvobexProperties("device", "app").apply { pageId = "p1"; features = listOf("analytics") }
        // Includes a null argument and nested properties carrying a list, all of which the
        // conversion has to carry through.
        val event = IxvobexEvent("track", "Page Opened", null, "u1", true, properties, "1700000000000")
        val converters = EventTypeConverters()
        // fromEvent produces a string that toEvent parses back. The check is exactly as deep as
        // IxvobexEvent's equals.
        assertEquals(event, converters.toEvent(converters.fromEvent(event)))
    }
}
