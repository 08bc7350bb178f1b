// Stand-in for Firebase Crashlytics' background worker (not served): the executor its tasks would run on.
package com.google.firebase.messaging

import java.util.concurrent.Executor

class w_2(private val executor: Executor)
