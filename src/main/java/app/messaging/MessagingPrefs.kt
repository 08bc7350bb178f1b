/*
 * Lets any Context fetch the messaging shared preferences through AppUtils.
 */
package app.messaging

import android.content.Context
import android.content.SharedPreferences
import app.util2.AppUtils

fun Context.getMessagingPreferences(): SharedPreferences = AppUtils.getMessagingPreferences(this)
