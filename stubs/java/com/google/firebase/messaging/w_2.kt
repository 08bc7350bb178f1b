// Stand-in for a Firebase Cloud Messaging executor's thread flag (firebase-messaging is not served): [e_2] is set on its threads.
package com.google.firebase.messaging

class w_2 {
    @JvmField val e_2 = ThreadLocal<Boolean>()
}
