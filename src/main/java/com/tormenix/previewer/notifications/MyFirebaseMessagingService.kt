/*
 * Handles incoming push messages and token refreshes. onMessageReceived keeps the raw data in
 * json, parses its "message" field into a PushPayload and calls showNotification only when the app
 * is not in the background and the top page is not the chat page. showNotification then reads
 * title and alert from json, so json must be set first. The per-instance count doubles as the
 * message notification ID and feeds the group summary text. onNewToken saves the token and posts
 * it to the backend.
 */
package com.tormenix.previewer.notifications

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.deeplink.AppPrefs
import app.deeplink.DeepLinkHandler
import app.bravo.util.BravoUtils
import app.preview.render.Api26Compat
import com.tormenix.previewer.BravoApp
import com.tormenix.previewer.activities.BravoActivity
import com.cometchat.pro.models.Group
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import design.vitaminak.myfirst150wordslite.R
import push.PushPayload
import logging.Logger3
import services.AppServices
import org.json.JSONException
import org.json.JSONObject
import app.preview.util.AppSupport
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Handler for the messages
 */
class MyFirebaseMessagingService : FirebaseMessagingService() {


    companion object {
        /**
         * Loaded from prefs when the class loads; init reloads it for each new service instance.
         */
        var token: String? = AppPrefs.getString("firebase_messaging_token")
    }

    var json: JSONObject? = null
    /**
     * Incremented before showNotification runs, so the first message gets ID 1 and message IDs
     * stay clear of the summary's ID 0. Messages that are not shown still count, and the counter
     * restarts when the service is recreated.
     */
    private var count = 0

    init {
        token = AppPrefs.getString("firebase_messaging_token")
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        try {
            count++
            json = JSONObject(remoteMessage.data)
            val message = remoteMessage.data["message"]
            if (message == null) {
                Logger3.info("remoteMessage.data[message] is null: %s", remoteMessage.data.toString())
                return
            }

            // Malformed JSON throws JSONException here, which the first catch logs.
            val content = JSONObject(message)
            val payload = PushPayload(content)

            // only shown in the foreground while the chat page is not the current page
            if (BravoApp.appState != "background") {
                val pages = DeepLinkHandler.navigationStack
                // The last stack entry is taken as the current page; an empty stack yields null.
                val pageName = if (pages.isNotEmpty()) pages.last() else null
                if (pageName != AppPrefs.getString(BravoUtils.getScopedKey("chat_page_id"))) {
                    showNotification(payload)
                    return
                }
            }
            // Also reached when appState is "background", so nothing is posted in that case
            // either.
            Logger3.error("onMessageReceived error: Not showing push because page is visible");
        } catch (e: JSONException) {
            Logger3.error("onMessageReceived error: %s", e.localizedMessage)

        } catch (e: Exception) {
            Logger3.error("onMessageReceived error: %s", e.localizedMessage)

        }
    }

    override fun onNewToken(newToken: String) {
        // Prints the previous token, because token is assigned on the next line.
        Logger3.info("MyFirebaseMessagingService >>> Refreshed token: $token")
        token = newToken
        AppPrefs.putString("firebase_messaging_token", newToken)
        // Registers the token with the backend; the host calls this off the main thread.
        val body = JSONObject().put("token", newToken).toString()
        val request = Request.Builder().url(AppSupport.baseUrl() + "devices/token").post(body.toRequestBody("application/json".toMediaType())).build()
        // Network errors are logged and swallowed. The response is closed to release the
        // connection, and its status is not checked.
        runCatching { AppServices.httpClient().newCall(request).execute().close() }
            .onFailure { Logger3.error("onNewToken error: %s", it.localizedMessage) }
    }

    /**
     * Display the notification
     *
     * @param messageBody FCM message body received.
     */
    private fun sendNotification(title: String?, messageBody: String?) {
        // Posting with fixed ID 0 replaces whatever notification holds ID 0, including the group
        // summary from showNotification.
        val id = 0
        val requestCode = 0
        val intent = Intent(this, BravoActivity::class.java)
        // CLEAR_TOP brings an existing BravoActivity forward by finishing activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val pendingIntent = PendingIntent.getActivity(
            this, requestCode,
            intent, PendingIntent.FLAG_IMMUTABLE
        )

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, "default_notification_channel_id")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title ?: "Firebase Cloud Messaging")
            .setContentText(messageBody)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Api26Compat.noop()
            notificationManager.createNotificationChannel(
                Api26Compat.createDefaultChannel()
            )
        }
        notificationManager.notify(id, notificationBuilder.build())
    }


    private fun showNotification(payload: PushPayload) {
        try {
            val context = AppServices.context()
            val chatIntent = Intent(context, BravoActivity::class.java)
            chatIntent.putExtra("type",payload?.type)
            if (payload?.type == "user") {
                chatIntent.putExtra("name",payload?.title)
                chatIntent.putExtra("uid",payload?.senderId)
                chatIntent.putExtra("avatar",payload?.senderSmallAvatar)
                chatIntent.putExtra("status",payload?.senderStatus)
            } else if (payload?.type == "group") {
                // A non-Group entity throws ClassCastException, caught below, and no notification
                // is posted.
                val group = payload?.entity as Group
                chatIntent.putExtra("guid",group.guid)
                chatIntent.putExtra("owner",group.owner)
                chatIntent.putExtra("description",group.description)
                // Overwrites the "type" extra set earlier with the group's own type.
                chatIntent.putExtra("type",group.groupType)
                chatIntent.putExtra("password",group.password)
            }

            chatIntent.putExtra("cometchat_push", true);
            // The app opens at the pushed page (DeepLinkHandler.resolveStartPageFromIntent reads it).
            chatIntent.putExtra("start_page_from_push_notification", payload.startPage)
            AppPrefs.putString("start_page_from_push_notification", payload.startPage)

            // All messages share request code 0 and FLAG_UPDATE_CURRENT, so the newest message's
            // extras replace older ones. Tapping an earlier notification opens with the latest
            // extras, and FLAG_ONE_SHOT lets the intent fire once.
            val chat =  PendingIntent.getActivity(AppServices.context(), 0, chatIntent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

            val channelId = context.getString(R.string.cometchat_notification_id)
            val notificationBuilder = NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ccnotification)
                .setContentTitle(json?.getString("title"))
                .setContentText(json?.getString("alert"))
                .setColor(resources.getColor(R.color.colorPrimary))
                .setLargeIcon(payload?.largeIcon)
                .setGroup("bravo_cometchat_channel_id")
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

            if (payload?.type == "image") {
                notificationBuilder?.setStyle(NotificationCompat.BigPictureStyle().bigPicture(payload?.bigIcon))
            }

            //summery
            val notificationSummaryBuilder = NotificationCompat.Builder(this, context.getString(R.string.cometchat_notification_id))
                .setContentTitle("CometChat")
                .setContentText(count.toString() + " messages")
                .setSmallIcon(R.drawable.ccnotification)
                .setGroup("bravo_cometchat_channel_id")
                .setGroupSummary(true)

            val notificationManager = NotificationManagerCompat.from(this)
            // Priority only matters before Oreo; from Oreo on, the channel's importance decides.
            notificationBuilder.priority = NotificationCompat.PRIORITY_HIGH

            notificationBuilder.setContentIntent(chat)

            notificationBuilder.setCategory(NotificationCompat.CATEGORY_MESSAGE)
            notificationBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE)
            notificationManager.notify(count, notificationBuilder.build())
            // The summary is reposted at ID 0 each time, so its text tracks count, e.g. "3
            // messages" after the third.
            notificationManager.notify(0, notificationSummaryBuilder.build())

        } catch (e: java.lang.Exception) {
            // Failures here go to stderr, not to Logger3.
            e.printStackTrace()
        }
    }
}
