// Stand-in for a Firebase job holder (firebase-messaging is not served): kind 1 stores a scheduled transport event [c] for
// [b] with its scheduler [a]; kind 6 connects a realtime client [a] with its installation id [b] and token [c].
package com.google.firebase.messaging

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import realtime.RealtimeClient
import scheduling.EventScheduler
import transport.EventPayload
import transport.TransportEvent

@Suppress("UNCHECKED_CAST")
class p(val a: Any, val b: Any, val c: Any, val kind: Int) : Runnable, Continuation<List<Task<*>>, Task<Any?>> {
    override fun run() { (a as EventScheduler).store(b as TransportEvent, c as EventPayload) }

    override fun then(task: Task<List<Task<*>>>): Task<Any?> = (a as RealtimeClient).connect(b as Task<String>, c as Task<String>)
}
