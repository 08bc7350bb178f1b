// Stand-in for Firebase Cloud Messaging's bind request (not served): the intent [a] sent to the messaging service and the task [b] it completes.
package com.google.firebase.messaging

import android.content.Intent
import com.google.android.gms.tasks.TaskCompletionSource

class H_2(@JvmField val a: Intent, @JvmField val b: TaskCompletionSource<Void?>)
