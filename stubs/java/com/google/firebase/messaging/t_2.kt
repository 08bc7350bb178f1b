// Stand-in for Firebase Cloud Messaging's notification-delegation setup (not served): hands the app's notifications to Play services when [enabled], takes them back otherwise, notes that it ran and completes [source].
package com.google.firebase.messaging

import android.app.NotificationManager
import android.content.Context
import com.google.android.gms.tasks.TaskCompletionSource

class t_2(private val context: Context, private val enabled: Boolean, private val source: TaskCompletionSource<Void?>) : Runnable {
    override fun run() {
        try {
            val manager = context.getSystemService(NotificationManager::class.java)!!
            if (enabled) manager.notificationDelegate = "com.google.android.gms"
            else if (manager.notificationDelegate == "com.google.android.gms") manager.notificationDelegate = null
            context.getSharedPreferences("com.google.firebase.messaging", 0).edit().putBoolean("proxy_notification_initialized", true).apply()
        } finally {
            source.trySetResult(null)
        }
    }
}
