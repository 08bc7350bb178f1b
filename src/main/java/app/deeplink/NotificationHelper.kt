/*
 * Creates the chat push notification channel on Android O and later, where notifications need a
 * channel; on older versions it does nothing. The channel id comes from a string resource.
 * Api26Compat sets the description, vibration and lockscreen visibility before NotificationManager
 * registers the channel.
 */
package app.deeplink

import android.app.NotificationManager
import android.os.Build
import app.preview.render.Api26Compat
import com.tormenix.previewer.BravoApp
import com.tormenix.previewer.activities.BravoActivity
import design.vitaminak.myfirst150wordslite.R

object NotificationHelper {

    fun createChatNotificationChannel(activity: BravoActivity) {
        // The demo app's user is the one its definition names; else the signed-in user.
        val targetUid: String? = if (app.preview.util.AppHelpers.isDemoMode()) BravoApp.appConfig?.userId
            else BravoApp.userSession()?.userId

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //create the push notification channel
            Api26Compat.noop()
            val notificationChannel = Api26Compat.createCometChatChannel(
                activity.getString(R.string.cometchat_notification_id)
            )
            Api26Compat.setChannelDescription(notificationChannel)
            Api26Compat.enableVibration(notificationChannel)
            Api26Compat.setLockscreenVisibility(notificationChannel)

            val manager = activity.getSystemService(NotificationManager::class.java)
            // Registering an id that already exists is allowed; the system keeps the user's
            // settings for that channel.
            manager?.createNotificationChannel(notificationChannel)
        }
    }

}
