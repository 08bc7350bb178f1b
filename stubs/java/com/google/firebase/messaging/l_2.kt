// Stand-in for Firebase Messaging's notification-open logging (not served; its analytics go to Firebase): nothing is logged.
package com.google.firebase.messaging

import android.content.Intent

object l_2 {
    @JvmStatic fun a(intent: Intent) {}
}
