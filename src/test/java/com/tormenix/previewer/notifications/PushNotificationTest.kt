package com.tormenix.previewer.notifications

import android.app.Notification
import android.app.NotificationManager
import app.deeplink.AppPrefs
import app.events.PushPayload
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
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
    fun aPushedMessageIsShownAndItsTapOpensThePushedPage() {
        val message = """{"type":"user","sender":{"uid":"u1","name":"Ann"},"details":{"pageId":"page-2"}}"""
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        service.onMessageReceived(RemoteMessage(mapOf("title" to "New message", "alert" to "Hello there", "message" to message), null))

        val manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        val shown = shadowOf(manager).allNotifications.first { it.flags and Notification.FLAG_GROUP_SUMMARY == 0 }
        assertEquals("New message", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Hello there", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())

        // The tap opens the app at the pushed page, which the start reads back from the preferences.
        val tap = shadowOf(shown.contentIntent).savedIntent
        assertEquals(BravoActivity::class.java.name, tap.component?.className)
        val pushed = tap.getStringExtra("start_page_from_push_notification")
        assertEquals("page-2", Gson().fromJson(pushed, PushPayload::class.java).details?.pageId)
        assertEquals(pushed, AppPrefs.getString("start_page_from_push_notification"))
    }

    private fun push(data: Map<String, String>) =
        Robolectric.setupService(MyFirebaseMessagingService::class.java).onMessageReceived(RemoteMessage(data, null))

    private fun shown() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java))
        .allNotifications.filter { it.flags and Notification.FLAG_GROUP_SUMMARY == 0 }

    @Test
    fun theStartedAppMakesTheChannelPushesShowOnAndRegistersTheToken() {
        val backend = PreviewHost.startBackend()
        try {
            PreviewHost.launch(backend, "demo")
            val channel = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)!!.getNotificationChannel("chat_notifications")
            assertEquals("COMETCHAT_CHANNEL", channel.name)
            push(mapOf("title" to "T", "alert" to "A", "message" to """{"type":"user"}"""))
            assertEquals(channel.id, shown().single().channelId)

            Robolectric.setupService(MyFirebaseMessagingService::class.java).onNewToken("tok-9")
            val url = java.net.URL("http://localhost:" + backend.address.port + "/devices/token")
            assertEquals("""{"token":"tok-9"}""", url.readText())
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
        push(mapOf("alert" to "no title", "message" to """{"type":"user"}"""))
        push(mapOf("title" to "no message", "alert" to "x"))
        assertTrue(shown().isEmpty())
    }
}
