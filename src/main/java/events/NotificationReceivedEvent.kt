/*
 * Wraps a RemoteMessage. getNotification is null when the message carries only data.
 */
package events

import com.google.firebase.messaging.RemoteMessage

/** A push message as received, before any notification is shown for it. */
class NotificationReceivedEvent(private val message: RemoteMessage) {
    fun getNotification(): RemoteMessage.Notification? = message.notification
}
