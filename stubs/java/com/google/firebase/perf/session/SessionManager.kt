// Stand-in for Firebase Performance's session manager (firebase-perf is not served): the one instance, with no sessions.
package com.google.firebase.perf.session

class SessionManager private constructor() {
    companion object {
        private val instance = SessionManager()
        @JvmStatic fun getInstance() = instance
    }
}
