// Stand-in for Firebase Crashlytics' background worker (not served): runs its tasks one after another on [executor].
package com.google.firebase.messaging

import java.util.concurrent.Executor

class w_2(private val executor: Executor) {
    fun submit(task: Runnable) = executor.execute(task)
}
