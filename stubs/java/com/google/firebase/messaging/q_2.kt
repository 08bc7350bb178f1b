// Stand-in for a Firebase Messaging background call (not served): [a] runs the work it was made with.
package com.google.firebase.messaging

class q_2(private val work: () -> Any?) {
    fun a(): Any? = work()
}
