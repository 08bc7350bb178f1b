// Stand-in for Firebase pieces under this one name (not served): Auth's recaptcha retry continuation (it would
// fetch a token and run the task again when the service asks for recaptcha; the stand-in service never asks, so the
// task is passed on), Firebase's component holder (the dependencies [b] and [d] it was given) and, as a type only,
// Crashlytics' background worker and a Messaging executor's thread flag ([e_2], a ThreadLocal).
package com.google.firebase.messaging

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task

class w_2(@JvmField var b: Any?, @JvmField var d: Any?, @JvmField var c_2: Any?, @JvmField var e_2: Any?, val kind: Int) : Continuation<Any, Task<Any>> {
    constructor(kind: Int) : this(null, null, null, null, kind)
    constructor(b: Any?, d: Any?) : this(b, d, null, null, 0)

    override fun then(task: Task<Any>): Task<Any> = task
}
