/*
 * Offers remoteNotificationReceived, which takes a Context and a NotificationReceivedEvent and
 * calls getNotification on the event, keeping no state.
 */
package com.tormenix.previewer.notifications

import android.content.Context
import events.NotificationReceivedEvent

class SilentPushUpdatesNotificationServiceExtension {
    fun remoteNotificationReceived(
        context: Context,
        notificationReceivedEvent: NotificationReceivedEvent
    ) {
        notificationReceivedEvent.getNotification()
    }
}
