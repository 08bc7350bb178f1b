/*
 * Robolectric tests of push handling that feed a data map straight into onMessageReceived, or a
 * token into onNewToken, of a freshly created MyFirebaseMessagingService, then read what was
 * posted through the shadow of the app's NotificationManager. Tests that need a running app first
 * start the local backend and launch BravoActivity through PreviewHost. They stop the server in a
 * finally block, so its port is freed even when an assertion fails. The group and missing-field
 * tests push without launching anything. A tap is imitated by building BravoActivity from the
 * intent saved in the notification's PendingIntent.
 */
package com.tormenix.previewer.notifications

import android.app.Notification
import android.app.NotificationManager
import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import app.action.EnableNotificationsAction
import com.tormenix.previewer.BravoApp
import org.greenrobot.eventbus.EventBus
import android.view.ViewGroup
import android.widget.TextView
import app.fragments.MenuFragment
import com.google.firebase.messaging.RemoteMessage
import com.tormenix.previewer.activities.BravoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import host.PreviewHost

@RunWith(RobolectricTestRunner::class)
class PushNotificationTest {
    @Test
    fun aPushToTheStartedAppIsShownOnItsChannelAndItsTapOpensThePushedPage() {
        val backend = PreviewHost.startBackend()
        try {
            val running = PreviewHost.launch(backend, "demo").get()
            // Waits up to 10 seconds of wall time for a view showing exactly Welcome, so the push
            // reaches an app that has already shown its first page.
            assertTrue(PreviewHost.idleUntil({ find(running.window.decorView, "Welcome") }, 10_000))
            // The message value is itself a JSON string; its details.pageId, page-2 here, is the
            // page the tap must open further down.
            push(mapOf("title" to "New message", "alert" to "Hello there", "message" to
                """{"type":"user","sender":{"uid":"u1","name":"Ann"},"details":{"pageId":"page-2"}}"""))
            // single() fails the test when no notification, or more than one, is found.
            val shown = shown().single()
            val manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)!!
            assertEquals("COMETCHAT_CHANNEL", manager.getNotificationChannel(shown.channelId).name) // made at the start
            assertEquals("New message", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
            assertEquals("Hello there", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())

            // a tap: the system starts the notification's intent
            val opened = Robolectric.buildActivity(BravoActivity::class.java, shadowOf(shown.contentIntent).savedIntent).setup().get()
            assertTrue(PreviewHost.idleUntil({ find(opened.window.decorView, "This is page two") }, 10_000))
            // The last fragment must be a MenuFragment whose page id equals the pageId sent in
            // details; a fragment of another class fails the cast.
            assertEquals("page-2", (opened.supportFragmentManager.fragments.last() as MenuFragment).page?.id)
        } finally {
            backend.stop(0)
        }
    }

    /**
     * Searches the view tree depth-first for a TextView, or a subclass such as a Button, whose
     * text equals the given text exactly; visibility is not checked, so hidden views match too.
     */
    private fun find(view: View, text: String): Boolean = view is TextView && view.text.toString() == text ||
        view is ViewGroup && (0 until view.childCount).any { find(view.getChildAt(it), text) }

    /**
     * Every call creates and sets up a new service instance, so no state of the service carries
     * over between pushes.
     */
    private fun push(data: Map<String, String>) =
        Robolectric.setupService(MyFirebaseMessagingService::class.java).onMessageReceived(RemoteMessage(data, null))

    private fun shown() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java))
        .allNotifications.filter { it.flags and Notification.FLAG_GROUP_SUMMARY == 0 }

    @Test
    fun theStartedAppRegistersANewTokenWithTheBackend() {
        val backend = PreviewHost.startBackend()
        try {
            PreviewHost.launch(backend, "demo")
            Robolectric.setupService(MyFirebaseMessagingService::class.java).onNewToken("tok-9")
            // The local server answers a GET with the last body stored on that path, so reading
            // /devices/token returns exactly what the app sent for the new token.
            val url = java.net.URL("http://localhost:" + backend.address.port + "/devices/token")
            assertEquals("""{"token":"tok-9"}""", url.readText())
        } finally {
            backend.stop(0)
        }
    }

    @Test
    fun enableNotificationsAsksForThePermissionAndAGrantTurnsThemOn() {
        val backend = PreviewHost.startBackend()
        try {
            val activity = PreviewHost.launch(backend, "demo").get()
            // The action goes through the default EventBus, and the shadow activity records the
            // permissions asked for together with the request code used.
            EventBus.getDefault().post(EnableNotificationsAction(null))
            val asked = shadowOf(activity).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), asked.requestedPermissions.toList())
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
            assertTrue(BravoApp.notificationsEnabled)
        } finally {
            backend.stop(0)
        }
    }

    @Test
    fun aGroupMessageOpensTheGroupItWentTo() {
        push(mapOf("title" to "Team", "alert" to "Hi all", "message" to
            """{"type":"group","group":{"guid":"g1","owner":"u1","description":"d","type":"private","password":""}}"""))
        val tap = shadowOf(shown().single().contentIntent).savedIntent
        assertEquals("g1", tap.getStringExtra("guid"))
        assertEquals("private", tap.getStringExtra("type"))
    }

    @Test
    fun aMessageWithoutATitleOrItsMessageShowsNothing() {
        // The first push has no title and the second has no message; Robolectric resets the
        // notification shadow between tests, so an empty list covers both pushes.
        push(mapOf("alert" to "no title", "message" to """{"type":"user"}"""))
        push(mapOf("title" to "no message", "alert" to "x"))
        assertTrue(shown().isEmpty())
    }
}
